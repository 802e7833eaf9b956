/*
 * Holds one tagged, titled list of lockable items and answers questions about it under a search
 * filter: how many items match and whether all matching items are checked. `clone` gives each
 * scene its own item objects, so checking an item in one scene leaves the others unchanged. Tag,
 * title and items travel through a `Parcel` in a fixed order. The database hooks store nothing for
 * the group itself.
 */
package com.lanvanix.alock.model.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanvanix.alock.common.utils.search.SearchUtils;
import com.lanvanix.alock.database.IDatabaseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>description：加锁项分组（应用、开关、高级、推荐、社交）</p>
 * The tag comes from the default lock list ("app", "switch", "senior", "recommend_app",
 * "social_app").
 */
public class LockerGroup implements IDatabaseObject, Parcelable {

    /**
     * Copied by `clone` and written to the parcel along with the title.
     */
    public String tag;

    private String mGroupTitle;

    /**
     * Never null: it starts empty and `setLockerItems` swaps null for an empty list.
     */
    private List<LockerItem> mLockerItems = new ArrayList<>();

    public LockerGroup() {
    }

    public void setGroupTitle(String title) {
        mGroupTitle = title;
    }

    public String getGroupTitle() {
        return mGroupTitle;
    }

    public void addLockerItem(LockerItem item) {
        mLockerItems.add(item);
    }

    /**
     * The group's own, mutable list.
     */
    public List<LockerItem> getLockerItems() {
        return mLockerItems;
    }

    public void setLockerItems(List<LockerItem> items) {
        // Keeps the caller's list itself, so later changes through either reference affect the
        // group.
        mLockerItems = items == null ? new ArrayList<LockerItem>() : items;
    }

    public int getSize() {
        return mLockerItems.size();
    }

    /**
     * @return the checked items, or null when none is checked.
     */
    public List<LockerItem> getCheckedLockerItems() {
        // Callers must check for null; for example, a group with every item unchecked returns
        // null, not an empty list.
        List<LockerItem> result = new ArrayList<>();
        for (LockerItem item : mLockerItems) {
            if (item.isChecked) {
                result.add(item);
            }
        }
        return result.isEmpty() ? null : result;
    }

    /**
     * Number of items whose title matches the search filter; an empty filter matches all.
     */
    public int getFilterCount(Context context, String filter) {
        // An empty or null filter counts every item without calling the matcher.
        if (TextUtils.isEmpty(filter)) {
            return mLockerItems.size();
        }
        int count = 0;
        for (LockerItem item : mLockerItems) {
            if (isMatch(context, filter, item)) {
                count++;
            }
        }
        return count;
    }

    /**
     * True when every item matching the filter is checked (so also when none matches).
     */
    public boolean isChecked(Context context, String filter) {
        boolean isEmptyFilter = TextUtils.isEmpty(filter);
        for (LockerItem item : mLockerItems) {
            // With no filter, any unchecked item gives false. With a filter, only unchecked items
            // that match count; for example, checked A with unchecked B and a filter matching only
            // A gives true.
            if (!item.isChecked && (isEmptyFilter || isMatch(context, filter, item))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isMatch(Context context, String filter, LockerItem item) {
        // Only a positive match value from `SearchUtils` counts as a match.
        return 0 < SearchUtils.getInstance().match(context, filter, item.getTitle()).mMatchValue;
    }

    /**
     * Deep copy: each scene checks its own items.
     */
    @Override
    public LockerGroup clone() {
        // Tag and title are shared, while each item goes through `LockerItem`'s copy constructor,
        // so `isChecked` is separate per copy.
        LockerGroup group = new LockerGroup();
        group.tag = tag;
        group.mGroupTitle = mGroupTitle;
        for (LockerItem item : mLockerItems) {
            group.mLockerItems.add(new LockerItem(item));
        }
        return group;
    }

    /**
     * A group has no row of its own: its items are stored one row each by DataProvider, and the
     * scene row ("sense") takes nothing from the group.
     */
    @Override
    public void writeObject(ContentValues values, String table) {
    }

    @Override
    public void readObject(Cursor cursor, String table) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reading order in the `Parcel` constructor.
        dest.writeString(this.tag);
        dest.writeString(this.mGroupTitle);
        dest.writeTypedList(this.mLockerItems);
    }

    protected LockerGroup(Parcel in) {
        this.tag = in.readString();
        this.mGroupTitle = in.readString();
        // Reads back a new list built from `LockerItem.CREATOR`, in the order written.
        this.mLockerItems = in.createTypedArrayList(LockerItem.CREATOR);
    }

    public static final Parcelable.Creator<LockerGroup> CREATOR = new Parcelable.Creator<LockerGroup>() {
        @Override
        public LockerGroup createFromParcel(Parcel source) {
            return new LockerGroup(source);
        }

        @Override
        public LockerGroup[] newArray(int size) {
            return new LockerGroup[size];
        }
    };
}
