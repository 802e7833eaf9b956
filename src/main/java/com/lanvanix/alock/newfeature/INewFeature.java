package com.lanvanix.alock.newfeature;

import android.content.Context;

/**
 * T is the payload type taken by updateFeature(Context, T); setFeature forces the shown state
 * directly.
 */
public interface INewFeature<T> {
    String NEW_FEATURE_SP = "new_feature_sp";

    void addObserver(FeatureStateObserver observer);

    void removeObserver(FeatureStateObserver observer);

    boolean hasFeature(Context context);

    void updateFeature(Context context);

    void updateFeature(Context context, T data);

    void setFeature(Context context, boolean isShown);

    /**
     * Fired from notifyObserver; some features report the current value even when nothing changed.
     */
    interface FeatureStateObserver {

        /**
         * notify observer about state changed.
         *
         * @param feature    which feature state changed.
         * @param hasFeature the state of feature, true: has featrue, false: no feature.
         */
        void onFeatureStateChange(BaseNewFeature feature, boolean hasFeature);
    }
}
