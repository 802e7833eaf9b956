/*
 * Lets the user enter a new email address, checks it and saves it. The activity is the click
 * listener for both the back indicator and the submit button, and onClick tells them apart by view
 * id. A valid address is saved through ModelHandle, a behaviour event is uploaded, a toast is
 * shown and the screen closes. An invalid address only shows a prompt toast and leaves the screen
 * open for another try. startResetEmail launches the screen from the application context rather
 * than from an activity.
 */
package com.lanvanix.alock.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.TextUtils;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.statistics.StatisticsHelper;

/**
 * 更改设置中的邮箱
 */

public class ChangeEmailActivity extends Activity implements View.OnClickListener {
    private EditText mEmailEditText;
    private TextView mEmailSubmitRipple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);
        setupActionBar();
        mEmailEditText = (EditText) findViewById(R.id.locker_number_show);
        mEmailSubmitRipple = (TextView) findViewById(R.id.submit_email);
        mEmailSubmitRipple.setOnClickListener(this);
    }

    private void setupActionBar() {
        // The action bar id comes from the ui module's R class, while its child views are looked
        // up with this module's ids.
        View actionbar = findViewById(com.lanvanix.alock.ui.R.id.action_bar);
        ImageView indicator = (ImageView) actionbar.findViewById(R.id.actionbar_indicator);
        indicator.setImageResource(R.drawable.actionbar_back);
        indicator.setOnClickListener(this);
        // The menu is looked up from the whole content view, not inside the action bar view.
        findViewById(R.id.actionbar_menu).setVisibility(View.GONE);
        TextView title = (TextView) actionbar.findViewById(R.id.actionbar_title);
        title.setText(R.string.setting_change_email);
    }

    public static void startResetEmail() {
        Intent intent = new Intent(LockerApp.getInstance(), ChangeEmailActivity.class);
        // The launch uses the application context, which has no task of its own, so NEW_TASK is
        // needed for startActivity to be allowed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LockerApp.getInstance().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_indicator:
                onBackPressed();
                break;
            case R.id.submit_email:
                String email = mEmailEditText.getText().toString();
                // Only text that passes TextUtils.isEmail reaches the save; the second argument to
                // saveLockerEmail is passed as null.
                if (TextUtils.isEmail(email)) {
                    ModelHandle.saveLockerEmail(email, null);
                    // Only the event is recorded; the address itself is not sent.
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("fs_set_passwd_prot", "");
                    Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    // Closing only after a successful save means a failed check keeps the typed
                    // text in place for correction.
                    finish();
                } else {
                    Toast.makeText(this, R.string.init_email_prompt1, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
