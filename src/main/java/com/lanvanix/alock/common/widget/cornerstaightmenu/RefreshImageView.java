/*
 * Draws an extra icon centred over the normal ImageView content, rotated, scaled and tinted by
 * three fields. startRefreshAnimation animates those fields with an ObjectAnimator that finds the
 * setters by property name. Only setIconRotateDegree invalidates, so changes to colour and scale
 * appear on the redraw that the rotation triggers.
 */
package com.lanvanix.alock.common.widget.cornerstaightmenu;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.lanvanix.alock.R;

/**
 * 具有刷新动画效果的图标
 * 动画效果包括图标旋转、滤色和缩放
 */
public class RefreshImageView extends ImageView {
	
	private static final int ICON_ORIGIN_COLOR = 0xff4d4d4d;
	private static final int ICON_ROTATE_COLOR = 0xff1e8bf2;
	/**
	 * COLORS and SCALES are six keyframes spread evenly, which gives five equal steps; at 680 ms
	 * each step is 136 ms, so the icon turns blue and grows to 1.2x during the first step, holds,
	 * and returns during the last.
	 */
	private static final int[] COLORS = { ICON_ORIGIN_COLOR, ICON_ROTATE_COLOR, 
										  ICON_ROTATE_COLOR, ICON_ROTATE_COLOR,
										  ICON_ROTATE_COLOR, ICON_ORIGIN_COLOR };
	private static final float[] SCALES = { 1f, 1.2f, 1.2f, 1.2f, 1.2f, 1f };
	
	private Drawable mIcon;
	private int mIconFilterColor = ICON_ORIGIN_COLOR;
	private int mIconRotateDegree = 0;
	private float mIconScale = 1f;
	/**
	 * Used only by setIconResource; icons read from attributes get their bounds set directly.
	 */
	private Rect mIconBounds = new Rect();

	public RefreshImageView(Context context) {
		this(context, null);
	}

	public RefreshImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RefreshImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RefreshImageView, defStyle, 0);
		if (ta != null) {
			mIcon = ta.getDrawable(R.styleable.RefreshImageView_refreshIcon);
			boolean autoStart = ta.getBoolean(R.styleable.RefreshImageView_autoStart, false);
			boolean refreshInfinite = ta.getBoolean(R.styleable.RefreshImageView_refreshInfinite, false);
			if (mIcon != null) {
				mIcon.setBounds(0, 0, mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());
			}
			if (autoStart) {
				// Auto start plays one 680 ms linear pass, or loops forever when refreshInfinite
				// is set; a repeat count of 0 means no extra passes.
				startRefreshAnimation(660+20, refreshInfinite ? ObjectAnimator.INFINITE : 0, new LinearInterpolator(), null);
			}
			ta.recycle();
		}
	}
	
	/**
	 * No invalidate here, so the new icon appears on the next draw.
	 */
	public void setIconResource(int resId) {
		mIcon = getResources().getDrawable(resId);
		mIconBounds.set(0, 0, mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());
		mIcon.setBounds(mIconBounds);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mIcon != null) {
			int saveCount = canvas.save();
			// Moves the origin to the view centre so that the rotation below turns the icon about
			// that centre.
			canvas.translate(getWidth() >> 1, getHeight() >> 1);
			canvas.rotate(mIconRotateDegree);
			// Shifts back by half the scaled size so the scaled icon stays centred: for a 48 px
			// icon at 1.2x the shift is 28.8 px and the drawn icon is 57.6 px wide.
			canvas.translate(-mIcon.getIntrinsicWidth() * mIconScale /2f, -mIcon.getIntrinsicHeight() * mIconScale /2f);
			canvas.scale(mIconScale, mIconScale);
			mIcon.draw(canvas);
			// The filter is set after drawing, so each frame is drawn with the colour set on the
			// previous frame.
			mIcon.setColorFilter(mIconFilterColor, PorterDuff.Mode.SRC_IN);
			canvas.restoreToCount(saveCount);
		}
	}

	public int getIconFilterColor() {
		return mIconFilterColor;
	}

	/**
	 * No invalidate; the new colour is shown on the next redraw.
	 */
	public void setIconFilterColor(int iconFilterColor) {
		this.mIconFilterColor = iconFilterColor;
	}

	public int getIconRotateDegree() {
		return mIconRotateDegree;
	}

	public void setIconRotateDegree(int iconRotateDegree) {
		this.mIconRotateDegree = iconRotateDegree;
		invalidate();
	}

	public float getIconScale() {
		return mIconScale;
	}

	public void setIconScale(float iconScale) {
		this.mIconScale = iconScale;
	}
	
	/**
	 * Shorthand for one 680 ms pass with the default interpolator.
	 */
	public void startRefreshAnimation(Animator.AnimatorListener listener) {
		startRefreshAnimation(660+20, 0, null, listener);
	}
	
	public void startRefreshAnimation(int repeatTime, TimeInterpolator interpolator, Animator.AnimatorListener listener) {
		startRefreshAnimation(660+20, repeatTime, interpolator, listener);
	}
	
	/**
	 * 播放菜单键图标刷新的动画
	 * 包括旋转动画、颜色变化动画、缩放动画
	 */
	public void startRefreshAnimation(long duration, int repeatTime, TimeInterpolator interpolator, Animator.AnimatorListener listener) {
		// The property names must match the get/set pairs above, because ObjectAnimator finds them
		// by reflection.
		PropertyValuesHolder ph1 = PropertyValuesHolder.ofInt("iconRotateDegree", 0, 360);
		PropertyValuesHolder ph2 = PropertyValuesHolder.ofInt("iconFilterColor", COLORS);
		// ArgbEvaluator blends each colour channel separately, while plain int interpolation would
		// produce unrelated colours between keyframes.
		ph2.setEvaluator(new ArgbEvaluator());
		PropertyValuesHolder ph3 = PropertyValuesHolder.ofFloat("iconScale", SCALES);
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, ph1, ph2, ph3);
		animator.setDuration(duration);
		if (interpolator != null) {
			animator.setInterpolator(interpolator);
		}
		if (listener != null) {
			animator.addListener(listener);
		}
		// Each call builds a new animator, so calling again while one is still running leaves two
		// animators driving the same fields.
		animator.setRepeatCount(repeatTime);
		animator.start();
	}
	
}
