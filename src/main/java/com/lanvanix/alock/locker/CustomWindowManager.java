/*
 * Owns one overlay window for the lock view: the constructor fixes full-screen, translucent,
 * dimming LayoutParams, addView and removeView track the single view on screen in mAddedView, and
 * updateBackgroundDim changes the dim of that same window. All calls share one LayoutParams
 * object, so a dim change persists until the next addView.
 */
package com.lanvanix.alock.locker;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows the lock screen as a full-screen overlay window above other apps. The window takes focus
 * so the back key reaches the lock view, and dims what lies behind it; LockerViewManager clears
 * the dim when the unlock animation starts. Adding a view that is already shown, or removing one
 * that is not, does nothing.
 */
public class CustomWindowManager {

    /**
     * Dim behind the lock window while it is shown.
     */
    private static final float DEFAULT_DIM_AMOUNT = 0.5f;

    /**
     * Taken from the application context so the overlay is not tied to the screen that built this
     * manager.
     */
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mLayoutParams;
    /**
     * The view currently in the window, or null; compared by identity in every method.
     */
    private View mAddedView;

    public CustomWindowManager(Context context) {
        mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();
        // From Android O, overlay windows drawn over other apps must use TYPE_APPLICATION_OVERLAY;
        // older releases take TYPE_PHONE.
        mLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.gravity = Gravity.TOP | Gravity.START;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        mLayoutParams.dimAmount = DEFAULT_DIM_AMOUNT;
    }

    public void addView(View view) {
        if (mAddedView == view) {
            return;
        }
        // Restores the dim that updateBackgroundDim may have changed while the last view was
        // shown; a dim set while nothing is shown is also replaced here.
        mLayoutParams.dimAmount = DEFAULT_DIM_AMOUNT;
        mWindowManager.addView(view, mLayoutParams);
        mAddedView = view;
    }

    public void removeView(View view) {
        if (mAddedView != view) {
            return;
        }
        mWindowManager.removeView(view);
        mAddedView = null;
    }

    /**
     * @param dim 0 (no dim) to 1 (black); applied at once if the view is shown
     */
    public void updateBackgroundDim(View view, float dim) {
        mLayoutParams.dimAmount = dim;
        if (mAddedView == view) {
            mWindowManager.updateViewLayout(view, mLayoutParams);
        }
    }
}
