/*
 * Base IView that stores what ViewControlor hands each node: the context and tree links from
 * initIView, and the root, parent and own data beans from initData. Subclasses read these fields
 * directly, and they stay null until both init calls have run.
 */
package com.lanvanix.alock.store.ui;

import android.content.Context;

import com.lanvanix.alock.store.data.bean.ModelDataBean;

import java.util.List;

public abstract class AbstractIView implements IView {
    
    protected Context mContext = null;
    /**
     * 父级IView
     */
    protected IView   mParentIView;
    
    /**
     * 子级IView
     */
    protected List<IView> mChildrenIViews;
    
    protected ModelDataBean mRootDataBean;
    protected ModelDataBean mParentDataBean;
    /**
     * Public, and replaced as a whole by AbstractContentIView when its first page arrives.
     */
    public ModelDataBean mSelfDataBean;

    @Override
    public IView getParentIView() {
        return mParentIView;
    }

    @Override
    public List<IView> getChildrenIViews() {
        return mChildrenIViews;
    }

    @Override
    public void initIView(Context context, IView parentIView, List<IView> childrenIViews) {
        mContext = context;
        mParentIView = parentIView;
        mChildrenIViews = childrenIViews;
    }

    @Override
    public void initData(ModelDataBean rootModelDataBean, ModelDataBean parentModelDataBean, ModelDataBean selfModelDataBean) {
        mRootDataBean = rootModelDataBean;
        mParentDataBean = parentModelDataBean;
        mSelfDataBean = selfModelDataBean;
    }
}
