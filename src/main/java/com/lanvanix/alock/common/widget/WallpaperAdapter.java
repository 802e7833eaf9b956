/*
 * Backs a wallpaper list with one row per WallPaperBean plus a trailing add row. Rows read
 * thumbnails from the image loader's memory cache under the path with "adapt" appended. While the
 * list reports scrolling, a cache miss only shows a placeholder. Once scrolling stops, the adapter
 * re-binds, and each miss starts a BitmapTask that decodes a scaled, cropped thumbnail off the UI
 * thread. The path stored as the image view's tag lets a finished task confirm that a recycled row
 * still shows the same wallpaper. Rows for the default wallpaper get a selection mark and
 * re-enable clicks through IClick.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.model.bean.WallPaperBean;

import java.util.ArrayList;

/**
 * 锁屏壁纸展示
 */
public class WallpaperAdapter extends BaseAdapter implements PageListView.OnScrollChangedListener {

    /**
     * Paths starting with this prefix are decoded from the bundled default background instead of a
     * file on disk.
     */
    public static final String WALLPAPER_PATH = "android.resource://com.lanvanix.alock/";
    private Context mContext;
    private ImageLoaderManager mImageLoaderManager;

    private int mWallpaperWidth;
    private int mWallpaperHeight;
    private ArrayList<WallPaperBean> mWallPaperList;
    /**
     * Set by the list's scroll callback; getView uses it to skip background decoding while the
     * list scrolls.
     */
    private boolean mIsScrolled = false;

    private IClick mClick;

    public WallpaperAdapter(Context context, IClick click, int width, int height, ArrayList<WallPaperBean> mWallpaperGroup) {
    	
        mContext = context;
        mClick = click;
        mWallpaperWidth = width;
        mWallpaperHeight = height;
        mImageLoaderManager = ImageLoaderManager.getInstance();
        mWallPaperList = mWallpaperGroup;
    }

    @Override
    public int getCount() {
        // The extra count is the add row, which is always at position getCount() - 1.
        return mWallPaperList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onStateChanged(boolean scrolled) {
        mIsScrolled = scrolled;
        // Re-binding once scrolling stops lets rows that only got placeholders start their loads.
        if (!scrolled) {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return getView(position, view, parent, mIsScrolled);
    }

    public View getView(int position, View view, ViewGroup parent, boolean isScrolled) {
        ViewHolder holder = null;
        /**
         * 华为G610-U00及最后一项不复用convertView
         */
        if (Build.MODEL.contains("HUAWEI G610-U00")|| view == null || position == getCount() - 1) {
            view = LayoutInflater.from(mContext).inflate(R.layout.wallpaper_item, parent, false);
            // Row height is forced to the configured wallpaper height, and the width fills the
            // list.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mWallpaperHeight);
            view.setLayoutParams(param);
            holder = new ViewHolder();
            holder.wallpaperView = (ImageView) view.findViewById(R.id.wallpaper_item);
            holder.actionView = (ImageView) view.findViewById(R.id.wallpaper_item_action);
            holder.wallpaperCover = (ImageView) view.findViewById(R.id.wallpaper_cover);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (position == getCount() - 1) {
            holder.wallpaperView.setImageResource(R.color.wallpaper_bg);
            holder.actionView.setImageResource(R.drawable.wallpaper_add);
        } else {
            // While scrolling only the memory cache is read and no task starts; a miss keeps the
            // placeholder until onStateChanged(false) re-binds.
            if (isScrolled) {
                Bitmap wallpaper = mImageLoaderManager.loadBitmapFromMemory(mWallPaperList.get(position).getWallPaperPath() + "adapt");
                // The tag is set whether or not the cache hit, so a pending task for an older path
                // sees a mismatch and drops its result.
                holder.wallpaperView.setTag(mWallPaperList.get(position).getWallPaperPath());
                if (wallpaper != null) {
                    holder.wallpaperView.setImageBitmap(wallpaper);
                } else {
                    holder.wallpaperView.setImageResource(R.color.wallpaper_bg);
                }
                // Clearing first resets a recycled row's mark before selectItem may set it again.
                holder.actionView.setImageResource(android.R.color.transparent);
                if (mWallPaperList.get(position).getDefaultWall() == true) {
                    selectItem(holder);
                } else {
                    holder.actionView.setImageResource(android.R.color.transparent);
                }
            } else {
                Bitmap wallpaper = mImageLoaderManager.loadBitmapFromMemory(mWallPaperList.get(position).getWallPaperPath() + "adapt");
                if (wallpaper != null) {
                    holder.wallpaperView.setImageBitmap(wallpaper);
                    holder.wallpaperView.setTag(mWallPaperList.get(position).getWallPaperPath());
                    if (mWallPaperList.get(position).getDefaultWall() == true) {
                        selectItem(holder);
                    } else {
                        holder.actionView.setImageResource(android.R.color.transparent);
                    }
                } else {
                    holder.wallpaperView.setImageResource(R.color.wallpaper_bg);
                    holder.actionView.setImageResource(android.R.color.transparent);
                    holder.wallpaperView.setTag(mWallPaperList.get(position).getWallPaperPath());
                    boolean isSelected = mWallPaperList.get(position).getDefaultWall();
                    // Holder, path and selection flag must be passed in this order because
                    // doInBackground casts the params by index.
                    new BitmapTask().execute(holder, mWallPaperList.get(position).getWallPaperPath(), isSelected);
                }
            }
        }

        return view;
    }

    public static class ViewHolder {
        public ImageView wallpaperView;
        public ImageView actionView;
        public ImageView wallpaperCover;
    }

    /**
     * 选中wallpaper 项
     * 
     * @param holder
     */
    private void selectItem(ViewHolder holder) {
        ImageView wallpaperCover = holder.wallpaperCover;
        ImageView wallpaperSelect = holder.actionView;
        wallpaperCover.setVisibility(View.GONE);
        wallpaperSelect.setImageResource(R.drawable.wallpaper_select_local);
        // Every default-wallpaper row that is bound or loaded calls this, so enableClick(true) can
        // fire repeatedly.
        mClick.enableClick(true);
    }

    /**
     * 刷新列表
     */
    public void changeState(int positon) {
        notifyDataSetChanged();
    }

    /**
     * 刷新
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    private class BitmapTask extends AsyncTask<Object, Void, Bitmap> {
        private String mPath;
        private ViewHolder mHolder;
        private Boolean mSelected;

        @Override
        protected Bitmap doInBackground(Object... params) {
            mHolder = (ViewHolder) params[0];
            mPath = (String) params[1];
            mSelected = (Boolean) params[2];
        	// The key is the same path plus "adapt" that getView reads from memory; handle
        	// supplies the decoded thumbnail, and a decode exception yields null.
        	return ImageLoaderManager.getInstance().loadImageBitmap(mPath + "adapt", mPath, new ImageLoaderManager.OnLoadImageListener() {

                @Override
                public Bitmap handle(String path) {
                    Bitmap bitmap = null;
                    try {
                    	bitmap = getImageThumbnail(mPath, mWallpaperWidth, mWallpaperHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                        bitmap = null;
                    }
                    return bitmap;
                }
            });
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The tag check discards results for rows that were recycled to another wallpaper
            // while the task ran.
            if (result != null && mHolder != null) {
                String tag = (String) mHolder.wallpaperView.getTag();
                if (tag.equals(mPath)) {
                    mHolder.wallpaperView.setImageBitmap(result);
                    if (mSelected) {
                        selectItem(mHolder);
                    } else {
                        mHolder.actionView.setImageResource(android.R.color.transparent);
                    }
                }
            }
        }

    }

    /**
     * Decodes in two passes: the first reads only the dimensions into options, then the image is
     * decoded at a reduced sample size and center-cropped to width × height.
     */
    private Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (imagePath.startsWith(WALLPAPER_PATH)) {
            bitmap = BitmapFactory.decodeResource(LockerApp.getInstance()
                    .getResources(), R.drawable.locker_default_bg, options);
        } else {
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        }
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        // The smaller integer ratio is used so neither side drops below the target. For example,
        // 1080×1920 into 360×480 gives 3 and 4, so be is 3; the decoder rounds that down to a
        // power of two, 2, and decodes 540×960.
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 0;
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        // A source smaller than the target gives a ratio of 0, so the sample size is clamped to 1.
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        if (imagePath.startsWith(WALLPAPER_PATH)) {
            bitmap = BitmapFactory.decodeResource(LockerApp.getInstance()
                    .getResources(), R.drawable.locker_default_bg, options);
        } else {
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        }
        // Crops the centre to exactly width × height and recycles the intermediate bitmap.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    public interface IClick {
        void enableClick(boolean isClick);

    }

}
