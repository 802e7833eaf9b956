/*
 * Shows the lock scenes in a swipeable pager. Around it sit a row of up to six indicator dots, an
 * action bar with back, add and edit buttons, and a bottom scroll-up view that sums up the checked
 * apps of a scene. Scene data is loaded asynchronously through ModelHandle each time the fragment
 * starts and each time a WifiSceneApplyEvent arrives on the global event bus. The load callback
 * picks the active scene, sorts by position, assigns icon and color resources, and rebuilds the
 * pager. Tapping a scene applies it and refreshes the selection, summary and dots in place. Adding
 * a scene checks the six-scene cap, may ask for a type, then hands off to the host MainActivity.
 */
package com.lanvanix.alock.scene;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.widget.AlertDialog;
import com.lanvanix.alock.event.MainFragmentRefreshEvent;
import com.lanvanix.alock.event.WifiSceneApplyEvent;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.model.bean.LockerScene;
import com.lanvanix.alock.scene.view.ScrollUpCircleView;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.activities.MainActivity;
import com.lanvanix.alock.ui.fragments.AppsTabFragment;
import com.lanvanix.alock.ui.fragments.BaseFragment;
import com.lanvanix.chargelockerlibrary.QBatteryManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SceneMainFragment extends BaseFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener, ScrollUpCircleView.OnUpCircleViewChangeListener, SceneListPagerAdapter.OnSceneItemClickListener {

	private View mRootView;
	private ViewPager mViewPager;
	private ArrayList<LockerScene> mLockerSceneList;
	private SceneListPagerAdapter mAdapter;
	private View mActionBar;
	private View mBackBtn;
	private TextView mTitleView;
	private View mEditBtn;
	private View mAddBtn;
	private ScrollUpCircleView mScrollBackView;
	private List<ImageView> mNaviViewList;
	private LockerScene mCurrentUseScene;
	/**
	 * Guards the bus registration so that a repeated onCreate on the same instance does not
	 * register this fragment a second time; onDestroy undoes it.
	 */
	private boolean isCreated = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!isCreated) {
			QBatteryManager.getGlobalEventBus().register(this);
			isCreated = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and cached, so later calls return the same tree and the
		// listeners and dot list are set up only once.
		if(mRootView == null) {
			mRootView = inflater.inflate(R.layout.scene_main_fragment_layout, null);
			mViewPager = (ViewPager) mRootView.findViewById(R.id.scene_main_viewpager);
			mScrollBackView = (ScrollUpCircleView) mRootView.findViewById(R.id.scene_main_bottom_back_view);

			mActionBar = mRootView.findViewById(R.id.action_bar);
			mBackBtn = mActionBar.findViewById(R.id.actionbar_indicator);
			mTitleView = (TextView) mActionBar.findViewById(R.id.actionbar_title);
			mEditBtn = mActionBar.findViewById(R.id.actionbar_edit);
			mAddBtn = mActionBar.findViewById(R.id.actionbar_add);
			mActionBar.setBackgroundColor(Color.TRANSPARENT);
			mTitleView.setText(R.string.drawer_item_lock_scene);

			mScrollBackView.setOnUpCircleViewChangeListener(this);
			mBackBtn.setOnClickListener(this);
			mEditBtn.setOnClickListener(this);
			mAddBtn.setOnClickListener(this);

			ImageView navi_1 = (ImageView) mRootView.findViewById(R.id.scene_detail_item_navi_1);
			ImageView navi_2 = (ImageView) mRootView.findViewById(R.id.scene_detail_item_navi_2);
			ImageView navi_3 = (ImageView) mRootView.findViewById(R.id.scene_detail_item_navi_3);
			ImageView navi_4 = (ImageView) mRootView.findViewById(R.id.scene_detail_item_navi_4);
			ImageView navi_5 = (ImageView) mRootView.findViewById(R.id.scene_detail_item_navi_5);
			ImageView navi_6 = (ImageView) mRootView.findViewById(R.id.scene_detail_item_navi_6);
			// Six dot views, matching the six-scene cap in addScene; resetNaviView hides the ones
			// beyond the scene count.
			mNaviViewList = new ArrayList<ImageView>(6);
			mNaviViewList.add(navi_1);
			mNaviViewList.add(navi_2);
			mNaviViewList.add(navi_3);
			mNaviViewList.add(navi_4);
			mNaviViewList.add(navi_5);
			mNaviViewList.add(navi_6);
		}
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloading here means the data is fetched again whenever the fragment becomes visible,
		// for example after returning from SceneEditActivity.
		initData();
	}

	/**
	 * Called by the event bus on the main thread, which needs the registration done in onCreate;
	 * it triggers the same reload as onStart.
	 */
	public void onEventMainThread(WifiSceneApplyEvent event) {
		LogUtils.i("WifiChangeBroadcastReceiver", "SceneMainFragment onEventMainThread NormalAdLoadCompleteEvent.....");
		initData();
	}

	private void initData() {
		ModelHandle.getLockerSceneData(mOnSceneDataListener);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Receives the scene list from ModelHandle, and results[0] must be an ArrayList of
	 * LockerScene. Steps run in order: pick the active scene, notify the host, sort, assign
	 * resources, build the pager, then show the active scene's summary.
	 */
	private BaseModel.OnModelHandleListener mOnSceneDataListener = new BaseModel.OnModelHandleListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleFinish(Object... results) {
			// The callback can arrive after the fragment has been detached; the isAdded guard
			// stops it from touching the activity or resources then.
			if(!isAdded()) return ;
			mLockerSceneList = (ArrayList<LockerScene>) results[0];

			// 找到是否有当前在生效的场景
			for (LockerScene scene : mLockerSceneList) {
				if (scene.isCurrentModel) {
					mCurrentUseScene = scene;
					break;
				}
			}

            // 如果没有就将第一个占位
            if(mCurrentUseScene == null) {
                mCurrentUseScene = mLockerSceneList.get(0);
                LogUtils.e("获取当前模式失败");
            }

			// The host activity must implement AppsTabFragment.DataLoadListener, or this cast
			// throws. The host is notified before the list is sorted.
			AppsTabFragment.DataLoadListener listener = (AppsTabFragment.DataLoadListener)getActivity();
			listener.dataLoadFinish(SceneMainFragment.this);

			// 根据位置大小排序
			Collections.sort(mLockerSceneList, new Comparator<LockerScene>() {

				@Override
				public int compare(LockerScene lhs, LockerScene rhs) {
					// Sorts ascending by position, so scenes with positions 3, 1, 2 end up in the
					// order 1, 2, 3.
					return lhs.position - rhs.position;
				}
			});

			// Resources are assigned before the pager is built, because the adapter and
			// setScrollBackView read iconUpCircle and the other fields. Scenes that match none of
			// the six kinds keep whatever values they already had.
			addLockerBannerAndTitle();

			initListView();

			// Overrides the first-scene summary set inside initListView, so the bottom view
			// describes the active scene.
			setScrollBackView(mCurrentUseScene);
		}

		@Override
		public void handleError(String msg) {
			getActivity().finish();
		}
	};

	/**
	 * 给场景设置icon和颜色
	 */
	private void addLockerBannerAndTitle() {
		// Nothing to decorate on a null or empty list.
		if(mLockerSceneList == null || mLockerSceneList.size() == 0) return;
		for (int i = 0; i < mLockerSceneList.size(); ++i) {
			LockerScene lockerScene = mLockerSceneList.get(i);
			if(lockerScene.isDefault()) {
				lockerScene.iconNormalRes = R.drawable.icon_scene_default;
				lockerScene.iconActivedRes = R.drawable.icon_scene_default_active;
				lockerScene.subTitleSelectedColorRes = R.color.scene_icon_name_default_selected;
				lockerScene.iconUpCircle = R.drawable.icon_scene_default_up;
			} else if(lockerScene.isUnlockAll()) {
				lockerScene.iconNormalRes = R.drawable.icon_scene_unlock_all;
				lockerScene.iconActivedRes = R.drawable.icon_scene_unlock_all_active;
				lockerScene.subTitleSelectedColorRes = R.color.scene_icon_name_unlock_selected;
				lockerScene.iconUpCircle = R.drawable.icon_scene_unlock_all_up;
			} else if(lockerScene.isWork()) {
				lockerScene.iconNormalRes = R.drawable.icon_scene_work;
				lockerScene.iconActivedRes = R.drawable.icon_scene_work_active;
				lockerScene.subTitleSelectedColorRes = R.color.scene_icon_name_work_selected;
				lockerScene.iconUpCircle = R.drawable.icon_scene_work_up;
			}  else if(lockerScene.isHome()) {
				lockerScene.iconNormalRes = R.drawable.icon_scene_home;
				lockerScene.iconActivedRes = R.drawable.icon_scene_home_active;
				lockerScene.subTitleSelectedColorRes = R.color.scene_icon_name_home_selected;
				lockerScene.iconUpCircle = R.drawable.icon_scene_home_up;
			}  else if(lockerScene.isParental()) {
				lockerScene.iconNormalRes = R.drawable.icon_scene_parental;
				lockerScene.iconActivedRes = R.drawable.icon_scene_parental_active;
				lockerScene.subTitleSelectedColorRes = R.color.scene_icon_name_parental_selected;
				lockerScene.iconUpCircle = R.drawable.icon_scene_parental_up;
			} else if(lockerScene.isCustom()) {
				lockerScene.iconNormalRes = R.drawable.icon_scene_diy;
				lockerScene.iconActivedRes = R.drawable.icon_scene_diy_active;
				lockerScene.subTitleSelectedColorRes = R.color.scene_icon_name_custom_selected;
				lockerScene.iconUpCircle = R.drawable.icon_scene_diy_up;
			}
		}
	}

	private void initListView() {
		if(mLockerSceneList == null || mLockerSceneList.size() == 0) return ;
		// Shows the first scene's summary first; the load callback replaces it with the active
		// scene's summary afterwards.
		setScrollBackView(mLockerSceneList.get(0));
		// A new adapter is created on every reload, and it is given the active scene so that scene
		// is drawn as selected.
		mAdapter = new SceneListPagerAdapter(getContext(), mLockerSceneList);
		//添加选中场景
		mAdapter.setSelectedScene(mCurrentUseScene);
		mAdapter.setOnSceneItemClickListener(this);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(this);
		// Opens on the active scene. If the third scene in sorted order is current, the pager
		// starts at index 2, the edit button follows that scene's canEdit, and dot 2 is
		// highlighted.
		int selectedPosition = getSelectedPosition();
		mViewPager.setCurrentItem(selectedPosition);
		LockerScene lockerScene = mLockerSceneList.get(selectedPosition);
		if(lockerScene.canEdit) {
			mEditBtn.setVisibility(View.VISIBLE);
		} else {
			mEditBtn.setVisibility(View.GONE);
		}
		resetNaviView(selectedPosition);
	}

	private int getSelectedPosition() {
		int position = 0;
		for (int i = 0; i < mLockerSceneList.size(); i++) {
			if(mLockerSceneList.get(i).isCurrentModel) {
				position = i;
				break;
			}
		}
		return position;
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the cached action-bar buttons.
		if(v == mBackBtn) {
			getActivity().onBackPressed();
		} else if(v == mAddBtn) {
			addScene();
		}  else if(v == mEditBtn) {
			editScene();
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		LogUtils.d("SceneMainFragment", "onPageSelected position=" + position);
		// Each page change re-syncs the edit button, the bottom summary and the dots to the shown
		// scene, then tells the adapter which page is visible.
		LockerScene lockerScene = mLockerSceneList.get(position);
		if(lockerScene.canEdit) {
			mEditBtn.setVisibility(View.VISIBLE);
		} else {
			mEditBtn.setVisibility(View.GONE);
		}
		setScrollBackView(lockerScene);
		resetNaviView(position);
		mAdapter.onSceneShow(position);
	}

	/**
	 * Sets the up icon, the active state and the summary text. The format string gets a count and
	 * a plural suffix: 0 apps gives "No" and "", 1 gives 1 and "", and 3 gives 3 and "s".
	 */
	public void setScrollBackView(LockerScene lockerScene) {
            mScrollBackView.setUpBitmapRes(lockerScene.iconUpCircle);

			mScrollBackView.setActiveState(lockerScene.isCurrentModel);

		List<LockerItem> lockerItemList = lockerScene.getCheckedLockerItems();
		int appSize = 0;
		if(lockerItemList != null) {
			appSize = lockerItemList.size();
		}
		if(appSize == 0) {
			mScrollBackView.setUpText(getResources().getString(R.string.scene_detail_scroll_up_text, "No", ""));
		} else if(appSize == 1) {
			mScrollBackView.setUpText(getResources().getString(R.string.scene_detail_scroll_up_text, appSize, ""));
		} else {
			mScrollBackView.setUpText(getResources().getString(R.string.scene_detail_scroll_up_text, appSize, "s"));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		LogUtils.d("SceneMainFragment", "onPageScrollStateChanged state=" + state);
	}

	/**
	 * Draws one dot per scene, capped at the six dot views. The active scene's dot uses the
	 * navi_start drawables and the others use navi_circle, with the selected variant at position.
	 * With 4 scenes, scene 1 active and position 2, dots 0 and 3 are circle normal, dot 1 is start
	 * normal, dot 2 is circle selected, and dots 4 and 5 are hidden.
	 */
	private void resetNaviView(int position) {
		for (int i = 0; i < mLockerSceneList.size(); i++) {
			LockerScene lockerScene = mLockerSceneList.get(i);
			if(i >= mNaviViewList.size()) break;
			ImageView naviIconView = mNaviViewList.get(i);
			naviIconView.setVisibility(View.VISIBLE);
			if(lockerScene.isCurrentModel) {
				if (i == position) {
					naviIconView.setImageResource(R.drawable.icon_scene_navi_start_selected);
				} else {
					naviIconView.setImageResource(R.drawable.icon_scene_navi_start_normal);
				}
			} else {
				if (i == position) {
					naviIconView.setImageResource(R.drawable.icon_scene_navi_circle_selected);
				} else {
					naviIconView.setImageResource(R.drawable.icon_scene_navi_circle_normal);
				}
			}
		}

		if(mNaviViewList.size() > mLockerSceneList.size()) {
			for (int i = mLockerSceneList.size(); i < mNaviViewList.size(); i++) {
				mNaviViewList.get(i).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the one-time registration in onCreate.
		QBatteryManager.getGlobalEventBus().unregister(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Scrolling the bottom view up closes this screen through back handling and posts
	 * MainFragmentRefreshEvent.
	 */
	@Override
	public void onScrollToTop() {
		getActivity().onBackPressed();
		QBatteryManager.getGlobalEventBus().post(new MainFragmentRefreshEvent());
	}

	@Override
	public void onSceneItemClicked(int pos) {
		changeScene(pos);
	}

	/**
	 * Opens the editor with the full list and the scene on the current page; the bounds check
	 * skips the call if the page index is past the list.
	 */
	private void editScene() {
		if(mViewPager != null && mLockerSceneList != null) {
			int index = mViewPager.getCurrentItem();
			if(index < mLockerSceneList.size()) {
				LockerScene curScene = mLockerSceneList.get(index);
				SceneEditActivity.startActivity(getActivity(), mLockerSceneList, curScene);
			}
		}
	}

	private void addScene() {
		// Six scenes is the cap, matching the number of indicator dots.
		if(mLockerSceneList.size() >= 6) {
			showErrorDialog();
		} else {
			showSceneSelectDialog();
		}
	}

	/**
	 * Runs 500 ms later on the UI thread. A null action means there was only one type and no
	 * choice was made. Any exception is caught and printed, including a failed MainActivity cast
	 * or a missing activity.
	 */
	private void doAddSceneAction(final String action) {
		LockerApp.postUiThreadDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					StatisticsHelper.getInstance().uploadBehaviorStatistic("alt_click_add_scene");
					((MainActivity) getActivity()).onAddSceneClick(SceneMainFragment.this,action);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}, 500);
	}

	public void showErrorDialog() {
		AlertDialog.Builder deleteAlertDialog = new AlertDialog.Builder(getActivity());
		deleteAlertDialog.setTitle(R.string.scene_error_out_of_limit_title);
		deleteAlertDialog.setMessage(R.string.scene_error_out_of_limit_msg);
		deleteAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		deleteAlertDialog.show();
	}

	public void showSceneSelectDialog() {
		// Builds the list of types that can still be added, from the existing scenes. With exactly
		// one type the dialog is skipped.
		final List<LockerScene> typeList = SceneItemUtil.getLcckerSceneForTypeSelect(getContext(), mLockerSceneList);
		if(typeList != null && typeList.size() == 1) {
			doAddSceneAction(null);
		} else {
			final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
			View rootView = LayoutInflater.from(getContext()).inflate(R.layout.scene_select_type_dialout_layout, null);
			builder.setView(rootView);
			TextView titleView = (TextView) rootView.findViewById(R.id.scene_type_select_title);
			titleView.setText(R.string.scene_type_select_titlee);
			ListView listView = (ListView) rootView.findViewById(R.id.scene_type_select_list);
			final SceneTypeSelectAdapter adapter = new SceneTypeSelectAdapter(getContext(), typeList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap only marks the row; nothing is added until the done button is pressed.
					adapter.setSelectPosition(position);
				}
			});
			final android.support.v7.app.AlertDialog dialog = builder.create();
			View doneView = rootView.findViewById(R.id.scene_type_select_done);
			doneView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 未选择类型时不做处理
					if(adapter.getSelectPosition() < 0) return;
					// Passes the chosen type's action on, then closes the dialog.
					doAddSceneAction(typeList.get(adapter.getSelectPosition()).action);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	private void changeScene(int position) {
		// Taps are ignored unless ModelHandle.isResponseLockItem allows it, and tapping the scene
		// that is already active does nothing.
		if(ModelHandle.isResponseLockItem(getActivity())) {
			LockerScene scene = mLockerSceneList.get(position);
			if(scene != null && !scene.isCurrentModel) {
				// After applying, the UI is updated locally rather than reloaded. refreshUI
				// locates the highlighted dot through the isCurrentModel flags, so it reflects
				// whatever flags the list holds after this call.
				ModelHandle.applySceneContent(mLockerSceneList, scene.id, null);
				//没有报错的话进行相应的UI变化
				mCurrentUseScene = scene;
				refreshUI();
			}
		}
	}

	/**
	 * Re-marks the selected scene in the adapter, redraws the summary for it, and highlights the
	 * dot at the active scene's index rather than the current page.
	 */
	private void refreshUI() {
		mAdapter.setSelectedScene(mCurrentUseScene);
		setScrollBackView(mCurrentUseScene);
		int selectedPosition = getSelectedPosition();
		resetNaviView(selectedPosition);
	}
}
