package com.lanvanix.alock.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's custom dialogs: no title, a transparent window background (the layout draws
 * its own card) and the size set through setSize.
 */
public class BaseDialog extends Dialog {

    protected Context mActivity;

    public BaseDialog(Context context) {
        super(context);
        mActivity = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * @param cancelOutside whether a touch outside the dialog cancels it
     */
    public BaseDialog(Context context, boolean cancelOutside) {
        this(context);
        setCanceledOnTouchOutside(cancelOutside);
    }

    /**
     * Width and height in pixels, or WindowManager.LayoutParams.MATCH_PARENT / WRAP_CONTENT.
     */
    public void setSize(int width, int height) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = width;
        lp.height = height;
        getWindow().setAttributes(lp);
    }

    public String getString(int resId) {
        return mActivity.getString(resId);
    }
}
