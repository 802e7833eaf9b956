/*
 * Debounces clicks: a call within 500 ms of the last accepted call reports a fast click and keeps
 * the stored time unchanged.
 */
package com.lanvanix.alock.common.utils.search;

/**
 * 点击事件处理过快
 */

public class ClickUtils {
    private static long sLAST_CLICK_TIME = 0;

    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - sLAST_CLICK_TIME < 500) {
            return true;
        } else {
            sLAST_CLICK_TIME = time;
            return false;
        }
    }
}
