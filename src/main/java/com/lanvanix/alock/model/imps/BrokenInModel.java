/*
 * Runs one break-in record job chosen by the action code: query all records, store a new one,
 * delete one, count unread ones, or mark all as read. Each job hands its result to handleFinish or
 * a message to handleError. Storing moves the captured file into a hashed folder under the media
 * source path before writing its database row.
 */
package com.lanvanix.alock.model.imps;

import android.provider.MediaStore;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.FileUtil;
import com.lanvanix.alock.common.utils.encrypt.MD5;
import com.lanvanix.alock.database.BrokenInDataProvider;
import com.lanvanix.alock.database.MediaDataProvider;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.bean.BrokenIn;

import java.io.File;
import java.util.List;

/**
 * 闯入者记录模型
 */
public class BrokenInModel extends BaseModel {

    /**
     * Path of the captured file to store; only the three-argument constructor, used for
     * ACTION_INSERT, sets it.
     */
    private String mResourcePath;
    public static final int ACTION_QUERY = 1;
    public static final int ACTION_INSERT = 2;
    public static final int ACTION_DELETE = 3;
    public static final int ACTION_QUERY_UN_READ_COUNT = 4;
    public static final int ACTION_UPDATE_MARK_READ = 5;

    private String mPkgName;

    private BrokenIn mBrokenIn;

    private int mAction;

    public BrokenInModel(int action) {
        mAction = action;
    }

    public BrokenInModel(int action, BrokenIn brokenIn) {
        mAction = action;
        mBrokenIn = brokenIn;
    }

    public BrokenInModel(int action, String pkg, String resPath) {
        mAction = action;
        this.mPkgName = pkg;
        this.mResourcePath = resPath;
    }

    @Override
    public void run() {
        switch (mAction) {
            case ACTION_QUERY:
                List<BrokenIn> brokenIns = BrokenInDataProvider.getsInstance().queryBrokenIn();
                handleFinish(brokenIns);
                break;

            case ACTION_INSERT:
                // The file is moved, not copied: after a successful rename the original path no
                // longer exists, so the record stores dst's path.
                File src = new File(mResourcePath);
                if (src.exists()){
                    String dir = MediaDataProvider.MEDIA_SOURCE_ATH + MD5.encode("broken_in");
                    // The name is the MD5 of the source path, the current time and the package, so
                    // two captures of the same path at different milliseconds get different names.
                    File dst = new File(dir, MD5.encode(mResourcePath + ", " + System.currentTimeMillis() + ", " + mPkgName));

                    // Creates the target folder on first use so renameTo has a directory to move
                    // into.
                    File parentFile = dst.getParentFile();
                    if (!parentFile.exists()){
                        parentFile.mkdirs();
                    }

                    if (src.renameTo(dst)) {
                        mBrokenIn = new BrokenIn(mPkgName, System.currentTimeMillis(), dst.getPath(), true);
                        if ( BrokenInDataProvider.getsInstance().insertBrokenIn(mBrokenIn)){

                            //插入成功后移除媒体库对应文件，以免被扫出来
            			    LockerApp.getInstance().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{src.getPath()});

                            handleFinish(mBrokenIn);
                        }
                    }else {
                        handleError("\u6587\u4ef6\u590d\u5236\u5931\u8d25");
                    }
                } else {
                    handleError("\u6587\u4ef6\u4e0d\u5b58\u5728");
                }
                break;

            case ACTION_DELETE:
                // The database row is removed first, and the file is deleted only when that
                // removal succeeds.
                if ( BrokenInDataProvider.getsInstance().deleteBrokenIn(mBrokenIn)){
                    File file = new File(mBrokenIn.getResourcePath());

                    FileUtil.deleteFile(file.getPath());

                    handleFinish(mBrokenIn);
                }else {
                    handleError("\u5220\u9664\u6587\u4ef6\u5931\u8d25");
                }
                break;
            case ACTION_QUERY_UN_READ_COUNT:
                // Passes the provider's unread count straight to handleFinish.
                handleFinish(BrokenInDataProvider.getsInstance().queryUnReadCount());
                break;

            case ACTION_UPDATE_MARK_READ:
                // Its return value is ignored; the job finishes with no value.
                BrokenInDataProvider.getsInstance().updateRead();
                handleFinish();
                break;
        }
    }
}
