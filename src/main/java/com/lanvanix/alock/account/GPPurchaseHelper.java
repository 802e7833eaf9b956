/*
 * Wraps an IabHelper for in-app billing in a singleton that creates the helper on demand and
 * disposes it after each operation. Each public entry point (refreshPurchase, purchase,
 * consumeAsync) calls initHelper. If the helper is already set up, it runs its do* method at once;
 * otherwise it starts setup and runs the do* method from the setup callback, and a failed setup
 * goes straight to the caller's listener. The do* methods end in dispose, which nulls mIabHelper,
 * so the next call builds and sets up a fresh helper. Each purchase is tied to its SKU by the MD5
 * of the SKU, sent as the developer payload and checked when the result returns.
 */
package com.lanvanix.alock.account;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.utils.billing.IabException;
import com.lanvanix.alock.common.utils.billing.IabHelper;
import com.lanvanix.alock.common.utils.billing.IabResult;
import com.lanvanix.alock.common.utils.billing.Inventory;
import com.lanvanix.alock.common.utils.billing.Purchase;
import com.lanvanix.alock.common.utils.encrypt.MD5;

public class GPPurchaseHelper {
    /**
     * Request code passed to launchPurchaseFlow, so the purchase's activity result can be told
     * apart from other results by this value.
     */
    public static final int VIP_SUB_PURCHASE_REQUEST_CODE = 11001;

    private static final Byte[] LOCK = new Byte[0];
    private static GPPurchaseHelper sInstance;

    /**
     * Null until initHelper runs and null again after dispose. It is built with LockerApp's
     * instance rather than with the calling activity.
     */
    private IabHelper mIabHelper;

    public static GPPurchaseHelper getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new GPPurchaseHelper();
                }
            }
        }
        return sInstance;
    }

    private GPPurchaseHelper() {}

    /**
     * Creates a helper only when none exists, so after dispose the next call starts with a helper
     * that is not set up and must go through startSetup again.
     */
    private void initHelper() {
        if (mIabHelper == null) {
            LogUtils.i("ccc", "new IabHelper");
            mIabHelper = new IabHelper(LockerApp.getInstance());
        }
    }

    /**
     * Reports the chosen VIP purchase, or null, through listener.onQueryFinish. If setup fails,
     * null is reported and no query runs.
     */
    public void refreshPurchase(@NonNull final OnPurchaseHelperListener listener) {
        initHelper();
        if (mIabHelper.isSetup()) {
            LogUtils.i("ccc", "mHelper is set up");
            doRefreshPurchase(listener);
        } else {
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    LogUtils.i("ccc", "mHelper set up result : " + result.toString());
                    if (result.isSuccess()) {  //说明已经setup好了
                        LogUtils.i("ccc", "mHelper set up success");
                        doRefreshPurchase(listener);
                    } else {
                        listener.onQueryFinish(null);
                    }
                }
            });
        }
    }

    /**
     * Starts a subscription purchase for sku. If setup fails, the listener receives the setup
     * result with a null Purchase.
     */
    public void purchase(final Activity act, final String sku,
                              @NonNull final IabHelper.OnIabPurchaseFinishedListener listener, final int from) {
        initHelper();
        if (mIabHelper.isSetup()) {
            LogUtils.i("ccc", "mHelper is set up");
            doPurchase(act, sku, listener, from);
        } else {
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    LogUtils.i("ccc", "mHelper set up result : " + result.toString());
                    if (result.isSuccess()) {
                        LogUtils.i("ccc", "mHelper set up success");
                        doPurchase(act, sku, listener, from);
                    } else {
                        listener.onIabPurchaseFinished(result, null);
                    }
                }
            });
        }
    }

    /**
     * 消耗商品
     *
     * @param purchase 需要消耗的商品
     */
    public void consumeAsync(final Purchase purchase, @Nullable final IabHelper.OnConsumeFinishedListener listener) {
        // listener may be null, and every path checks it before use. This includes a failed setup,
        // which reports a null Purchase with the setup result.
        initHelper();
        if (mIabHelper.isSetup()) {
            LogUtils.i("ccc", "mHelper is set up");
            doConsumeAsync(purchase, listener);
        } else {
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    LogUtils.i("ccc", "mHelper set up result : " + result.toString());
                    if (result.isSuccess()) {
                        LogUtils.i("ccc", "mHelper set up success");
                        doConsumeAsync(purchase, listener);
                    } else if (listener != null) {
                        listener.onConsumeFinished(null, result);
                    }
                }
            });
        }
    }

    /**
     * The caller's listener runs first and dispose comes after it, so the helper is still alive
     * while the listener handles the consume result.
     */
    private void doConsumeAsync(Purchase purchase, final IabHelper.OnConsumeFinishedListener listener) {
        try {
            LogUtils.i("ccc", "start consume");
            mIabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    LogUtils.i("ccc", "consume finish result : " + result.toString());
                    if (listener != null) {
                        listener.onConsumeFinished(purchase, result);
                    }
                    dispose();
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Another asynchronous operation is running on this helper. The helper is disposed,
            // and the caller gets a result with code -1 and a null Purchase.
            LogUtils.i("ccc", "consume error e : " + e.getMessage());
            dispose();
            if (listener != null) {
                listener.onConsumeFinished(null, new IabResult(-1, "服务被占用 消费失败, 再来一次"));
            }
        }
    }

    private void doPurchase(Activity act, final String sku, final IabHelper.OnIabPurchaseFinishedListener listener,
                                 final int from) {
        try {
            // The type "subs" makes this a subscription flow. MD5.encode(sku) is sent as the
            // developer payload so the returned purchase can be matched to this SKU.
            mIabHelper.launchPurchaseFlow(act, sku, "subs", null, VIP_SUB_PURCHASE_REQUEST_CODE,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            LogUtils.i("ccc", "purchase finish result : " + result.toString());
                            // isSuccess is checked first, so info is dereferenced only on a
                            // successful result. A payload equal to MD5.encode(sku) confirms the
                            // purchase belongs to the SKU this flow started with.
                            if (result.isSuccess() && info.getDeveloperPayload().equals(MD5.encode(sku))) {
                                LogUtils.i("ccc", "purchase success");
                                VipPurchase.updatePurchase(info);
                                // Switches to VIP with broadcast true, so other processes and
                                // registered observers learn of the change.
                                LockerAccount.getInstance().setCurrentAccount(
                                        LockerAccount.ACCOUNT_VIP, true);
                                dispose();
                            }
                            // The caller's listener is called for every outcome, including
                            // failures and payload mismatches, with the original result and
                            // purchase.
                            listener.onIabPurchaseFinished(result, info);
                        }
                    }, MD5.encode(sku));
        } catch (IabHelper.IabAsyncInProgressException exception) {
            dispose();
            LogUtils.i("ccc", "purchase wrong e : " + exception.getMessage());
            // Code -1012 with a null Purchase tells the caller that another asynchronous operation
            // was already in progress.
            IabResult result = new IabResult(-1012, "出现错误, 再来一次吧");
            listener.onIabPurchaseFinished(result, null);
        }
    }

    /**
     * Runs the blocking queryInventory on a new thread. The finally block always reports and
     * disposes, so the listener gets exactly one call whether the query succeeds, returns null or
     * throws IabException.
     */
    private void doRefreshPurchase(final OnPurchaseHelperListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = null;
                try {
                    Inventory inv = mIabHelper.queryInventory();
                    LogUtils.i("ccc", "query success inv == null ? : " + (inv == null));
                    if (inv == null) {
                        // the finally block reports the empty result
                        return;
                    }
                    // Each later check overwrites the earlier choice, so precedence is 1_year.vip,
                    // then month.vip, then 1_month_vip_service, then 1_year_vip_service. For
                    // example, an inventory holding month.vip and a payload-verified
                    // 1_year_vip_service reports the year subscription.
                    purchase = inv.getPurchase("1_year.vip");
                    LogUtils.i("ccc", "one year purchase == null ? : " + (purchase == null));
                    if (purchase == null) {
                        purchase = inv.getPurchase("month.vip");
                        LogUtils.i("ccc", "one month purchase == null ? : " + (purchase == null));
                    }
                    Purchase subPurchase = inv.getPurchase("1_month_vip_service");
                    LogUtils.i("ccc", "sub month purchase == null ? : " + (subPurchase == null));
                    // A subscription counts only when its payload equals the MD5 of its own SKU,
                    // which matches the payload set in doPurchase. A mismatched subscription
                    // leaves the earlier choice in place.
                    if (subPurchase != null
                            && verifyDeveloperPayload(MD5.encode("1_month_vip_service"), subPurchase)) {
                        LogUtils.i("ccc", "query vip type is sub month");
                        LogUtils.i("ccc", "subPurchase : " + subPurchase.toString());
                        purchase = subPurchase;
                    }
                    subPurchase = inv.getPurchase("1_year_vip_service");
                    LogUtils.i("ccc", "sub year purchase == null ? : " + (subPurchase == null));
                    if (subPurchase != null
                            && verifyDeveloperPayload(MD5.encode("1_year_vip_service"), subPurchase)) {
                        LogUtils.i("ccc", "query vip type is sub year");
                        LogUtils.i("ccc", "subPurchase : " + subPurchase.toString());
                        purchase = subPurchase;
                    }
                } catch (IabException exception) {
                    LogUtils.i("ccc", "query vip type crash e : " + exception.getMessage());
                    exception.printStackTrace();
                } finally {
                    // Called on the worker thread, not the main thread, with whatever purchase was
                    // chosen before any exception.
                    listener.onQueryFinish(purchase);
                    dispose();
                    LogUtils.i("ccc", "query dispose helper");
                }
            }
        }).start();
    }

    /**
     * Returns true only on an exact match. A null payload on p gives false.
     */
    private boolean verifyDeveloperPayload(String payload, Purchase p) {
        return payload.equals(p.getDeveloperPayload());
    }

    /**
     * Returns null if no operation has created the helper yet, or after dispose.
     */
    public IabHelper getIabHelper() {
        return mIabHelper;
    }

    /**
     * disposeWhenFinished lets the helper finish its running work before it is released. Dropping
     * the reference means the next public call builds a new helper, and repeated calls do nothing
     * once the field is null.
     */
    public void dispose() {
        if (mIabHelper != null) {
            LogUtils.i("ccc", "helper dispose");
            mIabHelper.disposeWhenFinished();
            mIabHelper = null;
        }
    }

    /**
     * Forwards to the helper's flagEndAsync when a helper exists; with no helper it does nothing.
     */
    public void flagEndAsync() {
        if (mIabHelper != null) {
            LogUtils.i("ccc", "helper set flag end async");
            mIabHelper.flagEndAsync();
        }
    }

    /**
     * Receives the refresh result: the chosen Purchase, or null when setup failed, the query
     * failed or no VIP item was found.
     */
    public interface OnPurchaseHelperListener {
        void onQueryFinish(Purchase purchase);
    }

}
