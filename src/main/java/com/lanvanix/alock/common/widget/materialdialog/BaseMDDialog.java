/*
 * A Dialog whose title, message and buttons live in views that a subclass creates. Each
 * constructor runs initDefaultView just after the Dialog is built, before any setter can be
 * called. A subclass's override fills mRootView, mTitle, mContent and the buttons there. The
 * setters below assume those fields have been set.
 */
package com.lanvanix.alock.common.widget.materialdialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Base of the material-style dialogs. Every constructor calls initDefaultView, where a subclass
 * sets its layout and assigns the view fields below; the setters here work on those fields.
 */
public class BaseMDDialog extends Dialog {

    protected View mRootView;
    protected TextView mTitle;
    protected TextView mContent;
    protected Button mPositiveButton;
    protected Button mNegativeButton;

    public BaseMDDialog(Context context) {
        super(context);
        initDefaultView(context);
    }

    public BaseMDDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDefaultView(context);
    }

    protected BaseMDDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDefaultView(context);
    }

    /**
     * The dialog draws its own title, so the window has none. Subclasses call this first and then
     * set their content view.
     */
    public void initDefaultView(Context context) {
        // requestWindowFeature takes effect only before content is set, which is why it must run
        // before a subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * An id of 0 or less (UpGradeBean uses -1 for "none") hides the title.
     */
    @Override
    public void setTitle(int titleId) {
        if (titleId > 0) {
            mTitle.setText(titleId);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden title gives up its space.
            mTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The id may name a string or a string array; an array's items are shown one per line. An
     * id of 0 or less leaves the message as it is.
     */
    public void setMessage(int messageId) {
        if (messageId <= 0) {
            return;
        }
        // getResourceTypeName gives the type part of the id's resource name, such as "string" or
        // "array". Only an array is joined: items a, b and c become "a\nb\nc".
        if ("array".equals(getContext().getResources().getResourceTypeName(messageId))) {
            mContent.setText(TextUtils.join("\n", getContext().getResources().getStringArray(messageId)));
        } else {
            mContent.setText(messageId);
        }
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        // The same button is reused, so a later call replaces both its text and its listener.
        mPositiveButton.setText(textId);
        mPositiveButton.setOnClickListener(listener);
    }

    public void setPositiveButtonEnable(boolean enable) {
        // This enables or disables only the positive button.
        mPositiveButton.setEnabled(enable);
    }
}
