/*
 * Builds the about screen, which shows the installed version, checks for upgrades on demand and
 * offers a feedback entry, an ad-choice link and a long-press that appends diagnostic text to the
 * version label. onCreateView inflates the layout, sets up the action bar and views, then clears
 * the FEATURE_NEW_VERSION marker so opening this screen consumes it. The upgrade badge is driven
 * by the UpgradeInfo held in LockerApp, compared against the installed version code both when the
 * views are built and after each check. The check stores its result back into LockerApp, so the
 * next view build reflects the last success or failure.
 */
package com.lanvanix.alock.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.NetUtils;
import com.lanvanix.alock.newfeature.NewFeatureFactory;
import com.lanvanix.alock.newfeature.NewFeatureManager;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.test.ABTest;
import com.lanvanix.alock.ui.activities.FeedBackActivity;
import com.lanvanix.alock.updater.UpgradeDataLoader;
import com.lanvanix.alock.updater.UpgradeInfo;
import com.lanvanix.alock.updater.UpgradeManager;

/**
 * Registers itself as the long-click listener of the icon view, so onLongClick below is reached
 * only from that view.
 */
public class AboutFragment extends BaseFragment implements View.OnLongClickListener {

    /**
     * Badge that is visible only while the last known upgrade info reports a version code above
     * the installed one.
     */
    private ImageView mUpgradeNew;
    private View mIconView;
    /**
     * Version label that initially shows the version name; onLongClick replaces its text until the
     * view is rebuilt.
     */
    private TextView mTextView;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_about,
                container, false);
        initActionBar(rootView);
        initViews(rootView);
        // The marker is cleared only when it is currently set, so reopening the screen with no
        // pending marker writes nothing.
        if (NewFeatureManager.hasNewFeature(NewFeatureFactory.FEATURE_NEW_VERSION)) {
            NewFeatureManager.setNewFeature(NewFeatureFactory.FEATURE_NEW_VERSION,
                    false);
        }

        return rootView;
    }

    private void initActionBar(View rootView) {
        // The action bar id comes from the com.lanvanix.alock.ui R class while the menu and title
        // ids come from the app's own R; the menu is hidden because this screen has no actions.
        final View actionbar = rootView.findViewById(com.lanvanix.alock.ui.R.id.action_bar);
        final View menu = actionbar.findViewById(R.id.actionbar_menu);
        menu.setVisibility(View.GONE);
        final TextView title = (TextView)actionbar.findViewById(R.id.actionbar_title);
        title.setText(R.string.drawer_item_about);
    }

    /**
     * init views
     */
    private void initViews(View rootView) {
        mIconView = rootView.findViewById(R.id.about_icon);
        mIconView.setOnLongClickListener(this);
        mTextView = (TextView) rootView.findViewById(R.id.about_version);
        mTextView.setText(LockerApp.getVersionName());
        mUpgradeNew = (ImageView) rootView
                .findViewById(R.id.about_check_upgrade_new);
        final View checkUpgrade = rootView
                .findViewById(R.id.about_check_upgrade_frame);
        final View contactUs = rootView
                .findViewById(R.id.about_contact_us_frame);
        // Installed version code for this package, read while the fragment is attached; it is
        // captured here so the asynchronous upgrade callback compares against the same value.
        final int currVersion = AppUtils.getVersionCodeByPkgName(
                getActivity(), getActivity().getPackageName());

        // Example: stored mNewVerNum 120 with an installed code of 118 shows the badge; an equal
        // code, a lower one or no stored info hides it.
        if (LockerApp.getUpgradeInfo() != null
                && LockerApp.getUpgradeInfo().mNewVerNum > currVersion) {
            mUpgradeNew.setVisibility(View.VISIBLE);
        } else {
            mUpgradeNew.setVisibility(View.GONE);
        }

        checkUpgrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                // The click statistic is uploaded on every tap, before the network check, so it
                // counts taps that end in the no-network toast too.
                StatisticsHelper.getInstance().uploadBehaviorStatistic(
                        "sb_click_check_upd");
                final boolean isNetWorkAvailable = NetUtils
                        .isNetWorkAvailable(getActivity()
                                .getApplicationContext());
                if (isNetWorkAvailable) {
                    final UpgradeManager upgradeManager = UpgradeManager
                            .getInstance();
                    // The request uses the application context, and its callbacks may arrive after
                    // the fragment has been detached, which the success path checks for.
                    upgradeManager.requestData(getActivity()
                            .getApplicationContext(),
                            new UpgradeDataLoader.OnUpgradeListener() {

                                @Override
                                public void requestSuccess(
                                        final UpgradeInfo upgradeInfo) {
                                    // The result is stored before the detached check, so a reply
                                    // that arrives after the user leaves still updates the badge
                                    // state used by the next initViews.
                                    LockerApp.setUpgradeInfo(upgradeInfo);

                                    // getActivity() is null once the fragment is detached;
                                    // returning here keeps the code below from building toasts or
                                    // intents with a null context.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    if (upgradeInfo != null
                                            && upgradeInfo.mNewVerNum > currVersion) {
                                        mUpgradeNew.setVisibility(View.VISIBLE);
                                        // The URL is routed by its prefix: one starting with
                                        // "http" (which also matches "https") opens the system
                                        // browser, one starting with "market" opens the market,
                                        // and any other prefix only shows the wrong-URL toast.
                                        if (upgradeInfo.mUpdateUrl
                                                .startsWith("http")) {
                                            AppUtils.gotoSysBrowser(
                                                    getActivity(),
                                                    upgradeInfo.mUpdateUrl);

                                        } else if (upgradeInfo.mUpdateUrl
                                                .startsWith("market")) {
                                            AppUtils.gotoMarket(getActivity(),
                                                    upgradeInfo.mUpdateUrl);
                                        } else {
                                            Toast.makeText(
                                                    getActivity(),
                                                    R.string.about_wrong_url,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // No newer version: the badge is hidden as well, since the
                                        // stored info has just been replaced.
                                        mUpgradeNew.setVisibility(View.GONE);
                                        Toast.makeText(getActivity(),
                                                R.string.about_no_upgrade,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void requestFail() {
                                    // request upgrade error
                                    LockerApp.setUpgradeInfo(null);

                                    // The toast is posted through LockerApp with the application
                                    // instance as its context, so it needs neither the fragment
                                    // nor its activity.
                                    LockerApp.postRunInUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                    LockerApp.getInstance(),
                                                    R.string.about_request_fail,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            });
                } else {
                    Toast.makeText(getActivity(), R.string.about_no_network,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        contactUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Explicit intent that opens FeedBackActivity from the hosting activity.
                final Intent intent = new Intent();
                intent.setClass(getActivity(), FeedBackActivity.class);
                startActivity(intent);
            }
        });

        initAdChoice(rootView);
    }

    /**
     * facebook ads choice
     */
    private void initAdChoice(View rootView) {
        rootView.findViewById(R.id.about_ad_choice).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Before API 21 the intent uses FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET; from
                        // API 21 it uses FLAG_ACTIVITY_NEW_DOCUMENT, the constant that replaced
                        // it, so both branches request the same task behaviour.
                        final Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://m.facebook.com/ads/ad_choices"));
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        } else {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        }
                        startActivity(intent);
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onLongClick(View v) {
        // Appends the A/B test user and Build.CPU_ABI (the primary ABI) to the version name;
        // returning false leaves the long-click unconsumed.
        mTextView.setText(LockerApp.getVersionName() + " " + ABTest.getInstance().getUser() + " " + Build.CPU_ABI);
        return false;
    }
}
