/*
 * Builds a protocol 102 ad statistics record. The constructor takes the ad position, type, id and
 * action code, then adds device, channel, version and advertising identifiers from helper
 * utilities. toFormatStatisticsData joins everything into one positional "||"-separated line with
 * a fresh GMT+8 log time.
 */
package com.lanvanix.alock.firebase.viistep.bean;

import android.content.Context;

import com.lanvanix.alock.common.userstart.UserStartManagerCompat;
import com.lanvanix.alock.common.utils.GoogleAdvertisingIdUtils;
import com.lanvanix.alock.firebase.utiltool.BCleanerUtil;
import com.lanvanix.alock.firebase.utiltool.GoHttpHeadUtil;
import com.lanvanix.alock.firebase.utiltool.UtilTool;

/**
 * 广告统计.
 */
public class Statistics102Bean extends BaseStatisticsBean {
	// 广告行为码
	public static final String AD_ACTION_CODE_REQUEST = "entrance_ad_request";// 请求
	public static final String AD_ACTION_CODE_SHOW = "entrance_ad_show";// 展示
	public static final String AD_ACTION_CODE_CLICK = "entrance_ad_click";// 点击

	public final String mLogSeq = "102";
	public int mAppId = StatisticsKey.PRODUCT_ID_ALOCK;
	public String mAndroidId = "0";// android ID
	public String mLogTime = "0";// 日志时间
	public String mCountry = "0";// 国家
	public String mUid = "0";// 渠道号
	public String mVersionCode = "0";// 版本号
	public String mVersionName = "0";// 版本名
	public String mSimOperator = "0";// 运营商信息
	public String mVid = "0";// VID
	public String mIsRoot = "0";// 是否root
	public String mIsNewUser = "0";// 是否新用户
	public String mDisplay = "0";// 分辨率
	public String mPackageName = "0";// 包名
	public String mGAdId = "0";// GAID
	public String mIMEI = "0";// IMEI
	public String mSeriNum = "0";// 序列号
	public String mABInfo = "0";// AB信息

	public String mFunctionId = "0";
	public String mOpertCode = "0";
	public String mOpertResult = "0";
	public String mAdId = "";// 广告id
	public String mAdAction = "";// 广告行为
	public String mAdType = "";// 广告类型
	public String mAdPosition = "";// 广告版位

	/**
	 *
	 * @param context
	 * @param adPosition 广告版位
	 * @param adType 广告类型
	 * @param adId 广告ID
	 * @param adActionId 广告埋点行为
	 */
	public Statistics102Bean(Context context, String adPosition, String adType, String adId, String adActionId) {
		// The adActionId argument is stored as mOpertCode, not mAdAction; mAdAction keeps its
		// empty default unless a caller assigns the public field, so its slot in the line is
		// empty.
		mAdPosition = adPosition;
		mAdType = adType;
		mOpertCode = adActionId;
		mAdId = adId;
		mAndroidId = GoHttpHeadUtil.getAndroidId(context);
		mSimOperator = GoHttpHeadUtil.getSimOperator(context);
		mDisplay = GoHttpHeadUtil.getDeviceDisplay(context);
		mIsRoot = "0";// TODO 待定
		// Same new-user rule as the other beans: "0" when isUpgrade reports an upgrade, otherwise
		// "1".
		mIsNewUser = UserStartManagerCompat.isUpgrade(context) ? "0" : "1";
		mVid = UtilTool.getVId(context);
		mIMEI = GoHttpHeadUtil.getVirtualIMEI(context);
		mCountry = GoHttpHeadUtil.getLocal(context);
		// Here the channel slot comes from BCleanerUtil.getUid, whereas the 101 and 19 beans read
		// StatisticUtils.getChannel.
		mUid = BCleanerUtil.getUid(context);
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
		// The time is recomputed on each call, so it reflects when the line is built, not when the
		// bean was constructed.
		mLogTime = getNowTimeInEast8("%Y-%m-%d %H:%M:%S");
		// Produces 28 fields, each followed by "||". For example, the ad id is field 17, the
		// operation code 18 and the ad action 20; ad position and type are fields 25 and 26,
		// followed by two zero slots.
		return mLogSeq + "||" + androidId + "||" + vid + "||" + imei + "||"
				+ mLogTime + "||" + mCountry + "||"
				+ mUid + "||" + mVersionCode + "||" + mVersionName + "||"
				+ mGAdId + "||" + mSeriNum + "||" + mABInfo + "||"
				+ "0||0||"//dctaInfo LSTactivity LATactivity
				+ mFunctionId + "||" + mAppId
				+ "||" + mAdId + "||" + mOpertCode + "||" + mOpertResult + "||" + mAdAction
				+ "||0||0||0||0||"//adInfo entr category lstAdInfo
				+ mAdPosition + "||" + mAdType + "||"
				+ "0||0||";//adsit habit

	}

	@Override
	public void reset() {
	}
}
