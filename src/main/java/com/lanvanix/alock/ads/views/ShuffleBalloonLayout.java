/*
 * Attaching the layer starts a repeating animator that acts only as a frame clock. The first size
 * change seeds the balloons. Each tick, step moves them by elapsed time, recycles those that leave
 * the top and invalidates, and onDraw paints ovals with strings. stopBalloon only sets a flag, so
 * the balloons drain off the top and the clock cancels itself. The ad card is added as a centred
 * child, and a ViewGroup draws its children after its own onDraw, so the card appears above the
 * balloons.
 */
package com.lanvanix.alock.ads.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.lanvanix.alock.R;
import com.lanvanix.alock.ads.shuffle.BalloonParams;
import com.lanvanix.alock.ads.shuffle.ShuffleAdsLoader;
import com.lanvanix.alock.ads.shuffle.ShuffleAdsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Layer of the shuffle screen: balloons rise over it while the ad loads, and the loaded ad is
 * then shown on it as a card (ShuffleIconDialog for a native ad, the express view itself for an
 * SDK ad). Balloons are plain coloured ovals drawn by the layer.
 */
public class ShuffleBalloonLayout extends RelativeLayout {

    /**
     * The number of balloons kept in the air while the layer is running.
     */
    private static final int BALLOON_COUNT = 8;
    private static final int[] BALLOON_COLORS = {0xffef5350, 0xffffca28, 0xff66bb6a, 0xff42a5f5, 0xffab47bc};
    /**
     * Balloon radius and rise speed ranges, in dp and dp per second.
     */
    private static final float MIN_RADIUS_DP = 18f;
    private static final float MAX_RADIUS_DP = 32f;
    private static final float MIN_SPEED_DP = 80f;
    private static final float MAX_SPEED_DP = 200f;

    /**
     * Used only to close the shuffle screen after the ad button is clicked.
     */
    private final ShuffleAdsManager mShuffleAdsManager;
    /**
     * Read and changed only on the UI thread: in onSizeChanged, step and onDraw.
     */
    private final List<Balloon> mBalloons = new ArrayList<Balloon>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every oval, so onDraw allocates nothing.
     */
    private final RectF mOval = new RectF();
    private final Random mRandom = new Random();
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
    private final float mDensity;
    /**
     * Reset on attach, so the first step does not measure time spent detached.
     */
    private long mPrevTime;
    /**
     * Set by stopBalloon, which the ad loader calls off the UI thread.
     */
    private volatile boolean mStopped;

    private static class Balloon {
        float x, y, radius, speed;
        int color;
    }

    public ShuffleBalloonLayout(Context context, ShuffleAdsManager shuffleAdsManager) {
        super(context);
        mShuffleAdsManager = shuffleAdsManager;
        mDensity = getResources().getDisplayMetrics().density;
        // A ViewGroup skips onDraw by default. Without this, no balloon would be drawn.
        setWillNotDraw(false);
        // The width of the strings. The ovals are filled with the paint's default style.
        mPaint.setStrokeWidth(mDensity);
        // The animator is only a frame tick; motion follows the clock.
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // The duration only needs to be positive, since the animator repeats forever and its value
        // is never read.
        mAnimator.setDuration(1000);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                step();
            }
        });
    }

    /**
     * Balloons in the air fly off the top and no new ones rise. Safe to call from any thread.
     */
    public void stopBalloon() {
        mStopped = true;
    }

    /**
     * Shows a loaded native ad as a card in the middle of the layer. Its button opens the ad
     * through the ad SDK and then closes the shuffle screen.
     */
    public void showFbDialog(NativeAd ad) {
        // Inflated against this layer to get its layout parameters, but not attached. It is added
        // centred at the end.
        ShuffleIconDialog dialog = (ShuffleIconDialog) LayoutInflater.from(getContext())
                .inflate(R.layout.shuffle_icon_dialog_layout, this, false);
        // Without a cover or an icon, or if loading one fails, the card keeps its default image.
        if (ad.getAdCoverImage() != null) {
            Bitmap cover = ShuffleAdsLoader.loadResource(ad.getAdCoverImage().getUrl(), null);
            if (cover != null) {
                dialog.getBackgroundView().setImageBitmap(BalloonParams.getADBitmap(cover));
            }
        }
        if (ad.getAdIcon() != null) {
            Bitmap icon = ShuffleAdsLoader.loadResource(ad.getAdIcon().getUrl(), null);
            if (icon != null) {
                dialog.getIconView().setImageBitmap(icon);
            }
        }
        dialog.getTitleView().setText(ad.getAdTitle());
        dialog.getContentTextView().setText(ad.getAdBody());
        // A missing rating is shown as five stars.
        dialog.getStarView().setScore(ad.getAdStarRating() == null ? 5f : (float) ad.getAdStarRating().getValue());
        ShuffleButton button = (ShuffleButton) dialog.getButton();
        button.setText(ad.getAdCallToAction());
        // Only the button is registered, so only the button counts as an ad click.
        ad.registerViewForInteraction(button);
        button.setOnClickButton(new ShuffleButton.IPerformClickButton() {
            @Override
            public void onPerformClickButton() {
                mShuffleAdsManager.dismissShuffle();
            }
        });
        // The layout may have no ad choices container, in which case the view is skipped. When
        // present, the view goes in at index 0.
        if (dialog.mAdchoice != null) {
            dialog.mAdchoice.addView(new AdChoicesView(getContext(), ad, true), 0);
        }
        addView(dialog, centeredParams());
    }

    /**
     * Shows a loaded express ad view in the middle of the layer.
     */
    public void showSdkDialog(NativeExpressAdView adView) {
        // A view can have only one parent, and addView throws if the ad view is still attached
        // elsewhere.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        addView(adView, centeredParams());
    }

    /**
     * New parameters each time, because one instance cannot be shared between children.
     */
    private static LayoutParams centeredParams() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT, TRUE);
        return params;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Seeds the balloons once. A later resize keeps the existing ones, and a layer stopped
        // before its first layout never seeds any.
        if (mBalloons.isEmpty() && !mStopped) {
            for (int i = 0; i < BALLOON_COUNT; i++) {
                Balloon balloon = new Balloon();
                launch(balloon);
                // The first ones start spread over the lower half rather than all below the edge.
                balloon.y -= mRandom.nextFloat() * h / 2;
                mBalloons.add(balloon);
            }
        }
    }

    private void launch(Balloon balloon) {
        // At density 2 with a draw of 0.5, the radius is (18 + 7) * 2 = 50 px and the speed is (80
        // + 60) * 2 = 280 px/s.
        balloon.radius = (MIN_RADIUS_DP + mRandom.nextFloat() * (MAX_RADIUS_DP - MIN_RADIUS_DP)) * mDensity;
        balloon.speed = (MIN_SPEED_DP + mRandom.nextFloat() * (MAX_SPEED_DP - MIN_SPEED_DP)) * mDensity;
        // Keeps the whole oval inside the width. On a layer narrower than the balloon, x is just
        // the radius.
        balloon.x = balloon.radius + mRandom.nextFloat() * Math.max(0, getWidth() - 2 * balloon.radius);
        // The oval's top, at y - 1.2r, lands exactly on the bottom edge, so a new balloon comes
        // into view at once.
        balloon.y = getHeight() + balloon.radius * 1.2f;
        balloon.color = BALLOON_COLORS[mRandom.nextInt(BALLOON_COLORS.length)];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mPrevTime = System.currentTimeMillis();
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled so that step stops running once the view is gone.
        mAnimator.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * Moves every balloon up by the time since the last frame. A balloon that has left the top
     * rises again from the bottom, unless the balloons were stopped; then it is dropped, and the
     * tick ends with the last one.
     */
    private void step() {
        long now = System.currentTimeMillis();
        // For example, 16 ms gives 0.016 s, so a balloon moving at 280 px/s rises 4.48 px.
        float secs = (now - mPrevTime) / 1000f;
        mPrevTime = now;
        Iterator<Balloon> it = mBalloons.iterator();
        while (it.hasNext()) {
            Balloon balloon = it.next();
            balloon.y -= balloon.speed * secs;
            // y + 3r is where the string ends in onDraw, so a balloon counts as gone only once its
            // string has also left the top.
            if (balloon.y + balloon.radius * 3 < 0) {
                if (mStopped) {
                    // Removed through the iterator, which avoids a ConcurrentModificationException
                    // during the loop.
                    it.remove();
                } else {
                    launch(balloon);
                }
            }
        }
        // After this, the clock stays stopped until the view is attached again.
        if (mStopped && mBalloons.isEmpty()) {
            mAnimator.cancel();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Balloon balloon : mBalloons) {
            float r = balloon.radius;
            mPaint.setColor(balloon.color);
            // The oval is 2r wide and 2.4r tall, centred on the balloon's position.
            mOval.set(balloon.x - r, balloon.y - r * 1.2f, balloon.x + r, balloon.y + r * 1.2f);
            canvas.drawOval(mOval, mPaint);
            // The string runs from the bottom of the oval down to y + 3r.
            canvas.drawLine(balloon.x, balloon.y + r * 1.2f, balloon.x, balloon.y + r * 3, mPaint);
        }
    }
}
