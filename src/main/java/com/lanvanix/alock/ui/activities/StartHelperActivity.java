/*
 * A variant of the start screen that can be opened by dialing the number password. Static flags
 * decide whether the inherited forced lock applies. Dialing sets sEnterViaDial for the next
 * onCreate, which clears it. setNeedShowLock can suppress the lock until onStop restores it.
 */
package com.lanvanix.alock.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvanix.alock.hideicon.HideIconManager;
import com.lanvanix.alock.model.imps.PasswordModel;
import com.lanvanix.alock.statistics.StatisticsHelper;

public class StartHelperActivity extends StartActivityOld {

    private static boolean sNeedShowLock = true;
    private static boolean sEnterViaDial = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent onCreate already consults the overridden needForceLock, so the flags must be
        // set before this activity starts.
        super.onCreate(savedInstanceState);
        HideIconManager.setTried(this);
        if (!sEnterViaDial && needForceLock()) {
            if(HideIconManager.hasClickedTry(this)) {
                StatisticsHelper.getInstance().uploadBehaviorStatistic("ot_brs_hide_app");
            }
        }
        sEnterViaDial = false;
    }

    public static void startAppByCall(final BroadcastReceiver broadcastReceiver, final Context context, final String number) {
        // 判断是否为四位数
        if (!TextUtils.isEmpty(number)
                && number.length() == 4) {
            // 判断数字是否为开始密码
            if (number.equals(PasswordModel.getNumberPassword())) {
                // Clears the ordered broadcast's result data. Only an exact four-character match
                // of the stored password gets here.
                broadcastReceiver.setResultData(null);
                if (!HideIconManager.isSettingHideIcon() && HideIconManager.hasClickedTry(context)) {
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("ot_dial_hide_app");
                }
                sEnterViaDial = true;
                context.startActivity(new Intent(context, StartHelperActivity.class));
            }
        }
    }

    @Override
    protected boolean needForceLock() {
        // No forced lock while the icon-hiding setting is on, or after setNeedShowLock(false).
        return sNeedShowLock && !HideIconManager.isSettingHideIcon();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sNeedShowLock = true;
    }

    public static void setNeedShowLock(boolean needShowLock) {
        StartHelperActivity.sNeedShowLock = needShowLock;
    }
}
