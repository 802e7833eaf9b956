/*
 * Wraps one ad layout chosen by AdType. setAdType inflates that layout into this FrameLayout and
 * caches its ad sub-views by ID, and the IAdView getters hand those views to code that fills in ad
 * content. Every getter throws IllegalStateException until a type is set, and any view the chosen
 * layout lacks comes back null. newInstance creates the view and sets its type in one step.
 */
package com.lanvanix.alock.ads.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.widget.LoaderImage;

public class AdLayout extends FrameLayout implements IAdView<ImageView> {
    private ImageView mBannerView, mIconView;
    private TextView mTitleView, mDescView;
    private Button mButton;
    private View mInfoButton, mCloseButton;
    public RelativeLayout mAdchoice;
    /**
     * Only the one-argument constructor, which newInstance uses, sets this; AdViewFactory uses it
     * to build the AdChoices view.
     */
    public Context mContext;
    private TriggerWrapper mTriggerWrapper;
    private AdType mType;

    public static AdLayout newInstance(Context context, AdType type){
        AdLayout adLayout = new AdLayout(context);
        adLayout.setAdType(type);
        return adLayout;
    }

    public AdLayout(Context context) {
        this(context, null);
        this.mContext = context;
    }

    public AdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdType(@NonNull AdType type){
        mType = type;
        // Inflates with attach true, so the layout's root becomes a child of this container and
        // the findViewById calls below search it.
        LayoutInflater.from(getContext()).inflate(type.mLayoutId, this, true);
        mBannerView = (ImageView) findViewById(R.id.ad_banner);
        mIconView = (ImageView) findViewById(R.id.ad_icon);
        mTitleView = (TextView) findViewById(R.id.ad_title);
        mDescView = (TextView) findViewById(R.id.ad_desc);
        mButton = (Button) findViewById(R.id.ad_button);
        mInfoButton = findViewById(R.id.info_button);
        mCloseButton = findViewById(R.id.close_button);
        mAdchoice = (RelativeLayout) findViewById(R.id.adchoice);
        mTriggerWrapper = (TriggerWrapper)findViewById(R.id.trigger_view);
        // Banner and icon may be LoaderImage instances, and their clear-on-detach behaviour is
        // switched off here; plain ImageViews are left as they are.
        if(LoaderImage.class.isInstance(mBannerView)){
            ((LoaderImage)mBannerView).setClearWhenDetach(false);
        }
        if(LoaderImage.class.isInstance(mIconView)){
            ((LoaderImage)mIconView).setClearWhenDetach(false);
        }
    }

    public AdType getType(){
        return mType;
    }

    @Override
    public ImageView getBannerView() {
        checkSetType();
        return mBannerView;
    }

    @Override
    public ImageView getIconView() {
        checkSetType();
        return mIconView;
    }

    @Override
    public TextView getTitleView() {
        checkSetType();
        return mTitleView;
    }

    @Override
    public TextView getDescView() {
        checkSetType();
        return mDescView;
    }

    @Override
    public Button getButton() {
        checkSetType();
        return mButton;
    }

    @Override
    public TriggerWrapper getTriggerWrapper() {
        checkSetType();
        return mTriggerWrapper;
    }

    @Override
    public View getInfoButton() {
        checkSetType();
        return mInfoButton;
    }

    @Override
    public View getCloseButton() {
        checkSetType();
        return mCloseButton;
    }

    /**
     * Guards every getter, since the view fields are assigned only by setAdType.
     */
    private void checkSetType(){
        if(mType == null){
            throw new IllegalStateException("you must call setType first");
        }
    }

    /**
     * Each constant carries the layout resource that setAdType inflates. The app-install types
     * come in landscape and portrait variants, which AdViewFactory chooses from the shape of the
     * ad image.
     */
    public enum AdType{
        FACEBOOK_AD(R.layout.ad_facebook_layout2),
        ADMOB_CONTENT_AD(R.layout.admob_content_layout2),
        ADMOB_APP_INSTALL_AD_LAND(R.layout.admob_app_install_layout_land),
        ADMOB_APP_INSTALL_AD_PORT(R.layout.admob_app_install_layout_port),

        /*清理窗口广告*/
        CLEAN_FACEBOOK_AD(R.layout.clean_ad_facebook_layout),
        CLEAN_ADMOB_CONTENT_AD(R.layout.curtain_ad_layout_with_banner_admob_content),
        CLEAN_ADMOB_APP_INSTALL_AD_LAND(R.layout.curtain_ad_layout_with_banner_admob_install_landscape),
        CLEAN_ADMOB_APP_INSTALL_AD_PORT(R.layout.curtain_ad_layout_with_banner_admob_install_portrait),

        /*FakeAd*/
        FAKE_AD_ICON(R.layout.ad_fake_icon),
        FAKE_AD_CLOCK(R.layout.ad_clock_layout);

        private int mLayoutId;

        AdType(int layoutId) {
            this.mLayoutId = layoutId;
        }
    }
}
