/*
 * Abstract base for serializable statistic records: each subclass supplies a log id, a function id
 * and a DIVIDER-joined text payload, and upload hands all three to StatisticsManager in one call.
 */
package com.lanvanix.alock.statistics.bean;

import android.content.Context;

import com.lanvanix.alock.firebase.StatisticsManager;

import java.io.Serializable;

/**
 * 统计bean
 */
public abstract class BaseStatisticBean implements Serializable {
    protected static final String DIVIDER = "||";

    public abstract int getLogId();
    public abstract int getFuncId();
    protected abstract String getUploadString(Context context);

    @Override
    public String toString(){
        throw new IllegalStateException("You should NEVER call this method in the base class.");
    }

    /**
     * Builds the payload only at upload time, so it reflects whatever the setters last stored.
     */
    public void upload(Context context) {
        StatisticsManager.getInstance(context).uploadStaticData(getLogId(), getFuncId(), getUploadString(context));
    }
}
