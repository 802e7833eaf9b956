/*
 * Builds a new lock scene from the user's choice of apps. onCreate asks the model for a fresh
 * scene and for the saved scenes; when the scene arrives, mDataHandler copies checked flags from
 * the SceneState argument onto items with the same flattened component name, then hands the scene
 * to the list view. Search text filters the list, and the select-all button is kept in step with
 * whether every group is checked under that filter. Confirming opens a save dialog inside the
 * layout with a free default name, rejects empty or duplicate titles, saves the scene, sends a
 * statistic and finishes the activity.
 */
package com.lanvanix.alock.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.AddSceneSaveDialog;
import com.lanvanix.alock.common.utils.search.SearchUtils;
import com.lanvanix.alock.common.widget.ImageViewWithRedDot;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerGroup;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.model.bean.LockerScene;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.mainlist.MainListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the list view's callback target, so the list can report select-all changes back through
 * onSelectAllStateChanged.
 */
public class AddLockSceneFragment extends BaseFragment implements MainListView.MainListCallbacks {

    /**
     * Origin codes stored under FROM_FRAGMENT_TAG; on save they pick which statistic event is
     * sent.
     */
    public static final int FROM_MAIN = 0;
    public static final int FROM_SCENE_LIST = 1;

    public static final String FROM_FRAGMENT_TAG = "from_fragment_tag";
    public static final String SCENE_STATE_TAG = "scene_state_tag";
    /**
     * Argument key whose string is copied into the new scene's action field; the field gets null
     * when the key is absent.
     */
    public static final String SCENE_ACTION_NAME = "scene_action_name";
    /**
     * Returned by getBackFragmentTag when no origin was given; it matches neither origin code, so
     * no save statistic is sent.
     */
    public static final int INVALID_TAG = -111;

    /**
     * Null until the model delivers the scene; clicks and select-all updates are ignored while it
     * is null.
     */
    private LockerScene mLockScene;
    /**
     * Filled asynchronously with the saved scenes; trySaveScene does nothing while it is empty.
     */
    private List<LockerScene> mSceneList = new ArrayList<>();

    private MainListView mMainListView;
    private ActionbarSearch mActionbarSearch;
    /**
     * Non-null only while the save dialog is shown; its dismiss listener clears it, and back press
     * closes the dialog first while it is set.
     */
    private AddSceneSaveDialog mSaveDialog;

    /**
     * Mirrors the checked drawable state of the confirm_cancel button, which acts as the
     * select-all toggle.
     */
    private boolean mIsAllSelectButtonChecked;

    /**
     * Passed to setImageState to draw the checked look; passing null restores the default look.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public AddLockSceneFragment() {

    }

    /**
     * Snapshots the checked flag of every item in the given groups into the arguments; null groups
     * give an empty map.
     */
    public static AddLockSceneFragment newInstance(int fromTag, List<LockerGroup> groups) {
        AddLockSceneFragment fragment = new AddLockSceneFragment();
        Bundle args = new Bundle();
        args.putInt(FROM_FRAGMENT_TAG, fromTag);
        args.putParcelable(SCENE_STATE_TAG, new SceneState(groups));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new scene reaches mDataHandler. Since either it or onCreateView may run first, each
        // checks for the other's state before calling setupAdapter.
        ModelHandle.createScene("", mDataHandler);
        ModelHandle.getLockerSceneData(new BaseModel.OnModelHandleListener() {

            @Override
            public void handleFinish(Object... objects) {
                // Results that arrive after the fragment is detached are dropped.
                if (isAdded()) {
                    mSceneList.addAll((List<LockerScene>) objects[0]);
                }
            }

            @Override
            public void handleError(String errMessage) {
                // A failed load of saved scenes leaves the screen.
                getActivity().onBackPressed();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_add_lockscene, container, false);

        v.findViewById(R.id.confirm_cancel).setOnClickListener(mOnButtonClickListener);
        v.findViewById(R.id.confirm_ok).setOnClickListener(mOnButtonClickListener);
        // The menu button opens the search bar.
        v.findViewById(R.id.actionbar_menu).setOnClickListener(mOnButtonClickListener);

        // The indicator is shown as a back arrow and finishes the activity when clicked.
        ImageView actionbarMenu = (ImageView) v.findViewById(R.id.actionbar_indicator);
        actionbarMenu.setImageResource(R.drawable.actionbar_back);
        actionbarMenu.setOnClickListener(mOnButtonClickListener);

        ((TextView) v.findViewById(R.id.actionbar_title)).setText(R.string.title_add_scene);

        mActionbarSearch = (ActionbarSearch) v.findViewById(R.id.actionbar_search);
        mActionbarSearch.addTextChangeListener(mSearchTextWatcher);
        mActionbarSearch.setCallbacks(mSearchCallbacks);

        mMainListView = (MainListView) v.findViewById(R.id.main_list);
        mMainListView.setCallbacks(this);

        // Tells the list it is shown in the add-scene screen.
        mMainListView.setContainerFragment(MainListView.FRAGMENT_ADD_SCENE);
        mMainListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the keyboard.
                mActionbarSearch.hideInputMethod();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        // Covers the case where the scene was delivered before the view existed.
        if (mLockScene != null) {
            mMainListView.setupAdapter(mLockScene);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Class<ImageViewWithRedDot> c = ImageViewWithRedDot.class;
        ImageView actionbarMenu = (ImageView) view.findViewById(R.id.actionbar_indicator);
        // Only the red-dot subclass has a dot to hide; a plain ImageView is left alone.
        if (c.isInstance(actionbarMenu)) {
            ImageViewWithRedDot imageViewWithRedDot = (ImageViewWithRedDot) actionbarMenu;
            imageViewWithRedDot.setDotVisible(false);
        }

    }

    /**
     * Yields FROM_MAIN, FROM_SCENE_LIST or INVALID_TAG.
     */
    public int getBackFragmentTag() {
        return getArguments().getInt(FROM_FRAGMENT_TAG, INVALID_TAG);
    }

    private BaseModel.OnModelHandleListener mDataHandler = new BaseModel.OnModelHandleListener() {

        @Override
        public void handleFinish(Object... objects) {

            if (isAdded()) {
                mLockScene = (LockerScene) objects[0];
                // A null scene from the model is handled like a back press.
                if (mLockScene == null) {
                    onHandleBackPressed();
                    return;
                }

                String action = getArguments().getString(SCENE_ACTION_NAME);
                mLockScene.action = action;
                SceneState sceneState = getArguments().getParcelable(SCENE_STATE_TAG);

                // Items whose names are not in the map keep the checked flag the model gave them.
                if (sceneState != null && sceneState.mLockMaps != null) {
                    for (LockerGroup group : mLockScene.lockerGroups) {
                        List<LockerItem> lockerItems = group.getLockerItems();
                        if (lockerItems != null) {
                            for (LockerItem item : lockerItems) {
                                String name = item.componentName.flattenToString();
                                if (sceneState.mLockMaps.containsKey(name)) {
                                    // Unboxes the Boolean that the SceneState constructor stored
                                    // for this name.
                                    item.isChecked = (Boolean) sceneState.mLockMaps.get(name);
                                }
                            }
                        }
                    }
                }
                // If the view is not built yet, onCreateView sets up the adapter later.
                if (mMainListView != null) {
                    mMainListView.setupAdapter(mLockScene);
                }
            }
        }

        @Override
        public void handleError(String errMessage) {
            getActivity().onBackPressed();
        }
    };

    private TextWatcher mSearchTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filtering changes which items are visible, so the select-all state is computed
            // again.
            mMainListView.filter(s.toString());
            updateSelectAllState();
        }
    };

    @Override
    public void onSelectAllStateChanged(boolean checked) {
        // Stored even when there is no view, so the next toggle starts from the list's reported
        // state.
        mIsAllSelectButtonChecked = checked;
        if (getView() == null) {
            return;
        }

        View confirmCancel = getView().findViewById(R.id.confirm_cancel);
        if (confirmCancel != null) {
            ((ImageView) confirmCancel).setImageState(checked ? CHECKED_STATE_SET : null, true);
        }
    }

    private View.OnClickListener mOnButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Every button is inert until the scene has loaded.
            if (mLockScene == null || !isAdded()) {
                return;
            }

            switch (v.getId()) {
                case R.id.actionbar_indicator: {
                    // Finishes the activity directly and skips onHandleBackPressed, so an open
                    // dialog or search bar is not closed first.
                    getActivity().finish();
                }
                break;
                case R.id.actionbar_menu: {
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("alt_click_search");
                    mActionbarSearch.showSearch();
                }
                break;
                case R.id.confirm_cancel: {

                    mIsAllSelectButtonChecked = !mIsAllSelectButtonChecked;
                    ((ImageView) v).setImageState(mIsAllSelectButtonChecked ? CHECKED_STATE_SET : null, true);
                    // Selecting checks only items whose title matches the current filter (match
                    // value above zero), or all items when there is no filter. Deselecting clears
                    // every item, even hidden ones.
                    if (mIsAllSelectButtonChecked) {
                        for (LockerGroup group : mLockScene.lockerGroups) {
                            List<LockerItem> items = group.getLockerItems();
                            for (LockerItem item : items) {
                                String filter = mMainListView.getFilterString();
                                if (TextUtils.isEmpty(filter) ||
                                        SearchUtils.getInstance().match(getActivity(), mMainListView.getFilterString(),
                                                item.getTitle()).mMatchValue > 0) {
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
                }
                break;
                case R.id.confirm_ok: {
                    trySaveScene();
                }
                break;
            }
        }
    };

    private ActionbarSearch.Callbacks mSearchCallbacks = new ActionbarSearch.Callbacks() {

        @Override
        public void onShow(ActionbarSearch view) {

            // Showing or hiding the search bar can change the filter, so the button state is
            // computed again.
            updateSelectAllState();

        }

        @Override
        public void onHide(ActionbarSearch view) {

            updateSelectAllState();
        }
    };

    @Override
    public boolean onHandleBackPressed() {

        // Back closes, in order, the save dialog, then the search bar, and only then finishes the
        // activity. It returns true in the first two cases and the base class's answer in the
        // last.
        boolean handle = true;
        if (mSaveDialog != null) {
            mSaveDialog.dismiss();
        } else if (mActionbarSearch != null && mActionbarSearch.getVisibility() == View.VISIBLE) {
            mActionbarSearch.hideSearch();
        } else {
            getActivity().finish();
            handle = super.onHandleBackPressed();
        }
        return handle;
    }

    @SuppressLint("SetTextI18n")
    private void trySaveScene() {

        // Saving is blocked until the saved scenes have loaded, because the name checks need them.
        if (mSceneList.size() == 0) {
            return;
        }

        String sceneName = getString(R.string.default_scene_name);
        // First free "<default name> N", or one past the scene count if all are taken
        int index = 1;
        // The test uses contains, so a title like "<default> 12" also counts as taken for i = 1.
        // Example: with titles "<default> 1" and "<default> 3", i = 1 is taken and index becomes
        // 2, then i = 2 is free and the loop stops, giving 2.
        for (int i = 1, size = mSceneList.size(); i < size + 1; ++i) {
            boolean duplicate = false;
            for (LockerScene scene : mSceneList) {
                if (scene.title.contains(sceneName + " " + i)) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                break;
            }
            index = i + 1;
        }

        // The dialog is added as a full-size child of the fragment's root view, not as a window,
        // so the root must be a ViewGroup.
        final AddSceneSaveDialog dialog = new AddSceneSaveDialog(getActivity());
        dialog.setId(R.id.add_save_dialog);
        mSaveDialog = dialog;
        ((ViewGroup) getView()).addView(dialog, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final EditText edit = (EditText) dialog.findViewById(R.id.edit);
        String defaultName = getString(R.string.default_scene_name) + " " + index;
        edit.setText(defaultName);
        // Selecting all on focus lets typing replace the suggested name.
        edit.setSelectAllOnFocus(true);
        dialog.doShowAnim(null);

        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This check needs an exact match, unlike the contains test used to pick the
                // default name.
                String title = edit.getText().toString();
                if (!TextUtils.isEmpty(title)) {
                    for (LockerScene scene : mSceneList) {
                        if (scene.title.equals(title)) {
                            Toast.makeText(getActivity(), getString(R.string.duplicate_name),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    mLockScene.title = title;
                    // Saved with no listener; the activity finishes without waiting for the save
                    // to complete.
                    ModelHandle.saveScene(mLockScene, null);
                    int backFragmentTag = getBackFragmentTag();
                    // Each origin sends its own event with the packed scene; INVALID_TAG sends
                    // none.
                    if (backFragmentTag == AddLockSceneFragment.FROM_MAIN) {
                        StatisticsHelper.getInstance()
                                .uploadBehaviorStatistic("alt_click_add_scene_success",
                                        StatisticsHelper.packScene(mLockScene, null).toString());
                    } else if (backFragmentTag == AddLockSceneFragment.FROM_SCENE_LIST) {
                        StatisticsHelper.getInstance()
                                .uploadBehaviorStatistic("sb_add_scene_success",
                                        StatisticsHelper.packScene(mLockScene, null).toString());
                    }
                    dialog.dismiss();

                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.fail_to_add_scene_cause_empty_name),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Clearing the field lets later back presses go on to the search bar or to finishing.
        dialog.setOndismissListener(new AddSceneSaveDialog.OnDismissListener() {

            @Override
            public void onDismiss(AddSceneSaveDialog dialog) {
                mSaveDialog = null;
            }
        });
        // The keyboard opens only when no teaching layer is in the window.
        if (getView().getRootView().findViewById(R.id.teach_layer) == null) {
            edit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Select-all counts as on when every group reports checked under the current filter. The
     * button is redrawn only when that result differs from the stored flag.
     */
    private void updateSelectAllState() {

        if (!isAdded() || mLockScene == null || mLockScene.lockerGroups == null) {
            return;
        }

        boolean allSelected = true;
        for (LockerGroup group : mLockScene.lockerGroups) {
            if (!group.isChecked(getActivity(), mMainListView.getFilterString())) {
                allSelected = false;
                break;
            }
        }
        if (allSelected) {
            if (!mIsAllSelectButtonChecked) {
                mIsAllSelectButtonChecked = true;
                ((ImageView) getView().findViewById(R.id.confirm_cancel))
                        .setImageState(CHECKED_STATE_SET, true);
            }
        } else {
            if (mIsAllSelectButtonChecked) {
                mIsAllSelectButtonChecked = false;
                ((ImageView) getView().findViewById(R.id.confirm_cancel)).setImageState(null, true);
            }
        }
    }

    /**
     * Carries a map from flattened component name to checked flag through the fragment arguments.
     */
    public static class SceneState implements Parcelable {

        private HashMap mLockMaps;

        protected SceneState(Parcel in) {
            mLockMaps = new HashMap();
            // The value read from the parcel replaces the empty map made on the line above.
            mLockMaps = in.readHashMap(SceneState.class.getClassLoader());
        }

        public SceneState(List<LockerGroup> lockerGroups) {
            mLockMaps = new HashMap();
            if (lockerGroups != null) {
                for (LockerGroup group : lockerGroups) {
                    List<LockerItem> lockerItems = group.getLockerItems();
                    // A component found in more than one group keeps the flag from the last group
                    // visited.
                    for (LockerItem item : lockerItems) {
                        mLockMaps.put(item.componentName.flattenToString(), item.isChecked);
                    }
                }
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as a map so the Parcel constructor can read it back with readHashMap.
            dest.writeMap(mLockMaps);
        }

        public static final Creator<SceneState> CREATOR = new Creator<SceneState>() {

            @Override
            public SceneState createFromParcel(Parcel in) {
                return new SceneState(in);
            }

            @Override
            public SceneState[] newArray(int size) {
                return new SceneState[size];
            }
        };
    }
}
