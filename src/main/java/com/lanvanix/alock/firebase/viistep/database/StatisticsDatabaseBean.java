/*
 * Holds one queued statistics row: a protocol id, a data string and a time string. It also holds
 * the table row id, which stays -1 until the row is read back.
 */
package com.lanvanix.alock.firebase.viistep.database;

/**
 * DatabaseBean
 */
public class StatisticsDatabaseBean {

    /**
     * A negative id marks a bean not yet stored. insert writes only negative-id beans, and
     * deleteItems removes only non-negative ones.
     */
    public int mId = -1;
    public int mProtocolId;
    public String mData;
    public String mTime;


    public StatisticsDatabaseBean() {

    }

    public StatisticsDatabaseBean(int protocolId, String dataInfo, String time) {
        mProtocolId = protocolId;
        mData = dataInfo;
        mTime = time;
    }

}
