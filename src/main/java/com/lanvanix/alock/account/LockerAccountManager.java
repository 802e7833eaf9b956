/*
 * Every account question goes to LockerAccount, and the purchase calls are passed to
 * GPPurchaseHelper. The VIP checks take one of two paths. refreshVipState runs AccountHelper's
 * check, then applyVipState, then the caller's listener. forceRefreshUserState queries
 * VipPurchase, then moves to the UI thread, where it may upgrade the account before telling the
 * listener. init must run once in the main process before the monitor broadcasts can reach
 * VipStatusManager. The singleton holds the receiver, the two helpers and the init flag for the
 * life of the process.
 */
package com.lanvanix.alock.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.common.utils.billing.IabHelper;

/**
 * 账号统一入口.
 * <p>
 * Facade over {@link LockerAccount} (account type and observers), {@link AccountHelper} (VIP
 * state check), {@link GPPurchaseHelper} (subscription purchase) and {@link VipPurchase}
 * (purchase restore). It also runs the VIP monitor: the broadcasts
 * "com.lanvanix.alocker.monitor.vip" and "com.lanvanix.alocker.refresh.vip" sent by
 * {@link VipStatusManager} are received here and handed back to it.
 * <p>
 * A refresh that finds the purchase expired (or none at all) while the account is VIP turns the
 * account back to general; the expiry of a stored purchase also sets "account_vip_expire" so
 * that ExpireManager tells the user. VIP is only given by a purchase that passed the purchase helpers' checks.
 */
public class LockerAccountManager {

    private static final String TAG = "LockerAccountManager";

    /**
     * Both actions go into one filter in init, and the receiver picks the VipStatusManager call by
     * comparing the action.
     */
    private static final String ACTION_MONITOR_VIP = "com.lanvanix.alocker.monitor.vip";
    private static final String ACTION_REFRESH_VIP = "com.lanvanix.alocker.refresh.vip";

    /**
     * Used only as the monitor that guards creation of the singleton.
     */
    private static final Byte[] LOCK = new Byte[0];
    private static LockerAccountManager sInstance;

    private AccountHelper mAccountHelper = new AccountHelper();
    private VipStatusManager mVipStatusManager = new VipStatusManager();
    /**
     * Guards init so the receiver is registered once. A second call returns at once.
     */
    private boolean mIsInit = false;

    /**
     * monitor is given the whole intent, so it can read the extras. refresh takes no data from the
     * broadcast.
     */
    private BroadcastReceiver mVipMonitorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_MONITOR_VIP.equals(intent.getAction())) {
                mVipStatusManager.monitor(intent);
            } else if (ACTION_REFRESH_VIP.equals(intent.getAction())) {
                mVipStatusManager.refresh();
            }
        }
    };

    private LockerAccountManager() {
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static LockerAccountManager getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new LockerAccountManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Loads the account and starts listening for the VIP monitor broadcasts (main process).
     */
    public void init(Context context) {
        // The flag is set before registering, so a failed registerReceiver is not tried again by a
        // later init.
        if (mIsInit) {
            return;
        }
        mIsInit = true;
        // Called only so the account singleton exists. The returned value is not used.
        LockerAccount.getInstance();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_MONITOR_VIP);
        filter.addAction(ACTION_REFRESH_VIP);
        try {
            // Registered on the application context so the receiver does not depend on the
            // caller's lifetime. A failure is only printed: init still returns, but no monitor
            // broadcasts will arrive.
            context.getApplicationContext().registerReceiver(mVipMonitorReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCurrentAccount() {
        return LockerAccount.getInstance().getCurrentAccount();
    }

    /**
     * The broadcast flag goes to LockerAccount unchanged.
     */
    public void setCurrentAccount(int type, boolean broadcast) {
        LockerAccount.getInstance().setCurrentAccount(type, broadcast);
    }

    /**
     * Each of these checks compares the current type with one constant, so at most one of them is
     * true at a time.
     */
    public boolean isVipAccount() {
        return getCurrentAccount() == LockerAccount.ACCOUNT_VIP;
    }

    public boolean isGeneralAccount() {
        return getCurrentAccount() == LockerAccount.ACCOUNT_GENERAL;
    }

    public boolean isPrimaryAccount() {
        return getCurrentAccount() == LockerAccount.ACCOUNT_PRIMARY;
    }

    public boolean isTestAccount() {
        return getCurrentAccount() == LockerAccount.ACCOUNT_TEST;
    }

    public void addAccountChangeObserver(LockerAccount.AccountChangeObserver observer) {
        LockerAccount.getInstance().addAccountChangeObserver(observer);
    }

    public void removeAccountChangeObserver(LockerAccount.AccountChangeObserver observer) {
        LockerAccount.getInstance().removeAccountChangeObserver(observer);
    }

    /**
     * Checks the stored purchase (AccountHelper); the account follows the result before the
     * listener (may be null) is told.
     */
    public void refreshVipState(final AccountHelper.OnVipRefreshFinishListener listener) {
        // The wrapper listener applies the state to the account. The caller's listener gets the
        // same state and purchase object that AccountHelper reported.
        mAccountHelper.refreshVIPState(new AccountHelper.OnVipRefreshFinishListener() {
            @Override
            public void onVIPRefreshFinish(int state, VipPurchase purchase) {
                LogUtils.i(TAG, "refresh vip state : " + state);
                applyVipState(state);
                if (listener != null) {
                    listener.onVIPRefreshFinish(state, purchase);
                }
            }
        });
    }

    /**
     * Only a VIP account is ever changed here. For example, a primary account that gets
     * STATE_NOT_PURCHASED returns at the first check and stays primary.
     */
    private void applyVipState(int state) {
        if (!isVipAccount()) {
            return;
        }
        switch (state) {
            case AccountHelper.STATE_OUT_OF_DATE_LOCAL:
            case AccountHelper.STATE_OUT_OF_DATE_NET:
                LockerAccount.getInstance().downgradeVip();
                // The flag goes into the multi-process preferences file so that code in another
                // process can read it. apply writes it asynchronously.
                SharedPreferences sp = SpUtils.getSharedPreferences("sp_default_multi_process");
                sp.edit().putBoolean("account_vip_expire", true).apply();
                break;
            // These states downgrade the account without setting the expiry flag, so no expiry
            // notice follows.
            case AccountHelper.STATE_SUBVIP_EXPIRED:
            case AccountHelper.STATE_NOT_PURCHASED:
                LockerAccount.getInstance().downgradeVip();
                break;
            // Any other state, such as STATE_PURCHASED, leaves a VIP account as it is.
            default:
                break;
        }
    }

    /**
     * Asks the store again for the purchases (VipPurchase.refreshPurchase). A purchase found there
     * that is still in its term (VipPurchase.isLocalValid) restores the VIP account and is
     * reported as {@link AccountHelper#STATE_PURCHASED};
     * otherwise -1 (nothing changed) is reported, since the store may just be unreachable.
     * The listener is called on the UI thread.
     */
    public void forceRefreshUserState(final AccountHelper.OnVipRefreshFinishListener listener) {
        VipPurchase.refreshPurchase(new VipPurchase.OnQueryFinishListener() {
            @Override
            public void onQueryFinish(final VipPurchase vipPurchase) {
                // The store result may arrive on any thread. Posting it puts both the account
                // change and the listener on the UI thread.
                LockerApp.postRunInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int state = -1;
                        // A null result, a result without a purchase, and a purchase outside its
                        // term all leave the state at -1.
                        if (vipPurchase != null && vipPurchase.getPurchase() != null
                                && vipPurchase.isLocalValid()) {
                            state = AccountHelper.STATE_PURCHASED;
                            // STATE_PURCHASED is reported even when the account is already VIP.
                            // The account is only set, with a broadcast, when it was not VIP yet.
                            if (!isVipAccount()) {
                                setCurrentAccount(LockerAccount.ACCOUNT_VIP, true);
                            }
                        }
                        if (listener != null) {
                            listener.onVIPRefreshFinish(state, vipPurchase);
                        }
                    }
                });
            }
        });
    }

    /**
     * Subscription purchase; the result comes through
     * {@link #handleActivityResult(int, int, Intent)} (request code 11001).
     */
    public void purchaseSubAsync(Activity activity, String sku, IabHelper.OnIabPurchaseFinishedListener listener, int from) {
        GPPurchaseHelper.getInstance().purchase(activity, sku, listener, from);
    }

    /**
     * Every activity result is passed on, and IabHelper decides whether the request code is its
     * own. With no helper, the result is ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        IabHelper iabHelper = GPPurchaseHelper.getInstance().getIabHelper();
        if (iabHelper != null) {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void flagEndAsync() {
        GPPurchaseHelper.getInstance().flagEndAsync();
    }

    /**
     * Releases the two helpers only. The receiver stays registered and mIsInit stays true, so init
     * will not register again.
     */
    public void dispose() {
        GPPurchaseHelper.getInstance().dispose();
        mAccountHelper.dispose();
    }
}
