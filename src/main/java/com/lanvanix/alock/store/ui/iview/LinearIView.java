/*
 * Shows a content module's resources as a vertical paged list of theme banners and requests the
 * next page when the list reaches its end. onCreateView inflates and wires the list once, then
 * attaches an inner adapter that reads mSelfDataBean.contentResourceBeans directly. activate and
 * deactivate decide whether rows load banner and label images, invalidating the data set so rows
 * are rebuilt; download counts are shown in both states. loadDataFinish refreshes rows after new
 * data, and notNextPageData stops further page requests.
 */
package com.lanvanix.alock.store.ui.iview;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.widget.CustomBaseAdapter;
import com.lanvanix.alock.common.widget.LoaderImage;
import com.lanvanix.alock.common.widget.PageListView;
import com.lanvanix.alock.store.data.ImageUrlHelper;
import com.lanvanix.alock.store.data.bean.ContentResourceBean;
import com.lanvanix.alock.store.ui.AbstractContentIView;
import com.lanvanix.alock.store.ui.StoreClickHelper;

/**
 * 线性展现数据   支持翻页加载
 */
public class LinearIView extends AbstractContentIView implements PageListView.OnScrollEndListener {

    private PageListView mPageListView;
    /**
     * Read by getView: while false, banner and label images are cleared instead of loaded.
     */
    private boolean mIsActivate;
    /**
     * True until notNextPageData; onScrollEnd checks it before each next-page request.
     */
    private boolean mIsNextPage = true;
    private MyAdapter myAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores positions beyond the adapter's current count before passing the list and
            // index to the click helper.
            if (myAdapter != null && myAdapter.getCount() > position) {
                StoreClickHelper.clickListPage(mContext, mSelfDataBean.contentResourceBeans, position);
            }
        }
    };

    @Override
    public View onCreateView(View convertView, ViewGroup parent) {
        // Builds the list only on the first call; convertView is ignored and the same list is
        // returned every time.
        if (mPageListView == null) {
            mPageListView = (PageListView) LayoutInflater.from(mContext).inflate(R.layout.iview_linear, parent, false);
            mPageListView.setOnItemClickListener(mOnItemClickListener);
            mPageListView.setOnScrollEndListener(this);
            // Keeps an adapter already on the list; otherwise attaches the held adapter, creating
            // it on first use.
            if (MyAdapter.class.isInstance(mPageListView.getAdapter())) {
                myAdapter = (MyAdapter) mPageListView.getAdapter();
                myAdapter.notifyDataSetChanged();
            } else {
                if (myAdapter == null) {
                    myAdapter = new MyAdapter();
                }
                mPageListView.setAdapter(myAdapter);
            }
        }
        return mPageListView;

    }

    @Override
    public void loadDataFinish() {
        // Rows read the shared list on demand, so a notify is all that is needed after a page
        // arrives.
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadDataError() {
    }

    @Override
    public void notNextPageData() {//没有多页数据了
        mIsNextPage = false;
    }


    /**
     * Invalidation makes the list rebuild its rows so images load under the new flag.
     */
    @Override
    public void activate() {
        mIsActivate = true;
        if (myAdapter != null) {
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

    /**
     * Called by the list at its end; asks for another page only while more pages are expected.
     */
    @Override
    public void onScrollEnd() {
        if (mIsNextPage) {//多页存在   就去加载多页数据
            requestNextPageData();
        }
    }


    /**
     * Inner class so rows can read mSelfDataBean and mIsActivate of the enclosing view.
     */
    public class MyAdapter extends CustomBaseAdapter {

        /**
         * Height-to-width ratio of the theme item dimensions; e.g. a 300 height and 600 width give
         * 0.5.
         */
        final float mScale;

        public MyAdapter() {
            Resources resources = mContext.getResources();
            mScale = resources.getDimension(R.dimen.store_theme_item_height) / resources.getDimension(R.dimen.store_theme_item_width);
        }

        /**
         * Holds a row's child views in its tag so recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            LoaderImage mBanner;
            LoaderImage mLabel;
            TextView mDownloadCount;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, boolean isScrolled) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.store_theme_item, parent, false);
                holder.mBanner = (LoaderImage) convertView.findViewById(R.id.banner);
                holder.mLabel = (LoaderImage) convertView.findViewById(R.id.label);
                holder.mDownloadCount = (TextView) convertView.findViewById(R.id.download_count);

                // Only newly inflated rows get this listener; it runs once per row because it
                // removes itself after setting the height.
                holder.mBanner.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                ViewGroup.LayoutParams params = holder.mBanner.getLayoutParams();
                                // The banner height follows its measured width; e.g. 1000 px wide
                                // with mScale 0.5 becomes 500 px, the cast truncating.
                                params.height = (int) (holder.mBanner.getWidth() * mScale);
                                holder.mBanner.setLayoutParams(params);
                                holder.mBanner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ContentResourceBean resBean = getItem(position);
            if (mIsActivate) {
                // The banner is requested at full screen width; the label image uses its URL as
                // given.
                holder.mBanner.setImageURI(ImageUrlHelper.getUrl(mContext.getResources().getDisplayMetrics().widthPixels,
                        resBean.banner), isScrolled);
                holder.mLabel.setImageURI(resBean.superScriptUrl, isScrolled);
            } else {
                holder.mBanner.setImageURI(null, isScrolled);
                holder.mLabel.setImageURI(null, isScrolled);
            }
            {
                // The count is set in both states, with a single space when the bean has no info.
                holder.mDownloadCount.setText(resBean.contentInfoBean == null ? " "
                        : "" + resBean.contentInfoBean.downloadCount);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // A null list counts as empty; mSelfDataBean must already be set.
            return mSelfDataBean.contentResourceBeans == null ? 0 : mSelfDataBean.contentResourceBeans.size();
        }

        @Override
        public ContentResourceBean getItem(int position) {
            return mSelfDataBean.contentResourceBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }
}
