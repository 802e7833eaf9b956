/*
 * Binds its title text view after inflation and shows a short toast with a fixed message when the
 * title is tapped.
 */
package com.lanvanix.alock.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.ToastUtils;

public class PositiveButton extends RelativeLayout {
    private TextView mContent;

    private OnPopupButtonItemClickListener mOnPopupButtonItemClickListener;

    public PositiveButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setListener(OnPopupButtonItemClickListener itemClickListener) {
        mOnPopupButtonItemClickListener = itemClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The title exists only once children are inflated, so the lookup has to happen here.
        mContent = (TextView) findViewById(R.id.positive_button_title);
        mContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.toastShort("你妹");
            }
        });

    }


    /**
     * Single-method callback for an item tap, stored through setListener.
     */
    public interface OnPopupButtonItemClickListener {
        void onItemClick();
    }
}
