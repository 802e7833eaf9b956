/*
 * Carries out video encrypt, decrypt, delete and load operations as overrides of BaseMediaModel.
 * run first creates a fresh VideoHandleCompat and then hands control to BaseMediaModel.run, so the
 * overrides depend on being reached through run. Each item's outcome goes to a success or fail
 * callback, plus a group-removal callback when its bucket becomes empty. One finish callback then
 * closes each batch. The constructors only choose the input: nothing, a bucket id, Video items or
 * stored paths.
 */
package com.lanvanix.alock.model.imps;

import com.lanvanix.alock.database.MediaDataProvider;
import com.lanvanix.alock.model.bean.Video;
import com.lanvanix.alock.model.handle.BaseMediaHandle;
import com.lanvanix.alock.model.handle.ImageHandleCompat;
import com.lanvanix.alock.model.handle.VideoHandleCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * video加密/解密-核心类
 */
public class VideoModel extends BaseMediaModel<Video> {

    /**
     * Null until run is called; every override dereferences it.
     */
    private BaseMediaHandle<Video> mediaHandle;

    public VideoModel(int flag) {
        super(flag);
    }

    public VideoModel(int flag, long bucketId) {
        super(flag, bucketId);
    }

    public VideoModel(int flag, Video... videos) {
        super(flag, videos);
    }

    public VideoModel(int flag, String... paths) {
        super(flag, paths);
    }

    @Override
    public void run() {
        // A fresh handle is made on every run, before dispatch.
        mediaHandle = new VideoHandleCompat();
        super.run();
    }

    @Override
    public void deleteLocal() {
        // Each video is reported by its path, and onDeleteLocalFinish follows once after the whole
        // loop, whatever the individual outcomes.
        for (Video video : mImages) {
            if (mediaHandle.deleteLocal(video)) {
                onDeleteLocalSuccess(video.path);
            } else {
                onDeleteLocalFail(video.path);
            }
        }
        onDeleteLocalFinish();
    }

    @Override
    public void deleteDecode() {
        for (String path : mPaths) {
            Video video = null;
            // The record is read before the handle removes it; its bucket is checked afterwards.
            if (ImageHandleCompat.isNewHandle(path)) {
                // Only paths that ImageHandleCompat treats as new-handle get a database record;
                // other paths fall back to checks based on the path itself.
                video = MediaDataProvider.getInstance().queryVideoByPath(path);
            }

            if (mediaHandle.deleteDecode(path)) {
                onDeleteEncodeSuccess(path);
                if (video != null) {
                    // Records are grouped by bucket, so emptiness is checked by the bucket id as a
                    // string and the removed group is reported by its bucket title.
                    if (mediaHandle.isGroupItemEmpty("" + video.bucketId)) {
                        onDeleteEncodeDir(video.bucketTitle);
                    }
                } else {
                    // Without a record the path itself is checked, and the group is named after
                    // the parent directory; for example, .../Secret/a.mp4 reports Secret.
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
            Video video = null;
            // Same record lookup as in deleteDecode, done before decode runs so the bucket is
            // still known afterwards.
            if (ImageHandleCompat.isNewHandle(path)) {
                video = MediaDataProvider.getInstance().queryVideoByPath(path);
            }

            if (mediaHandle.decode(path)) {
                onDecodeSuccess(path);
                if (video != null) {
                    if (mediaHandle.isGroupItemEmpty("" + video.bucketId)) {
                        onDecodeDeleteDir(video.bucketTitle);
                    }
                } else {
                    if (mediaHandle.isGroupItemEmpty(path)) {
                        // Same fallback as in deleteDecode: the group is named after the file's
                        // parent directory.
                        onDecodeDeleteDir(new File(path).getParentFile().getName());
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
        // Distinct parents of successful encodes, in first-seen order.
        List<String> rs = new ArrayList<>();
        for (Video video : mImages) {
            if (mediaHandle.encode(video)) {
                onEncodeSuccess(video);
                // For example, /sdcard/DCIM/a.mp4 and /sdcard/DCIM/b.mp4 add the single entry
                // /sdcard/DCIM.
                String parent = new File(video.path).getParentFile().getPath();
                if (!rs.contains(parent)) {
                    rs.add(parent);
                }
            } else {
                onEncodeFail(video);
            }
        }
        // Failed videos add no parent, so a batch where everything failed finishes with an empty
        // list.
        onEncodeFinish(rs);
    }

    @Override
    public void loadEncode() {
        // The load operations pass the handle's result straight to handleFinish without filtering.
        handleFinish(mediaHandle.loadEncode());
    }

    @Override
    public void loadLocal() {
        // Limited to the bucket held in mBucketId.
        handleFinish(mediaHandle.loadLocal(mBucketId));
    }

    @Override
    public void loadLocalGroup() {
        handleFinish(mediaHandle.loadLocalGroup());
    }

}
