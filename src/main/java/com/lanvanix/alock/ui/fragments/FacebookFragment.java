/*
 * Shows a page in a ThemeWebView inside this screen and offers filter(), which instead opens the
 * same page in the Facebook app when it is installed. Both paths call updateFeature on the
 * Facebook feature and upload the same statistic, with value 1 for the in-app page and 2 for the
 * external app.
 */
package com.lanvanix.alock.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.webview.ThemeWebView;
import com.lanvanix.alock.newfeature.NewFeatureFactory;
import com.lanvanix.alock.newfeature.NewFeatureManager;
import com.lanvanix.alock.statistics.StatisticsHelper;

public class FacebookFragment extends BaseFragment {

    public static final String FACE_BOOK_PAGE = "https://www.facebook.com/SamplePage-0000000000000000";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_face_book, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The shared action bar's menu button is hidden and its title set for this page.
        view.findViewById(R.id.actionbar_menu).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.actionbar_title)).setText(R.string.drawer_facebook);

        ThemeWebView webview = (ThemeWebView)view.findViewById(R.id.theme_web_view);
        webview.loadUrl(FACE_BOOK_PAGE);
        NewFeatureManager.getFeature(NewFeatureFactory.FEATURE_FACE_BOOK).updateFeature(LockerApp.getInstance());

        StatisticsHelper.getInstance().uploadBehaviorStatistic(
                "sb_ent_fb", "1");
    }

    /**
     * Returns true only when the Facebook app is installed and starting it did not throw;
     * DrawerFragment.selectItem then swaps the item id for NO_ITEM_ID.
     */
    public static boolean filter() {
        if (AppUtils.isAppExist(LockerApp.getInstance(), "com.facebook.katana")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://facewebmodal/f?href=" + FACE_BOOK_PAGE));

                intent.setPackage("com.facebook.katana");
                // NEW_TASK is needed because the start comes from the application context, not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LockerApp.getInstance().startActivity(intent);
                NewFeatureManager.getFeature(NewFeatureFactory.FEATURE_FACE_BOOK).updateFeature(LockerApp.getInstance());

                StatisticsHelper.getInstance().uploadBehaviorStatistic(
                        "sb_ent_fb", "2");
                return true;

            } catch (Exception e) {
                // Any failure to start falls through to false, so the caller can show the in-app
                // page instead.
                e.printStackTrace();
            }
        }
        return false;
    }
}
