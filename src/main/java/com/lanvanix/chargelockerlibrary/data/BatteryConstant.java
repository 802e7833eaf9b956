/*
 * Holds the shared log tag string for battery code.
 */
package com.lanvanix.chargelockerlibrary.data;

public class BatteryConstant {

    public static final String TAG = "Battery";

}
