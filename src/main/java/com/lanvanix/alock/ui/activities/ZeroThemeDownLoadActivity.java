/*
 * Shows a single download prompt for a theme resource passed in the launching intent. Tapping the
 * button records a commerce statistic when the resource carries content info, opens the store
 * listing for a fixed package with referrer parameters, and then closes the screen.
 */
package com.lanvanix.alock.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.store.data.bean.ContentResourceBean;

public class ZeroThemeDownLoadActivity extends AppCompatActivity {

    private TextView mDownload;
    private ContentResourceBean mResourceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zerothemedownloadactivity_layout);
        // This is the same key that ThemeDetailLockerHelperPlugin exposes as CONTENT_EXTRA; the
        // bean is read once here and used later by the click listener.
        mResourceBean = getIntent().getParcelableExtra("content_extra");
        mDownload = (TextView) findViewById(R.id.zero_theme_download);
        mDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mResourceBean.contentInfoBean != null) {
                    StatisticsHelper.getInstance().uploadCommerceStatistics(
                            "a000_pop", mResourceBean.contentInfoBean.mapId + "", "1", "3",
                            mResourceBean.contentInfoBean.pkgName);
                }
                // The package id is followed by a referrer value whose inner separators are
                // percent-encoded (%3D, %26), so they stay inside the referrer parameter instead
                // of splitting the store query.
                String urlOfParam = "com.zeroteam.zerolauncher&referrer=utm_source%3D"
                        + "com.lanvanix.alock_Notifi"
                        + "%26utm_medium%3Dhyperlink%26utm_campaign%3DAlockerTheme";
                AppUtils.gotoMarket(ZeroThemeDownLoadActivity.this, "market://details?id=" + urlOfParam,
                        "https://play.google.com/store/apps/details?id=" + urlOfParam);

                finish();
            }
        });
    }
}
