/*
 * Runs one password or recovery e-mail action chosen at construction: storing or reading a number
 * or pattern password, or storing or reading the e-mail. It reports the outcome through
 * handleFinish or handleError. Storing encodes the plain value once with SafetyManager and writes
 * the cipher text and its token together through DataProvider. Reading fetches both and decrypts
 * only when checkVaild agrees. The static helpers let other code ask whether a password is set
 * without running the model.
 */
package com.lanvanix.alock.model.imps;

import android.text.TextUtils;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.constant.ISharedPreferences;
import com.lanvanix.alock.database.DataProvider;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.SafetyManager;
import com.lanvanix.alock.ui.services.LockerServiceManager;

/**
 * 密码与密保邮箱的存取.
 * <p>
 * Values are kept encrypted (SafetyManager) in the secure table of the multi-process provider,
 * each beside the MD5 token of its plain text: key "locker_secure1"/"locker_secure2" with
 * "locker_secure1token"/"locker_secure2token" for the number (type 1) and pattern (type 2)
 * password, "locker_secure_email" with "locker_secure_email_token" for the e-mail. A value whose
 * token does not match counts as not set.
 */
public class PasswordModel extends BaseModel {

    private static final int ACTION_SET_PASSWORD = 1;
    private static final int ACTION_GET_PASSWORD = 2;
    private static final int ACTION_MODIFY_PASSWORD = 3;
    private static final int ACTION_SAVE_EMAIL = 4;
    private static final int ACTION_GET_EMAIL = 5;

    private static final int TYPE_NUMBER = 1;
    private static final int TYPE_GRAPHIC = 2;

    /**
     * One of the ACTION_* constants; any other value makes run end without any callback at all.
     */
    private int mAction;
    /**
     * TYPE_NUMBER or TYPE_GRAPHIC; it only shapes the key names, so the e-mail actions ignore it.
     */
    private int mType;
    /**
     * The plain password or e-mail to store; the read actions ignore it.
     */
    private String mValue;

    public PasswordModel(int action, int type, String value) {
        mAction = action;
        mType = type;
        mValue = value;
    }

    @Override
    public void run() {
        switch (mAction) {
            case ACTION_SET_PASSWORD:
            // Setting and modifying behave identically here: the new value overwrites whatever was
            // stored, and the old one is never checked.
            case ACTION_MODIFY_PASSWORD:
                if (TextUtils.isEmpty(mValue)) {
                    handleError("password is empty");
                    return;
                }
                save(getPasswordKey(mType), getPasswordTokenKey(mType), mValue);
                // The running lock service reloads its password only for this literal key.
                LockerServiceManager.getInstance().refreshSettingsData(LockerApp.getInstance(),
                        ISharedPreferences.PASSWORD_SP_KEY);
                // Callers receive back the plain value they just stored.
                handleFinish(mValue);
                break;
            case ACTION_GET_PASSWORD:
                String password = read(getPasswordKey(mType), getPasswordTokenKey(mType));
                // May pass null when nothing valid is stored; unlike the e-mail read, no empty
                // string is substituted.
                handleFinish(password);
                break;
            case ACTION_SAVE_EMAIL:
                if (TextUtils.isEmpty(mValue)) {
                    handleError("email is empty");
                    return;
                }
                save(ISharedPreferences.EMAIL_SP_KEY, ISharedPreferences.EMAIL_SP_KEY_TOKEN, mValue);
                handleFinish(mValue);
                break;
            case ACTION_GET_EMAIL:
                String email = read(ISharedPreferences.EMAIL_SP_KEY, ISharedPreferences.EMAIL_SP_KEY_TOKEN);
                // Callers show the result with toString(), so a missing e-mail is "".
                handleFinish(email == null ? "" : email);
                break;
            default:
                break;
        }
    }

    /**
     * The key constant is a format pattern with the type substituted in, so each password type
     * gets its own slot.
     */
    private static String getPasswordKey(int type) {
        return String.format(ISharedPreferences.PASSWORD_SP_KEY, type);
    }

    private static String getPasswordTokenKey(int type) {
        return String.format(ISharedPreferences.PASSWORD_SP_KEY_TOKEN, type);
    }

    private static void save(String key, String tokenKey, String value) {
        // A single encode yields both the cipher text, stored under key, and the token, stored
        // under tokenKey.
        SafetyManager safetyManager = new SafetyManager(SafetyManager.ACTION_ENCODER, value);
        DataProvider.getInstance().updateSecure(key, safetyManager.getValue(), tokenKey, safetyManager.getToken());
    }

    /**
     * @return the plain value, or null when none is stored or it fails its token.
     */
    private static String read(String key, String tokenKey) {
        // The two values are read separately; if either is missing, checkVaild fails and read
        // returns null.
        String encrypt = DataProvider.getInstance().querySecure(key);
        String token = DataProvider.getInstance().querySecure(tokenKey);
        // checkVaild has already decrypted once to compare tokens; the value is decrypted again
        // here to return it.
        if (checkVaild(encrypt, token)) {
            return new SafetyManager(SafetyManager.ACTION_DECODER, encrypt).getValue();
        }
        return null;
    }

    /**
     * @param value encrypted value as stored.
     * @param token MD5 of the plain value, stored beside it.
     * @return true when the decrypted value matches its token.
     */
    public static boolean checkVaild(String value, String token) {
        // An empty cipher text or token, such as a slot that was never written, counts as invalid
        // without any decrypting.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(token)) {
            return false;
        }
        SafetyManager safetyManager = new SafetyManager(SafetyManager.ACTION_DECODER, value);
        return token.equals(safetyManager.getToken());
    }

    public static boolean hasNumberPassword() {
        // True only when a number password is stored and also passes its token check.
        return !TextUtils.isEmpty(getNumberPassword());
    }

    public static boolean hasGraphicPassword() {
        return !TextUtils.isEmpty(read(getPasswordKey(TYPE_GRAPHIC), getPasswordTokenKey(TYPE_GRAPHIC)));
    }

    /**
     * @return the number password, or null when none is set.
     */
    public static String getNumberPassword() {
        return read(getPasswordKey(TYPE_NUMBER), getPasswordTokenKey(TYPE_NUMBER));
    }
}
