/*
 * Builds a protocol 41 crash record whose operation result carries the crash text. The constructor
 * fixes the log time and fills the remaining fields, and toFormatStatisticsData only joins them
 * into 17 "||"-separated values.
 */
package com.lanvanix.alock.firebase.viistep.bean;

import android.content.Context;

import com.lanvanix.alock.firebase.utiltool.BCleanerUtil;
import com.lanvanix.alock.firebase.utiltool.GoHttpHeadUtil;
import com.lanvanix.alock.firebase.utiltool.UtilTool;

public class Statistics41Bean extends BaseStatisticsBean {
	public final String mLogSeq = "41";
	public int mAppId = StatisticsKey.PRODUCT_ID_ALOCK;
	public String mAndroidId = "0";// android ID
	public String mLogTime = "0";// 日志时间
	public String mFunctionId = "GN-01";
	public String mObject = "";
	public String mOperCode = "E19";
	public String mOperResult = "";
	public String mCountry = "";
	public String mChannelId;
	public String mEntrance = "";
	public String mTab = "";
	public String mPosition = "";
	public String mVid;
	public String mRelative = "";
	public String mVersionCode;
	public String mVersionName;

	public Statistics41Bean(Context context, String crashInfo, boolean isCrashDB) {
		mOperResult = crashInfo;
		mAndroidId = GoHttpHeadUtil.getAndroidId(context);
		mVid = UtilTool.getVId(context);
		// When isCrashDB is true, the log time is a fixed literal and the country, channel and
		// version fields keep their defaults (empty or null). Otherwise these fields are read now,
		// and the time is the construction time in GMT+8.
		if (isCrashDB) {
			mLogTime = "2010-00-00 12:00:00 +0800";
		} else {
			mCountry = GoHttpHeadUtil.getLocal(context);
			mChannelId = BCleanerUtil.getUid(context);
			mVersionCode = String.valueOf(BCleanerUtil.getVersionCode(context));
			mVersionName = BCleanerUtil.getVersionName(context);
			mLogTime = getNowTimeInEast8("%Y-%m-%d %H:%M:%S");
		}
	}

	@Override
	public String toFormatStatisticsData() {
		// mLogTime is not refreshed here; a null field such as mChannelId is appended as the text
		// null by string concatenation.
		return mLogSeq + "||" + mAppId + "||" + mAndroidId + "||" + mLogTime
				+ "||" + mFunctionId + "||" + mObject + "||" + mOperCode + "||"
				+ mOperResult + "||" + mCountry + "||" + mChannelId + "||"
				+ mVersionCode + "||" + mVersionName + "||" + mEntrance + "||"
				+ mTab + "||" + mPosition + "||" + mVid + "||" + mRelative;
	}
}
