/*
 * Gives password-entry views a shared buffer of entered values. Each change to the buffer reports
 * the full string to the change listener, and each reset empties it. Subclasses append values as
 * the user picks them and read the whole string back to check it.
 */
package com.lanvanix.alock.locker.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lanvanix.alock.locker.ILockerListener;

public abstract class LockerBasePassword extends ILockerListener.LockerLinearProxyListener {

    protected PasswordManager mPasswordManager = new PasswordManager();

    public LockerBasePassword(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void reset(boolean isShowAnim) {
        super.reset(isShowAnim);
        // Clearing after the parent reset also sends the listener an empty string.
        mPasswordManager.clear();
    }

    public class PasswordManager {

        private StringBuffer mBuffer = new StringBuffer();

        public void clear() {
            mBuffer = new StringBuffer();
            if (mLockerChangeListener != null) {
                mLockerChangeListener.onNumberPasswordChange(mBuffer.toString());
            }
        }

        public void add(String value) {
            mBuffer.append(value);
            if (mLockerChangeListener != null) {
                mLockerChangeListener.onNumberPasswordChange(mBuffer.toString());
            }
        }

        /**
         * Deleting from an empty buffer changes nothing and sends no notification.
         */
        public void rollback() {
            if (mBuffer.length() > 0) {
                mBuffer.deleteCharAt(mBuffer.length() - 1);
                if (mLockerChangeListener != null) {
                    mLockerChangeListener.onNumberPasswordChange(mBuffer.toString());
                }
            }
        }

        public String getPassword() {
            return mBuffer.toString();
        }
    }
}
