package com.lanvanix.alock;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.util.Base64;
import android.util.Log;

import com.bellenor.adslibrary.AdsConfig;
import com.bellenor.adslibrary.AdsConfigUpdate;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.ads.AdEntry;
import com.lanvanix.alock.ads.AdverManagerProxy;
import com.lanvanix.alock.ads.charge.ChargeLockerAppProxy;
import com.lanvanix.alock.ads.charge.ChargeLockerSdkProxy;
import com.lanvanix.alock.alartask.ScheduleTaskHandler;
import com.lanvanix.alock.common.constant.CrashReportConfig;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.userstart.UserStartManagerCompat;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.utils.MachineUtils;
import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.firebase.FirebaseCrashHandler;
import com.lanvanix.alock.newfeature.NewFeatureFactory;
import com.lanvanix.alock.newfeature.NewFeatureManager;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.test.ABTest;
import com.lanvanix.alock.test.TestManager;
import com.lanvanix.alock.theme.ThemeManager;
import com.lanvanix.alock.ui.activities.StartActivity;
import com.lanvanix.alock.ui.base.BaseApp;
import com.lanvanix.alock.ui.receiver.DaemonAidReceiver;
import com.lanvanix.alock.ui.receiver.DaemonMainReceiver;
import com.lanvanix.alock.ui.services.LockerService;
import com.lanvanix.alock.ui.services.ProtectorLockService;
import com.lanvanix.alock.updater.UpgradeInfo;
import com.lanvanix.chargelockerlibrary.QBatteryManager;
import com.lanvanix.chargelockerlibrary.data.BatteryPredictor;
import com.lanvanix.chargelockerlibrary.presenter.PowerSavingManager;
import com.lanvanix.chargelockerlibrary.utils.ChargeLockerHolder;
import com.vsdm.commerce.daemon.BootCompleteReceiver;
import com.vsdm.commerce.daemon.DaemonClient;
import com.vsdm.commerce.daemon.DaemonConfigurations;
import com.vsdm.commerce.daemon.PackageUtils;

import de.greenrobot.event.EventBus;

import java.security.MessageDigest;

/**
 * Application for every process of the app. onCreate runs once per process, and the process name
 * decides which startup work runs where.
 */
public class LockerApp extends BaseApp {

    private static final EventBus GLOBAL_EVENT_BUS = EventBus.getDefault();
	private static final Handler MAIN_LOOPER_HANDLER = new Handler(Looper.getMainLooper());

    private static LockerApp sInstance;
    
    private String mCurrentProcessName;

    /**
     * Set in the constructor so getInstance() and the static helpers that use it work from
     * attachBaseContext onward, before onCreate.
     */
    public LockerApp() {
		sInstance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();

        mCurrentProcessName = AppUtils.getCurrentProcessName(getApplicationContext());

		TestManager.init();
		CrashReportConfig.startCrashReport();
		LockerSetting.init();
		StatisticsHelper.getInstance().init(this);
		StartActivity.refreshUserStartState(this);

        QBatteryManager.initSingleton(this, getGlobalEventBus(), MAIN_LOOPER_HANDLER);

		AdverManagerProxy.getInstance().initSdk();
		// An upgrade's first run marks the user as an upgrade user in the A/B test and resyncs
		// locker info. This runs in every process that passes the check, not only the main one.
		if (isNewVersionFirstRun()) {
			ABTest.getInstance().setUpgradeUser();
			ChargeLockerSdkProxy.asyncLockerInfo();
		}

		// "com.lanvanix.alock" is the main process, "com.android.locker" runs the schedules and the
		// chargelockerlibrary process hosts the charge locker. Any other process skips all three
		// branches.
		String currProName = MachineUtils.getCurrProcessName(this);
		if ("com.lanvanix.alock".equals(currProName)) {
			initCrashReport();
			NewFeatureManager.updateFeatureData(this);
			// The image cache gets a third of the heap the runtime currently holds (totalMemory,
			// not maxMemory). For example, 48 MB held gives a 16 MB cache.
			ImageLoaderManager.init((int) (Runtime.getRuntime()
					.totalMemory() / 3));
			ThemeManager.getInstance().loadDefaultTheme();
			StatisticsHelper.getInstance().startSchedule();

            // The forced upload happens only on a new user's first run.
            if (isFirstRun()) {
                StatisticsHelper.getInstance().forceUpload19Statistic(true);
            }

            new ScheduleTaskHandler(getApplicationContext());
			LockerAccountManager.getInstance().init(this);
			LockerService.startServiceByMainProcess(this);

            AppsFlyerLibProxy.getInstance().setup(this);
		}else if ("com.android.locker".equals(currProName)){
            NewFeatureManager.updateFeatureData(this);
			com.lanvanix.alock.common.utils.ScheduleTaskHandler.getInstance(getInstance()).start();
            StatisticsHelper.getInstance().start19Schedule();
        }else if("com.lanvanix.alock:com.lanvanix.chargelockerlibrary".equals(currProName)){
			mChargeLockerAppProxy = new ChargeLockerAppProxy();
			mChargeLockerAppProxy.register(this);
		}

		initFirebaseRemoteConfig();
        mChargeLockerAppProxy = new ChargeLockerAppProxy();
        mChargeLockerAppProxy.register(this);

        ImageLoaderManager.getInstance();
        onCreateForMainProcess();
	}

	private void printKeyHash(){
		try {
			PackageInfo info = getPackageManager().getPackageInfo("com.lanvanix.alock", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (Exception e) {
			LogUtils.d("KeyHash:", e.toString());
		}
	}

    private void initCrashReport() {
        Context applicationContext = getApplicationContext();
        FirebaseCrashHandler.getInstance().init(applicationContext, null);
    }

	/**
	 * Fetches the remote ad config. Any exception while setting it up is swallowed so startup
	 * carries on.
	 */
	private void initFirebaseRemoteConfig() {
		try {
			final Context applicationContext = getApplicationContext();
            AdsConfigUpdate adsConfigUpdate = new AdsConfigUpdate(applicationContext,
                    R.xml.remote_config_defaults, AdEntry.sAdPositionArray);

				adsConfigUpdate.mConfigCallback = new AdsConfigUpdate.ConfigCallback() {
					@Override
					public void onConfigCallbackFinish() {
					    // "key_charglock_firsttime" is -1 until a switch value has been applied.
					    // Statuses 3 and 2 act only while it is -1. Status 1 turns the locker off
					    // on every callback. Status 3 turns it on only for AppsFlyer buy users.
					    SharedPreferences sharedPreferences = SpUtils.getSharedPreferences("sp_default_multi_process");
						int chargeStatus = sharedPreferences.getInt("key_charglock_firsttime", -1);
						if((AdsConfig.getCharglockStauts() == 3) && (chargeStatus == -1) && AppsFlyerLibProxy.isAppsFlayerBuyUser()){
							// Each value is committed separately and synchronously before the
							// holder is applied.
							sharedPreferences.edit().putBoolean("async_charger_locker_switch", true).commit();
							sharedPreferences.edit().putInt("key_charglock_firsttime", 1).commit();
							ChargeLockerHolder chargeLockerHolder = new ChargeLockerHolder(applicationContext, "", true);
							ChargeLockerHolder.setEffect(true);
							chargeLockerHolder.applyHolder();
						} else if ((AdsConfig.getCharglockStauts() == 3) && (chargeStatus == -1) && !AppsFlyerLibProxy.isAppsFlayerBuyUser()){
							sharedPreferences.edit().putBoolean("async_charger_locker_switch", false).commit();
							sharedPreferences.edit().putInt("key_charglock_firsttime", 1).commit();
							ChargeLockerHolder chargeLockerHolder = new ChargeLockerHolder(applicationContext, "", true);
							ChargeLockerHolder.setEffect(false);
							chargeLockerHolder.applyHolder();
						} else if ((AdsConfig.getCharglockStauts() == 2) && (chargeStatus == -1)){
							sharedPreferences.edit().putBoolean("async_charger_locker_switch", true).commit();
							sharedPreferences.edit().putInt("key_charglock_firsttime", 1).commit();
							ChargeLockerHolder chargeLockerHolder = new ChargeLockerHolder(applicationContext, "", true);
							ChargeLockerHolder.setEffect(true);
							chargeLockerHolder.applyHolder();
						}else if (AdsConfig.getCharglockStauts() == 1){
							sharedPreferences.edit().putBoolean("async_charger_locker_switch", false).commit();
							sharedPreferences.edit().putInt("key_charglock_firsttime", 1).commit();
							ChargeLockerHolder chargeLockerHolder = new ChargeLockerHolder(applicationContext, "", true);
							ChargeLockerHolder.setEffect(false);
							chargeLockerHolder.applyHolder();
						}
					}
				};
				adsConfigUpdate.updateFirebaseAdConfig();
		}catch (Exception ignored) {}
	}

	/**
	 * MultiDex.install must come before any class from a secondary dex is touched, so it precedes
	 * the daemon client calls.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
		DaemonClient.getInstance().setDebugMode();
		DaemonClient.getInstance().init(createDaemonConfigurations());
		DaemonClient.getInstance().onAttachBaseContext(base);
		PackageUtils.setComponentEnable(this, BootCompleteReceiver.class.getName());
	}	

	/**
	 * Two processes watch each other. The main process pairs LockerService with
	 * DaemonMainReceiver, and the daemon process pairs ProtectorLockService with
	 * DaemonAidReceiver.
	 */
	private DaemonConfigurations createDaemonConfigurations() {
		DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration("com.lanvanix.alock",
				LockerService.class.getCanonicalName(), DaemonMainReceiver.class.getCanonicalName());
		DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration("com.android.locker.daemon",
				ProtectorLockService.class.getCanonicalName(), DaemonAidReceiver.class.getCanonicalName());
		DaemonConfigurations configurations = new DaemonConfigurations(configuration1, configuration2);
		configurations.setDaemonWatchInterval(60);
		return configurations;
	}

	/**
	 * Android calls onTerminate only on emulated processes, so on devices this cleanup does not
	 * run.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		sInstance = null;

		if (mChargeLockerAppProxy != null) {
			mChargeLockerAppProxy.unregister(this);
		}
	}

	/**
	 * ActivityNotFoundException is rethrown so callers can handle it, and it is not reported. Any
	 * other throwable is printed and uploaded instead of crashing the caller.
	 */
	@Override
	public void startActivity(Intent intent) {
		try {
            super.startActivity(intent);
		} catch (Throwable e) {
			if (ActivityNotFoundException.class.isInstance(e)) {
				throw e;
			} else {
				e.printStackTrace();
			}

			CrashReportConfig.uploadException(this, "start_activity_error", e);
		}
	}

	/**
	 * Returns null after onTerminate.
	 */
	public static LockerApp getInstance() {
		return sInstance;
	}

	public static int getVersionCode() {
		return AppUtils.getVersionCodeByPkgName(getInstance(), getInstance().getPackageName());
	}

	public static String getVersionName() {
		return AppUtils.getVersionNameByPkgName(getInstance(), getInstance().getPackageName());
	}

	public static boolean isFirstRun() {
		return UserStartManagerCompat.isNewUserFirstRun(LockerApp.getInstance());
	}

	public static boolean isNewVersionFirstRun() {
		return UserStartManagerCompat.isUpgradeFirstRun(LockerApp.getInstance());
	}

	public static boolean isUpgrade() {
		return UserStartManagerCompat.isUpgrade(LockerApp.getInstance());
	}

    private static UpgradeInfo sUpgradeInfo = null;
    public static void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        sUpgradeInfo = upgradeInfo;
        NewFeatureManager.setFeatureData(NewFeatureFactory.FEATURE_NEW_VERSION, upgradeInfo);
    }

    public static UpgradeInfo getUpgradeInfo() {
        return sUpgradeInfo;
    }

    public static EventBus getGlobalEventBus() {
        return GLOBAL_EVENT_BUS;
    }

    public static void postEvent(Object event) {
        GLOBAL_EVENT_BUS.post(event);
    }

    public static void postRunOnUiThread(Runnable r) {
        postRunnableByHandler(MAIN_LOOPER_HANDLER, r);
    }

    public static void postRunOnUiThread(Runnable r, long delayMillis) {
        postRunnableByHandler(MAIN_LOOPER_HANDLER, r, delayMillis);
    }

    public static void removeFromUiThread(Runnable r) {
        removeRunnableFromHandler(MAIN_LOOPER_HANDLER, r);
    }

    private static void postRunnableByHandler(Handler handler, Runnable r) {
        handler.post(r);
    }

    /**
     * A delay of zero or less posts for immediate running rather than calling postDelayed.
     */
    private static void postRunnableByHandler(Handler handler, Runnable r, long delayMillis) {
        if (delayMillis <= 0) {
            postRunnableByHandler(handler, r);
        } else {
            handler.postDelayed(r, delayMillis);
        }
    }

    private static void removeRunnableFromHandler(Handler handler, Runnable r) {
        handler.removeCallbacks(r);
    }

    /**
     * True only on the thread that owns the main looper.
     */
    public static boolean isRunOnUiThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

	private boolean isRunningOnMainProcess() {
        return "com.lanvanix.alock".equals(mCurrentProcessName);
	}

    /**
     * Runs in every process, so the battery singletons exist in each one.
     */
    private void onCreateForMainProcess() {
        Context applicationContext = getApplicationContext();
        QBatteryManager.initSingleton(applicationContext, getGlobalEventBus(), MAIN_LOOPER_HANDLER);

        PowerSavingManager.getInstance();

        BatteryPredictor.getInstance();
    }

    private ChargeLockerAppProxy mChargeLockerAppProxy;
}
