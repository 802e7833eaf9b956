/*
 * Holds shared keys for the statistics beans: the product id that the 101, 102, 41 and 45 beans
 * write as their app id, protocol numbers, click event names and header field names.
 */
package com.lanvanix.alock.firebase.viistep.bean;

/** 统计关键字 */
@SuppressWarnings("WeakerAccess")
public class StatisticsKey {
	// 产品号
	public static final int PRODUCT_ID_ALOCK = 101;

	/** 点击行为 */
	@SuppressWarnings("WeakerAccess")
	public static final class CLICK {


		// 主界面处理事项
		public static String KEY_MAIN_DRAWER = "main_page_left_drawer";
		public static String KEY_LEFT_MENU_SETTINGS = "left_menu_settingsr";
		public static String KEY_LEFT_CLEAN = "left_menu_clean";// 左侧侧边栏垃圾清理

	}

	/** 发送协议 */
	public static final class PROTOCOL {
		/**
		 * Each protocol number equals the mLogSeq string of the matching bean; for example, P_102
		 * matches Statistics102Bean's "102".
		 */
		public static final int P_101 = 101;
		/** 广告统计, **/
		public static final int P_102 = 102;
		/** 崩溃信息统计 */
		public static final int P_41 = 41;
		public static final int P_19 = 19;
		public static final int P_45 = 45;
	}

	/** 头部字段关键字 */
	public static final class HEADER_KEY {
		/** 协议ID */
		public static final String PROTOCOL_ID = "log_id";
		/** 产品ID */
		public static final String PRODUCT_ID = "product_id";
		/** 数据 */
		public static final String LOG_DATA = "vlog";
		/** 国家 */
		public static final String COUNTRY = "country";
		/** 版本号 */
		public static final String VERSION_CODE = "version";
	}
}
