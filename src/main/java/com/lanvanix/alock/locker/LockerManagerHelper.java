/*
 * Handles what the user does on the lock screen: header clicks, the back key and each password
 * entry. A number entry is checked once it reaches four characters, and a pattern on each call;
 * both are compared with LockerManager's current password. Success schedules entering the target
 * and dismissing the lock, failure shows or signals the error, and both then hand off to
 * LockerResultHelper. Most actions upload a statistic tagged with LockerManager.mData, so mData
 * must be set before any callback fires.
 */
package com.lanvanix.alock.locker;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.locker.widget.LockerHeaderView;
import com.lanvanix.alock.statistics.AdsStatisticsCounter;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.activities.PasswordFindbackActivity;
import com.lanvanix.alock.ui.services.LockerServiceManager;

public class LockerManagerHelper implements LockerHeaderView.OnLockerHeaderItemClickListener,
        ILockerChangeListener {

    private LockerResultHelper mLockerResultHelper;

    /**
     * Blocks repeated back presses until the delayed close task has run and cleared this flag.
     */
    private boolean mIsExecBack = false;

    private LockerManager mLockerManager;

    public LockerManagerHelper(LockerManager lockerManager) {
        this.mLockerManager = lockerManager;
        this.mLockerResultHelper = new LockerResultHelper(this);
    }

    public LockerManager getLockerManager() {
        return mLockerManager;
    }

    @Override
    public void onMenuClick() {
        //上传统计
        StatisticsHelper.getInstance().uploadBehaviorStatistic("lk_click_more", getLockerPackageName());
    }

    @Override
    public void onForgetPwdClick() {
        //点击找回密码
        PasswordFindbackActivity.startFindPwd();
        //上传统计
        StatisticsHelper.getInstance().uploadBehaviorStatistic("lk_click_forg_passwd", getLockerPackageName());
    }

    /**
     * The view switches first. The setting is saved before updatePassWord runs, so any read of it
     * during the reload already sees the new type.
     */
    @Override
    public void onReplaceNumberLocker() {
        //显示数字锁，并记忆状态，更新密码，并上传统计
        mLockerManager.switchLockerType(true);
        LockerSetting.saveLockerSettings("settings_is_number_locker",true);
        mLockerManager.updatePassWord();
        //上传行为统计
        StatisticsHelper.getInstance().uploadBehaviorStatistic("lk_shift_dig_passwd", getLockerPackageName());
    }

    @Override
    public void onReplaceGraphicLocker() {
        //显示图案锁，并记忆状态，更新密码，上传行为统计
        mLockerManager.switchLockerType(false);
        LockerSetting.saveLockerSettings("settings_is_number_locker",false);
        mLockerManager.updatePassWord();
        //上传行为统计
        StatisticsHelper.getInstance().uploadBehaviorStatistic("lk_shift_gra_passwd", getLockerPackageName());
    }

    @Override
    public void onEnterStore() {
        //打开商店
        LockerServiceManager.choiceQuitAndOpenTheme(LockerApp.getInstance());
        StatisticsHelper.getInstance().uploadCommerceStatistics("g000", null, "2");
    }

    /**
     * The click statistic differs when the target is this app itself. The counter value returned
     * by add(0) is sent with the dp_a000 event.
     */
    @Override
    public void onShuffleClick() {
        //显示摇一摇
        mLockerManager.getLockerViewManager().getLockerMainView().showShuffle();
        //发送统计
        if (isEnteringALock()) {
            StatisticsHelper.getInstance().uploadCommerceStatistics("dp_lucky_click_mf");
        } else {
            StatisticsHelper.getInstance().uploadCommerceStatistics("dp_lucky_click");
        }
        StatisticsHelper.getInstance().uploadCommerceStatistics("dp_a000", String.valueOf(AdsStatisticsCounter.getInstance(LockerApp.getInstance()).add(0)),
                "1");
    }

    @Override
    public void onCleanClick() {
        //点击清理
        LockerServiceManager.choiceQuitAndOpenClean(LockerApp.getInstance());
    }

    private boolean isEnteringALock() {
        // Compares the string with mData directly, so this is true only when the target is this
        // app's package string. A ComponentName never matches.
        return "com.lanvanix.alock".equals(
                mLockerManager.mData);
    }

    public String getLockerPackageName() {
        // Requires mData to be set; for a ComponentName this gives its toString form.
        return this.mLockerManager.mData.toString();
    }

    /**
     * 功能描述：处理按返回按钮的操作
     *
     * @param isAnim 是否显示动画
     */
    @Override
    public void onBackPress(boolean isAnim) {
        // Only the first press takes effect until the delayed task runs; later presses in that
        // window are ignored.
        if (!mIsExecBack) {
            mIsExecBack = true;

            // Both branches call choiceQuit at once. Without animation, end removes the view after
            // 100 ms. With animation, dismissLock runs after 800 ms and plays the exit animation.
            if (!isAnim) {
                //退锁
                LockerServiceManager.getInstance().choiceQuit(
                        mLockerManager.mContext, mLockerManager.mData);
                LockerApp.postUiThreadDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mLockerManager.getLockerViewManager().end();
                        mIsExecBack = false;
                    }

                }, 100);

            } else {
                LockerServiceManager.getInstance().choiceQuit(
                        mLockerManager.mContext, mLockerManager.mData);
                LockerApp.postUiThreadDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mLockerManager.getLockerViewManager().dismissLock();
                        mIsExecBack = false;
                    }

                }, 800);
            }

        }
    }

    /**
     * - 功能描述：当作进行数字密码输入时，每完成一次输入后，都调用这个方法
     *
     * @param pwd 当前产生的密码
     */
    @Override
    public void onNumberPasswordChange(String pwd) {
        // Shorter input is ignored, and nothing runs while the pattern locker is selected.
        // Example: "123" does nothing, while "1234" is compared with the stored password.
        if (LockerSetting.sIsSettingsNumberLocker && pwd.length() == 4) {
            //验证正确或者错误处理，失败类型为数字密码
            if (pwd.equals(mLockerManager.getLockerPwd())) {
                // Entering and dismissing wait 200 ms on the UI thread, while the success work
                // below is posted right away.
                LockerApp.postUiThreadDelayed(new Runnable() {

                    @Override
                    public void run() {
                        LockerServiceManager.getInstance().choiceEnter(
                                mLockerManager.mContext,
                                mLockerManager.mData);
                        mLockerManager.getLockerViewManager().dismissLock();
                    }

                }, 200);
                mLockerResultHelper
                        .onPasswordSuccess(LockerResultHelper.TYPE_PASSWORD_NUMBER);
            } else {
                // The vibrator helper, error display and reset run at once on the calling thread,
                // and then the failure work is posted.
                LockerServiceManager.isVibrator(LockerApp.getInstance());
                mLockerManager.showPwdError();
                mLockerManager.reset(true);
                mLockerResultHelper
                        .onPasswordFail(LockerResultHelper.TYPE_PASSWORD_NUMBER);
            }
        }
    }

    @Override
    public boolean isGraphicPasswordRight(String pwd) {
        // Mirrors the number check but returns the result: true on a match, false otherwise. While
        // the number locker is selected, every pattern counts as wrong.
        if (!LockerSetting.sIsSettingsNumberLocker && pwd.equals(mLockerManager.getLockerPwd())) {
            LockerApp.postUiThreadDelayed(new Runnable() {

                @Override
                public void run() {
                    LockerServiceManager.getInstance().choiceEnter(
                            mLockerManager.mContext,
                            mLockerManager.mData);
                    mLockerManager.getLockerViewManager().dismissLock();
                }

            }, 200);
            mLockerResultHelper
                    .onPasswordSuccess(LockerResultHelper.TYPE_PASSWORD_GRAPHIC);
            return true;
        } else {
            // Unlike the number path, this path uploads a failure statistic and shows no error
            // view itself. The pattern length goes to the vibrator helper.
            StatisticsHelper.getInstance().uploadBehaviorStatistic("lk_ent_failed",
                    getLockerPackageName());
            LockerServiceManager.isVibratorGraphicError(LockerApp.getInstance(), pwd.length());
            mLockerResultHelper
                    .onPasswordFail(LockerResultHelper.TYPE_PASSWORD_GRAPHIC);
            return false;
        }
    }

}
