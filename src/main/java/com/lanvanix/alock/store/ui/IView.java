/*
 * Contract for a node in the store's view tree. ViewControlor calls initData and initIView while
 * it builds the tree, then calls onCreate on each node top-down. The parent and child accessors
 * let nodes walk the tree.
 */
package com.lanvanix.alock.store.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanvanix.alock.store.data.bean.ModelDataBean;

import java.util.List;

/**
 * The children list may be null when the node's data has no children.
 */
public interface IView {
    
    /**
     * 被创建
     */
    public void onCreate();
    
    /**
     * 初始化View
     */
    public View onCreateView(View convertView, ViewGroup parent);
    
    /**
     * 被展现
     */
    public void activate();
    
    /**
     * 被消失
     */
    public void deactivate();
    
    /**
     * 定义View层次结构上的父级
     */
    public IView getParentIView();
    
    /**
     * 定义View层次结构上的子级
     */
    public List<IView> getChildrenIViews();
    
    /**
     * 初始化View各种参数
     */
    void initIView(Context context, IView parentIView, List<IView> childrenIViews);
    
    /**
     * 初始化数据
     */
    void initData(ModelDataBean rootModelDataBean, ModelDataBean parentModelDataBean, ModelDataBean selfModelDataBean);
}
