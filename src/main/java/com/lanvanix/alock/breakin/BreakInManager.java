package com.lanvanix.alock.breakin;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.breakin.activity.BreakInActivity;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.locker.LockerManager;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 撬锁抓拍管理.
 * <p>
 * Counts wrong entries on the lock screen; when the count reaches the set number
 * (LockerSetting.sIsTriggerBreakInWrongTimes) and break-in capture is on, a front-camera photo
 * is taken through the lock screen's 1dp SurfaceView and stored as a break-in record
 * (BrokenInModel) for the app being opened. A right entry clears the count. The account gate
 * (VIP or test) is the callers'.
 */
public class BreakInManager {

    private static final String TAG = "BreakInManager";

    private static BreakInManager sInstance;

    private int mErrorTimes = 0;

    private Camera mCamera;

    private BreakInManager() {
    }

    public static synchronized BreakInManager getInstance() {
        if (sInstance == null) {
            sInstance = new BreakInManager();
        }
        return sInstance;
    }

    public synchronized void clearErrorTimes() {
        mErrorTimes = 0;
    }

    /**
     * One wrong entry for pkgName. Called off the UI thread.
     */
    public void tryDoBreakIn(LockerManager lockerManager, final String pkgName) {
        if (!LockerSetting.sIsOpenBreakIn || lockerManager == null) {
            return;
        }
        synchronized (this) {
            mErrorTimes++;
            if (mErrorTimes < LockerSetting.sIsTriggerBreakInWrongTimes) {
                return;
            }
            mErrorTimes = 0;
        }

        final SurfaceView surfaceView;
        try {
            surfaceView = lockerManager.getLockerViewManager().getLockerMainView()
                    .getLockerViewGroup().getBreakInSurfaceView();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (surfaceView == null) {
            return;
        }
        LockerApp.postRunInUiThread(new Runnable() {
            @Override
            public void run() {
                takePicture(surfaceView, pkgName);
            }
        });
    }

    /**
     * When the real user has entered the app (own lock passed) and there are unread break-in
     * records, the record list is shown.
     */
    public void trueUserEnter(final Activity activity) {
        clearErrorTimes();
        ModelHandle.queryBrokenInUnReadCount(new BaseModel.OnModelHandleListener() {
            @Override
            public void handleFinish(Object... object) {
                if (object == null || object.length == 0 || !(object[0] instanceof Integer)) {
                    return;
                }
                if ((Integer) object[0] > 0 && !activity.isFinishing()) {
                    activity.startActivity(new Intent(activity, BreakInActivity.class));
                }
            }

            @Override
            public void handleError(String exception) {
            }
        });
    }

    private void takePicture(final SurfaceView surfaceView, final String pkgName) {
        if (mCamera != null) {
            return;
        }
        int cameraId = findFrontCamera();
        if (cameraId < 0) {
            LogUtils.d(TAG, "no front camera");
            return;
        }
        final SurfaceHolder holder = surfaceView.getHolder();
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            capture(cameraId, holder, pkgName);
        } else {
            final int id = cameraId;
            holder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                    surfaceHolder.removeCallback(this);
                    capture(id, surfaceHolder, pkgName);
                }

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                    surfaceHolder.removeCallback(this);
                }
            });
        }
    }

    private static int findFrontCamera() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int count = Camera.getNumberOfCameras();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private void capture(int cameraId, SurfaceHolder holder, final String pkgName) {
        try {
            mCamera = Camera.open(cameraId);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera camera) {
                    releaseCamera();
                    if (data == null) {
                        return;
                    }
                    LockerApp.postThread(new Runnable() {
                        @Override
                        public void run() {
                            savePicture(data, pkgName);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera = null;
        }
    }

    /**
     * Writes the JPEG to the temp folder; BrokenInModel then moves it into the break-in store and
     * adds the record.
     */
    private static void savePicture(byte[] data, String pkgName) {
        File file = new File(LockerEnv.Path.TMP_PATH, "break_in_" + System.currentTimeMillis() + ".jpg");
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        ModelHandle.saveBrokenInInfo(pkgName, file.getPath(), null);
    }
}
