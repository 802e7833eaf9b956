/*
 * Shows the graphic or the numeric password-setting layout, chosen by the PASSWORD_TYPE extra,
 * which defaults to numeric. Any other value leaves the window without content.
 */
package com.lanvanix.alock.ui.activities;

import android.os.Bundle;
import android.view.Window;

import com.lanvanix.alock.R;
import com.lanvanix.alock.ui.base.BaseActivity;

public class SetPasswordActivity extends BaseActivity {
    public static final int GRAPHIC = 0;
    public static final int NUMERIC = 1;

    public static final String PASSWORD_KEY = "password_key";
    public static final String PASSWORD_TYPE = "password_type";
    public static final String EMAIL_KEY = "email_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature request above must come before content is set, which Android
        // enforces.
        super.onCreate(savedInstanceState);
        int passwordType = getIntent().getIntExtra(PASSWORD_TYPE, NUMERIC);
        if (passwordType == GRAPHIC) {
            setContentView(R.layout.activity_set_graphic_password);
        } else if (passwordType == NUMERIC) {
            setContentView(R.layout.activity_set_numeric_password);
        }
    }

}
