/*
 * Drives the charge screen with battery broadcasts and screen-on. battery posts a sticky charging,
 * AC-plugged intent with the level out of a scale of 100, and screenOn sends ACTION_SCREEN_ON;
 * each settles 50 ms afterwards. AppHost.follow gives the activity started since, or null. The
 * test keeps the PowerSavingActivity it returns and reads its percent, instruction and stage views
 * as later broadcasts arrive.
 */
package com.lanvanix.alock.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.ads.charge.ChargeLockerSdkProxy;
import com.lanvanix.chargelockerlibrary.activity.PowerSavingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The charge screen: the battery and the screen turning on open it, and it follows the battery.
 * One method: the charge locker's singletons keep the first application of the class.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeScreenTest {

    /** The system's sticky battery broadcast, as the battery reports a new level. */
    private static void battery(int level) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        AppHost.app().sendStickyBroadcast(intent);
        AppHost.settle(50);
    }

    private static void screenOn() {
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHost.settle(50);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The stage the screen marks: 0 fast, 1 continuous, 2 trickle. */
    private static int stage(Activity screen) {
        int[] ids = {R.id.power_saving_stage_speed, R.id.power_saving_stage_continuous, R.id.power_saving_stage_trickle};
        // -1 means no stage view is selected; the inner assertion fails as soon as a second stage
        // is found selected.
        int selected = -1;
        for (int i = 0; i < ids.length; i++) {
            if (screen.findViewById(ids[i]).isSelected()) {
                assertEquals("one stage at a time", -1, selected);
                selected = i;
            }
        }
        return selected;
    }

    @Test
    public void chargingScreenOnOpensTheChargeScreenWhichFollowsTheBattery() {
        battery(50);

        // With the switch off, screen-on must start no activity even though the battery reports
        // charging.
        ChargeLockerSdkProxy.setChargeLockerSwitch(false);
        screenOn();
        assertNull("switch off: nothing opens", AppHost.follow());

        ChargeLockerSdkProxy.setChargeLockerSwitch(true);
        screenOn();
        Activity screen = AppHost.follow();
        assertTrue(screen instanceof PowerSavingActivity);
        assertEquals("50%", text(screen, R.id.power_saving_percent));
        assertEquals("fast stage", 0, stage(screen));

        // Two steps, 3 s apart (the estimate runs on the wall clock): 300 s a full charge, 48 % of it
        // left at 52 %.
        battery(51);
        AppHost.settle(3000);
        battery(52);
        // At 52 %, 48 % of a 300 s full charge is 144 s, or 2.4 minutes, and the text shows
        // "2min".
        assertEquals("Full in 2min", text(screen, R.id.power_saving_instruction));

        // Each pair is a level and its expected stage index: 79 is still fast, 80 and 89 are
        // continuous and 90 is trickle, which puts the boundaries at 80 and 90.
        int[][] stages = {{79, 0}, {80, 1}, {89, 1}, {90, 2}};
        for (int[] level : stages) {
            battery(level[0]);
            assertEquals(level[0] + "%", text(screen, R.id.power_saving_percent));
            assertEquals("stage at " + level[0] + "%", level[1], stage(screen));
        }

        // A ringing call closes it.
        TelephonyManager telephony = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow call state is set before the broadcast, so anything reading TelephonyManager
        // on receipt sees RINGING.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        AppHost.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        AppHost.settle(50);
        assertTrue(screen.isFinishing());
    }
}
