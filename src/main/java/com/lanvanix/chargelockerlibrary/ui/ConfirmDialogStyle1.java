/*
 * Adds two message lines to the shared confirm dialog: initCustomLayout inflates the two-line
 * layout into the content area it is given and keeps references to both text views, and the public
 * setters then change their text, size or color. Every setter dereferences mMessage1 or mMessage2,
 * which are assigned only in initCustomLayout, so the setters must be called after it has run.
 */
package com.lanvanix.chargelockerlibrary.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvanix.chargelockerlibrary.R;

/**
 * 带两行消息文本的确认对话框
 */
public class ConfirmDialogStyle1 extends ConfirmCommonDialog {

    protected ViewGroup mCustomLayout;
    protected TextView mMessage1;
    protected TextView mMessage2;

    public ConfirmDialogStyle1(final Activity act) {
        super(act);
    }

    public ConfirmDialogStyle1(final Activity act, final boolean isDeleteCancel) {
        super(act, isDeleteCancel);
    }

    @Override
    void initCustomLayout(final RelativeLayout contentLayout) {
        // With attachToRoot set to true, inflate adds the layout to contentLayout and returns
        // contentLayout itself, so mCustomLayout is the content area and the lookups below search
        // all of it.
        mCustomLayout = (ViewGroup) LayoutInflater.from(mActivity)
            .inflate(R.layout.dialog_confirm_style1_layout, contentLayout, true);
        mMessage1 = (TextView) mCustomLayout.findViewById(R.id.confirm_dialog_style1_message1);
        mMessage2 = (TextView) mCustomLayout.findViewById(R.id.confirm_dialog_style1_message2);
    }

    public void setMessage1Text(final String message) {
        mMessage1.setText(message);
    }

    public void setMessage1Text(final int strId) {
        // The resource id is turned into text through the inherited getString before it is set.
        mMessage1.setText(getString(strId));
    }

    public void setMessage1Color(final int color) {
        mMessage1.setTextColor(color);
    }

    public void setMessage2Text(final String message) {
        mMessage2.setText(message);
    }

    public void setMessage2Text(final int strId) {
        mMessage2.setText(getString(strId));
    }

    /**
     * unit is one of the TypedValue complex unit constants, so (TypedValue.COMPLEX_UNIT_SP, 14f)
     * gives a 14sp second line.
     */
    public void setMessage2TextSize(final int unit, final float size) {
        mMessage2.setTextSize(unit, size);
    }

    public void setMessage2Color(final int color) {
        mMessage2.setTextColor(color);
    }
}
