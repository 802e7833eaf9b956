package com.lanvanix.alock.ui.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.userstart.UserStartManagerCompat;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.model.imps.PasswordModel;
import com.lanvanix.alock.newuserintro.NewUserIntroActivity;
import com.lanvanix.alock.statistics.StatisticConstants;
import com.lanvanix.alock.statistics.StatisticsHelper;

public class StartActivity extends Activity {

    /** The launcher component of a newly installed app whose lock prompt was accepted. */
    public static final String EXTRA_LOCK_NEW_APP = "lock_new_app";

    /**
     * The vendor auto-start state is refreshed once per launch. onStop clears this flag so the
     * next launch refreshes it again.
     */
    private static boolean sHasInit = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化厂商开机自启动状态
        refreshUserStartState(this);
        // The new-app prompt was accepted: the app is locked in the current scene, as its row would be.
        ComponentName newApp = getIntent().getParcelableExtra(EXTRA_LOCK_NEW_APP);
        if (newApp != null) {
            LockerItem item = new LockerItem();
            item.componentName = newApp;
            ModelHandle.lockItemToCurrent(null, item);
            StatisticsHelper.getInstance().uploadBehaviorStatistic(StatisticConstants.OpCodes.LOCK_NEW_APP_DIALOG_CLICK);
        }
        // A new user's first start, before a password is set, goes through the intro, which then
        // opens StartActivityOld.
        boolean intro = LockerApp.isFirstRun() && !PasswordModel.hasNumberPassword();
        startActivity(new Intent(this, intro ? NewUserIntroActivity.class : StartActivityOld.class));
    }

    protected void onStop() {
        sHasInit = false;
        super.onStop();
        // This screen finishes as soon as it is hidden, so it never stays on the back stack.
        finish();
    }

    public static void refreshUserStartState(Context context) {
        if (!sHasInit) {
            UserStartManagerCompat.refreshState(context);
            sHasInit = true;
        }
    }
}
