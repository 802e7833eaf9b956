/*
 * Builds a titleless dialog on a transparent window from a fixed layout, wires its buttons to the
 * dialog's own onClick, then hands the content area to initCustomLayout. That hook runs inside the
 * constructor, so an override sees the subclass before its own field initialisers have run and
 * must work only from the layout and mActivity.
 */
package com.lanvanix.chargelockerlibrary.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lanvanix.chargelockerlibrary.R;

/**
 * Base confirm dialog: a content area that subclasses fill in initCustomLayout, above a cancel
 * and an OK button. Either button closes the dialog. The constructors call initCustomLayout.
 */
public class ConfirmCommonDialog extends Dialog implements View.OnClickListener {

    protected Activity mActivity;

    public ConfirmCommonDialog(Activity act) {
        this(act, false);
    }

    /**
     * @param isDeleteCancel true removes the cancel button, leaving OK alone
     */
    public ConfirmCommonDialog(Activity act, boolean isDeleteCancel) {
        super(act);
        mActivity = act;
        // This must come before setContentView, because Android refuses window features once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_confirm_common_layout);

        View cancel = findViewById(R.id.confirm_common_dialog_cancel);
        if (isDeleteCancel) {
            // A cancel button hidden this way gets no listener, so only OK is wired to onClick.
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setOnClickListener(this);
        }
        findViewById(R.id.confirm_common_dialog_confirm).setOnClickListener(this);

        initCustomLayout((RelativeLayout) findViewById(R.id.confirm_common_dialog_contentview));
    }

    /**
     * Fills the content area; the base dialog leaves it empty.
     */
    void initCustomLayout(RelativeLayout contentLayout) {
    }

    public String getString(int resId) {
        return mActivity.getString(resId);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
