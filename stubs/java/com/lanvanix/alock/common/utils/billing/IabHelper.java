// Stand-in for the Google Play in-app billing helper (IabHelper). There is no store here: setup
// succeeds, the inventory owns nothing, and a purchase flow ends unpaid (the listener gets
// "Billing service unavailable on device.", response 3). Only a test's own call may put a purchase in
// (addTestPurchase): it is then owned in the inventory, and a purchase flow for its SKU hands it
// back as bought.
package com.lanvanix.alock.common.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Purchases put in by tests, by SKU.
     */
    private static final Map<String, Purchase> sTestPurchases = new LinkedHashMap<>();

    private boolean mSetupDone;

    public IabHelper(Context context) {
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: the user now owns this purchase.
     */
    public static void addTestPurchase(Purchase purchase) {
        synchronized (sTestPurchases) {
            sTestPurchases.put(purchase.getSku(), purchase);
        }
    }

    /**
     * For tests only: drops every purchase put in by addTestPurchase.
     */
    public static void clearTestPurchases() {
        synchronized (sTestPurchases) {
            sTestPurchases.clear();
        }
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    public boolean isSetup() {
        return mSetupDone;
    }

    public void disposeWhenFinished() {
        mSetupDone = false;
    }

    /**
     * No flow is ever left running, so there is nothing to end.
     */
    public void flagEndAsync() {
    }

    /**
     * No store activity is started, so no result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, null, requestCode, listener, "");
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus,
                                   int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // There is no setup check here. This flow runs before startSetup or after
        // disposeWhenFinished and answers its listener before returning. The billing helper throws
        // IllegalStateException when it is not set up or is disposed, and answers later through
        // handleActivityResult.
        Purchase purchase;
        synchronized (sTestPurchases) {
            purchase = sTestPurchases.get(sku);
        }
        if (listener == null) {
            return;
        }
        if (purchase != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."), null);
        }
    }

    public Inventory queryInventory() throws IabException {
        Inventory inventory = new Inventory();
        synchronized (sTestPurchases) {
            for (Purchase purchase : sTestPurchases.values()) {
                inventory.addPurchase(purchase);
            }
        }
        return inventory;
    }

    /**
     * Consuming takes a test purchase out of the inventory; anything else is not owned.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        // This runs on the caller's thread and calls the listener before returning, with no setup
        // check. The billing helper consumes on a background thread, posts the listener call back
        // to the calling thread's handler, and throws IllegalStateException when it is not set up.
        boolean owned;
        synchronized (sTestPurchases) {
            owned = purchase != null && sTestPurchases.remove(purchase.getSku()) != null;
        }
        if (listener == null) {
            return;
        }
        if (owned) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK,
                    "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                    "Item not owned"));
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
