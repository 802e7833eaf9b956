/*
 * Controls the lock screen for one target. The constructor builds a password store, a helper that
 * receives header clicks and password input, and a view manager that owns the window. ILockerView
 * calls are forwarded to that view manager, which is also registered as proxy. showLocker makes
 * sure the theme is loaded and works out the button flags. When the view accepts the target, it
 * stores it in mData, which the helper later reads for unlocking, exiting and statistics.
 */
package com.lanvanix.alock.locker;

import android.content.ComponentName;
import android.content.Context;

import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.utils.MachineUtils;
import com.lanvanix.alock.common.utils.NetUtils;
import com.lanvanix.alock.locker.widget.LockerViewGroup;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.theme.ThemeManager;

/**
 * @ClassName: LockerManager
 * @Description: 锁屏进程控制
 */
public class LockerManager extends ILockerListener.LockerProxyListener implements ILockerView {

    protected Context mContext;

    private PasswordManager mPasswordManager;

    private LockerManagerHelper mLockerManagerHelper;

    /**
     * Holds the package name or ComponentName of the target last accepted by the view. The helper
     * reads it on every unlock, exit and statistic, so it must be set before those callbacks run.
     */
    public Object mData;

    private LockerViewManager mLockerViewManager;

    public LockerManager(Context context) {
        this.mContext = context;
        //密码管理，例如存取密码，比较密码等
        mPasswordManager = new PasswordManager();
        //锁行为逻辑管理
        mLockerManagerHelper = new LockerManagerHelper(this);
        //锁View的管理类，用于显示，隐藏锁等基本操作
        mLockerViewManager = new LockerViewManager(context, mLockerManagerHelper, mLockerManagerHelper);

        // Registers the view manager as proxy, the same object that the overriding methods below
        // call directly.
        setProxy(mLockerViewManager);
        // Loads the stored password at once, before any lock can be shown and checked.
        updatePassWord();
    }

    /**
     * 功能描述：更新Password
     */
    public void updatePassWord() {
        mPasswordManager.updatePassWord();
    }

    @Override
    public void resetLockerView() {
        mLockerViewManager.resetLockerView();
    }

    @Override
    public void resetFakeView() {
        mLockerViewManager.resetFakeView();
    }

    /**
     * 功能描述：显示锁屏界面
     */
    public void showLocker(Object object) {
        //确保主题加载完毕
        if (!ThemeManager.getInstance().isInitFinish()) {
            ThemeManager.getInstance().loadCurrentTheme();
        }
        //普通用户且网络可用时显示摇一摇
        boolean isVip = LockerAccountManager.getInstance().isGeneralAccount() && NetUtils.isNetWorkAvailable(mContext);
        // The flags, in order, are: the locker type from settings; the forget button, only for
        // this app's own package; the change-password flag, taken from whether a pattern password
        // exists; and shuffle, shown for a general account with network available.
        boolean res = showLocker(object, LockerSetting.sIsSettingsNumberLocker, hasForgetPwd(object), mPasswordManager.hasGraphicPwd(), isVip);
        // false means the view was already showing this same target, so mData, the statistic and
        // the panel collapse are all skipped.
        if (res) {
            mData = object;
            //上传行为统计
            StatisticsHelper.getInstance().uploadBehaviorStatistic("lk_click_lock_app", mLockerManagerHelper.getLockerPackageName());
            //如果添加的是系统接口，需要收起panels
            if (object instanceof ComponentName) {
                // ComponentName targets also collapse the status bar panels; package name targets
                // do not.
                MachineUtils.collapsePanels(mContext);
            }
        }
    }

    @Override
    public boolean showLocker(Object data,
                              boolean isCurrentUseNUmberLocker, boolean hasForgetPwd,
                              boolean isChangePwd, boolean isShowShuffle) {
        return mLockerViewManager.showLocker(data, isCurrentUseNUmberLocker, hasForgetPwd, isChangePwd, isShowShuffle);
    }

    @Override
    public void switchLocker(boolean isCurrentUseNUmberLocker,
                             boolean hasForgetPwd, boolean isChangePwd, boolean isShowShuffle) {
        mLockerViewManager.switchLocker(isCurrentUseNUmberLocker, hasForgetPwd, isChangePwd, isShowShuffle);
    }

    /**
     * 功能描述：显示关锁过程动画
     *
     * @Title: showDismissLockAnim
     * @param listener
     */
    @Override
    public void showDismissLockAnim(
            LockerViewGroup.OnLockerDismissListener listener) {
        mLockerViewManager.showDismissLockAnim(listener);
    }

    @Override
    public boolean isLockerShow() {
        return mLockerViewManager.isLockerShow();
    }

    /**
     * 功能描述：是否显示忘记密码按钮
     */
    public boolean hasForgetPwd(Object data) {
        // With this app's package name as data this returns true. Any other package, a
        // ComponentName or null gives false.
        if (data instanceof String) {
            return mContext.getPackageName().equals(data.toString());
        }
        return false;
    }

    public LockerViewManager getLockerViewManager() {
        return mLockerViewManager;
    }

    public void switchLockerType(boolean isShowNumber) {
        // This reaches through two nested views. Any exception is printed, and the type switch is
        // skipped.
        try {
            getLockerViewManager().getLockerMainView().getLockerViewGroup().setShowLockerType(isShowNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能描述：获取当前正确密码
     *
     * @Title: getLockerPwd
     */
    public String getLockerPwd() {
        return mPasswordManager.getPassword();
    }

}
