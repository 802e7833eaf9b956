/*
 * Routes video operations between the older VideoHandle and the newer VideoHandle2, as
 * ImageHandleCompat does for images. Encoding goes to VideoHandle2 and device-media work to
 * VideoHandle, decode and delete follow ImageHandleCompat.isNewHandle, and loadEncode merges both
 * handles' folders by bucketId.
 */
package com.lanvanix.alock.model.handle;

import com.lanvanix.alock.model.bean.Image;
import com.lanvanix.alock.model.bean.Video;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Description : video 兼容类
 */

public class VideoHandleCompat implements BaseMediaHandle<Video> {

    private BaseMediaHandle<Video> mOldHandle = new VideoHandle();
    private BaseMediaHandle<Video> mNewHandle = new VideoHandle2();

    @Override
    public boolean deleteLocal(Video video) {
        return mOldHandle.deleteLocal(video);
    }

    @Override
    public List<Video> loadLocal(long mBucketId) {
        return mOldHandle.loadLocal(mBucketId);
    }

    @Override
    public List<Video> loadLocalGroup() {
        return mOldHandle.loadLocalGroup();
    }

    @Override
    public boolean isGroupItemEmpty(String path) {
        boolean result;
        try {
            // 如果是存储为 bucketId 则是新文件夹
            Integer.parseInt(path);
            // A numeric key like "12" is a VideoHandle2 bucketId; a path makes parseInt throw and
            // goes to VideoHandle, and if VideoHandle2 throws, the same catch also sends the key
            // to VideoHandle.
            result = mNewHandle.isGroupItemEmpty(path);
        } catch (Exception e) {
            result = mOldHandle.isGroupItemEmpty(path);
        }
        return result;
    }

    @Override
    public boolean deleteDecode(String path) {
        return ImageHandleCompat.isNewHandle(path) ? mNewHandle.deleteDecode(path) : mOldHandle.deleteDecode(path);
    }

    @Override
    public boolean decode(String path) {
        return ImageHandleCompat.isNewHandle(path) ? mNewHandle.decode(path) : mOldHandle.decode(path);
    }

    @Override
    public boolean encode(Video video) {
        return mNewHandle.encode(video);
    }

    @Override
    public Map<Video, List<String>> loadEncode() {
        Map<Video, List<String>> oldResult = mOldHandle.loadEncode();
        Map<Video, List<String>> newResult = mNewHandle.loadEncode();

        // When VideoHandle found nothing, VideoHandle2's map is returned unchanged, null included.
        if (oldResult == null || oldResult.isEmpty()) {
            oldResult = newResult;
        } else if (newResult != null && !newResult.isEmpty()) {
            Iterator<Video> iterator = oldResult.keySet().iterator();
            Iterator<Video> newIterator;
            Image oldFolder;
            Image newFolder;
            // Each old folder absorbs the paths of the first new folder with an equal bucketId,
            // which is then removed from the new map; e.g. old {3:[a]} and new {3:[b], 4:[c]} end
            // as {3:[a,b], 4:[c]}, with bucket 3 keeping VideoHandle's key and count.
            while (iterator.hasNext()) {
                oldFolder = iterator.next();
                newIterator = newResult.keySet().iterator();
                while (newIterator.hasNext()) {
                    newFolder = newIterator.next();
                    // 两个文件夹是同一个
                    if (oldFolder.bucketId == newFolder.bucketId) {
                        oldResult.get(oldFolder).addAll(newResult.get(newFolder));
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
}
