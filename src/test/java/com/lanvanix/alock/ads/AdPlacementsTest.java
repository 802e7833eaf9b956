package com.lanvanix.alock.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.account.LockerAccount;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.locker.widget.LockerMainView;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The lucky button, the interstitial and the SMS-app promo. */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementsTest {
    private static final String CHAT = "com.example.chat";

    @Test
    public void theLuckyButtonShowsTheAdAfterTheBalloons() {
        View lock = lockOnGeneralAccount();
        View shuffle = lock.findViewById(R.id.locker_header_shuffle);
        assertEquals(View.VISIBLE, shuffle.getVisibility());
        shuffle.performClick();
        AppHost.settle(3000);
        TextView title = (TextView) lock.findViewById(R.id.title_text);
        assertNotNull(title);
        assertEquals("Sample ad", title.getText().toString());
    }

    private static View lockOnGeneralAccount() {
        AppHost.install("com.facebook.katana", "Facebook");
        AppHost.install(CHAT, "Chat");
        AppHost.grantUsageAccess();
        ModelHandle.setLockerPassword(1, "1234", null);
        ModelHandle.getLockerSceneData(null);
        LockerItem item = new LockerItem();
        item.setComponentName(CHAT, CHAT + ".Main");
        ModelHandle.lockItemToCurrent(null, item);
        AppHost.settle(500);
        AppHost.launch(MainActivity.class, new Intent(AppHost.app(), MainActivity.class));
        AppHost.settle(500);
        AppHost.service();
        LockerAccountManager.getInstance().setCurrentAccount(LockerAccount.ACCOUNT_GENERAL, true);
        AppHost.foreground(CHAT, CHAT + ".Main");
        AppHost.settle(500);
        AppHost.service();
        AppHost.settle(300);
        View lock = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(AppHost.app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof LockerMainView && v.getVisibility() == View.VISIBLE) {
                lock = v;
            }
        }
        assertNotNull(lock);
        lock.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lock.layout(0, 0, 1080, 1920);
        return lock;
    }
}
