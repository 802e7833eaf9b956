/*
 * Abstract base holding the context, the locker data model and the change listener that all
 * monitors share; each subclass implements reset, the change check and the two outcome callbacks
 * the manager routes to it.
 */
package com.lanvanix.alock.locker.model;

import android.content.Context;

import com.lanvanix.alock.model.imps.LockerDataModel;

/**
 * 功能被监视类
 */
public abstract class BaseMonitor<T> {

    protected Context mContext;
    protected LockerDataModel mLockerDataModel;
    /**
     * Subclasses may find this null, so AppMonitor checks it before locking.
     */
    protected LockerDataManager.OnLockerChangeListener mOnLockerChanageLinstener;

    public BaseMonitor(Context context, LockerDataModel lockerDataModel,
                       LockerDataManager.OnLockerChangeListener onLockerChanageLinstener) {
        this.mContext = context;
        this.mLockerDataModel = lockerDataModel;
        this.mOnLockerChanageLinstener = onLockerChanageLinstener;
    }

    public abstract void reset(String data);

    public abstract boolean checkStatusChanage(T obj);

    public abstract void choiceOk(T obj);

    public abstract void choiceCanel(T obj);
}
