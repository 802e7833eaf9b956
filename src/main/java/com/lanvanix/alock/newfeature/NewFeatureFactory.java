/*
 * Maps the integer feature type constants 0 to 4 to a new instance of the matching feature class;
 * NewFeatureManager.getFeature caches the result per type.
 */
package com.lanvanix.alock.newfeature;

public class NewFeatureFactory {

    public static final int FEATURE_THEME_STORE = 0;
    public static final int FEATURE_NEW_THEME = 1;
    public static final int FEATURE_NEW_VERSION = 2;
    public static final int FEATURE_NEW_SETTINGS = 3;

    public static final int FEATURE_FACE_BOOK = 4;

    public static BaseNewFeature create(int featureType) {
        switch (featureType) {
            case FEATURE_THEME_STORE:
                return new ThemeStoreFeature();
            case FEATURE_NEW_THEME:
                return new NewThemeFeature();
            case FEATURE_NEW_VERSION:
                return new NewVersionFeature();
            case FEATURE_NEW_SETTINGS:
                return new NewSettingsFeature();
            case FEATURE_FACE_BOOK:
                return new NewFaceBookFeature();
            default:
                // Any other value throws IllegalArgumentException, so create never returns null.
                throw new IllegalArgumentException("Unsupported type");
        }
    }
}
