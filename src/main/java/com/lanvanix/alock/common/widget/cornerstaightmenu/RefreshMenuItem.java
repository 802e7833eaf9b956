/*
 * Menu item whose layout holds a RefreshImageView and whose click animation is that view's refresh
 * animation. The refresh uses an Animator rather than a view Animation, so startClickAnimation
 * relays its start, repeat and end callbacks to mClickAnimListener and passes mClickAnim as the
 * Animation argument.
 */
package com.lanvanix.alock.common.widget.cornerstaightmenu;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanvanix.alock.R;

/**
 * 点击时播放图标刷新动画的菜单项
 */
public class RefreshMenuItem extends DefaultMenuItem {

	public RefreshMenuItem(Context context, int id) {
		this(context, null,id);
	}
	
	public RefreshMenuItem(Context context, AttributeSet attrs, int id) {
		this(context, attrs, 0, id);
	}
	
	public RefreshMenuItem(Context context, AttributeSet attrs, int defStyle, int id) {
		super(context, attrs, defStyle,id);
	}
	
	/**
	 * Inflates the refresh layout; the icon view must be a RefreshImageView, because
	 * startClickAnimation and setIconResource both cast mImageView to it.
	 */
	@Override
	protected void setupView(Context context, AttributeSet attrs, int defStyle) {
		LayoutInflater.from(context).inflate(R.layout.refresh_menu_item, this, true);
		mImageView = (ImageView) findViewById(R.id.icon);
	}
	
	/**
	 * 播放图标刷新动画，并把动画进度转发给点击动画监听器
	 */
	@Override
	public void startClickAnimation() {
		// Made visible first so the animation can be seen.
		setVisibility(View.VISIBLE);
		((RefreshImageView) mImageView).startRefreshAnimation(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// mClickAnim is passed even though the Animator is what is running, so existing
				// Animation listeners still receive their callbacks.
				if (mClickAnimListener != null) {
					mClickAnimListener.onAnimationStart(mClickAnim);
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				if (mClickAnimListener != null) {
					mClickAnimListener.onAnimationRepeat(mClickAnim);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mClickAnimListener != null) {
					mClickAnimListener.onAnimationEnd(mClickAnim);
				}
			}

			// An Animator that is cancelled also calls onAnimationEnd, which is relayed above, so
			// this can be left empty.
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * Passes through to the RefreshImageView; calling it when the layout icon is a different
	 * ImageView type fails at the cast.
	 */
	public void setIconResource(int resId) {
		((RefreshImageView)mImageView).setIconResource(resId);
	}

}
