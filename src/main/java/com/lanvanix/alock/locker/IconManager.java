/*
 * Resolves an icon and a display title for a lock target, which is either a package name string or
 * a ComponentName. Package names go through installed-app lookups. ComponentNames use an icon map
 * loaded once in the constructor for icons, and a fixed list of action class names for titles.
 */
package com.lanvanix.alock.locker;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.FavoriteProvider;
import com.lanvanix.alock.common.utils.AppUtils;

import java.util.Map;

public class IconManager {
	private Context mContext;
	/**
	 * Maps a class name to a drawable resource id. It is filled once by the constructor and only
	 * read by getIcon.
	 */
	private Map<String, Integer> mMap;
	
	private static final String APPLOCK = "com.lanvanix.alock" ;

	public IconManager(Context context) {
		mContext = context;
		mMap = FavoriteProvider.getLockerIconRes(context);
	}

	public Drawable getIcon(Object data){
		Drawable drawable = null;
		
		// Strings are package names. This app's own package gets the bundled ic_icon mipmap
		// instead of going through the app utilities.
		if(data instanceof String){
			if(data.toString().equals(APPLOCK)){
				drawable = mContext.getResources().getDrawable(R.mipmap.ic_icon);
			}else {
				drawable = AppUtils.getAppIcon(mContext, data.toString());
			}
		}else {
			// Any other value, including null or an unknown type, falls back to ic_icon. Only a
			// ComponentName whose class name is a key of mMap gets a mapped resource.
			int res = R.mipmap.ic_icon;
			if(data instanceof ComponentName){
				ComponentName cn = (ComponentName)data;
				if(mMap.containsKey(cn.getClassName())){
					res = mMap.get(cn.getClassName());
				}
			}
			drawable = mContext.getResources().getDrawable(res);
		}
		
		return drawable;
	}
	
	public String getTitle(Object data){
		// The title stays empty when the package lookup throws, when a component has another
		// package or an unlisted class name, and for any other type.
		String title = "";
		if(data instanceof String){
			try{
				PackageManager pm = mContext.getPackageManager();
				// This throws when the package is not installed. The catch below prints the trace
				// and keeps the empty title.
				ApplicationInfo info = pm.getApplicationInfo(data.toString(), 0);
				title = info.loadLabel(pm).toString();
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(data instanceof ComponentName){
			ComponentName componentName = (ComponentName) data;
			// Only components under this package name are looked at, and each known class name
			// maps to one string resource.
			if ("fake.item.paakage".equals(componentName.getPackageName())) {
				String className = componentName.getClassName();
				if ("action.switch.wifi".equals(className)) {
					title = mContext.getResources().getString(
							R.string.switch_wifi_title);
				} else if ("action.switch.bluetooth".equals(className)) {
					title = mContext.getResources().getString(
							R.string.switch_bluetooth_title);
				} else if ("action.switch.data.synchronization".equals(className)) {
					title = mContext.getResources().getString(
							R.string.switch_data_synchronization_title);
				} else if ("action.switch.mobile.network.data"
						.equals(className)) {
					title = mContext.getResources().getString(
							R.string.switch_mobile_network_data_title);
				}
			}
		}
		return title;
	}
	
}
