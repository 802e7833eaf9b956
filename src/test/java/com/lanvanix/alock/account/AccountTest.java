package com.lanvanix.alock.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.breakin.activity.BreakInActivity;
import com.lanvanix.alock.common.utils.billing.IabHelper;
import com.lanvanix.alock.common.utils.billing.Purchase;
import com.lanvanix.alock.common.utils.encrypt.MD5;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.ui.activities.MainActivity;
import com.lanvanix.alock.ui.activities.NewVersionVipActivity;
import com.lanvanix.alock.ui.activities.StartActivityOld;
import com.lanvanix.alock.ui.fragments.AccountFragment;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Account types, the VIP purchase and the break-in photos they gate. The fresh-install test runs
 * first: the account manager listens for the VIP refresh in the first app of the JVM only.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {
    private static final String CHAT = "com.example.chat";

    @Test
    public void threeWrongPinsOnATestAccountStoreOneBreakInThatTheListShows() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        startWithLockedApp();
        LockerAccountManager.getInstance().setCurrentAccount(LockerAccount.ACCOUNT_GENERAL, true);

        View lock = wrongPinThreeTimes();
        assertEquals(0, countBreakIns());

        LockerAccountManager.getInstance().setCurrentAccount(LockerAccount.ACCOUNT_TEST, true);
        wrongPinThreeTimes();
        // The system creates the lock's 1dp surface; BreakInManager was waiting for it.
        SurfaceView surface = (SurfaceView) lock.findViewById(R.id.surface_view_break_in);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        AppHost.settle(800);
        assertEquals(1, countBreakIns());

        // Another app, without the main screen's permission, says the owner entered: the list
        // does not open over the main screen.
        AppHost.launch(MainActivity.class, new Intent(AppHost.app(), MainActivity.class));
        AppHost.settle(500);
        shadowOf(AppHost.app()).clearNextStartedActivities();
        AppHost.app().createPackageContext(CHAT, 0).sendBroadcast(new Intent("com.lanvanix.alocker.enter.main"));
        AppHost.settle(500);
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        BreakInActivity list = AppHost.launch(BreakInActivity.class, new Intent(AppHost.app(), BreakInActivity.class)).get();
        AppHost.settle(500);
        ListView listView = (ListView) list.findViewById(R.id.break_in_list);
        assertEquals(1, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.break_in_item_app_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.break_in_item_unread).getVisibility());
    }

    @Test
    public void aFreshInstallBecomesVipOnlyWithAPaidOrderFromTheStore() throws Exception {
        AppHost.install("com.android.vending", "Play Store");
        ModelHandle.setLockerPassword(1, "1234", null);
        AppHost.settle(300);
        AppHost.launch(StartActivityOld.class, new Intent(AppHost.app(), StartActivityOld.class));
        AppHost.follow();
        AppHost.settle(500);
        AppHost.service();
        AppHost.settle(300);
        fireVipRefreshAlarm();
        assertFalse(LockerAccountManager.getInstance().isVipAccount());

        NewVersionVipActivity vip = AppHost.launch(NewVersionVipActivity.class,
                new Intent(AppHost.app(), NewVersionVipActivity.class)).get();
        AppHost.settle(500);
        vip.findViewById(R.id.button_price_year).performClick();
        AppHost.settle(300);
        assertEquals(vip.getString(R.string.purchase_unavailable_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(LockerAccount.ACCOUNT_GENERAL, LockerAccountManager.getInstance().getCurrentAccount());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.button_price_mouth).getVisibility());

        IabHelper.addTestPurchase(new Purchase("subs", "{\"orderId\":\"GPA.1\",\"productId\":\"1_month_vip_service\","
                + "\"purchaseTime\":1,\"developerPayload\":\"" + MD5.encode("1_month_vip_service") + "\"}", "sig"));
        vip.findViewById(R.id.button_price_mouth).performClick();
        AppHost.settle(300);
        assertTrue(LockerAccountManager.getInstance().isVipAccount());
        assertEquals(VipPurchase.VIP_SUB_MONTH, AppHost.app().getSharedPreferences("vip_purchase_prefers", 0).getInt("vip_type_key", 0));
        assertEquals(View.GONE, vip.findViewById(R.id.button_price_mouth).getVisibility());
        assertEquals(vip.getString(R.string.vip_new_version_button), ((TextView) vip.findViewById(R.id.button_price_year)).getText().toString());
    }

    @Test
    public void anExpiredPurchaseTurnsVipBackToGeneralAndTheMainScreenSaysSo() throws Exception {
        AppHost.install("com.android.vending", "Play Store");
        ModelHandle.setLockerPassword(1, "1234", null);
        VipPurchase.updatePurchase(new Purchase("inapp", "{\"orderId\":\"GPA.2\",\"productId\":\"month.vip\","
                + "\"purchaseTime\":1}", "sig"));
        LockerAccountManager.getInstance().setCurrentAccount(LockerAccount.ACCOUNT_VIP, true);
        // The daily check, as the refresh alarm runs it; the order server no longer knows the order.
        LockerAccountManager.getInstance().refreshVipState(null);
        AppHost.settle(300);
        assertEquals(LockerAccount.ACCOUNT_GENERAL, LockerAccountManager.getInstance().getCurrentAccount());

        MainActivity main = AppHost.launch(MainActivity.class, new Intent(AppHost.app(), MainActivity.class)).get();
        AppHost.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, (findTexts(dialog.getWindow().getDecorView(), main.getString(R.string.vip_expire_content))).size());
    }

    @Test
    public void theAccountCentreKeepsVipAndOpensTheVipScreen() {
        ModelHandle.setLockerPassword(1, "1234", null);
        AppHost.settle(300);
        LockerAccountManager.getInstance().setCurrentAccount(LockerAccount.ACCOUNT_VIP, true);
        MainActivity main = (MainActivity) AppHost.launch(MainActivity.class, new Intent(AppHost.app(), MainActivity.class)).get();
        AppHost.settle(500);
        main.findViewById(R.id.drawer_account_header).performClick();
        AppHost.settle(300);

        main.findViewById(R.id.account_general).performClick();
        assertEquals(main.getString(R.string.vip_cannot_change_account_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(LockerAccount.ACCOUNT_VIP, LockerAccountManager.getInstance().getCurrentAccount());

        main.findViewById(R.id.account_vip).performClick();
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(NewVersionVipActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theAccountCentreOpensForAPrimaryAccount() {
        ModelHandle.setLockerPassword(1, "1234", null);
        AppHost.settle(300);
        // A primary account in the stored preferences, as the account manager reads them on start.
        AppHost.app().getSharedPreferences("account_pref", Context.MODE_PRIVATE).edit()
                .putInt("account_type", LockerAccount.ACCOUNT_PRIMARY).commit();
        ReflectionHelpers.setStaticField(LockerAccount.class, "sInstance", null);
        assertTrue(LockerAccountManager.getInstance().isPrimaryAccount());
        MainActivity main = (MainActivity) AppHost.launch(MainActivity.class, new Intent(AppHost.app(), MainActivity.class)).get();
        AppHost.settle(500);
        main.findViewById(R.id.drawer_account_header).performClick();
        AppHost.settle(300);

        assertEquals(AccountFragment.class, main.getCurrFragment().getClass());
        assertNotNull(main.findViewById(R.id.account_general));
    }

    private static List<View> findTexts(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static void startWithLockedApp() {
        AppHost.lockApp(CHAT, "Chat");
        AppHost.service();
        AppHost.settle(500);
    }

    /** Puts the locked app in front and types a wrong PIN three times; returns the lock window. */
    private static View wrongPinThreeTimes() {
        AppHost.foreground(CHAT, CHAT + ".Main");
        AppHost.settle(500);
        AppHost.service();
        AppHost.settle(300);
        View lock = AppHost.lockView();
        assertNotNull(lock);
        for (int i = 0; i < 3; i++) {
            for (int n = 0; n < 4; n++) {
                lock.findViewById(R.id.number9).findViewById(R.id.locker_pwd_number_fg).performClick();
            }
            AppHost.settle(300);
            AppHost.advance(1000);
        }
        return lock;
    }

    private static int countBreakIns() throws Exception {
        final int[] count = {-1};
        ModelHandle.queryBrokenInUnReadCount(new com.lanvanix.alock.model.BaseModel.OnModelHandleListener() {
            @Override
            public void handleFinish(Object... object) {
                count[0] = (Integer) object[0];
            }

            @Override
            public void handleError(String exception) {
            }
        });
        AppHost.settle(300);
        return count[0];
    }

    /** Android fires the VIP refresh alarm the service's start set. */
    private static void fireVipRefreshAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.lanvanix.alocker.refresh.vip".equals(shadowOf(alarm.operation).getSavedIntent().getAction())
                    && alarm.triggerAtTime <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
            }
        }
        AppHost.settle(300);
    }
}
