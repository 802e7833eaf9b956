/*
 * Builds the protocol 19 install and activation record. Field initializers read the OS release,
 * board and model from Build, and the constructor fills device, channel, version and advertising
 * identifiers. toFormatStatisticsData stamps the current GMT+8 time and joins 25 values with "||".
 * getDefaultValue returns a line of the same width made mostly of fixed values.
 */
package com.lanvanix.alock.firebase.viistep.bean;

import android.content.Context;
import android.os.Build;

import com.lanvanix.alock.common.userstart.UserStartManagerCompat;
import com.lanvanix.alock.common.utils.GoogleAdvertisingIdUtils;
import com.lanvanix.alock.firebase.utiltool.BCleanerUtil;
import com.lanvanix.alock.firebase.utiltool.GoHttpHeadUtil;
import com.lanvanix.alock.firebase.utiltool.UtilTool;
import com.lanvanix.alock.statistics.StatisticUtils;

//安装激活统计
public class Statistics19Bean extends BaseStatisticsBean {
	/**
	 * This field is static and mutable, so one assignment changes the product id for every
	 * instance; unlike the int constant the other beans use, it is a String.
	 */
	public static String mAppId = "101";// 产品标识符
	public final String mLogSeq = "19";
	public String mAndroidId = "0";// android ID
	public String mLogTime = "0";// 日志时间
	/**
	 * These are read from the running device's Build constants each time an instance is created.
	 */
	public String mOS = Build.VERSION.RELEASE;// android 5.0
	public String mRom = Build.BOARD;// vii1.1
	public String mMode = Build.MODEL;// 机型 GT-I9000
	public String mCountry = "0";// 国家
	public String mUid = "0";// 渠道Id
	public String mVersionCode = "0";// 版本号
	public String mVersionName = "0";// 版本名称
	public String mPhoneType = "1";// 手机类型, 暂= 1
	public String mPhoneNumber = "0";// 手机号码
	public String mSimOperator = "0";// sim运营商
	public String mVip = "0";// 是否是Vip,暂= 0
	public String mVid = "0";// VID
	public String mIsRoot = "0";// 代表是否root
	public String mIsNewUser = "0";// 代表是否新用户
	public String mUtfSource = "0"; // 广告渠道类型
	public String mUtfSourceID = "0";// 广告渠道Id
	public String mUserType = "0";// 用户类型
	public String mCpu = "0";// 代表Cpu信息
	public String mDisplay = "0";// 分辨率
	public String mPackageName = "0";// 包名
	public String mGAdId = "0";// GAID

	public Statistics19Bean(Context context) {
		mAndroidId = GoHttpHeadUtil.getAndroidId(context);
		mSimOperator = GoHttpHeadUtil.getSimOperator(context);
		mDisplay = GoHttpHeadUtil.getDeviceDisplay(context);
		mIsRoot = "0";// TODO 待定
		mIsNewUser = UserStartManagerCompat.isUpgrade(context) ? "0" : "1";
		mVid = UtilTool.getVId(context);
		mCountry = GoHttpHeadUtil.getLocal(context);
		mUid = StatisticUtils.getChannel();
		mVersionCode = String.valueOf(BCleanerUtil.getVersionCode(context));
		mVersionName = BCleanerUtil.getVersionName(context);
		mPackageName = context.getPackageName();
		mGAdId = GoogleAdvertisingIdUtils.getInstance(context).getId();
	}

	@Override
	public String toFormatStatisticsData() {
		String appid = mAppId;
		String androidId = mAndroidId;
		mLogTime = getNowTimeInEast8("%Y-%m-%d %H:%M:%S");
		// No separator follows the last field, mGAdId, unlike the 101 and 102 lines; phone type,
		// phone number, vip, the source fields, user type and cpu keep their declared defaults.
		return mLogSeq + "||" + appid + "||" + androidId + "||" + mLogTime
				+ "||" + mOS + "||" + mRom + "||" + mMode + "||" + mCountry
				+ "||" + mUid + "||" + mVersionCode + "||" + mVersionName
				+ "||" + mPhoneType + "||" + mPhoneNumber + "||"
				+ mSimOperator + "||" + mVip + "||" + mVid + "||" + mIsRoot
				+ "||" + mIsNewUser + "||" + mUtfSource + "||" + mUtfSourceID
				+ "||" + mUserType + "||" + mCpu + "||" + mDisplay + "||"
				+ mPackageName + "||" + mGAdId;
	}

	/**
	 * Only mAppId, mAndroidId, mVid and mPackageName come from the instance, and mLogTime is not
	 * touched; the other slots are literals. The three slots after the new-user flag are empty,
	 * and the trailing separator leaves slot 25 (GAID) empty, which keeps the 25 positions.
	 */
	public String getDefaultValue() {
		return "19||" + mAppId + "||" + mAndroidId
				+ "||2013-02-26 12:00:02||android 5.0||vii1.1||GT-I9000||cn||200||1000||1000||" +
				"1||13800000000||cmmc||0||" + mVid
				+ "||0||1||||||||arm888||999*999||" + mPackageName + "||";
	}
}
