/*
 * Supplies three fixed grid cells, each with a preview image and title chosen by its position, for
 * a grid whose cells have a fixed height. The cell whose position equals the stored fake type gets
 * a selection mark on top of its preview. The adapter also listens to its list's scroll state and
 * redraws every cell once scrolling stops. The scrolling flag is passed into getView, but it does
 * not change what is drawn.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.theme.ThemeResourceLoader;

public class FakeAdapter extends BaseAdapter implements PageListView.OnScrollChangedListener {
    private static final int GRID_VIEW_FIRST_ITEM = 0;
    private static final int GRID_VIEW_SECOND_ITEM = 1;
    private static final int GRID_VIEW_THIRD_ITEM = 2;
    /**
     * Last state reported by onStateChanged, handed to the four-argument getView on every call.
     */
    private boolean mIsScrolled = false;
    private Context mContext;
    private int mThemeHeight;
    /**
     * Fixed at three, matching the three positions the switch in getView fills.
     */
    private int mItemCount = 3;

    public static class ViewHolder {
        public ImageView fakeView;
        public ImageView fakeCover;
        public ImageView actionView;
        public TextView itemtitle;
    }

    /**
     * Only themeHeight is kept, as the layout height of every cell that getView inflates.
     */
    public FakeAdapter(Context context, int themeWidth, int themeHeight) {
        mContext = context;
        mThemeHeight = themeHeight;
    }

    @Override
    public int getCount() {
        return mItemCount;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ThemeResourceLoader.ResourceBean getItem(int position) {
        // There are no item objects; each cell is built from its position alone.
        return null;
    }

    @Override
    public void onStateChanged(boolean isScrolled) {
        mIsScrolled = isScrolled;
        // refresh the items once scrolling has stopped
        if (!isScrolled) {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, mIsScrolled);
    }

    public View getView(final int position, View convertView, ViewGroup parent, boolean scrolling) {
        ViewHolder holder;
        // A new cell is inflated when there is no view to recycle, for the last position, and on
        // devices whose model string contains that name; otherwise the holder stored in the
        // recycled view's tag is reused. With three items the last position is 2, so the third
        // cell is always freshly inflated.
        if ((Build.MODEL.contains("HUAWEI G610-U00")) || convertView == null || position == getCount() - 1) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fake_gridview_item, null);
            // The parent is an AbsListView, so its own LayoutParams type is used: the width fills
            // the column and the height is the theme height.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mThemeHeight);
            convertView.setLayoutParams(param);
            holder = new ViewHolder();
            holder.fakeView = (ImageView) convertView
                    .findViewById(R.id.fake_item);
            holder.actionView = (ImageView) convertView
                    .findViewById(R.id.fake_item_action);
            holder.fakeCover = (ImageView) convertView
                    .findViewById(R.id.fake_cover);
            holder.itemtitle = (TextView) convertView
                    .findViewById(R.id.fake_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset the image and the mark first, because a recycled view may still show the selection
        // mark of another position.
        holder.fakeView.setImageResource(R.color.wallpaper_bg);
        holder.actionView.setImageResource(android.R.color.transparent);

        switch (position) {
            case GRID_VIEW_FIRST_ITEM:
                holder.itemtitle.setText(R.string.fake_fragment_no_fake);
                holder.fakeView.setImageResource(R.drawable.locker_default_bg);
                break;
            case GRID_VIEW_SECOND_ITEM:
                holder.itemtitle.setText(R.string.fake_fragment_force_close);
                holder.fakeView.setImageResource(R.drawable.fake_force_close_preview);
                break;
            case GRID_VIEW_THIRD_ITEM:
                holder.itemtitle.setText(R.string.fake_fragment_fingerprint_scan);
                holder.fakeView.setImageResource(R.drawable.fake_fingerprint_preview);
                break;
        }
        // Compares against the shared LockerSetting.sFakeType: a value of 1 marks only the second
        // cell, and a value outside 0 to 2 marks none.
        if (position == getFakeType()) {
            holder.actionView.setImageResource(R.drawable.wallpaper_select_local);
        }
        return convertView;
    }

    private int getFakeType() {
        return LockerSetting.sFakeType;
    }

    /**
     * Lets callers redraw after the fake type changes, so the mark moves to the new cell.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

}
