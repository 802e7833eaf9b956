/*
 * Entry screen of the start flow. When a number password already exists, it may force the locker
 * over this app, then opens the main activity and finishes at once. Otherwise it shows a first-run
 * screen with a start button and a privacy consent checkbox. The button saves the checkbox choice
 * to shared preferences, then opens either the main activity or password initialization.
 * needForceLock is an overridable hook that lets subclasses suppress the forced lock.
 */
package com.lanvanix.alock.ui.activities;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.model.imps.PasswordModel;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.activities.plugin.WebViewLockerHelperPlugin;
import com.lanvanix.alock.ui.base.BaseActivity;
import com.lanvanix.alock.ui.services.LockerServiceManager;

public class StartActivityOld extends BaseActivity {

    private static final String FIRST = "helloAlocker";
    private static final String PRIVACY_URL = "http://privacy.example/password_service/privacy_lock.html";
    private static final String STATISTICS_SP = "statistics_sp";

    private ImageView mStartLogo;
    private RippleView mStartButton;
    private ImageView mStartBackgroundAbove;
    private ImageView mStartBackgroundBelow;
    private int mBackgroundAboveHeight;
    private int mBackgroundBelowHeight;
    private AnimatorSet mAnimatorSet;
    private Bitmap mLockHeart;
    private int mStartLogoOffset;
    private CheckBox mCheckBox;
    private LinearLayout mPrivacyView;
    private TextView mTvPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling finish() inside onCreate makes Android call onDestroy without onStart. The view
        // fields bound only in the else branch are therefore never used on this path.
        if (PasswordModel.hasNumberPassword()) {
            // The same g000 event is queued three seconds later in both branches; only the
            // first-run branch adds fs_ent.
            LockerApp.postUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("g000");
                }
            }, 3000L);
            if (needForceLock()) {
                // Hands this app's own package name to the locker service before the main activity
                // starts.
                LockerServiceManager.getInstance().screenOpenLockerApp(this, "com.lanvanix.alock", false);
            }
            jumpMainActivity(this);
            finish();
        } else {
            LockerApp.postUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("g000");
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("fs_ent");
                }
            }, 3000L);
            setContentView(R.layout.activity_start);
            mLockHeart = BitmapFactory.decodeResource(getResources(), R.drawable.start_lock);
            mStartLogo = (ImageView) findViewById(R.id.start_logo);
            mStartBackgroundAbove = (ImageView) findViewById(R.id.start_background_above);
            mStartBackgroundBelow = (ImageView) findViewById(R.id.start_background_below);
            mStartButton = (RippleView) findViewById(R.id.start_set_password);
            mPrivacyView = (LinearLayout) findViewById(R.id.ll_privacy);
            mStartButton.setRippleDuration(200);
            mCheckBox = (CheckBox) findViewById(R.id.check_box_privacy);
            mTvPrivacy = (TextView) findViewById(R.id.tv_privacy_click);
            // Underlines the existing label text by wrapping it in u tags and parsing it as HTML.
            mTvPrivacy.setText(Html.fromHtml("<u>" + mTvPrivacy.getText().toString() + "</u>"));
            mTvPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewLockerHelperPlugin.showWebView(PRIVACY_URL, null);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reached only on the first-run branch, where these views were bound.
        mStartLogo.setImageResource(R.drawable.fist_logo);
        mStartLogo.setVisibility(View.VISIBLE);
        mStartButton.setVisibility(View.VISIBLE);
        mPrivacyView.setVisibility(View.VISIBLE);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockerApp.postUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {

                        mStartButton.setVisibility(View.GONE);
                        mPrivacyView.setVisibility(View.GONE);
                        // The consent choice is stored as upload_app_list in the statistics_sp
                        // file, opened with MODE_MULTI_PROCESS so the app's other processes can
                        // read it.
                        SharedPreferences sp = getSharedPreferences(STATISTICS_SP, MODE_MULTI_PROCESS);
                        sp.edit().putBoolean("upload_app_list", mCheckBox.isChecked()).apply();
                        // This Runnable runs in place inside the delayed callback, so the check
                        // below happens on the UI thread after the ripple delay.
                        new Runnable() {
                            @Override
                            public void run() {
                                // The password is checked again at click time, so a password set
                                // in the meantime leads to the main activity instead of
                                // initialization.
                                if (PasswordModel.hasNumberPassword()) {
                                    jumpMainActivity(StartActivityOld.this);
                                } else {
                                    Intent intent = new Intent(StartActivityOld.this, InitializationPasswordActivity.class);
                                    startActivity(intent);
                                }
                                finish();
                            }
                        }.run();
                    }
                }, mStartButton.getRippleDuration()); // 一点击马上执行会看不到按下时的涟漪
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mCheckBox is bound only on the first-run branch, so the consent value is reported only
        // when that screen was shown: 1 if checked, 0 if not.
        if(mCheckBox != null){
            StatisticsHelper.getInstance().uploadBehaviorStatistic(
                    "g000", mCheckBox.isChecked() ? "1" : "0");
        }
    }

    protected boolean needForceLock() {
        // Always true here; StartHelperActivity overrides it so the forced lock can be skipped.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // mStartLogo is null when the activity took the password branch, so nothing is touched
        // there.
        if (hasFocus && mStartLogo != null) {
            // 背景图隐藏
            mStartBackgroundAbove.setVisibility(View.GONE);
            mStartBackgroundBelow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    public static void jumpMainActivity(Activity context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Passes the calling activity's class name as the from_activity extra.
        intent.putExtra("from_activity", context.getComponentName().getClassName());
        context.startActivity(intent);
    }
}
