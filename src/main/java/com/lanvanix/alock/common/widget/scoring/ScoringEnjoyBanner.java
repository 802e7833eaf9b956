/*
 * A banner view that builds an animated smiling face in code. A centred inner FrameLayout holds a
 * face and a mouth image; the mouth pulses in size while the whole head bobs up and down. Every
 * constructor runs initView for this setup.
 */
package com.lanvanix.alock.common.widget.scoring;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvanix.alock.R;

public class ScoringEnjoyBanner extends FrameLayout {

    public ScoringEnjoyBanner(Context context) {
        super(context);
        initView();
    }

    public ScoringEnjoyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScoringEnjoyBanner(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setBackgroundResource(R.drawable.scoring_banner_bg);
        FrameLayout head = new FrameLayout(getContext());
        // This centred WRAP_CONTENT params object places both the inner container and its two
        // images, so the mouth sits over the face centre.
        LayoutParams fl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.CENTER;
        addView(head, fl);

        ImageView face = new ImageView(getContext());
        ViewGroup.LayoutParams faceParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        face.setLayoutParams(faceParams);
        face.setImageResource(R.drawable.scoring_enjoy_expression);
        ImageView mouth = new ImageView(getContext());
        mouth.setLayoutParams(faceParams);
        mouth.setImageResource(R.drawable.scoring_enjoy_mouth);
        head.addView(face, fl);
        head.addView(mouth, fl);

        // Shrinks the mouth to 90% about its own centre, since the pivots are half its width and
        // height, then grows it back, each leg taking 840 ms.
        ScaleAnimation sacleAnim = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF ,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sacleAnim.setDuration(840);
        sacleAnim.setRepeatCount(Animation.INFINITE);
        sacleAnim.setRepeatMode(Animation.REVERSE);

        // Uses the same 840 ms period as the mouth, so the head's 24-pixel vertical sweep stays in
        // step with the pulse.
        TranslateAnimation transAnim = new TranslateAnimation(0, 0, 12, -12);
        transAnim.setDuration(840);
        transAnim.setRepeatCount(Animation.INFINITE);
        transAnim.setRepeatMode(Animation.REVERSE);

        mouth.setAnimation(sacleAnim);
        head.setAnimation(transAnim);
    }

}
