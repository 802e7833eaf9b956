/*
 * Shared integer message codes: the values from 10001 to 10006 name requests, and RESPONSE_OK and
 * RESPONSE_ERROR are replies.
 */
package com.lanvanix.alock.common.constant;

/**
 * 消息定义接口
 */
public interface IMessageIds {

    /** 尝试隐藏拨号图标*/
    int TRY_HIDE_ICON_DIAL = 10001;

    /** 尝试隐藏浏览器图标*/
    int TRY_HIDE_ICON_BROWSER = 10002;

    /** 获取清理提醒间隔*/
    int GET_CLEAN_INTERVAL = 10003;

    /** 设置清理提醒间隔*/
    int SET_CLEAN_INTERVAL = 10004;

    /** 获取通知栏清理标记*/
    int GET_CLEAN_FLAGS = 10005;

    /** 通知保险箱完成一次忽略操作*/
    int NOTIFY_IGNORE_ONCE = 10006;

    // 响应码
    int RESPONSE_OK = 1;
    int RESPONSE_ERROR = 0;
}
