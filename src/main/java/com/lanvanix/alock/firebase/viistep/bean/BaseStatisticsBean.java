/*
 * Base for the statistics record beans: subclasses override toFormatStatisticsData and reset, and
 * stamp their records through getNowTimeInEast8, which returns the current time in GMT+8.
 */
package com.lanvanix.alock.firebase.viistep.bean;

import android.text.format.Time;

import com.lanvanix.alock.common.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 统计bean基类.
 */
public class BaseStatisticsBean {
	private static final Time TIME = new Time();

	// 传入的格式参数不使用，统一返回东八区时间
	protected String getNowTimeInEast8(String strInfo) {
		String gmt8DateTimeStr = getGMT8DateTimeString();
		return gmt8DateTimeStr;
	}

	public String toFormatStatisticsData() {
		return "";
	}

	public void reset() {
	}

	/**
	 * 获取东八区的日期时间字符串
	 * @return 日期时间字符串
	 */
	public static String getGMT8DateTimeString() {
		// A new formatter is built on each call, so no formatter is shared between threads; the
		// English locale keeps digits in ASCII, and the Z pattern writes the offset as +0800.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z",
				Locale.ENGLISH);
		TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
		sdf.setTimeZone(timeZone);
		String dateTime = sdf.format(new Date());
		LogUtils.d("getGMT8DateTimeString", "date-time = " + dateTime);
		return dateTime;
	}
}
