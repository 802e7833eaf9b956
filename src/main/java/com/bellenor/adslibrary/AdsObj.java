package com.bellenor.adslibrary;

/**
 * Holds a loaded ad with its numeric type and entrance. The type is mapped once to boolean flags
 * at construction.
 */
public class AdsObj {

    private int adtype;
    private Object ad;
    private int mEntrance;

    private boolean isFB;
    private boolean isAdmobExpress;
    private boolean isAdmobContent;
    private boolean isAdmobInstall;
    private boolean isAdmobInterstitial;

    public AdsObj(int adType, Object ad, int entrance) {
        this.adtype = adType;
        this.ad = ad;
        this.mEntrance = entrance;

        isFB = false;
        isAdmobExpress = false;
        isAdmobContent = false;
        isAdmobInstall = false;
        isAdmobInterstitial = false;

        // 根据广告类型编号设置对应标记
        switch (adType){
            case AdsType.ADTYPE_ADMOBE_Express:
                isAdmobExpress = true;
                break;
            case AdsType.ADTYPE_ADMOBE_NativeInstall:
                isAdmobInstall = true;
                break;
            case AdsType.ADTYPE_ADMOBE_NativeContent:
                isAdmobContent = true;
                break;
            case AdsType.ADTYPE_ADMOBE_Interstitial:
                isAdmobInterstitial = true;
                break;
            case AdsType.ADTYPE_FB:
                isFB = true;
                break;
            default:
                break;
        }
    }

    public int getAdtype() {
        return adtype;
    }

    public Object getAd() {
        return ad;
    }

    public int getEntrance() {
        return mEntrance;
    }

    public boolean isFB() {
        return isFB;
    }

    public boolean isAdmobExpress() {
        return isAdmobExpress;
    }

    public boolean isAdmobContent() {
        return isAdmobContent;
    }

    public boolean isAdmobInstall() {
        return isAdmobInstall;
    }

    public boolean isAdmobInterstitial() {
        return isAdmobInterstitial;
    }
}
