/*
 * Central list of SharedPreferences strings. LockerSetting passes SP_FILE_SETTING together with
 * the SETTINGS_* keys to SettingsDataSave. Every stored value is looked up by its exact string, so
 * changing a string, even its spelling or case, orphans data already saved under the old one. All
 * fields are implicitly public static final compile-time constants, so callers embed the strings
 * when compiled and must be rebuilt after any change.
 */
package com.lanvanix.alock.common.constant;

/**
 * Shared Preferences键值定义
 */
public interface ISharedPreferences {

    /*---------------------------------------Default--------------------------------------------- */
    /** 运行记录 */
    @Deprecated
    String SP_RUNING_RECORD = "sp_runing_record";

    /** 清理时间 */
    @Deprecated
    String SP_CLEAN_TIME = "sp_clean_time";

    /** 默认锁(后台进程) */
    String SP_DEFAULT_LOCK_PROCESS = "sp_default_lock_process";

    /** 默认后台进程(提供主进程服务) */
    String SP_DEFAULT_MAIN_PROCESS = "sp_default_main_process";

    /** 默认守护进程(双进程守护进程) */
    String SP_DEFAULT_MULTI_PROCESS = "sp_default_multi_process";

    /** setting */
    @Deprecated
    String SP_FILE_SETTING = "locker_sp_settings";

    /** 广告相关 */
    @Deprecated
    String SP_ADS_SETTINGS = "locker_ads_settings";

    /** 广告相关 */
    @Deprecated
    String SP_APPS_USER_TYPE = "sp_apps_user_type";

    // 设置项
    String SETTINGS_CURRENT_SCENE = "settings_current_scene";
    String SETTINGS_FAKE_TYPE = "settings_fake_type";
    String SETTINGS_IGNORE_PASSWORD_TIME = "settings_ignore_password_time";
    String SETTINGS_LOCKALL_WHEN_SCREENOFF = "settings_lockall_when_screenoff";
    String SETTINGS_IS_VIBRATION = "settings_is_vibration";
    String SETTINGS_HIDE_ICON = "settings_hide_icon";
    String SETTINGS_IS_INSTALL_PROMPT = "settings_is_install_prompt";
    String SETTINGS_IS_NUMBER_LOCKER = "settings_is_number_locker";
    String SETTINGS_RANDOM_KEYBOARD = "settings_random_keyboard";
    String SETTINGS_NOTRACE_KEYBOARD = "settings_notrace_keyboard";
    String SETTINGS_IS_SHOW_CHARGE_LOCK = "settings_is_show_charge_lock";
    String SETTINGS_IS_OPEN_BREAK_IN = "settings_is_open_break_in";
    /**
     * This string is the name sIsTriggerBreakInWrongTimes is bound to by its annotation, so keep
     * it byte-for-byte as it is.
     */
    String SETTINGS_TRIGGER_BREAK_IN_WRONG_TIMES = "settings_tringger_break_in_wrong_times";

    @Deprecated
    String SP_LOCKER_CLEAN_TIME = "sp_locker_clean_time";
    /** 保险箱时钟相关 */
    @Deprecated
    String SP_FILE_LOCKER_SECURE = "locker_sp_secure";
    /**
     * Keys from here to EMAIL_SP_KEY_TOKEN follow the deprecated SP_FILE_LOCKER_SECURE entry but
     * are ordinary key strings; order and grouping in an interface have no effect on code.
     */
    String LOCKER_TMP_RUNING_APP = "locker_tmp_runing_app";
    String LOCKER_LAST_CLEAN_TIME = "locker_last_clean_time";
    /** 保险箱上次运行应用包名 */
    String LAST_RUN_APP_PKGNAME = "last_run_app_pkgname";
    /** 保险箱上次运行应用时间 */
    String LAST_RUN_APP_TIME = "last_run_app_time";
    /**
     * This contains a %s placeholder, so it is a String.format pattern rather than a finished key:
     * formatting it with "1" gives "locker_secure1", and PASSWORD_SP_KEY_TOKEN with the same
     * argument gives "locker_secure1token".
     */
    String PASSWORD_SP_KEY = "locker_secure%s";
    /**
     * No placeholder here, so this key and the email keys below are used verbatim.
     */
    String WALLPAPER_SP_KEY = "locker_secure_wallpaper";
    String PASSWORD_SP_KEY_TOKEN = "locker_secure%stoken";
    String EMAIL_SP_KEY = "locker_secure_email";
    String EMAIL_SP_KEY_TOKEN = "locker_secure_email_token";

    /** 保险箱主题相关 */
    @Deprecated
    String SP_THEME = "locker_sp_theme";
    String THEME_KEY = "theme_key";
    String THEME_PREVIEW_SHOW_GUIDE = "theme_preview_show_guide";
    String THEME_IS_NATIVE_THEME = "theme_is_native_theme";

    /** 保险箱壁纸相关 */
    @Deprecated
    String SP_FILE_WALLPAPER = "locker_sp_wallpaper";
    /**
     * Deprecation only produces compiler warnings where the constant is used; the string itself
     * still works and may still name existing data.
     */
    @Deprecated
    String SP_FILE_WALLPAPER_DEFAULT = "locker_sp_wallpaper_default";

    /** 启动相关 */
    @Deprecated
    String SP_USER_START = "locker_sp_user_start";
    /** 本地相关 */
    @Deprecated
    String SP_FILE_DEFAULT = "locker_sp_default";
    String SDCARD_PATH = "sdcard_path";
    /** 默认壁纸 */
    String DEFAULT_WALLPAPER_SP_KEY = "default_locker_secure_wallpaper";


    String SP_VALUE_CHECK_CODE = "check_code";
    String SP_VALUE_CHECK_CODE_TIME = "check_code_time";
    String SP_VALUE_CHECK_CODE_TOKEN = "check_code_token";
    String SHOW_DIALOG_TIME_UNLOCK_APP = "show_dialog_time_unlock_app";
    String SHOW_DIALOG_TIME_KEEP_SECRET = "show_dialog_time_keep_secret";

    /** 是否是第一次运行 */
    String IS_FIRST_RUN = "is_first_run";
    /** 上次的版本码 */
    String LAST_VERSION_CODE = "last_version_code";
    String SP_SCORING_GUIDE = "sp_scoring_guide";
    /** 当用户不喜欢时，会标记有这个标记. */
    String HAS_SCORING = "has_scoring";
    /** 上次清理浏览器痕迹时间 */
    String LAST_CLEAN_BROWSER_HISTORY_TIME = "last_clean_browser_history_time";
    /** 已经运行GO Power Master和Z-Boost的补偿任务 */
    String HAS_GO_INFO_UPLOAD_SERVICE = "has_go_info_upload_service";
    /** Apps Flayer 用户类型 */
    String APPS_FLAYER_USER_TYPE = "apps_flayer_user_type";

    /** 升级时间 */
    String UPGRADE_TIME = "upgrade_TIME";

    @Deprecated
    String SP_FILE_UPGRADE = "locker_sp_upgrade";
    /** 升级的内容 */
    String UPGRADE_CONTENT = "upgrade_content";
    /** Apps Flayer 用户内容 */
    String APPS_FLAYER_USER_CONTENT = "apps_flayer_user_content";
    /** 默认壁纸*/
    String DEFAULT_WALLPAPER_INDEX = "default_wallpaper_index";

    /**
     * These two keys differ only by the "_key" suffix, so take care to pick the right one.
     */
    String SCENE_WIFI = "scene_wifi";
    String SCENE_WIFI_KEY = "scene_wifi_key";

    /**
     * Key strings need not match the constant names. For example, ACCOUNT_TEST_START_TIME stores
     * under "test_account_start_time", so trace saved data by the string, not the name.
     */
    String ACCOUNT_VIP_EXPIRE = "account_vip_expire";
    String ACCOUNT_VIP_REFRESH_TIME = "account_vip_refresh_time";
    String ACCOUNT_TEST_START_TIME = "test_account_start_time";
    String ACCOUNT_TEST_OUT_OF_DATA = "test_account_out_of_date";

    /** charge locker */
    String DEFALUT_IS_OPEN_APP_MONITOR = "defalut_is_open_app_monitor";
    String ASYNC_CHARGER_LOCKER_SWITCH = "async_charger_locker_switch";
    String KEY_CHARGLOCK_FIRSTTIME = "key_charglock_firsttime";
    String KEY_FULL_CHARGE_MILLIS = "key_full_charge_millis";
    String KEY_FULL_DISCHARGE_MILLIS = "key_full_discharge_millis";
    String KEY_LAST_FULL_CHARGE_LEFT_MILLIS = "key_last_full_charge_left_millis";
    String KEY_LAST_LEFT_MILLIS = "key_last_left_millis";
    String KEY_POWER_PLUG_IN_MILLIS = "key_power_plug_in_millis";
    String KEY_POWER_PULL_OUT_MILLIS = "key_power_pull_out_millis";


    /** 未加解锁应用[插屏广告] */
    String UNLOCK_APP_COUNT = "unlock_app_count";
    String MAIN_APP_RECOMMED_APP_LIST = "main_app_recommed_app_list";
    String MAIN_APP_SOCIAL_APP_LIST = "main_app_social_app_list";
    String UPLOAD_APP_LIST = "upload_app_list";
    /**
     * The stored string omits "last" from the constant name, and lookups go by the string.
     */
    String Z_BOOST_AD_VIEW_LAST_DISPLAY_TIME = "z_boost_ad_view_display_time";
    String Z_BOOST_AD_VIEW_DOWNLOAD_BUTTON_CLICKED = "z_boost_ad_view_download_button_clicke";
    String Z_BOOST_AD_VIEW_DISPLAY_COUNT = "z_boost_ad_view_display_count";
    String VIP_LAYER_SHOW_TIME = "vip_layer_show_time";
    String VIP_LAYER_SHOW_COUNT = "vip_layer_show_count";
    String UNLOCK_SMS_AD_SHOW_COUNT = "unlock_sms_ad_show_count";
    String APP_FRIST_RUN_AND_UPGRADE_TIME = "app_frist_run_and_upgrade_time";
    /** 1smss上次显示时间 */
    String UNLOCK_SMS_AD_SHOW_LAST_TIME = "unlock_sms_ad_show_last_time";
    /**
     * The GO_POWER_MASTER_AD_VIEW_* keys mirror the Z_BOOST_AD_VIEW_* trio (display count, click
     * flag, display time) under a different prefix, so each ad view keeps its own counters.
     */
    String GO_POWER_MASTER_AD_VIEW_DISPLAY_COUNT = "go_power_master_ad_view_display_count";
    String GO_POWER_MASTER_AD_VIEW_DOWNLOAD_BUTTON_CLICKED = "go_power_master_ad_view_download_button_clicke";
    String GO_POWER_MASTER_AD_VIEW_LAST_DISPLAY_TIME = "go_power_master_ad_view_display_time";
    /** 曾经用过GoKeyboard */
    String UNLOCK_SMS_AD_EVER_HAVE_GOKEYBOARD = "unlock_sms_ad_ever_have_gokeyboard";
    /**
     * Native A and B ads use separate keys, so B's unlock count, show count and timer are kept
     * apart from A's timer.
     */
    String NATIVE_B_ADS_UNLOCKER_APP_COUNT = "native_b_ads_unlocker_app_count";
    String NATIVE_B_ADS_SHOW_COUNT = "native_b_ads_show_count";
    /** native ads A上次显示时间 */
    String NATIVE_A_ADS_SHOW_TIMER = "native_a_ads_show_timer";
    String NATIVE_B_ADS_SHOW_TIMER = "native_b_ads_show_timer";
    String ADS_INTERSTITIALAD_SHOW_TIME = "ads_interstitialad_show_time";
    String SHUFFLE_SHOW_TIP = "shuffle_show_tip";
    String MAIN_SCROLL_DOWN_EXECUTED = "main_scroll_down_executed";
    /** 广告上次显示时间[清理结束] */
    String SP_UNLOCKAPP_AD = "sp_unlockapp_ad";
    @Deprecated
    String IS_SHOW_SCORING_GUIDE = "is_show_scoring_guide";
    @Deprecated
    String SHOW_SCORING_GUIDE_ENTER_CONUNTER = "show_scoring_guide_enter_conunter";
    /**
     * A new key needs a string not used above, because two constants holding the same string would
     * read and write the same stored value.
     */
    String UPLOAD_BATTERY_NETWORK_INFO_TIME = "upload_battery_network_info_time";
}
