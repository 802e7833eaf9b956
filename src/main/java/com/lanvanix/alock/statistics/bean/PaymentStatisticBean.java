/*
 * Payment record with log id 59 and function id 445, uploaded as a complete self-describing line.
 * Unlike the other beans, the string carries the log id, device id, time, country, channel,
 * version code and name, IMEI and GO id, gathered from StatisticUtils at build time. upload is
 * overridden to send only that string through StatisticsManager.upLoadStaticData instead of the
 * three-argument call.
 */
package com.lanvanix.alock.statistics.bean;

import android.content.Context;

import com.lanvanix.alock.firebase.StatisticsManager;
import com.lanvanix.alock.statistics.StatisticUtils;

public class PaymentStatisticBean extends BaseStatisticBean {
    @Override
    public int getLogId() {
        return 59;
    }

    @Override
    public int getFuncId() {
        return 445;
    }

    private String mStatisticObj = "";
    public void setStatisticObj(String statisticObj) {
        mStatisticObj = statisticObj;
    }

    private String mOpCode = "";
    public void setOpCode(String opCode) {
        mOpCode = opCode;
    }

    private String mOpResult = "";
    public void setOpResult(String opResult) {
        mOpResult = opResult;
    }

    private String mEntrance = "";
    public void setEntrance(String entrance) {
        mEntrance = entrance;
    }

    private final String mTabCategory = "";
    private final String mLocation = "";

    private String mLinkedObj = "";
    public void setLinkedObj(String linkedObj) {
        mLinkedObj = linkedObj;
    }

    private String mComment = "";
    public void setComment(String comment) {
        this.mComment = comment;
    }

    /**
     * Passes no separate log or function id, because getUploadString already writes both into the
     * line.
     */
    @Override
    public void upload(Context context) {
        StatisticsManager.getInstance(context).upLoadStaticData(getUploadString(context));
    }

    /**
     * Writes eighteen values, each followed by a DIVIDER, so the result ends with "||", unlike the
     * other beans. The order is fixed: log id, Android id, log time, function id, statistic
     * object, op code, op result, country, channel, version code, version name, entrance, two
     * empty slots, IMEI, GO id, linked object, comment.
     */
    @Override
    protected String getUploadString(Context context) {
        final StringBuilder builder = new StringBuilder();
        builder.append(this.getLogId()).append(DIVIDER); //类型标签
        builder.append(StatisticUtils.getAndroidId(context)).append(DIVIDER); //手机ID
        builder.append(StatisticUtils.getLogTime()).append(DIVIDER); //时间标签
        builder.append(this.getFuncId()).append(DIVIDER); //功能id
        builder.append(mStatisticObj).append(DIVIDER); //统计对象 位置标签

        builder.append(mOpCode).append(DIVIDER); //操作码
        builder.append(mOpResult).append(DIVIDER); //操作结果
        builder.append(StatisticUtils.getCountry(context)).append(DIVIDER); //国家代码
        builder.append(StatisticUtils.getChannel()).append(DIVIDER); //渠道号
        builder.append(StatisticUtils.getVersionCode(context)).append(DIVIDER); //VersionCode
        builder.append(StatisticUtils.getVersionName(context)).append(DIVIDER); //VersionName

        builder.append(mEntrance).append(DIVIDER); //操作来源（入口）

        // The module id and ad id slots are written empty so that the later fields keep their
        // positions.
        builder.append("").append(DIVIDER); //模块ID
        builder.append("").append(DIVIDER); //广告ID

        builder.append(StatisticUtils.getIMEI()).append(DIVIDER); //手机ID
        builder.append(StatisticUtils.getGoId(context)).append(DIVIDER); //手机GO_ID
        builder.append(mLinkedObj).append(DIVIDER); //关联对象
        builder.append(mComment).append(DIVIDER); //其他备注

        return builder.toString();
    }
}
