/*
 * Shows the locker's password-recovery screen. It fills the email view from the model and sends
 * either that email or a typed check code to ForgetPasswordManager. The locker is dismissed while
 * the screen is open and recovered on back, one second before the activity really closes.
 */
package com.lanvanix.alock.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.locker.ForgetPasswordManager;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.ui.base.BaseActivity;
import com.lanvanix.alock.ui.services.LockerServiceManager;

public class PasswordFindbackActivity extends BaseActivity implements View.OnClickListener,BaseModel.OnModelHandleListener{
	private TextView mEmailTextView;
	private EditText mCheckCodeEditText;
	private TextView mSubmitEmail;
	private TextView mResetPwdTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_findback);
		mEmailTextView = (TextView) findViewById(R.id.forget_email);
        // Results arrive through handleFinish, which writes into mEmailTextView, so that view is
        // bound before this request.
        ModelHandle.getLockerEmail(this);
		mSubmitEmail = (TextView) findViewById(R.id.forget_send_email);
		mSubmitEmail.setOnClickListener(this);
		mCheckCodeEditText = (EditText) findViewById(R.id.forget_edit);
		mResetPwdTextView = (TextView) findViewById(R.id.forget_reset_pwd);
		mResetPwdTextView.setOnClickListener(this);

	    ((ImageView) findViewById(R.id.actionbar_indicator)).setImageResource(R.drawable.actionbar_back);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.forget_title);
	    findViewById(R.id.actionbar_menu).setVisibility(View.GONE);

		// Paired with recoveryLocker in onBackPressed.
		LockerServiceManager.getInstance().dismissLocker(this);

	}

	/**
	 * Goes through onBackPressed so that the locker recovery and the delayed close also apply on
	 * this path.
	 */
	public void onDrawerIndicatorClick(View target) {
        onBackPressed();
	}

	public static void startFindPwd(){
	    Intent intent  = new Intent(LockerApp.getInstance(),PasswordFindbackActivity.class);
        // Started from the application context rather than from an Activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LockerApp.getInstance().startActivity(intent);
    }

	@Override
	public void onClick(View v) {
		// The two buttons are told apart by identity. The email sent is whatever the email view
		// shows at click time, normally the value handleFinish set.
		if (v == mSubmitEmail){
            ForgetPasswordManager.sendEmail(this,mEmailTextView.getText().toString());

		}
		else if (v == mResetPwdTextView){
            ForgetPasswordManager.checkCode(this,mCheckCodeEditText.getText().toString());
		}
	}

    @Override
    public void onBackPressed() {
        LockerServiceManager.getInstance().recoveryLocker(this);
        // The real back handling runs 1000 ms after the locker is recovered. Any exception it
        // throws is printed and swallowed.
        mResetPwdTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    PasswordFindbackActivity.super.onBackPressed();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    @Override
    public void handleFinish(Object... args) {
        // Expects the email as the first argument; an empty args array would throw
        // ArrayIndexOutOfBoundsException.
        mEmailTextView.setText(args[0].toString());
    }

    @Override
    public void handleError(String msg) {

    }
}
