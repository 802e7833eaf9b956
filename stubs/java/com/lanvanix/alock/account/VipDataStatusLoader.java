// Stand-in for the VIP order server check (VipDataStatusLoader): there is no server. Asked about
// an order (add = true) it answers "not VIP", unless a test's own call recorded that order id as
// paid (recordPaidOrder); asked to delete an order (add = false) it forgets it and reports success.
// Answers arrive on the main looper, as a network reply would.
package com.lanvanix.alock.account;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class VipDataStatusLoader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> sPaidOrderIds = new HashSet<>();

    /**
     * For tests only: the server now knows this order id as paid.
     */
    public static void recordPaidOrder(String orderId) {
        synchronized (sPaidOrderIds) {
            sPaidOrderIds.add(orderId);
        }
    }

    public static void requestByMonth(String orderId, boolean add, OnVipDataListener listener) {
        request(orderId, add, listener);
    }

    public static void requestByYear(String orderId, boolean add, OnVipDataListener listener) {
        request(orderId, add, listener);
    }

    private static void request(String orderId, boolean add, final OnVipDataListener listener) {
        final boolean isVip;
        synchronized (sPaidOrderIds) {
            if (add) {
                isVip = sPaidOrderIds.contains(orderId);
            } else {
                sPaidOrderIds.remove(orderId);
                isVip = false;
            }
        }
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestSuccess(isVip);
            }
        });
    }

    public interface OnVipDataListener {
        void onRequestSuccess(boolean isVip);

        void onRequestFail();
    }
}
