/*
 * Keeps the current account type in a process-wide singleton backed by a multi-process
 * shared-preferences file, and keeps processes in step through a broadcast. setCurrentAccount
 * validates the type and stores it. When asked to broadcast, it writes synchronously, sends
 * ACTION_ACCOUNT_CHANGE and notifies local observers. Each process's receiver then rereads the
 * stored value; if that differs from its in-memory copy, the process adopts it without
 * rebroadcasting and notifies its own observers.
 */
package com.lanvanix.alock.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.test.debug.DebugSwitchList;

import java.util.ArrayList;
import java.util.List;

public class LockerAccount {

    /**
     * Called with the old and new type after setCurrentAccount runs with broadcast true, or after
     * the receiver picks up a stored change from another process.
     */
    public interface AccountChangeObserver {
        void onAccountChange(int oldAccountType, int newAccountType);
    }

    //--------- account constant type --------

    private static final int DEFAULT_ACCOUNT = LockerAccount.ACCOUNT_VIP;
    /**
     * Only VIP, GENERAL and TEST can be set. ACCOUNT_PRIMARY can be loaded from storage, but
     * setCurrentAccount rejects it.
     */
    public static final int ACCOUNT_VIP = 2;  //VIP账号
    public static final int ACCOUNT_GENERAL = 3;
    public static final int ACCOUNT_PRIMARY = 4;
    public static final int ACCOUNT_TEST = 5;  //测试账号

    public static final String ACTION_ACCOUNT_CHANGE = "com.lanvanix.alock.ACTION_LOCKER_ACCOUNT_CHANGE";
    public static final String EXTRA_ACCOUNT_KEY = "extra_account_key";

    private Context mContext;
    private SharedPreferences mSharedPrefs;

    //---------- sp key ---------
    private static final String PREF_NAME = "account_pref";
    private static final String ACCOUNT_KEY = "account_type";

    /**
     * VIP until init loads the stored value, and the stored value also falls back to VIP when the
     * key is absent.
     */
    private int mAccountType = DEFAULT_ACCOUNT;

    private static final Byte[] LOCK = new Byte[0];
    private static LockerAccount sInstance;

    /**
     * Observers are held strongly until removed. The receiver notifies them on the main thread;
     * setCurrentAccount notifies them on its caller's thread.
     */
    private List<AccountChangeObserver> mObservers = new ArrayList<>();

    private LockerAccount() {}

    /**
     * The first call both constructs the instance and runs init, which loads the stored type and
     * registers the receiver.
     */
    public static LockerAccount getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new LockerAccount();
                    sInstance.init(LockerApp.getInstance());
                }
            }
        }
        return sInstance;
    }

    private LockerAccount init(Context context) {
        mContext = context;
        // MODE_MULTI_PROCESS makes the file reload, so the value read reflects writes from other
        // processes.
        mSharedPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
        mAccountType = mSharedPrefs.getInt(ACCOUNT_KEY, DEFAULT_ACCOUNT);

        //拥有高级功能时切换为普通账号
        if (mAccountType == ACCOUNT_PRIMARY && AdvancedFuncManager.getInstance().hasFunction(1)
                || AdvancedFuncManager.getInstance().hasFunction(2)) {
            // Switches to GENERAL without a broadcast: only this process's memory and storage
            // change, and no observer is told.
            setCurrentAccount(ACCOUNT_GENERAL, false);
        }
        // If registration throws, the receiver is unregistered and registered again. A second
        // failure propagates out of getInstance.
        try {
            mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(ACTION_ACCOUNT_CHANGE));
        } catch (Exception e) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(ACTION_ACCOUNT_CHANGE));
        }
        return this;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_ACCOUNT_CHANGE.equals(intent.getAction())) {
                SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
                // The in-memory type is the fallback, so a missing key counts as no change. In the
                // sending process mAccountType already equals the stored type, so observers
                // already told by setCurrentAccount are not told twice.
                int type = prefs.getInt(ACCOUNT_KEY, getCurrentAccount());
                int currType = mAccountType;
                if (type != currType) {
                    // broadcast false stops the change from echoing back as another broadcast.
                    setCurrentAccount(type, false);
                    if (mObservers != null) {
                        for (AccountChangeObserver observer : mObservers) {
                            observer.onAccountChange(currType, type);
                        }
                    }
                }
            }
        }
    };

    public int getCurrentAccount() {
        return mAccountType;
    }

    public void setCurrentAccount(int type, boolean broadcast) {
        // In a debug build with account debug mode on, the requested type is replaced by
        // DebugSwitchList.sAccount_type before validation.
        if (DebugSwitchList.DEBUG && DebugSwitchList.sAccount_debug_mode) {
            type = DebugSwitchList.sAccount_type;
        }
        // Any other value, such as ACCOUNT_PRIMARY (4), throws before anything is stored or
        // changed.
        if (type != ACCOUNT_GENERAL && type != ACCOUNT_TEST && type != ACCOUNT_VIP) {
            throw new IllegalArgumentException("illegal type: " + type);
        }
        int oldType = mAccountType;
        mAccountType = type;
        SharedPreferences.Editor editor = mSharedPrefs.edit().putInt(ACCOUNT_KEY, mAccountType);
        if (broadcast) {
            // commit writes synchronously, so receivers in other processes see the new value when
            // they read the preferences on the broadcast.
            editor.commit();
        } else {
            editor.apply();
        }
        if (broadcast) {
            Intent intent = new Intent(ACTION_ACCOUNT_CHANGE);
            intent.putExtra(EXTRA_ACCOUNT_KEY, type);
            mContext.sendBroadcast(intent);
            if (mObservers != null) {
                for (AccountChangeObserver observer : mObservers) {
                    observer.onAccountChange(oldType, type);
                }
            }
        }
    }

    /**
     * 降级 Vip -> Ordinary
     */
    public void downgradeVip() {
        // Only a VIP account changes; a GENERAL or TEST account stays as it is.
        if (mAccountType == ACCOUNT_VIP) {
            setCurrentAccount(ACCOUNT_GENERAL, true);
        }
    }

    /**
     * Duplicates are not filtered, so an observer added twice is notified twice.
     */
    public void addAccountChangeObserver(AccountChangeObserver observer) {
        mObservers.add(observer);
    }

    public void removeAccountChangeObserver(AccountChangeObserver observer) {
        mObservers.remove(observer);
    }

}
