/*
 * Shows the locker scenes in a list that is loaded through ModelHandle each time the fragment
 * starts. The user can open a scene, add one, or switch to an edit mode where rows can be deleted,
 * moved up one place or renamed in a dialog. One shared click listener handles the action-bar
 * toggle, the add button and the per-row buttons by view id, and each row button carries its list
 * position as its tag. mInEditMode and mLockSceneList are shared with the adapter, which reads
 * them on every redraw, so each change to them is followed by notifyDataSetChanged. Edits change
 * the in-memory list first and are then sent to the model.
 */
package com.lanvanix.alock.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.ToastUtils;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerScene;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.activities.AddSceneActivity;
import com.lanvanix.alock.ui.activities.MainActivity;

import java.util.List;

/**
 * 锁情景模式
 */
public class LockSceneFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Whether rows show their delete and move-up controls; only switchEditMode changes it.
     */
    private boolean mInEditMode = false;
    private ListView mSceneListView;
    private ImageView mEditView;
    private SceneListAdapter mAdapter;
    /**
     * Stays null until the first load finishes, and each load replaces it completely; the adapter
     * treats null as an empty list.
     */
    private List<LockerScene> mLockSceneList;

    /**
     * Edit mode can only be entered while at least one scene is loaded, but it can always be left;
     * the action icon changes between edit and check to match. The adapter is refreshed even when
     * the mode did not change.
     */
    private void switchEditMode() {
        if (!isAdded()) {
            return;
        }

        if (!mInEditMode) {
            if (mLockSceneList != null && mLockSceneList.size() > 0) {
                mEditView.setImageResource(R.drawable.actionbar_check);
                mInEditMode = !mInEditMode;
            }
        } else {
            mEditView.setImageResource(R.drawable.actionbar_edit);
            mInEditMode = !mInEditMode;
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener mOnEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position;
            LockerScene scene;
            switch (v.getId()) {
                case R.id.actionbar_menu:
                    switchEditMode();
                    break;

                case R.id.edit_delete:
                    // getView stores the row position as an Integer tag; toString plus parseInt
                    // turns it back into the index it had at its last bind.
                    position = Integer.parseInt(v.getTag().toString());
                    scene = mLockSceneList.get(position);
                    // The scene in current use cannot be deleted, so a toast is shown and nothing
                    // is removed.
                    if (scene.isCurrentModel) {
                        Toast.makeText(getActivity(), R.string.delete_current_use_scene, Toast.LENGTH_SHORT).show();
                        break;
                    }

                    scene = mLockSceneList.remove(position);
                    mAdapter.notifyDataSetChanged();
                    ModelHandle.deleteScene(scene.id, null);
                    // After the last row is removed, clicking the edit icon again routes to
                    // switchEditMode and leaves edit mode, since an empty list has nothing left to
                    // edit.
                    if (mLockSceneList.size() == 0) {
                        onClick(mEditView);
                    }

                    StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_delete_scene", scene.title);
                    break;

                // Title clicks are handled here instead of in onItemClick: in edit mode they open
                // the rename dialog, otherwise they open the scene the same way as a row tap.
                case com.lanvanix.alock.ui.R.id.title:
                    if (mInEditMode) {
                        showEditTitleDialog(Integer.parseInt(v.getTag().toString()));
                        break;
                    }
                    position = Integer.parseInt(v.getTag().toString());
                    scene = mLockSceneList.get(position);
                    AddSceneActivity.startSetLockerSceneContent(getActivity(), scene);
                    break;

                case R.id.edit_up:
                    position = Integer.parseInt(v.getTag().toString());
                    // The top row cannot move up, and getView also hides its button.
                    if (position == 0) {
                        break;
                    }
                    // Removing and reinserting one place higher swaps two neighbours. For example,
                    // with position 3 the scene moves to index 2 and the former index-2 scene
                    // moves to 3. Both are then passed to the model in their new order.
                    scene = mLockSceneList.remove(position);
                    mLockSceneList.add(position - 1, scene);
                    mAdapter.notifyDataSetChanged();

                    ModelHandle.updateScenePosition(mLockSceneList.get(position), mLockSceneList.get(position - 1), null);

                    StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_moveup_scene", scene.title);
                    break;

                // The host activity is cast to MainActivity, which handles adding a scene.
                case R.id.lockscene_add:
                    ((MainActivity) getActivity()).onAddSceneClick(LockSceneFragment.this, "");
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_add_scene");
                    break;

            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lock_scene, container, false);
        TextView title = (TextView) rootView.findViewById(R.id.actionbar_title);
        title.setText(R.string.drawer_item_lock_scene);
        mEditView = (ImageView) rootView.findViewById(R.id.actionbar_menu);
        mEditView.setImageResource(R.drawable.actionbar_edit);
        mEditView.setOnClickListener(mOnEditClickListener);

        mSceneListView = (ListView) rootView.findViewById(R.id.lockscene_list);
        mSceneListView.setOnItemClickListener(this);
        // The adapter reads the fragment's list, so it shows no rows until the first load
        // finishes.
        mSceneListView.setAdapter(mAdapter = new SceneListAdapter());
        rootView.findViewById(R.id.lockscene_add).setOnClickListener(mOnEditClickListener);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Leaving edit mode on start means that returning to the screen always shows the plain
        // list.
        if (mInEditMode) {
            switchEditMode();
        }

        // The list is reloaded on every start, so changes made in AddSceneActivity appear here.
        ModelHandle.getLockerSceneData(mDataHandler);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps are ignored in edit mode so that opening a scene does not get in the way of
        // editing.
        if (mInEditMode) {
            return;
        }
        LockerScene scene = mLockSceneList.get(position);
        AddSceneActivity.startSetLockerSceneContent(getActivity(), scene);
    }

    private BaseModel.OnModelHandleListener mDataHandler = new BaseModel.OnModelHandleListener() {
        @Override
        public void handleFinish(Object... objects) {
            // The load result can arrive after the fragment has been detached; in that case it is
            // dropped.
            if (!isAdded()) {
                return;
            }
            // The first callback value is cast to the scene list without a check.
            mLockSceneList = (List<LockerScene>) objects[0];
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void handleError(String msg) {
            // If the load fails, the screen is left as if the user had pressed back.
            getActivity().onBackPressed();
        }
    };

    @Override
    public boolean onHandleBackPressed() {
        // Back first leaves edit mode and uses up the press; only outside edit mode does it go to
        // the default handling.
        if (mInEditMode) {
            switchEditMode();
            return true;
        }
        return super.onHandleBackPressed();
    }

    private void showEditTitleDialog(int position) {
        final LockerScene scene = mLockSceneList.get(position);
        // Scenes whose canEdit flag is false get no rename dialog.
        if (scene == null || !scene.canEdit) {
            return;
        }
        Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.edit_scene_title_title);
        final EditText editText = (EditText) LayoutInflater.from(context).inflate(R.layout.dialog_view_edit_scene_title, null);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converts dp to pixels for the dialog's view spacing. At density 2.0, 16dp becomes 32 px
        // and 20dp becomes 40 px, and the int cast drops any fraction.
        final int padding1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm);
        final int padding2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
        builder.setView(editText, padding1, padding2, padding1, 0);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String modifiedTitle = editText.getText().toString();
                // An unchanged title does nothing. Because this check runs first, the scene's own
                // name is never reported as a duplicate.
                if (!scene.title.equals(modifiedTitle)) {
                    if (alreadyHaveScene(modifiedTitle)) {
                        ToastUtils.toastShort(R.string.duplicate_name);
                        return;
                    }
                    // The title is changed locally before the model call, and edit mode is left. A
                    // successful rename reloads the whole list, and a failure only shows a toast.
                    scene.title = modifiedTitle;
                    switchEditMode();
                    BaseModel.OnModelHandleListener handler = new BaseModel.OnModelHandleListener() {
                        @Override
                        public void handleFinish(Object... objects) {
                            ModelHandle.getLockerSceneData(mDataHandler);
                            ToastUtils.toastShort(R.string.change_scene_title_successful);
                        }

                        @Override
                        public void handleError(String msg) {
                            ToastUtils.toastShort(R.string.change_scene_title_failed);
                        }
                    };
                    ModelHandle.renameSceneTitle(scene.id, scene.title, handler);
                }
            }
        });
        // The current title is filled in and fully selected, so typing replaces it.
        editText.setText(scene.title);
        editText.setSelectAllOnFocus(true);
        builder.show();
        // Showing the keyboard is posted to run after the dialog has been shown, rather than at
        // once.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Compares with exact, case-sensitive string equality against every loaded scene.
     */
    private boolean alreadyHaveScene(String title) {
        // Without loaded data every title is treated as taken
        if (mLockSceneList == null) {
            return true;
        }
        for (LockerScene scene : mLockSceneList) {
            if (scene.title.equals(title)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the fragment's list and mode directly and has no data of its own.
     */
    private class SceneListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mLockSceneList == null ? 0 : mLockSceneList.size();
        }

        @Override
        public Object getItem(int position) {
            return mLockSceneList == null ? null : mLockSceneList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is its position, so ids change whenever the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reused rows carry their holder as a tag, so the child views are looked up only once,
            // when the row is inflated.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_lock_scene_list_item, parent, false);
                holder.mIcon = (ImageView) convertView.findViewById(com.lanvanix.alock.ui.R.id.icon);
                holder.mTitle = (TextView) convertView.findViewById(com.lanvanix.alock.ui.R.id.title);
                holder.mEditTop = (ImageView) convertView.findViewById(R.id.edit_up);
                holder.mEditDelete = (ImageView) convertView.findViewById(R.id.edit_delete);
                holder.mDivider = convertView.findViewById(R.id.divider);

                // The listeners are attached only once per inflated row. The position tags below
                // are set again on every bind, so a recycled row reports the position it now
                // shows.
                holder.mEditTop.setOnClickListener(mOnEditClickListener);
                holder.mEditDelete.setOnClickListener(mOnEditClickListener);
                holder.mTitle.setOnClickListener(mOnEditClickListener);

                convertView.setTag(holder);
            }

            holder.mEditDelete.setTag(position);
            holder.mEditTop.setTag(position);
            holder.mTitle.setTag(position);

            LockerScene scene = mLockSceneList.get(position);
            if (mInEditMode) {
                // INVISIBLE instead of GONE keeps the button space, so titles line up in both
                // modes. Delete is shown only for scenes with canDelete set, and move-up is shown
                // on every row except the first.
                holder.mEditDelete.setVisibility(scene.canDelete ? View.VISIBLE : View.INVISIBLE);
                holder.mEditTop.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
            } else {
                holder.mEditDelete.setVisibility(View.INVISIBLE);
                holder.mEditTop.setVisibility(View.INVISIBLE);
            }

            holder.mIcon.setImageResource(LockerScene.getSenceDrawableNoraml(scene));
            holder.mTitle.setText(scene.title);

            // The divider is hidden under the last row only.
            if (position == getCount() - 1) {
                holder.mDivider.setVisibility(View.INVISIBLE);
            } else {
                holder.mDivider.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView mIcon;
            TextView mTitle;
            ImageView mEditTop, mEditDelete;
            View mDivider;
        }
    }
}
