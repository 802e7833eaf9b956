/*
 * Locks incoming calls. A PhoneStateListener registered in the constructor reports ringing to
 * LockerServiceManager as the pseudo component "fake.item.paakage"/"action.senior.calling", and
 * when the call goes idle it asks the listener to dismiss the lock for "action.senior.calling".
 * checkStatusChanage requests the lock when the data model lists the component. choiceOk does
 * nothing, leaving the call alone, while choiceCanel ends the call on a new thread through an
 * ITelephony obtained by reflection.
 */
package com.lanvanix.alock.locker.model;

import android.content.ComponentName;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.lanvanix.alock.model.imps.LockerDataModel;
import com.lanvanix.alock.ui.services.LockerServiceManager;

import java.lang.reflect.Method;

/**
 * 电话检测器
 */
public class TelephonyMonitor extends BaseMonitor<ComponentName> {

    public TelephonyMonitor(Context context, LockerDataModel lockerDataModel, LockerDataManager.OnLockerChangeListener listener) {
        super(context, lockerDataModel, listener);
        TelephonyManager telM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is registered once, for call-state events only.
        telM.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void reset(String data) {
        /** 电话检测器器不需要重置*/
    }

    @Override
    public boolean checkStatusChanage(ComponentName componentName) {
        boolean isLock = false;
        // Unlike SwtchMonitor there is no pending state: every matching call requests a lock and
        // returns true.
        if(mOnLockerChanageLinstener != null && mLockerDataModel.findSpecialByAppLockerData(componentName.getPackageName(), componentName.getClassName())){
            mOnLockerChanageLinstener.lockerFakeApp(componentName);
            isLock = true;
        }
        return isLock;
    }

    @Override
    public void choiceOk(ComponentName switchName) {
    }

    @Override
    public void choiceCanel(ComponentName switchName) {
        // The call is ended on its own thread by invoking endCall reflectively. A null ITelephony
        // skips this, and any failure is only printed.
        new Thread() {
            @Override
            public void run() {
                ITelephony iTelephony = getITelephony(mContext);
                if (iTelephony != null) {
                    try {
                        iTelephony.getClass().getMethod("endCall").invoke(iTelephony); // 挂断电话
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }.start();
    }


    /**
     * 监听电话变化
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:{  /**电话挂了*/
                    // Dismisses on every IDLE report, whether or not a lock was shown.
                    mOnLockerChanageLinstener.dismissLockerApp("action.senior.calling");   /** 接电话的界面状态已经消失*/
                }break;
                case TelephonyManager.CALL_STATE_RINGING: { /**来电响铃*/
                    // Ringing is reported as the same pseudo component that isTelphone recognises.
                    LockerServiceManager.getInstance().switchChanage(mContext, new ComponentName("fake.item.paakage","action.senior.calling"));
                }break;
                default:break;
            }
        }
    };

    /** 通过反射获取ITelephony，用于挂断电话*/
    private static ITelephony getITelephony(Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Class<TelephonyManager> c = TelephonyManager.class;
        Method getITelephonyMethod = null;
        ITelephony iTelephony = null;
        try {
            // If the lookup throws, getITelephonyMethod stays null, so the invoke below throws and
            // is caught, and the method returns null.
            getITelephonyMethod = c.getDeclaredMethod("getITelephony",(Class[]) null);
            getITelephonyMethod.setAccessible(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            iTelephony = (ITelephony) getITelephonyMethod.invoke(mTelephonyManager,
                    (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iTelephony;
    }

    /*判断是否为代表来电的伪组件*/
    public static boolean isTelphone(ComponentName componentName) {
        // A null component yields false.
        boolean result = false;
        if(componentName != null) {
            result = "fake.item.paakage".equals(componentName.getPackageName())
                    && "action.senior.calling".equals(componentName.getClassName());
        }
        return result;
    }
}
