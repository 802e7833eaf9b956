/*
 * Hosts the navigation drawer. It inflates drawer_layout and hands the content group to
 * DrawerDataBinder together with an internal click listener and the first selected id. A tap on an
 * item is first recorded with DrawerDataBinder.statisticClick and then passed by id to the
 * OnItemClickListener, if one is set. Red dots on the theme, about, settings and Facebook items
 * follow NewFeatureManager. They are set from its current state when the view is attached, then
 * updated through an observer that is registered on attach and removed on detach.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvanix.alock.R;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.newfeature.BaseNewFeature;
import com.lanvanix.alock.newfeature.INewFeature;
import com.lanvanix.alock.newfeature.NewFaceBookFeature;
import com.lanvanix.alock.newfeature.NewFeatureFactory;
import com.lanvanix.alock.newfeature.NewFeatureManager;
import com.lanvanix.alock.newfeature.NewSettingsFeature;
import com.lanvanix.alock.newfeature.NewThemeFeature;
import com.lanvanix.alock.newfeature.NewVersionFeature;
import com.lanvanix.alock.newfeature.ThemeStoreFeature;
import com.lanvanix.alock.ui.model.DrawerDataBinder;

public class DrawerView extends FrameLayout {

    private ViewGroup mRootViewGroup;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The click is recorded for statistics even when no outside listener is set.
     */
    private View.OnClickListener mInnerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            DrawerDataBinder.statisticClick(id);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v.getId());
            }
        }
    };

    /**
     * This must match the item that initDrawData marks as checked, because selectItem passes it as
     * the previous selection.
     */
    private int mCurrentSelectedItemId = R.id.navi_drawer_app_settings;
    private int mAccountType = 3;

    public DrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public DrawerView(Context context) {
        this(context, null);
    }

    public DrawerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        int normalTitleColor = getResources().getColor(R.color.drawer_item_text);
        int checkedTitleColor = getResources().getColor(R.color.drawer_item_text_checked);

        LayoutInflater.from(context).inflate(R.layout.drawer_layout, this, true);
        mRootViewGroup = (ViewGroup) findViewById(R.id.drawer_layout_content);
        // The colours are read before inflation so the binder can style every item as it sets them
        // up.
        DrawerDataBinder.initDrawData(mRootViewGroup, mInnerListener, mCurrentSelectedItemId, normalTitleColor, checkedTitleColor);

        // Setting a listener also makes the root clickable, so taps on empty parts of the drawer
        // are consumed here.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing, just intercept the event
            }
        });

        mAccountType = LockerAccountManager.getInstance().getCurrentAccount();
    }

    /**
     * Only the account types 2 to 5 are accepted; any other value throws IllegalArgumentException.
     */
    public void setAccountType(int accountType) {
        mAccountType = accountType;
        switch (mAccountType) {
            case 2:
            case 3:
            case 4:
            case 5:
                break;

            default:
                throw new IllegalArgumentException("unkown account type: " + accountType);
        }
    }

    public void selectItem(int itemId) {
        // The binder gets the old id and the new id so it can switch the checked item. The field
        // is updated afterwards, so the next call has this id as the previous one.
        DrawerDataBinder.updateDrawer(mRootViewGroup, mCurrentSelectedItemId, itemId);
        mCurrentSelectedItemId = itemId;
    }

    /**
     * Both theme features share the theme item; a feature of any other type changes nothing.
     */
    private void setDotVisible(INewFeature feature, boolean isVisible) {
        if (NewThemeFeature.class.isInstance(feature) || ThemeStoreFeature.class.isInstance(feature)) {
            DrawerDataBinder.setRedDotVisible(mRootViewGroup, R.id.navi_drawer_theme, isVisible);
        } else if (NewVersionFeature.class.isInstance(feature)) {
            DrawerDataBinder.setRedDotVisible(mRootViewGroup, R.id.navi_drawer_about, isVisible);
        } else if (NewSettingsFeature.class.isInstance(feature)) {
            DrawerDataBinder.setRedDotVisible(mRootViewGroup, R.id.navi_drawer_settings, isVisible);
        } else if (NewFaceBookFeature.class.isInstance(feature)) {
            DrawerDataBinder.setRedDotVisible(mRootViewGroup, R.id.navi_drawer_face_book, isVisible);
        }
    }

    /**
     * This only turns dots on. A dot that is already showing stays until the observer reports the
     * feature as gone.
     */
    private void initDots() {
        if (NewFeatureManager.hasNewFeature(NewFeatureFactory.FEATURE_NEW_THEME)
                || NewFeatureManager.hasNewFeature(NewFeatureFactory.FEATURE_THEME_STORE)) {
            DrawerDataBinder.setRedDotVisible(mRootViewGroup, R.id.navi_drawer_theme, true);
        }
        if (NewFeatureManager.hasNewFeature(NewFeatureFactory.FEATURE_NEW_VERSION)) {
            DrawerDataBinder.setRedDotVisible(mRootViewGroup, R.id.navi_drawer_about, true);
        }
        if (NewFeatureManager.hasNewFeature(NewFeatureFactory.FEATURE_NEW_SETTINGS)) {
            DrawerDataBinder.setRedDotVisible(mRootViewGroup, R.id.navi_drawer_settings, true);
        }
        if (NewFeatureManager.hasNewFeature(NewFeatureFactory.FEATURE_FACE_BOOK)) {
            DrawerDataBinder.setRedDotVisible(mRootViewGroup, R.id.navi_drawer_face_book, true);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The dots are synced before the observer is added, so the current state is shown and
        // later changes come from callbacks.
        initDots();
        NewFeatureManager.addObserver(mFeatureStateObserver,
                NewFeatureFactory.FEATURE_NEW_THEME,
                NewFeatureFactory.FEATURE_NEW_VERSION,
                NewFeatureFactory.FEATURE_THEME_STORE,
                NewFeatureFactory.FEATURE_FACE_BOOK,
                NewFeatureFactory.FEATURE_NEW_SETTINGS
        );
    }

    @Override
    protected void onDetachedFromWindow() {
        // The observer is removed first so the manager no longer calls back into a view that has
        // left the window.
        NewFeatureManager.removeObserver(mFeatureStateObserver);
        super.onDetachedFromWindow();
    }

    private INewFeature.FeatureStateObserver mFeatureStateObserver = new INewFeature.FeatureStateObserver() {
        @Override
        public void onFeatureStateChange(BaseNewFeature feature, boolean hasNewFeatureOrNot) {
            // Only features the manager counts as drawer features change a dot.
            if (NewFeatureManager.isDrawerFeature(feature)) {
                setDotVisible(feature, hasNewFeatureOrNot);
            }
        }
    };

    public interface OnItemClickListener {
        void onItemClick(int itemId);
    }
}
