/*
 * Runs the first-time password setup screen. Steps 1 and 2 use an embedded LockerViewGroup to
 * enter and then confirm a password, step 3 swaps it for an email form, and step 4 returns to the
 * first entry with a mismatch prompt. mStep holds the current step, set only by setStep;
 * previousStep and nextStep move by one and are clamped to steps 1 to 3. The email is sent to
 * OnEmailCommit once the submit ripple finishes, and the field is prefilled from the device's
 * Google account when one is found.
 */
package com.lanvanix.alock.locker.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.MachineUtils;
import com.lanvanix.alock.locker.ILockerChangeListener;

public class LockerInitUserSecure extends RelativeLayout {
    private ImageView mPasswordStep;
    private LockerViewGroup mLockerMainView;
    private EditText mEmailEditText;
    private TextView mEmailSubmit;
    private LinearLayout mEmailLinearLayout;
    private OnEmailCommit mOnEmailCommit;

    private RippleView mEmailSubmitRipple;
    public final static int STEP_ONE = 1;

    public final static int STEP_TWO = 2;

    public final static int STEP_THREE = 3;
    
    public final static int STEP_FOUR = 4;

    /**
     * This holds one of the STEP_* values. nextStep stops at STEP_THREE, so STEP_FOUR is reached
     * only by calling setStep directly.
     */
    private int mStep;

    public LockerInitUserSecure(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPasswordStep = (ImageView) findViewById(R.id.password_step);
        mLockerMainView = (LockerViewGroup) findViewById(R.id.widget_locker_main);
        // The embedded locker is set up for setup use: the locker type is shown, its header is
        // hidden, and the back button is INVISIBLE, so it still takes up layout space.
        mLockerMainView.setShowLockerType(true);
        mLockerMainView.getLockerHeaderView().setVisibility(GONE);
        mLockerMainView.setVisible(R.id.back, INVISIBLE);

        mEmailLinearLayout = (LinearLayout) findViewById(R.id.widget_init_email);
        mEmailEditText = (EditText) findViewById(R.id.locker_number_show);
        mEmailSubmitRipple = (RippleView) findViewById(R.id.submit_email_ripple);
        mEmailSubmitRipple.setRippleDuration(200);
        mEmailSubmit = (TextView) findViewById(R.id.submit_email);
        // The commit fires after the 200 ms ripple completes, not on touch. It passes the raw
        // field text, which can be empty, and it does nothing if no OnEmailCommit has been set.
        mEmailSubmitRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if (mOnEmailCommit != null) {
                    mOnEmailCommit.commit(mEmailEditText.getText().toString());
                }
            }
        });

        String gmail = MachineUtils.getGmail(getContext());
        if (!TextUtils.isEmpty(gmail)) {
            mEmailEditText.setText(gmail);
        }

        // Every inflation starts the flow at step one.
        setStep(STEP_ONE);

    }

    public void setOnLockerChangeListener(ILockerChangeListener l) {
        // The listener is wrapped in LockerChangeProxyListener here, while setLockerType installs
        // the given listener as it is.
        mLockerMainView.setOnLockerChangeListener(new ILockerChangeListener.LockerChangeProxyListener(l));
        mLockerMainView.setShowLockerType(true);
    }

    public void clearEmail(){
        mEmailEditText.setText("");
    }
    
    public void resetNumberLocker(){
        mLockerMainView.reset(true);
    }
    public void setStepVisible(int vis){
        mPasswordStep.setVisibility(vis);
    }
    
    /**
     * An unknown step value is still stored in mStep, but no view changes.
     */
    public void setStep(int step) {
        mStep = step;
        switch (step) {
            case STEP_ONE:
                mPasswordStep.setImageResource(R.drawable.step_1);
                mLockerMainView.setVisibility(VISIBLE);
                mLockerMainView.showPrompt(R.string.initializationpassword_frist_prompt);
                mEmailLinearLayout.setVisibility(GONE);
                break;
            case STEP_TWO:

                // The second-step prompt appears 800 ms later, on a Handler bound to the calling
                // thread's Looper, so this must be called from a thread with a Looper, such as the
                // UI thread. The locker is reset at once to clear the first entry.
                new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mLockerMainView.showPrompt(R.string.initializationpassword_second_prompt);
					}
				}, 800L);
                mPasswordStep.setImageResource(R.drawable.step_2);
                mLockerMainView.setVisibility(VISIBLE);
                resetNumberLocker();
                mEmailLinearLayout.setVisibility(GONE);
                break;
            case STEP_THREE:
                mLockerMainView.setVisibility(GONE);
                mEmailLinearLayout.setVisibility(VISIBLE);
                mPasswordStep.setImageResource(R.drawable.step_3);
                break;
            case STEP_FOUR:
                // Step four reuses the step-1 image and does not reset the locker. Its mismatch
                // prompt also appears after 800 ms.
                mPasswordStep.setImageResource(R.drawable.step_1);
                mLockerMainView.setVisibility(VISIBLE);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mLockerMainView.showPrompt(R.string.initializationpassword_pwd_not_equals);
					}
				}, 800L);
                mEmailLinearLayout.setVisibility(GONE);
                break;
            default:
                break;
        }

    }

    /**
     * For example, step 1 gives 0, which is clamped to 1, and step 4 goes back to step 3.
     */
    public void previousStep() {
        int prStep = mStep - 1;
        if(prStep < STEP_ONE){
            prStep = STEP_ONE;
        }
        setStep(prStep);
    }
    /**
     * For example, step 3 gives 4, which is clamped to 3. From step 4 the result is also 3.
     */
    public void nextStep() {
        int nxStep = mStep + 1;
        if(nxStep>STEP_THREE){
            nxStep = STEP_THREE;
        }
        setStep(nxStep);
    }
    public int getStep() {
        return mStep;
    }

    public String getEmail() {
        return mEmailEditText.getText().toString();
    }

    public void setLockerType(ILockerChangeListener l) {
        mLockerMainView.setOnLockerChangeListener(l);
    }

    public void setOnEmailCommit(OnEmailCommit onEmailCommit) {
        mOnEmailCommit = onEmailCommit;
    }

    public interface OnEmailCommit {
        void commit(String email);
    }

    public void setLockerIcon(Drawable icon) {
        mLockerMainView.setLockerIcon(icon);
    }
    public void prepareAnimation() {
        mLockerMainView.prepareAnimation();
    }
}
