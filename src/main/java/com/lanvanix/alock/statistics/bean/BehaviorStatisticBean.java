/*
 * Behaviour record with log id 101 and function id 421. Callers fill the fields through setters
 * and then call the inherited upload, which sends the joined string from getUploadString.
 */
package com.lanvanix.alock.statistics.bean;

import android.content.Context;

/**
 * 行为统计bean
 */
public class BehaviorStatisticBean extends BaseStatisticBean {
    @Override
    public int getLogId() {
        return 101;
    }

    @Override
    public int getFuncId() {
        return 421;
    }

    private String mStatisticObject = ""; //统计对象
    public void setStatisticObject(String statisticObject) {
        mStatisticObject = statisticObject;
    }

    private String mOperateCode = ""; //操作码
    public void setOperateCode(String operateCode) {
        mOperateCode = operateCode;
    }

    /**
     * Unlike the other fields, the operate result defaults to "1" instead of empty, so an unset
     * result still uploads as "1".
     */
    private String mOperateResult = "1";
    public void setOperateResult(String operateResult) {
        mOperateResult = operateResult;
    }

    private String mEntrance = ""; //操作来源，入口
    public void setEntrance(String entrance) {
        mEntrance = entrance;
    }

    private String mTabCategory = "";
    public void setTabCategory(String tabCategory) {
        mTabCategory = tabCategory;
    }

    private String mLinkedObject = "";
    public void setLinkedObject(String linkedObject) {
        mLinkedObject = linkedObject;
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
     * Appends nine values joined by eight DIVIDERs, with no trailing divider. Location is written
     * before the linked object, which differs from the setter order. Setting only the operate code
     * "a" gives "421||||a||1||||||||||". An empty field still keeps its slot, so positions never
     * shift; a null passed to a setter appends as the text "null".
     */
    @Override
    protected String getUploadString(Context context) {
        final StringBuilder builder = new StringBuilder();
        builder.append(getFuncId()).append(DIVIDER); //功能id

        builder.append(mStatisticObject).append(DIVIDER); //统计对象
        builder.append(mOperateCode).append(DIVIDER); //操作码
        builder.append(mOperateResult).append(DIVIDER); //操作结果

        builder.append(mEntrance).append(DIVIDER); //操作来源（入口）
        builder.append(mTabCategory).append(DIVIDER); //标签分类
        builder.append(mLocation).append(DIVIDER);
        builder.append(mLinkedObject).append(DIVIDER); //关联对象
        builder.append(mComment); //其他备注
        return builder.toString();
    }
}
