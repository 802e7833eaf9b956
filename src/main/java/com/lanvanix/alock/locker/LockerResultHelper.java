/*
 * Runs follow-up work after each password check. On success, it may first show a scene ad for
 * general accounts. It then posts a task that counts the unlock, clears break-in error times for
 * VIP or test accounts, and uploads a success statistic. On failure, it posts a task that passes
 * the lock manager and target to the break-in manager for VIP or test accounts.
 */
package com.lanvanix.alock.locker;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.breakin.BreakInManager;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.widget.scoring.ScoringManager;
import com.lanvanix.alock.locker.ads.SceneAdManager;
import com.lanvanix.alock.statistics.StatisticsHelper;

public class LockerResultHelper {
    // 密码输入类型说明
    public static final int TYPE_PASSWORD_NUMBER = 1;
    public static final int TYPE_PASSWORD_GRAPHIC = 2;

    private LockerManagerHelper managerHelper;

    public LockerResultHelper(LockerManagerHelper managerHelper) {
        this.managerHelper = managerHelper;
    }

    public void onPasswordSuccess(int type) {
        if (LockerAccountManager.getInstance().isGeneralAccount())
            SceneAdManager.getInstance()
                    .tryShowAd(managerHelper.getLockerPackageName());
        // Both runnables are single shared instances that read settings and the target when they
        // run. So they report the values current at run time, not those current at posting.
        LockerApp.postThread(mSuccessRunnable);
    }

    public void onPasswordFail(int type) {
        LockerApp.postThread(mFailRunnable);
    }

    /**
     * 功能描述：密码验证成功后执行的任务
     *
     */
    private Runnable mSuccessRunnable = new Runnable() {

        @Override
        public void run() {
            ScoringManager.getInstance().addUnlockAppCount(
                    ScoringManager.getInstance().getScoringSP());
            if (LockerAccountManager.getInstance().isVipAccount()
                    || LockerAccountManager.getInstance().isTestAccount()) {
                BreakInManager.getInstance().clearErrorTimes();
            }
            String type;
            // The statistic code works like this: the number locker gives 2 with the random
            // keyboard and 1 otherwise; the pattern locker gives 4 with the no-trace keyboard and
            // 3 otherwise.
            if (LockerSetting.sIsSettingsNumberLocker)
                type = (LockerSetting.sIsRandomKeyboard ? "2" : "1");
            else
                type = (LockerSetting.sIsNoTraceKeyboard ? "4" : "3");
            StatisticsHelper.getInstance().uploadBehaviorStatistic("lk_ent_success",
                    managerHelper.getLockerPackageName(), "", type);
        }
    };

    /**
     * 功能描述：密码验证失败后执行的任务
     *
     */
    private Runnable mFailRunnable = new Runnable() {

        @Override
        public void run() {
            if (LockerAccountManager.getInstance().isVipAccount()
                    || LockerAccountManager.getInstance().isTestAccount())
                BreakInManager.getInstance().tryDoBreakIn(
                        managerHelper.getLockerManager(),
                        managerHelper.getLockerPackageName());
        }

    };

}
