/*
 * Tracks which app is in the foreground and asks the locker listener to lock or dismiss for it.
 * The manager calls checkStatusChanage repeatedly; it compares the current top component with
 * mLastComponentName and lets LockerPackageReceiver filter the switch. It then stores the new
 * package and time in the "sp_runing_record" preferences, so a new instance built within one
 * minute can restore them in its constructor. showLocker reads mIsLock and mLastComponentName,
 * which checkStatusChanage sets just before calling it. run, posted to another thread, records in
 * the static sLauncherPackageName whether the new package is a launcher, and choiceCanel sends the
 * user home and kills a package's processes.
 */
package com.lanvanix.alock.locker.model;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.google.android.gms.ads.AdActivity;
import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.constant.CrashReportConfig;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.model.imps.LockerDataModel;
import com.lanvanix.alock.model.imps.PasswordModel;
import com.lanvanix.alock.ui.activities.LockerHelperActivity;
import com.lanvanix.alock.ui.activities.LockerMainHelperActivity;
import com.lanvanix.chargelockerlibrary.activity.PowerSavingActivity;

import java.util.ArrayList;
import java.util.List;

public class AppMonitor extends BaseMonitor<String> implements Runnable {
    /**
     * Set by run when the foreground package is in the launcher list; static, so every instance
     * sees the same value.
     */
    public static String sLauncherPackageName;
    /**
     * Last foreground component seen; null means the next top component that is not one of this
     * app's helper screens counts as a switch.
     */
    private ComponentName mLastComponentName;
    private IPackageChangeListener mIPackageChanageListener;

    private List<String> mLauncherList;
    private static final long ONE_MINUTE = 60 * 1000;
    private SharedPreferences mSharedPreferences;
    /**
     * Chosen by checkStatusChanage and read by showLocker: true leads to lockerApp, false to
     * dismissLockerApp.
     */
    private boolean mIsLock = true;//true锁，false不锁

    public AppMonitor(Context context, LockerDataModel lockerDataModel, LockerDataManager.OnLockerChangeListener onLockerChanageLinstener) {
        super(context, lockerDataModel, onLockerChanageLinstener);
        mIPackageChanageListener = LockerPackageReceiver.getInstance();
        // LauCher
        mLauncherList = AppUtils.getLauncherPackageName(context);
        // With no launcher names, an empty list keeps run from iterating null, and each launcher
        // app's label and package is joined into a "<br/>"-separated string for the exception
        // report.
        if (mLauncherList == null) {
            mLauncherList = new ArrayList<String>();
            StringBuffer size = new StringBuffer();
            List<ResolveInfo> launcherList = AppUtils.getLauncherApps(context);
            if (launcherList != null) {
                for (ResolveInfo info : launcherList) {
                    // The try is per entry, so one failing label does not stop the rest from being
                    // collected.
                    try {
                        size.append(info.loadLabel(context.getPackageManager())).append(":").append(info.activityInfo.packageName).append("<br/>");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            CrashReportConfig.uploadException(context, "no launcher app", size.toString());
        }

        mSharedPreferences = SpUtils.getSharedPreferences("sp_runing_record");
        long lastRunTime = mSharedPreferences.getLong("last_run_app_time", 0);

        // Restore only when the last recorded switch is recent, e.g. saved 30000 ms ago passes,
        // 90000 ms ago does not.
        if (System.currentTimeMillis() - lastRunTime < ONE_MINUTE) {
            ComponentName lastPkgName = AppUtils.getTopPackageName(context);
            String nowRunPkgName = lastPkgName == null ? "" : lastPkgName.getPackageName();
            String lastRunPkgName = mSharedPreferences.getString("last_run_app_pkgname", "");
            String showingLockerTag = getShowingLockerTag();

            // Nothing is restored when the saved package equals the tag from saveShowingLockerTag.
            // Otherwise it is restored when the top package cannot be read or matches the saved
            // one; a different top package leaves the field null, so that package counts as a new
            // switch.
            if (!showingLockerTag.equals(lastRunPkgName)) {
                if (!TextUtils.isEmpty(nowRunPkgName)) {
                    if (lastRunPkgName.equals(nowRunPkgName))
                        mLastComponentName = new ComponentName(lastRunPkgName, "");
                } else {
                    mLastComponentName = new ComponentName(lastRunPkgName, "");
                }
            }
        }
    }

    @Override
    public void reset(String pkgName) {
        // Only the package matters, since checkStatusChanage compares packages, so the class name
        // is left empty.
        mLastComponentName = new ComponentName(pkgName, "");
    }

    @Override
    public boolean checkStatusChanage(String pkgName) {
        // A non-empty package is taken as the current one without any lock, and the call reports a
        // change.
        if (!TextUtils.isEmpty(pkgName)) {
            reset(pkgName);
            return true;
        }

        ComponentName componentName = AppUtils.getTopPackageName(mContext);
        if (componentName == null) {
            return false;
        }

        // When one of this app's lock, helper, power-saving or ad screens is on top, the last
        // component is forgotten, so the app behind counts as a fresh switch once these close.
        if ("com.lanvanix.alock".equals(componentName.getPackageName())) {
            if (LockerHelperActivity.class.getName().equals(componentName.getClassName())
                    || LockerMainHelperActivity.class.getName().equals(componentName.getClassName())
                    || PowerSavingActivity.class.getName().equals(componentName.getClassName())
                    || AdActivity.class.getName().equals(componentName.getClassName())) {
                mLastComponentName = null;
                return false;
            }
        }

        // Same package as last time means no change, whatever activity inside it is now on top.
        if (mLastComponentName != null && componentName.getPackageName().equals(mLastComponentName.getPackageName())) {
            return false;
        }

        // A filtered switch still moves the last component forward, so the next comparison starts
        // from here, but no lock is shown.
        if (mIPackageChanageListener.doFilter(mLastComponentName, componentName)) {
            mLastComponentName = componentName;
            return false;
        }

        mIPackageChanageListener.onPackageChange(mLastComponentName, componentName);
        mLastComponentName = componentName;
        LogUtils.d(mLastComponentName.toString());

        // Saved so that a monitor created within one minute can restore this package in its
        // constructor.
        mSharedPreferences.edit().putLong("last_run_app_time", System.currentTimeMillis())
                .putString("last_run_app_pkgname", mLastComponentName.getPackageName()).apply();

        if (mOnLockerChanageLinstener != null) {
            // A locked app is locked. This app's own package locks only when a number password
            // exists, returning before run is posted; any other app gets its locker dismissed.
            // Both cases that do not return post run.
            if (mLockerDataModel.findAppByAppLockerData(mLastComponentName.getPackageName())) {
                mIsLock = true;
                showLocker();
            } else {
                if (mLastComponentName.getPackageName().equals("com.lanvanix.alock")) {
                    if (PasswordModel.hasNumberPassword()) {
                        mIsLock = true;
                        showLocker();
                        return true;
                    }
                } else {
                    mIsLock = false;
                    showLocker();
                }
                // Runs off this thread to check whether the new package is a launcher.
                LockerApp.postThread(this);
            }
        }

        return true;
    }

    /**
     * Relies on the fields set just before by checkStatusChanage; if the listener throws, the same
     * call is posted once to the UI thread.
     */
    public void showLocker() {
        try {
            if (mIsLock) {
                mOnLockerChanageLinstener.lockerApp(mLastComponentName.getPackageName());
            } else {
                mOnLockerChanageLinstener.dismissLockerApp(mLastComponentName.getPackageName());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LockerApp.postRunInUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsLock) {
                        mOnLockerChanageLinstener.lockerApp(mLastComponentName.getPackageName());
                    } else {
                        mOnLockerChanageLinstener.dismissLockerApp(mLastComponentName.getPackageName());
                    }
                }
            });
        }
    }

    @Override
    public void run() {
        // Nothing to match before any switch has been recorded.
        if (mLastComponentName == null) {
            return;
        }

        // The list is scanned only when the cached launcher differs from the current package; e.g.
        // list ["x"] and current "x" sets "x", while a non-launcher package leaves the old value
        // in place.
        synchronized (this) {
            if (sLauncherPackageName == null || !mLastComponentName.getPackageName().equals(sLauncherPackageName)) {
                for (String packageName : mLauncherList) {
                    if (packageName.equals(mLastComponentName.getPackageName())) {
                        sLauncherPackageName = mLastComponentName.getPackageName();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void choiceOk(String obj) {

    }

    /**
     * Cancel sends the user home first, then kills processes that list the package. For this app's
     * own package only processes named exactly "com.lanvanix.alock" are killed.
     */
    @Override
    public void choiceCanel(String pkgName) {
        // The user is sent home before any process is killed.
        AppUtils.gotoLauncher(mContext);
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null || processes.isEmpty()) {
            return;
        }
        if (!pkgName.equals("com.lanvanix.alock")) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                // Processes without a package list are skipped; the inner loop breaks after a
                // match, so each process is killed at most once, then the package's background
                // processes are also killed through ActivityManager.
                if (processInfo.pkgList != null && processInfo.pkgList.length > 0) {
                    for (String name : processInfo.pkgList) {
                        if (pkgName.equals(name)) {
                            android.os.Process.killProcess(processInfo.pid);
                            break;
                        }
                    }
                }

            }
            am.killBackgroundProcesses(pkgName);
        } else {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if ("com.lanvanix.alock".equals(processInfo.processName)) {
                    android.os.Process.killProcess(processInfo.pid);
                }
            }
        }
    }

    /**
     * The constructor compares this tag with the saved package and skips restoring when they are
     * equal.
     */
    public static void saveShowingLockerTag(String tag) {
        SharedPreferences mSharedPreferences = SpUtils.getSharedPreferences("sp_runing_record");
        mSharedPreferences.edit().putString("locker_tmp_runing_app", tag).apply();
    }

    /**
     * Returns "" when no tag has been saved.
     */
    private static String getShowingLockerTag() {
        return SpUtils.getSharedPreferences("sp_runing_record").getString("locker_tmp_runing_app", "");
    }
}
