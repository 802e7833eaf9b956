/*
 * A full-screen overlay that plays a staged reveal and then shows a checkable list of recommended
 * items. A rotating loading icon runs first, and the recommended items load at the same time
 * through ModelHandle.getRecommendLockerData. When the rotation ends, a chain of animation
 * listeners takes over: RotateListener, then AlphaListener, then TranslateListener, then
 * IconAnimationListener. Each one starts the next step, ending with the list faded in. Row toggles
 * are batched in two pending lists and sent to ModelHandle 500 ms after the last toggle. Every
 * close path ends in dismissAnimation, which calls the LoadFinish callback, so
 * setLoadFinishCallBack is expected to run before any dismissal.
 */
package com.lanvanix.alock.common.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.activities.MainActivity;
import com.lanvanix.alock.ui.mainlist.BaseMainListItem;
import com.lanvanix.alock.ui.mainlist.MainListNormalItem;

import java.util.ArrayList;
import java.util.List;

public class RecommendAppWidget extends RelativeLayout implements
		BaseMainListItem.OnItemCheckStateChangeListener {
	private static final int ANIMATION_DURATION_TIME = 1000;

	/**
	 * Delay in ms before the pending lock and unlock batches are sent; each new toggle restarts
	 * it.
	 */
	private static final long POST_DELAY = 500;
	/**
	 * Guard so that a state-change callback arriving while changeData is already recording one is
	 * dropped instead of nested.
	 */
	private boolean mIsChanging = false;

	/**
	 * Recommended items, null until the asynchronous load delivers them; list positions index
	 * straight into this list.
	 */
	private List<LockerItem> mItems;

	private ListView mListView;

	private RelativeLayout mSearchLayout;

	private RelativeLayout mSearchCompleteLayout;

	private RelativeLayout mRelativeLayout;

	private RelativeLayout mOk;

	private RelativeLayout mOk_Noapp;

	private RelativeLayout mAllAppLock;

	private ImageView mLoading;

	private ImageView mCloseButton;

	private ImageView mCloseButton_Noapp;

	private ImageView mSearchIcon;

	private ImageView mSearchIcon_NoApp;

	private ImageView mSearchIcon_Complete;

	private LinearLayout mLoadingLinearLayout;

	private LinearLayout mRecommendApp_Buttonbar;

	private LinearLayout mRecommendApp_Buttonbar_Noapp;

	private TextView mSearchCompleteText;

	private LinearLayout mLinearLayout;

	private RelativeLayout mRecommendApp_Topbar;

	private RelativeLayout mRecommendApp_Topbar_Noapp;

	private LoadFinish mLoadFinish;

	/**
	 * Items checked since the last flush; changeData keeps an item in at most one of the two
	 * pending lists.
	 */
	private List<LockerItem> mPendingCheckItems = new ArrayList<LockerItem>();

	private List<LockerItem> mPendingUncheckItems = new ArrayList<LockerItem>();

	/**
	 * Sends every pending checked item in one lockItemToCurrent call, then empties the list; with
	 * nothing pending it makes no call.
	 */
	private Runnable mLockTask = new Runnable() {

		@Override
		public void run() {
			if(mPendingCheckItems.size() != 0){
				// An array sized exactly to the list lets toArray fill and return that same array.
				LockerItem[] items = new LockerItem[mPendingCheckItems.size()];
				ModelHandle.lockItemToCurrent(null,
						mPendingCheckItems.toArray(items));
				mPendingCheckItems.clear();
			}
		}
	};

	/**
	 * Same as mLockTask, for unchecked items through unLockItemToCurrent.
	 */
	private Runnable mUnlockTask = new Runnable() {

		@Override
		public void run() {
			if(mPendingUncheckItems.size() != 0){
				LockerItem[] items = new LockerItem[mPendingUncheckItems
						.size()];
				ModelHandle.unLockItemToCurrent(null,
						mPendingUncheckItems.toArray(items));
				mPendingUncheckItems.clear();
			}
		}
	};

	/**
	 * Posted by lock-all so the checkmarks set on visible rows can be seen before the fade-out
	 * starts.
	 */
	private Runnable mDismissWindow = new Runnable() {

		@Override
		public void run() {
			dismissAnimation();
		}
	};

	/**
	 * One shared handler for the five buttons wired in initView, chosen by view id.
	 */
	private class ButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.closebutton_noapp:
				dismissAnimation();
				break;
			case R.id.ok_noapp:
				dismissAnimation();
				break;
			case R.id.closebutton:
				dismissAnimation();
				StatisticsHelper.getInstance().uploadBehaviorStatistic(
						"ng_recomm_click_cancel");
				break;
			case R.id.lockallapp:
				// Lock-all does nothing until the items have loaded and
				// ModelHandle.isResponseLockItem allows it.
				if (mItems == null
						|| !ModelHandle
								.isResponseLockItem(RecommendAppWidget.this
										.getContext())) {
					return;
				}
				int size = mItems.size();
				LockerItem[] items = mItems.toArray(new LockerItem[size]);
				// Only on-screen rows exist as views, found by the "item" + position tag set in
				// getView; off-screen items are locked only through the model call below.
				int first = mListView.getFirstVisiblePosition();
				int last = mListView.getLastVisiblePosition();
				for (int i = first; i <= last; i++) {
					MainListNormalItem itemView = (MainListNormalItem) mListView
							.findViewWithTag("item" + i);
					if (itemView != null) {
						itemView.setChecked(true, true);
					}
				}
				String recommendapps = getRecommendApps();
				StatisticsHelper.getInstance().uploadBehaviorStatistic(
						"ng_recomm_cli_lock_all",
						recommendapps, "", "1");
				// Locks the whole snapshot directly, bypassing the pending lists and their 500 ms
				// delay.
				ModelHandle.lockItemToCurrent(null, items);
				sendDismissBroadcast();
				postDelayed(mDismissWindow, 500);
				break;
			case R.id.ok:
				sendDismissBroadcast();
				StatisticsHelper.getInstance().uploadBehaviorStatistic(
						"ng_recomm_click_set");
				dismissAnimation();
				break;
			default:
				break;

			}

		}

	}

	/**
	 * Inflation constructor only; child lookups wait for onFinishInflate so the children already
	 * exist.
	 */
	public RecommendAppWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	/**
	 * 延迟一秒后停止加载图标的旋转动画
	 */
	public void stopLoadingAnimation() {
		postDelayed(new Runnable() {

			@Override
			public void run() {
				mLoading.clearAnimation();
			}
		}, 1000);
	}

	/**
	 * Binds the child views, wires the clicks, sets up the loading rotation and requests the
	 * recommended data.
	 */
	private void initView() {

		mLinearLayout = (LinearLayout) findViewById(R.id.recommendapplayout);

		mRelativeLayout = (RelativeLayout) findViewById(R.id.recomendapploadinglayout);

		mLoadingLinearLayout = (LinearLayout) findViewById(R.id.recomendapploading);

		mRecommendApp_Buttonbar_Noapp = (LinearLayout) findViewById(R.id.recommendappbuttonbar_noapp);

		mRecommendApp_Topbar_Noapp = (RelativeLayout) findViewById(R.id.recommendapptopbar_noapp);

		mRecommendApp_Buttonbar = (LinearLayout) findViewById(R.id.recommendappbuttonbar);

		mRecommendApp_Topbar = (RelativeLayout) findViewById(R.id.recommendapptopbar);

		mListView = (ListView) findViewById(R.id.applist);

		mCloseButton = (ImageView) findViewById(R.id.closebutton);

		mCloseButton_Noapp = (ImageView) findViewById(R.id.closebutton_noapp);

		mAllAppLock = (RelativeLayout) findViewById(R.id.lockallapp);

		mOk = (RelativeLayout) findViewById(R.id.ok);

		mOk_Noapp = (RelativeLayout) findViewById(R.id.ok_noapp);

		mLoading = (ImageView) findViewById(R.id.loading);

		mSearchCompleteLayout = (RelativeLayout) findViewById(R.id.search_complete_layout);

		mSearchLayout = (RelativeLayout) findViewById(R.id.search_layout);

		mSearchIcon = (ImageView) findViewById(R.id.icon);

		mSearchIcon_NoApp = (ImageView) findViewById(R.id.icon_noapp);

		mSearchIcon_Complete = (ImageView) findViewById(R.id.seearch_complete_icon);

		mSearchCompleteText = (TextView) findViewById(R.id.loadingcompletetext);

		ButtonClickListener clickListener = new ButtonClickListener();

		mCloseButton.setOnClickListener(clickListener);

		mCloseButton_Noapp.setOnClickListener(clickListener);

		mAllAppLock.setOnClickListener(clickListener);

		mOk.setOnClickListener(clickListener);

		mOk_Noapp.setOnClickListener(clickListener);

		// Rotates a full turn about the icon's own centre (0.5, 0.5 of its size).
		RotateAnimation animation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		animation.setDuration(1000);

		// A repeat count of 10 gives 11 one-second turns, about 11 s unless stopLoadingAnimation
		// clears it sooner; its end starts RotateListener's transition.
		animation.setRepeatCount(10);

		animation.setInterpolator(new LinearInterpolator());

		animation.setAnimationListener(new RotateListener());

		mLoading.setAnimation(animation);

		StatisticsHelper.getInstance().uploadBehaviorStatistic(
				"ng_play_guide_vedio");
		ModelHandle.getRecommendLockerData(new BaseModel.OnModelHandleListener() {

			@Override
			public void handleFinish(Object... obj) {
				// obj[0] is taken as the item list; the adapter is built only now because it reads
				// mItems on every call.
				mItems = (List<LockerItem>) obj[0];
				RecommenAppListAdapter recommenAppListAdapter = new RecommenAppListAdapter();
				mListView.setAdapter(recommenAppListAdapter);
			}

			@Override
			public void handleError(String err) {

			}
		});

	}

	private void sendDismissBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.lanvanix.alocker.exit.recommend_app_layer");
		getContext().sendBroadcast(intent);
	}

	private void sendAnimationFinishBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.lanvanix.alocker.recommend_app_layer.animation_finish");
		// Only receivers holding MainActivity.BROADCAST_PERMISSION get this broadcast.
		getContext().sendBroadcast(intent, MainActivity.BROADCAST_PERMISSION);
	}

	/**
	 * Consumes every touch so nothing under the overlay reacts while it is shown.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Records the toggle like the two-argument overload but uploads no statistic; needRefresh is
	 * not used.
	 */
	@Override
	public void onStateChange(int position, boolean checked, boolean needRefresh) {
		if (mIsChanging) {
			return;
		}
		mIsChanging = true;
		// position indexes mItems directly, so it must be within the loaded list's size.
		changeData(checked, mItems.get(position));
		mIsChanging = false;
	}

	@Override
	public void onStateChange(int position, boolean checked) {
		if (mIsChanging) {
			return;
		}
		mIsChanging = true;
		changeData(checked, mItems.get(position));
		if (checked) {

			StatisticsHelper.getInstance().uploadBehaviorStatistic(
					"ng_recomm_cli_lock");
		}
		mIsChanging = false;
	}

	/**
	 * Moves each item into the pending list for its new state, removing it from the opposite one
	 * and never adding it twice. For example, checking A and then unchecking it within 500 ms
	 * leaves A only in the unchecked list, so a single unlock is sent.
	 */
	private void changeData(boolean checked, LockerItem... item) {
		// Cancelling both timers first collapses rapid toggles into one batch sent 500 ms after
		// the last toggle.
		removeCallbacks(mLockTask);
		removeCallbacks(mUnlockTask);
		if (!checked) {
			for (LockerItem it : item) {
				if (mPendingCheckItems.contains(it)) {
					mPendingCheckItems.remove(it);
				}
				if (!mPendingUncheckItems.contains(it)) {
					mPendingUncheckItems.add(it);
				}

			}
		} else {
			for (LockerItem it : item) {
				if (mPendingUncheckItems.contains(it)) {
					mPendingUncheckItems.remove(it);
				}
				if (!mPendingCheckItems.contains(it)) {
					mPendingCheckItems.add(it);
				}
			}
		}
		// Both tasks are posted every time; the one whose list is empty just returns.
		postDelayed(mLockTask, POST_DELAY);
		postDelayed(mUnlockTask, POST_DELAY);
	}

	

	private class RecommenAppListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Walks the list to the given index and returns that item, or null when position is
			// past the end.
			int count = -1;
			for (LockerItem mytem : mItems) {
				if (++count == position) {
					return mytem;
				}
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// A recycled row may still carry an animation from its previous position.
				if (convertView != null) {
					convertView.clearAnimation();
				}
				MainListNormalItem nItemView = null;
				// A recycled view is reused only if it is a MainListNormalItem; otherwise a fresh
				// row is built.
				if (convertView != null
						&& convertView instanceof MainListNormalItem) {
					nItemView = (MainListNormalItem) convertView;
				} else {
					nItemView = new MainListNormalItem(parent.getContext());
					convertView = nItemView;
				}
				nItemView.setData(false, mItems.get(position));
				// Recycled rows are retagged here, so the tag that lock-all searches for always
				// matches the row's current position.
				convertView.setTag("item" + position);
				((BaseMainListItem) convertView).setPosition(position);
				((BaseMainListItem) convertView)
						.setOnCheckStateChangeListener(RecommendAppWidget.this);

				// Sets the divider's left margin, which assumes the divider sits in a FrameLayout;
				// any exception is printed and the row is still returned.
				View divider = convertView.findViewById(R.id.divider);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) divider
						.getLayoutParams();
				params.leftMargin = getResources()
						.getDimensionPixelSize(
								R.dimen.main_list_normal_item_divider_margin_left);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Runs when the loading rotation ends: it hides the search area and slides in the completion
	 * layout.
	 */
	private class RotateListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Outgoing set: fade out while moving 50 px down, over 500 ms.
			AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);

			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
					0, 50);

			AnimationSet animationSet = new AnimationSet(true);

			animationSet.addAnimation(alphaAnimation);

			animationSet.addAnimation(translateAnimation);

			animationSet.setDuration(500);

			animationSet.start();

			mSearchLayout.setAnimation(animationSet);

			mLoading.setAnimation(alphaAnimation);

			mSearchLayout.setVisibility(View.GONE);

			mLoading.setVisibility(View.GONE);
			mSearchCompleteLayout.setVisibility(View.VISIBLE);
			// An empty result swaps in the no-app completion icon; a null list keeps the default
			// icon.
			if (mItems != null && mItems.size() == 0) {
				mSearchIcon_Complete.setImageResource(R.drawable.recommendapploading_loading_complete_noapp);
			}
			// Incoming set: starts 50 px above its place and fades in over 500 ms; AlphaListener
			// picks up when it ends.
			TranslateAnimation translateAnimation1 = new TranslateAnimation(0,
					0, -50, 0);

			AlphaAnimation alphaAnimation1 = new AlphaAnimation(0f, 1f);

			AnimationSet animationSet1 = new AnimationSet(true);

			animationSet1.addAnimation(alphaAnimation1);

			animationSet1.addAnimation(translateAnimation1);

			animationSet1.setDuration(500);

			animationSet1.start();

			animationSet1.setAnimationListener(new AlphaListener());

			mSearchCompleteLayout.setAnimation(animationSet1);

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

	}

	/**
	 * Runs after the completion layout has arrived: it picks the normal or no-app bars, then moves
	 * mRelativeLayout onto the matching search icon.
	 */
	private class AlphaListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			mSearchCompleteText.setVisibility(View.GONE);
			
			if (mItems != null && mItems.size() == 0) {
				mRecommendApp_Buttonbar_Noapp.setVisibility(View.VISIBLE);
				mRecommendApp_Topbar_Noapp.setVisibility(View.VISIBLE);
				mRecommendApp_Buttonbar.setVisibility(View.GONE);
				mRecommendApp_Topbar.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				
			}
			// Both centres come from global visible rects, so they share screen coordinates.
			int corr1[] = null;
			Rect rect1 = null;
			int corr2[] = null;
			Rect rect2 = null;
			if (mItems != null && mItems.size() == 0) {
				 rect1 = new Rect();
				mSearchIcon_NoApp.getGlobalVisibleRect(rect1);
				corr1 = new int[] { (rect1.left + rect1.right) / 2,
						(rect1.top + rect1.bottom) / 2 };
				
				rect2 = new Rect();
				mRelativeLayout.getGlobalVisibleRect(rect2);
				corr2 = new int[] { (rect2.left + rect2.right) / 2,
						(rect2.top + rect2.bottom) / 2 };
			} else {
				 rect1 = new Rect();
				mSearchIcon.getGlobalVisibleRect(rect1);
				corr1 = new int[] { (rect1.left + rect1.right) / 2,
						(rect1.top + rect1.bottom) / 2 };
				
				rect2 = new Rect();
				mRelativeLayout.getGlobalVisibleRect(rect2);
				corr2 = new int[] { (rect2.left + rect2.right) / 2,
						(rect2.top + rect2.bottom) / 2 };
			}
			// Translating by -y puts the layout's centre on the icon's centre, and the scale
			// shrinks it to the icon's width plus a small margin. For example, a 120 px icon and a
			// 600 px layout give s = 0.2 + 0.035 = 0.235; centres at y 900 and 300 give y = 600, a
			// 600 px move up.
			float y = corr2[1] - corr1[1];
			float s0 = (rect1.right - rect1.left);
			float s1 = (rect2.right - rect2.left);
			float s = s0 / s1 + 0.035f;
			mRelativeLayout.animate().scaleX(s).scaleY(s).translationY(-y)
					.setDuration(500).setListener(new TranslateListener())
					.start();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

	}

	/**
	 * Once the layout has moved onto the icon, fades the list container in, reports the shown
	 * packages and broadcasts that the animation is finished.
	 */
	private class TranslateListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// A 1000 ms fade-in of mLinearLayout, with IconAnimationListener started when it ends.
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);

			alphaAnimation.setDuration(1000);

			IconAnimationListener listener = new IconAnimationListener();

			alphaAnimation.setAnimationListener(listener);

			mLinearLayout.setAnimation(alphaAnimation);

			alphaAnimation.start();

			// Made visible right away; the alpha animation makes it appear from transparent.
			mLinearLayout.setVisibility(View.VISIBLE);
			String recommendapps = getRecommendApps();
			StatisticsHelper.getInstance().uploadBehaviorStatistic(
					"ng_recomm_prot_app_ent", recommendapps);
			sendAnimationFinishBroadcast();
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

	}

	/**
	 * Icon缩放动画监听器
	 */
	private class IconAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		/**
		 * After the list fade-in, grows the completion layout to 1.5 times its size over 250 ms.
		 */
		@Override
		public void onAnimationEnd(Animation animation) {
			ViewPropertyAnimator animator = mSearchCompleteLayout.animate();
			animator.scaleX(1.5f).scaleY(1.5f).setDuration(250).start();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	/**
	 * Called when the overlay's fade-out finishes or is cancelled.
	 */
	public interface LoadFinish {
		void onLoadFinish();
	}

	/**
	 * Must be set before any dismissal, because dismissAnimation calls the callback without a null
	 * check.
	 */
	public void setLoadFinishCallBack(LoadFinish loadfinish) {
		mLoadFinish = loadfinish;
	}

	/**
	 * Joins the package names with ";" and no trailing separator: items a, b, c give "a;b;c". It
	 * returns an empty string when the list is null or empty.
	 */
	public String getRecommendApps() {
		StringBuffer recommendapps = new StringBuffer();
		if (mItems != null) {
			int s = mItems.size();
			for (int i = 0; i < s; i++) {
				String pkgname = mItems.get(i).componentName.getPackageName();
				if (i == s - 1) {
					recommendapps.append(pkgname);
				} else {
					recommendapps.append(pkgname + ";");
				}

			}
		}
		return recommendapps.toString();
	}

	/**
	 * Fades the whole widget to transparent over 500 ms, then calls mLoadFinish and sets the
	 * widget to GONE; a cancelled fade takes the same path.
	 */
	public void dismissAnimation() {
		ViewPropertyAnimator animator = animate();
		animator.alpha(0).setDuration(500)
				.setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						mLoadFinish.onLoadFinish();
						setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						mLoadFinish.onLoadFinish();
						setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				}).start();

	}
}
