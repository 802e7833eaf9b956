/*
 * Decides on a background thread whether a feature or upgrade dialog applies to the current user,
 * then shows it on the UI thread. check() starts a thread that runs this object, and mStatus
 * chooses the step: in INIT it classifies the user's run type and account kind and asks
 * UpGradeDataManager for a matching UpGradeBean. When a bean is found, the status becomes SHOW,
 * the thread waits one second, and the object is posted to the UI thread, where run() calls
 * show(). Showing the dialog sets mIsShowDialog, which makes every later check() do nothing, and
 * the dialog's display, button and back-key events are sent to statistics tagged with the bean's
 * mapId.
 */
package com.lanvanix.alock.newuserintro;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.common.utils.ClassUtils;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.utils.MachineUtils;
import com.lanvanix.alock.common.widget.materialdialog.UpGradeDialog;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.test.upgrade.Reason;
import com.lanvanix.alock.test.upgrade.UpGradeBean;
import com.lanvanix.alock.test.upgrade.UpGradeDataManager;

public class NewFeatureDialog implements Runnable {

    /**
     * Steps of the check: NONE is idle, INIT means a background lookup is running, and SHOW means
     * a bean is ready to display.
     */
    private static final int NONE = 0;
    private static final int INIT = 1;
    private static final int SHOW = 2;

    private Activity mActivity;
    private int mStatus;
    private boolean mIsShowDialog = false;
    private UpGradeDataManager mUpGradeDataManager;
    private UpGradeBean mUpGradeBean;
    private UpGradeDialog mUpGradeDialog;

    public NewFeatureDialog(Activity activity) {
        mActivity = activity;
        mStatus = NONE;
        mUpGradeDataManager = new UpGradeDataManager();
    }

    public void check() {
        LogUtils.d("check");
        // Does nothing while a lookup is running or after the dialog has been shown once.
        if (mStatus != INIT && !mIsShowDialog) {
            mStatus = INIT;
            new Thread(this).start();
        }
    }

    @Override
    public void run() {
        switch (mStatus) {
            case INIT:
                init();
                break;
            case SHOW:
                show();
                break;
        }
    }

    private void init() {
        mUpGradeDataManager.init();

        String language = MachineUtils.getLanguage(LockerApp.getInstance());
        String country = MachineUtils.getCountry(LockerApp.getInstance());
        Reason.UserType userType = Reason.UserType.NONE;
        // A first run counts as NEW even if it is also a new version's first run; if neither
        // holds, the type stays NONE.
        if (LockerApp.isFirstRun()) {
            userType = Reason.UserType.NEW;
        } else if (LockerApp.isNewVersionFirstRun()) {
            userType = Reason.UserType.UPGRADE;
        }
        Reason.UserIdentification userIdentification = Reason.UserIdentification.NONE;
        // The first account kind that matches wins, checked in the order PRIMARY, GENERAL, VIP,
        // TEST.
        if (LockerAccountManager.getInstance().isPrimaryAccount()) {
            userIdentification = Reason.UserIdentification.PRIMARY;
        } else if (LockerAccountManager.getInstance().isGeneralAccount()) {
            userIdentification = Reason.UserIdentification.GENERAL;
        } else if (LockerAccountManager.getInstance().isVipAccount()) {
            userIdentification = Reason.UserIdentification.VIP;
        } else if (LockerAccountManager.getInstance().isTestAccount()) {
            userIdentification = Reason.UserIdentification.TEST;
        }

        mUpGradeBean = mUpGradeDataManager.getUpGradeBean(
                userType, userIdentification,
                country, language);

        LogUtils.d(userType + ", " + userIdentification);

        if (mUpGradeBean != null) {
            LogUtils.d(ClassUtils.toString(mUpGradeBean.getClass(), mUpGradeBean, " "));

            // SHOW must be set before posting, so that run() on the UI thread takes the show
            // branch and not the INIT branch.
            mStatus = SHOW;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            LockerApp.postRunInUiThread(this);
        } else {
            // With no matching bean the status returns to NONE, so a later check() can try again.
            mStatus = NONE;
        }
    }

    private void show() {
        // No dialog is attached to a missing or finishing activity; the status is reset so a later
        // check can run.
        if (mActivity == null || mActivity.isFinishing()) {
            mStatus = NONE;
            return;
        }

        // Dismisses any dialog still on screen before the field is pointed at the new one.
        if (mUpGradeDialog != null && mUpGradeDialog.isShowing()) {
            mUpGradeDialog.dismiss();
        }

        StatisticsHelper.getInstance().uploadBehaviorStatistic("uf_disp",
                mUpGradeBean.mapId);

        mUpGradeDialog = new UpGradeDialog(mActivity);
        mUpGradeDialog.setTitle(mUpGradeBean.title);
        mUpGradeDialog.setMessage(mUpGradeBean.message);
        mUpGradeDialog.setBanner(mUpGradeBean.banner);
        mUpGradeDialog.setBannerTitle(mUpGradeBean.bannerTitle);
        mUpGradeDialog.setCountDown(mUpGradeBean.countDown);
        // The positive button runs the bean's own click action with the activity, closes the
        // dialog and records the click.
        mUpGradeDialog.setPositiveButton(mUpGradeBean.button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpGradeBean.click(mActivity);
                mUpGradeDialog.dismiss();

                StatisticsHelper.getInstance().uploadBehaviorStatistic("uf_click_icon",
                        mUpGradeBean.mapId);
            }
        });
        mUpGradeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Counts back only on key-up, so each press is recorded once; returning false
                // leaves the key to the dialog's normal handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        StatisticsHelper.getInstance().uploadBehaviorStatistic("uf_click_back",
                                mUpGradeBean.mapId);
                    }
                }
                return false;
            }
        });
        mUpGradeDialog.show();

        // Set only once the dialog is on screen, which stops later check() calls.
        mIsShowDialog = true;
    }

}
