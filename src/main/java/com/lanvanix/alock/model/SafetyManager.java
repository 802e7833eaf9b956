/*
 * Performs one XOR encryption or decryption of a string and computes an MD5 token of its
 * plaintext. The constructor runs the chosen action immediately, so the getters return results as
 * soon as the object exists; an unknown action leaves the value unchanged and the token null.
 */
package com.lanvanix.alock.model;

import com.lanvanix.alock.common.utils.encrypt.IEncrypt;
import com.lanvanix.alock.common.utils.encrypt.MD5;
import com.lanvanix.alock.common.utils.encrypt.XORCrypt;

/**
 *
 * 用于加密与解密Manager.
 */
public class SafetyManager {

    public static final int ACTION_ENCODER = 1;
    public static final int ACTION_DECODER = 2;

    private int mAction;
    private String mValue;
    private String mToken;

    public SafetyManager(int action, String input) {
        mAction = action;
        mValue = input;

        //handle action.
        handle();
    }

    // Handle Action
    public void handle() {
        switch (mAction) {

            case ACTION_ENCODER:

                IEncrypt encrypt = new XORCrypt();
                // The encoder hashes before encrypting and the decoder hashes after decrypting, so
                // in both cases the token is the MD5 of the plaintext.
                mToken = MD5.encode(mValue);
                mValue = new String(encrypt.encrypt(mValue.getBytes()));

                break;
            case ACTION_DECODER:

                encrypt = new XORCrypt();
                mValue = new String(encrypt.decrypt(mValue.getBytes()));
                mToken = MD5.encode(mValue);

                break;

            default:
                break;
        }
    }

    public String getToken() {
        return mToken;
    }

    public String getValue() {
        return mValue;
    }

}
