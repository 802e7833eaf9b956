/*
 * Returns a Date for the moment of the call, taken from the system wall clock.
 */
package com.lanvanix.alock.common.utils;

import java.util.Date;

public class TimeUtils {

    /**
     * The current local time.
     */
    public static Date getTimer() {
        return new Date(System.currentTimeMillis());
    }
}
