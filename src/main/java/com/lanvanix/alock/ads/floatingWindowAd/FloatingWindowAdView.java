/*
 * Banner view for the floating ad: it slides in from above when attached, closes itself after a
 * countdown and reports taps and closes to an OnItemClickListener. The slide works by offsetting
 * all child drawing by mYOffSet in dispatchDraw, animated by startAnimation, rather than by moving
 * the window. The listener must be set before the view is attached or tapped, since both paths
 * call it without a null check.
 */
package com.lanvanix.alock.ads.floatingWindowAd;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.DrawUtils;
import com.lanvanix.alock.common.utils.MachineUtils;

public class FloatingWindowAdView extends RelativeLayout {

    private TextView mDownloadButton;
    private RelativeLayout mLayout;
    private OnItemClickListener mClickCallBack;

    private ImageView mAdIcon;
    private TextView mAdContent1;
    private TextView mAdContent2;
    /**
     * Static, so every instance shares one main-thread handler and the countdown runs on the UI
     * thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    private int mYOffSet = 0;
    /**
     * Remaining countdown ticks; with 4 the automatic close fires about five seconds after
     * attachment.
     */
    private int mCloseSeconds = 4;

    public interface OnItemClickListener {
        void onCloseClick(boolean flag, long autoTime);
        void onDownloadClick();
    }

    /**
     * Only the go_power_master_layout container reports a download click; any tap inside it
     * counts.
     */
    private OnClickListener mButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.go_power_master_layout:
                    mClickCallBack.onDownloadClick();
                    break;
            }
        }
    };

    public FloatingWindowAdView(Context context) {
        super(context);
    }

    public FloatingWindowAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingWindowAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Shifts all children by mYOffSet, so negative values draw them partly or fully above the
        // window's top; the view's own background, drawn before this, is not shifted.
        canvas.translate(0, mYOffSet);
        super.dispatchDraw(canvas);
    }

    public void initView() {
        mLayout = (RelativeLayout) findViewById(R.id.go_power_master_layout);
        mLayout.setOnClickListener(mButtonListener);

        mAdIcon = (ImageView) findViewById(R.id.ad_icon);
        mAdContent1 = (TextView) findViewById(R.id.ad_content_1);
        mAdContent2 = (TextView) findViewById(R.id.ad_content_2);
        mDownloadButton = (TextView) findViewById(R.id.download_ad);
    }

    public void setAdIcon(int resId) {
        mAdIcon.setImageResource(resId);
    }

    /**
     * The third string replaces the download button's text.
     */
    public void setAdContent(String content1, String content2, String content3) {
        mAdContent1.setText(content1);
        mAdContent2.setText(content2);
        mDownloadButton.setText(content3);
    }

    public void setClickCallBack(OnItemClickListener lis) {
        mClickCallBack = lis;
    }

    /**
     * Ticks once per second: 4 to 3, 3 to 2, 2 to 1, 1 to 0, then the fifth tick sees 0 and
     * reports an automatic close with 5000 ms.
     */
    private void postCloseRunnable() {
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCloseSeconds > 0) {
                    mCloseSeconds --;
                    postCloseRunnable();
                } else {
                    mClickCallBack.onCloseClick(true, 5000);
                }
            }
        }, 1000);
    }

    private int mAnimationTime = 500;
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts fully hidden, 114 dp plus the status bar height above the top, then slides down
        // to 0.
        int af = DrawUtils.dip2px(getContext(), 114);
        int mediateH = MachineUtils.getStatusBarH(LockerApp.getInstance());
        af += mediateH;
        startAnimation(-af, 0, false);

        postCloseRunnable();
    }

    /**
     * Moves mYOffSet from start to end over mAnimationTime ms; the animator counts 1 to 100,
     * turned into a fraction for IntEvaluator, e.g. value 50 with start -300 and end 0 gives -150.
     * With isClose true the view is set GONE when it ends.
     */
    public void startAnimation(int start,int end, final boolean isClose) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            private IntEvaluator mEvaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer)animation.getAnimatedValue();
                float fraction = currentValue / 100f;
                mYOffSet = mEvaluator.evaluate(fraction, start, end);
                invalidate();
            }
        });
        valueAnimator.setDuration(mAnimationTime).start();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isClose) {
                    setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
