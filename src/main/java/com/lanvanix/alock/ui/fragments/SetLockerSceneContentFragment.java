/*
 * Edits which locker items belong to a scene that arrives in the fragment arguments under
 * "scene_state_tag". A MainListView shows the scene's groups, and the action-bar search filters
 * that list. The confirm_cancel image works as a select-all toggle. Its checked look and
 * mIsAllSelectButtonChecked are kept in step from three sources: list callbacks, search show, hide
 * and text changes, and the toggle's own clicks. confirm_ok saves the edited scene through
 * ModelHandle.updateSceneContent, and the activity finishes once the save reports success.
 */
package com.lanvanix.alock.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.ToastUtils;
import com.lanvanix.alock.common.utils.search.SearchUtils;
import com.lanvanix.alock.common.widget.ImageViewWithRedDot;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerGroup;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.model.bean.LockerScene;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.mainlist.MainListView;

import java.util.List;

public class SetLockerSceneContentFragment extends BaseFragment implements MainListView.MainListCallbacks {

    /**
     * Drawable state that shows the toggle as checked; passing null instead shows it unchecked.
     */
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private MainListView mMainListView;
    private ActionbarSearch mActionbarSearch;
    private LockerScene mLockScene;

    // Select All Button Checked
    private boolean mIsAllSelectButtonChecked;

    /**
     * The select-all result depends on the list's filter string, so it is computed again whenever
     * the search bar appears or goes away.
     */
    private ActionbarSearch.Callbacks mSearchCallbacks = new ActionbarSearch.Callbacks() {
        @Override
        public void onShow(ActionbarSearch view) {
            updateSelectAllState();
        }

        @Override
        public void onHide(ActionbarSearch view) {
            updateSelectAllState();
        }
    };

    private TextWatcher mSearchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The list is filtered first so that updateSelectAllState judges only the items
            // matching the new text.
            mMainListView.filter(s.toString());
            updateSelectAllState();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This may be null if the argument is missing. The views then get no title or adapter, and
        // the click handler ignores every button.
        mLockScene = getArguments().getParcelable("scene_state_tag");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_add_lockscene, container, false);
        rootView.findViewById(R.id.confirm_cancel).setOnClickListener(mOnButtonClickListener);
        rootView.findViewById(R.id.confirm_ok).setOnClickListener(mOnButtonClickListener);

        rootView.findViewById(R.id.actionbar_menu).setOnClickListener(mOnButtonClickListener);

        ImageView actionbarMenu = (ImageView) rootView.findViewById(R.id.actionbar_indicator);
        actionbarMenu.setImageResource(R.drawable.actionbar_back);
        actionbarMenu.setOnClickListener(mOnButtonClickListener);

        mActionbarSearch = (ActionbarSearch) rootView.findViewById(R.id.actionbar_search);
        mActionbarSearch.addTextChangeListener(mSearchTextWatcher);
        mActionbarSearch.setCallbacks(mSearchCallbacks);

        mMainListView = (MainListView) rootView.findViewById(R.id.main_list);
        mMainListView.setCallbacks(this);
        mMainListView.setContainerFragment(MainListView.FRAGMENT_ADD_SCENE);
        mMainListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll-state change hides the soft keyboard so it does not cover the list.
                mActionbarSearch.hideInputMethod();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        if (mLockScene != null) {
            ((TextView) rootView.findViewById(R.id.actionbar_title)).setText(mLockScene.title);
            mMainListView.setupAdapter(mLockScene);

            ((ImageView) rootView.findViewById(R.id.confirm_cancel)).setImageState(
                    isSelectAll() ? CHECKED_STATE_SET : null,
                    true);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The red dot is hidden only when the indicator really is an ImageViewWithRedDot, which
        // avoids a failing cast.
        if (ImageViewWithRedDot.class.isInstance(view.findViewById(R.id.actionbar_indicator))) {
            ((ImageViewWithRedDot) view.findViewById(R.id.actionbar_indicator)).setDotVisible(false);
        }
    }

    @Override
    public void onSelectAllStateChanged(boolean isSelectAll) {
        // Called by the list when its own select-all state changes. The flag is always stored, but
        // the image is updated only while the view exists.
        mIsAllSelectButtonChecked = isSelectAll;
        if (getView() != null) {
            View confirmCancel = getView().findViewById(R.id.confirm_cancel);
            if (confirmCancel != null) {
                ((ImageView) confirmCancel).setImageState(isSelectAll ? CHECKED_STATE_SET : null, true);
            }
        }
    }

    @Override
    public boolean onHandleBackPressed() {
        // The first back press closes an open search and consumes the event; otherwise the
        // activity finishes.
        if (mActionbarSearch != null && mActionbarSearch.getVisibility() == View.VISIBLE) {
            mActionbarSearch.hideSearch();
            return true;
        } else {
            getActivity().finish();
            return super.onHandleBackPressed();
        }
    }

    private View.OnClickListener mOnButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored without a scene or once the fragment is detached, since every
            // branch needs the scene or the activity.
            if (mLockScene == null || !isAdded()) {
                return;
            }
            switch (v.getId()) {
                case R.id.actionbar_indicator:
                    getActivity().finish();
                    break;
                case R.id.confirm_cancel:
                    // When checking, only items that pass the current filter are marked, or all
                    // items if the filter is empty. For example, with filter "ca" an item is
                    // checked only if SearchUtils gives its title a match value above zero. When
                    // unchecking, every item is cleared whatever the filter.
                    mIsAllSelectButtonChecked = !mIsAllSelectButtonChecked;
                    ((ImageView) v).setImageState(
                            mIsAllSelectButtonChecked ? CHECKED_STATE_SET : null,
                            true);
                    if (mIsAllSelectButtonChecked) {
                        for (LockerGroup group : mLockScene.lockerGroups) {
                            List<LockerItem> items = group.getLockerItems();
                            for (LockerItem item : items) {
                                String filter = mMainListView.getFilterString();
                                if (TextUtils.isEmpty(filter) || SearchUtils.getInstance()
                                        .match(getActivity(), mMainListView.getFilterString(), item.getTitle())
                                        .mMatchValue > 0) {
                                    item.isChecked = true;
                                }
                            }
                        }
                    } else {
                        for (LockerGroup group : mLockScene.lockerGroups) {
                            List<LockerItem> items = group.getLockerItems();
                            for (LockerItem item : items) {
                                item.isChecked = false;
                            }
                        }
                    }
                    ((BaseAdapter) mMainListView.getAdapter()).notifyDataSetChanged();
                    break;
                case R.id.confirm_ok:
                    // Only the save path leaves the activity open until the model replies.
                    trySaveScene();
                    break;
                case R.id.actionbar_menu:
                    mActionbarSearch.showSearch();
                    break;
            }
        }
    };

    @SuppressLint("SetTextI18n")
    private void trySaveScene() {

        // The save runs through a listener. On success it shows a toast and finishes, and the try
        // block absorbs failures such as the activity already being gone. On error, the empty-name
        // message is shown whatever errorMsg says.
        ModelHandle.updateSceneContent(mLockScene, new BaseModel.OnModelHandleListener() {
            @Override
            public void handleFinish(Object... result) {
                try {
                    ToastUtils.toastShort(R.string.save_success);
                    getActivity().finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void handleError(String errorMsg) {
                ToastUtils.toastShort(R.string.fail_to_add_scene_cause_empty_name);
            }
        });

        // The statistic is sent as soon as the save is started, whether or not it later succeeds.
        StatisticsHelper.getInstance().uploadBehaviorStatistic("alt_click_scene_save", mLockScene.title);
    }

    /**
     * 更新AllSelectButton状态
     */
    private void updateSelectAllState() {
        // updateSelectAllState can be triggered by search events before a scene or its groups
        // exist, so it returns early then.
        if (!isAdded() || mLockScene == null || mLockScene.lockerGroups == null) {
            return;
        }
        // The image is changed only when the computed state differs from the flag, which avoids
        // redundant state updates.
        boolean isSelectAll = isSelectAll();
        if (isSelectAll) {
            if (!mIsAllSelectButtonChecked) {
                mIsAllSelectButtonChecked = true;
                ((ImageView) getView().findViewById(R.id.confirm_cancel)).setImageState(CHECKED_STATE_SET, true);
            }
        } else if (mIsAllSelectButtonChecked) {
            mIsAllSelectButtonChecked = false;
            ((ImageView) getView().findViewById(R.id.confirm_cancel)).setImageState(null, true);
        }
    }

    /**
     * True when every group's isChecked reports true for the current filter string, and also true
     * when the scene has no groups. It stops at the first unchecked group.
     */
    private boolean isSelectAll() {
        boolean isSelectAll = true;
        for (LockerGroup group : mLockScene.lockerGroups) {
            if (!group.isChecked(getActivity(), mMainListView.getFilterString())) {
                isSelectAll = false;
                break;
            }
        }
        return isSelectAll;
    }
}
