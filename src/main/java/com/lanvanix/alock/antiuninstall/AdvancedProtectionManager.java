/*
 * Wraps the app's device-administrator role. The receiver callbacks log each lifecycle event and
 * record a statistic when the role is granted. The static helpers query DevicePolicyManager with
 * the same ComponentName, built from this class. enable and toggle open the system screen that
 * asks the user to grant the role, while disable and toggle remove it directly. The grant only
 * happens once the user accepts that screen, so a true result from enable does not mean the role
 * is already active.
 */
package com.lanvanix.alock.antiuninstall;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.statistics.StatisticsHelper;

public class AdvancedProtectionManager extends DeviceAdminReceiver{
    private static final String LOG = "august";

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        LogUtils.e(LOG, "onEnabled");
        // Runs only when the system reports that the user granted the role, so this statistic
        // counts successful grants, not prompts shown.
        StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_click_pre_unins_succ");
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        LogUtils.e(LOG, "onDisableRequested");
        // Passes through the base class's message, which the system shows to the user before the
        // admin is disabled.
        return super.onDisableRequested(context, intent);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        LogUtils.e(LOG, "onDisabled");
        super.onDisabled(context, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base onReceive dispatches to the onEnabled and onDisabled callbacks above, so their
        // log lines appear before this "onReceive" line.
        super.onReceive(context, intent);
        LogUtils.e(LOG, "onReceive");
    }

    public static boolean enable(@NonNull Context activity) {
        // Starts true so that an admin that is already active returns true without launching any
        // screen.
        boolean isAdminActive = true;
        ComponentName comp = new ComponentName(activity, AdvancedProtectionManager.class);
        DevicePolicyManager policyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (!policyManager.isAdminActive(comp)) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, comp);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getString(R.string.advanced_protection_description));
            // Starting an activity from a non-Activity context, such as a service or the
            // application, requires FLAG_ACTIVITY_NEW_TASK.
            if (!(activity instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            PackageManager pm = activity.getPackageManager();
            // If nothing on the device handles ACTION_ADD_DEVICE_ADMIN, the method returns false
            // instead of letting startActivity throw ActivityNotFoundException.
            if(pm.resolveActivity(intent, 0) != null) {
                activity.startActivity(intent);
            } else {
                isAdminActive = false;
            }
        }
        return isAdminActive;
    }

    /**
     * Returns true whether or not the admin was active, because removal takes effect without
     * asking the user.
     */
    public static boolean disable(@NonNull Context activity) {
        ComponentName comp = new ComponentName(activity, AdvancedProtectionManager.class);
        DevicePolicyManager policyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (policyManager.isAdminActive(comp)) {
            policyManager.removeActiveAdmin(comp);
        }
        return true;
    }

    public static boolean isEnabled(Context activity) {
        ComponentName comp = new ComponentName(activity, AdvancedProtectionManager.class);
        DevicePolicyManager policyManager = (DevicePolicyManager)  activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return policyManager.isAdminActive(comp);
    }

    /**
     * Flips the current state: an active admin is removed at once, an inactive one gets the grant
     * screen. Unlike enable, it starts the intent without first checking that an activity resolves
     * it.
     */
    public static void toggle(Context activity) {
        ComponentName comp = new ComponentName(activity, AdvancedProtectionManager.class);
        DevicePolicyManager policyManager = (DevicePolicyManager)  activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (policyManager.isAdminActive(comp)) {
            policyManager.removeActiveAdmin(comp);
        } else {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, comp);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getString(R.string.advanced_protection_description));
            if (!(activity instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);
        }
    }



}
