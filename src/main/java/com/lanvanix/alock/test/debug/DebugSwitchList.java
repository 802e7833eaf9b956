/*
 * Holds static debug switches that DebugSwitchManager overwrites from a properties file. Each
 * field tagged with DebugInfo is written and read under its key, and its declared type decides the
 * parsing: boolean, int, or otherwise the string value. The initial values here are what gets
 * written when the file is first created.
 */
package com.lanvanix.alock.test.debug;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.MachineUtils;
import com.lanvanix.alock.test.ABTest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class DebugSwitchList {

    /**
     * Set once at class load and not tagged, so the properties file cannot change it; DebugToast
     * checks it.
     */
    public static final boolean DEBUG = MachineUtils.isApkDebugable(LockerApp.getInstance());

    public static final boolean LOG_DEBUG = false;

    @DebugInfo(key = "is_statistic_debug", comment = "统计 log 开关, 开启后打印 log")
    public static boolean sIsStatisticDebug = false;

    @DebugInfo(key = "is_clean_debug", comment = "清理数据 log 开关, 开启后打印 log")
    public static boolean sIsCleanDebug = false;

    @DebugInfo(key = "is_105_statistic_debug", comment = "105 统计 log 开关, 开启后打印 log")
    public static boolean sIs105StatisticDebug = false;

    @DebugInfo(key = "show_ads_log", comment = "用于显示广告日志开关")
    public static boolean show_ads_log = false;

    /**
     * Read once by ABTest when it is constructed, so a file value only affects the assignment if
     * loaded before that.
     */
    @DebugInfo(key = "abtest_user_type", comment = "用于定义ABTest测试用户类型")
    public static String sABTest_USER_TYPE = ABTest.AUTO_USER;

    /**
     * When true, ABTest.isTestUser matches every caller target.
     */
    @DebugInfo(key = "abtest_switch", comment = "用于ABTest通用类型用户（true：匹配所有用户）")
    public static boolean sABTest_switch = false;

    @DebugInfo(key = "strict_mode", comment = "用于性能内存分析测试，测试时需要人为开启开关")
    public static boolean strict_mode = false;

    @DebugInfo(key = "is_store_debug", comment = "主题商店服务器切换开关")
    public static boolean sIs_store_debug = false;

    @DebugInfo(key = "is_vip_bing_service_debug", comment = "内购服务器开关")
    public static boolean sIs_vip_bing_service_debug = false;

    @DebugInfo(key = "vip_debug_mode", comment = "vip debug mode开关, 打开后, 本地时间过期也会消费掉产品")
    public static boolean sVip_debug_mode = false;

    @DebugInfo(key = "statistics_enable_mode", comment = "统计开关, 关闭后, 不会进行统计")
    public static boolean sEnable_statistics = true;

    @DebugInfo(key = "account_debug_mode", comment = "调account type的开关")
    public static boolean sAccount_debug_mode = false;

    @DebugInfo(key = "account_type", comment = "account type 2:vip  3:普通  5:试用  其他:crash")
    public static int sAccount_type = 3;

    @DebugInfo(key = "buy_channel_type", comment = "买量渠道信息：1是GA买量 2是fb买量  3是谷歌买量")
    public static int sBuyChannelType = -1;

    @DebugInfo(key = "is_use_test_ads_id", comment = "是否使用测试广告位id（1508）")
    public static boolean sIsUseTestAdsId = false;

    @DebugInfo(key = "is_test_scoring_times", comment = "是否将解锁次数设置为成功解锁3次触发评分引导评分")
    public static boolean sIsTestScoringTimes = false;


    /**
     * Runtime retention lets DebugSwitchManager find these by reflection; key names the property
     * and comment is written beside it in the file.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface DebugInfo {
        String key();

        String comment();
    }

}
