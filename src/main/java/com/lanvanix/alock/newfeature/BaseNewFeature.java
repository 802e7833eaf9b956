/*
 * Keeps a list of state observers for a feature and calls each one, in registration order, with
 * the feature and its new state whenever a subclass calls notifyObserver.
 */
package com.lanvanix.alock.newfeature;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNewFeature<T> implements INewFeature<T> {
    public static final String NEW_FEATURE_SP = "new_feature_sp";

    private List<INewFeature.FeatureStateObserver> mObserverList = new ArrayList<INewFeature.FeatureStateObserver>();

    @Override
    public void addObserver(INewFeature.FeatureStateObserver observer) {
        // The contains check, which uses equals, stops an observer from being added twice and so
        // from being notified twice per change.
        if (!mObserverList.contains(observer)) {
            mObserverList.add(observer);
        }
    }

    @Override
    public void removeObserver(INewFeature.FeatureStateObserver observer) {
        mObserverList.remove(observer);
    }

    protected void notifyObserver(boolean newStatus) {
        for (INewFeature.FeatureStateObserver observer : mObserverList) {
            observer.onFeatureStateChange(this, newStatus);
        }
    }
}
