/*
 * Hosts child views as pages of a ViewPager with a tab strip and keeps only the current page's
 * child active. onCreateView inflates or reuses the layout, picks the starting page from the child
 * module marked firstScreen, creates or refreshes the pager adapter and reports a show statistic.
 * The page change listener, activate and deactivate all go through the adapter's statusChange,
 * which activates the child at the selected index and deactivates the rest.
 */
package com.lanvanix.alock.store.ui.iview;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.widget.CustomBasePagerAdapter;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.store.data.bean.ModelDataBean;
import com.lanvanix.alock.store.ui.AbstractIView;
import com.lanvanix.alock.store.ui.IView;

public class TabIView extends AbstractIView {

    private SmartTabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Index of the current page; the adapter uses it to pick the active child, statisticsShow to
     * pick the module.
     */
    private int mCurrPageIndex;
    private MyAdapter myAdapter;

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Acts only once scrolling has settled exactly on a page (offset 0) other than the
            // current one, so each page change is handled once.
            if (position != mCurrPageIndex && positionOffset == 0) {
                mCurrPageIndex = position;
                myAdapter.statusChange();
                statisticsShow();
            }
        }
    };

    public int getCurrPageIndex() {
        return mCurrPageIndex;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void activate() {
        if (myAdapter != null) {
            myAdapter.statusChange();
        }
    }

    @Override
    public void deactivate() {
        if (myAdapter != null) {
            // Passing -1 matches no index, so every child is deactivated.
            myAdapter.statusChange(-1);
        }
    }


    @Override
    public View onCreateView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.iview_tab, parent, false);
        }
        // Child views are looked up once and kept, even if later calls pass a different
        // convertView.
        if (mTabLayout == null) {
            mTabLayout = (SmartTabLayout) convertView.findViewById(R.id.tab);
        }
        if (mViewPager == null) {
            mViewPager = (ViewPager) convertView.findViewById(R.id.pager);
            mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        }
        // If several modules have firstScreen 1 the last one wins; if none do, mCurrPageIndex
        // keeps its previous value, 0 at first.
        for (int i = 0; i < mSelfDataBean.childModelDataBeans.size(); i++) {
            ModelDataBean bean = mSelfDataBean.childModelDataBeans.get(i);
            if (bean.firstScreen == 1) {
                mViewPager.setCurrentItem(i);
                mCurrPageIndex = i;
            }
        }
        // The adapter is created and bound to the pager and tabs once; later calls only refresh
        // it.
        if (myAdapter == null) {
            myAdapter = new MyAdapter();
            mViewPager.setAdapter(myAdapter);
            mTabLayout.setViewPager(mViewPager);
        } else {
            myAdapter.notifyDataSetChanged();
        }
        // Set again after an adapter is attached, since the call inside the loop may run before
        // any adapter exists.
        mViewPager.setCurrentItem(mCurrPageIndex);
        statisticsShow();
        return convertView;
    }

    private void statisticsShow() {
        // Any exception, such as an index outside childModelDataBeans, is printed and skipped so
        // reporting never interrupts display.
        try {
            ModelDataBean bean = mSelfDataBean.childModelDataBeans.get(mCurrPageIndex);
            StatisticsHelper.getInstance().uploadCommerceStatistics("h000", null, "1",
                    "" + bean.moduleId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public class MyAdapter extends CustomBasePagerAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each page's child is activated or deactivated before its view is built, so it
            // renders in the matching state.
            IView iView = (IView) getChildrenIViews().get(position);
            if (mCurrPageIndex == position) {
                iView.activate();
            } else {
                iView.deactivate();
            }
            return iView.onCreateView(convertView, parent);
        }

        public void statusChange() {
            statusChange(mCurrPageIndex);
        }

        public void statusChange(int selectPager) {
            // Walks every child, activating at most the one at selectPager.
            for (int i = 0; i < getCount(); i++) {
                IView iView = (IView) getChildrenIViews().get(i);
                if (selectPager == i) {
                    iView.activate();
                } else {
                    iView.deactivate();
                }
            }
        }

        @Override
        public int getCount() {
            return getChildrenIViews().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mSelfDataBean.childModelDataBeans.get(position).moduleName;
        }
    }
}
