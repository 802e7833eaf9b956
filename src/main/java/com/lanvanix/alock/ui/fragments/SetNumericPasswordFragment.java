/*
 * Collects a numeric password, typed twice, and an email address, then returns them to the host
 * activity as result extras once they pass validation. The email field is filled in through a
 * ModelHandle lookup that completes through a listener, and if that lookup fails the screen is
 * left with a back press. Validation runs only when the check icon in the action bar is tapped.
 */
package com.lanvanix.alock.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvanix.alock.R;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;

public class SetNumericPasswordFragment extends Fragment {

	/**
	 * The password must be exactly this many characters, no more and no fewer.
	 */
	private static final int	PASSWORD_LENGTH	= 4;

	private EditText			mInputPassword;
	private EditText			mConfirmPassword;
	private EditText			mEditEmail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_numric_password, container, false);

		ImageView mActionbarMenu = (ImageView) view.findViewById(R.id.actionbar_menu);
		mActionbarMenu.setImageResource(R.drawable.actionbar_check);
		mActionbarMenu.setOnClickListener(mOnSaveClickListener);

		TextView mActionbarTitle = ((TextView) view.findViewById(R.id.actionbar_title));
		mActionbarTitle.setText(R.string.set_message);
		ImageView mActionbarIndictor = (ImageView) view.findViewById(R.id.actionbar_indicator);
		mActionbarIndictor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		mActionbarIndictor.setImageResource(R.drawable.actionbar_back);

		mInputPassword = (EditText) view.findViewById(R.id.input_password);
		mConfirmPassword = (EditText) view.findViewById(R.id.confirm_password);
		mEditEmail = (EditText) view.findViewById(R.id.change_email);


		// The result's first element is cast to CharSequence for the email field; selecting all on
		// focus lets the user overwrite it in one step.
		ModelHandle.getLockerEmail(new BaseModel.OnModelHandleListener() {
			@Override
			public void handleFinish(Object... result) {
				mEditEmail.setText((CharSequence)result[0]);
				mEditEmail.setSelectAllOnFocus(true);
			}

			@Override
			public void handleError(String errorMsg) {
				getActivity().onBackPressed();
			}
		});

		return view;
	}

	private View.OnClickListener	mOnSaveClickListener	= new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															// Checks run in order (empty, mismatch, length,
															// email format), and the first one to fail shows its
															// toast. For example, "123" typed twice passes the
															// first two checks but fails on length.
															if (TextUtils.isEmpty(mInputPassword.getText().toString())) {
																Toast.makeText(getActivity(), R.string.set_numeric_password_toast_not_input_password, Toast.LENGTH_SHORT).show();
															} else if (!mInputPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
																Toast.makeText(getActivity(), R.string.set_numeric_password_toast_password_inconsistent, Toast.LENGTH_SHORT)
																		.show();
															} else if (mInputPassword.getText().length() != PASSWORD_LENGTH) {
																Toast.makeText(getActivity(), R.string.set_numeric_password_toast_password_length_illegal, Toast.LENGTH_SHORT)
																		.show();
															} else if (!com.lanvanix.alock.common.utils.TextUtils.isEmail(mEditEmail.getText().toString())) {
																Toast.makeText(getActivity(), R.string.set_email_toast_format_wrong, Toast.LENGTH_SHORT)
																		.show();
															} else {
																Intent intent = new Intent();
																// Uses the same "password_key" extra as the graphic
																// setup, plus "email_key"; both are read from the
																// fields at the moment of saving.
																intent.putExtra("password_key", mInputPassword.getText().toString());
																intent.putExtra("email_key", mEditEmail.getText().toString());
																getActivity().setResult(Activity.RESULT_OK, intent);
																getActivity().finish();
															}
														}
													};
}
