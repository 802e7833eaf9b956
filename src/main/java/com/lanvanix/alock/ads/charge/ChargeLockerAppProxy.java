/*
 * register creates the locker's singletons once and attaches one receiver, on the application
 * context, for screen on, screen off and time tick. The receiver turns each broadcast into an
 * event on QBatteryManager's bus. The static receiver field is shared state, guarded by the class
 * lock, and it is what lets unregister and a later register pair up.
 */
package com.lanvanix.alock.ads.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bellenor.adslibrary.AdsConfig;
import com.lanvanix.alock.AppsFlyerLibProxy;
import com.lanvanix.chargelockerlibrary.QBatteryManager;
import com.lanvanix.chargelockerlibrary.data.BatteryPredictor;
import com.lanvanix.chargelockerlibrary.eventbus.event.ChargeLockerAdLoadEvent;
import com.lanvanix.chargelockerlibrary.eventbus.event.ScreenOnOrOffEvent;
import com.lanvanix.chargelockerlibrary.eventbus.event.ServiceTickEvent;
import com.lanvanix.chargelockerlibrary.presenter.PowerSavingManager;

/**
 * Sets the charge locker up in the app: makes sure its subscribers exist and feeds the global
 * event bus with the screen on/off events that start the charge screen, the ticks of the battery
 * predictor and the request for the charge screen's ad.
 */
public class ChargeLockerAppProxy {

    /**
     * One receiver per process, however many proxies register. QBatteryManager must be set up
     * before register is called.
     */
    private static BroadcastReceiver sReceiver;

    public void register(Context context) {
        // Synchronized on the class, so concurrent calls from several proxies cannot register two
        // receivers.
        synchronized (ChargeLockerAppProxy.class) {
            if (sReceiver != null) {
                return;
            }
            // Created before the receiver starts posting, so their subscribers exist when the
            // first event arrives.
            PowerSavingManager.getInstance();
            BatteryPredictor.getInstance();

            sReceiver = new ChargeLockerReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_TIME_TICK);
            // Screen on/off and time tick broadcasts are delivered only to receivers registered at
            // run time, which is why this is not declared in a manifest.
            context.getApplicationContext().registerReceiver(sReceiver, filter);
        }
    }

    public void unregister(Context context) {
        synchronized (ChargeLockerAppProxy.class) {
            if (sReceiver == null) {
                return;
            }
            // A failed unregister is only printed, and the field is still cleared so that register
            // can attach again.
            try {
                context.getApplicationContext().unregisterReceiver(sReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sReceiver = null;
        }
    }

    private static class ChargeLockerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                postScreenEvent(true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // The charge screen is prepared while the screen is off, so its ad is asked for
                // now, under the same switch, remote status and charging conditions.
                if (AdsConfig.getCharglockStauts() != 1 && ChargeLockerSdkProxy.getChargeLockerSwitch()
                        && QBatteryManager.getInstance().isCharging()) {
                    QBatteryManager.postEvent(new ChargeLockerAdLoadEvent());
                }
                postScreenEvent(false);
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                // Time ticks come once a minute. The same event instance is posted every time.
                QBatteryManager.postEvent(ServiceTickEvent.INSTANCE);
            }
        }

        private void postScreenEvent(boolean isOn) {
            // Each screen event carries the buy-user flag and the remote charge lock status as
            // they are when the broadcast arrives.
            QBatteryManager.postEvent(new ScreenOnOrOffEvent(isOn, AppsFlyerLibProxy.isAppsFlayerBuyUser(),
                    AdsConfig.getCharglockStauts()));
        }
    }
}
