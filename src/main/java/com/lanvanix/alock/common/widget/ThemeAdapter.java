/*
 * Supplies theme thumbnail rows for a list from a ThemeGroup. refresh must run first; it loads the
 * list and selected position and then refreshes the list. While the list is scrolling, rows show a
 * plain placeholder, and when scrolling stops notifyDataSetChanged redraws them with images.
 * Thumbnails come from the image loader's memory cache or from an asynchronous load whose callback
 * checks the row's url tag before drawing. Selection is a vector of flags: changeState moves it
 * and disables theme clicks, and selectItem re-enables them when the selected row is drawn.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.model.bean.ThemeGroup;
import com.lanvanix.alock.theme.ThemeResourceLoader;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 展示主题的数据适配器
 */
public class ThemeAdapter extends BaseAdapter implements PageListView.OnScrollChangedListener{

    /**
     * Set by the list through onStateChanged.
     */
    private boolean mIsScrolled = false;

    private ArrayList<ThemeResourceLoader.ResourceBean> mThemeList;

    private ImageLoaderManager mImageLoaderManager;

    /**
     * One flag per theme, indexed like mThemeList. After refresh, exactly one entry is true.
     */
    private Vector<Boolean> mThemeThumbnailSelected = new Vector<Boolean>();

    /**
     * Index of the single true entry in mThemeThumbnailSelected.
     */
    private int mThemeThumbnailSelected_Position;

    private ThemeGroup mThemeGroup;

    private Context mContext;

    private int mThemeHeight;

    private LocalThemeClick mClick;


    public ThemeAdapter(Context context, LocalThemeClick click, int themeWidth, int themeHeight, ThemeGroup themegroup) {
        mContext = context;
        mClick = click;
        mThemeHeight = themeHeight;
        mThemeGroup = themegroup;
        mImageLoaderManager = ImageLoaderManager.getInstance();
    }

    @Override
    public int getCount() {
        return mThemeList == null
                ? 0
                : mThemeList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ThemeResourceLoader.ResourceBean getItem(int position) {
        // Throws if refresh has not yet set the list.
        return mThemeList.get(position);
    }

    @Override
    public void onStateChanged(boolean isScrolled) {
        // Stopping a scroll triggers a redraw so placeholder rows get their real thumbnails.
        mIsScrolled = isScrolled;
        if (!mIsScrolled) {
            // 非滚动状态需要刷新一下列表
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 普通状态
        return getView(position, convertView, parent, mIsScrolled);
    }

    /**
     * 获取每个主题的View
     *
     * @param position    item的位置
     * @param convertView view缓存
     * @param parent      item的父View
     * @param isScrolling 是否在滚动中
     */
    public View getView(final int position, View convertView, ViewGroup parent, boolean isScrolling) {
        ViewHolder holder;
        // A fresh row is inflated when there is no recycled view, on one device model, and always
        // for the last position. In every other case the recycled view and its holder are reused.
        if (Build.MODEL.contains("HUAWEI G610-U00") || convertView == null || position == getCount() - 1) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wallpaper_item, parent, false);
            // Rows fill the list's width and have the fixed height passed to the constructor.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mThemeHeight);
            convertView.setLayoutParams(param);
            holder = new ViewHolder();
            holder.wallpaperView = (ImageView) convertView.findViewById(R.id.wallpaper_item);
            holder.actionView = (ImageView) convertView.findViewById(R.id.wallpaper_item_action);
            holder.wallpaperCover = (ImageView) convertView.findViewById(R.id.wallpaper_cover);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // While scrolling, no image is loaded and the row shows only the background colour with an
        // empty action icon.
        if (isScrolling) {
            holder.wallpaperView.setImageResource(R.color.wallpaper_bg);
            holder.actionView.setImageResource(android.R.color.transparent);
        } else {

            ThemeResourceLoader.ResourceBean theme = mThemeList.get(position);

            String path = theme.thumbnail;
            String url = theme.generateUrl(path);

            // The memory cache is keyed by the generated url, the same value stored as the
            // wallpaper view's tag.
            Bitmap bitmap = mImageLoaderManager.loadBitmapFromMemory(url);

            if (bitmap == null) {
                holder.wallpaperView.setImageResource(R.color.wallpaper_bg);
                holder.actionView.setImageResource(android.R.color.transparent);
                // The url tag marks which theme this recycled row currently shows, so a late load
                // for another theme is ignored.
                holder.wallpaperView.setTag(url);

                final ViewHolder capturedHolder = holder;
                // loadImage may return a bitmap at once or deliver it later through the callback.
                // The callback writes into the holder captured here while its tag is still this url.
                Bitmap themethumb = mThemeList.get(position).loadImage(path, new ImageLoaderManager.OnImageLoaderListener() {
                    @Override
                    public void onLoadFinish(Bitmap bitmap, String url) {
                        // Drops the result if the row has since been rebound to a different url.
                        if (url.equals(capturedHolder.wallpaperView.getTag())) {
                            capturedHolder.wallpaperView.setImageBitmap(bitmap);
                        }
                    }
                });
                if (themethumb != null) {
                    holder.wallpaperView.setImageBitmap(themethumb);
                }
                // In this branch the action icon has just been cleared, so only the selected row
                // needs decorating.
                if (mThemeThumbnailSelected.elementAt(position)) {
                    selectItem(holder);
                }
            } else {
                holder.wallpaperView.setImageBitmap(bitmap);
                holder.wallpaperView.setTag(url);
                // A recycled row may still show the selection icon from an earlier position, so
                // unselected rows clear it explicitly.
                if (mThemeThumbnailSelected.elementAt(position)) {
                    selectItem(holder);
                } else {
                    holder.actionView.setImageResource(android.R.color.transparent);
                }
            }

        }

        return convertView;
    }

    /**
     * Hides the cover, shows the selection icon and re-enables theme clicks. This completes the
     * disable done in changeState once the selected row is drawn.
     */
    private void selectItem(ViewHolder holder) {
        ImageView cover = holder.wallpaperCover;
        ImageView selector = holder.actionView;
        cover.setVisibility(View.GONE);
        selector.setImageResource(R.drawable.wallpaper_select_local);
        mClick.enableThemeClick(true);
    }

    public void refresh() {
        // The group supplies both the list and the selected index, so they must agree in size.
        mThemeList = mThemeGroup.getWallpaperList();
        mThemeThumbnailSelected_Position = mThemeGroup.getSelectPosition();
        int count = mThemeList.size();
        mThemeThumbnailSelected.clear();
        for (int i = 0; i < count; i++) {
            mThemeThumbnailSelected.add(false);
        }
        // The selected position must be between 0 and count-1; for an empty list setElementAt
        // throws.
        mThemeThumbnailSelected.setElementAt(true, mThemeThumbnailSelected_Position);
        this.notifyDataSetChanged();
    }

    /**
     * 切换选中项，并通知使之不能点击
     *
     * @param position 选择的数组序号
     */
    public void changeState(int position) {
        // Choosing the current position does nothing and leaves clicks enabled.
        if (mThemeThumbnailSelected_Position != position) {
            // Clicks stay disabled until getView draws the new selected row and selectItem enables
            // them again.
            mClick.enableThemeClick(false);
            mThemeThumbnailSelected.setElementAt(false, mThemeThumbnailSelected_Position);
            mThemeThumbnailSelected.setElementAt(true, position);
            mThemeThumbnailSelected_Position = position;
            // Redraws rows so the old selection clears and the new one is decorated.
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder {
        /**
         * 主题封面
         */
        public ImageView wallpaperView;
        public ImageView actionView;
        public ImageView wallpaperCover;
    }

    /**
     * Lets the adapter turn theme clicks off while the selection changes and back on once it is
     * shown.
     */
    public interface LocalThemeClick {

        void enableThemeClick(boolean enable);

    }

}
