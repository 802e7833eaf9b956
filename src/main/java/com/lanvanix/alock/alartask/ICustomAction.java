package com.lanvanix.alock.alartask;

/**
 * just define action names
 *
 * @see ScheduleTaskHandler
 */
public class ICustomAction {
    // 上传基础信息的action name
    public static final String ACTION_UPLOAD_BASIC_STATIC = "upload_base_static_data";
    // 1小时的定时action
    public static final String ACTION_UPLOAD_ONE_HOURE = "upload_one_hour";
    // 上传用户基础的活跃数据
    public static final String ACTION_UPLOAD_DAILY_ACTIVE = "daily_active";
}
