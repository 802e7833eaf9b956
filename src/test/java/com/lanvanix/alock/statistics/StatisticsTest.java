/*
 * Checks under Robolectric what the app sends to StandInServer and what it stores from it:
 * statistics rows that were queued while the server was down, install-referrer attribution, and
 * the remote switch values saved by the main screen. The class setup starts the server and stops
 * it again, and the After hook stops it after every test, so each test begins with no server and
 * starts its own. rows reads what arrived by splitting each upload's vlog text into lines, and
 * queued reads the rows still waiting in the local statistics database.
 */
package com.lanvanix.alock.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.AppsFlyerLibProxy;
import com.lanvanix.alock.alartask.ICustomAction;
import com.lanvanix.alock.firebase.viistep.database.StatisticsDatabaseBean;
import com.lanvanix.alock.firebase.viistep.database.StatisticsDatabaseManager;
import com.lanvanix.alock.model.data.SwitchConfigurationDataManager;
import com.lanvanix.alock.ui.activities.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** Statistics records, install attribution and remote switches, as they reach the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /** The app starts with the statistics service down (the proxy points at a closed port). */
    @BeforeClass
    public static void serverDown() throws IOException {
        StandInServer.start();
        // Stopping at once after the start leaves the server down for the app start-up that each
        // test begins with.
        StandInServer.stopRunning();
    }

    @After
    public void stopServer() {
        // Tests leave their own server running; stopping it here gives the next test the same down
        // start, which the queued-record test depends on.
        StandInServer.stopRunning();
    }

    /** The protocol rows the server got for one protocol, in arrival order. */
    private static List<String> rows(StandInServer server, int protocolId) {
        List<String> rows = new ArrayList<>();
        // Holding the list's monitor while iterating keeps out any writer that synchronizes on the
        // same list.
        synchronized (server.statistics) {
            for (JSONObject upload : server.statistics) {
                // optInt yields 0 when an upload has no protocolId, so such uploads never match a
                // real protocol number.
                if (upload.optInt("protocolId") == protocolId) {
                    // One upload can batch several rows joined by newlines, and each becomes its
                    // own entry. A matching upload with no vlog still adds one empty entry,
                    // because "".split gives a single empty string.
                    for (String row : upload.optString("vlog").split("\n")) {
                        rows.add(row);
                    }
                }
            }
        }
        return rows;
    }

    private static List<StatisticsDatabaseBean> queued(int protocolId) {
        List<StatisticsDatabaseBean> rows = StatisticsDatabaseManager.getInstance(AppHost.app()).queryItemsForUpload(protocolId);
        // A null result is read as an empty queue, so callers can use isEmpty and size without a
        // check.
        return rows == null ? new ArrayList<StatisticsDatabaseBean>() : rows;
    }

    /** Fires the alarm the app set for the action, as the alarm manager would. */
    private static void fireAlarm(String action) {
        AlarmManager alarms = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms are matched by the action of the intent saved in their PendingIntent, and
            // alarms with no operation are skipped.
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                shadowOf(alarms).fireAlarm(alarm);
                // Only the first matching alarm fires; the short settle lets its receiver run
                // before returning.
                AppHost.settle(50);
                return;
            }
        }
        // A missing alarm fails the test here instead of showing up later as an upload that never
        // happened.
        throw new AssertionError("no alarm for " + action);
    }

    @Test
    public void dailyRecordStaysQueuedWhileTheServerIsDownAndGoesWithTheNextUpload() throws IOException {
        // The first run's 19 record could not be sent: it waits in vs_statistics.db.
        AppHost.settle(1500);
        List<StatisticsDatabaseBean> waiting = queued(19);
        assertFalse(waiting.isEmpty());

        // The daily-active alarm uploads again, now with the server up: the waiting rows go too,
        // each once, and leave the queue.
        StandInServer server = StandInServer.start();
        fireAlarm(ICustomAction.ACTION_UPLOAD_DAILY_ACTIVE);
        AppHost.settle(1500);
        List<String> sent = rows(server, 19);
        for (StatisticsDatabaseBean row : waiting) {
            assertTrue(sent.contains(row.mData));
        }
        // All waiting rows plus one new row arrive. With 2 waiting rows, 3 are sent, and the new
        // daily row comes last.
        assertEquals(waiting.size() + 1, sent.size());
        assertTrue(sent.get(sent.size() - 1).startsWith("19||101||"));
        // The queue empties only after the upload succeeds.
        assertTrue(queued(19).isEmpty());
    }

    @Test
    public void installReferrerSetsTheBuyChannelAndIsReported() throws IOException {
        StandInServer server = StandInServer.start();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
        referrer.putExtra("referrer", "utm_source=fb&utm_medium=banner&utm_campaign=spring");
        AppHost.app().sendBroadcast(referrer);
        // The wait lets the referrer receiver handle the broadcast; the buy channel tag is the
        // utm_source value, "fb".
        AppHost.settle(100);
        assertEquals("fb", AppsFlyerLibProxy.getBuyChannelTag());
        // AppsFlyer's answer (the stand-in's) is an organic install: no buy user, reported as 41.
        assertFalse(AppsFlyerLibProxy.isAppsFlayerBuyUser());

        // With no paid conversion, the referrer itself is reported as 45 after 15 s.
        AppHost.advance(15000);
        AppHost.settle(1500);
        List<String> attribution = rows(server, 45);
        assertEquals(1, attribution.size());
        assertTrue(attribution.get(0).contains("||utm_source=fb&utm_medium=banner&utm_campaign=spring||"));
        // The list's toString joins every protocol 41 row, so the JSON fragment may be in any of
        // them.
        assertTrue(rows(server, 41).toString().contains("\"af_status\":\"Organic\""));
    }

    @Test
    public void mainScreenStoresTheRemoteSwitches() throws IOException {
        StandInServer server = StandInServer.start();
        // The server answers "off" for this switch key when the main screen asks.
        server.configs.put("chargelockscreen_clean", "off");
        AppHost.launch(MainActivity.class, new Intent(AppHost.app(), MainActivity.class));
        AppHost.settle(1500);

        // Switch values are stored in the "switch_data_store" preferences, keyed by switch name.
        SharedPreferences store = AppHost.app().getSharedPreferences("switch_data_store", Context.MODE_PRIVATE);
        assertEquals("off", store.getString("chargelockscreen_clean", null));
        // The data manager reads the stored "off" as the feature being disabled.
        assertFalse(SwitchConfigurationDataManager.getInstance().getDataStore().isOpenChargeLockerClean());
        // vip_promote was asked for too; the server has none, so nothing is stored for it.
        assertFalse(store.contains("vip_promote"));
    }
}
