/*
 * Shows a content module's resources as a paged grid of wallpaper thumbnails and asks for the next
 * page when the grid is scrolled to its end. onCreateView inflates and wires the grid once and
 * keeps it. On the first layout pass it sizes every cell from the grid width and gives that size
 * to the inner adapter. activate and deactivate flip a flag that getView reads to either load
 * previews and download counts or blank them. The adapter reads mSelfDataBean.contentResourceBeans
 * directly, so loadDataFinish only has to notify it.
 */
package com.lanvanix.alock.store.ui.iview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.widget.CustomBaseAdapter;
import com.lanvanix.alock.common.widget.LoaderImage;
import com.lanvanix.alock.common.widget.PageGridView;
import com.lanvanix.alock.common.widget.PageListView;
import com.lanvanix.alock.store.data.ImageUrlHelper;
import com.lanvanix.alock.store.data.bean.ContentResourceBean;
import com.lanvanix.alock.store.ui.AbstractContentIView;
import com.lanvanix.alock.store.ui.StoreClickHelper;

/**
 * 大小格子  展现    支持多页滑动加载
 */
public class GridIView extends AbstractContentIView implements PageListView.OnScrollEndListener {
    private PageGridView mPageGridView;
    /**
     * Set by activate and cleared by deactivate; while false, getView loads no image and shows "0"
     * as the count.
     */
    private boolean mIsActivate;
    private MyAdapter myAdapter;
    /**
     * Starts true so reaching the end keeps requesting pages until notNextPageData reports there
     * are none left.
     */
    private boolean mIsNextPage = true;
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores positions beyond the adapter's current count, then hands the whole list and
            // the index to the click helper.
            if (myAdapter != null && myAdapter.getCount() > position) {
                StoreClickHelper.clickListPage(mContext, mSelfDataBean.contentResourceBeans, position);
            }
        }
    };


    @Override
    public View onCreateView(View convertView, ViewGroup parent) {
        // The grid is inflated and wired only on the first call; later calls ignore convertView
        // and return the same grid.
        if (mPageGridView == null) {
            mPageGridView = (PageGridView) LayoutInflater.from(mContext).inflate(R.layout.iview_grid, parent, false);
            mPageGridView.setOnScrollEndListener(this);
            // Cell size needs the grid's measured width, so it waits for a global layout pass.
            mPageGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int width = mPageGridView.getWidth();
                            int numColumns = mPageGridView.getNumColumns();
                            int spacing = mContext.getResources().getDimensionPixelSize(R.dimen.store_wallpaper_item_gap);
                            // Each cell gets the width left after numColumns + 1 gaps, split
                            // evenly; e.g. a 1080 px grid with 3 columns and 12 px gaps gives
                            // (1080 - 48) / 3 = 344 px.
                            width = (width - spacing * (numColumns + 1)) / numColumns;

                            int dWidth = mContext.getResources().getDimensionPixelSize(R.dimen.store_wallpaper_item_width);
                            int dHeight = mContext.getResources().getDimensionPixelSize(R.dimen.store_wallpaper_item_height);
                            // Height keeps the ratio of the item height and width dimensions; e.g.
                            // dimensions of 100 by 150 turn a 344 px width into 344 * 150 / 100 =
                            // 516 px, truncated by integer division.
                            int height = width * dHeight / dWidth;
                            if (myAdapter != null) {
                                myAdapter.mItemWidth = width;
                                myAdapter.mItemHeight = height;
                                myAdapter.notifyDataSetChanged();
                            }
                            // Removed after its first run so the size is computed once rather than
                            // on every later layout.
                            mPageGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
            mPageGridView.setOnItemClickListener(mOnItemClickListener);
            // Reuses an adapter the grid already carries; otherwise attaches the held adapter,
            // creating it on first use.
            if (MyAdapter.class.isInstance(mPageGridView.getAdapter())) {
                myAdapter = (MyAdapter) mPageGridView.getAdapter();
                myAdapter.notifyDataSetChanged();
            } else {
                if (myAdapter == null) {
                    myAdapter = new MyAdapter();
                }
                mPageGridView.setAdapter(myAdapter);
            }
        }
        return mPageGridView;
    }

    @Override
    public void activate() {
        mIsActivate = true;
        if (myAdapter != null) {
            // Invalidating makes the grid rebuild its cells so getView redraws them under the new
            // flag.
            myAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void deactivate() {
        mIsActivate = false;
        if (myAdapter != null) {
            myAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void loadDataFinish() {
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadDataError() {
    }

    @Override
    public void notNextPageData() {
        // Nothing shown sets this back to true, so page requests stop for the life of this view.
        mIsNextPage = false;
    }


    /**
     * Called by the grid when scrolled to its end; requests the next page only while more pages
     * are expected.
     */
    @Override
    public void onScrollEnd() {
        if (mIsNextPage) {//多页滑动加载
            requestNextPageData();
        }
    }

    /**
     * Inner class so it can read mSelfDataBean and mIsActivate of the enclosing view directly.
     */
    public class MyAdapter extends CustomBaseAdapter {

        /**
         * Cell size in pixels written by the layout listener; both stay 0 until the first layout
         * pass.
         */
        int mItemWidth;
        int mItemHeight;

        @Override
        public View getView(int position, View convertView, ViewGroup parent, boolean isScrolled) {
            // Cells are inflated only when no recycled view is passed in; child views are looked
            // up on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.store_wallpaper_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.download_count);
            LoaderImage loaderImage = (LoaderImage) convertView.findViewById(R.id.wallpaper_item);
            ViewGroup.LayoutParams layoutParams = loaderImage.getLayoutParams();
            // Applies the computed cell size to the image, creating layout params when it has none
            // yet.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(mItemWidth, mItemHeight);
            } else {
                layoutParams.width = mItemWidth;
                layoutParams.height = mItemHeight;
            }
            loaderImage.setLayoutParams(layoutParams);
            if (mIsActivate) {
                // Requests the preview sized for a third of the screen width; isScrolled is passed
                // through to the image loader.
                loaderImage.setImageURI(ImageUrlHelper.getUrl(mContext.getResources().getDisplayMetrics().widthPixels / 3,
                        this.getItem(position).contentInfoBean.preview), isScrolled);
                // Falls back to a single space when the bean or its info is missing, so a recycled
                // cell never keeps an old count.
                String downCount = " ";
                if (mSelfDataBean != null && mSelfDataBean.contentResourceBeans != null) {
                    ContentResourceBean contentResourceBean = mSelfDataBean.contentResourceBeans.get(position);
                    if (contentResourceBean != null && contentResourceBean.contentInfoBean != null) {
                        downCount = String.valueOf(contentResourceBean.contentInfoBean.downloadCount);
                    }
                }
                textView.setText(downCount);
            } else {
                loaderImage.setImageURI(null, isScrolled);
                textView.setText("0");
            }
            return convertView;
        }

        @Override
        public int getCount() {
            int count = 0;
            // Assumes mSelfDataBean is set; a null resource list counts as empty.
            if (mSelfDataBean.contentResourceBeans != null) {
                count = mSelfDataBean.contentResourceBeans.size();
            }
            return count;
        }

        @Override
        public ContentResourceBean getItem(int position) {
            return mSelfDataBean.contentResourceBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow list order rather than the items.
            return position;
        }

    }
}
