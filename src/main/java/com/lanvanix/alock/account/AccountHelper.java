/*
 * Works out whether the user holds a paid VIP purchase and runs the in-app purchase flow, using
 * IabHelper for Google Play billing and VipPurchase/VipDataStatusLoader for the locally stored
 * purchase and its server check. refreshVIPState resolves one of the STATE_* codes and hands it to
 * listeners that are queued until the next notification. purchaseAsync sets up IabHelper once,
 * then calls refreshVIPState and uses the returned state to report an existing purchase, consume
 * an expired one before buying again, or start a new purchase. The mPurchasing flag stops
 * overlapping purchases, and every branch of a purchase attempt clears it when it ends.
 */
package com.lanvanix.alock.account;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.utils.billing.IabHelper;
import com.lanvanix.alock.common.utils.billing.IabResult;
import com.lanvanix.alock.common.utils.billing.Purchase;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.test.debug.DebugSwitchList;

import java.util.List;
import java.util.Vector;

public class AccountHelper {


    /**
     * State codes passed to OnVipRefreshFinishListener; refreshVIPState produces every one of
     * them, and purchaseAsync branches on them to choose between reporting, consuming and buying.
     */
    public static final int STATE_NOT_PURCHASED = 1;//未购买用户
    public static final int STATE_PURCHASED = 2;//已经购买,并且没有过期
    public static final int STATE_OUT_OF_DATE_LOCAL = 3;//已经购买,但是本地时间已过期,并且无法访问服务器
    public static final int STATE_OUT_OF_DATE_NET = 4;//已经购买,但是服务器返回已过期,过期的用户需要移除服务器和本地的vip信息
    public static final int STATE_SUBVIP_EXPIRED = 5;//试用体验版用户过期
    /**
     * Created lazily by purchaseAsync and set back to null by dispose, so it is null until the
     * first purchase attempt.
     */
    private IabHelper mIabHelper;

    private boolean mDoingSetup;//正在初始化
    /**
     * Set at the start of a purchase attempt and cleared on every path where that attempt
     * finishes; while it is true, external purchaseAsync calls return without calling their
     * listener.
     */
    private boolean mPurchasing;//正在购买
    /**
     * null means setup has not run since creation or dispose; a failed result makes the next
     * purchaseAsync call run setup again.
     */
    private IabResult mSetupResult;//初始化结果
    /**
     * Listeners are one-shot: notifyVipListenersInMainThread removes each one after calling it, so
     * every refresh request registers its listener again.
     */
    private List<OnVipRefreshFinishListener> mVipListeners = new Vector<>();

    public void refreshVIPState(OnVipRefreshFinishListener vipJudgeListener) {
        refreshVIPState(false, vipJudgeListener);
    }

    /**
     * A listener that is already queued is not added twice; it stays queued and receives the next
     * notification, whichever refresh produces it. The isRefreshFromGP flag is not read in this
     * method.
     */
    public void refreshVIPState(boolean isRefreshFromGP, final OnVipRefreshFinishListener vipJudgeListener) {

        if (vipJudgeListener != null && !mVipListeners.contains(vipJudgeListener)) {
            mVipListeners.add(vipJudgeListener);
        }
        // Without the Play Store package the state is always STATE_NOT_PURCHASED, and no local
        // query or server request is made.
        if (!AppUtils.isAppExist(LockerApp.getInstance(), "com.android.vending")) {
            notifyVipListenersInMainThread(STATE_NOT_PURCHASED, null);
            return;
        }
        VipPurchase.queryPurchaseAsync(new VipPurchase.OnQueryFinishListener() {
            @Override
            public void onQueryFinish(final VipPurchase purchase) {
                // A missing purchase or vip type 0 counts as unpaid, unless LockerAccountManager
                // still marks the account as VIP, in which case the result is
                // STATE_SUBVIP_EXPIRED.
                if (purchase == null || purchase.getVipType() == 0) {
                    if (LockerAccountManager.getInstance().isVipAccount()) {
                        notifyVipListenersInMainThread(STATE_SUBVIP_EXPIRED, purchase);
                    } else {
                        notifyVipListenersInMainThread(STATE_NOT_PURCHASED, purchase);
                    }
                    return;
                }

                // purchase is non-null from here on, because the null case returned above. The
                // server answer decides the state, and the local validity of the purchase is only
                // a fallback when the request fails.
                VipDataStatusLoader.OnVipDataListener vipDataListener = new VipDataStatusLoader.OnVipDataListener() {
                    @Override
                    public void onRequestSuccess(boolean isVip) {
                        if (isVip) {//服务器返回正确
                            // In VIP debug mode a purchase that is invalid locally is reported as
                            // expired even when the server says VIP, which lets the expiry path be
                            // exercised.
                            if (DebugSwitchList.sVip_debug_mode && !purchase.isLocalValid()) {
                                notifyVipListenersInMainThread(STATE_OUT_OF_DATE_NET, purchase);
                            } else {
                                notifyVipListenersInMainThread(STATE_PURCHASED, purchase);
                            }
                        } else {//服务器返回错误
                            notifyVipListenersInMainThread(STATE_OUT_OF_DATE_NET, purchase);
                        }

                    }

                    @Override
                    public void onRequestFail() {
                        // When offline, a locally valid purchase still counts as purchased, and a
                        // locally expired one becomes STATE_OUT_OF_DATE_LOCAL. purchaseAsync only
                        // reports STATE_OUT_OF_DATE_LOCAL, whereas STATE_OUT_OF_DATE_NET leads it
                        // to consume the purchase and buy again.
                        if (purchase.isLocalValid()) {
                            //没有返回数据,网络有异常,但是本地是验证成功的
                            notifyVipListenersInMainThread(STATE_PURCHASED, purchase);
                        } else {
                            if (DebugSwitchList.sVip_debug_mode) {
                                notifyVipListenersInMainThread(STATE_OUT_OF_DATE_NET, purchase);
                            } else {
                                notifyVipListenersInMainThread(STATE_OUT_OF_DATE_LOCAL, purchase);
                            }
                        }
                    }
                };
                // Type 1 is checked with the monthly request and type 2 with the yearly request;
                // types 3 and 4 get no server check.
                switch (purchase.getVipType()) {
                    case 1:
                        VipDataStatusLoader.requestByMonth(purchase.getOrderId(), true, vipDataListener);

                        break;
                    case 2:
                        VipDataStatusLoader.requestByYear(purchase.getOrderId(), true, vipDataListener);

                        break;
                    case 3:
                    case 4:
                        // Subscribe not validated.
                        if (DebugSwitchList.DEBUG &&
                                DebugSwitchList.sAccount_debug_mode &&
                                DebugSwitchList.sAccount_type != 2) {
                            // Both notifications run in the same order they were issued. The first
                            // one drains the queued listeners, so those listeners see
                            // STATE_SUBVIP_EXPIRED and never see the STATE_PURCHASED that follows.
                            notifyVipListenersInMainThread(STATE_SUBVIP_EXPIRED, purchase);
                        }
                        notifyVipListenersInMainThread(STATE_PURCHASED, purchase);
                        break;
                    default:
                        // The exception is thrown inside the query callback, not to the caller of
                        // refreshVIPState, and no listener is notified for that refresh.
                        throw new IllegalStateException("illegal vip type: " + purchase.getVipType());
                }
            }

        });
    }

    public void purchaseAsync(@NonNull final Activity act, @NonNull final String sku, @NonNull final IabHelper.OnIabPurchaseFinishedListener listener, int from) {
        LogUtils.i("purchase", "====> start purchase");
        purchaseAsync(act, sku, listener, false, from);
    }

    /**
     * The internal flag marks the re-entry made after setup succeeds; mPurchasing is already true
     * by then, so the guard must let that call through.
     */
    private void purchaseAsync(@NonNull final Activity act, @NonNull final String sku, @NonNull final IabHelper.OnIabPurchaseFinishedListener listener, boolean internal, final int from) {
        LogUtils.i("purchase", "====> mPurchasing? " + mPurchasing + ", internal? " + internal);
        // A second external call during a purchase is dropped silently, and its listener is never
        // called.
        if (mPurchasing && !internal) {
            return;
        }
        mPurchasing = true;
        if (!AppUtils.isAppExist(LockerApp.getInstance(), "com.android.vending")) {
            LogUtils.i("purchase", "====> do not have play store, return");
            // The failure is posted to the UI thread, so the listener always runs after
            // purchaseAsync has returned, even on this early path.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onIabPurchaseFinished(new IabResult(3, "设备没有 google play, 无法购买"), null);
                    mPurchasing = false;
                }
            });
            return;
        }

        if (mIabHelper == null) {
            LogUtils.i("purchase", "====> instantiate mIabHelper");
            mIabHelper = new IabHelper(LockerApp.getInstance());
        }
        LogUtils.i("purchase", "====> mDoingSetup? " + mDoingSetup + ", mSetupResult is " + mSetupResult + (mSetupResult == null ? "" : ", mSetupResult.isFailure? " + mSetupResult.isFailure()));
        // Setup is considered done when it is running or has succeeded. Otherwise, when it has
        // never run or it failed, control falls through to startSetup.
        if (mDoingSetup || (!(mSetupResult == null || mSetupResult.isFailure()))) {    // Normal case
            // The cast binds before the mask, so only the low 16 bits of the current millis are
            // kept, giving a value from 0 to 65535; low bits of 0x1234 give request code 4660.
            final int requestCode = (int) System.currentTimeMillis() & 0xffff;

            LogUtils.i("purchase", "====> start refresh vip state");
            // The VIP state is refreshed before anything is bought, so a user who already owns a
            // valid purchase is never charged twice.
            refreshVIPState(new OnVipRefreshFinishListener() {
                @Override
                public void onVIPRefreshFinish(int vipState, final VipPurchase vPurchase) {
                    LogUtils.i("purchase", "====> refresh vip state finished");
                    final IabHelper.OnIabPurchaseFinishedListener purchaseFinishListener = new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            LogUtils.i("purchase", "====> purchase flow end, successful ? " + result.isSuccess());
                            // On success the purchase is saved locally, then queried again so that
                            // the server record can be sent for its monthly or yearly type. Those
                            // requests pass no listener, so their outcome is not awaited.
                            if (result.isSuccess()) {
                                LogUtils.i("purchase", "====> update local data and server data");
                                VipPurchase.updatePurchase(info);//更新本地信息并且保存到服务器
                                VipPurchase.queryPurchaseAsync(new VipPurchase.OnQueryFinishListener() {
                                    @Override
                                    public void onQueryFinish(VipPurchase vipPurchase) {
                                        if (vipPurchase != null) {
                                            switch (vipPurchase.getVipType()) {
                                                case 2:
                                                    VipDataStatusLoader.requestByYear(vipPurchase.getOrderId(), true, null);
                                                    break;
                                                case 1:
                                                    VipDataStatusLoader.requestByMonth(vipPurchase.getOrderId(), true, null);
                                                    break;
                                            }

                                        }
                                    }
                                });

                                LogUtils.i("purchase", "====> refresh account type");
                                LockerAccount.getInstance().setCurrentAccount(2, true);//更新用户账号信息

                                LogUtils.i("purchase", "====> do purchase successful statistics");
                                //上传统计
                                StatisticsHelper.getInstance().uploadPaymentStatistics(LockerApp.getInstance(),
                                        "j005",
                                        from == 1 ? "101" : "102",
                                        "1", "month.vip".equals(sku));

                                StatisticsHelper.getInstance().uploadBehaviorStatistic("month.vip".equals(sku) ? "pc_cli_deduc_month" : "pc_cli_deduc_year", null, String.valueOf(from));
                            }

                            // The caller's listener gets the billing result whether the purchase
                            // succeeded or failed, and mPurchasing is cleared only after that call
                            // returns.
                            listener.onIabPurchaseFinished(result, info);
                            mPurchasing = false;
                        }
                    };

                    switch (vipState) {
                        case STATE_PURCHASED://已经购买,还在服务期内
                            LogUtils.i("purchase", "====> STATE_PURCHASED");
                            // vPurchase is non-null in this branch, because refreshVIPState only
                            // reports STATE_PURCHASED after its null check has passed. The caller
                            // gets result code 7 together with the existing purchase.
                            listener.onIabPurchaseFinished(new IabResult(7, "已经购买且没有过期"), vPurchase.getPurchase());
                            mPurchasing = false;
                            break;
                        case STATE_OUT_OF_DATE_LOCAL:
                            //已经购买,但是本地时间已过期,并且无法访问服务器
                            LogUtils.i("purchase", "====> STATE_OUT_OF_DATE_LOCAL");
                            listener.onIabPurchaseFinished(new IabResult(3, "已购但是本地时间已过期, 或者是不能访问网络"), vPurchase.getPurchase());
                            mPurchasing = false;
                            break;
                        case STATE_OUT_OF_DATE_NET:
                            LogUtils.i("purchase", "====> STATE_OUT_OF_DATE_NET");
                            //服务器返回已过期,需要消费该产品, 让用户重新购买
                            //或者是在网络访问不了的情况下, 产品也已经过期了
                            try {
                                LogUtils.i("purchase", "====> start consuming");
                                // The expired purchase is consumed first so that the same sku can
                                // be bought again. An IabAsyncInProgressException thrown by
                                // consumeAsync itself is handled by the outer catch.
                                mIabHelper.consumeAsync(vPurchase.getPurchase(), new IabHelper.OnConsumeFinishedListener() {
                                    @Override
                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                        int responseCode = result.getResponse();
                                        // Response codes 0 and 8 both let the flow continue; any
                                        // other code ends the attempt with result 4.
                                        if (8 != responseCode && 0 != responseCode) {
                                            LogUtils.i("purchase", "====> onConsumeFinished consume failed");
                                            //其他错误
                                            listener.onIabPurchaseFinished(new IabResult(4, "已购但是已过期, 但是消费失败"), purchase);
                                            mPurchasing = false;
                                            return;
                                        }
                                        LogUtils.i("purchase", "====> onConsumeFinished consume success");
                                        LogUtils.i("purchase", "====> start deleting server data");
                                        VipDataStatusLoader.OnVipDataListener onServerDataDeletingListener = new VipDataStatusLoader.OnVipDataListener() {
                                            @Override
                                            public void onRequestSuccess(boolean vip) {
                                                LogUtils.i("purchase", "====> delete server data success, so delete local data");
                                                VipPurchase.clearLocalPurchase();//清空本地数据

                                            }

                                            @Override
                                            public void onRequestFail() {
                                                //出现异常
                                                LogUtils.i("purchase", "====> delete server data failed");
                                            }
                                        };

                                        // After consuming, the server record is removed with the
                                        // false flag, and the local purchase is cleared only when
                                        // that request succeeds. Unknown types are just logged,
                                        // and the purchase flow still starts.
                                        switch (vPurchase.getVipType()) {
                                            case 2:
                                                LogUtils.i("purchase", "====> delete server data yearly");
                                                VipDataStatusLoader.requestByYear(vPurchase.getOrderId(), false, onServerDataDeletingListener);
                                                break;
                                            case 1:
                                                LogUtils.i("purchase", "====> delete server data monthly");
                                                VipDataStatusLoader.requestByMonth(vPurchase.getOrderId(), false, onServerDataDeletingListener);
                                                break;
                                            default:
                                                LogUtils.i("purchase", "====> unknown purchase type: " + vPurchase.getVipType());
                                        }
                                        //这里应该等到上面的getOrderId()请求成功了,再继续下面作.(不然,如果作下面的代码不等上面请求成功的话,如果下面请求成功了,上面没成功,用户还是获得不了付费的权益)
                                        try {
                                            LogUtils.i("purchase", "====> start purchase flow: " + sku);
                                            // The same requestCode and purchaseFinishListener are
                                            // used as on the plain purchase path, so a repurchase
                                            // after expiry is recorded the same way as a first
                                            // purchase.
                                            mIabHelper.launchPurchaseFlow(act, sku, requestCode, purchaseFinishListener);
                                        } catch (IabHelper.IabAsyncInProgressException e) {
                                            LogUtils.i("purchase", "====> start purchase flow: " + sku + " caused exception: " + e.toString());
                                            listener.onIabPurchaseFinished(new IabResult(-1012, e.getMessage()), null);
                                            mPurchasing = false;
                                        }
                                    }
                                });
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                LogUtils.i("purchase", "====> exception occurred when consuming: " + e.toString());
                                listener.onIabPurchaseFinished(new IabResult(-1012, e.getMessage()), null);
                                mPurchasing = false;
                            }
                            break;
                        case STATE_NOT_PURCHASED://未付费的情况
                        // STATE_SUBVIP_EXPIRED and any unknown state also end up here and start a
                        // fresh purchase flow.
                        default:
                            LogUtils.i("purchase", "====> STATE_NOT_PURCHASED or default, start purchasing");
                            try {
                                mIabHelper.launchPurchaseFlow(act, sku, requestCode, purchaseFinishListener);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                LogUtils.i("purchase", "====> purchase caused exception: " + e.toString());
                                listener.onIabPurchaseFinished(new IabResult(-1012, e.getMessage()), null);
                                mPurchasing = false;
                            }
                    }
                }
            });
            return;
        }

        // mDoingSetup stays true until the setup callback runs. The guard above treats that window
        // as setup done, but mPurchasing already blocks other external calls during it.
        mDoingSetup = true;
        LogUtils.i("purchase", "====> start setup mIabHelper");
        try {
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // The result is stored before the retry so that the internal call sees a
                    // successful setup and takes the normal path instead of starting setup again.
                    mDoingSetup = false;
                    mSetupResult = result;
                    if (result.isSuccess()) {
                        LogUtils.i("purchase", "====> setup mIabHelper success");
                        purchaseAsync(act, sku, listener, true, from);
                    } else {
                        LogUtils.i("purchase", "====> setup mIabHelper failed");
                        listener.onIabPurchaseFinished(result, null);
                        mPurchasing = false;
                    }
                }
            });
        } catch (IllegalStateException e) {
            LogUtils.i("purchase", "====> setup mIabHelper caused exception: " + e.toString());
            listener.onIabPurchaseFinished(new IabResult(-1012, e.getMessage()), null);
            mPurchasing = false;
        }
    }

    /**
     * Dropping the helper and the setup result makes the next purchaseAsync create a new IabHelper
     * and run setup again. mPurchasing and the queued VIP listeners are left as they are.
     */
    public void dispose() {
        if (mIabHelper != null) {
            mIabHelper.disposeWhenFinished();
            mIabHelper = null;
            mSetupResult = null;
        }
    }

    /**
     * Listeners are called in reverse order of registration, and each one is removed before it is
     * called. Callers on the main thread are served at once, and other threads post the work to
     * the UI thread.
     */
    private void notifyVipListenersInMainThread(final int state, final VipPurchase purchase) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (mVipListeners.isEmpty()) {
                    return;
                }
                int count = mVipListeners.size();
                OnVipRefreshFinishListener l;
                for (int i = count - 1; i >= 0; i--) {
                    l = mVipListeners.remove(i);
                    if (l != null) {
                        l.onVIPRefreshFinish(state, purchase);
                    }
                }
                // clear() also drops any listener that a callback registered during this pass, so
                // such a listener waits for no further notification.
                mVipListeners.clear();
            }
        };
        if (Looper.getMainLooper() == Looper.myLooper()) {
            task.run();
        } else {
            post(task);
        }
    }


    private void post(Runnable runnable) {
        LockerApp.postRunInUiThread(runnable);
    }

    /**
     * Returns null before the first purchase attempt and after dispose.
     */
    public IabHelper getIabHelper() {
        return mIabHelper;
    }

    public interface OnVipRefreshFinishListener {
        void onVIPRefreshFinish(int state, VipPurchase purchase);
    }


}
