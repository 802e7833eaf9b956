/*
 * Groups the app's fixed settings into static nested holders: service and image addresses, store
 * intent prefixes, package and process names, storage directories, ad module ids, campaign
 * referrer suffixes and animation timings. There is no instance state, and callers read each
 * public static final value directly. Most values are literals or joins of literals, which Java
 * folds at compile time. The Path tree is different: it starts from a storage root fetched at
 * runtime when Path is first initialized, and it stays fixed for the rest of the process.
 */
package com.lanvanix.alock.common.constant;

import com.lanvanix.alock.common.utils.StorageAddressUtil;

/**
 * 全局属性设置<br>
 * 保存全局用到的变量
 */
public class LockerEnv {

    /**
     * The forget-password template holds three %s slots, filled in order with product key, product
     * secret and client version through String.format; passing fewer arguments makes String.format
     * throw MissingFormatArgumentException.
     */
    public static class Url {

        public static final String URL_UPGRADE = "http://imupdate.updates.example:8888/versions/check" ;
        /** 忘记密码 */
        public static final String URL_FORGET_PASSWORD = "https://password.service.example/password_service/api/v1/sendVerifyCodeEmail?prodKey=%s&prodSecret=%s&clientVersion=%s";
        /** 默认显示网络异常 */
        public static final String SHUFFLE_NETWORK_ERROR_URL = "http://godfs.files.example/soft/zero/banner/20150609/Network.png";
    }

    /**
     * PACKAGE and SETTINGS_CLASSNAME together name the store app and its settings screen, so an
     * explicit component can be built from them.
     */
    public static final class Market {

        public static final String PACKAGE = "com.android.vending";
        public static final String SETTINGS_CLASSNAME = "com.google.android.finsky.activities.SettingsActivity";

        public static final String APP_DETAIL = "market://details?id=";
        public static final String BY_PKGNAME = "market://search?q=pname:";
        public static final String BY_KEYWORD = "market://search?q=";
        public static final String BROWSER_APP_DETAIL = "https://play.google.com/store/apps/details?id=";
    }

    /**
     * Several names are built by joining literals, e.g. CHARGE_LOCKER_PROCESS_NAME evaluates to
     * "com.lanvanix.alock:com.tfzt.chargelockerlibrary" and CORE_PROCESS_NAME to
     * "com.android.core".
     */
    public static class Package {

        /** Project level package name */
        public static final String PACKAGE_NAME = "com.lanvanix.alock";
        /** Current app package name */
        public static final String CHARGE_PACKAGE_NAME = "com.lanvanix.alock";
        /** Main process name of current app */
        public static final String MAIN_PROCESS_NAME = PACKAGE_NAME;
        /** See manifests for detail info */
        public static final String LOCKER_PROCESS_NAME = "com.android.locker";
        /** See manifests for detail info */
        public static final String CHARGE_LOCKER_PROCESS_NAME = CHARGE_PACKAGE_NAME + ":" + "com" +
                                                                ".tfzt.chargelockerlibrary";
        /**
         * Derived from LOCKER_PROCESS_NAME, giving "com.android.locker.daemon", so renaming the
         * locker process also renames the daemon.
         */
        public static final String DAEMON_PROCESS_NAME = LOCKER_PROCESS_NAME + ".daemon";
        /** 用于通讯录黑名单假应用，用来标记此条目对象 */
        public static final String FAKE_ITEM_PACKAGE = "fake.item.paakage";
        /** Backend core process name */
        public static final String CORE_PROCESS_NAME = "com.android" +
                                                       ".core";

        /** 桌面清理程序 */
        public static final String CLEANER = "com.viistep.beyond.cleaner";
        /** 默认的长按桌面弹出的对话框 */
        public static final String SYSTEM_UI_PACKAGE = "com.android.systemui";
        /**
         * Resolves to "com.android.systemui.recent.RecentsActivity".
         */
        public static final String SYSTEM_UI_CLASSNAME = SYSTEM_UI_PACKAGE + ".recent" +
                                                         ".RecentsActivity";
        public static final String GMAIL = "com.google.android.gms";
        public static final String FACE_BOOK = "com.facebook.katana";
    }

    /**
     * StorageAddressUtil.getStorage() runs once, during initialization of this class. Every
     * directory below hangs off ROOT_PATH and ends in "/", so a file name can be appended
     * directly.
     */
    public static class Path {

        /** 根路径 */
        public static final String ROOT_PATH = StorageAddressUtil.getStorage() + "/thlocker/";
        /** 缓存路径 */
        public static final String CACHE_PATH = ROOT_PATH + ".cache/";
        public static final String WALLPAPER_PATH = ROOT_PATH + "wallpapers/";
        // 下载路径
        public static final String DOWNLOAD_PATH = ROOT_PATH + "download/";
        /**
         * These sit under the hidden .cache folder, e.g. ICON_PATH is the storage root +
         * "/thlocker/.cache/icon/".
         */
        public static final String ICON_PATH = CACHE_PATH + "icon/";
        public static final String TMP_PATH = CACHE_PATH + "tmp/";
        public static final String LOG_DIR = ROOT_PATH + "logs/";
        public static final String STORE_DIR = CACHE_PATH + "store/";
        public static final String STORE_CACHE_DIR = CACHE_PATH + "store/cache/";

        /**
         * Nested one hidden level deeper, e.g. STATISTIC_PATH_BEHAVIOR is root +
         * "/thlocker/.cache/.statistics/behavior/".
         */
        public static final String STATISTIC_PATH = CACHE_PATH + ".statistics/";
        public static final String STATISTIC_PATH_BEHAVIOR = STATISTIC_PATH + "behavior/";
        public static final String STATISTIC_PATH_EXCEPTION = STATISTIC_PATH + "exception/";

        /**
         * These download folders are separate from WALLPAPER_PATH, which sits directly under
         * ROOT_PATH.
         */
        public static final String THEME_DIR = DOWNLOAD_PATH + "theme/";
        public static final String WALLPAPER_DIR = DOWNLOAD_PATH + "wallpaper/";
        public static final String IMAGE_DIR = ROOT_PATH + ".data/image/";
        public static final String VIDEO_DIR = ROOT_PATH + ".data/video/";
        public static final String VIDEO_EX_DIR = ROOT_PATH + ".data/videoEX/";
        public static final String WEB_VIEW_CACHE = CACHE_PATH + "/web/";
    }

    /** 广告相关ID */
    public static class Ads {

        /**
         * Integer ids identifying ad placements.
         */
        public static final int MODULE_ID_INTERSTITIAL = 546;
        public static final int MODULE_ID_BANNER = 548;

        /** 新的联运插屏 */
        public static final int MODULE_ID_INTERSTITIAL_PAGER = 1324;
        public static final int MODULE_ID_INTERSTITIAL_TEST = 1392;
        /**
         * Shares the value 992 with MODULE_LOCKER_NATIVE, so a switch on module id cannot list
         * both as cases, because Java rejects duplicate case labels.
         */
        public static final int MODULE_ID_USER_OTHERS = 992;
        public static final int MODULE_ID_USER_B = 1394;
        public static final int MODULE_ID_USER_A = 1396;
        public static final int MODULE_ID_INTERSTITIAL_REQUEST = 1512;

        public static final int MODULE_CHARGE_LOCK_ID = 1424;
        /** 新的充电锁id */
        public static final int MODULE_CHARGE_LOCK_NEW_ID = 1610;

        /** 第一个native */
        public static final int MODULE_LOCKER_NATIVE = 992;
        /** shuffle界面native */
        public static final int MODULE_NATIVE_SHUFFLE = 994;
        /** 清理结束广告 */
        public static final int MODULE_CLEAN_FINISH_AD = 1238;
        /** 侧滑栏 */
        public static final int MODULE_DRAWER_ADS_ID = 1236;
        /** test */
        public static final int TEST_ADS_ID = 1508;

    }

    /** Gas相关 */
    public static class Gas {

        /** 清理结束Gas相关 */
        public static final String CLEAN_FINISH_PROMPT_ZERO = "&referrer=utm_source%3Dcom.tfzt.alock_cleaner%26utm_medium%3Dhyperlink%26utm_campaign%3Dalockercleaner";
        /** 侧滑榜出Gas相关 */
        public static final String DRAWER_PROMPT_ZERO = "&referrer=utm_source%3Dcom.tfzt.alock_setting%26utm_medium%3Dhyperlink%26utm_campaign%3Dalockersetting";
    }

    /** 动画常量 */
    public static class Anims {

        /**
         * All timings share one unit. The derived values below trace from
         * ANIM_ICON_SCENE_SHOW_TIME = 160: interval 160 / 2 = 80, total 160 + 80 = 240, password
         * error 160 * 2 = 320. Integer division truncates, so an odd show time such as 161 would
         * still give an interval of 80.
         */
        public static final int LOCKER_PWD_RESPONE = 200;
        public static final int LOCKER_GRAPHIC_DISMISS_DELAY = 800;

        /** 图标滚动单张显示时间 */
        public static final int ANIM_ICON_SCENE_SHOW_TIME = 160;
        /** 图标滚动单张显示时间1 */
        public static final int ANIM_ICON_SCENE_SHOW_TIME1 = 80;
        /** 图标滚动每张图标间隔显示时间 */
        public static final int ANIM_ICON_SCENE_INTERVAL_TIME = ANIM_ICON_SCENE_SHOW_TIME
                / 2;
        /** 图标滚动总时间，最后一个图标会在可见区域停留 */
        public static final int ANIM_ICON_SCENE_SHOW_TOTAL_TIME = ANIM_ICON_SCENE_SHOW_TIME
                + ANIM_ICON_SCENE_INTERVAL_TIME;
        /** 密码错误动画时间 */
        public static final int ANIM_ICON_PWD_ERROR_TIME = ANIM_ICON_SCENE_SHOW_TIME * 2;
        /** 震动间隔 */
        public static final int ANIM_VIBRATOR_TIME = 300;
    }
}
