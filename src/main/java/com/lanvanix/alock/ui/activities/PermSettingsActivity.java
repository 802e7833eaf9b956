/*
 * Guides the user to the system usage-access settings. Both the explanatory screen and a static
 * dialog open that page, or the general settings page when no activity answers the usage-access
 * intent. Whether such an activity exists is resolved once and cached in a static field shared by
 * all callers. After the screen's button opens settings, the next onResume moves on to the main
 * activity and closes this screen.
 */
package com.lanvanix.alock.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.ProcessUtils;
import com.lanvanix.alock.ui.base.BaseActivity;

import java.util.List;

public class PermSettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Cached results of hasUsageActivity. The value is UNKNOWN until the first query, and after
     * that the package manager is not asked again while the process lives.
     */
    private static final int US_AGE_STATS_UNKNOWN = -1;
    private static final int US_AGE_STATS_HAS_ACTIVITY = 1;
    private static final int US_AGE_STATS_HAS_NO_ACTIVITY = 2;

    private static int status = US_AGE_STATS_UNKNOWN;

    private RippleView mBtPerm;
    private boolean mIsClickBtn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perm_settings);
        boolean hasUsageActivity = hasUsageActivity(this);
        TextView mPermMessage = (TextView) findViewById(R.id.perm_message);
        // The extra message shows only on devices without a usage-access page, where the button
        // opens general settings instead.
        if (!hasUsageActivity) {
            mPermMessage.setVisibility(View.VISIBLE);
        }

        mBtPerm = (RippleView) findViewById(R.id.btn_perm_ripple);
        mBtPerm.setRippleDuration(200);
        mBtPerm.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set only after the button has opened settings. The first onResume after onCreate does
        // nothing, and the one on return from settings moves on.
        if (mIsClickBtn) {
            StartActivityOld.jumpMainActivity(this);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Delayed by the ripple duration, 200 ms as set in onCreate, so the press animation plays
        // before settings cover the screen.
        LockerApp.postUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                gotoPermSettingsActivity(PermSettingsActivity.this);
                mIsClickBtn = true;
            }
        }, mBtPerm.getRippleDuration());
    }

    public static void startPermSettingsActivity(Context context) {
        Intent intent = new Intent(context, PermSettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns whether usage-stats access must still be granted. When it must, the dialog is shown
     * at once on the main thread, or posted to it from other threads, so it may not be visible yet
     * when this returns.
     */
    public static boolean isShowStartUsageStatsDialog(final Context activity) {
        boolean needStartUsageStats = ProcessUtils.needStartUsageStats(activity);
        if (needStartUsageStats) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                showUsageStatsDialog(activity);
            } else {
                LockerApp.postRunInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUsageStatsDialog(activity);
                    }
                });
            }
        }
        return needStartUsageStats;
    }

    private static void showUsageStatsDialog(final Context activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.perm_settings_message);
        if (hasUsageActivity(activity)) {
            builder.setMessage(R.string.notice_enable_usage_stats);
        } else {
            // Both messages are joined by a newline, and everything from that newline to the end
            // is coloured red. For example, with a 20-character first message the span runs from
            // index 20 to the full length.
            String message1 = activity.getResources().getString(R.string.notice_enable_usage_stats);
            String message2 = activity.getResources().getString(R.string.notice_enable_usage_stats1);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(message1 + "\n" + message2);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#e53935")), message1.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setMessage(spannableStringBuilder);
        }
        builder.setPositiveButton(R.string.enable_usage_stats, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoPermSettingsActivity(activity);
            }
        });
        builder.show();
    }

    /**
     * Falls back to the top-level settings page when nothing handles the usage-access action. A
     * failure to start either page is printed and ignored.
     */
    private static void gotoPermSettingsActivity(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            if (!hasUsageActivity(context)) {
                intent = new Intent(Settings.ACTION_SETTINGS);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean hasUsageActivity(Context context) {
        if (status == US_AGE_STATS_UNKNOWN) {
            Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Only default-category activities count, since an implicit startActivity resolves
            // only to those.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            if (list == null || list.isEmpty()) {
                status = US_AGE_STATS_HAS_NO_ACTIVITY;
            } else {
                status = US_AGE_STATS_HAS_ACTIVITY;
            }
        }

        // Both branches of the conditional give false, so the result is true only when the cached
        // status is HAS_ACTIVITY.
        return status == US_AGE_STATS_HAS_ACTIVITY || (status == US_AGE_STATS_HAS_NO_ACTIVITY ? false : false);
    }
}
