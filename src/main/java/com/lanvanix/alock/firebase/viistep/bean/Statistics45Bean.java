/*
 * Builds a protocol 45 operation record with function id 403. The constructor collects device,
 * channel, version and identifier values once, while the remaining public fields hold per-event
 * values. toFormatStatisticsData emits 20 "||"-separated values with a fresh GMT+8 time, and reset
 * restores some event fields so one instance can be reused.
 */
package com.lanvanix.alock.firebase.viistep.bean;

import android.content.Context;

import com.lanvanix.alock.common.utils.GoogleAdvertisingIdUtils;
import com.lanvanix.alock.firebase.utiltool.BCleanerUtil;
import com.lanvanix.alock.firebase.utiltool.GoHttpHeadUtil;

/**
 * 通用运营统计SDK统计.
 */
public class Statistics45Bean extends BaseStatisticsBean {

	public final String mLogSeq = "45";
	public int mAppId = StatisticsKey.PRODUCT_ID_ALOCK;
	public String mAndroidId = "0";// android ID
	public String mLogTime = "0";// 日志时间
	public final String mFuntionId = "403";
	public String mObject = "0";// 对象
	public String mOperateCode = "0";// 行为码
	public String mOperateResult = "1";// 结果
	public String mCountry = "0";// 国家，设备相关
	public String mUid = "0";// 渠道Id
	public String mVersionCode = "0";// 版本号
	public String mVersionName = "0";// 版本名称
	public String mEntrance = "0";// 入口
	public String mTab = "0";// 二级频道入口
	public String mPosition = "0";// 三级位置，广告位
	public String mImei = "0";// IMEI
	public String mGoId = "0";// GO ID
	public String mRelatedAppId = "0";// 相关产品Id
	public String mRemark = "0";// 备注
	public String mGAdId = "0";// GAID

	/**
	 * 构造一个对象
	 *
	 * @param context
	 *            上下文
	 */
	public Statistics45Bean(Context context) {
		mAndroidId = GoHttpHeadUtil.getAndroidId(context);
		// Replaces the "0" default with a fixed operation code, used by every record from this
		// bean unless reassigned.
		mOperateCode = "k001";
		mCountry = GoHttpHeadUtil.getLocal(context);
		mUid = BCleanerUtil.getUid(context);
		mVersionCode = String.valueOf(BCleanerUtil.getVersionCode(context));
		mVersionName = BCleanerUtil.getVersionName(context);
		mImei = GoHttpHeadUtil.getVirtualIMEI(context);
		mGoId = GoHttpHeadUtil.getGOID(context);
		mGAdId = GoogleAdvertisingIdUtils.getInstance(context).getId();
	}

	@Override
	public void reset() {
		// Only object, result, related app id and remark are restored; operate code, entrance, tab
		// and position keep whatever a caller last set.
		mObject = "0";// 对象
		mOperateResult = "1";// 结果
		mRelatedAppId = "0";
		mRemark = "0";
	}

	@Override
	public String toFormatStatisticsData() {
		int appid = mAppId;
		String androidId = mAndroidId;
		mLogTime = getNowTimeInEast8("%Y-%m-%d %H:%M:%S");
		// Field order: sequence, app id, android id, time, function id, object, code and result,
		// then device and version data, ending with GAID and no trailing separator.
		return mLogSeq + "||" + appid + "||" + androidId + "||" + mLogTime
				+ "||" + mFuntionId + "||" + mObject + "||" + mOperateCode
				+ "||" + mOperateResult + "||" + mCountry + "||" + mUid + "||"
				+ mVersionCode + "||" + mVersionName + "||" + mEntrance + "||"
				+ mTab + "||" + mPosition + "||" + mImei + "||" + mGoId + "||"
				+ mRelatedAppId + "||" + mRemark + "||" + mGAdId;
	}
}
