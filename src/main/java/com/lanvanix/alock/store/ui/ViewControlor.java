/*
 * Builds a tree of IView nodes from a tree of ModelDataBean. Each bean's layout and dataType pair
 * picks a class from ViewEnum, which is created by reflection. buildView recurses depth-first and
 * builds the children before initializing the parent. buildFinish then calls onCreate
 * parents-first. A bean whose pair matches no entry yields null and is left out, along with its
 * whole subtree.
 */
package com.lanvanix.alock.store.ui;

import android.content.Context;

import com.lanvanix.alock.store.data.bean.ModelDataBean;
import com.lanvanix.alock.store.ui.iview.GridIView;
import com.lanvanix.alock.store.ui.iview.LinearIView;
import com.lanvanix.alock.store.ui.iview.TabIView;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>类描述: 负责完成集合,gridview, 单独类型控件判断加载
 */
public class ViewControlor {
    
    /**
     * Maps a layout and dataType pair to an IView class. Each class needs an accessible
     * no-argument constructor for newInstance.
     */
    public enum ViewEnum {
        TAB(1/*Layout*/, 1/*DataType*/, TabIView.class), 
        GRID(6/*Layout*/, 2/*DataType*/, GridIView.class), 
        LINEAR(9/*Layout*/, 2/*DataType*/, LinearIView.class); 
        private Class<? extends AbstractIView> mCls;
        
        private int mLayout;
        
        private int mDataType;
        
        private ViewEnum(int layout, int dataType, Class<? extends AbstractIView> cls) {
            mLayout = layout;
            mDataType = dataType;
            mCls = cls;
        }
        
        /**
         * A linear scan that returns the first match. For example, layout 6 with dataType 2 gives
         * GRID, while layout 6 with dataType 1 gives null.
         */
        public static ViewEnum findViewEnum(int layout, int dataType) {
            ViewEnum[] viewEnums = ViewEnum.values();
            for (ViewEnum viewEnum : viewEnums) {
                if ((dataType == viewEnum.mDataType) && (viewEnum.mLayout == layout)) {
                    return viewEnum;
                }
            }
            return null;
        }
        
        public static IView findIView(int layout, int dataType) {
            ViewEnum viewEnum = findViewEnum(layout, dataType);
            if (viewEnum != null) {
                try {
                    return viewEnum.mCls.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
    
    /**
     * 根据ModelDataBean的layout搭建控件视图层次结构
     */
    public static IView buildView(Context context, ModelDataBean rootModelDataBean) {
        // The root bean serves as both root and current data, with no parent view or parent bean.
        IView rootIView = buildView(context, null, rootModelDataBean, null, rootModelDataBean);
        buildFinish(rootIView);
        return rootIView;
    }
    
    public static IView buildView(Context context, IView parentIView, ModelDataBean rootModelDataBean, ModelDataBean parentModelDataBean, ModelDataBean currentModelDataBean) {
        IView currIView = ViewEnum.findIView(currentModelDataBean.layout, currentModelDataBean.dataType);
        if (currIView != null) {
            List<IView> childrenIViews = null;
            // The list stays null when the bean has no child list, but it is empty if every child
            // is unmatched.
            if (currentModelDataBean.childModelDataBeans != null) {
                childrenIViews = new ArrayList<IView>();
                for (ModelDataBean childModelDataBean : currentModelDataBean.childModelDataBeans) {
                    IView childrenIView = buildView(context, currIView, rootModelDataBean, currentModelDataBean, childModelDataBean);
                    if (childrenIView != null) {
                        childrenIViews.add(childrenIView);
                    }
                }
            }
            // onCreate waits for buildFinish, so every node's data and links are set before any
            // onCreate runs.
            currIView.initData(rootModelDataBean, parentModelDataBean, currentModelDataBean);
            currIView.initIView(context, parentIView, childrenIViews);
        }
        return currIView;
    }
    
    public static void buildFinish(IView iview) {
        if (iview != null) {
            iview.onCreate();
            List<IView> children = iview.getChildrenIViews();
            if (children != null) {
                for (IView child : children) {
                    buildFinish(child);
                }
            }
        }
        
    }
}
