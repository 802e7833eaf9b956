package com.bellenor.adslibrary;

public class AdsRequest {

    private int adtype; // 广告类型
    private int adpos; // 广告位置
    private int adsize; // 广告大小框架

    // 是否仅加载，无需showAds
    private boolean forCached = false;

    /**
     * adsize starts as AdsSize.ADSIZE_ADMOBE_Express_L and forCached as false until their setters
     * change them.
     */
    public AdsRequest(int adType, int adsPos) {
        this.adtype = adType;
        this.adpos = adsPos;
        this.adsize = AdsSize.ADSIZE_ADMOBE_Express_L;
    }

    public int getAdtype() {
        return adtype;
    }

    public void setAdtype(int adtype) {
        this.adtype = adtype;
    }

    public int getAdpos() {
        return adpos;
    }

    public void setAdpos(int adpos) {
        this.adpos = adpos;
    }

    public int getAdsize() {
        return adsize;
    }

    public void setAdsize(int adsize) {
        this.adsize = adsize;
    }

    public boolean isForCached() {
        return forCached;
    }

    public void setForCached(boolean forCached) {
        this.forCached = forCached;
    }
}
