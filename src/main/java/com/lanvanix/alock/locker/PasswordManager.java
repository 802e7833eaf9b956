/*
 * Loads the lock password for the lock mode that LockerSetting selects and caches it. It also
 * caches whether a graphic password exists, and both are read back through the getters.
 */
package com.lanvanix.alock.locker;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.imps.PasswordModel;

public class PasswordManager implements BaseModel.OnModelHandleListener {
	private String mPassword;
	private boolean mHasGraphicPwd;

	/**
	 * Both values arrive later: the password through handleFinish and the graphic flag through a
	 * posted task. Right after a first call, getPassword may still return null and hasGraphicPwd
	 * false.
	 */
	public void updatePassWord() {
		// 1: number password, 2: graphic password
		if (LockerSetting.sIsSettingsNumberLocker) {
			ModelHandle.getLockerPassWord(1, this);
		}else {
			ModelHandle.getLockerPassWord(2, this);
		}
		
		LockerApp.postThread(new Runnable() {
			
			@Override
			public void run() {
				mHasGraphicPwd = PasswordModel.hasGraphicPassword();  
			}
		});
	}

	public String getPassword() {
		return mPassword;
	}
	
	public boolean hasGraphicPwd(){
		return mHasGraphicPwd;
	}

	@Override
	public void handleFinish(Object... values) {
		mPassword = (String) values[0];
	}

	@Override
	public void handleError(String error) {

	}
}
