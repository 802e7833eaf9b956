// Stand-in for Google Analytics for Android v1
// (com.google.android.apps.analytics.GoogleAnalyticsTracker): keeps the page views it is given in
// memory (getTrackedPageViews); nothing is sent.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker sInstance = new GoogleAnalyticsTracker();

    private final List<String> mPageViews = new ArrayList<>();

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return sInstance;
    }

    public void setDebug(boolean debug) {
    }

    /**
     * Does nothing here, while the library starts a session for the account and dispatches hits
     * every dispatchPeriod seconds.
     */
    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
    }

    public void trackPageView(String pageUrl) {
        synchronized (mPageViews) {
            mPageViews.add(pageUrl);
        }
    }

    /**
     * A copy of the page views tracked so far, oldest first.
     */
    public List<String> getTrackedPageViews() {
        synchronized (mPageViews) {
            return new ArrayList<>(mPageViews);
        }
    }
}
