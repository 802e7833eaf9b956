/*
 * A banner view that builds an animated dislike face in code. A centred inner FrameLayout stacks a
 * face and two hand images, and the hands get looping side-to-side animations. All setup happens
 * in initView, which every constructor calls.
 */
package com.lanvanix.alock.common.widget.scoring;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvanix.alock.R;

public class ScoringDislikeBanner extends FrameLayout {

    public ScoringDislikeBanner(Context context) {
        super(context);
        initView();
    }

    public ScoringDislikeBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScoringDislikeBanner(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setBackgroundResource(R.drawable.scoring_banner_bg);
        FrameLayout head = new FrameLayout(getContext());
        // One centred WRAP_CONTENT params object is reused for the inner container and for all
        // three images, so they all stack on the same centre.
        LayoutParams fl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.CENTER;
        addView(head, fl);

        ViewGroup.LayoutParams faceParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageView face = new ImageView(getContext());
        face.setLayoutParams(faceParams);
        face.setImageResource(R.drawable.scoring_dislike_face);

        ImageView left = new ImageView(getContext());
        left.setLayoutParams(faceParams);
        left.setImageResource(R.drawable.scoring_dislike_hand_left);
        ImageView right = new ImageView(getContext());
        right.setLayoutParams(faceParams);
        right.setImageResource(R.drawable.scoring_dislike_hand_right);
        // They are added in this order, so the hands draw on top of the face.
        head.addView(face, fl);
        head.addView(left, fl);
        head.addView(right, fl);

        // Each hand moves 12 pixels outward over 300 ms and reverses forever, so the two hands
        // swing in opposite directions in step.
        TranslateAnimation leftAnim = new TranslateAnimation(0, -12, 0, 0);
        leftAnim.setDuration(300);
        leftAnim.setRepeatCount(Animation.INFINITE);
        leftAnim.setRepeatMode(Animation.REVERSE);
        TranslateAnimation rightAnim = new TranslateAnimation(0, 12, 0, 0);
        rightAnim.setDuration(300);
        rightAnim.setRepeatCount(Animation.INFINITE);
        rightAnim.setRepeatMode(Animation.REVERSE);
        TranslateAnimation headAnim = new TranslateAnimation(0, 0, -6, 6);
        headAnim.setDuration(840);
        headAnim.setRepeatCount(Animation.INFINITE);
        headAnim.setRepeatMode(Animation.REVERSE);

        // The animations keep the default start-on-first-frame time, so they begin when the hands
        // are first drawn, without a start call.
        left.setAnimation(leftAnim);
        right.setAnimation(rightAnim);

    }

}
