/*
 * Contract between the lock screen and a native ad: the ad is set up, asked whether to show for
 * the locked app, given that app's title and icon, and supplies its view and access to the header.
 */
package com.lanvanix.alock.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A native ad shown on the lock screen.
 */
public interface INativeAds {

    void initAds();

    /**
     * @param extra the locked app (its package name through toString)
     */
    boolean isShowAds(Object extra);

    /**
     * @param title title of the locked app
     * @param icon  icon of the locked app
     */
    void showAds(String title, Drawable icon);

    View getShowView(Context context);

    void setIAppHeaderView(IAppHeaderView iAppHeaderView);

    /**
     * The lock screen header that shows the locked app's icon and title.
     */
    interface IAppHeaderView {
        ImageView getHeaderIcon();

        TextView getHeaderTitle();
    }
}
