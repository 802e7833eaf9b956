/*
 * Immutable ad-refresh result: the entrance requested, the number of ads read into the cache, and
 * whether receivers should post another ad event.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * 访问云广告后，缓存中新读取的广告数量
 */
public class BCleanerCacheAdRefreshEvent {
    private int mEntrance;
    private int mAdNum;
    private boolean mNeedPostAdEvent = false;

    /**
     * The two-argument form sets needPostAdEvent to false.
     */
    public BCleanerCacheAdRefreshEvent(int entrance, int adNum) {
        this(entrance, adNum, false);
    }

    public BCleanerCacheAdRefreshEvent(int entrance, int adNum, boolean needPostAdEvent) {
        this.mEntrance = entrance;
        this.mAdNum = adNum;
        this.mNeedPostAdEvent = needPostAdEvent;
    }

    public int getEntrance() {
        return mEntrance;
    }

    public int getAdNum() {
        return mAdNum;
    }

    public boolean isNeedPostAdEvent() {
        return mNeedPostAdEvent;
    }
}
