/*
 * Overlay view that inflates the save-scene layout into itself and fades in and out with a 100 ms
 * alpha animation. A click on the overlay itself calls dismiss. dismiss clears focus from the edit
 * field and hides the soft keyboard, then fades the view out. Only when that fade ends does the
 * view detach itself from its parent and notify the dismiss listener. Callers wire the OK and
 * cancel buttons through the two setters, and can call doShowAnim to play the matching fade-in.
 */
package com.lanvanix.alock.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.lanvanix.alock.R;

public class AddSceneSaveDialog extends FrameLayout {

    /**
     * Length in milliseconds shared by the fade-in and the fade-out.
     */
    private static final long DIM_IN_OUT_DURATION = 100;
    private OnDismissListener mOndismissListener;

    public AddSceneSaveDialog(Context context) {
        this(context, null);
    }

    public AddSceneSaveDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddSceneSaveDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated root as a child of this view, so findViewById on this
        // view reaches btn_ok, btn_cancel and edit.
        inflater.inflate(R.layout.save_scene_layout, this, true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void dismiss() {
        View editText = findViewById(R.id.edit);
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token is taken from the edit field, so the keyboard is hidden while the
        // overlay is still on screen and before the fade starts.
        imm.hideSoftInputFromWindow(editText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        doHideAnim(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal waits for onAnimationEnd so the fade plays in full; the listener is
                // called after removal, so by then the dialog no longer has a parent.
                ViewParent parent = getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(AddSceneSaveDialog.this);
                }
                if (AddSceneSaveDialog.this.mOndismissListener != null) {
                    AddSceneSaveDialog.this.mOndismissListener.onDismiss(AddSceneSaveDialog.this);
                }
            }
        });
    }

    public void doHideAnim(Animator.AnimatorListener listener) {
        // Alpha is set to 1 first so the fade always starts from fully opaque, even if a show
        // animation was cut short.
        setAlpha(1f);
        animate().alpha(0f).setDuration(DIM_IN_OUT_DURATION)
                .setListener(listener)
                .start();
    }

    public void doShowAnim(Animator.AnimatorListener listener) {
        setAlpha(0f);
        animate().alpha(1f).setDuration(DIM_IN_OUT_DURATION)
                .setListener(listener)
                .start();
    }

    public void setOnPositiveButtonClickListener(OnClickListener listener) {
        View view = findViewById(R.id.btn_ok);
        view.setOnClickListener(listener);
    }

    public void setOnNegativeButtonClickListener(OnClickListener listener) {
        View view = findViewById(R.id.btn_cancel);
        view.setOnClickListener(listener);
    }

    public void setOndismissListener(OnDismissListener ondismissListener) {
        mOndismissListener = ondismissListener;
    }

    public interface OnDismissListener {
        void onDismiss(AddSceneSaveDialog dialog);
    }

}
