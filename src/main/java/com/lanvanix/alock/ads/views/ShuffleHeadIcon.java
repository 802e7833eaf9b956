/*
 * Frame holding header and body images that passes the header to a ShuffleAnimHelper with itself
 * as listener. It restarts the helper's animation each time it ends, so the wiggle loops until
 * stopAnimation clears the helper's flag.
 */
package com.lanvanix.alock.ads.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvanix.alock.R;

public class ShuffleHeadIcon extends FrameLayout implements Animation.AnimationListener{
    private ImageView mHeader;
    private ImageView mBody;
    private ShuffleAnimHelper mShuffleAnimHelper;

    public ShuffleHeadIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeader = (ImageView) findViewById(R.id.shuffle_header);
        mBody = (ImageView) findViewById(R.id.shuffle_body);
        // Created here because the children exist only after inflation; before this,
        // mShuffleAnimHelper is null and stopAnimation would throw.
        mShuffleAnimHelper = new ShuffleAnimHelper(mHeader, this);
    }

    public void startAnimation() {
    }

    public void stopAnimation() {
        mShuffleAnimHelper.stopAnimation();
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Does nothing once stopped, so the loop ends after the current run.
        mShuffleAnimHelper.repeatAnim();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
