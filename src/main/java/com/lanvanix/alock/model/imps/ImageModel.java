/*
 * Implements the image media jobs by handing each one to an ImageHandleCompat, which run() creates
 * fresh before dispatching. Batch operations loop over the items or paths, post a success or fail
 * per item, check whether the item's group became empty, and finish with one closing call. Load
 * operations pass the handle's result to handleFinish.
 */
package com.lanvanix.alock.model.imps;

import com.lanvanix.alock.database.MediaDataProvider;
import com.lanvanix.alock.model.bean.Image;
import com.lanvanix.alock.model.handle.BaseMediaHandle;
import com.lanvanix.alock.model.handle.ImageHandleCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * image加密/解密-核心类
 */
public class ImageModel extends BaseMediaModel<Image> {

    /**
     * It is only assigned in run(), so the operation methods must be reached through run(); called
     * directly, they find it null.
     */
    private BaseMediaHandle<Image> mediaHandle;

    public ImageModel(int flag) {
        super(flag);
    }

    public ImageModel(int flag, long bucketId) {
        super(flag, bucketId);
    }

    public ImageModel(int flag, Image... images) {
        super(flag, images);
    }

    public ImageModel(int flag, String... paths) {
        super(flag, paths);
    }

    @Override
    public void run() {
        mediaHandle = new ImageHandleCompat();
        super.run();
    }

    @Override
    public void deleteLocal() {
        // Iterates mImages, so this flag needs the Image varargs constructor.
        for (Image image : mImages) {
            if (mediaHandle.deleteLocal(image)) {
                onDeleteLocalSuccess(image.path);
            } else {
                onDeleteLocalFail(image.path);
            }
        }
        onDeleteLocalFinish();
    }

    @Override
    public void deleteDecode() {
        for (String path : mPaths) {
            Image image = null;
            // For paths the handle treats as new-style, the Image record is read before the handle
            // acts, so its bucket id and title are at hand for the empty-group check afterward.
            if (ImageHandleCompat.isNewHandle(path)) {
                image = MediaDataProvider.getInstance().queryImageByPath(path);
            }

            if (mediaHandle.deleteDecode(path)) {
                onDeleteEncodeSuccess(path);
                if (image != null) {
                    // New-style items are grouped by bucket id, checked as a string and reported
                    // by bucket title; other paths are checked by the path itself and reported by
                    // their parent folder name.
                    if (mediaHandle.isGroupItemEmpty("" + image.bucketId)) {
                        onDeleteEncodeDir(image.bucketTitle);
                    }
                } else {
                    if (mediaHandle.isGroupItemEmpty(path)) {
                        File file = new File(path).getParentFile();
                        onDeleteEncodeDir(file.getName());
                    }
                }
            } else {
                onDeleteEncodeFail(path);
            }
        }
        onDeleteEncodeFinish();
    }

    @Override
    public void decode() {
        for (String path : mPaths) {
            Image image = null;
            if (ImageHandleCompat.isNewHandle(path)) {
                image = MediaDataProvider.getInstance().queryImageByPath(path);
            }

            // Uses the same lookup and empty-group check as deleteDecode, made after
            // onDecodeSuccess is posted.
            if (mediaHandle.decode(path)) {
                onDecodeSuccess(path);
                if (image != null) {
                    if (mediaHandle.isGroupItemEmpty("" + image.bucketId)) {
                        onDeleteEncodeDir(image.bucketTitle);
                    }
                } else {
                    if (mediaHandle.isGroupItemEmpty(path)) {
                        onDeleteEncodeDir(new File(path).getParentFile().getName());
                    }
                }

            } else {
                onDecodeFail(path);
            }
        }
        onDecodeFinish();
    }

    @Override
    public void encode() {

        // Holds the distinct parent folders of successfully encoded images in first-seen order:
        // /a/1.jpg, /a/2.jpg and /b/3.jpg give [/a, /b].
        List<String> rs = new ArrayList<>();
        for (Image image : mImages) {
            if (mediaHandle.encode(image)) {
                onEncodeSuccess(image);
                String parent = new File(image.path).getParentFile().getPath();
                if (!rs.contains(parent)) {
                    rs.add(parent);
                }
            } else {
                onEncodeFail(image);
            }
        }
        onEncodeFinish(rs);
    }

    @Override
    public void loadEncode() {
        // Load operations return the handle's result directly through handleFinish, with no
        // per-item callbacks.
        handleFinish(mediaHandle.loadEncode());
    }

    @Override
    public void loadLocal() {
        // Loads local images of the bucket id given to the constructor, which is 0 if the bucket
        // constructor was not used.
        handleFinish(mediaHandle.loadLocal(mBucketId));
    }

    @Override
    public void loadLocalGroup() {
        handleFinish(mediaHandle.loadLocalGroup());
    }

}
