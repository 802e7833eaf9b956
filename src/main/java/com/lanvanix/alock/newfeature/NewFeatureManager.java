package com.lanvanix.alock.newfeature;

import android.content.Context;
import android.util.SparseArray;

import com.lanvanix.alock.LockerApp;

public class NewFeatureManager {

    public static final boolean DEBUG = false;

    /**
     * One cached instance per type for the whole process, so observers and in-memory state are
     * shared by every caller.
     */
    private static SparseArray<INewFeature> sCachedFeatures = new SparseArray<INewFeature>();

    /**
     * check whether has new feature.
     *
     * @param featureType the feature's type.
     * @return true: has new featrue, false: no new feature
     */
    public static boolean hasNewFeature(int featureType) {
        // Features read their prefs through the application context.
        return getFeature(featureType).hasFeature(LockerApp.getInstance());
    }

    /**
     * modify new feature show in drawer.
     */
    public static void setNewFeature(int featureType, boolean isShown) {

        getFeature(featureType).setFeature(LockerApp.getInstance(),isShown);
    }

    /**
     * add observer to observe feature's changed.
     */
    public static void addObserver(INewFeature.FeatureStateObserver observer, int... points) {

        // No points means nothing is added, unlike removeObserver, where no points means all
        // features.
        if (points != null) {
            for (int p : points) {
                getFeature(p).addObserver(observer);
            }
        }

    }

    /**
     * remove  observer to observe feature's changed.
     * <p>
     * points is empty, remove observer from all points.
     */
    public static void removeObserver(INewFeature.FeatureStateObserver observer, int... points) {

        // Only already cached features are touched; removal never creates a feature.
        if (points == null || points.length == 0) {
            for (int i = 0; i < sCachedFeatures.size(); ++i) {
                INewFeature feature = sCachedFeatures.valueAt(i);
                if (feature != null) {
                    feature.removeObserver(observer);
                }
            }
        } else {
            for (int p : points) {
                INewFeature feature = sCachedFeatures.get(p);
                if (feature != null) {
                    feature.removeObserver(observer);
                }
            }
        }
    }

    /**
     * update the data for NewFeature that using Data to show message.
     */
    public static void setFeatureData(int featureType, Object data) {
        // data must match the feature's type argument, otherwise the generic bridge method throws
        // ClassCastException.
        getFeature(featureType).updateFeature(LockerApp.getInstance(), data);
    }

    public static INewFeature getFeature(int featureType) {
        INewFeature obj = sCachedFeatures.get(featureType);
        if (obj == null) {
            // Throws IllegalArgumentException for an unknown type; otherwise the instance is
            // cached on first use.
            obj = NewFeatureFactory.create(featureType);
            if (obj != null) {
                sCachedFeatures.append(featureType, obj);
            }
        }
        return obj;
    }

    public static void updateFeatureData(Context context) {
        debug("update feature data");
        // Only the new-theme feature refreshes here, and it may start a network load.
        getFeature(NewFeatureFactory.FEATURE_NEW_THEME).updateFeature(context);
    }

    public static void debug(String message) {
    }

    public static boolean isDrawerFeature(INewFeature feature) {
        // True for every class the factory can create.
        return NewThemeFeature.class.isInstance(feature) || ThemeStoreFeature.class.isInstance(feature)
                || NewSettingsFeature.class.isInstance(feature)|| NewFaceBookFeature.class.isInstance(feature)
                || NewVersionFeature.class.isInstance(feature);
    }
}
