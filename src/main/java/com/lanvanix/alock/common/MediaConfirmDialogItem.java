/*
 * Runs a looping animation in which three cube images fly into a safe-box cover while it rotates.
 * Once stopped, it plays a success or failure reveal and slides the content and OK button upward.
 * startAnimationSet launches the cubes with staggered delays. Each cube's end callback either
 * restarts the whole cycle, which the third cube triggers, or hands over to
 * startEncodeSuccessAnimation after stopCodeAnimation. The caller and these callbacks share the
 * flags mContinueCodeAnimation and mCodeFailed, so stopCodeAnimation must be called during the
 * loop for the reveal to happen.
 */
package com.lanvanix.alock.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.DrawUtils;

public class MediaConfirmDialogItem extends RelativeLayout {
    /**
     * Duration in milliseconds used for each cube flight, its rotation and fade, and the safe-box
     * rotation.
     */
    private int mAnimationTime = 1000;
    /**
     * Read by every cube end callback: true keeps the cycle repeating. Only stopCodeAnimation
     * changes it here, to false, and nothing sets it back.
     */
    private boolean mContinueCodeAnimation = true;
    /**
     * Picks the failure icon over the success icon in the final reveal, and the matching slide-up
     * method.
     */
    private boolean mCodeFailed = false;

    /**
     * Start offsets in milliseconds, 200 apart, so the cubes enter one after another. Cube 3
     * starts last and so ends last, which is why its callback drives the next step.
     */
    private int mCube1Delay = 0;
    private int mCube2Delay = 200;
    private int mCube3Delay = 400;

    private ImageView mEncodeSuccess;
    private ImageView mEncodeFailed;

    private ImageView mCube1;
    private ImageView mCube2;
    private ImageView mCube3;
    private ImageView mSafeBoxCover;

    private RelativeLayout mSafeBoxLayout;
    private RelativeLayout mContentLayout;

    private TextView mMediaCountsStart;
    private TextView mMediaCountsEnd;
    private TextView mMediaTitle;
    private TextView mOkButton;

    private OnOKButtonClickListener mButtonListener;

    public MediaConfirmDialogItem(Context context) {
        super(context);
    }

    public MediaConfirmDialogItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation, so binding has to happen here rather than in the
        // constructors.
        initView();
    }

    public void initView() {
        mCube1 = ((ImageView) findViewById(R.id.cube1));
        mCube2 = ((ImageView) findViewById(R.id.cube2));
        mCube3 = ((ImageView) findViewById(R.id.cube3));
        // Cubes start fully transparent and fade in during each flight.
        mCube1.setAlpha(0.0f);
        mCube2.setAlpha(0.0f);
        mCube3.setAlpha(0.0f);
        mSafeBoxLayout = ((RelativeLayout) findViewById(R.id.safe_box_layout));
        mContentLayout = ((RelativeLayout) findViewById(R.id.content_layout));
        mMediaCountsStart = ((TextView) findViewById(R.id.media_confirm_dialog_notice_2));
        mMediaCountsEnd = ((TextView) findViewById(R.id.media_confirm_dialog_notice_3));
        mMediaTitle = ((TextView) findViewById(R.id.media_confirm_dialog_notice_1));
        mOkButton = ((TextView) findViewById(R.id.ok_button));

        // The click is forwarded with no null check, so setButtonClickListener must be called
        // before the button can be tapped.
        mOkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonListener.onOkButtonClick();
            }
        });

        mSafeBoxCover = (ImageView) findViewById(R.id.safe_box_cover);
        mEncodeSuccess = (ImageView) findViewById(R.id.media_encode_success);
        mEncodeFailed = (ImageView) findViewById(R.id.media_encode_failed);
    }

    /**
     * Undoes the property-animator rotation and fade so the next flight starts from the same look.
     * The translate and scale view animations only affect drawing and need no reset.
     */
    private void resetViewProperty(View view) {
        view.setRotation(0);
        view.setAlpha(0.0f);
    }

    /**
     * Only sets flags. The running cycle finishes first, and the change takes effect in the next
     * cube end callback.
     */
    public void stopCodeAnimation(boolean codeFailed) {
        mContinueCodeAnimation = false;
        mCodeFailed = codeFailed;
    }

    public void setMediaCountsStart(int color, String countStr) {
        mMediaCountsStart.setTextColor(color);
        mMediaCountsStart.setText(countStr);
    }

    public void setMediaCountsEnd(String countStr) {
        mMediaCountsEnd.setText(countStr);
    }

    public void setCodeTitle(int color, String title) {
        mMediaTitle.setTextColor(color);
        mMediaTitle.setText(title);
    }

    /**
     * Centre of the view's on-screen visible rectangle, for example left 100, right 300, top 40,
     * bottom 120 gives (200, 80).
     */
    private int[] getCoordinate(View view) {
        int[] postion = new int[]{
                0, 0
        };

        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);

        postion[0] = (rect.left + rect.right) / 2;
        postion[1] = (rect.top + rect.bottom) / 2;
        return postion;
    }

    public void startAnimationSet() {
        startCubeAnimation(mCube1, mCube1Delay);
        startCubeAnimation(mCube2, mCube2Delay);
        startCubeAnimation(mCube3, mCube3Delay);
        startSafeBoxAnimation(mSafeBoxCover);
    }


    /**
     * Deferred by delayTime on the view's message queue. Positions are measured when the runnable
     * runs, not when it is scheduled.
     */
    public void startCubeAnimation(final View view, int delayTime) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] postion1 = getCoordinate(mSafeBoxCover);
                int[] postion2 = getCoordinate(view);
                // Offset from the safe-box centre to the cube centre; translating by its negation
                // lands the cube on the box. For example, cube (300, 500) and box (200, 400) give
                // x = 100 and y = 100, so the cube moves by (-100, -100).
                int x = postion2[0] - postion1[0];
                int y = postion2[1] - postion1[1];

                TranslateAnimation translateAni = new TranslateAnimation(0, -x, 0, -y);
                ScaleAnimation scaleAni = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                // One duration set on the set covers both the translate and the scale, and true
                // shares a single interpolator between them.
                AnimationSet cubeAnimationSet = new AnimationSet(true);
                cubeAnimationSet.addAnimation(translateAni);
                cubeAnimationSet.addAnimation(scaleAni);
                cubeAnimationSet.setDuration(mAnimationTime);
                view.startAnimation(cubeAnimationSet);
                // Rotation and alpha go through the property animator, so they persist after the
                // flight; resetViewProperty must clear them before the next one.
                view.animate().rotation(270).setDuration(mAnimationTime).start();
                view.animate().alpha(1.0f).setDuration(mAnimationTime).start();

                cubeAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Still looping: after 10 ms the cube is reset, and only cube 3, the last
                        // to finish, restarts all three cubes and the box rotation. This gives a
                        // continuous cycle without a separate timer.
                        if (mContinueCodeAnimation) {
                            MediaConfirmDialogItem.this.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resetViewProperty(view);
                                    if (view.equals(mCube3)) {
                                        startCubeAnimation(mCube1, mCube1Delay);
                                        startCubeAnimation(mCube2, mCube2Delay);
                                        startCubeAnimation(mCube3, mCube3Delay);
                                        startSafeBoxAnimation(mSafeBoxCover);
                                    }
                                }

                            }, 10);

                        } else {
                            // Loop stopped: reset at once, and cube 3's callback starts the reveal
                            // exactly once.
                            resetViewProperty(view);
                            if (view.equals(mCube3)) {
                                startEncodeSuccessAnimation();
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }, delayTime);
    }

    /**
     * Rotates the given view from 0 to 45 degrees over mAnimationTime. Each cycle starts again
     * from 0, so the cover snaps back before turning again.
     */
    public void startSafeBoxAnimation(View view) {
        ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", 0, 45);
        rotate.setDuration(mAnimationTime);
        rotate.start();

        rotate.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Cubes are taken out of layout. Over 350 ms the box layout fades out and shrinks to half size
     * while the chosen result icon grows from half size and fades in, both about their centres.
     */
    public void startEncodeSuccessAnimation() {
        int time = 350;

        mCube1.setVisibility(View.GONE);
        mCube2.setVisibility(View.GONE);
        mCube3.setVisibility(View.GONE);

        AlphaAnimation safeBoxAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        ScaleAnimation safeBoxScaleAnimation = new ScaleAnimation(
                1.0f, 0.5f, 1.0f, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet safeBoxAnimationSet = new AnimationSet(true);
        safeBoxAnimationSet.addAnimation(safeBoxAlphaAnimation);
        safeBoxAnimationSet.addAnimation(safeBoxScaleAnimation);
        safeBoxAnimationSet.setDuration(time);

        safeBoxAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation does not keep its final alpha, so the box is hidden explicitly
                // once the fade ends.
                mSafeBoxLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        AlphaAnimation encodeSuccessAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        ScaleAnimation encodeSuccessScaleAnimation = new ScaleAnimation(
                0.5f, 1.0f, 0.5f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet encodeSuccessAnimationSet = new AnimationSet(true);
        encodeSuccessAnimationSet.addAnimation(encodeSuccessAlphaAnimation);
        encodeSuccessAnimationSet.addAnimation(encodeSuccessScaleAnimation);
        encodeSuccessAnimationSet.setDuration(time);

        encodeSuccessAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is told first, then the result icon matching mCodeFailed is shown
                // and the slide-up begins.
                mButtonListener.onCodeAnimationFinished();
                if (mCodeFailed) {
                    mEncodeFailed.setVisibility(View.VISIBLE);
                    startAllTranslateFailed();
                } else {
                    mEncodeSuccess.setVisibility(View.VISIBLE);
                    startAllTranslate();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mSafeBoxLayout.startAnimation(safeBoxAnimationSet);
        if (mCodeFailed) {
            mEncodeFailed.startAnimation(encodeSuccessAnimationSet);
        } else {
            mEncodeSuccess.startAnimation(encodeSuccessAnimationSet);
        }

    }

    /**
     * Moves the success icon and content up by 51 dp, and the OK button 30 pixels further, over
     * 400 ms. translationYBy adds to the current offset, so a second call moves them again. For
     * example, at density 2 the offset is 102 px and the button moves 132 px.
     */
    public void startAllTranslate() {
        int time = 400;
        int yOffSet = DrawUtils.dip2px(getContext(), 51);

        mOkButton.setVisibility(View.VISIBLE);

        mEncodeSuccess.animate().translationYBy(-yOffSet).setDuration(time).start();
        mContentLayout.animate().translationYBy(-yOffSet).setDuration(time).start();
        mOkButton.animate().translationYBy(-yOffSet - 30).setDuration(time).start();

    }

    /**
     * Same slide-up as startAllTranslate, but it carries the failure icon instead of the success
     * icon.
     */
    public void startAllTranslateFailed() {
        int time = 400;
        int yOffSet = DrawUtils.dip2px(getContext(), 51);

        mOkButton.setVisibility(View.VISIBLE);

        mEncodeFailed.animate().translationYBy(-yOffSet).setDuration(time).start();
        mContentLayout.animate().translationYBy(-yOffSet).setDuration(time).start();
        mOkButton.animate().translationYBy(-yOffSet - 30).setDuration(time).start();

    }

    public void setButtonClickListener(OnOKButtonClickListener okLst) {
        mButtonListener = okLst;
    }

    /**
     * Callback for the OK tap and for the end of the result reveal.
     */
    public interface OnOKButtonClickListener {
        void onOkButtonClick();

        void onCodeAnimationFinished();
    }
}
