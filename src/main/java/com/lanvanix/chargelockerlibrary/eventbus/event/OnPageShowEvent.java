/*
 * Announces that a page was shown, carrying its name string fixed at construction.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * 用户打开当前页面
 */
public class OnPageShowEvent {

    private String mPageName;

    public OnPageShowEvent(String pageName) {
        this.mPageName = pageName;
    }

    public String getPageName() {
        return mPageName;
    }
}
