/*
 * Shows a one-time dialog when the VIP or trial period has ended, driven by two boolean flags in a
 * multi-process shared-preferences file. tryShowExpireDialog reads both flags, shows the matching
 * dialog for each flag that is set, and then clears that flag so the dialog appears only once.
 * Both dialogs share one layout: a banner image, a dismiss button and a button that opens
 * NewVersionVipActivity. Each display and click is reported through StatisticsHelper, and the
 * display event carries the account code from getUpLoadAccountInfo.
 */
package com.lanvanix.alock.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.widget.materialdialog.MDDialog;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.activities.NewVersionVipActivity;

/**
 * Lazily created singleton with no state of its own, so each call acts only on the context passed
 * in and the shared preferences.
 */
public class ExpireManager {
    /**
     * An empty array used only as the monitor for getInstance's double-checked creation.
     */
    private static final Byte[] LOCK = new Byte[0];
    private static ExpireManager sInstance;

    public static ExpireManager getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new ExpireManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Both flags are read before either is cleared, so when both are set two dialogs are shown,
     * the VIP one first. MODE_MULTI_PROCESS makes this read reload the file, so a flag written by
     * another process is seen.
     */
    public void tryShowExpireDialog(final Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_default_multi_process",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        boolean isVipExpire = sp.getBoolean("account_vip_expire", false);
        boolean isTestExpire = sp.getBoolean("test_account_out_of_date", false);
        if (isVipExpire) {
            showVipExpireDialog(context);
            // Clearing the flag after showing makes the dialog one-shot: the next call reads false
            // and shows nothing until the flag is set again.
            sp.edit().putBoolean("account_vip_expire", false).apply();
        }
        if (isTestExpire) {
            showTestExpireDialog(context);
            sp.edit().putBoolean("test_account_out_of_date", false).apply();
        }
    }

    /**
     * The context is used both to build the dialog and to start the activity, so it must be able
     * to do both.
     */
    private void showVipExpireDialog(final Context context) {
        final MDDialog vipExpireDialog = new MDDialog(context, R.style.scoring_dialog_fullscreen);
        vipExpireDialog.setContentText(context.getString(R.string.vip_expire_content));
        vipExpireDialog.setNegativeBtn(context.getString(R.string.test_user_time_out_negative_button), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vipExpireDialog.dismissWithAnim();
                // Both dialogs send clicks under the key vip_end_click_icon: "2" marks the dismiss
                // button and "1" marks the upgrade button.
                StatisticsHelper.getInstance().uploadBehaviorStatistic("vip_end_click_icon", "2");
            }
        });
        vipExpireDialog.setPositiveBtn(context.getString(R.string.vip_expire_positive), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is started with the same context the dialog was built with, before
                // the dialog is dismissed.
                Intent intent = new Intent(context, NewVersionVipActivity.class);
                context.startActivity(intent);
                vipExpireDialog.dismissWithAnim();
                StatisticsHelper.getInstance().uploadBehaviorStatistic("vip_end_click_icon", "1");
            }
        });
        ImageView banner = new ImageView(context);
        // The banner fills whatever space the dialog gives its banner view.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        banner.setLayoutParams(params);
        banner.setImageResource(R.drawable.img_vip_expire_banner);
        vipExpireDialog.setBannerView(banner);
        vipExpireDialog.showWithAnim();
        // The display is reported after showWithAnim is called, tagged with the account code for
        // the current type.
        StatisticsHelper.getInstance().uploadBehaviorStatistic("vip_end_disp", getUpLoadAccountInfo());
    }

    /**
     * Same layout, banner and statistics keys as showVipExpireDialog; only the message and the
     * upgrade button text differ, so the two dialogs send identical events.
     */
    private void showTestExpireDialog(final Context context) {
        final MDDialog testExpireDialog = new MDDialog(context, R.style.scoring_dialog_fullscreen);
        testExpireDialog.setContentText(context.getString(R.string.test_user_time_out_message));
        testExpireDialog.setNegativeBtn(context.getString(R.string.test_user_time_out_negative_button), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                testExpireDialog.dismissWithAnim();
                StatisticsHelper.getInstance().uploadBehaviorStatistic("vip_end_click_icon", "2");
            }
        });
        testExpireDialog.setPositiveBtn(context.getString(R.string.test_user_time_out_positive_button), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NewVersionVipActivity.class);
                context.startActivity(intent);
                testExpireDialog.dismissWithAnim();
                StatisticsHelper.getInstance().uploadBehaviorStatistic("vip_end_click_icon", "1");
            }
        });
        ImageView banner = new ImageView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        banner.setLayoutParams(params);
        banner.setImageResource(R.drawable.img_vip_expire_banner);
        testExpireDialog.setBannerView(banner);
        testExpireDialog.showWithAnim();
        StatisticsHelper.getInstance().uploadBehaviorStatistic("vip_end_disp", getUpLoadAccountInfo());
    }

    /**
     * Maps the current account type to the code sent with vip_end_disp. VIP (2) gives "2", general
     * (3) gives "1" and test (5) gives "3". Any other type matches no case, and the method returns
     * null.
     */
    private String getUpLoadAccountInfo() {
        String account = null;
        int accountType = LockerAccountManager.getInstance().getCurrentAccount();
        switch (accountType) {
            case LockerAccount.ACCOUNT_VIP:
                account = "2";
                break;
            case LockerAccount.ACCOUNT_GENERAL:
                account = "1";
                break;
            case LockerAccount.ACCOUNT_TEST:
                account = "3";
                break;
        }
        return account;
    }
}
