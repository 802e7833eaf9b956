/*
 * Shows one lock scene as a corner-menu entry, with an icon chosen by the kind of scene and the
 * scene's title. setScene maps the scene to an index into ICON_IDS. Custom scenes take turns
 * through the three coloured icons by way of a static counter that every instance shares. The open
 * and close animations run the base-class animation and also two-stage animations on the title and
 * on the icon, where the end of each first stage starts the second. Whether the item is current is
 * kept as the checked state of the icon view.
 */
package com.lanvanix.alock.common.widget.cornerstaightmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.widget.SceneIconImageView;
import com.lanvanix.alock.model.bean.LockerScene;

/**
 * 情景模式快捷菜单项
 */
public class QuickSceneItem extends CornerStraightMenuItem {
	
	/**
	 * Shared by every instance, and nothing here resets it, so custom colours go on cycling across
	 * items: the fourth custom scene set gets 3 % 3 = 0, which is yellow again.
	 */
	private static int sCustomItemCount = 0;
	
	private SceneIconImageView mIconView;
	private TextView mTitleView;
	
	/**
	 * Indices into ICON_IDS; the work, home and parental scenes all resolve to 4, so they show the
	 * same icon.
	 */
	private static final int DEFAULT_INDEX = 5;
	private static final int OPENALL_INDEX = 3;
	private static final int WORK_INDEX = 4;
	private static final int HOME_INDEX = 4;
	private static final int PARENTAL_INDEX = 4;
	
	private LockerScene mLockerScene;
	/**
	 * Index into ICON_IDS chosen by setScene, kept so the item can remember which icon it shows.
	 */
	private int mColorIndex;
	private boolean mCurrent;
	private Drawable mCurrentIcon;

	/**
	 * Custom scenes use indices 0 to 2. The default and open-all scenes have icons of their own;
	 * the work, home and parental scenes share the one left (index 4).
	 */
	private static final int[] ICON_IDS = { R.drawable.more_scene_customed_yellow,
										 	R.drawable.more_scene_customed_green,
										 	R.drawable.more_scene_customed_blue,
										 	R.drawable.more_scene_openall,
										 	R.drawable.more_scene_visitor,
										 	R.drawable.more_scene_default };
	
	/**
	 * Number of custom icons at the start of ICON_IDS, used as the modulus that keeps custom
	 * indices within 0 to 2.
	 */
	private static final int CUSTOM_STYLE_COUNT = 3;
	
	public QuickSceneItem(Context context, int id) {
		super(context,id);
		setupView(context, null, 0);
	}

	public QuickSceneItem(Context context, AttributeSet attrs, int id) {
		super(context, attrs, id);
		setupView(context, attrs, 0);
	}

	public QuickSceneItem(Context context, AttributeSet attrs, int defStyle, int id) {
		super(context, attrs, defStyle, id);
		setupView(context, attrs, defStyle);
	}
	
	/**
	 * Inflates into this view with attachToRoot true, so the layout must contain the icon and
	 * title ids or the casts and later calls fail; turning off clipping lets the children draw
	 * outside their bounds.
	 */
	private void setupView(Context context, AttributeSet attrs, int defStyle) {
		LayoutInflater.from(context).inflate(R.layout.quick_scene_item, this, true);
		mIconView = (SceneIconImageView) findViewById(R.id.icon);
		mTitleView = (TextView) findViewById(R.id.title);
		setClipToPadding(false);
		setClipChildren(false);
		setClickable(true);
		// The icon has a click listener of its own, so its taps are consumed there and must be
		// passed on as a click on the item itself through the superclass performClick.
		mIconView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QuickSceneItem.super.performClick();
			}
		});
		// Bounds are set to the intrinsic size because a Drawable with empty bounds draws nothing.
		mCurrentIcon = getResources().getDrawable(R.drawable.more_scene_current_icon);
		mCurrentIcon.setBounds(0, 0, mCurrentIcon.getIntrinsicWidth(), mCurrentIcon.getIntrinsicHeight());
	}
	
	/**
	 * 开始打开情景模式菜单项的动画
	 */
	@Override
	public void startOpenAnimation() {
		
		// 只有设置了mOpenAnim才播放
		if (mOpenAnim == null) {
			return;
		}
		// Reusing the base open animation's start offset keeps the icon and title in step with
		// however the base class staggers this item.
		long startOffset = mOpenAnim.getStartOffset();
		// Title stage one runs 160 ms after the offset and its listener then starts an 80 ms stage
		// two, so the title finishes 240 ms after the offset.
		final AnimationSet imageAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.scene_title_show);
		imageAnim.setDuration(160);
		imageAnim.setStartOffset(startOffset);
		imageAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// 级联文字的第二段动画
				ScaleAnimation imageAnim1 = (ScaleAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.scene_title_show1);
				imageAnim1.setDuration(80);
				mTitleView.clearAnimation();
				mTitleView.startAnimation(imageAnim1);
			}
		});
		
		// 图标的第一段动画
		final AnimationSet imageAnim1 = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.scene_icon_show);
		imageAnim1.setDuration(160);
		imageAnim1.setStartOffset(startOffset);
		imageAnim1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// 级联图标的第二段动画
				ScaleAnimation imageAnim2 = (ScaleAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.scene_icon_show1);
				imageAnim2.setDuration(80);
				mIconView.clearAnimation();
				mIconView.startAnimation(imageAnim2);
			}
		});
		// The children stay hidden while the base open animation is set up, and each is made
		// visible just before its own animation starts.
		mTitleView.setVisibility(View.INVISIBLE);
		mIconView.setVisibility(View.INVISIBLE);
		// 各个菜单项其它动画通过基类的实现来享有
		super.startOpenAnimation();
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.clearAnimation();
		mTitleView.startAnimation(imageAnim);
		mIconView.setVisibility(View.VISIBLE);
		mIconView.clearAnimation();
		mIconView.startAnimation(imageAnim1);
	}

	@Override
	public void startCloseAnimation() {
		
		// 只有设置了mCloseAnim才播放
		if (mCloseAnim == null) {
			return;
		}
		// Closing reverses the stage lengths: 80 ms first, then a 160 ms second stage started from
		// the end listener.
		long startOffset = mCloseAnim.getStartOffset();
		final ScaleAnimation imageAnim = (ScaleAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.scene_title_close);
		imageAnim.setDuration(80);
		imageAnim.setStartOffset(startOffset);
		imageAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// 级联文字的第二段动画
				AnimationSet imageAnim1 = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.scene_title_close1);
				imageAnim1.setDuration(160);
				mTitleView.clearAnimation();
				mTitleView.startAnimation(imageAnim1);
			}
		});
		
		final ScaleAnimation imageAnim1 = (ScaleAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.scene_icon_close);
		imageAnim1.setDuration(80);
		imageAnim1.setStartOffset(startOffset);
		imageAnim1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// 级联图标的第二段动画
				AnimationSet imageAnim2 = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.scene_icon_close1);
				imageAnim2.setDuration(160);
				mIconView.clearAnimation();
				mIconView.startAnimation(imageAnim2);
			}
		});
		
		// 文字和图标先开始收起动画，随后播放基类的关闭动画
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mTitleView.clearAnimation();
				mTitleView.startAnimation(imageAnim);
			}
		}, 0);
		
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mIconView.clearAnimation();
				mIconView.startAnimation(imageAnim1);
			}
		},0);
		super.startCloseAnimation();
	}
	
	/**
	 * Checks run in order and the first match wins, so a scene that is both unlock-all and default
	 * gets index 3. Each call with a custom scene moves the shared counter on, so setting the same
	 * custom scene again can change its colour.
	 */
	public void setScene(LockerScene lockerScene) {
		if (lockerScene.isUnlockAll()) {
			mColorIndex = OPENALL_INDEX;
		} else if (lockerScene.isDefault()) {
			mColorIndex = DEFAULT_INDEX;
		} else if (lockerScene.isWork()) {
			mColorIndex = WORK_INDEX;
		} else if (lockerScene.isHome()) {
			mColorIndex = HOME_INDEX;
		} else if (lockerScene.isParental()) {
			mColorIndex = PARENTAL_INDEX;
		} else {
			// 用户创建的模式，取当前计数对应颜色，然后累加计数
			mColorIndex = sCustomItemCount % CUSTOM_STYLE_COUNT;
			sCustomItemCount++;
		}
		mIconView.setImageResource(ICON_IDS[mColorIndex]);
		mTitleView.setText(lockerScene.title);
		mLockerScene = lockerScene;
	}
	
	public LockerScene getLockerScene() {
		return mLockerScene;
	}
	
	/**
	 * The current flag is stored only as the icon view's checked state, which isCurrent reads
	 * back, and the title colour is picked from the same flag.
	 */
	public void setCurrent(boolean isCurrent) {
		mIconView.setChecked(isCurrent);
		mTitleView.setTextColor(getResources().getColor(isCurrent ? R.color.more_menu_scene_normal : R.color.more_menu_scene_check));
	}
	
	public boolean isCurrent() {
		return mIconView.isChecked();
	}
}
