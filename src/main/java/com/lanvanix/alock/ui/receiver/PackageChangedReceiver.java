/*
 * Keeps one dynamically registered instance in sReceiver, guarded by the class lock, so a second
 * register or an extra unregister does nothing. Every package broadcast that carries a package
 * name refreshes LockerServiceManager's data. Only a fresh install of another app, with the
 * install prompt setting on, goes on to showInstallPrompt, which posts one notification that opens
 * StartActivity with the new app's launch component.
 */
package com.lanvanix.alock.ui.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.statistics.StatisticConstants;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.activities.StartActivity;
import com.lanvanix.alock.ui.services.LockerServiceManager;

/**
 * 应用安装/卸载监听（锁服务注册）.
 * <p>
 * Any install, update or removal makes the lock service reload its locked list. A newly
 * installed app (not an update) is announced with a notification offering to lock it, when the
 * "install prompt" setting is on.
 */
public class PackageChangedReceiver extends BroadcastReceiver {

    /**
     * On Android O and later the channel is created before each notification; creating an existing
     * channel again leaves it as it is.
     */
    private static final String CHANNEL_ID = "locker_install_prompt";
    /**
     * One fixed id, so a second prompt replaces the previous notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 0x1001;

    /**
     * Non-null exactly while registered, and read or written only inside the synchronized methods.
     */
    private static PackageChangedReceiver sReceiver;

    public static synchronized void registerReceiver(Context context) {
        if (sReceiver != null) {
            return;
        }
        sReceiver = new PackageChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, and without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        context.registerReceiver(sReceiver, filter);
    }

    public static synchronized void unregisterReceiver(Context context) {
        if (sReceiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(sReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if unregistering failed, so registerReceiver can start over.
        sReceiver = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        // The package name is the scheme-specific part of the data URI.
        String pkgName = data == null ? null : data.getSchemeSpecificPart();
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        // Runs for add, remove and replace alike, before any prompt logic.
        LockerServiceManager.getInstance().refreshLockerData(context);

        // An update also sends PACKAGE_ADDED, with EXTRA_REPLACING true, so this flag separates
        // fresh installs; the app's own package is skipped as well.
        boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !isReplacing
                && LockerSetting.sIsSettingsInstallPrompt
                && !context.getPackageName().equals(pkgName)) {
            showInstallPrompt(context, pkgName);
        }
    }

    private void showInstallPrompt(Context context, String pkgName) {
        CharSequence appName = AppUtils.getAppName(context, pkgName);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        // No prompt is shown for a package without a name or a launch intent, such as one with no
        // launcher activity.
        if (TextUtils.isEmpty(appName) || launch == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.install_prompt_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Opened through the launcher entry, so the app's own lock comes first; it locks the new app.
        Intent open = new Intent(context, StartActivity.class);
        open.putExtra(StartActivity.EXTRA_LOCK_NEW_APP, launch.getComponent());
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with the same
        // request code, so tapping opens the most recently announced app.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_icon)
                .setContentTitle(context.getString(R.string.install_prompt_title))
                .setContentText(context.getString(R.string.install_prompt_content, appName))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
        // Counted only when the notification was actually posted; the early returns above skip it.
        StatisticsHelper.getInstance().uploadBehaviorStatistic(StatisticConstants.OpCodes.LOCK_NEW_APP_DIALOG_SHOW);
    }
}
