/*
 * Routes events to three monitors by argument type: String package names go to AppMonitor and
 * ComponentName objects to the switch monitor. A component whose class name is
 * "action.senior.calling" goes to the telephony monitor instead. As the data model's listener it
 * also turns load results into starting or stopping app monitoring and the locker service.
 */
package com.lanvanix.alock.locker.model;

import android.content.ComponentName;
import android.content.Context;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.model.imps.LockerDataModel;

import java.util.List;

public class LockerDataManager implements LockerDataModel.OnLockerDataListener {
    /**
     * The manager passes itself in, so the model reports back through loadDataFinish.
     */
    private LockerDataModel mLockerDataModel = new LockerDataModel(this);
    private BaseMonitor mAppMonitor;
    private BaseMonitor mSwitchMonitor;
    private BaseMonitor mTelephoneMonitor;

    private OnLockerChangeListener mOnLockerChangeListener;

    public LockerDataManager(Context context, OnLockerChangeListener onLockerChanageLinstener) {
        mOnLockerChangeListener = onLockerChanageLinstener;
        mAppMonitor = new AppMonitor(context, mLockerDataModel, onLockerChanageLinstener);
        mSwitchMonitor = new SwtchMonitor(context, mLockerDataModel, onLockerChanageLinstener);
        mTelephoneMonitor = new TelephonyMonitor(context, mLockerDataModel, onLockerChanageLinstener);
    }

    /**
     * Only the app and switch monitors are reset; the telephony monitor keeps its state.
     */
    public void reset(String runningPkg) {
        mAppMonitor.reset(runningPkg);

        mSwitchMonitor.reset(runningPkg);
    }

    /**
     * Results arrive later through loadDataFinish.
     */
    public void startLoadData() {
        mLockerDataModel.startModelHandle();
    }

    public boolean checkStatusChanage(Object obj) {
        if (obj instanceof ComponentName) {
            if("action.senior.calling".equals(((ComponentName) obj).getClassName())){
                return mTelephoneMonitor.checkStatusChanage(obj);
            }
            return mSwitchMonitor.checkStatusChanage(obj);
        }

        if (obj instanceof String) {
            return mAppMonitor.checkStatusChanage(obj);
        }

        return false;
    }

    public boolean isHasAppInLocker(String pkgName) {
        // All three monitors share this model instance, so reading it through AppMonitor sees the
        // same data.
        return mAppMonitor.mLockerDataModel.findAppByAppLockerData(pkgName);
    }

    public void choiceOk(Object obj) {
        if (obj instanceof ComponentName) {
            mSwitchMonitor.choiceOk(obj);
        } else if (obj instanceof String) {
            mAppMonitor.choiceOk(obj);
        }
    }

    public void choiceCancel(Object obj) {
        if (obj instanceof ComponentName) {
            if ("action.senior.calling".equals(((ComponentName) obj).getClassName())) {
                mTelephoneMonitor.choiceCanel(obj);
                return;
            }

            mSwitchMonitor.choiceCanel(obj);
            return;
        }

        // After the app cancel, the telephony monitor is cancelled too, with null, when the
        // package is one of the phone apps.
        if (obj instanceof String) {
            String pkgName = obj.toString();
            mAppMonitor.choiceCanel(obj);

            List<String> telList = AppUtils.getTelPhonePackageName(LockerApp.getInstance());
            if(telList == null || telList.isEmpty()){
                return;
            }
            for (String telInfo : telList) {
                if(telInfo.equals(pkgName)){
                    mTelephoneMonitor.choiceCanel(null);
                    break;
                }
            }
        }
    }

    @Override
    public void loadDataFinish(boolean lockerisEmpty, boolean appLockerisEmpty) {
        // Without a listener the load result is dropped.
        if (mOnLockerChangeListener == null) {
            return;
        }
        // An empty app lock list stops app monitoring, otherwise it starts; an empty locker
        // overall also stops the service.
        if (appLockerisEmpty) {
            mOnLockerChangeListener.stopAppMonitor();
        } else {
            mOnLockerChangeListener.startAppMonitor();
        }

        if (lockerisEmpty) {
            mOnLockerChangeListener.stopLockerService();
        }
    }

    public interface OnLockerChangeListener {
        void lockerApp(String pkgName);

        void lockerFakeApp(ComponentName componentName);

        void dismissLockerApp(String pkgName);

        void stopAppMonitor();

        void startAppMonitor();

        void stopLockerService();
    }
}
