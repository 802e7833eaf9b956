/*
 * Shows a new-version badge while the highest known upgrade version number exceeds the version
 * number last dismissed, both kept in the shared feature prefs. Each public method that reads or
 * writes these numbers calls initSp and then initVersion, which loads the two numbers once per
 * instance and clears them when the installed version code changes. updateFeature with upgrade
 * info raises the known version, setFeature raises or dismisses it, and both notify observers.
 */
package com.lanvanix.alock.newfeature;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.updater.UpgradeInfo;

/**
 * new version feature
 */

public class NewVersionFeature extends BaseNewFeature<UpgradeInfo> {

    private static final String CHECKING_VERSION = "checking_version";
    private static final String NEW_VERSION = "new_version";
    private static final String NEW_VERSION_SHOWN = "new_version_shown";

    private SharedPreferences mPrefs;

    private int mUpgradeVersion;
    private int mUpgradeVersionShown;
    private int mCurrentVersion;

    public NewVersionFeature() {
    }

    @Override
    public void updateFeature(Context context, UpgradeInfo data) {
        initSp(context);
        initVersion(context);

        // Only compulsory or requested updates with a higher number count; for example, known 10,
        // dismissed 10 and an update to 12 store 12 and notify true.
        if (hasNewVersion(data) && mUpgradeVersion < data.mNewVerNum) {
            mUpgradeVersion = data.mNewVerNum;
            mPrefs.edit().putInt(NEW_VERSION, mUpgradeVersion)
                    .apply();

            if (mUpgradeVersion > mUpgradeVersionShown) {
                notifyObserver(true);
            }
        }
    }

    @Override
    public void setFeature(Context context, boolean isShown) {
        initSp(context);
        initVersion(context);
        if (isShown) {
            // Setting the known version one above the dismissed one forces the badge on without
            // real upgrade info; dismissing copies the known version into the dismissed one.
            mUpgradeVersion = mUpgradeVersionShown + 1;
            mPrefs.edit().putInt(NEW_VERSION, mUpgradeVersion)
                    .apply();
        } else {
            mUpgradeVersionShown = mUpgradeVersion;
            mPrefs.edit().putInt(NEW_VERSION_SHOWN, mUpgradeVersionShown)
                    .apply();
        }

        notifyObserver(isShown);
    }

    @Override
    public boolean hasFeature(Context context) {
        initSp(context);
        initVersion(context);

        return mUpgradeVersion > mUpgradeVersionShown;
    }

    @Override
    public void updateFeature(Context context) {
        boolean hasFeature = hasFeature(context);
        notifyObserver(hasFeature);
    }

    private void initSp(Context context) {
        if (mPrefs == null) {
            mPrefs = context.getSharedPreferences(NEW_FEATURE_SP, Context.MODE_PRIVATE);
        }
    }

    private void initVersion(Context context) {
        if (mCurrentVersion == 0) {
            mCurrentVersion = AppUtils.getVersionCodeByPkgName(context, context.getPackageName());

            // Check the version to confirm if need to reset.
            int checkingVersion = mPrefs.getInt(CHECKING_VERSION, 0);
            // A stored checking version that differs from the installed one, such as 9 against 10
            // after an app update, drops both keys and sets both numbers to 10, hiding the badge.
            if (mCurrentVersion != checkingVersion) {
                // Reset version on SharedPreferences.
                mPrefs.edit()
                        .putInt(CHECKING_VERSION, mCurrentVersion)
                        .remove(NEW_VERSION)
                        .remove(NEW_VERSION_SHOWN)
                        .apply();
                mUpgradeVersion = mCurrentVersion;
                mUpgradeVersionShown = mCurrentVersion;
            } else {
                mUpgradeVersion = mPrefs.getInt(NEW_VERSION, mCurrentVersion);
                mUpgradeVersionShown = mPrefs.getInt(NEW_VERSION_SHOWN, mCurrentVersion);
            }
        }
    }

    private boolean hasNewVersion(UpgradeInfo info) {
        return info != null &&
                (info.mUpdateAction == UpgradeInfo.COMPULSORY_UPDATE || info.mUpdateAction == UpgradeInfo.REQUEST_UPDATE);
    }
}
