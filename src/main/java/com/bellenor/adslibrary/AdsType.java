package com.bellenor.adslibrary;

/**
 * Integer codes for ad kinds. AdsSDK branches on the Express, Interstitial and FB values.
 */
public class AdsType {
    public static final int ADTYPE_ADMOBE_Express = 1;
    public static final int ADTYPE_ADMOBE_NativeInstall = 2;
    public static final int ADTYPE_ADMOBE_NativeContent = 3;
    public static final int ADTYPE_ADMOBE_Interstitial = 4;
    public static final int ADTYPE_FB = 5;
}
