/*
 * Long-running started service that owns the lock screen. On creation it registers the switch,
 * screen, package and Wi-Fi receivers, loads the locked-app data and starts the ad, VIP and
 * charge-locker helpers. Commands arrive as intents built by BaseLockerService and are routed by
 * action in onStartCommand to three objects. LockerDataManager handles locked apps and user
 * choices, LockerOpenHelper decides whether a locker should show, and LockerManager drives the
 * locker view itself. LockerDataManager calls back through OnLockerChangeListener to show or
 * dismiss lockers and to start or stop the app-monitor alarm. The service returns START_STICKY,
 * starts ProtectorLockService and restarts itself from onDestroy.
 */
package com.lanvanix.alock.ui.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.lanvanix.alock.account.VipStatusManager;
import com.lanvanix.alock.ads.charge.ChargeAdsLoader;
import com.lanvanix.alock.ads.charge.ChargeLockerSdkProxy;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.locker.LockerManager;
import com.lanvanix.alock.locker.ads.AdsPluginManager;
import com.lanvanix.alock.locker.model.LockerAlarm;
import com.lanvanix.alock.locker.model.LockerDataManager;
import com.lanvanix.alock.locker.model.LockerOpenHelper;
import com.lanvanix.alock.locker.model.LockerTimerProtect;
import com.lanvanix.alock.locker.model.TelephonyMonitor;
import com.lanvanix.alock.model.imps.PasswordModel;
import com.lanvanix.alock.theme.ThemeManager;
import com.lanvanix.alock.ui.activities.MainActivity;
import com.lanvanix.alock.ui.activities.plugin.ThemeLockerHelperPlugin;
import com.lanvanix.alock.ui.activities.plugin.WebViewLockerHelperPlugin;
import com.lanvanix.alock.ui.receiver.BootCompleteReceiver;
import com.lanvanix.alock.ui.receiver.PackageChangedReceiver;
import com.lanvanix.alock.ui.receiver.ScreenReceiver;
import com.lanvanix.alock.ui.receiver.SwtchReceiver;
import com.lanvanix.alock.ui.receiver.WifiChangeBroadcastReceiver;
import com.lanvanix.chargelockerlibrary.QBatteryManager;
import com.lanvanix.chargelockerlibrary.eventbus.event.ChargeLockerAdLoadEvent;

import java.util.List;
import java.util.Locale;

public class LockerService extends BaseLockerService implements LockerDataManager.OnLockerChangeListener {
    private LockerManager mLockerManager;
    private LockerOpenHelper mLockerOpenHelper;
    /**
     * While isProtect() is true, ACTION_START_APP_MONITOR is ignored. The screen-open path calls
     * startProtect before it shows a locker.
     */
    private LockerTimerProtect mLockerTimerProtect;
    private LockerDataManager mLockerDataManager;
    /**
     * Language captured in onCreate. onConfigurationChanged compares against it to decide whether
     * the locker must be rebuilt.
     */
    private Locale mDefaultLocale;

    /**
     * A Service has no task of its own, so activities started from it need FLAG_ACTIVITY_NEW_TASK.
     * Adding the flag here covers every caller.
     */
    @Override
    public void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLockerTimerProtect = new LockerTimerProtect();
        mDefaultLocale = getResources().getConfiguration().locale;
        SwtchReceiver.registerReceiver(this);
        ScreenReceiver.registerReceiver(this);
        PackageChangedReceiver.registerReceiver(this);
        WifiChangeBroadcastReceiver.registerReceiver(this);
        // The listener callbacks below use mLockerManager and mLockerOpenHelper. Both are
        // therefore created before the data manager that drives those callbacks.
        mLockerManager = new LockerManager(this);
        mLockerOpenHelper = new LockerOpenHelper();
        // Every confirmed choice is also recorded in LockerOpenHelper, which lockerApp and
        // lockerFakeApp consult through isShowLocker.
        mLockerDataManager = new LockerDataManager(this, this) {
            @Override
            public void choiceOk(Object component) {
                super.choiceOk(component);
                LockerService.this.mLockerOpenHelper.recordShow(component);
            }
        };
        mLockerDataManager.startLoadData();
        AdsPluginManager.getInstance().initAds();
        BootCompleteReceiver.forceEnable(this);
        VipStatusManager.startMonitor(false);
        // ProtectorLockService starts LockerService again whenever it is itself started, trimmed
        // or destroyed.
        startService(new Intent(this, ProtectorLockService.class));

        //开启充电锁
        ChargeLockerSdkProxy.initSDK();
        //注册充电锁广告加载
        QBatteryManager.getGlobalEventBus().register(this);
    }

    /**
     * Returns true, unlike LockerSyncService and ProtectorLockService. BaseService decides what
     * this flag enables.
     */
    @Override
    public boolean isStartDaemonService() {
        return true;
    }

    /**
     * Dispatches on the action with an if/else chain. A null intent, which Android delivers on a
     * sticky restart, or a missing or unknown action does nothing. Even then the method returns
     * START_STICKY, so the system keeps recreating the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            // Sent repeatedly through refreshAppMonitor, and skipped while the protect guard is
            // active.
            if (action.equals(ACTION_START_APP_MONITOR)) {
                if (!mLockerTimerProtect.isProtect()) {
                    mLockerDataManager.checkStatusChanage("");
                }
            } else if (action.equals(ACTION_REFRESH_LOCKER_DATA)) {
                mLockerDataManager.startLoadData();
            } else if (action.equals(ACTION_SWITCH_CHANGE)) {
                // Reads the literal "swtch_data" key that switchChange writes.
                mLockerDataManager.checkStatusChanage((ComponentName) intent.getParcelableExtra("swtch_data"));
            } else if (action.equals(ACTION_USER_CHOICE_OK)) {
                // DATA_STRING takes precedence. When it is null, the ComponentName extra is used,
                // and choiceOk receives null if neither was sent.
                String s = intent.getStringExtra(DATA_STRING);
                if (s == null) {
                    mLockerDataManager.choiceOk(intent.getParcelableExtra(DATA_COMPONENT_NAME));
                } else {
                    mLockerDataManager.choiceOk(s);
                    // When the unlocked package is this app itself, an extra broadcast goes to
                    // MainActivity. It is sent with MainActivity.BROADCAST_PERMISSION, so only
                    // receivers holding that permission get it.
                    if ("com.lanvanix.alock".equals(s)) {
                        Intent showSelf = new Intent("com.lanvanix.alocker.enter.main");
                        sendBroadcast(showSelf, MainActivity.BROADCAST_PERMISSION);
                    }
                }
            } else if (action.equals(ACTION_USER_CHOICE_CANCEL)) {
                String s = intent.getStringExtra(DATA_STRING);
                if (s == null) {
                    mLockerDataManager.choiceCancel(intent.getParcelableExtra(DATA_COMPONENT_NAME));
                } else {
                    // For this app's own package, the exit broadcast is sent before choiceCancel,
                    // the reverse of the order used on the OK path.
                    if ("com.lanvanix.alock".equals(s)) {
                        Intent backHome = new Intent("com.lanvanix.alocker.exit.main");
                        sendBroadcast(backHome, MainActivity.BROADCAST_PERMISSION);
                    }
                    mLockerDataManager.choiceCancel(s);
                }
            } else if (action.equals(ACTION_USER_CHOICE_CANCEL_OPEN_WEB_VIEW)) {
                // mData is what the locker is showing for. Only a String package is passed on; a
                // ComponentName leaves pkg null.
                String pkg = null;
                if (mLockerManager.mData != null && mLockerManager.mData instanceof String) {
                    pkg = mLockerManager.mData.toString();
                }
                WebViewLockerHelperPlugin.showWebView(intent.getStringExtra(DATA_STRING), pkg);
            } else if (action.equals(ACTION_USER_CHOICE_CANCEL_OPEN_THEME)) {
                String pkg = null;
                if (mLockerManager.mData != null && mLockerManager.mData instanceof String) {
                    pkg = mLockerManager.mData.toString();
                }
                ThemeLockerHelperPlugin.showTheme(pkg);
            } else if (action.equals(ACTION_LOCK_CLEAN)) {
                if (mLockerManager.mData != null && mLockerManager.mData instanceof String) {
                    mLockerManager.mData.toString();
                }
            } else if (action.equals(ACTION_DISMISS_LOCKER)) {
                // An empty or null package dismisses unconditionally. Otherwise only a locker
                // showing for that exact package is dismissed. For example, dismissLocker(ctx,
                // "a") while mData is "b" leaves the locker up.
                String pkg = intent.getStringExtra(DATA_STRING);
                if (TextUtils.isEmpty(pkg)) {
                    mLockerManager.getLockerViewManager().dismissLock();
                } else if (mLockerManager.mData != null && pkg.equals(mLockerManager.mData.toString())) {
                    mLockerManager.getLockerViewManager().dismissLock();
                }
            } else if (action.equals(ACTION_LOCK_APP)) {
                String s = intent.getStringExtra(DATA_STRING);
                // Goes through lockerApp, so LockerOpenHelper still decides whether the locker
                // shows.
                lockerApp(s);
            } else if (action.equals(ACTION_RECOVERY_LOCK_APP)) {
                mLockerManager.getLockerViewManager().recoveryLocker();

            } else if (action.equals(ACTION_SCREEN_OPEN_CLEAR_DATA)) {
                mLockerDataManager.reset(intent.getStringExtra(DATA_STRING));
            } else if (action.equals(ACTION_REFRESH_SETTINGS_DATA)) {
                // Settings are re-read for every key. The checks below add work only for keys that
                // affect the password, the fake view or the keyboards.
                mLockerOpenHelper.refreshSettings();
                String str = intent.getStringExtra(DATA_STRING);
                if ("locker_secure%s".equals(str)) {
                    mLockerManager.updatePassWord();
                } else if ("settings_is_number_locker".equals(str)) {
                    mLockerManager.updatePassWord();
                } else if ("settings_fake_type".equals(str)) {
                    mLockerManager.resetFakeView();
                }
                if ("settings_notrace_keyboard".equals(str) || "settings_random_keyboard".equals(str)) {
                    mLockerManager.resetLockerView();
                }
            } else if (action.equals(ACTION_SCREEN_OPEN_LOCKER_APP)) {
                // Nothing happens without a number password. With check true, the locker shows
                // only for packages in the locked list; with false, it shows regardless. Either
                // way startProtect runs first, so monitor refreshes are skipped while the guard
                // holds.
                if (PasswordModel.hasNumberPassword()) {
                    String pkgName = intent.getStringExtra(DATA_STRING);
                    // A missing extra defaults to true, the stricter path.
                    boolean check = intent.getBooleanExtra(DATA_BOOLEAN, true);
                    if (check) {
                        if (mLockerDataManager.isHasAppInLocker(pkgName)) {
                            mLockerTimerProtect.startProtect();
                            mLockerDataManager.checkStatusChanage(pkgName);
                            mLockerManager.showLocker(pkgName);
                        }
                    } else {
                        mLockerTimerProtect.startProtect();
                        mLockerDataManager.checkStatusChanage(pkgName);
                        mLockerManager.showLocker(pkgName);
                    }
                }
            } else if (action.equals("com.lanvanix.alocker.theme.change")) {
                // The theme is reloaded and cached icon resources are cleared before the locker
                // view is rebuilt, so the rebuilt view uses the new theme.
                ThemeManager.getInstance().loadCurrentTheme();
                ThemeManager.getInstance().getThemeIconLoader().clearResource();
                mLockerManager.resetLockerView();
            } else if (action.equals(ACTION_CLEAN_OPEN_APP_HISTORY)) {
                mLockerOpenHelper.clearLockHistory();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change of language resets the locker; a change of country or any other
        // configuration does not. The comparison is against the language captured in onCreate.
        if (!mDefaultLocale.getLanguage().equals(newConfig.locale.getLanguage())) {
            mLockerManager.reset(false);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters each receiver and the event-bus registration made in onCreate, then calls
        // reStartService so a new instance is started.
        super.onDestroy();
        SwtchReceiver.unregisterReceiver(this);
        ScreenReceiver.unregisterReceiver(this);
        PackageChangedReceiver.unregisterReceiver(this);
        WifiChangeBroadcastReceiver.unregisterReceiver(this);
        QBatteryManager.getGlobalEventBus().unregister(this);
        reStartService(this);
    }

    @Override
    public void lockerApp(String pkg) {
        // Listener callback: the locker shows only when LockerOpenHelper's isShowLocker agrees for
        // this package.
        if (mLockerOpenHelper.isShowLocker(pkg)) {
            mLockerManager.showLocker(pkg);
        }
    }

    @Override
    public void dismissLockerApp(String pkg) {
        if (mLockerManager.isLockerShow()) {
            if (ComponentName.class.isInstance(mLockerManager.mData)) {
                if (!"action.senior.calling".equals(pkg)) {
                    if (TelephonyMonitor.isTelphone((ComponentName) mLockerManager.mData)) {
                        // The phone-package list may be null. The call packages are appended to
                        // it, or used alone when it is null.
                        List<String> packages = AppUtils.getTelPhonePackageName(this);
                        if (packages != null) {
                            packages.addAll(AppUtils.getCallPackageName(this));
                        } else {
                            packages = AppUtils.getCallPackageName(this);
                        }
                        if (packages != null && packages.contains(pkg)) {
                            return;
                        }
                    }
                }
            }
            mLockerManager.getLockerViewManager().dismissLock();
        }
    }

    @Override
    public void lockerFakeApp(ComponentName appComponent) {
        // Same gate as lockerApp, keyed by component instead of package.
        if (mLockerOpenHelper.isShowLocker(appComponent)) {
            mLockerManager.showLocker(appComponent);
        }
    }

    @Override
    public void stopAppMonitor() {
        LockerAlarm.stopAlarmForce(this);
    }

    @Override
    public void startAppMonitor() {
        LockerAlarm.startAlarmForce(this);
    }

    @Override
    public void stopLockerService() {

    }

    /**
     * Does nothing until a number password exists, and any exception is only printed. After
     * startService, it also binds with BIND_AUTO_CREATE, which keeps the service alive while the
     * binding lasts. The connection callbacks are empty because onBind returns null, so there is
     * no interface to use.
     */
    public static void startServiceByMainProcess(final Context context) {
        try {
            if (PasswordModel.hasNumberPassword()) {
                Intent intent = new Intent(context, LockerService.class);
                context.startService(intent);
                context.bindService(intent, new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives ChargeLockerAdLoadEvent from the global event bus registered in onCreate. Each
     * event builds a new ChargeAdsLoader and loads ads.
     */
    public void onEventMainThread(ChargeLockerAdLoadEvent event) {
        Log.i("ned", "get charge locaker ad load event......");
        //接收到充电锁广告加载事件，加载广告
        ChargeAdsLoader chargeAdsLoader = new ChargeAdsLoader();
        chargeAdsLoader.loadAds();
    }

}
