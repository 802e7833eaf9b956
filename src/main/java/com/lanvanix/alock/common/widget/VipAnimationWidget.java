/*
 * Draws an animated icon swap over an account header and then hides itself. While the cover flag
 * is set, dispatchDraw paints a mask bitmap on an offscreen layer and draws a general icon and a
 * VIP icon clipped to that mask, placed by two vertical offsets. startAnimation animates those
 * offsets and the alpha property together. When that animation ends, the cover stops, the inner
 * image view bounces through five short steps, and the whole widget becomes invisible. reset
 * restores the cover and makes the next draw recenter the icons.
 */
package com.lanvanix.alock.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvanix.alock.R;

public class VipAnimationWidget extends RelativeLayout {

	/**
	 * Zero tells the next covered draw to reset both offsets from the current size; dispatchDraw
	 * then raises it to 1, and reset sets it back to zero.
	 */
	private int mCount = 0;
	private boolean mCover = true;

	/**
	 * 底部背景
	 */
	private ImageView mBackground;

	/**
	 * 内部控件
	 */
	private ImageView mIn;

	/**
	 * 外部控件
	 */
	private ImageView mOut;

	/**
	 * VIP图标的纵向位移
	 */
	private float mDistance_out = 0;

	/**
	 * 普通图标的纵向位移
	 */
	private float mDistance_in = 0;

	/**
	 * 透明度
	 */
	private float mAlpha = 1f;

	/**
	 * 图标居中时的纵向偏移
	 */
	private int mLocation_y;

	public static interface LoadFinish {

		void onLoadFinish();
	}

	public VipAnimationWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	public void reset() {
		clearAnimation();
		mCover = true;
		mCount = 0;
		setVisibility(View.VISIBLE);
		invalidate();

	}

	public void stopAnimation() {
		clearAnimation();
	}

	private void initView() {
		mBackground = (ImageView) findViewById(R.id.account_background);
		mIn = (ImageView) findViewById(R.id.account_animation_in);
		mOut = (ImageView) findViewById(R.id.account_animation_out);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mCover) {
			Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			int width = getWidth();
			int height = getHeight();

			// The separate layer gives SRC_ATOP its own destination, so the icons appear only
			// where the mask bitmap drew pixels.
			canvas.saveLayer(0, 0, width, height, mPaint, Canvas.ALL_SAVE_FLAG);

			Bitmap mMaskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.account_icon_bg);
			canvas.drawBitmap(mMaskBitmap, 0, 0, mPaint);

			mPaint.setXfermode(mXfermode);

			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.account_icon_general);
			Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.account_icon_vip);

			int location_x = (width - bitmap.getWidth()) / 2;
			mLocation_y = (height - bitmap.getHeight()) / 2;

			// On the first covered draw both offsets become mLocation_y, which centers the VIP
			// icon and puts the general icon just above the top edge. Example: height 200 and icon
			// height 80 give mLocation_y 60, so the VIP icon is at y 60 and the general icon at
			// -80-60+60 = -80.
			if (mCount == 0) {
				mDistance_out = mLocation_y;
				mDistance_in = mLocation_y;
				mCount++;
			}

			canvas.drawBitmap(bitmap, location_x, -bitmap.getHeight() - mLocation_y + mDistance_in, mPaint);
			canvas.drawBitmap(bitmap1, location_x, mDistance_out, mPaint);

			mPaint.setXfermode(null);

			canvas.restore();
		}

	}

	/**
	 * 防止遮挡事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public float getDistanceout() {
		return mDistance_out;
	}

	/**
	 * This setter does not redraw; the alpha value animated alongside calls invalidate on each
	 * frame, and that repaints the new offsets.
	 */
	public void setDistanceout(float mDistance) {
		this.mDistance_out = mDistance;
	}

	public float getDistancein() {
		return mDistance_in;
	}

	public void setDistancein(float mDistance) {
		this.mDistance_in = mDistance;
	}

	@Override
	public float getAlpha() {

		return mAlpha;
	}

	@Override
	public void setAlpha(float mAlpha) {
		// super is not called, so the view's real transparency is unchanged; the value is only
		// stored and a redraw requested.
		this.mAlpha = mAlpha;
		invalidate();
	}

	public void startAnimation(float distance, float alpha, long duration, Animator.AnimatorListener animatorListener) {
		// Each holder has a single target, so the animator starts from the current getter value;
		// the names resolve to setDistanceout, setDistancein and setAlpha.
		PropertyValuesHolder distance_outHolder = PropertyValuesHolder.ofFloat("distanceout", distance);
		PropertyValuesHolder distance_inHolder = PropertyValuesHolder.ofFloat("distancein", distance);
		PropertyValuesHolder scaleHolder = PropertyValuesHolder.ofFloat("alpha", alpha);
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, distance_outHolder, distance_inHolder, scaleHolder);
		animator.setDuration(duration);

		Animator.AnimatorListener test = new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				mDistance_in = mDistance_in + 200;
				mCover = false;
				mIn.setVisibility(View.VISIBLE);

				int time = 100;

				mIn.getY();

				// y is the position within the parent, so the bounce goes from 0 to
				// -mLocation_y/2, +mLocation_y/2, -mLocation_y/6, +mLocation_y/6 and back to 0,
				// using integer division: mLocation_y 60 gives -30, 30, -10, 10, 0.
				ObjectAnimator anim1 = ObjectAnimator.ofFloat(mIn, "y", 0, -mLocation_y / 2);

				ObjectAnimator anim2 = ObjectAnimator.ofFloat(mIn, "y", mLocation_y / 2);
				ObjectAnimator anim3 = ObjectAnimator.ofFloat(mIn, "y", 0, -mLocation_y / 6);
				ObjectAnimator anim4 = ObjectAnimator.ofFloat(mIn, "y", mLocation_y / 6);
				ObjectAnimator anim5 = ObjectAnimator.ofFloat(mIn, "y", 0);

				AnimatorSet animSet = new AnimatorSet();
				animSet.setInterpolator(new AccelerateDecelerateInterpolator());
				animSet.play(anim1);
				animSet.play(anim2).after(anim1);
				animSet.play(anim3).after(anim2);
				animSet.play(anim4).after(anim3);
				animSet.play(anim5).after(anim4);

				// The set's duration applies to each child, so each of the five steps runs 100 ms.
				animSet.setDuration(time);
				animSet.start();

				animSet.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						setVisibility(View.INVISIBLE);
				
					}
				});
			}
		};
		animator.addListener(test);
		animator.start();
	}
}
