/*
 * Runs a two-step pattern setup in which the first drawn pattern is stored if it is at least four
 * characters long, and a second, matching draw returns it to the host activity as a result. The
 * LockerGraphicPassword view reports each finished draw to isGraphicPasswordRight, which picks a
 * state and passes it to changeState. changeState sets mIsFirstDraw, the message and its colour,
 * and whether the cancel button is visible. Warning states post mRestoreMessage on the shared
 * main-thread handler, and one second later it restores the prompt for whichever step is current.
 */
package com.lanvanix.alock.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.locker.ILockerChangeListener;
import com.lanvanix.alock.locker.widget.LockerGraphicPassword;

public class SetGraphicPasswordFragment extends Fragment implements ILockerChangeListener {

	private static final int				MIN_DRAW_LENGHT					= 4;

	/**
	 * State codes for changeState. Each case sets mIsFirstDraw itself, and STATE_FIRST_STORED
	 * already moves the flow to the confirming draw.
	 */
	private static final int				STATE_FIRST_NORMAL				= 0;
	private static final int				STATE_FIRST_TOO_SHORT			= 1;
	private static final int				STATE_SECOND_TOO_SHORT			= 3;
	private static final int				STATE_SECOND_WRONG				= 4;
	private static final int				STATE_SECOND_RIGHT				= 5;
	private static final int				STATE_FIRST_STORED				= 6;

	private static final int				RESTORE_MESSAGE_DELAY			= 1000;
	/**
	 * Static and shared by every instance; runnables posted here run on the UI thread, so they can
	 * touch views.
	 */
	private static final Handler			SHANDLER						= new Handler(Looper.getMainLooper());

	private LockerGraphicPassword			mGraphicPassword;
	private TextView						mMessage;
	private Button							mCancelButton;
	private int								mCurrentState					= STATE_FIRST_NORMAL;
	/**
	 * Pattern accepted on the first draw; the confirming draw must equal it exactly.
	 */
	private String							mInputPassword;
	/**
	 * True while the next draw is the first one; every branch of changeState assigns it.
	 */
	private boolean							mIsFirstDraw					= true;

	private Runnable						mRestoreMessage					= new Runnable() {

																				@Override
																				public void run() {
																					Log.d("test", "restore message");
																					// Returns to the prompt for the current step without
																					// clearing mInputPassword. For example, after
																					// STATE_SECOND_WRONG the flag is false, so this goes
																					// to STATE_FIRST_STORED and the user can redraw
																					// against the same stored pattern.
																					if (mIsFirstDraw) {
																						changeState(STATE_FIRST_NORMAL);
																					} else {
																						changeState(STATE_FIRST_STORED);
																					}
																				}
																			};

	private View.OnClickListener			mOnButtonClickListener			= new View.OnClickListener() {
																				@Override
																				public void onClick(View v) {
																					if (v == mCancelButton) {
																						// STATE_FIRST_NORMAL sets mIsFirstDraw back to true,
																						// so the next draw replaces the stored pattern.
																						changeState(STATE_FIRST_NORMAL);
																					}
																				}
																			};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_graphic_password, container, false);

		view.findViewById(R.id.actionbar_menu).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.actionbar_title)).setText(R.string.set_message);
		ImageView mActionbarMenu = (ImageView) view.findViewById(R.id.actionbar_indicator);
		mActionbarMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		mActionbarMenu.setImageResource(R.drawable.actionbar_back);

		mGraphicPassword = (LockerGraphicPassword) view.findViewById(R.id.locker_pwd_graphic);
		mMessage = (TextView) view.findViewById(R.id.message);
		mCancelButton = (Button) view.findViewById(R.id.button_cancel);
		mCancelButton.setOnClickListener(mOnButtonClickListener);

		// The listener is registered before the first state is set, so every draw goes through
		// isGraphicPasswordRight.
		mGraphicPassword.setOnLockerChangeListener(this);
		changeState(STATE_FIRST_NORMAL);
		return view;
	}

	private void setMessage(int id, boolean isWarn) {
		// setMessage can also run from the delayed restore runnable after the fragment has left
		// its activity, and getResources needs an attached fragment.
		if (!isAdded() || isRemoving() || isDetached()) {
			return;
		}
		mMessage.setTextColor(getResources().getColor(
				isWarn ? R.color.set_graphic_password_message_text_color_warn : R.color.set_graphic_password_message_text_color));
		mMessage.setText(id);
		if (isWarn) {
			// Only warnings schedule a restore. changeState has already removed any pending one,
			// so at most one restore is queued.
			SHANDLER.postDelayed(mRestoreMessage, RESTORE_MESSAGE_DELAY);
		}
	}

	/**
	 * Updates the message, the cancel button and the draw step for the given state.
	 * 
	 * @param state
	 */
	private void changeState(int state) {
		if (!isAdded() || isRemoving() || isDetached()) {
			return;
		}
		mCurrentState = state;
		// Without this, a restore timer left over from an earlier warning could overwrite the
		// state being set now.
		SHANDLER.removeCallbacks(mRestoreMessage);
		switch (state) {
		case STATE_FIRST_NORMAL:
			mIsFirstDraw = true;
			setMessage(R.string.set_graphic_password_message_draw, false);
			mCancelButton.setVisibility(View.INVISIBLE);
			mGraphicPassword.postInvalidate();
			break;
		case STATE_FIRST_TOO_SHORT:
			mIsFirstDraw = true;
			setMessage(R.string.set_graphic_password_message_too_short, true);
			mCancelButton.setVisibility(View.INVISIBLE);
			break;
		case STATE_SECOND_TOO_SHORT:
			mIsFirstDraw = false;
			setMessage(R.string.set_graphic_password_message_too_short, true);
			mCancelButton.setVisibility(View.VISIBLE);
			break;
		case STATE_SECOND_WRONG:
			mIsFirstDraw = false;
			setMessage(R.string.set_graphic_password_message_wrong, true);
			mCancelButton.setVisibility(View.VISIBLE);
			break;
		case STATE_SECOND_RIGHT:
			mIsFirstDraw = false;
			setMessage(R.string.set_graphic_password_message_stored, false);
			mCancelButton.setVisibility(View.VISIBLE);
			mGraphicPassword.postInvalidate();
			break;
		case STATE_FIRST_STORED:
			mIsFirstDraw = false;
			setMessage(R.string.set_graphic_password_message_redraw, false);
			mCancelButton.setVisibility(View.VISIBLE);
			mGraphicPassword.postInvalidate();
			break;
		}
	}

	@Override
	public void onNumberPasswordChange(String key) {

	}

	@Override
	public void onBackPress(boolean is5Push) {

	}

	/**
	 * Checks a drawn pattern: the first draw stores it, the second must match it.
	 * 
	 * @param v
	 *            the drawn pattern
	 * @return true if the pattern was accepted
	 */
	@Override
	public boolean isGraphicPasswordRight(String v) {
		boolean rnt = false;
		// Trace for the first draw: "1234" is stored, goes to STATE_FIRST_STORED and returns true;
		// "12" goes to STATE_FIRST_TOO_SHORT; an empty string changes nothing and returns false.
		if (mIsFirstDraw) {
			if (v.length() >= 4) {
				mInputPassword = v;
				changeState(STATE_FIRST_STORED);
				rnt = true;
			} else if (v.length() > 0) {
				changeState(STATE_FIRST_TOO_SHORT);
			}
		} else {
			if (v.length() >= 4) {
				// On a match, the pattern goes back under "password_key" with RESULT_OK and the
				// activity finishes; a mismatch keeps the stored pattern for another try.
				if (v.equals(mInputPassword)) {
					changeState(STATE_SECOND_RIGHT);
					rnt = true;
					Intent intent = new Intent();
					intent.putExtra("password_key", mInputPassword);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				} else {
					changeState(STATE_SECOND_WRONG);
				}
			} else if (v.length() > 0) {
				changeState(STATE_SECOND_TOO_SHORT);
			}
		}
		// True only when a first pattern was stored or the confirming draw matched.
		return rnt;
	}
}
