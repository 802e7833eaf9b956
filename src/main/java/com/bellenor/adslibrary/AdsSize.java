/*
 * Integer codes for the Admob express sizes, mapped to pixel dimensions by AdsSDK.loadAdmob.
 */
package com.bellenor.adslibrary;

public class AdsSize {
    public static int ADSIZE_ADMOBE_Express_S = 1;
    public static int ADSIZE_ADMOBE_Express_M = 2;
    public static int ADSIZE_ADMOBE_Express_L = 3;
}
