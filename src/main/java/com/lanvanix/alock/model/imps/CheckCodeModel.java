/*
 * Keeps one check code in the secure shared preferences. Saving encrypts it with SafetyManager and
 * stores the value, token and save time. Obtaining verifies and decrypts it, and drops it once it
 * is older than 24 hours. Clearing removes all three keys.
 */
package com.lanvanix.alock.model.imps;

import android.content.SharedPreferences;

import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.SafetyManager;

public class CheckCodeModel extends BaseModel {

    private int mAction;
    //24小时
    private static final long OUT_OF_TIMER = 1000 * 60 * 60 * 24;
    public static final int ACTION_SAVE_CHECK_CODE = 1;
    public static final int ACTION_OBTAIN_CHECK_CODE = 2;
    public static final int ACTION_CLEAR_CHECK_CODE = 3;

    private String mCode;

    public CheckCodeModel(int action) {
        mAction = action;
    }

    public CheckCodeModel(int action, String code) {
        mAction = action;
        this.mCode = code;
    }

    @Override
    public void run() {
        switch (mAction) {
            case ACTION_SAVE_CHECK_CODE:
                saveCheckCode();
                break;
            case ACTION_OBTAIN_CHECK_CODE:
                obtainCheckCode();
                break;
            case ACTION_CLEAR_CHECK_CODE:
                clearCheckCode();
                break;
        }
    }

    public void clearCheckCode() {
        SpUtils spUtils = SpUtils.obtain("locker_sp_secure");
        SharedPreferences.Editor editor = spUtils.getEditor();
        editor.remove("check_code");
        editor.remove("check_code_token");
        editor.remove("check_code_time");
        // commit() writes synchronously, so the keys are gone before handleFinish is called.
        editor.commit();
        handleFinish();
    }

    public String obtainCheckCode() {
        SpUtils spUtils = SpUtils.obtain("locker_sp_secure");
        String codeEncrypt = spUtils.getString("check_code");
        String token = spUtils.getString("check_code_token");
        String value = null;
        // The stored value and token must pass PasswordModel.checkVaild before decoding; otherwise
        // handleError is raised and null is returned.
        if (PasswordModel.checkVaild(codeEncrypt, token)) {
            SafetyManager safetyManager = new SafetyManager(SafetyManager.ACTION_DECODER, codeEncrypt);
            value = safetyManager.getValue();

            long outPwdTime = spUtils.getLong("check_code_time");
            // Example: a code saved at T and read at T plus 25 hours gives a difference above
            // 86,400,000 ms, so value becomes null, and handleFinish still receives null rather
            // than an error.
            if ((System.currentTimeMillis() - outPwdTime) > OUT_OF_TIMER) {
                value = null;
            }
            handleFinish(value);
        } else {
            handleError("\u9a8c\u8bc1\u7801\u4e0d\u6b63\u786e");
        }
        // The value is also returned, so direct callers get it without relying on handleFinish.
        return value;
    }

    public void saveCheckCode() {
        SafetyManager safetyManager = new SafetyManager(SafetyManager.ACTION_ENCODER, mCode);

        SpUtils spUtils = SpUtils.obtain("locker_sp_secure");
        SharedPreferences.Editor editor = spUtils.getEditor();
        editor.putString("check_code", safetyManager.getValue());
        editor.putString("check_code_token", safetyManager.getToken());
        editor.putLong("check_code_time", System.currentTimeMillis());
        editor.commit();

        // Finishes with the plain code, not the encrypted form that was stored.
        handleFinish(mCode);
    }

}
