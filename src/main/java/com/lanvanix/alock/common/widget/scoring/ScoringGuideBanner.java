/*
 * A banner that loops a guide animation. A hand bitmap, painted over the children in dispatchDraw,
 * slides up from below the view to the star image; the star turns yellow, the mask view runs its
 * own animation, and the hand then fades out. onLayout builds both animators once and starts the
 * first cycle after a second. When the mask reports it has finished, the fade is scheduled one
 * second later and the next cycle two seconds later. The animator callbacks write mTranY and
 * mAlpha, and dispatchDraw reads them.
 */
package com.lanvanix.alock.common.widget.scoring;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.widget.ScoringGuideMarskView;

public class ScoringGuideBanner extends FrameLayout implements
        Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    private ScoringGuideMarskView mMarskView;

    private ImageView mStarImageView;

    private ValueAnimator mValueAnimator;

    private ValueAnimator mAlphaValueAnimator;

    private int mTranY;

    private Paint mPaint;

    /**
     * Starts at 0, so the hand stays invisible until the first slide begins and sets it to 255.
     */
    private int mAlpha;

    private Bitmap mHandleBitmap;

    public ScoringGuideBanner(Context context) {
        super(context);
        initView();
    }

    public ScoringGuideBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScoringGuideBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.scoring_guide_banner_layout, null);
        addView(rootView);
        mStarImageView = (ImageView) rootView.findViewById(R.id.scoring_guide_banner_star);
        mMarskView = (ScoringGuideMarskView) rootView.findViewById(R.id.scoring_guild_banner_marsk_view);
        mHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scoring_guide_banner_hand);
        // The fade at 1 s lands before the restart at 2 s, and the restart resets alpha to 255 in
        // onAnimationStart.
        mMarskView.setmOnAnimFinishListener(new ScoringGuideMarskView.OnAnimFinishListener() {

            @Override
            public void onFinish() {
                LockerApp.postUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAnim();
                    }
                }, 2000);

                LockerApp.postUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAlphaValueAnimator.start();
                    }
                }, 1000);

            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Null until the first layout, so the animators are built and the first cycle scheduled
        // only once; later layouts keep the start and end values measured here.
        if (mValueAnimator == null) {
            mTranY = getHeight() + mHandleBitmap.getHeight();
            mValueAnimator = ValueAnimator.ofInt(getBottom() + mHandleBitmap.getHeight(), mStarImageView.getTop() + mHandleBitmap.getHeight() / 2);
            mValueAnimator.setDuration(500);
            // Only the slide gets this class as its Animator listener, so onAnimationStart and
            // onAnimationEnd react to the slide alone; the fade animator gets update callbacks
            // only.
            mValueAnimator.addListener(this);
            mValueAnimator.addUpdateListener(this);
            mAlphaValueAnimator = ValueAnimator.ofInt(255, 0);
            mAlphaValueAnimator.setDuration(500);
            mAlphaValueAnimator.addUpdateListener(this);
            LockerApp.getInstance().postUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnim();
                }
            }, 1000);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mPaint.setAlpha(mAlpha);
        // x centres the bitmap on the star's right edge; for example, a 40-pixel-wide bitmap with
        // the star's right edge at 200 is drawn from x 180.
        canvas.drawBitmap(mHandleBitmap, mStarImageView.getRight() - mHandleBitmap.getWidth() / 2, mTranY, mPaint);
    }

    public void startAnim() {
        mValueAnimator.start();
        mMarskView.startAnim();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == mValueAnimator) {
            // Both animators share this callback, so the identity check picks which field to
            // update before the redraw.
            mTranY = (Integer) animation.getAnimatedValue();
        } else if (animation == mAlphaValueAnimator) {
            mAlpha = (Integer) animation.getAnimatedValue();
        }
        postInvalidate();
    }

    @Override
    public void onAnimationStart(Animator animation) {

        if (animation == mValueAnimator) {
            mStarImageView.setImageResource(R.drawable.scoring_guide_banner_star);
            mAlpha = 255;
            postInvalidate();
        }

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The star switches to yellow 200 ms after the hand arrives.
        LockerApp.postUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                mStarImageView.setImageResource(R.drawable.scoring_guide_banner_star_yellow);
            }
        }, 200);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

}
