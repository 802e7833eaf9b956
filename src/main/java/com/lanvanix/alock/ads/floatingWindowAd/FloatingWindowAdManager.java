/*
 * Decides each time the screen turns on whether to show a floating overlay that promotes
 * installing one of two apps, and reports behavior statistics about it. screenOn first uploads the
 * battery band and network type at most once an hour. It then asks showGoPower and showZBoost
 * whether each ad qualifies; these checks read the last display time, display count and
 * download-click flag kept per app in the "sp_default_lock_process" store, plus the hour of day,
 * install state, battery, memory and Wi-Fi. If an ad qualifies and neither was shown in the last
 * day, it appears at once, or after unlock through a USER_PRESENT receiver. createFloatWindow adds
 * a FloatingWindowAdView and records the display, and the view calls back onCloseClick or
 * onDownloadClick, which report and hide it; mShowType selects the app every later step refers to.
 */
package com.lanvanix.alock.ads.floatingWindowAd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.MachineUtils;
import com.lanvanix.alock.common.utils.NetUtils;
import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.common.utils.TimeUtils;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.test.ABTest;

/**
 * Shared through getInstance and also acts as the click listener of the view it creates, so
 * callbacks arrive here with mShowType still set from screenOn.
 */
public class FloatingWindowAdManager implements FloatingWindowAdView.OnItemClickListener {

    /**
     * Created lazily on the first getInstance call.
     */
    private static FloatingWindowAdManager sInstance;
    private Context mContext;
    /**
     * The current overlay view; whichever app mShowType names, it is this field, and each
     * createFloatWindow replaces it.
     */
    private FloatingWindowAdView mGOPowerMaster;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;

    /**
     * Keys for per-app last display time, display count and download-click flag in the
     * "sp_default_lock_process" store; each app has its own set, so the two ads are throttled
     * separately.
     */
    private final String mGoPowerDisplayTime = "go_power_master_ad_view_display_time";
    private final String mZBoostDisplayTime = "z_boost_ad_view_display_time";
    private final String mGoPowerDisplayCount = "go_power_master_ad_view_display_count";
    private final String mZBoostDisplayCount = "z_boost_ad_view_display_count";
    private final String mGoPowerDownloadButtonClick = "go_power_master_ad_view_download_button_clicke";
    private final String mZBoostDownloadButtonClick = "z_boost_ad_view_download_button_clicke";

    /**
     * Package names checked for install state; the second one is also the store listing id used by
     * downloadZBoost.
     */
    private final String mGoPowerMasterName = "com.gau.go.launcherex.gowidget.gopowermaster";
    private final String mZBoostName = "com.gau.go.zzzboost";

    /**
     * Object tag sent with each statistic event to say which ad it concerns.
     */
    private static final String GO_POWER_MASTER_STATISTIC_OBJECT = "gopower";
    private static final String Z_BOOST_STATISTIC_OBJECT = "zboost";

    /**
     * Last display time written by createFloatWindow; it is only used for that write.
     */
    private long mDisplayTime;
    public static final int SHOW_TYPE_GO_POWER = 1;
    public static final int SHOW_TYPE_Z_BOOST = 2;
    /**
     * Ad chosen by the latest screenOn that found one eligible; defaults to SHOW_TYPE_GO_POWER.
     */
    private int mShowType = SHOW_TYPE_GO_POWER;
    /**
     * True while mKeyguardReceiver is registered, so unRegisterKeyguardReceiver calls
     * Context.unregisterReceiver only then, which throws IllegalArgumentException for a receiver
     * that is not registered.
     */
    private boolean mHasRegister;

    private int mDisplayCounts = 0;

    /**
     * Guards createFloatWindow against adding a second overlay; set there and cleared in
     * onCloseClick.
     */
    private boolean mIsWidowShow = false;

    public static FloatingWindowAdManager getInstance() {
        if (sInstance == null) {
            sInstance = new FloatingWindowAdManager();
        }
        return sInstance;
    }

    public FloatingWindowAdManager() {
        // Holds the application instance as the context for receivers, system services,
        // preferences and resources.
        mContext = LockerApp.getInstance();
    }

    public void screenOn() {
        //1.数据上传策略
        //每个小时上传一次手机的电量以及网络状况

        if (System.currentTimeMillis() - getUploadTimeFromSp() > 3600 * 1000) {
            String battery = getBatteryInterval();
            String networkStatus = getNetworkStatus();
            String goPowerStatus = battery + ";" + networkStatus;
            StatisticsHelper.getInstance().uploadBehaviorStatistic("in_power_info", GO_POWER_MASTER_STATISTIC_OBJECT,
                    null, null, null, goPowerStatus);
            // Stored after the upload call, so any screenOn within the next hour skips this block.
            long latest = System.currentTimeMillis();
            saveUploadTimeToSp(latest);
        }

        //2.点亮屏幕时可弹窗
        // 3.弹窗逻辑处理
        boolean canZBoostShow = showZBoost();
        boolean canGoPowerShow = showGoPower();
        if (canZBoostShow || canGoPowerShow) {
            // When both qualify, SHOW_TYPE_GO_POWER wins.
            if (canGoPowerShow) {
                mShowType = SHOW_TYPE_GO_POWER;
            } else {
                mShowType = SHOW_TYPE_Z_BOOST;
            }
            //大于一天
            if (moreThanOneDay()) {
                // While the lock screen is up the ad waits: the receiver calls showAd on
                // ACTION_USER_PRESENT, after the user unlocks.
                if (AppUtils.isKeyguard(mContext)) {
                    registerKeyguardReceiver();
                } else {
                    showAd();
                }
            }
        }
    }

    /**
     * Shows the overlay only when AppUtils.isHome reports true; otherwise this chance is dropped
     * until the next screenOn or unlock broadcast.
     */
    public void showAd() {
        if (AppUtils.isHome(mContext)) {
            createFloatWindow(LockerApp.getInstance());
        }
    }

    private void createFloatWindow(Context context) {
        //判断当前的广告是否已经显示
        if (!mIsWidowShow) {
            mIsWidowShow = true;

            mLayoutParams = new WindowManager.LayoutParams();
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            //设置window type
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            //设置图片格式，效果为背景透明
            mLayoutParams.format = PixelFormat.RGBA_8888;
            //不可聚焦
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            //调整悬浮窗口至顶部
            mLayoutParams.gravity = Gravity.TOP;
            //设置x、y初始值
            mLayoutParams.x = 0;
            mLayoutParams.y = 0;

            mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // Inflated with no parent because it is attached to a window, not a layout; only the
            // SHOW_TYPE_Z_BOOST case sets icon and text below, the other shows what the layout
            // holds.
            mGOPowerMaster = (FloatingWindowAdView) LayoutInflater.from(context).inflate(R.layout.widget_floating_window_ad_view, null);
            // Routes the view's close and download callbacks back to this manager.
            mGOPowerMaster.setClickCallBack(this);

            if (SHOW_TYPE_Z_BOOST == mShowType) {
                mGOPowerMaster.setAdIcon(R.drawable.z_boost_ad_icon);
                mGOPowerMaster.setAdContent(mContext.getString(R.string.z_boost_content1),
                        mContext.getString(R.string.z_boost_content2),
                        mContext.getString(R.string.z_boost_content3));
            }

            // Attaching triggers the view's onAttachedToWindow, which starts its slide-in and its
            // auto-close countdown.
            mWindowManager.addView(mGOPowerMaster, mLayoutParams);

            mGOPowerMaster.measure(View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            //保存显示时间和显示次数到sp里面
            if (SHOW_TYPE_GO_POWER == mShowType) {
                mDisplayTime = System.currentTimeMillis();
                saveDisplayTimeToSp(mGoPowerDisplayTime, mDisplayTime);
                mDisplayCounts = getDisplayCountFromSp(mGoPowerDisplayCount);
                mDisplayCounts += 1;
                saveDisplayCountToSp(mGoPowerDisplayCount, mDisplayCounts);
            } else {
                mDisplayTime = System.currentTimeMillis();
                saveDisplayTimeToSp(mZBoostDisplayTime, mDisplayTime);
                mDisplayCounts = getDisplayCountFromSp(mZBoostDisplayCount);
                mDisplayCounts += 1;
                saveDisplayCountToSp(mZBoostDisplayCount, mDisplayCounts);
            }
            //4.广告弹出的行为统计
            // 广告显示、统计次数和统计时间
            String showInfo = getDisplayTimes() + ";" + getTimeInterval() + ";" + getBatteryInterval();
            if (SHOW_TYPE_GO_POWER == mShowType) {
                StatisticsHelper.getInstance().uploadBehaviorStatistic("in_f000",
                        GO_POWER_MASTER_STATISTIC_OBJECT, null, null, null, showInfo);
            } else {
                StatisticsHelper.getInstance().uploadBehaviorStatistic("in_f000",
                        Z_BOOST_STATISTIC_OBJECT, null, null, null, showInfo);
            }
        }
    }

    @Override
    public void onCloseClick(boolean isAutoDismiss, long autoTime) {
        // autoTime arrives in milliseconds and is reported in whole seconds with 0 for an
        // automatic dismissal and 1 otherwise; the view's countdown passes 5000, giving "5;0".
        long autoTime2 = autoTime / 1000;
        String closeInfo = null;
        if (isAutoDismiss) {
            closeInfo = autoTime2 + ";" + "0";
        } else {
            closeInfo = autoTime2 + ";" + "1";
        }

        if (mShowType == SHOW_TYPE_GO_POWER) {
            StatisticsHelper.getInstance().uploadBehaviorStatistic("in_close", GO_POWER_MASTER_STATISTIC_OBJECT,
                    null, null, null, closeInfo);
        } else {
            StatisticsHelper.getInstance().uploadBehaviorStatistic("in_close", Z_BOOST_STATISTIC_OBJECT,
                    null, null, null, closeInfo);
        }
        // Slides the banner up by its own height plus the status bar height; the view sets itself
        // GONE when that animation ends.
        int mediateH = MachineUtils.getStatusBarH(LockerApp.getInstance());
        int closeH = mGOPowerMaster.getHeight() + mediateH;
        mGOPowerMaster.startAnimation(0, -closeH, true);
        // Cleared right away so a later showAd can create a new overlay; the unlock receiver is
        // dropped too.
        mIsWidowShow = false;
        unRegisterKeyguardReceiver();
    }

    @Override
    public void onDownloadClick() {
        // Payload is only the display-times flag, "1" or "2".
        String showInfo = getDisplayTimes();
        // Each branch opens the store for its app and reports the click.
        if (mShowType == SHOW_TYPE_GO_POWER) {
            downloadGoPowerMaster();
            StatisticsHelper.getInstance().uploadBehaviorStatistic("in_click", GO_POWER_MASTER_STATISTIC_OBJECT,
                    null, null, null, showInfo);
        } else {
            downloadZBoost();
            StatisticsHelper.getInstance().uploadBehaviorStatistic("in_click", Z_BOOST_STATISTIC_OBJECT,
                    null, null, null, showInfo);
        }
        // Hides the banner at once, without the slide-out animation.
        mGOPowerMaster.setVisibility(View.GONE);
    }

    public void downloadGoPowerMaster() {
        // Listing id with referrer parameters appended, their separators percent-encoded so they
        // stay inside the single referrer value; both the market scheme URI and the https address
        // built from it go to AppUtils.gotoMarket.
        String gpga = "com.gau.go.launcherex.gowidget.gopowermaster" + "&referrer=" + "utm_source%3Dcom.tfzt.alock_notice%26"
                + "utm_medium%3Dhyperlink%26utm_campaign%3Dalockernotice";
        String market = "market://details?id=" + gpga;
        String url = "https://play.google.com/store/apps/details?id=" + gpga;
        AppUtils.gotoMarket(LockerApp.getInstance(), market, url);

        // showGoPower reads this flag; with a zero count and the app still absent it then stores
        // count 2, which keeps the ad blocked.
        saveDownloadButtonClickedToSp(mGoPowerDownloadButtonClick);
    }

    public void downloadZBoost() {
        // Same flow as downloadGoPowerMaster, with no referrer appended.
        String gpga = mZBoostName;
        String market = "market://details?id=" + gpga;
        String url = "https://play.google.com/store/apps/details?id=" + gpga;
        AppUtils.gotoMarket(LockerApp.getInstance(), market, url);

        saveDownloadButtonClickedToSp(mZBoostDownloadButtonClick);
    }

    /**
     * Registered only when the lock screen delays the ad; it stays registered until onCloseClick,
     * so each later unlock tries showAd again.
     */
    private void registerKeyguardReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mKeyguardReceiver, filter);
        mHasRegister = true;
    }

    private void unRegisterKeyguardReceiver() {
        if (mHasRegister) {
            mContext.unregisterReceiver(mKeyguardReceiver);
            mHasRegister = false;
        }
    }

    /**
     * Any unlock reaching this receiver re-runs the isHome and mIsWidowShow checks through showAd.
     */
    private final BroadcastReceiver mKeyguardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                showAd();
            }
        }
    };

    //电量不高于40%,Wi-Fi打开
    private boolean isBatteryAndWifiEnable() {
        boolean enable = false;
        int level = 0;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
        // registering anything.
        Intent batteryStatus = mContext.registerReceiver(null, intentFilter);
        if (batteryStatus != null) {
            // Raw EXTRA_LEVEL value; with no intent the level stays 0, which passes the <= 40
            // test.
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
        if (level <= 40 && NetUtils.isWifiEnable(mContext)) {
            enable = true;
        }
        return enable;
    }

    /**
     * True only when the current hour lies in the app's window and the app is not installed: 11 to
     * 21 for mGoPowerMasterName, 14 to 21 for any other name, e.g. hour 13 passes the first only.
     */
    private boolean isBaseConditionEnable(String appName) {
        boolean appExistFlag = false;
        boolean timeFlag = false;
        int hours = TimeUtils.getTimer().getHours();
        if (appName.equals(mGoPowerMasterName)) {
            if (hours >= 11 && hours < 22) {
                timeFlag = true;
            }
            if (!AppUtils.isAppExist(mContext, mGoPowerMasterName)) {
                appExistFlag = true;
            }
        } else {
            if (hours >= 14 && hours < 22) {
                timeFlag = true;
            }
            if (!AppUtils.isAppExist(mContext, mZBoostName)) {
                appExistFlag = true;
            }
        }

        return (timeFlag && appExistFlag);
    }

    /**
     * Each persistence helper uses the "sp_default_lock_process" store; the appName parameter
     * receives one of the key fields above.
     */
    public void saveDisplayTimeToSp(String appName, long timeMillis) {
        SpUtils spUtils = SpUtils.obtain("sp_default_lock_process");
        spUtils.save(appName, timeMillis);
    }

    private long getDisplayTimeFromSp(String appName) {
        SpUtils spUtils = SpUtils.obtain("sp_default_lock_process");
        return spUtils.getLong(appName);
    }

    public void saveDisplayCountToSp(String appName, int diaplayCount) {
        SpUtils spUtils = SpUtils.obtain("sp_default_lock_process");
        spUtils.save(appName, diaplayCount);
    }

    private int getDisplayCountFromSp(String appName) {
        SpUtils spUtils = SpUtils.obtain("sp_default_lock_process");
        return spUtils.getInt(appName);
    }

    public void saveDownloadButtonClickedToSp(String appName) {
        SpUtils spUtils = SpUtils.obtain("sp_default_lock_process");
        spUtils.save(appName, true);
    }

    private boolean getDownloadButtonClickedFromSp(String appName) {
        SpUtils spUtils = SpUtils.obtain("sp_default_lock_process");
        return spUtils.getBoolean(appName);
    }

    /**
     * One global key, so the hourly upload in screenOn is shared rather than per app.
     */
    public void saveUploadTimeToSp(long timeMillis) {
        SpUtils spUtils = SpUtils.obtain("sp_default_lock_process");
        spUtils.save("upload_battery_network_info_time", timeMillis);
    }

    private long getUploadTimeFromSp() {
        SpUtils spUtils = SpUtils.obtain("sp_default_lock_process");
        return spUtils.getLong("upload_battery_network_info_time");
    }

    /**
     * Collapses the current ad's stored count to "1" for zero or below and "2" for any positive
     * count, e.g. 3 gives "2".
     */
    private String getDisplayTimes() {
        String times;
        if (mShowType == SHOW_TYPE_GO_POWER) {
            int count = getDisplayCountFromSp(mGoPowerDisplayCount);
            if (count <= 0) {
                times = "1";
            } else {
                times = "2";
            }
        } else {
            int count = getDisplayCountFromSp(mZBoostDisplayCount);
            if (count <= 0) {
                times = "1";
            } else {
                times = "2";
            }
        }
        return times;
    }

    /**
     * Hour band of the current time, e.g. 14 gives "14-15"; 23 is special-cased to "23-0" so
     * midnight is written as 0, not 24.
     */
    private String getTimeInterval() {
        String intervals;
        int hours = TimeUtils.getTimer().getHours();
        if (hours < 23) {
            intervals = hours + "-" + (hours + 1);
        } else {
            intervals = "23-0";
        }
        return intervals;
    }

    /**
     * Ten-point band of the raw battery level: 37 gives 3 and "30-40", 0 gives "0-10", and 100 or
     * above gives "100".
     */
    private String getBatteryInterval() {
        String interval;
        int level = 0;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = mContext.registerReceiver(null, intentFilter);
        if (batteryStatus != null) {
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
        if (level < 100) {
            int hundreds = level / 10;
            interval = hundreds * 10 + "-" + (hundreds + 1) * 10;
        } else {
            interval = "100";
        }
        return interval;
    }

    /**
     * Wi-Fi takes precedence; the mobile-network label is used only when NetUtils.isCWWAPConnect
     * is true, else null.
     */
    private String getNetworkStatus() {
        String status = null;
        if (NetUtils.isWifiEnable(mContext)) {
            status = "Wi-Fi";
        } else if (NetUtils.isCWWAPConnect(mContext)) {
            status = "移动网络";
        }
        return status;
    }

    //内存使用率不低于70%,Wi-Fi打开
    private boolean isMemoryAndWifiEnable() {
        // Shifting by 10 divides by 1024 before the ratio; e.g. total 4096 and available 1024 give
        // used 3072 and 0.75, which passes 0.7. The 1f forces float division, and if both are 0
        // the ratio is NaN and the check fails.
        final long totalMemory = MachineUtils.getTotalMem() >> 10;
        final long availableMemory = MachineUtils.getAvailableMemory(mContext) >> 10;
        final long usedMemory = totalMemory - availableMemory;
        float percent = (1f * usedMemory / totalMemory);
        return percent >= 0.7f && NetUtils.isWifiEnable(mContext);
    }

    //大于一天
    private boolean moreThanOneDay() {
        // Both apps' last display times must be over 24 hours old; e.g. one shown 30 hours ago and
        // the other 5 hours ago gives false.
        if ((System.currentTimeMillis() - getDisplayTimeFromSp(mZBoostDisplayTime)) > 24 * 60 * 60 * 1000) {
            if ((System.currentTimeMillis() - getDisplayTimeFromSp(mGoPowerDisplayTime)) > 24 * 60 * 60 * 1000) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Eligibility for SHOW_TYPE_Z_BOOST, only for ABTest group "a"; each check runs and any
     * failure clears flag, so the result is the AND of all of them.
     */
    private boolean showZBoost() {
        boolean flag = true;
        if (!ABTest.getInstance().isTestUser("a")) {
            flag = false;
        } else {
            //1小时内
            if (System.currentTimeMillis() - getDisplayTimeFromSp(mZBoostDisplayTime) < 1 * 60 * 60 * 1000) {
                flag = false;
            }
            //不少于1次的显示次数
            if (getDisplayCountFromSp(mZBoostDisplayCount) >= 1) {
                flag = false;
            }
            //时间和Apps的弹窗消息
            if (!isBaseConditionEnable(mZBoostName)) {
                flag = false;
            }
            //内存使用率比较高，当前正在使用的是Wi-Fi网络
            if (!isMemoryAndWifiEnable()) {
                flag = false;
            }
            //大于一天
            if ((System.currentTimeMillis() - getDisplayTimeFromSp(mZBoostDisplayTime)) < 24 * 60 * 60 * 1000) {
                flag = false;
            }
            //0次的显示次数
            if (getDisplayCountFromSp(mZBoostDisplayCount) == 0) {
                if (!getDownloadButtonClickedFromSp(mZBoostDownloadButtonClick)) {
                    //大于48小时
                    if ((System.currentTimeMillis() - getDisplayTimeFromSp(mZBoostDisplayTime)) < 48 * 60 * 60 * 1000) {
                        flag = false;
                    }
                } else {
                    //为Z安装了
                    if (AppUtils.isAppExist(mContext, mZBoostName)) {
                    } else {
                        saveDisplayCountToSp(mZBoostDisplayCount, 2);
                        flag = false;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Same checks as showZBoost for SHOW_TYPE_GO_POWER, with no ABTest gate and battery plus Wi-Fi
     * in place of memory plus Wi-Fi.
     */
    private boolean showGoPower() {
        boolean flag = true;
        //1小时内
        if (System.currentTimeMillis() - getDisplayTimeFromSp(mGoPowerDisplayTime) < 1 * 60 * 60 * 1000) {
            flag = false;
        }
        //不少于1次的显示次数
        if (getDisplayCountFromSp(mGoPowerDisplayCount) >= 1) {
            flag = false;
        }
        //时间和Apps的弹窗消息
        if (!isBaseConditionEnable(mGoPowerMasterName)) {
            flag = false;
        }
        //电量不高于40%,Wi-Fi打开
        if (!isBatteryAndWifiEnable()) {
            flag = false;
        }
        //大于一天
        if ((System.currentTimeMillis() - getDisplayTimeFromSp(mGoPowerDisplayTime)) < 24 * 60 * 60 * 1000) {
            flag = false;
        }
        //0次的显示次数
        if (getDisplayCountFromSp(mGoPowerDisplayCount) == 0) {
            if (!getDownloadButtonClickedFromSp(mGoPowerDownloadButtonClick)) {
                //大于48小时
                if ((System.currentTimeMillis() - getDisplayTimeFromSp(mGoPowerDisplayTime)) < 48 * 60 * 60 * 1000) {
                    flag = false;
                }
            } else {
                //为GO安装了
                if (AppUtils.isAppExist(mContext, mGoPowerMasterName)) {
                } else {
                    saveDisplayCountToSp(mGoPowerDisplayCount, 2);
                    flag = false;
                }
            }
        }
        return flag;
    }

}
