/*
 * Carries a loaded ad payload, typed only as Object, together with an integer ad type that is
 * fixed at construction.
 */
package com.lanvanix.chargelockerlibrary.event;

public class NormalAdLoadCompleteEvent {

    private int mAdType;
    private Object mAds;

    public NormalAdLoadCompleteEvent(Object ads, int adType){
        this.mAds = ads;
        this.mAdType = adType;
    }
    public Object getAds(){
        return mAds;
    }
    public int getmAdType(){
        return mAdType;
    }
}
