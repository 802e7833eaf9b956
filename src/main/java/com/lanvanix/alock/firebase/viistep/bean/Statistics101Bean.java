/*
 * Builds a protocol 101 statistics record. The constructor gathers device, channel, version and
 * advertising identifiers from helper utilities, along with the caller's entrance, operation code
 * and operation result. toFormatStatisticsData then joins these values into one "||"-separated
 * line and stamps mLogTime at that moment. Fields are identified by position, so the order in the
 * format method is the record layout.
 */
package com.lanvanix.alock.firebase.viistep.bean;

import android.content.Context;

import com.lanvanix.alock.common.userstart.UserStartManagerCompat;
import com.lanvanix.alock.common.utils.GoogleAdvertisingIdUtils;
import com.lanvanix.alock.firebase.utiltool.BCleanerUtil;
import com.lanvanix.alock.firebase.utiltool.GoHttpHeadUtil;
import com.lanvanix.alock.firebase.utiltool.UtilTool;
import com.lanvanix.alock.statistics.StatisticUtils;

public class Statistics101Bean extends BaseStatisticsBean {
	public final String mLogSeq = "101";
	public int mAppId = StatisticsKey.PRODUCT_ID_ALOCK;
	public String mAndroidId = "0";
	public String mLogTime = "0";
	public String mCountry = "0";
	public String mUid = "0";
	public String mVersionCode = "0";
	public String mVersionName = "0";
	public String mSimOperator = "0";
	public String mVid = "0";
	public String mIsRoot = "0";
	public String mIsNewUser = "0";
	public String mDisplay = "0";
	public String mPackageName = "0";
	public String mGAdId = "0";
	public String mIMEI = "0";
	public String mSeriNum = "0";
	public String mABInfo = "0";
	public String mFunctionId = "0";
	public String mStatisticsObj = "";
	public String mOpertCode = "0";
	public String mOpertResult = "0";
	public int mEntrance = 0;
	public String mAdPosition = "";

	/**
	 * @param context
	 * @param entrance
	 * @param opertCode
	 * @param opertRes
	 */
	public Statistics101Bean(Context context, int entrance, String opertCode, String opertRes) {
		// Field initializers have already run, so these assignments replace the empty defaults of
		// mAdPosition and mStatisticsObj with "0".
		mAdPosition = "0";
		mStatisticsObj = "0";
		mEntrance = entrance;
		mOpertCode = opertCode;
		mOpertResult = opertRes;
		mAndroidId = GoHttpHeadUtil.getAndroidId(context);
		mSimOperator = GoHttpHeadUtil.getSimOperator(context);
		mDisplay = GoHttpHeadUtil.getDeviceDisplay(context);
		mIsRoot = "0";// TODO 待定
		// When isUpgrade is true the user is reported as existing ("0"); any other result is
		// reported as a new user ("1").
		mIsNewUser = UserStartManagerCompat.isUpgrade(context) ? "0" : "1";
		mVid = UtilTool.getVId(context);
		mIMEI = GoHttpHeadUtil.getVirtualIMEI(context);
		mCountry = GoHttpHeadUtil.getLocal(context);
		mUid = StatisticUtils.getChannel();
		mVersionCode = String.valueOf(BCleanerUtil.getVersionCode(context));
		mVersionName = BCleanerUtil.getVersionName(context);
		mPackageName = context.getPackageName();
		mGAdId = GoogleAdvertisingIdUtils.getInstance(context).getId();
	}

	@Override
	public String toFormatStatisticsData() {
		String androidId = mAndroidId;
		String vid = mVid;
		String imei = mIMEI;
		// The format argument is ignored by the base class, and the time is recomputed on every
		// call, so formatting the same bean twice gives two different timestamps.
		mLogTime = getNowTimeInEast8("%Y-%m-%d %H:%M:%S");
		// Produces 27 fields, each followed by "||", so the line ends with the separator; the
		// literal zeros fill fixed slots, and mAppId prints as 101.
		return mLogSeq + "||" + androidId + "||" + vid + "||" + imei + "||"
				+ mLogTime + "||" + mCountry + "||"
				+ mUid + "||" + mVersionCode + "||"
				+ mVersionName + "||" + mGAdId + "||" + mSeriNum + "||"
				+ mABInfo + "||"//serial AB
				+ "0||0||"// dctaInfo lstActivity latActivity
				+ mFunctionId + "||" + mAppId + "||" +//functionId appid
				"0||" +//statisticsObj
				mOpertCode + "||" + mOpertResult + "||" + mEntrance + "||"
				+ "0||0||0||" + mAdPosition + "||"
				+ "0||0||0||";
	}

	@Override
	public void reset() {
	}
}
