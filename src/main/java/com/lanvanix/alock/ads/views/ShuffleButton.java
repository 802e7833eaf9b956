/*
 * Button that, on each performClick, first runs the normal click handling and then notifies an
 * optional IPerformClickButton callback, returning the normal result unchanged.
 */
package com.lanvanix.alock.ads.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ShuffleButton extends Button {

    private IPerformClickButton mOnClickButton;

    public ShuffleButton(Context context) {
        super(context);
    }

    public ShuffleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();

        // With no callback set the button behaves as a plain Button.
        if (mOnClickButton != null) {
            mOnClickButton.onPerformClickButton();
        }
        return result;
    }

    public void setOnClickButton(IPerformClickButton onClickButton) {
        this.mOnClickButton = onClickButton;
    }

    public interface IPerformClickButton {
        public void onPerformClickButton();
    }
}
