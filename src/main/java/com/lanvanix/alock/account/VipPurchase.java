/*
 * Keeps the user's VIP purchase state in a process-wide cached VipPurchase (sPurchase), backed by
 * a multi-process SharedPreferences file. queryPurchaseAsync answers from memory first, then from
 * the preference file. The refreshPurchase variants ask the billing side for current purchases,
 * map the SKU to one of the VIP_* types, store the result and pass it to an OnQueryFinishListener.
 * updatePurchase and clearLocalPurchase change the cache and the file directly, and a change
 * listener registered once in initPreference keeps the cached object in step with writes from any
 * process.
 */
package com.lanvanix.alock.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.utils.billing.IabException;
import com.lanvanix.alock.common.utils.billing.IabHelper;
import com.lanvanix.alock.common.utils.billing.IabResult;
import com.lanvanix.alock.common.utils.billing.Inventory;
import com.lanvanix.alock.common.utils.billing.Purchase;
import com.lanvanix.alock.common.utils.encrypt.MD5;

import org.json.JSONException;

/**
 * 描述:  vip 购买信息
 */

public class VipPurchase {

    /**
     * These preference keys hold the stored type and the three strings a Purchase is rebuilt from;
     * writePurchase, readPurchase and the change listener must all use the same four.
     */
    private static final String VIP_TYPE_KEY = "vip_type_key";
    private static final String PURCHASE_ITEM_TYPE_KEY = "purchase_item_type_key";
    private static final String PURCHASE_JASON_KEY = "purchase_jason_key";
    private static final String PURCHASE_SIGNATURE_KEY = "purchase_signature_key";
    /**
     * These type codes are kept in mVipType and stored as an int; 0 means no VIP, and isLocalValid
     * throws for any value outside 0 to 4.
     */
    public static final int VIP_NON = 0;
    public static final int VIP_MONTH = 1;
    public static final int VIP_YEAR = 2;
    public static final int VIP_SUB_MONTH = 3;
    public static final int VIP_SUB_YEAR = 4;
    private static final String VIP_PURCHASE_PREFERS = "vip_purchase_prefers";

    /**
     * Created lazily by initPreference; every read or write goes through that call first.
     */
    private static SharedPreferences sPrefs;
    /**
     * In-memory cache shared by all query and refresh paths; it may be null, and the preference
     * listener only patches it when it is non-null.
     */
    private static VipPurchase sPurchase;
    private int mVipType;
    private Purchase mPurchase;

    public int getVipType() {
        return mVipType;
    }

    public long getPurchaseTime() {
        return mPurchase == null ? -1 : mPurchase.getPurchaseTime();
    }

    public String getOrderId() {
        return mPurchase == null ? "" : mPurchase.getOrderId();
    }

    public Purchase getPurchase() {
        return mPurchase;
    }

    /**
     * Decides validity locally from the type and stored purchase time, without asking billing.
     */
    public boolean isLocalValid() {
        boolean isValid = true;
        switch (mVipType) {
            case VipPurchase.VIP_NON:
                isValid = false;
                break;
            case VipPurchase.VIP_MONTH:
                // 30 days is 2,592,000,000 ms, computed in long, so a one-time monthly purchase
                // made 31 days ago is invalid. With no purchase, getPurchaseTime returns -1, the
                // difference exceeds the limit and the result is false.
                if ((System.currentTimeMillis() - getPurchaseTime()) >= 30L * 24 * 3600 * 1000) {
                    isValid = false;
                }
                break;
            case VipPurchase.VIP_YEAR:
                // 365 days is 31,536,000,000 ms; the L suffix keeps the product from overflowing
                // int.
                if ((System.currentTimeMillis() - getPurchaseTime()) >= 365L * 24 * 3600 * 1000) {
                    isValid = false;
                }
                break;
            case VipPurchase.VIP_SUB_MONTH:
            // Subscription types count as valid while stored, since their expiry is not checked
            // here.
            case VipPurchase.VIP_SUB_YEAR:
                break;
            default:
                throw new IllegalStateException("invalid vip type: " + mVipType);
        }
        return isValid;
    }

    /**
     * Answers on the caller's thread: the memory cache wins when it holds a VIP type, otherwise
     * the preference file is read into the cache.
     */
    public static void queryPurchaseAsync(@NonNull OnQueryFinishListener listener) {
        if (sPurchase != null && sPurchase.getVipType() != 0) {
            LogUtils.i("sub", "query from memory sPurchase.mVipType :" + sPurchase.getVipType());
            listener.onQueryFinish(sPurchase);
        } else {
            initPreference();
            if (sPrefs.contains(VIP_TYPE_KEY)) {
                sPurchase = readPurchase();
                if (sPurchase.getVipType() != 0) {
                    LogUtils.i("sub", "query from sp sPurchase.mVipType :" + sPurchase.getVipType());
                    listener.onQueryFinish(sPurchase);
                    return;
                }
            }
            // Reached when nothing is stored or the stored type is VIP_NON; the listener may
            // receive null if the cache was never filled.
            listener.onQueryFinish(sPurchase);
        }
    }

    /**
     * An unknown SKU leaves the type at VIP_NON while still keeping the purchase. The listener is
     * called before the result is written, and sPurchase is not assigned here.
     */
    public static void refreshPurchase(OnQueryFinishListener listener){
        GPPurchaseHelper gpPurchaseHelper = GPPurchaseHelper.getInstance();
        gpPurchaseHelper.refreshPurchase(new GPPurchaseHelper.OnPurchaseHelperListener() {
            @Override
            public void onQueryFinish(Purchase purchase) {
                VipPurchase vipPurshase = new VipPurchase();
                vipPurshase.mPurchase = purchase;
                if (purchase == null) {
                    vipPurshase.mVipType = VIP_NON;
                } else {
                    if (purchase.getSku().equals("month.vip")) {
                        vipPurshase.mVipType = VIP_MONTH;
                    } else if (purchase.getSku().equals("1_year.vip")) {
                        vipPurshase.mVipType = VIP_YEAR;
                    }else if(purchase.getSku().equals("1_month_vip_service")){
                        vipPurshase.mVipType = VIP_SUB_MONTH;
                    }else if(purchase.getSku().equals("1_year_vip_service")){
                        vipPurshase.mVipType = VIP_SUB_YEAR;
                    }
                }
                listener.onQueryFinish(vipPurshase);
                writePurchase(vipPurshase);
            }
        });
    }


    /**
     * A null helper does nothing and the listener is never called. If setup is needed and fails,
     * the cache becomes a new VIP_NON object that is not written to preferences.
     */
    public static void refreshPurchase(IabHelper helper, final OnQueryFinishListener listener) {
        if (helper != null) {
            if (helper.isSetup()) {
                doRefreshFinish(helper, listener);
            } else {
                helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        if (result.isFailure()) {
                            sPurchase = new VipPurchase();
                            listener.onQueryFinish(sPurchase);
                        } else {
                            doRefreshFinish(helper, listener);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs the inventory query on a new thread. The finally block disposes the helper, stores the
     * result and delivers it, so the helper is not reusable after this call.
     */
    private static void doRefreshFinish(final IabHelper helper, final OnQueryFinishListener listener) {
        final VipPurchase vipPurshase = new VipPurchase();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Inventory inv = helper.queryInventory();
                    if (inv == null) {
                        vipPurshase.mVipType = VIP_NON;
                        sPurchase = vipPurshase;
                        listener.onQueryFinish(sPurchase);
                        return;
                    }
                    // Picks one purchase by rising priority: monthly one-time, else yearly
                    // one-time, then a monthly subscription overrides and a yearly subscription
                    // overrides last. For example, an inventory holding month.vip and
                    // 1_year_vip_service with a matching payload ends as VIP_SUB_YEAR.
                    int vipType = VIP_MONTH;
                    Purchase vipPurchase = inv.getPurchase("month.vip");
                    if (vipPurchase == null) {
                        vipType = VIP_YEAR;
                        vipPurchase = inv.getPurchase("1_year.vip");
                    }
                    Purchase vipSubMonthPurShase = inv.getPurchase("1_month_vip_service");
                    // A subscription counts only if its developer payload equals MD5.encode of its
                    // SKU name.
                    if(vipSubMonthPurShase != null && verifyDeveloperPayload(MD5.encode("1_month_vip_service"), vipSubMonthPurShase)){
                        vipType = VIP_SUB_MONTH;
                        vipPurchase = vipSubMonthPurShase;
                    }
                    Purchase vipSubYearPurShase = inv.getPurchase("1_year_vip_service");
                    if(vipSubYearPurShase != null && verifyDeveloperPayload(MD5.encode("1_year_vip_service"), vipSubYearPurShase)){
                        vipType = VIP_SUB_YEAR;
                        vipPurchase = vipSubYearPurShase;
                    }
                    // When neither one-time SKU was found, vipType is still VIP_YEAR but
                    // vipPurchase is null, so this check turns the result into VIP_NON.
                    if (vipPurchase != null) {
                        vipPurshase.mPurchase = vipPurchase;
                        vipPurshase.mVipType = vipType;
                    } else {
                        vipPurshase.mVipType = VIP_NON;
                        vipPurshase.mPurchase = null;
                    }
                } catch (IabException e) {
                    e.printStackTrace();
                } finally {
                    if (helper != null) {
                        helper.disposeWhenFinished();
                    }
                    writePurchase(vipPurshase);
                    // The cache is replaced and the listener called on the UI thread, after the
                    // preference write has been queued.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            sPurchase = vipPurshase;
                            listener.onQueryFinish(sPurchase);
                            LogUtils.i("sub", "query from gp sPurchase.mVipType :" + sPurchase.getVipType());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * A null purchase clears both the cache and the stored entry. Otherwise the cached object is
     * updated in place; an unrecognised SKU leaves its previous type and purchase unchanged, but
     * the cache is still written back.
     */
    public static void updatePurchase(Purchase purchaseMonth){
        if(purchaseMonth == null){
            sPurchase = null;
            clearLocalPurchase();
        }else {
            if (sPurchase == null) {
                sPurchase = new VipPurchase();
            }
            initPurchase(sPurchase, purchaseMonth);
            writePurchase(sPurchase);
        }
    }

    /**
     * apply writes asynchronously; the removals also fire the change listener, but sPurchase is
     * already null, so nothing is patched.
     */
    public static void clearLocalPurchase() {
        sPurchase = null;
        initPreference();
        SharedPreferences.Editor editor = sPrefs.edit();
        editor.remove(VIP_TYPE_KEY);
        editor.remove(PURCHASE_ITEM_TYPE_KEY);
        editor.remove(PURCHASE_JASON_KEY);
        editor.remove(PURCHASE_SIGNATURE_KEY);
        editor.apply();
    }

    /**
     * Only the four known SKUs change the target; any other SKU leaves it as it was.
     */
    private static void initPurchase(@NonNull VipPurchase purchase, Purchase p) {
        if (p == null) {
            purchase.mVipType = VIP_NON;
            purchase.mPurchase = null;
        } else {
            String sign = p.getSku();
            if ("month.vip".equals(sign)) {
                purchase.mVipType = VIP_MONTH;
                purchase.mPurchase = p;
            } else if ("1_year.vip".equals(sign)) {
                purchase.mVipType = VIP_YEAR;
                purchase.mPurchase = p;
            }else if("1_month_vip_service".equals(sign)){
                purchase.mVipType = VIP_SUB_MONTH;
                purchase.mPurchase = p;
            }else if("1_year_vip_service".equals(sign)){
                purchase.mVipType = VIP_SUB_YEAR;
                purchase.mPurchase = p;
            }
        }
    }

    /**
     * Stores the Purchase as its item type, original JSON and signature, with empty strings when
     * there is none, so readPurchase can rebuild it.
     */
    private static void writePurchase(@NonNull VipPurchase purchase) {
        initPreference();
        SharedPreferences.Editor editor = sPrefs.edit();
        editor.putInt(VIP_TYPE_KEY, purchase.mVipType);
        editor.putString(PURCHASE_ITEM_TYPE_KEY, purchase.mPurchase == null ? "" : purchase.mPurchase.getItemType());
        editor.putString(PURCHASE_JASON_KEY, purchase.mPurchase == null ? "" : purchase.mPurchase.getOriginalJson());
        editor.putString(PURCHASE_SIGNATURE_KEY, purchase.mPurchase == null ? "" : purchase.mPurchase.getSignature());
        editor.apply();
    }

    /**
     * Always returns an object: a missing type gives VIP_NON, and a JSONException while rebuilding
     * leaves mPurchase null.
     */
    private static VipPurchase readPurchase() {
        initPreference();
        VipPurchase purchase = new VipPurchase();
        purchase.mVipType = sPrefs.getInt(VIP_TYPE_KEY, VIP_NON);
        String itemType = sPrefs.getString(PURCHASE_ITEM_TYPE_KEY, "");
        String originalJson = sPrefs.getString(PURCHASE_JASON_KEY, "");
        String signature = sPrefs.getString(PURCHASE_SIGNATURE_KEY, "");
        try {
            purchase.mPurchase = new Purchase(itemType, originalJson, signature);
        } catch (JSONException e) {
            e.printStackTrace();
            purchase.mPurchase = null;
        }
        return purchase;
    }

    /**
     * Registers the change listener only on the first call. A type change updates mVipType, and a
     * change to any of the three purchase strings rebuilds mPurchase from all three.
     */
    private static void initPreference() {
        if (sPrefs == null) {
            sPrefs = LockerApp.getInstance().getSharedPreferences(VIP_PURCHASE_PREFERS,
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            sPrefs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if (sPurchase != null) {
                        if (VIP_TYPE_KEY.equals(key)) {
                            sPurchase.mVipType = sharedPreferences.getInt(key, VIP_NON);
                        } else if (PURCHASE_ITEM_TYPE_KEY.equals(key) || PURCHASE_JASON_KEY.equals(key) ||
                                PURCHASE_SIGNATURE_KEY.equals(key)) {
                            String itemType = sharedPreferences.getString(PURCHASE_ITEM_TYPE_KEY, "");
                            String originalJson = sharedPreferences.getString(PURCHASE_JASON_KEY, "");
                            String signature = sharedPreferences.getString(PURCHASE_SIGNATURE_KEY, "");
                            try {
                                sPurchase.mPurchase = new Purchase(itemType, originalJson, signature);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sPurchase.mPurchase = null;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The comparison starts from the expected value, so a null stored payload yields false.
     */
    private static boolean verifyDeveloperPayload(String payload, Purchase p) {

        String payload2 = p.getDeveloperPayload();
        return payload.equals(payload2);
    }

    private static void post(Runnable runnable) {
        LockerApp.postRunInUiThread(runnable);
    }

    /**
     * Can be called on the caller's thread, on the worker thread of doRefreshFinish or on the UI
     * thread, so implementations should not assume one.
     */
    public interface OnQueryFinishListener {
        public void onQueryFinish(VipPurchase vipPurchase);
    }
}
