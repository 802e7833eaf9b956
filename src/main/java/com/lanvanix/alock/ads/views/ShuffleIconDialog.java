/*
 * Inflated container that, once its XML children are in place, looks each one up by id. It exposes
 * them through getters so callers can fill in the background, icon, title, rating stars, text and
 * button. It sets no content itself; all content is set through the returned views.
 */
package com.lanvanix.alock.ads.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvanix.alock.R;

public class ShuffleIconDialog extends LinearLayout {
    /**
     * Set only by the attribute constructor; it stays null when the single-argument one is used.
     */
    public Context mContext;
    private ImageView mBackgroundView;
    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mContentView;
    private ShuffleStartView mStarView;
    private ShuffleButton mButton;
    public RelativeLayout mAdchoice;

    public ShuffleIconDialog(Context context) {
        super(context);
    }

    public ShuffleIconDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each cast throws if the layout puts a different view type under that id, and a missing
        // id leaves the field null.
        mBackgroundView = (ImageView) findViewById(R.id.background_img);
        mIconView = (ImageView) findViewById(R.id.icon_img);
        mTitleView = (TextView) findViewById(R.id.title_text);
        mStarView = (ShuffleStartView) findViewById(R.id.rating_star);
        mContentView = (TextView) findViewById(R.id.content_text);
        mButton = (ShuffleButton) findViewById(R.id.ok_button);
        mAdchoice = (RelativeLayout) findViewById(R.id.adchoice);
    }

    public ImageView getBackgroundView() {
        return mBackgroundView;
    }

    public ImageView getIconView() {
        return mIconView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public ShuffleStartView getStarView() {
        return mStarView;
    }

    /**
     * Returns the ShuffleButton typed as a plain Button, so callers that need setOnClickButton
     * must cast it.
     */
    public Button getButton() {
        return mButton;
    }

    public TextView getContentTextView() {
        return mContentView;
    }
}
