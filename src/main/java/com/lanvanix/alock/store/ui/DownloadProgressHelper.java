/*
 * Shows a download percentage in a TextView. ObjectAnimator drives the "percent" property through
 * setPercent, which stores the value and rewrites the text. finishProgress animates to 100 over
 * FINISH_TIME and keeps the animator so cancelProgress can stop it; startProgress does nothing.
 */
package com.lanvanix.alock.store.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.lanvanix.alock.R;

public class DownloadProgressHelper {
    
    /**
     * 下载 主题的平均时间
     */
    public static final int THEME_AVERAGE_TIME = 40 * 1000;

    /**
     * 下载 壁纸的平均时间
     */
    public static final int WALLPAPER_AVERAGE_TIME = 10 * 1000;
    
    /**
     * 完成最后下载的时间
     */
    private static final int FINISH_TIME = 1 * 1000;
    
    private static final int WAIT_PERCENT = 99;
    
    private TextView mTextView;
    
    private Animator mCurrAnimator;
    
    private int mPercent;
    
    public DownloadProgressHelper(@NonNull TextView textView) {
        mTextView = textView;
    }
    
    public int getPercent() {
        return mPercent;
    }
    
    /**
     * Must stay public under this name, because the "percent" property animator finds it by
     * reflection.
     */
    public void setPercent(int percent) {
        mPercent = percent;
        mTextView.setText(mTextView.getResources().getString(R.string.some_percent, percent));
    }

    // 不做任何操作
    public void startProgress(Animator.AnimatorListener animatorListener, int averageTime) {
    }
    
    public void finishProgress(Animator.AnimatorListener animatorListener) {
        // With only an end value, the animator reads its start value from getPercent(). For
        // example, 40 rises to 100 over one second.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "percent", 100);
        animator.setDuration(FINISH_TIME);
        animator.addListener(animatorListener);
        animator.start();
        mCurrAnimator = animator;
    }
    
    public void cancelProgress() {
        if (mCurrAnimator != null) {
            mCurrAnimator.cancel();
        }
    }
    
}
