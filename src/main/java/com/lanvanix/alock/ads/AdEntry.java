package com.lanvanix.alock.ads;

/**
 * Ad positions of the app. Each one has its remote config entry "ad_position_<n>_config".
 */
public class AdEntry {

    /**
     * 1 full screen (interstitial), 2 lock screen shuffle dialog, 3 charge screen, 4 lock screen
     * banner.
     */
    public static Integer[] sAdPositionArray = {1, 2, 3, 4};
}
