/*
 * Keeps one shared instance, created when the class loads. setup builds an IabHelper from the
 * given context and a public key string, and mIabHelper stays null until setup has run.
 */
package com.lanvanix.alock.common.utils.billing;

import android.accounts.AccountManager;
import android.content.Context;

public class BillingHelper {
    
    IabHelper mIabHelper;

    private static BillingHelper sInstance = new BillingHelper();
    /**
     * <p>取得模块的操作类对象</p>
     *
     * @return
     */
    public static BillingHelper getInstance()
    {
        return sInstance;
    }
    
    public void setup(Context context) {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mIabHelper = new IabHelper(context, base64EncodedPublicKey);
        AccountManager accountManager = AccountManager.get(context);
    }
}
