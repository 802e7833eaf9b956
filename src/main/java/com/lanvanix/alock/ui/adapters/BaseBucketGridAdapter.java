/*
 * Shows a grid of bucket cells, each with a cover image, a title supplied by the subclass and a
 * "new" mask driven by mNewStateArray. getView reuses a ViewHolder, sets the loading placeholder,
 * then calls loadImage. loadImage first checks the shared ImageLoaderManager memory cache, keyed
 * by source.toString(). On a miss while the grid is not scrolling, it starts a LoadBucketTask that
 * decodes through the subclass's decodeThumbnail at mItemSize square and caches the result. Each
 * holder weakly tracks its latest task, so a recycled cell cancels the load it no longer needs and
 * ignores late results.
 */
package com.lanvanix.alock.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public abstract class BaseBucketGridAdapter<T> extends BaseGridAdapter<T> {

    /**
     * Parallel to mSources by position and sized once in the constructor, so setNewState with a
     * position at or past the original source count throws.
     */
    protected boolean[] mNewStateArray;
    private int mItemSize;

    public BaseBucketGridAdapter(Context context, int type, T[] sources) {
        super(context, type, sources);
        mNewStateArray = new boolean[sources.length];
        mItemSize = context.getResources().getDimensionPixelSize(R.dimen.media_bucket_cover_size);
        Arrays.fill(mNewStateArray, false);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, boolean isScrolled) {
        ViewHolder holder;

        // A recycled view whose tag is not this adapter's ViewHolder is not reused; a fresh item
        // view is inflated instead.
        if (convertView == null || ! ViewHolder.class.isInstance(convertView.getTag())) {
            holder = new ViewHolder();

            convertView = getItemView(position, parent);

            holder.mCover = (ImageView) convertView.findViewById(R.id.cover);
            holder.mTitle = (TextView) convertView.findViewById(R.id.name);

            holder.mNewMask = convertView.findViewById(R.id.new_mask);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mNewStateArray[position]) {
            holder.mNewMask.setVisibility(View.VISIBLE);
        } else {
            holder.mNewMask.setVisibility(View.INVISIBLE);
        }
        holder.mTitle.setText(getTitle(position));
        // Reset to the placeholder before loading so a recycled cell never keeps showing the
        // previous bucket's cover while the new one decodes.
        holder.mCover.setImageResource(R.drawable.loading_image);
        loadImage(holder, mSources[position], isScrolled);
        return convertView;
    }

    public void setNewState(int position, boolean isNew) {
        mNewStateArray[position] = isNew;
    }

    /**
     * 获取每个分类显示的标题
     */
    public abstract String getTitle(int position);

    protected void loadImage(ViewHolder holder, T source, boolean isScrolled) {
        if (source != null) {
            Bitmap bitmap = ImageLoaderManager.getInstance().loadBitmapFromMemory(source.toString());
            if (bitmap != null) {
                holder.mCover.setImageBitmap(bitmap);
            } else if (!isScrolled && cancelPotentialTask(holder, source)) {
                LoadBucketTask task = new LoadBucketTask(holder);
                holder.mTaskRef = new WeakReference<LoadBucketTask>(task);
                task.execute(source);
            }
        }
    }

    /**
     * Returns false only when the holder's live task is already loading an equal source, so no
     * duplicate task starts. Otherwise it cancels any task for a different source and returns
     * true. Example: a cell recycled from bucket A to bucket B cancels A's task and returns true.
     */
    private boolean cancelPotentialTask(ViewHolder holder, T image) {
        if (holder.mTaskRef != null) {
            LoadBucketTask task = holder.mTaskRef.get();
            if (task != null) {
                if (task.mSource != null && task.mSource.equals(image)) {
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

    public abstract Bitmap decodeThumbnail(T source, int width, int height);

    protected View getItemView(int position, ViewGroup parent) {
        View view;
        if (mType == TYPE_VIDEOS) {
            view = LayoutInflater.from(mContext).inflate(R.layout.video_bucket_grid_item, parent, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.photo_bucket_grid_item, parent, false);
        }
        return view;
    }

    public void setItemSize(int size) {
        mItemSize = size;
    }

    private class ViewHolder {
        ImageView mCover;
        TextView  mTitle;
        View mNewMask;

        /**
         * Weak so the holder does not keep a finished or cancelled task alive; onPostExecute
         * compares against it to detect a newer task.
         */
        WeakReference<LoadBucketTask> mTaskRef;
    }

    private class LoadBucketTask extends AsyncTask<T, Void, Void> {
        WeakReference<ViewHolder> mHolderRef;
        T mSource;
        Bitmap mThumbnail;
        int mPosition;

        public LoadBucketTask(ViewHolder holder) {
            mHolderRef = new WeakReference<ViewHolder>(holder);
        }

        public void setPosition(int position) {
            mPosition = position;
        }

        @Override
        protected Void doInBackground(T... params) {
            mSource = params[0];
            // Runs off the UI thread and reads mItemSize when it runs, so setItemSize only affects
            // tasks that decode after the call. The result is cached even if the task was
            // cancelled meanwhile.
            mThumbnail = decodeThumbnail(mSource, mItemSize, mItemSize);
            ImageLoaderManager.getInstance().saveBitmapToMemory(mSource.toString(), mThumbnail);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if (!isCancelled() && mHolderRef != null && mThumbnail != null) {
                ViewHolder holder = mHolderRef.get();
                // The identity check drops results from a task that was replaced by a newer one on
                // the same holder after the view was recycled.
                if (holder != null && holder.mTaskRef.get() == this) {
                    holder.mCover.setImageBitmap(mThumbnail);
                }
            }
        }
    }
}
