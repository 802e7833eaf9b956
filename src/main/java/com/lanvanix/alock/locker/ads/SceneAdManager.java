/*
 * Shows a one-off promotional dialog for the GO_KEYBOARD_PACKAGENAME app when the system SMS app
 * is unlocked, and caches its banner image in a temp file. tryShowAd checks eligibility, then
 * either shows the dialog at once or downloads the banner first and shows it from the download
 * callback. startDownBannerRunnable prefetches the banner in the background. Display count, last
 * display time and whether the app was ever installed are stored in the sp_unlockapp_ad
 * preferences, which the checks read back.
 */
package com.lanvanix.alock.locker.ads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.userstart.UserStartManagerCompat;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.FileUtil;
import com.lanvanix.alock.common.utils.ScheduleTaskHandler;
import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.receiver.HomeWatcherReceiver;

public class SceneAdManager{
	private static SceneAdManager sInstance;

	private AlertDialog mDialog;
	
	private HomeWatcherReceiver mReceiver;
	
	private static final String GO_KEYBOARD_PACKAGENAME = "bbc.emoji.gokeyboard";
	private static final String GO_KEYBOARD_GA = GO_KEYBOARD_PACKAGENAME+"&referrer=utm_source%3Dcom.tfzt.alock_compose %26utm_medium%3Dhyperlink%26utm_campaign%3Dalock";
	private static final String GO_KEYBOARD_BANNER = "go_keyboard_banner";
	/**
	 * Delay in milliseconds, 60000 = one minute, before the scheduled prefetch runs.
	 */
	private static final long BANNER_DOWNLOAD_DELEAY = 60000;
	private static final String GO_KEYBOARD_BANNER_URL = "http://cdn.example/dynamic/APPLock/20160311/gokeyboard.jpg";

	private static final String GO_KEYBOARD_STATISTIC_OBJECT = "gokeyboard";

	public static SceneAdManager getInstance() {
		if (sInstance == null) {
			sInstance = new SceneAdManager();
		}
		return sInstance;
	}
	
	/**
	 * Returns true whenever the ad is eligible, even if the banner still has to be downloaded and
	 * the dialog appears only later. Eligible means the package is the system SMS app, the
	 * keyboard app was never seen installed, there were fewer than three shows and none in the
	 * last 24 hours, and the first run or upgrade was not within the last 24 hours.
	 */
	public boolean tryShowAd(String packageName){
		boolean ret = false;
		if (checkPackageName(packageName) && !hasGoKeyboard() && checkCount() && !checkIsShowed() && !checkIsTodayInstall()){
		    if(FileUtil.isFileExist(LockerEnv.Path.TMP_PATH + GO_KEYBOARD_BANNER.hashCode())){
		    	showAd();
		    }else{
		    	tryDownBanner(true);
		    }
			ret =  true;
		}
		return ret;
	}
	
	/**
	 * Only calls from tryShowAd open the dialog after loading; the scheduled prefetch just fills
	 * the cache file.
	 */
	public void tryDownBanner(final boolean isFromShowAd){
		ImageLoaderManager.getInstance().loadBitmapFromNet(LockerApp.getInstance(), GO_KEYBOARD_BANNER_URL, LockerEnv.Path.TMP_PATH +GO_KEYBOARD_BANNER.hashCode(), false, new ImageLoaderManager.OnImageLoaderListener() {
			
			@Override
			public void onLoadFinish(Bitmap bitmap,String path) {
				if(isFromShowAd){
					showAd();
				}
			}
		}, null);
	}
	
	//如果不存在标签资源则下载由一次性定时任务完成下载
	public void startDownBannerRunnable(){
		if(!FileUtil.isFileExist(LockerEnv.Path.TMP_PATH + GO_KEYBOARD_BANNER.hashCode())){
			ScheduleTaskHandler.getInstance(LockerApp.getInstance()).addScheduleTask("action_request_unlock_sms_ad_banner", BANNER_DOWNLOAD_DELEAY,
					new Runnable() {
						
						@Override
						public void run() {
							tryDownBanner(false);
						}
					});
		}
	}
	
	private void showAd(){
		
		// The dialog is built on the application context, not an activity, which is why its window
		// gets the system alert type.
		mDialog = new AlertDialog.Builder(LockerApp.getInstance()).create();
		mDialog.setCanceledOnTouchOutside(true);
		final Window window = mDialog.getWindow();
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		window.setBackgroundDrawable(new ColorDrawable(0xffffff));
		mDialog.show();
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// A Back release only records the close statistic, and returning false lets the
				// dialog handle the key normally; a Home press dismisses it directly.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
					StatisticsHelper.getInstance().uploadBehaviorStatistic("in_close", GO_KEYBOARD_STATISTIC_OBJECT);
	            }
				
				if (keyCode == KeyEvent.KEYCODE_HOME && event.getAction() == KeyEvent.ACTION_DOWN) {
					dialog.dismiss();
				}
				return false;
			}
		});
		StatisticsHelper.getInstance().uploadBehaviorStatistic("in_f000", GO_KEYBOARD_STATISTIC_OBJECT);
		// Content is set after show() so it replaces the layout AlertDialog installs when first
		// shown.
		window.setContentView(R.layout.unlock_app_ad_dialog_layout);
		ImageView image = (ImageView) window.findViewById(R.id.iv_banner);
		image.setImageURI(Uri.parse(LockerEnv.Path.TMP_PATH +GO_KEYBOARD_BANNER.hashCode()));
		TextView textview = (TextView) window.findViewById(R.id.tv_unlock_sms_ad_button);
		
		textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.gotoMarketFailToBrowser(LockerApp.getInstance(), "market://details?id=" + GO_KEYBOARD_GA, "https://play.google.com/store/apps/details?id=" + GO_KEYBOARD_GA);
				mDialog.dismiss();
				StatisticsHelper.getInstance().uploadBehaviorStatistic("in_click", GO_KEYBOARD_STATISTIC_OBJECT);

			}
		});
		// Each display stamps the time and bumps the count before any user action. A missing count
		// reads as -1 and is treated as 0, so the first show stores 1.
		SpUtils spUtils = SpUtils.obtain("sp_unlockapp_ad");
		spUtils.save("unlock_sms_ad_show_last_time", System.currentTimeMillis());
		int count = spUtils.getInt("unlock_sms_ad_show_count");
		if(count==-1) count = 0;
		spUtils.save("unlock_sms_ad_show_count", ++count);

		// Reads mReceiver at dismiss time, unregistering the home watcher created just below.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(mReceiver!=null){
					mReceiver.unregist(LockerApp.getInstance());
				}
			}
		});
		mReceiver = new HomeWatcherReceiver() {
			
			@Override
			public void onHomeClick() {
				mDialog.dismiss();
			}
		};
		mReceiver.regist(LockerApp.getInstance());
	}
	
	private boolean checkIsTodayInstall(){
		long installTime = UserStartManagerCompat.getFirstRunAndUpgradeTime(LockerApp.getInstance());
		return isSameDay(installTime);
	}
	
	private boolean checkPackageName(String packageName){
		String systemSmsPkgName = AppUtils.getSystemSmsPkgName(LockerApp.getInstance());
		if(TextUtils.isEmpty(packageName) || TextUtils.isEmpty(systemSmsPkgName) || !packageName.equals(systemSmsPkgName)){
			return false;
		}
		return true;
	}
	
	private boolean checkIsShowed(){
		SpUtils spUtils = SpUtils.obtain("sp_unlockapp_ad");
		long time = spUtils.getLong("unlock_sms_ad_show_last_time");
		if(time!=-1L){
			return isSameDay(time);
		}
		return false;
	}
	
	private boolean checkCount(){
		SpUtils spUtils = SpUtils.obtain("sp_unlockapp_ad");
		int count = spUtils.getInt("unlock_sms_ad_show_count");
		// A missing count of -1 also passes; once the third show stores 3, this returns false for
		// good.
		if(count<3){
			return true;
		}
		return false;
	}
	
	/**
	 * Sticky: once the app is seen installed the flag is saved, so this keeps returning true after
	 * an uninstall and the ad never shows again.
	 */
	private boolean hasGoKeyboard(){
		SpUtils spUtils = SpUtils.obtain("sp_unlockapp_ad");
		if(AppUtils.isAppExist(LockerApp.getInstance(), GO_KEYBOARD_PACKAGENAME)){
			spUtils.save("unlock_sms_ad_ever_have_gokeyboard", true);
			return true;
		}else{
			if(spUtils.getBoolean("unlock_sms_ad_ever_have_gokeyboard")){
				return true;
			}
		}
		return false;
	}

	// true if the time lies within the last 24 hours
	private boolean isSameDay(long time){
		// Example: a time 23 hours ago gives 82,800,000 < 86,400,000, so true; 25 hours gives
		// 90,000,000, so false. A future time gives a negative difference and also counts.
		return System.currentTimeMillis() -time<86400000L;
	}
}
