/*
 * Collects app statistics and uploads them, either on repeating alarms or when callers ask. A
 * lazily created singleton, once given a context, registers a connectivity receiver and two
 * alarm-driven receivers. The general alarm runs uploadStaticStatistics: locked apps, the
 * recommended group, scenes, installed packages (optional), the charge-locker switch and account
 * status, each as a StaticStatisticBean. It then re-arms 10 seconds later. The "19" alarm hands
 * off to FirebaseStatisticManager when the network is up; otherwise it sets a persisted pending
 * flag, which the connectivity receiver checks. Timestamps and flags are cached in fields and
 * mirrored to the "statistics_sp" preferences; everything is gated by
 * DebugSwitchList.sEnable_statistics.
 */
package com.lanvanix.alock.statistics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.util.Log;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.ads.charge.ChargeLockerSdkProxy;
import com.lanvanix.alock.common.constant.CrashReportConfig;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.NetUtils;
import com.lanvanix.alock.firebase.FirebaseStatisticManager;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerGroup;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.model.bean.LockerScene;
import com.lanvanix.alock.statistics.bean.BehaviorStatisticBean;
import com.lanvanix.alock.statistics.bean.PaymentStatisticBean;
import com.lanvanix.alock.statistics.bean.StaticStatisticBean;
import com.lanvanix.alock.statistics.bean.ThemeStoreStatisticBean;
import com.lanvanix.alock.test.debug.DebugSwitchList;

import java.util.List;

/**
 * 统计数据辅助类
 */
public class StatisticsHelper {

	/**
	 * Preferences file shared by every cached value below and by the "upload_app_list" flag read
	 * in uploadStaticStatistics.
	 */
	private static final String STATISTICS_SP = "statistics_sp";
	private static final String STATISTICS_LAST_TIME = "statistics_last_time";
	private static final String STATISTICS_PENDING_TIME = "statistics_pending_time";
	private static final String NEXT_19_STATISTIC_TIME = "next_19_statistic_time";
	private static final String NEED_UPLOAD_19 = "need_upload_19";
	private static final String STORE_STATISTICS_THREAD = "store_statistics_thread";
	/**
	 * Empty array used only as the monitor for the locked creation step in getInstance.
	 */
	private static final Byte[] SLOCK = new Byte[0];

	/**
	 * Milliseconds to wait before the single retry of the connectivity receiver registration.
	 */
	private static final int RETRY_DELAY = 500;
	private static StatisticsHelper sInstance;
	private Context mContext;

	private ScheduleStatisticsReceiver mReceiver;
	private AlarmManager mAlarmManager;
	/**
	 * The cached values below use -1 to mean not yet loaded. Each getter reads the stored value on
	 * first use, and each setter updates both the field and the preferences.
	 */
	private long mNext19Time = -1;
	private long mLastScheduleTime = -1;
	private long mPendingScheduleTime = -1;
	private SharedPreferences mSharedPreferences;
	/**
	 * Held as an int so that -1 can mark the unloaded state; 1 means a 19 upload is pending and 0
	 * means none is.
	 */
	private int mNeedUpload19 = -1;

	private StatisticsHelper() {
	}

	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static StatisticsHelper getInstance() {
		if (sInstance == null) {
			synchronized (SLOCK) {
				if (sInstance == null) {
					sInstance = new StatisticsHelper();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @return
	 */
	public StatisticsHelper init(Context context) {
		mContext = context;
		// With statistics disabled, no receiver is registered and mAlarmManager stays null, so
		// checkInit will call init again on its next use.
		if (DebugSwitchList.sEnable_statistics) {
			if (mContext != null) {
				// Every init call that reaches here registers mNetChangeReceiver; checkInit calls
				// init only when the context or the alarm manager is missing.
				registerNetReceiver();
				mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			}
		}
		return this;
	}

	/**
	 * 注册网络监听器
	 */
	private void registerNetReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		try {
			mContext.registerReceiver(mNetChangeReceiver, filter);
		} catch (Exception e) {
			// On failure, one retry is posted to the UI thread after RETRY_DELAY (500 ms). If that
			// retry also fails, the exception goes to CrashReportConfig instead of being thrown.
			LockerApp.postUiThreadDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						mContext.registerReceiver(mNetChangeReceiver, filter);
					} catch (Exception inEx) {
						CrashReportConfig.uploadException(mContext, inEx);
					}
				}
			}, RETRY_DELAY);

		}
	}


	/**
	 * Acts only while the pending flag is set, so a 19 upload that found no network is retried on
	 * a connectivity change. upload19Statistic checks the network again and sets the flag back if
	 * the device is still offline.
	 */
	private final BroadcastReceiver mNetChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isNeedUpload19() && (intent != null) && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				upload19Statistic();
			}
		}
	};

	/**
	 * 启动定时上传
	 * 
	 */
	public void startSchedule() {
		Log.d("StatisticsManager19", "=======================> startSchedule");
		// Resumes from the persisted pending trigger time. If nothing is stored, the default is
		// now plus 10000 ms, giving a 10-second delay. A stored time 3000 ms in the past gives
		// -3000, which is clamped to 0 so the alarm fires at once.
		long scheduleDelay = getPendingScheduleTime() - System.currentTimeMillis();
		if (scheduleDelay < 0) {
			scheduleDelay = 0;
		}
		startSchedule(scheduleDelay);
	}

	/**
	 * 启动定时上传19
	 * 
	 */
	public void start19Schedule() {
		// Registers a new anonymous receiver on each call. That receiver re-arms the alarm only
		// when tryUpload19Statistic reports the due time had arrived; an early broadcast sets no
		// new alarm.
		Log.d("StatisticsManager19", "=======================> startSchedule()");
		if (DebugSwitchList.sEnable_statistics) {
			checkInit();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.lanvanix.alock.SCHEDULE_STATISTICS_19");
			mContext.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Log.d("StatisticsManager19", "=======================start19Schedule> onReceive");
					if (tryUpload19Statistic()) {
						scheduleNext19();
					}
				}
			}, filter);
			// The first alarm goes off at getNext19Time(), which is the stored due time, or now if
			// that time has passed or was never saved.
			scheduleNext19();
		}
	}

	/**
	 * 启动定时上传
	 * 
	 * @param scheduleDelay
	 */
	public void startSchedule(long scheduleDelay) {
		Log.d("StatisticsManager19", "=======================> startSchedule scheduleDelay=" + scheduleDelay);
		if (DebugSwitchList.sEnable_statistics) {
			checkInit();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.lanvanix.alock.SCHEDULE_STATISTICS");
			mReceiver = new ScheduleStatisticsReceiver();
			mContext.registerReceiver(mReceiver, filter);
			Log.d("StatisticsManager19", "=======================> startSchedule before scheduleNext=" + scheduleDelay);
			scheduleNext(scheduleDelay);
		}
	}

	/**
	 * 定时上传任务广播
	 */
	private class ScheduleStatisticsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("StatisticsManager19", "=======================> ScheduleStatisticsReceiver onReceive");
			// The guard compares against the persisted last run time. With the last run at
			// t=100000 and a broadcast at t=105000, the gap is 5000 < 10000, so the broadcast is
			// ignored and no new alarm is set. A stored value of 0 always passes the guard.
			long currentTime = System.currentTimeMillis();
			// 防止重复推送
			if (currentTime - getLastScheduleTime() >= 10000L) {
				// Persisted before uploading, so a second broadcast arriving during the upload
				// already sees the new time.
				setLastScheduleTime(currentTime);
				uploadStaticStatistics(context);
				// Re-arms 10000 ms later, so static uploads repeat about every 10 seconds for as
				// long as alarms keep arriving.
				scheduleNext(10000L);
			}
		}
	}

	/**
	 * 安排下一次上传任务
	 * 
	 * @param scheduleDelay
	 */
	private void scheduleNext(long scheduleDelay) {
		Log.d("StatisticsManager19", "=======================> scheduleNext scheduleDelay =" + scheduleDelay);
		try {
			checkInit();
			// RTC alarms follow wall-clock time and do not wake a sleeping device.
			long triggerTime = System.currentTimeMillis() + scheduleDelay;
			Intent intent = new Intent("com.lanvanix.alock.SCHEDULE_STATISTICS");
			// The same action, request code 0 and flags 0 yield an equal PendingIntent, so set
			// replaces any earlier alarm for this action instead of adding another.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
			// 安排任务
			mAlarmManager.set(AlarmManager.RTC, triggerTime, pendingIntent);
			// 保存本次的定时任务时间
			setNextScheduleTime(triggerTime);
		} catch (Exception e) {
			// Any failure is only printed; no alarm is armed and the persisted pending time stays
			// as it was.
			e.printStackTrace();
		}
	}

	/**
	 * 安排下一次上传任务
	 * 
	 */
	private void scheduleNext19() {
		Log.d("StatisticsManager19", "=======================> scheduleNext19");
		try {
			checkInit();
			// getNext19Time never returns a past time. The trigger time is also written under
			// STATISTICS_PENDING_TIME, the same key scheduleNext uses, so startSchedule() later
			// resumes from whichever schedule armed last.
			long triggerTime = getNext19Time();
			Intent intent = new Intent("com.lanvanix.alock.SCHEDULE_STATISTICS_19");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
			// 安排任务
			mAlarmManager.set(AlarmManager.RTC, triggerTime, pendingIntent);
			// 保存本次的定时任务时间
			setNextScheduleTime(triggerTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传静态数据
	 * 
	 * @param context
	 */
	private void uploadStaticStatistics(Context context) {
		// 上传应用列表
		uploadMainAppList(context);

		// 上传场景列表
		uploadSceneList(context);

		// 上传安装应用信息
		SharedPreferences sharedPreferences = context.getSharedPreferences(STATISTICS_SP,
				Context.MODE_MULTI_PROCESS);
		// Read fresh on each run from the shared file; if the key is absent it is false and the
		// installed-package list is not sent.
		boolean sUploadAppList = sharedPreferences.getBoolean("upload_app_list", false);
		if (sUploadAppList) {
			uploadAppList(context);
		}

		// 充电锁screen设置信息
		StaticStatisticBean staticStatisticBean = new StaticStatisticBean();
		// The charge-locker switch is sent as "1" when on and "0" when off.
		boolean value = ChargeLockerSdkProxy.getChargeLockerSwitch();
		staticStatisticBean.setSettingInfo(value ? "1" : "0");
		staticStatisticBean.setType("charge");
		staticStatisticBean.upload(mContext);

		// 会员信息
		StaticStatisticBean staticStatisticBean1 = new StaticStatisticBean();
		// Checks run in order, and the first match wins: VIP "2", general "1", test "3", otherwise
		// "-1".
		if (LockerAccountManager.getInstance().isVipAccount()) {
			staticStatisticBean1.setSettingInfo("2");
		} else if (LockerAccountManager.getInstance().isGeneralAccount()) {
			staticStatisticBean1.setSettingInfo("1");
		} else if (LockerAccountManager.getInstance().isTestAccount()) {
			staticStatisticBean1.setSettingInfo("3");
		} else {
			staticStatisticBean1.setSettingInfo("-1");
		}
		staticStatisticBean1.setType("user_status");
		staticStatisticBean1.upload(mContext);

	}

	/**
	 * Builds one record per installed package as "install_list;package;1|0", with 1 marking a
	 * system app, and ends each record with "#". deleteCharAt then drops the final "#". For a
	 * system app a and a user app b, the result is "install_list;a;1#install_list;b;0".
	 */
	private void uploadAppList(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// Flags 0 request only basic package details, which is enough for packageName and
		// applicationInfo.
		List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
		if (packageInfoList != null) {
			StringBuilder builder = new StringBuilder();
			for (PackageInfo info : packageInfoList) {
				builder.append("install_list").append(STATIC_STATISTIC_DIVIDER1);
				builder.append(info.packageName).append(STATIC_STATISTIC_DIVIDER1);
				builder.append(AppUtils.isSysApp(info.applicationInfo) ? "1" : "0");
				builder.append(STATIC_STATISTIC_DIVIDER2);
			}
			builder.deleteCharAt(builder.length() - 1);

			StaticStatisticBean staticStatisticBean = new StaticStatisticBean();
			staticStatisticBean.setSettingInfo(builder.toString());
			staticStatisticBean.setType("install_list");
			staticStatisticBean.upload(context);
		}
	}

	/**
	 * 静态统计应用列表
	 * 
	 * @param context
	 */
	private void uploadMainAppList(Context context) {
		// The scene data arrives through a callback, with the scene list in objects[0]. The groups
		// of the current scene are packed as "app_list" records. The group whose title matches the
		// R.string.main_list_recommend_app text is then packed separately as "recomm". Both
		// uploads use mContext.
		ModelHandle.getLockerSceneData(new BaseModel.OnModelHandleListener() {

			@Override
			public void handleFinish(Object... objects) {
				List<LockerScene> mLockerSceneList = (List<LockerScene>) objects[0];
				List<LockerGroup> lockerGroupList = null;

				// The first scene marked isCurrentModel supplies the group list.
				for (LockerScene temp : mLockerSceneList) {
					if (temp.isCurrentModel) {
						lockerGroupList = temp.lockerGroups;
						break;
					}
				}

				StringBuilder builder = new StringBuilder();
				packItems("app_list", lockerGroupList, builder);

				StaticStatisticBean staticStatisticBean = new StaticStatisticBean();
				staticStatisticBean.setSettingInfo(builder.toString());
				staticStatisticBean.setType("app_list");
				staticStatisticBean.upload(mContext);

				for (LockerGroup group : lockerGroupList) {
					// The group is matched by comparing its title with the resource string, and
					// only the first matching group is uploaded.
					if (group.getGroupTitle().equals(mContext.getString(R.string.main_list_recommend_app))) {
						builder = new StringBuilder();
						packGroup("recomm", group, builder);

						StaticStatisticBean staticStatisticBean1 = new StaticStatisticBean();
						staticStatisticBean1.setSettingInfo(builder.toString());
						staticStatisticBean1.setType("recomm");
						staticStatisticBean1.upload(mContext);

						break;
					}
				}
			}

			@Override
			public void handleError(String message) {

			}
		});
	}

	/**
	 * 静态统计场景列表
	 * 
	 * @param context
	 */
	private void uploadSceneList(Context context) {
		// Each scene is packed with the prefix "scene;<title>", and the scenes are joined by "#",
		// all sent as one "scene" record set.
		ModelHandle.getLockerSceneData(new BaseModel.OnModelHandleListener() {

			@Override
			public void handleFinish(Object... objects) {
				List<LockerScene> mLockerSceneList = (List<LockerScene>) objects[0];

				StringBuilder builder = new StringBuilder();

				int size = mLockerSceneList.size();
				for (int i = 0; i < size; i++) {
					LockerScene scene = mLockerSceneList.get(i);
					packScene(scene, builder);
					// The divider goes only between scenes, so the result has no trailing "#".
					if (i < (size - 1)) {
						builder.append(STATIC_STATISTIC_DIVIDER2);
					}
				}

				StaticStatisticBean staticStatisticBean = new StaticStatisticBean();
				staticStatisticBean.setSettingInfo(builder.toString());
				staticStatisticBean.setType("scene");
				staticStatisticBean.upload(mContext);
			}

			@Override
			public void handleError(String message) {

			}
		});
	}

	/**
	 * DIVIDER1 separates the fields within a record; DIVIDER2 separates records.
	 */
	private static final String STATIC_STATISTIC_DIVIDER1 = ";";
	private static final String STATIC_STATISTIC_DIVIDER2 = "#";

	/**
	 * Appends "type;package;inner;checked" for each item of each group and returns the same
	 * builder, creating one if null was passed. Take group A holding checked p1, followed by group
	 * B holding unchecked p2. The result is "app_list;p1;1;1#app_list;p2;0;0".
	 */
	private static StringBuilder packItems(String type, List<LockerGroup> lockerGroupList, StringBuilder builder) {
		if (builder == null) {
			builder = new StringBuilder();
		}

		int size = lockerGroupList.size();
		for (int i = 0; i < size; i++) {
			// inner is 1 for items in every group except the last, and 0 for items in the last
			// group.
			int inner = i == (size - 1) ? 0 : 1;

			LockerGroup lockerGroup = lockerGroupList.get(i);

			List<LockerItem> lockerItems = lockerGroup.getLockerItems();
			int itemsSize = lockerItems.size();

			for (int j = 0; j < itemsSize; j++) {
				LockerItem lockerItem = lockerItems.get(j);
				builder.append(type).append(STATIC_STATISTIC_DIVIDER1);
				builder.append(lockerItem.componentName.getPackageName()).append(STATIC_STATISTIC_DIVIDER1);
				builder.append(inner).append(STATIC_STATISTIC_DIVIDER1);
				builder.append(lockerItem.isChecked ? 1 : 0);

				// A "#" follows every item except the final item of the final group.
				if (!((i == size - 1) && (j == itemsSize - 1))) {
					builder.append(STATIC_STATISTIC_DIVIDER2);
				}
			}

		}
		return builder;
	}

	/**
	 * Appends "type;package" for each item, joined by "#". A null item list leaves the builder
	 * unchanged.
	 */
	private static StringBuilder packGroup(String type, LockerGroup lockerGroup, StringBuilder builder) {
		if (builder == null) {
			builder = new StringBuilder();
		}

		List<LockerItem> lockerItems = lockerGroup.getLockerItems();
		if (lockerItems != null) {
			int itemsSize = lockerItems.size();
			for (int j = 0; j < itemsSize; j++) {
				LockerItem lockerItem = lockerItems.get(j);
				builder.append(type).append(STATIC_STATISTIC_DIVIDER1);
				builder.append(lockerItem.componentName.getPackageName());
				if (!(j == itemsSize - 1)) {
					builder.append(STATIC_STATISTIC_DIVIDER2);
				}
			}
		}

		return builder;
	}

	/**
	 * Uses "scene;<title>" as the type prefix for packItems, so each item record reads
	 * "scene;title;package;inner;checked".
	 */
	public static StringBuilder packScene(LockerScene scene, StringBuilder builder) {
		if (builder == null) {
			builder = new StringBuilder();
		}

		StringBuilder title = new StringBuilder();
		title.append("scene").append(STATIC_STATISTIC_DIVIDER1).append(scene.title);

		packItems(title.toString(), scene.lockerGroups, builder);

		return builder;
	}

	/**
	 * 统计操作行为
	 * 
	 * @param operateCode
	 *            操作类型常量
	 * @param args
	 *            NodeID参数[统计对象statisticObject|tab分类编号tabCategory|入口entrance|关联的应用包名linkedObject|补充参数comment]
	 *            必传一个入口参数（caller）
	 */
	public void uploadBehaviorStatistic(String operateCode, String... args) {
		// Positions 0 to 4 map to object, tab category, entrance, linked object and comment.
		// Missing trailing arguments are left unset, and null ones become "". For example, ("op",
		// "obj", null) sets the object to "obj" and the tab category to "".
		if (DebugSwitchList.sEnable_statistics) {
			checkInit();

			BehaviorStatisticBean behaviorStatisticManager = new BehaviorStatisticBean();

			behaviorStatisticManager.setOperateCode(operateCode);
			if (args.length > 0) {
				behaviorStatisticManager.setStatisticObject(args[0] == null ? "" : args[0]);
				if (args.length > 1) {
					behaviorStatisticManager.setTabCategory(args[1] == null ? "" : args[1]);
				}
				if (args.length > 2) {
					behaviorStatisticManager.setEntrance(args[2] == null ? "" : args[2]);
				}
				if (args.length > 3) {
					behaviorStatisticManager.setLinkedObject(args[3] == null ? "" : args[3]);
				}
				if (args.length > 4) {
					behaviorStatisticManager.setComment(args[4] == null ? "" : args[4]);
				}
			}

			behaviorStatisticManager.upload(mContext);
		}
	}

	/**
	 * Returns true, meaning re-arm the alarm, when statistics are disabled or when the upload was
	 * due. It returns false when the alarm arrived before the due time. The upload counts as due
	 * when getNext19Time() is not later than the time read here.
	 */
	private boolean tryUpload19Statistic() {
		boolean schedule = true;
		if (DebugSwitchList.sEnable_statistics) {
			checkInit();
			StringBuilder builder;
			Log.d("StatisticsManager19", "=======================> tryUpload19Statistic");
			long current = System.currentTimeMillis();
			if (getNext19Time() <= current) {
				// The due time moves 10000 ms ahead before uploading, so another alarm inside that
				// window is treated as early.
				setNext19Time(current + 10000L);
				Log.d("StatisticsManager19", "=======================> upload 19");
				upload19Statistic();
			} else {
				builder = new StringBuilder();
				builder.append("=======================> now: ").append(current);
				builder.append(" next: ").append(getNext19Time());
				builder.append(" next - now: ").append(getNext19Time() - current);
				Log.d("StatisticsManager19", builder.toString());
				schedule = false;
			}
		}

		return schedule;
	}

	/**
	 * Uploads whatever the due time. With postpone set, the due time also moves to now plus 10000
	 * ms, so alarm-driven attempts skip that window.
	 */
	public void forceUpload19Statistic(boolean postpone) {
		Log.d("StatisticsManager19", "=======================> forceUpload19Statistic");
		if (DebugSwitchList.sEnable_statistics) {
			checkInit();
			if (postpone) {
				setNext19Time(System.currentTimeMillis() + 10000L);
			}
			upload19Statistic();
		}
	}

	private void upload19Statistic() {
		Log.d("StatisticsManager19", "=======================> upload19Statistic");
		// The pending flag is cleared as soon as NetUtils reports a network, whatever the outcome
		// of the Firebase call.
		boolean networkConnected = isNetworkConnected(mContext);
		if (networkConnected) {
			Log.d("StatisticsManager19", "=======================> net is ok");
			// 已上传，清除待补传标记
			setNeedUpload19(false);

			// 上传Firebase日活数据 (it also queues and uploads the 19 record)
			FirebaseStatisticManager.uploadFirebaseDailyActive();
		} else {
			// 无网络，标记为待补传，网络恢复后再上传
			Log.d("StatisticsManager19", "=======================> net is off");
			setNeedUpload19(true);
		}

	}

	private static boolean isNetworkConnected(Context context) {
		return NetUtils.isNetWorkAvailable(context);
	}

	/**
	 * Re-initializes from the application context when either the context or the alarm manager is
	 * missing.
	 */
	private void checkInit() {
		if ((mContext == null) || (mAlarmManager == null)) {
			init(LockerApp.getInstance().getApplicationContext());
		}
	}

	/**
	 * Defaults to 0, so the first scheduled broadcast always passes the 10-second guard.
	 */
	private long getLastScheduleTime() {
		if (mLastScheduleTime < 0) {
			initPrefs();
			mLastScheduleTime = mSharedPreferences.getLong(STATISTICS_LAST_TIME, 0);
		}
		return mLastScheduleTime;
	}

	private long getPendingScheduleTime() {
		if (mPendingScheduleTime < 0) {
			initPrefs();
			// When nothing is stored, the default is now plus 10000 ms; once cached, the value is
			// not recomputed until setNextScheduleTime runs.
			mPendingScheduleTime = mSharedPreferences.getLong(STATISTICS_PENDING_TIME, (System.currentTimeMillis() + 10000L));
		}
		return mPendingScheduleTime;
	}

	private void setLastScheduleTime(long time) {
		mLastScheduleTime = time;
		initPrefs();
		mSharedPreferences.edit().putLong(STATISTICS_LAST_TIME, time).apply();
	}

	private void setNextScheduleTime(long time) {
		mPendingScheduleTime = time;
		initPrefs();
		mSharedPreferences.edit().putLong(STATISTICS_PENDING_TIME, time).apply();
	}

	/**
	 * Clamps a past or unset due time to now. The clamped value is kept in the field but not
	 * written to preferences. With 5000 stored and a current time of 8000, the method returns
	 * 8000.
	 */
	private long getNext19Time() {
		if (mNext19Time < 0) {
			initPrefs();
			mNext19Time = mSharedPreferences.getLong(NEXT_19_STATISTIC_TIME, 0);
		}
		long current = System.currentTimeMillis();
		if (mNext19Time < current) {
			mNext19Time = current;
		}
		return mNext19Time;
	}

	private void setNext19Time(long time) {
		mNext19Time = time;
		initPrefs();
		mSharedPreferences.edit().putLong(NEXT_19_STATISTIC_TIME, mNext19Time).apply();
	}

	/**
	 * A missing key reads as 0, meaning no upload is pending.
	 */
	private boolean isNeedUpload19() {
		if (mNeedUpload19 < 0) {
			initPrefs();
			mNeedUpload19 = mSharedPreferences.getInt(NEED_UPLOAD_19, 0);
		}
		return mNeedUpload19 == 1;
	}

	private void setNeedUpload19(boolean need) {
		mNeedUpload19 = need ? 1 : 0;
		initPrefs();
		mSharedPreferences.edit().putInt(NEED_UPLOAD_19, mNeedUpload19).apply();
	}

	/**
	 * Depends on mContext having been set by init; the file is opened once and reused.
	 */
	private void initPrefs() {
		if (mSharedPreferences == null) {
			mSharedPreferences = mContext.getSharedPreferences(STATISTICS_SP,
			        Context.MODE_MULTI_PROCESS);
		}
	}

	/**
	 * 上传商城用户行为统计信息
	 * 
	 * @param operateCode
	 *            操作类型常量
	 * @param args
	 *            [统计对象statisticObject|入口entrance|tab分类编号tabCategory|关联的应用包名linkedObject]
	 */
	public void uploadCommerceStatistics(String operateCode, String... args) {
		// The argument order differs from uploadBehaviorStatistic: entrance is index 1 and tab
		// category is index 2. A null argument becomes "".
		Log.d("StatisticsManager19", "=======================> uploadCommerceStatistics");
		if (DebugSwitchList.sEnable_statistics) {
			checkInit();

			ThemeStoreStatisticBean themeStoreStatisticBean = new ThemeStoreStatisticBean();
			themeStoreStatisticBean.setOperateCode(operateCode);

			if (args.length > 0) {
				themeStoreStatisticBean.setStatisticObject(args[0] == null ? "" : args[0]);
			}

			if (args.length > 1) {
				themeStoreStatisticBean.setEntrance(args[1] == null ? "" : args[1]);
			}

			if (args.length > 2) {
				themeStoreStatisticBean.setTabCategory(args[2] == null ? "" : args[2]);
			}

			if (args.length > 3) {
				themeStoreStatisticBean.setLinkedObject(args[3] == null ? "" : args[3]);
			}

			themeStoreStatisticBean.upload(mContext);
		}
	}

	/**
	 * 统计支付行为
	 *
	 * @param operateCode
	 *            操作类型常量
	 */
	public void uploadPaymentStatistics(Context context,String operateCode, String entrance, String opResult,boolean isMonthly) {
		// Uploads through the context passed in rather than mContext. The object is always "vip",
		// the linked object is "monthly" or "yearly", and the comment is empty.
		if (DebugSwitchList.sEnable_statistics) {
			checkInit();

			PaymentStatisticBean behaviorStatisticManager = new PaymentStatisticBean();

			behaviorStatisticManager.setOpCode(operateCode);
			behaviorStatisticManager.setEntrance(entrance);
			behaviorStatisticManager.setOpResult(opResult);
			behaviorStatisticManager.setStatisticObj("vip");
			if (isMonthly){
				behaviorStatisticManager.setLinkedObj("monthly");
			} else {
				behaviorStatisticManager.setLinkedObj("yearly");
			}
			behaviorStatisticManager.setComment("");
			behaviorStatisticManager.upload(context);
		}
	}
}
