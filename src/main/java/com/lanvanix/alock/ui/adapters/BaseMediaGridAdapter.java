/*
 * Shows a grid of single photos or videos with per-item check state, a check mode, an optional
 * overlay for items that failed encoding, and thumbnails. getView binds the check image and tags
 * the checkbox with its position. The shared click listener then toggles that position through
 * setChecked, which notifies the ItemCheckStateChangeListener. Thumbnails come from the
 * ImageLoaderManager memory cache keyed by source.toString(), or else from a LoadImageTask that
 * decodes through the subclass's decodeThumbnail and caches the result. Subclasses supply
 * decodeThumbnail and getCheckedSources and may replace loadImage entirely.
 */
package com.lanvanix.alock.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.model.bean.Image;
import com.lanvanix.alock.statistics.StatisticsHelper;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public abstract class BaseMediaGridAdapter<T> extends BaseGridAdapter<T> {
    /**
     * Passed to setImageState to draw the checked state; null draws the unchecked state.
     */
    protected static final int[] CHECK_STATE_SET = { android.R.attr.state_checked };

    /**
     * Parallel to mSources by position, with a fixed length set at construction.
     */
    protected boolean[] mCheckArray;
    protected boolean mInCheckMode;
    private int mLayoutResId = R.layout.photo_grid_item;

    private ItemCheckStateChangeListener mItemCheckStateChangeListener;
    /**
     * Static, so every new adapter overwrites it for all instances, and running tasks read
     * whatever value is current when they decode.
     */
    public static int sItemSize;

    /**
     * Compared against each Image.path in getView; it stays null with the three-argument
     * constructor, in which case the overlay's visibility is left untouched.
     */
    protected String[] mCodeFailedArray;
    private boolean mIsFromWallpaper;
    private boolean mHasStatistic;

    public BaseMediaGridAdapter(Context context, int type, T[] sources) {
        super(context, type, sources);
        mCheckArray = new boolean[sources.length];
        Arrays.fill(mCheckArray, false);
        sItemSize = context.getResources().getDimensionPixelSize(R.dimen.media_grid_item_size);
    }

    public BaseMediaGridAdapter(Context context, int type, T[] sources, String[] codeFailed) {
        super(context, type, sources);
        mCheckArray = new boolean[sources.length];
        mCodeFailedArray = codeFailed;
        Arrays.fill(mCheckArray, false);
        sItemSize = context.getResources().getDimensionPixelSize(R.dimen.media_grid_item_size);
    }

    public void setFromWallpaper(boolean fromwallpapaer) {
        mIsFromWallpaper = fromwallpapaer;
    }

    /**
     * The listener fires only on a real change; setting a position to its current value does
     * nothing.
     */
    public void setChecked(int position, boolean checked) {
        if (mCheckArray[position] != checked) {
            mCheckArray[position] = checked;
            if (mItemCheckStateChangeListener != null) {
                mItemCheckStateChangeListener.onItemCheckStateChange(position, checked);
            }
        }
    }

    public boolean isChecked(int position) {
        return mCheckArray[position];
    }

    public void setInCheckMode(boolean inCheckMode) {
        mInCheckMode = inCheckMode;
    }

    public boolean isInCheckMode() {
        return mInCheckMode;
    }

    /**
     * Reports -1 as the position to signal a whole-grid change, and notifies even if no entry
     * actually changed.
     */
    public void selectAll(boolean select) {
        Arrays.fill(mCheckArray, select);
        if (mItemCheckStateChangeListener != null) {
            mItemCheckStateChangeListener.onItemCheckStateChange(-1, select);
        }
    }

    public abstract T[] getCheckedSources();

    public int getCheckedCount() {
        int count = 0;
        for (boolean select : mCheckArray) {
            if (select) {
                count++;
            }
        }
        return count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, boolean isScrolled) {
        ViewHolder holder;
        // A recycled view is assumed to carry this adapter's ViewHolder tag; there is no type
        // check here.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);

            holder = new ViewHolder();
            holder.mThumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.mCheckBox = (ImageView) convertView.findViewById(com.lanvanix.alock.ui.R.id.checkbox);
            holder.mCheckBox.setOnClickListener(mOnCheckBoxClickListener);
            holder.mCodeFailedLayout = (RelativeLayout) convertView.findViewById(R.id.encode_failed_layout);

            convertView.setTag(holder);
        }
        holder.mCheckBox.setImageState(mCheckArray[position] ? CHECK_STATE_SET : null, true);
        // The shared click listener reads this tag to know which item was tapped.
        holder.mCheckBox.setTag(position);

        //从壁纸进入此界面，隐藏多选框
        if (mIsFromWallpaper) {
            holder.mCheckBox.setVisibility(View.INVISIBLE);
        }

        holder.mThumbnail.setImageResource(R.drawable.loading_image);
        //编码失败的图片显示提示布局
        if (mCodeFailedArray != null) {
            // Hidden first so a recycled view does not keep the overlay from an earlier position;
            // the loop below shows it again on a match.
            holder.mCodeFailedLayout.setVisibility(View.GONE);
        }
        for (int i = 0; mCodeFailedArray != null && i < mCodeFailedArray.length; ++i) {
            // Casts the source to Image, so a code-failed array only works when T is Image.
            // Example: failed paths ["a","b"] and an item path "b" make the overlay visible.
            if (((Image)mSources[position]).path.equals(mCodeFailedArray[i])) {
                holder.mCodeFailedLayout.setVisibility(View.VISIBLE);
            }
        }

        loadImage(holder, mSources[position]);

        // On Lollipop and later, the first cell gets the shared-element transition name and a
        // one-shot pre-draw listener. That listener resumes the postponed enter transition, which
        // requires mContext to be an AppCompatActivity. The listener is added each time position 0
        // is bound and removes itself on its first draw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && position == 0) {
            final View thumbnail = convertView.findViewById(R.id.thumbnail);
            thumbnail.setTransitionName("share_view_name_photo_tab_fragment");
            holder.mThumbnail.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    thumbnail.getViewTreeObserver().removeOnPreDrawListener(this);
                    ((AppCompatActivity) mContext).startPostponedEnterTransition();
                    return true;
                }
            });
        }
        return convertView;
    }

    protected abstract Bitmap decodeThumbnail(T source, int width, int height);

    /**
     * Unlike the bucket grid, the scroll state is ignored here, so every cache miss tries to start
     * a task.
     */
    protected void loadImage(ViewHolder holder, T source) {
        Bitmap bitmap = ImageLoaderManager.getInstance().loadBitmapFromMemory(source.toString());
        if (bitmap != null) {
            holder.mThumbnail.setImageBitmap(bitmap);
        } else if (cancelPotentialTask(holder, source)) {
            LoadImageTask task = new LoadImageTask(holder);
            holder.mTaskRef = new WeakReference<LoadImageTask>(task);
            task.execute(source);
        }
    }

    /**
     * Same rule as the bucket grid: returns false if the live task already loads an equal source;
     * otherwise it cancels a task for another source and returns true.
     */
    private boolean cancelPotentialTask(ViewHolder holder, T source) {
        if (holder.mTaskRef != null) {
            LoadImageTask task = holder.mTaskRef.get();
            if (task != null) {
                if (task.mSource != null && task.mSource.equals(source)) {
                    // 当前任务正在加载所需的图片，因此无需重新创建新的任务
                    return false;
                } else {
                    // 当前任务需要加载其它图片，因此去除这个任务
                    task.cancel(true);
                }
            }
        }
        return true;
    }

    public void setItemLayoutRes(int res) {
        mLayoutResId = res;
    }

    public interface ItemCheckStateChangeListener {
        void onItemCheckStateChange(int position, boolean checked);
    }

    public void setItemCheckStateChangeListener(ItemCheckStateChangeListener listener) {
        mItemCheckStateChangeListener = listener;
    }

    public class ViewHolder {
        public ImageView mThumbnail;
        public ImageView mCheckBox;
        public RelativeLayout mCodeFailedLayout;
        public WeakReference<LoadImageTask> mTaskRef;

        protected ViewHolder() {
        }
    }

    private class LoadImageTask extends AsyncTask<T, Void, Bitmap> {
        WeakReference<ViewHolder> mHolderRef;
        T mSource;

        public LoadImageTask(ViewHolder holder) {
            mHolderRef = new WeakReference<ViewHolder>(holder);
        }

        @Override
        protected Bitmap doInBackground(T[] params) {
            mSource = params[0];
            // Decoded square at the current static sItemSize.
            return decodeThumbnail(mSource, sItemSize, sItemSize);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The bitmap is cached only when the task was not cancelled and decoding returned a
            // bitmap. This happens even if the holder has since moved on to another task.
            if (!isCancelled() && mHolderRef != null && bitmap != null) {
                ViewHolder holder = mHolderRef.get();
                if (holder != null && holder.mTaskRef != null && holder.mTaskRef.get() == this) {
                    holder.mThumbnail.setImageBitmap(bitmap);
                }
                ImageLoaderManager.getInstance().saveBitmapToMemory(mSource.toString(), bitmap);
            }
        }
    }

    /**
     * Toggles the tapped position, then redraws the checkbox at once, since getView is not rerun.
     * The first tap on any checkbox in this adapter uploads a single statistic event, with "2" for
     * photos and "3" otherwise. Check mode is turned on even when the tag is not an Integer.
     */
    private View.OnClickListener mOnCheckBoxClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ImageView.class.isInstance(v)) {
                Object tag = v.getTag();
                if (Integer.class.isInstance(tag)) {
                    //不重复统计
                    if (!mHasStatistic) {
                        mHasStatistic = true;
                        StatisticsHelper.getInstance().uploadBehaviorStatistic(
                                "pb_click_add_click_selebox",
                                "",
                                (mType == TYPE_PHOTOS ? "2" : "3")
                        );
                    }
                    final int position = (Integer) tag;
                    setChecked(position, !isChecked(position));
                    ((ImageView)v).setImageState(mCheckArray[position]? CHECK_STATE_SET : null, true);
                }
                setInCheckMode(true);
            }
        }
    };
}
