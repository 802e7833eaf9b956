/*
 * Loads a store module's paged content. onCreate fetches page 1 only if no content is held yet,
 * and requestNextPageData fetches the next page while one remains. The load callbacks merge the
 * result on the UI thread, then call one of the three abstract hooks. All entry points share
 * mIsRequesting, so only one request runs at a time.
 */
package com.lanvanix.alock.store.ui;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.store.data.StoreDataLoader;
import com.lanvanix.alock.store.data.StoreDataManager;
import com.lanvanix.alock.store.data.bean.ModelDataBean;

public abstract class AbstractContentIView extends AbstractIView implements StoreDataLoader.OnStoreDataLoadListener {
    
    /**
     * Set before each request and cleared only after the subclass hook runs, so calls made while a
     * load is in flight are ignored.
     */
    private boolean mIsRequesting = false;
    
    @Override
    public void onCreate() {
        if (mSelfDataBean.contentResourceBeans == null && !mIsRequesting) {
            mIsRequesting = true;
            StoreDataManager.requestData(1, mSelfDataBean.moduleId, 0, this);
        }
    }
    
    @Override
    public void loadFinish(final ModelDataBean data) {
        LockerApp.postRunInUiThread(new Runnable() {
            @Override
            public void run() {
                // The first load replaces the whole bean; later loads append only a newer page.
                // For example, holding page 2, a page 3 result is added, while a late second page
                // 2 is dropped but still reported as finished.
                if (mSelfDataBean.contentResourceBeans == null) {
                    mSelfDataBean = data;
                } else {
                    if (data.pageId > mSelfDataBean.pageId) {
                        mSelfDataBean.pageId = data.pageId;
                        mSelfDataBean.pages = data.pages;
                        mSelfDataBean.contentResourceBeans.addAll(data.contentResourceBeans);
                    }
                }
                loadDataFinish();
                mIsRequesting = false;
            }
        });
    }

    @Override
    public void loadError() {
        LockerApp.postRunInUiThread(new Runnable() {
            @Override
            public void run() {
                loadDataError();
                mIsRequesting = false;
            };
        });
    }
    
    /**
     * 请求下一页数据
     */
    public void requestNextPageData() {
        if (!mIsRequesting) {
            mIsRequesting = true;
            // With pages 5 and pageId 5 nothing is left, so the hook fires and the flag resets
            // without a request.
            if (mSelfDataBean.pages > mSelfDataBean.pageId) {
                StoreDataManager.requestData(mSelfDataBean.pageId + 1, mSelfDataBean.moduleId, 0, this);
            } else {
                notNextPageData();
                mIsRequesting = false;
            }
        }
    }
    
    public abstract void loadDataFinish();
    
    public abstract void loadDataError();
    
    public abstract void notNextPageData();
}
