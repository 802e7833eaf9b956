/*
 * Routes image operations between the older ImageHandle and the newer ImageHandle2 so both storage
 * schemes keep working side by side. Every encode goes to ImageHandle2, while work on device media
 * stays with ImageHandle. Decode and delete choose a handle by path prefix, group-emptiness checks
 * choose by whether the key is numeric, and loadEncode queries both handles and merges their
 * folders by bucketId.
 */
package com.lanvanix.alock.model.handle;

import com.lanvanix.alock.database.MediaDataProvider;
import com.lanvanix.alock.model.bean.Image;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Description : 图片兼容处理
 */

public class ImageHandleCompat implements BaseMediaHandle<Image> {

    private BaseMediaHandle<Image> mOldHandle = new ImageHandle();
    private BaseMediaHandle<Image> mNewHandle = new ImageHandle2();

    @Override
    public boolean deleteLocal(Image image) {
        return mOldHandle.deleteLocal(image);
    }

    @Override
    public boolean deleteDecode(String path) {
        return isNewHandle(path) ? mNewHandle.deleteDecode(path) : mOldHandle.deleteDecode(path);
    }

    @Override
    public boolean decode(String path) {
        return isNewHandle(path) ? mNewHandle.decode(path) : mOldHandle.decode(path);
    }

    @Override
    public boolean encode(Image image) {
        return mNewHandle.encode(image);
    }

    @Override
    public Map<Image, List<String>> loadEncode() {
        Map<Image, List<String>> oldResult = mOldHandle.loadEncode();
        Map<Image, List<String>> newResult = mNewHandle.loadEncode();

        // Both handles are queried on every call; if the older one found nothing, the newer result
        // is returned as is, null included.
        if (oldResult == null || oldResult.isEmpty()) {
            oldResult = newResult;
        } else if (newResult != null && !newResult.isEmpty()) {
            Iterator<Image> iterator = oldResult.keySet().iterator();
            Iterator<Image> newIterator;
            Image oldFolder;
            Image newFolder;
            // Each old folder takes the paths of the first new folder with the same bucketId, and
            // that new folder is removed so only unmatched ones are added below; e.g. old {5:[a]}
            // and new {5:[b], 7:[c]} become {5:[a,b], 7:[c]}.
            while (iterator.hasNext()) {
                oldFolder = iterator.next();
                newIterator = newResult.keySet().iterator();
                while (newIterator.hasNext()) {
                    newFolder = newIterator.next();
                    // 两个文件夹是同一个
                    if (oldFolder.bucketId == newFolder.bucketId) {
                        oldResult.get(oldFolder).addAll(newResult.get(newFolder));
                        // 设置文件夹内的子项数目
                        newFolder.bucketChildCount = oldResult.get(oldFolder).size();
                        // 删除重复
                        newIterator.remove();
                        break;
                    }
                }
            }

            // 剩余的新文件夹并入旧的 result 中
            if (!newResult.isEmpty()) {
                oldResult.putAll(newResult);
            }
        }
        return oldResult;
    }

    @Override
    public List<Image> loadLocal(long mBucketId) {
        return mOldHandle.loadLocal(mBucketId);
    }

    @Override
    public List<Image> loadLocalGroup() {
        return mOldHandle.loadLocalGroup();
    }

    @Override
    public boolean isGroupItemEmpty(String path) {
        boolean result;
        try {
            // 如果是存储为 bucketId 则是新文件夹
            Integer.parseInt(path);
            result = mNewHandle.isGroupItemEmpty(path);
        } catch (Exception e) {
            result = mOldHandle.isGroupItemEmpty(path);
        }
        return result;
    }

    /**
     * True for paths under MEDIA_SOURCE_ATH, the directory where VideoHandle2.createEncodeFile
     * places encoded files; VideoHandleCompat uses this same test.
     */
    public static boolean isNewHandle(String path) {
        return path.startsWith(MediaDataProvider.MEDIA_SOURCE_ATH);
    }
}
