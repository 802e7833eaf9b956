/*
 * Floating add button over a ViewPager: pages 1 and 2 are the photo and video pages, and page 0
 * hides the button. addViewPagerListener attaches a listener that scales the button during swipes
 * and records the selected page in mCurrentTab. A tap then opens MediaViewActivity in local-photo
 * or local-video mode for that page. A more menu is hidden at inflation and handed out through
 * getMoreMenu.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvanix.alock.R;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.common.widget.cornerstaightmenu.CornerStraightMenu;
import com.lanvanix.alock.mediavault.activities.MediaViewActivity;
import com.lanvanix.alock.statistics.StatisticsHelper;

public class MainFragmentFloatingButton extends RelativeLayout {
    private static final int PHOTOS_TAB = 1;    //照片页
    private static final int VIDEOS_TAB = 2;    //视频页

    private ImageView mAddButton;               // + 按钮
    private CornerStraightMenu mMoreMenu;       //"更多"菜单按钮
    /**
     * Starts at 0, so taps before any page selection do nothing.
     */
    private int mCurrentTab;                    //记录当前Tab

    public MainFragmentFloatingButton(Context context) {
        super(context);
    }

    public MainFragmentFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainFragmentFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        //初始化"更多"菜单
        mMoreMenu = (CornerStraightMenu) findViewById(R.id.more_menu);
        mMoreMenu.setVisibility(View.GONE);

        mAddButton = (ImageView) findViewById(R.id.btn_add);
        mAddButton.setOnClickListener(mClickListener);
    }

    /**
     * 设置ViewPager的PageChangeListener
     * <p>
     * 控制添加按钮
     */
    public void addViewPagerListener(ViewPager viewPager) {
        // Must be called for the button to react to paging; without it mCurrentTab stays 0 and the
        // button never scales.
        viewPager.addOnPageChangeListener(new InternalViewPagerListener());
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            setButtonStatus(position, positionOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {

            mCurrentTab = position;
            // Pages 1 and above show the button at full visibility; page 0 hides it but keeps its
            // layout space.
            if (position >= 1) {
                mAddButton.setVisibility(View.VISIBLE);
            } else {
                mAddButton.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * 处理 + 按键浮动效果的地方.
     */
    private void setButtonStatus(int position, float positionOffset) {
        // Swiping from page 0: at offset 0.75 the button appears at scale 0.5, and at 0.5 or below
        // it is hidden.
        if (position == 0) {
            //添加按钮的动画效果,在偏移量>0.5的时候设置为可见,然后设置缩放系数.
            if (positionOffset > 0.5) {
                float scaleRatio = 2 * positionOffset - 1;
                mAddButton.setVisibility(View.VISIBLE);
                mAddButton.setScaleX(scaleRatio);
                mAddButton.setScaleY(scaleRatio);
            } else {
                mAddButton.setVisibility(View.INVISIBLE);
            }
        }
        // Swiping between pages 1 and 2: offset 0.25 gives scale 0.5, offset 0.5 gives 0 from
        // either branch, and 0.75 gives 0.5 again. Swipes from any other position leave the button
        // unchanged.
        if (position == 1) {

            //第二,三页(图片页和视频页)之间滚动时,按钮先缩小再放大.
            if (positionOffset > 0.5) {
                float scaleRatio = 2 * positionOffset - 1;
                mAddButton.setScaleX(scaleRatio);
                mAddButton.setScaleY(scaleRatio);
            } else {
                float scaleRatio = 1 - 2 * positionOffset;
                mAddButton.setScaleX(scaleRatio);
                mAddButton.setScaleY(scaleRatio);
            }
        }
    }


    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any tab other than photos or videos is ignored.
            if (mCurrentTab == PHOTOS_TAB) {
                addLocalPhotos();
            } else if (mCurrentTab == VIDEOS_TAB) {
                addLocalVideos();
            }
        }
    };


    public View getMoreMenu() {
        return mMoreMenu;
    }

    private void addLocalPhotos() {
        StatisticsHelper.getInstance().uploadBehaviorStatistic("pb_click_add", "", "2");
        // An account value of 4 is switched to 3 and a toast is shown before the picker opens.
        if (LockerAccountManager.getInstance().getCurrentAccount() == 4) {
            LockerAccountManager.getInstance().setCurrentAccount(3, true);
            Toast.makeText(getContext(), R.string.auto_change_to_general_tip, Toast.LENGTH_SHORT).show();
        }
        // Opens the picker in local-photo mode. The cast below requires an AppCompatActivity host
        // so that the fold animation can replace the default transition.
        Intent addPhotosToMediaVault = new Intent(getContext(), MediaViewActivity.class);
        addPhotosToMediaVault.putExtra("type_tag", MediaViewActivity.TYPE_VIEW_LOCAL_PHOTOS);
        getContext().startActivity(addPhotosToMediaVault);
        ((AppCompatActivity) getContext()).overridePendingTransition(R.anim.open_media_fold, R.anim.open_media_fold_original_activity_exit);
    }


    private void addLocalVideos() {
        StatisticsHelper.getInstance().uploadBehaviorStatistic("pb_click_add", "", "3");
        // Same account switch as addLocalPhotos, then the picker opens in local-video mode with
        // the same transition.
        if (LockerAccountManager.getInstance().getCurrentAccount() == 4) {
            LockerAccountManager.getInstance().setCurrentAccount(3, true);
            Toast.makeText(getContext(), R.string.auto_change_to_general_tip, Toast.LENGTH_SHORT).show();
        }
        Intent addVideosToMediaVault = new Intent(getContext(), MediaViewActivity.class);
        addVideosToMediaVault.putExtra("type_tag", MediaViewActivity.TYPE_VIEW_LOCAL_VIDEOS);
        getContext().startActivity(addVideosToMediaVault);

        ((AppCompatActivity) getContext()).overridePendingTransition(R.anim.open_media_fold, R.anim.open_media_fold_original_activity_exit);

    }

}
