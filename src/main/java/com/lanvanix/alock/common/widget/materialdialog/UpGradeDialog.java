/*
 * An upgrade dialog that can lock itself for a number of seconds. setCountDown shows the count,
 * disables the positive button, makes the dialog non-cancelable and registers this class as the
 * show listener. When the dialog is shown, onShow posts the first tick, and each tick on mHandler
 * counts down once per second until zero. At zero it re-enables cancel and the button and hides
 * the counter. mCountDown is the shared state: hasCountDown reads it and the handler decrements
 * it.
 */
package com.lanvanix.alock.common.widget.materialdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvanix.alock.R;

/**
 * 升级对话框,可设置倒计时,倒计时结束前确定按钮不可用且不可取消
 */


public class UpGradeDialog extends BaseMDDialog implements DialogInterface.OnShowListener {

    private static final int FLAG_COUNT_DOWN = 1;

    private TextView mBannerTitleView;
    private ImageView mBannerView;
    private TextView mCountDownView;
    /**
     * -1 means no countdown; any value above zero means one is pending or running.
     */
    private int mCountDown = -1;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FLAG_COUNT_DOWN:
                    // If the dialog is no longer showing, the tick is dropped and no further one
                    // is posted, so the countdown stops where it was.
                    if (isShowing()) {

                        mCountDown--;
                        mCountDownView.setText(String.valueOf(mCountDown));

                        // Example with setCountDown(3): the ticks show 2, 1, then 0, and at 0 the
                        // dialog unlocks and the counter is hidden, about three seconds after
                        // showing.
                        if (mCountDown > 0) {
                            mHandler.sendEmptyMessageDelayed(FLAG_COUNT_DOWN, 1000);
                        } else {
                            setCancelable(true);
                            setPositiveButtonEnable(true);
                            mCountDownView.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };


    public UpGradeDialog(Context context) {
        super(context);
    }

    @Override
    public void initDefaultView(Context context) {
        super.initDefaultView(context);
        setContentView(R.layout.dialog_upgrade_layout);

        mRootView = findViewById(R.id.md_dialog_layout);
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        mPositiveButton = (Button) findViewById(R.id.positive);
        mBannerView = (ImageView) findViewById(R.id.banner);
        mCountDownView = (TextView) findViewById(R.id.count_down);
        mBannerTitleView = (TextView) findViewById(R.id.banner_title);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (hasCountDown()) {
            mHandler.sendEmptyMessageDelayed(FLAG_COUNT_DOWN, 1000);
        }
    }

    @Override
    public void setPositiveButton(int positiveBtnTextId, View.OnClickListener positiveBtnClickListener) {
        super.setPositiveButton(positiveBtnTextId, positiveBtnClickListener);
        // Disables the button again after the base setup, so a setCountDown called earlier still
        // leaves it locked.
        if (hasCountDown()) {
            setPositiveButtonEnable(false);
        }
    }

    public void setBanner(int bannerImgResId) {
        // Non-positive ids leave the banner untouched.
        if (bannerImgResId > 0) {
            mBannerView.setVisibility(View.VISIBLE);
            mBannerView.setImageResource(bannerImgResId);
        }
    }

    public void setBannerTitle(int bannerTitleResId) {
        if (bannerTitleResId > 0) {
            mBannerTitleView.setVisibility(View.VISIBLE);
            mBannerTitleView.setText(bannerTitleResId);
        }
    }

    public boolean hasCountDown() {
        return mCountDown > 0;
    }

    public void setCountDown(int second) {
        if (second > 0) {
            mCountDown = second;
            mCountDownView.setVisibility(View.VISIBLE);
            mCountDownView.setText(String.valueOf(second));
            setPositiveButtonEnable(false);
            setCancelable(false);
            setOnShowListener(this);
        }
    }

}
