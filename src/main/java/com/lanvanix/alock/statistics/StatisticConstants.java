/*
 * Holds the fixed strings and numbers the statistics code uses: scheduling actions and delays in
 * Common, event codes in OpCodes, and per-install report fields in Application. Every field is
 * public static final, so there is no shared mutable state and no call order; callers read the
 * values directly, as StatisticUtils does with Application. Fields set from literals are
 * compile-time constants that Java copies into each caller's class file, so a changed value only
 * takes effect in callers that are recompiled. Several OpCodes share one string value, as noted
 * where they appear.
 */
package com.lanvanix.alock.statistics;

import com.lanvanix.alock.common.constant.CrashReportConfig;

/**
 * Serves only as a namespace for its three nested classes; it has no fields or methods of its own,
 * so an instance of it carries nothing.
 */
public class StatisticConstants {
    /**
     * Scheduling values: two action strings and two delays, with the pair whose names contain 19
     * serving the path that the 协议19 comment marks.
     */
    public static final class Common {
        /**
         * Both action strings begin with the same text and differ only by the _19 suffix. A
         * startsWith check against this value would also accept SCHEDULE_19_ACTION, so matching an
         * incoming action needs full string equality.
         */
        public static final String SCHEDULE_ACTION = "com.lanvanix.alock.SCHEDULE_STATISTICS";
        /* 协议19 */
        public static final String SCHEDULE_19_ACTION = "com.lanvanix.alock.SCHEDULE_STATISTICS_19";
        /**
         * 10 * 1000 is evaluated in int arithmetic to 10000; the unit is whatever the scheduling
         * code that reads this field assumes.
         */
        public static final int DEFAULT_SCHEDULE_DELAY = 10 * 1000;
        /**
         * Also computed in int arithmetic to 10000, then widened to long, so it currently equals
         * DEFAULT_SCHEDULE_DELAY. They are separate fields, so changing one does not change the
         * other.
         */
        public static final long PROTOCAL_19_SCHEDULE_DELAY = 10 * 1000;
    }

    /**
     * Event codes for tracked user actions, where the string value is the code itself and the
     * Chinese comments name the screen and action. Most codes are grouped by a prefix such as sb_,
     * alt_, pb_, lk_, dp_, ng_, fc_ or pc_. Some short codes, such as g000 and h000, have no
     * prefix, and a few strings are shared by more than one constant.
     */
    public static final class OpCodes {
        /**
         * App启动
         */
        public static final String LAUNCH_APP = "g000";

        /**
         * 首次启动
         */
        public static final String FIRST_LAUNCH = "fs_ent";

        /**
         * 在指定密码保护邮箱界面，点击“确定”后事件
         */
        public static final String FIRST_LAUNCH_SET_EMAIL = "fs_set_passwd_prot";

        /**
         * 在设置密码界面，点击“确定”后事件
         **/
        public static final String FIRST_LAUNCH_SET_PASSWORD = "fs_set_passwd";

        /**
         * 在确认密码界面，点击“确定”后事件
         **/
        public static final String FIRST_LAUNCH_CONFIRM_PASSWORD = "fs_conf_passwd";

        /**
         * 隐藏图标设置
         */
        public static final String SETTINGS_CLICK_HIDE_ICON = "sb_click_hide";
        /**
         * These three codes extend SETTINGS_CLICK_HIDE_ICON's sb_click_hide value with _close,
         * _open and _succ, so all four fall under the 隐藏图标设置 comment above. Because the base value
         * is a prefix of each, telling them apart needs an equality check.
         */
        public static final String SETTINGS_CLICK_HIDE_ICON_CLOSE = "sb_click_hide_close";
        public static final String SETTINGS_CLICK_HIDE_ICON_OPEN = "sb_click_hide_open";
        public static final String SETTINGS_CLICK_HIDE_ICON_SUCCESS = "sb_click_hide_succ";

        /**
         * 打开电话或拨号盘时弹出设置Dialog Dialog展示事件, "确认"按钮事件
         */
        public static final String SETTINGS_HIDE_TRY_DIAL="sb_click_hide_try_dial";

        /**
         * 通过浏览器尝试隐藏图标
         */
        public static final String SETTINGS_HIDE_TRY_WEB="sb_click_hide_try_web";
        /**
         * 隐藏图标帮助
         */
        public static final String SETTINGS_HIDE_HELP="sb_click_hide_help";

        /**
         * 在横滑菜单上点击侧滑图标
         */
        public static final String DRAWER_ENTER = "sb_ent";

        /**
         * 修改密码
         * 在横滑菜单界面, 点击修改密码时触发
         */
        public static final String DRAWER_SETTING_CHANGE_PASSWORD = "sb_click_change_passwd";

        /**
         * 在横滑菜单界面, 点击修改解锁方式时触发。
         */
        public static final String DRAWER_SETTING_CHANGE_UNLOCK_PATTERN = "sb_click_unlock_way";

        /**
         * 解锁后退出间隔
         * 在横滑菜单界面, 点击退出间隔修改时触发
         */
        public static final String DRAWER_SETTING_CHANGE_IGNORE_TIME = "sb_click_exit";

        /**
         * 屏幕关闭后是否重新锁住
         * 在横滑菜单界面, 点击屏幕关闭后是否重新锁住时触发。
         */
        public static final String DRAWER_SETTING_CHANGE_LOCKALL_WHEN_SCREENOFF = "sb_click_relock";

        /**
         * 解锁震动
         * 在横滑菜单界面, 点击解锁震动时触发。
         */
        public static final String DRAWER_SETTING_CHANGE_VIBRATION = "sb_click_shake";

        /**
         * 语言设置
         */
        public static final String DRAWER_SETTING_CHANGE_LANGUAGE = "sb_click_language";

        /**
         * 在侧滑界面点击场景
         */
        public static final String DRAWER_CLICK_SCENE = "sb_click_scene";

        /**
         * 在侧滑界面点击伪装
         */
        public static final String DRAWER_CLICK_FAKE = "sb_click_fake";

        /**
         * 在侧滑界面点击背景
         */
        public static final String DRAWER_CLICK_BACKGROUND = "sb_click_backg";

        /**
         * 在侧滑界面点击手机清理
         */
        public static final String DRAWER_CLICK_CLEANER = "sb_click_cleaner";

        /**
         * 设置
         */
        public static final String DRAWER_CLICK_SETTINGS = "sb_click_settings";

        /**
         * 关于我们
         */
        public static final String DRAWER_CLICK_ABOUT = "sb_click_about_us";

        /**
         * 入侵者警报
         */
        public static final String BREAK_IN_CHECK_ALL = "sb_click_alert_all";
        /**
         * These 入侵者警报 codes have no comments of their own. Close, enter and open use
         * sb_close_alert, sb_ent_alert and sb_open_alert, while check-all, delete and edit share
         * sb_click_alert_, so a filter on that prefix catches only those three.
         */
        public static final String BREAK_IN_CLOSE = "sb_close_alert";
        public static final String BREAK_IN_DELETE = "sb_click_alert_delete";
        public static final String BREAK_IN_EDIT = "sb_click_alert_edit";
        public static final String BREAK_IN_ENTER = "sb_ent_alert";
        public static final String BREAK_IN_OPEN = "sb_open_alert";
        /**
         * Both codes share the sb_set_alert_ prefix and differ only by the ph_ segment before cnt.
         */
        public static final String BREAK_IN_PIC_TAKE = "sb_set_alert_ph_cnt";
        public static final String BREAK_IN_TRIGGER_TIMES = "sb_set_alert_cnt";

        /**
         * 进入应用列表
         */
        public static final String APPLIST_ENTER = "alt_ent";

        /**
         * 加锁全部应用
         * 在横滑菜单界面, 点击加锁全部应用时触发。
         */
        public static final String APPLIST_CLICK_TO_LOCK_ALL = "alt_click_lock_all";

        /**
         * 解锁全部应用
         * 在横滑菜单界面, 点击解锁全部应用时触发。
         */
        public static final String APPLIST_CLICK_TO_UNLOCK_ALL = "alt_click_unlock_all";

        /**
         * 加锁应用
         */
        public static final String APPLIST_CLICK_TO_LOCK_APP = "alt_click_lock_app";

        /**
         * 解锁应用
         */
        public static final String APPLIST_CLICK_TO_UNLOCK_APP = "alt_click_unlock_app";

        /**
         * 保护应用列表叠加页, 提交场景
         * 顶部推广界面, 在添加区域添加应用提交场景按钮。
         */
        public static final String APPLIST_CLICK_ADD_SCENE = "alt_click_add_scene";

        /**
         * 保护应用列表叠加页, 切换场景应用列表
         * 切换场景的时候, 点击顶部推广界面, 在添加区域点击切换场景按钮。
         */
        public static final String APPLIST_SWITCH_SCENE = "alt_click_shift_scene";

        /**
         * 保护应用列表叠加页, 在添加区域输入文本
         * 切换场景的时候, 点击顶部推广界面, 在添加区域点击查找按钮。
         */
        public static final String APPLIST_SEARCH_WHEN_ADD_SCENE = "alt_click_search";

        /**
         * 保护应用列表叠加页, 点击更多按钮
         */
        public static final String APPLIST_CLICK_MORE = "alt_click_more";

        /**
         * 保护应用列表叠加页, 刷新
         */
        public static final String APPLIST_CLICK_MORE_REFRESH = "alt_click_refresh";

        /**
         * 保护应用列表叠加页, 输入新场景切提交成功
         * 点击场景列表界面添加按钮, 成功添加新场景时。
         */
        public static final String APPLIST_CLICK_ADD_SCENE_SUCCESS = "alt_click_add_scene_success";

        /**
         * 保护应用列表叠加页(场景列表), 用户点击场景列表项
         * 切换场景的时候, 点击顶部推广界面, 点击场景列表中的项。
         */
        public static final String UPDATE_SCENE_CONTENT = "alt_click_scene";

        /**
         * 保护应用列表叠加页(场景列表), 更新指定场景内应用列表
         * 切换场景的时候, 点击顶部推广界面, 点击场景内应用列表中的保存按钮。
         */
        public static final String UPDATE_SCENE_CONTENT_AND_SAVE = "alt_click_scene_save";

        /**
         * 保险箱入口
         */
        public static final String SAFE_BOX_CLICK_ENCODED_FOLDER = "pb_click_folder";

        /**
         * 加密添加多媒体文件
         */
        public static final String SAFE_BOX_CLICK_TO_ENCODE_MEDIA = "pg_edit_add_click_send";

        /**
         * 删除加密箱内文件夹
         */
        public static final String SAFE_BOX_CLICK_TO_DELETE_FOLDER = "pg_edit_store_delete_folder";

        /**
         * 编辑加密箱点击删除小图标事件,包括文件夹和文件。
         */
        public static final String SAFE_BOX_EDIT_CLICK_DELETE = "pg_edit_store_delete_inside";

        /**
         * 点击添加加密文件按钮
         **/
        public static final String SAFE_BOX_CLICK_ADD = "pb_click_add";

        /**
         * 编辑加密箱
         **/
        public static final String SAFE_BOX_CLICK_EDIT = "pb_edit_store";
        /**
         * 使用手机本地内存
         *
         * 在添加加密文件界面点击添加->打开+界面中的手机本地内存文件夹
         **/
        public static final String SAFE_BOX_CLICK_LOCAL_FOLDER = "pb_click_add_edit";

        /**
         * 所有文件夹界面展示次数
         *
         * 在添加多媒体到加密箱，点击“手机本地内存”文件夹进入文件夹列表展示界面。
         **/
        public static final String SAFE_BOX_SHOW_LOCAL_FOLDERS = "pb_click_add_display";

        /**
         * 选择多媒体文件进行加密
         *
         * 在所有文件夹界面，点击选中多媒体文件的时候打点(点击一次+1,单次展示中被多次点击算多次点击)。
         **/
        public static final String SAFE_BOX_CHECK_LOCAL_MEDIA = "pb_click_add_click_selebox";

        /**
         * 预览加密多媒体文件次数
         *
         * 在加密箱里点击文件夹，然后在文件列表里点击加密的多媒体文件。
         **/
        public static final String SAFE_BOX_PREVIEW_LOCK = "pb_click_lock";

        /**
         * 删除当前加密箱图片次数
         *
         * 在加密多媒体预览互动器界面，点击垃圾桶。
         **/
        public static final String SAFE_BOX_BROWSER_CLICK_DELETE = "pb_viewer_delete";

        /**
         * 编辑当前加密箱图片次数
         *
         * 在加密多媒体预览互动器界面，点击编辑菜单，在菜单展开时打点+1,编辑菜单没有展开里点击事件不记录。
         **/
        public static final String SAFE_BOX_BROWSER_CLICK_EDIT = "pb_viewer_edit_pic";

        /**
         * 查看当前加密箱进入次数
         *
         * 在加密箱里选择某一多媒体，点击打开多媒体界面。
         **/
        public static final String SAFE_BOX_ENTER_BROWSER = "pb_viewer_ent";

        /**
         * 操作当前加密箱视频次数
         *
         * 在加密多媒体预览互动器界面，在界面中点击改变视频播放进度时打点(点击一次+1,单次展示中被多次点击算多次点击)。
         **/
        public static final String SAFE_BOX_BROWSER_OPERATE_VIDEO = "pb_viewer_oper_video";

        /**
         * 分享当前加密箱次数
         *
         * 在加密多媒体预览互动器界面，点击分享。
         **/
        public static final String SAFE_BOX_BROWSER_CLICK_SHARE = "pb_viewer_share";

        /**
         * 锁住当前加密箱次数
         *
         * 在加密多媒体预览互动器界面，点击加锁。
         **/
        public static final String SAFE_BOX_BROWSER_CLICK_LOCK = "pb_viewer_lock";

        /**
         * 侧滑界面点击修改资料图标(标题:个人资料)的次数。
         */
        public static final String UF_CLICK_ICON = "uf_click_icon";

        /**
         * 个人资料界面显示次数。
         */
        public static final String UF_DISP = "uf_disp";

        /**
         * 个人资料界面点击返回按钮次数
         */
        public static final String UF_CLICK_BACK = "uf_click_back";

        /**
         * 解锁界面点击Menu的次数
         */
        public static final String UNLOCK_CLICK_MENU = "lk_click_more";

        /**
         * 解锁界面点击忘记密码的次数
         */
        public static final String UNLOCK_CLICK_MENU_FORGOT_PASSWORD = "lk_click_forg_passwd";

        /**
         * 解锁界面点击加锁应用的次数
         */
        public static final String UNLOCK_CLICK_LOCKED_APP = "lk_click_lock_app";

        /**
         * 解锁成功后每次显示只打一次点
         */
        public static final String UNLOCK_ENTER_SUCCESS = "lk_ent_success";

        /**
         * 解锁失败后每次显示只打一次点
         */
        public static final String UNLOCK_ENTER_FAIL = "lk_ent_failed";

        /**
         * 保险箱，切换到数字密码解锁
         */
        public static final String UNLOCK_SWITCHTO_DIGITAL_PASSWORD = "lk_shift_dig_passwd";

        /**
         * 保险箱，切换到图形密码解锁
         */
        public static final String UNLOCK_SWITCHTO_GRAPHIC_PASSWORD = "lk_shift_gra_passwd";

        /**
         * 保险箱，解锁界面向左滑动
         */
        public static final String UNLOCK_LEFT_SLIDE = "lk_left_slide";

        /**
         * 解锁界面显示时钟
         */
        public static final String UNLOCK_SHOW_CLOCK = "dp_clock_f000";

        /**
         * 解锁界面显示天气图标
         */
        public static final String UNLOCK_SHOW_WEATHER_ICON = "dp_weather_icon_f000";

        /**
         * 解锁界面清理按钮展示
         */
        public static final String UNLOCK_PAGE_CLEAN_DISP = "unlock_page_clean_disp";

        /**
         * 保险箱，点击垃圾按钮的次数
         */
        public static final String UNLOCK_PAGE_CLEAN_CLI = "unlock_page_clean_cli";

        /**
         * 点击幸运大转盘(跳轉至主界面)
         **/
        public static final String MAIN_PAGE_LUCKY_CLICK = "dp_lucky_click_mf";

        /**
         * 点击幸运大转盘(幸运大转盘列表界面)
         * 转动一次打一个点1点；
         **/
        public static final String UNLOCK_CLICK_SHUFFLE = "dp_lucky_click";

        /**
         * 保险箱广告展示
         **/
        public static final String UNLOCK_SMS_AD_SHOW = "in_f000";


        /**
         * 保险箱广告点击
         **/
        public static final String UNLOCK_SMS_AD_CLICK = "in_click";

        /**
         * 保险箱广告关闭
         **/
        public static final String UNLOCK_SMS_AD_CLOSE = "in_close";

        /**
         * 收集电量信息
         */
        public static final String UNLOCK_UPLOAD_POWER_INFO = "in_power_info";

        /**
         * 保险箱充电锁屏广告展示
		 * 在保险箱锁屏界面有广告展示。（在尝试充电锁屏中后起作用）;
		 * 此事件为每单次展示内多次展示只算第一次展示
		 * */
        public static final String STATIC_CHARGE_LOCK = "charge";

        /**
         * 保险箱充电锁屏广告加载失败次数
         * 在保险箱锁屏界面有广告展示。（在尝试充电锁屏中后起作用）
         * 此事件单次展示内多次广告尝试加载算多次。
         */
        public static final String CHARGE_LOAD_ADS_OUT_COUNT = "charge_load_ads_out_count";

        /**
         * 保险箱每日推荐应用
         **/
        public static final String STATIC_RECOMMEND_APPS = "recomm";
        /**
         * The recomm_ codes below belong with STATIC_RECOMMEND_APPS under 保险箱每日推荐应用. Their lock
         * and unlock endings mirror the alt_click_ app-list codes and differ only in prefix, so
         * recommendation actions and app-list actions produce separate strings.
         */
        public static final String RECOMMEND_CLICK_UNLOCK_APP = "recomm_click_unlock_app";
        public static final String RECOMMEND_CLICK_UNLOCK_ALL = "recomm_click_unlock_all";
        public static final String RECOMMEND_CLICK_LOCK_ALL = "recomm_click_lock_all";
        public static final String RECOMMEND_CLICK_LOCK_APP = "recomm_click_lock_app";
        /**
         * Named unlike its neighbours, but its value still starts with recomm_, so grouping by
         * value places it with the recommendation codes.
         */
        public static final String SHOW_PROMPT_GROUP = "recomm_disp";

        /**
         * 保险箱每日新应用推荐开关
         **/
        public static final String RECOMMEND_APPS_ENTER = "ng_recomm_ent";
        /**
         * Continues the 每日新应用推荐开关 group under the ng_recomm_ prefix. The cancel code ends in
         * click_cancel, while the OK constant maps to click_set.
         */
        public static final String RECOMMEND_APPS_ENTER_CHECK = "ng_recomm_check";
        public static final String RECOMMEND_APPS_CLICK_CANCEL = "ng_recomm_click_cancel";
        public static final String RECOMMEND_APPS_CLICK_OK = "ng_recomm_click_set";

        /**
         * 新用户强推VIP启动页显示
         **/
        public static final String NEW_USER_INTRO_CLICK_SKIP = "ng_skip_vip_push";
        /**
         * Pairs with NEW_USER_INTRO_CLICK_SKIP: both contain vip_push under the ng_ prefix, one as
         * ng_skip_vip_push and this one as ng_vip_push_succ.
         */
        public static final String NEW_USER_INTRO_CLICK_ENTER = "ng_vip_push_succ";

        /**
         * 每日推荐列表-查看
         **/
        public static final String RECOMMEND_APPS_PROTECT_LIST = "ng_recomm_prot_app_ent";
        /**
         * These lock codes shorten click to cli, unlike ng_recomm_click_cancel above, so each
         * string must be copied exactly rather than assembled from a pattern.
         */
        public static final String RECOMMEND_APPS_CLICK_LOCK = "ng_recomm_cli_lock";
        public static final String RECOMMEND_APPS_CLICK_LOCK_ALL = "ng_recomm_cli_lock_all";
        /**
         * Has the ng_ prefix but not ng_recomm_, so a filter on the recommendation prefix leaves
         * it out.
         */
        public static final String RECOMMEND_APPS_PLAY_START_ANIM = "ng_play_guide_vedio";

        /**
         * 快速充电
         **/
        public static final String SHOW_QUICK_CHARGE = "fc_disp";
        /**
         * The fc_ codes from here through SETTINGS_CLICK_QUICK_CHARGE continue the 快速充电 group.
         * SHOW_SCREEN_ON and SCREEN_ON_SPEED_BOOST further down use the same fc_ prefix under a
         * second 快速充电 comment.
         */
        public static final String FC_GET_CONTR = "fc_get_contr";
        public static final String FC_ADS_ERROR = "fc_ads_error";
        public static final String CLOSE_QUICK_CHARGE = "fc_close";
        public static final String SETTINGS_CLICK_QUICK_CHARGE = "fc_cli_set";

        /**
         * Display counterpart of CLICK_ZERO_LAUNCHER_PROMPT further down. Both end in
         * rec_zerolauncher and differ only in dp_disp_ versus dp_cli_.
         */
        public static final String SHOW_ZERO_LAUNCHER_PROMPT = "dp_disp_rec_zerolauncher";
        /**
         * The pop_ codes through SCORE_PAGE_UNLIKE have no Chinese comment. The scoring-dialog
         * codes share pop_icon_, while the score-page codes add like and dislike to the
         * pop_score_page value itself.
         */
        public static final String DIALOG_ENJOY_PAGE = "pop_like_page";
        public static final String DIALOG_FEEDBACK_PAGE = "pop_feedback_page";
        public static final String DIALOG_SCORING_OK = "pop_icon_ok";
        public static final String DIALOG_SCORING_NO = "pop_icon_no";
        public static final String DIALOG_SCORING_BACK = "pop_icon_ret";
        /**
         * This value is a prefix of both SCORE_PAGE_LIKE and SCORE_PAGE_UNLIKE, so it must be
         * matched by equality; a startsWith test on it would also accept those two.
         */
        public static final String POPUP_SCORE_PAGE = "pop_score_page";
        public static final String SCORE_PAGE_LIKE = "pop_score_page_like";
        public static final String SCORE_PAGE_UNLIKE = "pop_score_page_dislike";

        /**
         * 新应用安装提示
         **/
        public static final String SETTINGS_SHOW_TIP_WHEN_INSTALL = "sb_click_set_new_app";
        /**
         * The install_ pair covers showing and clicking the dialog, while the related setting
         * above uses the sb_click_ form.
         */
        public static final String LOCK_NEW_APP_DIALOG_SHOW = "install_disp";
        public static final String LOCK_NEW_APP_DIALOG_CLICK = "install_click";


        /**
         * 随机键盘
         **/
        public static final String SETTINGS_RANDOM_KEYBOARD_OPEN = "sb_open_random_rkb";
        /**
         * The click code uses cli and ends in kb, while the open and close codes end in rkb, so
         * the three values share no common suffix.
         */
        public static final String SETTINGS_RANDOM_KEYBOARD_CLICK = "sb_cli_random_kb";
        public static final String SETTINGS_RANDOM_KEYBOARD_CLOSE = "sb_close_random_rkb";


        /**
         * 设置无轨迹解锁模式
         **/
        public static final String SETTINGS_SHOW_NO_PATH_OPEN = "sb_open_untr_unlock";
        /**
         * Follows the same open, cli and close layout as the random-keyboard codes, with all three
         * ending in untr_unlock.
         */
        public static final String SETTINGS_SHOW_NO_PATH_CLICK = "sb_cli_untr_unlock";
        public static final String SETTINGS_SHOW_NO_PATH_CLOSE = "sb_close_untr_unlock";


        /**
         * 功能简介-入口软件栏点击
         **/
        public static final String SB_ENT_FB = "sb_ent_fb";

        /**
         * 清理痕迹-点击次数
         **/
        public static final String ENTER_CLEAN = "dp_ent_clean";
        /**
         * dp_ codes for the 清理痕迹 flow. Each cleaning action has a dp_cli_ code and a dp_cli_rec_
         * code with the same ending, and the _IN_FINISH constants hold the rec_ form.
         */
        public static final String ENTER_CLEAN_FINISH = "dp_finish_clean";
        public static final String CLICK_CLEAN_BROWSER_HISTORY = "dp_cli_clean_his";
        public static final String CLICK_CLEAN_BROWSER_HISTORY_IN_FINISH = "dp_cli_rec_clean_his";
        public static final String CLICK_CLEAN_MEMORY = "dp_cli_clean_mem";
        public static final String CLICK_CLEAN_MEMORY_IN_FINISH = "dp_cli_rec_clean_mem";

        /**
         * 推荐ZeroLauncher点击
         **/
        public static final String CLICK_ZERO_LAUNCHER_PROMPT = "dp_cli_rec_zerolauncher";

        /**
         * 热词展示
         **/
        public static final String DISPLAY_HOTWORDS = "dp_disp_hotword";

        /**
         * 通过浏览器或拨号进入隐藏的应用
         **/
        public static final String HIDE_ICON_ENTER_VIA_BROWSER = "ot_brs_hide_app";
        /**
         * Dial counterpart of HIDE_ICON_ENTER_VIA_BROWSER; both use the ot_ prefix and end in
         * _hide_app.
         */
        public static final String HIDE_ICON_ENTER_VIA_DIAL = "ot_dial_hide_app";

        /**
         * 快速充电
         **/
        public static final String SHOW_SCREEN_ON = "fc_bright";
        /**
         * The second fc_ code under this 快速充电 comment, separate from the fc_ group near
         * SHOW_QUICK_CHARGE.
         */
        public static final String SCREEN_ON_SPEED_BOOST = "fc_boost";

        /**
         * Holds g000, the same string as LAUNCH_APP and THEME_STORE_ENTER, so an event reported
         * under any of the three carries one identical code.
         */
        public static final String PRIVACY_IS_AGREE = "g000";
        /**
         * se_ appears in no other code in this class.
         */
        public static final String SEARCH_CLICK = "se_click";
        /**
         * Page-level counterpart of DISPLAY_HOTWORDS. dp_disp_hotword is a prefix of
         * dp_disp_hotword_page, so telling them apart needs an equality check.
         */
        public static final String DISPLAY_HOTWORD_PAGE = "dp_disp_hotword_page";
        public static final String HOT_WORD_CLICK = "dp_cli_hotword";
        /**
         * HOT_WORD_CLICK's dp_cli_hotword is in turn a prefix of this value.
         */
        public static final String CLICK_HOTWORD_REFRESH = "dp_cli_hotword_refresh";
        /**
         * dp_a000 differs from THEME_STORE_CLICK_DOWNLOAD's a000 only by the dp_ prefix.
         */
        public static final String AD_CLICK = "dp_a000";
        public static final String LOCK_BANNER_AD_SLIDE = "dp_slide";
        /**
         * The two fs_ads codes differ only in slide versus cli after dp_.
         */
        public static final String SLIDE_FAKE_FULL_SCREEN_AD = "dp_slide_fs_ads";
        public static final String CLICK_FAKE_FULL_SCREEN_AD = "dp_cli_fs_ads";
        public static final String CLICK_CHECK_VERSION_UPGRADE = "sb_click_check_upd";
        public static final String CLICK_ZBOOST_RECOMMEND = "dp_cli_rec_zboost";
        /**
         * Holds h000, the same string as THEME_STORE_TAB_SWITCH.
         */
        public static final String MAIN_TAB_SWITCH = "h000";
        public static final String DRAWER_SET_BACKGROUND = "sb_set_backg";
        /**
         * DRAWER_ADD_SCENE's value is a prefix of DRAWER_ADD_SCENE_SUCCESS's value. The
         * alt_click_add_scene pair in the app-list group follows the same pattern.
         */
        public static final String DRAWER_ADD_SCENE = "sb_add_scene";
        public static final String DRAWER_ADD_SCENE_SUCCESS = "sb_add_scene_success";
        public static final String DRAWER_MOVEUP_SCENE = "sb_moveup_scene";
        public static final String DRAWER_EDIT_SCENE = "sb_edit_scene";
        public static final String DRAWER_DELETE_SCENE = "sb_delete_scene";
        public static final String SETTINGS_CANCEL_DISGUISE = "sb_cancel_disguise";
        public static final String SETTINGS_USE_DISGUISE = "sb_click_disguise";
        public static final String SETTINGS_USE_CLEAN = "sb_click_clean";
        /**
         * Holds sb_click_exit, the same string as DRAWER_SETTING_CHANGE_IGNORE_TIME.
         */
        public static final String SETTINGS_SHORT_EXIT_CLICK = "sb_click_exit";
        /**
         * The disable code and its success code share sb_click_pre_unins, while ENABLE uses
         * sb_close_pre_unins. The click-versus-close word in the value, not the constant name,
         * shows which one was sent.
         */
        public static final String SETTINGS_CLICK_DISABLE_UNINSTALL = "sb_click_pre_unins";
        public static final String SETTINGS_CLICK_DISABLE_UNINSTALL_SUCCESS = "sb_click_pre_unins_succ";
        public static final String SETTINGS_CLICK_ENABLE_UNINSTALL = "sb_close_pre_unins";
        /**
         * SETTINGS_USE_CLEAN's sb_click_clean is a prefix of each of the sb_click_clean_ codes
         * that follow.
         */
        public static final String SETTINGS_CLEAN_CLICK_SET = "sb_click_clean_set";
        public static final String SETTINGS_CLEAN_CLICK_INTV = "sb_click_clean_intv";
        public static final String SETTINGS_CLEAN_SELE = "sb_click_clean_sele";
        public static final String SETTINGS_CLEAN_CONF = "sb_click_clean_conf";
        public static final String SETTINGS_CLEAN_AUTO_SUCC = "sb_click_clean_auto_succ";
        public static final String SETTINGS_ENTER_DISGUISE = "sb_click_ent_disguise";
        /**
         * The sc_ prefix is used only by these three deep-clean constants.
         */
        public static final String DEEP_CLEAN_ENTER = "sc_ent";
        public static final String DEEP_CLEAN_DELETE_CACHE = "sc_cli_delete";
        public static final String DEEP_CLEAN_CLICK_CARD = "sc_cli_card";
        /**
         * VIP_END_DISP and VIP_END_CLICK_ICON share vip_end_, while the entry and scroll codes are
         * vip_ent and vip_slip.
         */
        public static final String VIP_NEW_VERSION_ENTER = "vip_ent";
        public static final String VIP_END_DISP = "vip_end_disp";
        public static final String VIP_END_CLICK_ICON = "vip_end_click_icon";
        public static final String VIP_NEW_VERSION_CONTENT_SCROLL = "vip_slip";
        /**
         * pc_ codes: activation uses pc_act_, clicks pc_cli_, purchases pc_cli_deduc_, and the ad
         * codes pc_push_ad and pc_close_ad. The pri, ord and vip segments line up with the
         * PRIMARY, GENERAL and VIP constant suffixes.
         */
        public static final String ACCOUNT_CENTER_ENTER = "pc_ent";
        public static final String ACCOUNT_CENTER_ACTIVATE_PRIMARY = "pc_act_pri_user";
        public static final String ACCOUNT_CENTER_ACTIVATE_GENERAL = "pc_act_ord_user";
        public static final String ACCOUNT_CENTER_ACTIVATE_VIP = "pc_act_vip_user";
        public static final String ACCOUNT_CENTER_CLICK_PRIMARY = "pc_cli_pri_user";
        public static final String ACCOUNT_CENTER_CLICK_GENERAL = "pc_cli_ord_user";
        public static final String ACCOUNT_CENTER_CLICK_VIP = "pc_cli_vip_user";
        public static final String ACCOUNT_CENTER_CLICK_MONTH = "pc_cli_month_fee";
        public static final String ACCOUNT_CENTER_CLICK_YEAR = "pc_cli_year_fee";
        public static final String ACCOUNT_CENTER_PURCHASE_MONTH = "pc_cli_deduc_month";
        public static final String ACCOUNT_CENTER_PURCHASE_YEAR = "pc_cli_deduc_year";
        public static final String ACCOUNT_CENTER_PUSH_AD = "pc_push_ad";
        public static final String ACCOUNT_CENTER_CLOSE_AD = "pc_close_ad";
        /**
         * PASSWORD_CHANGE_EMAIL's ch_passwd_prot starts with this ch_passwd value.
         */
        public static final String PASSWORD_CHANGE_NUMERIC = "ch_passwd";
        public static final String PASSWORD_CHANGE_EMAIL = "ch_passwd_prot";
        /**
         * The theme-store codes through THEME_STORE_PREVIEW_SLIDE mostly have no screen prefix.
         * This one reuses g000, and THEME_STORE_TAB_SWITCH reuses h000, so the value alone does
         * not show whether a theme-store event or another event was meant.
         */
        public static final String THEME_STORE_ENTER = "g000";
        public static final String THEME_STORE_ENTER_DETAIL = "c000";
        public static final String THEME_STORE_TAB_SWITCH = "h000";
        public static final String THEME_STORE_CLICK_DOWNLOAD = "a000";
        public static final String THEME_STORE_SHOW_DOWNLOAD_DIALOG = "pop";
        /**
         * Joins THEME_STORE_CLICK_DOWNLOAD's a000 and THEME_STORE_SHOW_DOWNLOAD_DIALOG's pop with
         * an underscore.
         */
        public static final String THEME_STORE_CLICK_DOWNLOAD_DIALOG = "a000_pop";
        public static final String THEME_STORE_INSTALL_SUCCESS = "b000";
        public static final String THEME_STORE_APPLY = "i000";
        public static final String THEME_STORE_DELETE = "delete";
        public static final String THEME_STORE_CHANGE_LOCKER_TYPE = "cli_gra_passwd";
        /**
         * cli_preview is a prefix of THEME_STORE_PREVIEW_SLIDE's cli_preview_slide.
         */
        public static final String THEME_STORE_PREVIEW = "cli_preview";
        public static final String THEME_STORE_PREVIEW_SLIDE = "cli_preview_slide";

        /**
         * Google Play购买
         **/
        public static final String GP_PURCHASE = "j005";

    }

    /**
     * Fixed per-install fields. StatisticUtils returns CHANEL, IMEI and GOOGLE_AD_ID unchanged;
     * PRODUCT_ID is not read there.
     */
    public static final class Application {
        /**
         * Set from CrashReportConfig.CHANNEL, so the statistics channel always matches the
         * crash-report channel. The CHANEL spelling is the name callers must use.
         */
        public static final String CHANEL = CrashReportConfig.CHANNEL;
        public static final String PRODUCT_ID = "100";
        /**
         * A fixed string rather than a value read from the device; getIMEI returns it as is.
         */
        public static final String IMEI = "0";
        public static final String GOOGLE_AD_ID = "";
    }
}
