/*
 * Thin subclasses of the framework AlertDialog and its Builder that add no behaviour. The
 * Builder's create and show come from the framework builder.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;

/**
 * The app's alert dialog, built with its nested Builder (title, message, positive and negative
 * buttons, show).
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
