/*
 * A list with pinned section headers built from a LockerScene: each LockerGroup becomes a header
 * row followed by one row per LockerItem. Row check toggles call back into onStateChange. It
 * updates the visible rows (or the item data for rows off screen), records statistics, and queues
 * the affected items through changeData. changeData debounces the queues into two delayed tasks;
 * only in FRAGMENT_APP_LIST do those tasks pass the items to ModelHandle. filter stores a search
 * string that the adapter and the group checks read, and notifyCallback reports only changes of
 * the overall select-all state. setupAdapter must supply a scene before the adapter is used,
 * because getItem reads mLockerScene.lockerGroups without a null check.
 */
package com.lanvanix.alock.ui.mainlist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.hb.views.PinnedSectionListView;
import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.search.SearchUtils;
import com.lanvanix.alock.common.widget.CustomBaseAdapter;
import com.lanvanix.alock.common.widget.scoring.ScoringManager;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerGroup;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.model.bean.LockerScene;
import com.lanvanix.alock.statistics.StatisticsHelper;

import java.util.ArrayList;
import java.util.List;

public class MainListView extends PinnedSectionListView
        implements BaseMainListItem.OnItemCheckStateChangeListener {
    /**
     * Chooses how pending items are handled. With FRAGMENT_APP_LIST the tasks lock or unlock them
     * and per-app statistics are sent. With FRAGMENT_ADD_SCENE the tasks only clear the queues.
     * Any other value makes onStateChange throw.
     */
    public static final int FRAGMENT_APP_LIST = 0;
    public static final int FRAGMENT_ADD_SCENE = 1;

    /**
     * Milliseconds. changeData cancels and reposts both tasks on every toggle, so they fire 500 ms
     * after the last toggle, not the first.
     */
    private static final long POST_DELAY = 500;

    /**
     * Last select-all state sent to the callbacks. It starts false, so a first evaluation that
     * finds nothing fully selected sends no callback.
     */
    private boolean mAllSelected;
    private LockerScene mLockerScene;
    private MainListCallbacks mCallbacks;
    private int mContainerFragment;
    private String mFilterString = "";
    /**
     * Re-entrancy guard for onStateChange. A nested call that arrives while the view is updating
     * rows or headers returns at once instead of queueing items twice. Every exit path resets it
     * to false.
     */
    private boolean mIsChanging = false;

    /**
     * Debounced lock task, run by the view's message queue or directly by refresh.
     */
    private Runnable mLockTask = new Runnable() {
        @Override
        public void run() {
            if (mPendingCheckItems.size() != 0) {
                if (mContainerFragment == FRAGMENT_APP_LIST) {
                    LockerItem[] items = new LockerItem[mPendingCheckItems.size()];
                    ModelHandle.lockItem(null, mLockerScene,
                            mPendingCheckItems.toArray(items));

                    // Posted to the UI thread because refresh may run this task on whatever thread
                    // calls it.
                    LockerApp.getInstance().postRunInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ScoringManager.getInstance().tryShowLike(0,MainListView.this.getContext());
                        }
                    });
                }
                // Cleared in every container mode, so in FRAGMENT_ADD_SCENE the queued checks are
                // dropped without reaching ModelHandle.
                mPendingCheckItems.clear();
            }
        }
    };

    /**
     * Mirror of mLockTask for unchecked items. It uses ModelHandle.unlockItem and the same rating
     * prompt.
     */
    private Runnable mUnlockTask = new Runnable() {
        @Override
        public void run() {
            if (mPendingUncheckItems.size() != 0) {
                if (mContainerFragment == FRAGMENT_APP_LIST) {
                    LockerItem[] items = new LockerItem[mPendingUncheckItems.size()];
                    ModelHandle.unlockItem(null, mLockerScene,
                            mPendingUncheckItems.toArray(items));
                    LockerApp.getInstance().postRunInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ScoringManager.getInstance().tryShowLike(0,MainListView.this.getContext());
                        }
                    });
                }
                mPendingUncheckItems.clear();
            }
        }
    };

    public interface MainListCallbacks {
        void onSelectAllStateChanged(boolean allSelected);
    }

    /**
     * changeData keeps these two lists disjoint. Adding an item to one removes it from the other,
     * and duplicates are never added.
     */
    private List<LockerItem> mPendingCheckItems = new ArrayList<LockerItem>();
    private List<LockerItem> mPendingUncheckItems = new ArrayList<>();

    public MainListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setShadowVisible(false);
    }

    /**
     * Also lets the list's own intercept logic run after hiding the shadow; only ACTION_DOWN
     * changes the shadow.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 按下时隐藏组头阴影
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            setShadowVisible(false);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The first call creates the adapter. Later calls only redraw the existing rows, which then
     * read the new scene through getItem. notifyCallback runs first so the select-all state
     * reflects the new scene.
     */
    public void setupAdapter(LockerScene lockerScene) {
        mLockerScene = lockerScene;
        notifyCallback();

        if (getAdapter() == null) {
            setAdapter(new MainSettingListAdapter());
        } else {
            invalidateViews();
        }
    }

    /**
     * The three-argument variant is ignored; all handling is in the two-argument overload.
     */
    @Override
    public void onStateChange(int position, boolean checked, boolean upload) {
    }

    /**
     * Handles a check toggle at an adapter position. A header toggles its whole group, and an item
     * toggles itself and then refreshes its group header.
     */
    @Override
    public void onStateChange(int position, boolean checked) {
        if (mIsChanging) {
            return;
        }
        mIsChanging = true;

        Object item = getAdapter().getItem(position);
        if (item instanceof LockerGroup) {
            switch (mContainerFragment) {
                case FRAGMENT_APP_LIST:
                    StatisticsHelper.getInstance().uploadBehaviorStatistic(
                            checked ? "alt_click_lock_all"
                                    : "alt_click_unlock_all");

                    if (((LockerGroup) item).getGroupTitle()
                            .equals(getContext().getString(R.string.main_list_recommend_app))) {
                        StatisticsHelper.getInstance()
                                .uploadBehaviorStatistic(
                                        checked ? "recomm_click_lock_all"
                                                : "recomm_click_unlock_all");
                    }
                    break;
                case FRAGMENT_ADD_SCENE:
                    StatisticsHelper.getInstance().uploadBehaviorStatistic(
                            checked ? "alt_click_lock_all"
                                    : "alt_click_unlock_all");

                    if (((LockerGroup) item).getGroupTitle()
                            .equals(getContext().getString(R.string.main_list_recommend_app))) {
                        StatisticsHelper.getInstance()
                                .uploadBehaviorStatistic(
                                        checked ? "recomm_click_lock_all"
                                                : "recomm_click_unlock_all");
                    }
                    break;
                default:
                    throw new IllegalStateException("illegal from fragment");
            }

            // While a filter is active, a group with no matching items cannot be checked. The
            // header is reset to unchecked and nothing is queued. Unchecking such a group still
            // proceeds.
            if (!TextUtils.isEmpty(mFilterString) && ((LockerGroup) item)
                    .getFilterCount(getContext(), mFilterString) == 0) {
                //如果该组中已过滤数量为0并且是要选中此组
                if (checked) {
                    View view = getItemView(position);
                    if (null != view && view instanceof MainListSectionItem) {
                        MainListSectionItem header = (MainListSectionItem) view;
                        header.setChecked(false);
                    }
                    mIsChanging = false;
                    return;
                }
            }

            // If the toggled group is the one currently pinned at the top, the pinned header is
            // re-measured and re-laid out and the list invalidated. When checking, the width spec
            // is one pixel wider than its current width, so the spec differs from the last
            // measure. The header row at this position is set to match.
            if (null != mPinnedSection
                    && ((MainListSectionItem) mPinnedSection.view).getLockerGroup()
                    .equals(item)) {
                int bt = mPinnedSection.view.getWidth() + (checked ? 1 : 0);
                mPinnedSection.view.measure(
                        MeasureSpec.makeMeasureSpec(bt, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mPinnedSection.view.getHeight(), MeasureSpec.EXACTLY));
                mPinnedSection.view.layout(
                        0, 0, mPinnedSection.view.getWidth(), mPinnedSection.view.getHeight());
                invalidate();

                View view = getItemView(position);
                if (null != view) {
                    MainListSectionItem header = (MainListSectionItem) view;
                    header.setChecked(checked);
                }
            }

            // Group items sit at position+1 through position+tSize. For example, a header at 4
            // with 3 items covers positions 5, 6 and 7. A visible MainListNormalItem is checked
            // through its view, and an off-screen row has isChecked set on the data. A visible row
            // of another type, such as the blank view used for items hidden by the filter, is
            // skipped and counted. Off-screen rows are updated even if the filter hides them.
            int tSize = ((LockerGroup) item).getSize();
            LockerItem[] items = new LockerItem[tSize];
            int visibleCount = 0;
            int index = -1;
            for (int i = position; i < position + tSize; ) {
                View convertView = getItemView(++i);
                if (convertView != null) {
                    if (convertView instanceof MainListNormalItem) {
                        ((MainListNormalItem) convertView).setChecked(checked);
                        items[++index] = (LockerItem) getAdapter().getItem(i);
                    } else {
                        visibleCount++;
                    }
                } else {
                    ((LockerItem) getAdapter().getItem(i)).isChecked = checked;
                    items[++index] = (LockerItem) getAdapter().getItem(i);
                }
            }

            // index fills items from slot 0 with no gaps, so unused slots are only at the end.
            // With 3 items and one skipped, the first 2 entries are kept.
            if (visibleCount > 0) {
                // 有被跳过的itemView，本次操作不包括这些item
                LockerItem[] temp = new LockerItem[tSize - visibleCount];
                System.arraycopy(items, 0, temp, 0, temp.length);
                items = temp;
            }

            changeData(checked, items);
        } else {
            switch (mContainerFragment) {
                case FRAGMENT_APP_LIST:
                    String packageName = ((LockerItem) item).componentName.getPackageName();
                    // Items whose package name is this literal placeholder get their title
                    // appended, so their statistics can be told apart.
                    if ("fake.item.paakage".equals(packageName)) {
                        packageName =
                                packageName + "." + ((LockerItem) item).getTitle();
                    }
                    StatisticsHelper.getInstance().uploadBehaviorStatistic(
                            checked ? "recomm_click_lock_app"
                                    : "recomm_click_unlock_app",
                            packageName);
                    break;
                case FRAGMENT_ADD_SCENE:
                    break;
                default:
                    throw new IllegalStateException("illegal from fragment");
            }

            changeData(checked, (LockerItem) item);
            // Walks backwards from the item to the nearest header, which is its group, and stops
            // after the first one found. The group counts as checked only if it has at least one
            // item matching the filter and isChecked reports it fully checked. For example, an
            // empty filtered result leaves the header unchecked.
            for (int i = position; i >= 0; i--) {
                Object itemGroup = getAdapter().getItem(i);
                if (itemGroup instanceof LockerGroup) {
                    boolean sectionChecked =
                            (0 < ((LockerGroup) itemGroup).getFilterCount(getContext(), mFilterString))
                            && ((LockerGroup) itemGroup).isChecked(getContext(), mFilterString);
                    View convertView = getItemView(i);
                    if (convertView != null) {
                        ((MainListSectionItem) convertView).setChecked(sectionChecked);
                    }

                    //更新pinned组头
                    if (null != mPinnedSection
                            && ((MainListSectionItem) mPinnedSection.view).getLockerGroup()
                            .equals(itemGroup)) {
                        ((MainListSectionItem) mPinnedSection.view).setChecked(sectionChecked);
                        // Same re-measure of the pinned header as in the group case, so it redraws
                        // with sectionChecked.
                        int bt = mPinnedSection.view.getWidth() + (checked ? 1 : 0);
                        mPinnedSection.view.measure(
                                MeasureSpec.makeMeasureSpec(bt, MeasureSpec.EXACTLY),
                                MeasureSpec
                                        .makeMeasureSpec(mPinnedSection.view.getHeight(), MeasureSpec.EXACTLY));
                        mPinnedSection.view.layout(
                                0, 0, mPinnedSection.view.getWidth(), mPinnedSection.view.getHeight());
                        invalidate();
                    }
                    break;
                }
            }
        }

        // Runs after every toggle that reaches this point, so the select-all state follows both
        // group and item changes.
        notifyCallback();
        mIsChanging = false;
    }

    /**
     * Moves items into the pending list for the new state and takes them out of the opposite list.
     * For example, checking A and then unchecking it within 500 ms leaves A only in the unlock
     * list. Both tasks are cancelled and reposted together, so they always fire as a pair.
     */
    private void changeData(boolean checked, LockerItem... items) {
        removeCallbacks(mLockTask);
        removeCallbacks(mUnlockTask);

        if (!checked) {
            for (LockerItem item : items) {
                if (mPendingCheckItems.contains(item)) {
                    mPendingCheckItems.remove(item);
                }
                if (!mPendingUncheckItems.contains(item)) {
                    mPendingUncheckItems.add(item);
                }
            }
        } else {
            for (LockerItem item : items) {
                if (mPendingUncheckItems.contains(item)) {
                    mPendingUncheckItems.remove(item);
                }
                if (!mPendingCheckItems.contains(item)) {
                    mPendingCheckItems.add(item);
                }
            }
        }

        postDelayed(mLockTask, POST_DELAY);
        postDelayed(mUnlockTask, POST_DELAY);
    }

    /**
     * Maps an adapter position to its on-screen child. It returns null when the row is scrolled
     * out of view; callers then fall back to changing the data.
     */
    public View getItemView(int position) {
        final int firstPosition = getFirstVisiblePosition();
        final int lastPosition = firstPosition + getChildCount();

        return (position < firstPosition || position >= lastPosition) ?
                null : getChildAt(position - firstPosition);
    }

    public String getFilterString() {
        return mFilterString;
    }

    /**
     * Does nothing when no adapter is set, when the string stays empty, or when it equals the
     * current one ignoring case. Otherwise it unwraps a header-wrapping adapter and notifies the
     * inner one so rows are rebuilt against the new string.
     */
    public void filter(String string) {
        if (getAdapter() == null) return;
        if (TextUtils.isEmpty(mFilterString) && TextUtils.isEmpty(string))
            return;
        if (null != mFilterString && mFilterString.equalsIgnoreCase(string))
            return;

        mFilterString = string;
        ListAdapter listAdapter = getAdapter();
        if (listAdapter instanceof HeaderViewListAdapter) {
            listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        }
        ((BaseAdapter) listAdapter).notifyDataSetChanged();
    }

    /**
     * The first notification is posted to the view's queue rather than made inline. mAllSelected
     * only changes on a transition, so the callback hears the current state only when it differs
     * from the last one reported.
     */
    public void setCallbacks(MainListCallbacks callbacks) {
        mCallbacks = callbacks;
        post(new Runnable() {
            @Override
            public void run() {
                notifyCallback();
            }
        });
    }

    public void setContainerFragment(int fragment) {
        mContainerFragment = fragment;
    }

    /**
     * Flushes both queues at once on the calling thread instead of waiting for the debounce delay.
     */
    public void refresh() {
        removeCallbacks(mLockTask);
        removeCallbacks(mUnlockTask);
        mLockTask.run();
        mUnlockTask.run();
    }

    /**
     * Groups with no items matching the current filter are ignored, so a scene whose groups are
     * all empty or all filtered out counts as all selected. The callback fires only when the
     * result differs from mAllSelected.
     */
    private void notifyCallback() {
        if (mCallbacks == null) return;
        if (mLockerScene == null || mLockerScene.lockerGroups == null) return;

        boolean allSelected = true;
        for (LockerGroup group : mLockerScene.lockerGroups) {
            if (0 < group.getFilterCount(getContext(), mFilterString) && !group.isChecked(getContext(), mFilterString)) {
                allSelected = false;
                break;
            }
        }

        if (allSelected) {
            if (!mAllSelected) {
                mAllSelected = true;
                mCallbacks.onSelectAllStateChanged(true);
            }
        } else {
            if (mAllSelected) {
                mAllSelected = false;
                mCallbacks.onSelectAllStateChanged(false);
            }
        }
    }

    /**
     * Adapter over a flattened scene: each group contributes one header row followed by its items.
     */
    private class MainSettingListAdapter extends CustomBaseAdapter
            implements PinnedSectionListView.PinnedSectionListAdapter {
        private static final int TYPE_SECTION = 0;
        private static final int TYPE_ITEM = 1;

        @Override
        public int getCount() {
            // One row per group plus each group's size. For example, groups of sizes 2 and 3 give
            // 2 + 5 = 7 rows. A null or empty group list gives 0.
            int result = 0;
            if (mLockerScene != null && mLockerScene.lockerGroups != null
                    && !mLockerScene.lockerGroups.isEmpty()) {
                result = mLockerScene.lockerGroups.size();
                for (LockerGroup group : mLockerScene.lockerGroups) {
                    result += group.getSize();
                }
            }
            return result;
        }

        @Override
        public Object getItem(int position) {
            // Linear walk through the flattened layout. With groups of sizes 2 and 3, positions 0
            // to 2 are group A and its items, and position 3 is group B. A position past the end
            // returns null.
            Object model = null;
            int base = -1;
            for (LockerGroup group : mLockerScene.lockerGroups) {
                base++;
                if (base == position) {
                    model = group;
                    break;
                }

                List<LockerItem> lockerItemList = group.getLockerItems();
                boolean found = false;
                for (LockerItem item : lockerItemList) {
                    base++;
                    if (base == position) {
                        found = true;
                        model = item;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
            return model;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, boolean horizontalScroll) {
            // Any exception while building the row is printed and the current convertView is
            // returned as is.
            try {
                if (convertView != null) {
                    // Recycled views may still be animating from their previous position.
                    convertView.clearAnimation();
                }

                Object model = getItem(position);
                if (model instanceof LockerGroup) {
                    MainListSectionItem sectionItem;
                    if (convertView == null || !(convertView instanceof MainListSectionItem)) {
                        sectionItem = new MainListSectionItem(parent.getContext());
                        convertView = sectionItem;
                    } else {
                        sectionItem = (MainListSectionItem) convertView;
                    }
                    sectionItem.setData((LockerGroup) model, mFilterString);
                } else {
                    // An item that does not match the filter gets a plain empty View. That view
                    // gets no listener or position, and onStateChange later counts it as skipped.
                    if (!TextUtils.isEmpty(mFilterString)) {
                        if (0 >= SearchUtils.getInstance()
                                .match(getContext(), mFilterString,
                                        ((LockerItem) model).getTitle()).mMatchValue) {
                            return new View(getContext());
                        }
                    }
                    MainListNormalItem contentItem;
                    if (convertView == null || !(convertView instanceof MainListNormalItem)) {
                        contentItem = new MainListNormalItem(parent.getContext());
                        convertView = contentItem;
                    } else {
                        contentItem = (MainListNormalItem) convertView;
                    }
                    contentItem.setData(horizontalScroll, (LockerItem) model);
                }
                ((BaseMainListItem) convertView).setOnCheckStateChangeListener(MainListView.this);
                ((BaseMainListItem) convertView).setPosition(position);

                // An item followed by another item gets an indented divider. The last row, a row
                // before a header, and header rows get a full-width divider. getItem(position + 1)
                // is only evaluated when a next row exists.
                if (getCount() != position + 1 && !(getItem(position + 1) instanceof LockerGroup) && !(model instanceof LockerGroup)) {
                    FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) convertView.findViewById(R.id.divider)
                            .getLayoutParams();
                    linearParams.leftMargin = getResources()
                            .getDimensionPixelSize(R.dimen.main_list_normal_item_divider_margin_left);
                } else {
                    FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) convertView.findViewById(R.id.divider)
                            .getLayoutParams();
                    linearParams.leftMargin = 0;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Header rows and item rows use separate view types so recycled views are reused for the
         * same kind of row.
         */
        @Override
        public int getItemViewType(int position) {
            int type = TYPE_ITEM;
            if (getItem(position) instanceof LockerGroup) {
                type = TYPE_SECTION;
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Only header rows stick to the top while scrolling.
         */
        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == TYPE_SECTION;
        }
    }
}
