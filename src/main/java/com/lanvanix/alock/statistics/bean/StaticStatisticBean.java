/*
 * Static record with log id 102 and function id 422. It holds setting info, a type, a location and
 * a comment, and it uploads through the inherited upload.
 */
package com.lanvanix.alock.statistics.bean;

import android.content.Context;

/**
 * 静态统计bean
 */
public class StaticStatisticBean extends BaseStatisticBean {
    @Override
    public int getLogId() {
        return 102;
    }

    @Override
    public int getFuncId() {
        return 422;
    }

    /**
     * The protected setting and type fields are visible to subclasses; location and comment are
     * private.
     */
    protected String mSettingInfo = ""; //设置信息
    public void setSettingInfo(String settingInfo) {
        mSettingInfo = settingInfo;
    }

    protected String mType = ""; //分类
    public void setType(String type) {
        mType = type;
    }

    private String mLocation = "";
    public void setLocation(String location) {
        mLocation = location;
    }

    private String mComment = "";
    public void setComment(String comment) {
        mComment = comment;
    }

    /**
     * Joins four fields after the function id, with no trailing divider. Setting only the setting
     * info "x" gives "422||x||||||".
     */
    @Override
    protected String getUploadString(Context context) {
        final StringBuilder builder = new StringBuilder();
        builder.append(getFuncId()).append(DIVIDER); //功能id

        builder.append(mSettingInfo).append(DIVIDER); //设置信息
        builder.append(mType).append(DIVIDER); //分类

        builder.append(mLocation).append(DIVIDER);//位置表识
        builder.append(mComment); //其他备注

        return builder.toString();
    }
}
