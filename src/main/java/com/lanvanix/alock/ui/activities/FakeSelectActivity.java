/*
 * Shows a preview of one disguise, either a force-close dialog or a fingerprint scanner, picked by
 * the "click_item" extra, and asks the user to confirm it as the lock-screen disguise. initView
 * styles the title, icons and background for item 1 or 2 and inserts the matching widget into the
 * fakeview container. Each widget leads to showAlertDialog: the force-close view through the
 * settingFinished callback, and the fingerprint view through a tap followed quickly by a long
 * press. Confirming saves the type under "settings_fake_type", uploads a statistic and finishes.
 * mShowAlertDialog is set when a dialog is built and cleared on dismiss, so settingFinished cannot
 * stack a second dialog.
 */
package com.lanvanix.alock.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.widget.ForceCloseView;
import com.lanvanix.alock.statistics.StatisticsHelper;

/**
 * 伪装选择器
 *
 */
public class FakeSelectActivity extends Activity implements ForceCloseView.SettingFinishListener {
    /**
     * These two values are what ends up stored in "settings_fake_type" and sent with the
     * statistic.
     */
    private static final int FAKE_TYPE_FORCE_CLOSE = 1;
    private static final int FAKE_TYPE_FINGER_PRINT = 2;
    private int mFromItem;
    private ImageView mFingerSetting,mFcSetting,mBackButton;
    private TextView mTitle;
    private LinearLayout mSettingButton;
    private RelativeLayout mFakeLayout;

    /**
     * Time in milliseconds of the last click on the fingerprint widget; 0 until the first click,
     * so a long press with no earlier tap never qualifies.
     */
    private Long mPressTime = 0L;
    /**
     * Window in milliseconds between that click and a long press for the dialog to open.
     */
    private int mTimeSlop = 500;
    private boolean mShowAlertDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which falls through to the fingerprint widget.
        mFromItem = intent.getIntExtra("click_item", 0);
        setContentView(R.layout.activity_fake_pattern_select);
        initView();
    }

    private void showAlertDialog(final int FakeType) {
        mShowAlertDialog = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.fake_alert_dialog_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LockerSetting.saveLockerSettings("settings_fake_type", FakeType);
                StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_click_disguise", String.valueOf(FakeType));
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mShowAlertDialog = false;
            }
        });
        // When the activity is finishing, no dialog is shown and no dismiss will fire, so
        // mShowAlertDialog stays true.
        if(!isFinishing())
            builder.create().show();
    }

    private void initView() {

        // These action bar views are found from the whole content view; the back indicator is
        // wired later through ButtonClickListener.
        findViewById(R.id.actionbar_menu).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.actionbar_title)).setText(R.string.fake_activity_no_title);
        ((ImageView)findViewById(R.id.actionbar_indicator)).setImageResource(R.drawable.actionbar_back);

        mTitle = (TextView) findViewById(R.id.fake_set_tips);
        mFingerSetting = (ImageView) findViewById(R.id.teach_icon);
        mFcSetting = (ImageView) findViewById(R.id.forceclose_teach_icon);
        mFakeLayout = (RelativeLayout) findViewById(R.id.fake_layout);
        mSettingButton = (LinearLayout)findViewById(R.id.fakeview);
        mBackButton = (ImageView)findViewById(R.id.actionbar_indicator);

        // Any other click_item, including the default 0, keeps the layout's own title and icons.
        // The end of this method then adds the fingerprint widget.
        switch (mFromItem) {
        default:break;
        case 1:
            mTitle.setText(R.string.fake_activity_force_close_notice);
            mFcSetting.setVisibility(View.VISIBLE);
            mFingerSetting.setVisibility(View.INVISIBLE);
            mFakeLayout.setBackgroundColor(this.getResources().getColor(R.color.fake_fc_bg));
            break;
        case 2:
            mTitle.setText(R.string.fake_activity_fingerprint_scan_notice);
            mFcSetting.setVisibility(View.INVISIBLE);
            mFingerSetting.setVisibility(View.VISIBLE);
            mFakeLayout.setBackgroundColor(this.getResources().getColor(R.color.fake_fingerprint_bg));
            break;
        }

        ButtonClickListener butcl = new ButtonClickListener();
        mBackButton.setOnClickListener(butcl);


        ForceCloseView forceClose = (ForceCloseView)getLayoutInflater().inflate(R.layout.widget_fake_force_close, null);
        // The force-close widget gets 90 percent of the display width, for example 972 px on a
        // 1080 px wide screen, with its height wrapping the content.
        int forceCloseWidth = (int)(getWindowManager().getDefaultDisplay().getWidth()*0.9);
        LinearLayout.LayoutParams forceCloseLayP = new LinearLayout.LayoutParams(forceCloseWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
        forceClose.setListener(this);
        // An empty listener still makes the view clickable, so taps are taken by the widget
        // instead of reaching the views behind it.
        forceClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        RelativeLayout finger = (RelativeLayout)getLayoutInflater().inflate(R.layout.widget_fake_fingerprintscan, null);
        finger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPressTime = System.currentTimeMillis();
            }
        });
        finger.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Example: a tap released at 1000 ms and a long press firing at 1400 ms give 400,
                // which is under 500, so the dialog opens; a long press firing at 1600 ms does
                // not.
                if(System.currentTimeMillis()-mPressTime < mTimeSlop) {
                        showAlertDialog(FAKE_TYPE_FINGER_PRINT);
                }
                // Returning false leaves the long press unconsumed, so the release that follows is
                // also delivered as a click and refreshes mPressTime.
                return false;
            }
        });

        // The force-close widget gets the computed width parameters, while the fingerprint widget
        // is added with the container's default layout parameters.
        if(mFromItem == 1)
            mSettingButton.addView(forceClose, forceCloseLayP);
        else
            mSettingButton.addView(finger);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Only the back indicator is attached to this listener; every other id is ignored.
     */
    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                default:break;
                case R.id.actionbar_indicator:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void settingFinished() {
        // Called by ForceCloseView; the flag keeps repeated calls from opening a new dialog while
        // one is already up.
        if(!mShowAlertDialog)
            showAlertDialog(FAKE_TYPE_FORCE_CLOSE);
    }
}
