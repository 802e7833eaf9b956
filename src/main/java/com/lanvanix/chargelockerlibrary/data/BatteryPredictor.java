/*
 * Event-driven front end over BatteryGambler: it subscribes to the global bus on construction and
 * forwards plug and level changes into the gambler's measurements. At most every 30 seconds of
 * service ticks it posts a data-changed event and recomputes the current estimate. Predictions for
 * time to full and time left go straight to the gambler's bet methods. update keeps up to five
 * recent uevent readings, newest first.
 */
package com.lanvanix.chargelockerlibrary.data;

import android.content.Context;

import com.lanvanix.chargelockerlibrary.QBatteryManager;
import com.lanvanix.chargelockerlibrary.event.PowerActivityDataChangedEvent;
import com.lanvanix.chargelockerlibrary.eventbus.event.OnBatteryPluggedChangedEvent;
import com.lanvanix.chargelockerlibrary.eventbus.event.OnBatteryPowerChangedEvent;
import com.lanvanix.chargelockerlibrary.eventbus.event.ServiceTickEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * a Predictor
 */
public class BatteryPredictor {

    public static final String TAG = "BatteryPredictor";
    public static final boolean FULL_GAMBLE = true;

    /**
     * Created lazily by getInstance with the application context from QBatteryManager; the
     * constructor registers it on the bus, so the first getInstance call starts event delivery.
     */
    private static BatteryPredictor sInstance;

    public static BatteryPredictor getInstance() {
        if (sInstance == null) {
            sInstance = new BatteryPredictor(QBatteryManager.getInstance().getAppContext());
        }
        return sInstance;
    }

    private Context mContext;
    private long mLastPredictorMillis;
    private List<BatteryBean> mBatteryBeanList = new ArrayList<>();
    private BatteryBean mCurrentBatteryBean;

    private BatteryPredictor(Context pContext) {
        mContext = pContext;
        born();
        init();
    }

    /**
     * born a new BatteryPredictor
     */
    public void born() {
        QBatteryManager.getGlobalEventBus().register(this);
    }

    private void init() {
    }

    /**
     * dead this BatteryPredictor
     */
    public void dead() {
        QBatteryManager.getGlobalEventBus().unregister(this);
    }

    public void onEventMainThread(ServiceTickEvent event) {
        long currentTimeMillis = System.currentTimeMillis();
        // mLastPredictorMillis starts at 0, so the first tick always runs; later ticks within 30 s
        // of the last run are dropped.
        if (currentTimeMillis - mLastPredictorMillis > 30 * 1000) {
            tick();
            mLastPredictorMillis = currentTimeMillis;
        }
    }

    public void onEventMainThread(OnBatteryPluggedChangedEvent event) {
        // A plug change clears the gambler's step counters so timings from the previous state
        // don't mix into the new one.
        BatteryGambler.getInstance().resetPowerSystem();
        QBatteryManager.postEvent(new PowerActivityDataChangedEvent());
    }

    public void onEventMainThread(OnBatteryPowerChangedEvent event) {
        float prePower = event.getPrePower();
        float currPower = event.getCurrPower();
        // Only a rise while charging or a fall while discharging counts as a step; equal levels or
        // a move against the charging state post nothing.
        if (QBatteryManager.getInstance().isCharging() && currPower > prePower) {
            BatteryGambler.getInstance().batteryUp((int)event.getCurrPower());
            QBatteryManager.postEvent(new PowerActivityDataChangedEvent());
        } else if (!QBatteryManager.getInstance().isCharging() && currPower < prePower) {
            BatteryGambler.getInstance().batteryDown((int)event.getCurrPower());
            QBatteryManager.postEvent(new PowerActivityDataChangedEvent());
        }
    }

    private void tick() {
        QBatteryManager.postEvent(new PowerActivityDataChangedEvent());
        logInFile();
    }

    private synchronized void update() {
        // A failed uevent read leaves the previous bean in place, and updateBatteryBeanList then
        // inserts it again.
        updateBatteryBean();
        updateBatteryBeanList();
    }

    private void updateBatteryBean() {
        UEventBean bean = BatteryUtils.getBatteryUEventBean();
        if (bean != null) {
            mCurrentBatteryBean = BatteryBean.boxBatteryBean(bean);
        }
    }

    private void updateBatteryBeanList() {
        if (mCurrentBatteryBean != null) {
            mBatteryBeanList.add(0, mCurrentBatteryBean);
        }
        // New beans go to index 0 and the tail is trimmed, so the list holds the five newest
        // readings and the oldest is dropped first.
        if (mBatteryBeanList.size() > 5) {
            mBatteryBeanList.remove(mBatteryBeanList.size() - 1);
        }
    }

    public long predictFullChargeLeftMillis() {
        return guessFullChargeLeftMillis();
    }

    public long predictLeftMills() {
        return guessLeftMillis();
    }

    private long guessFullChargeLeftMillis() {
        return BatteryGambler.getInstance().betFullChargeLeftMillis();
    }

    private long guessLeftMillis() {
        return BatteryGambler.getInstance().betLeftMillis();
    }


    public int getChargingState() {
        int currentPower = QBatteryManager.getInstance().getCurrentPower();
        // Maps the percentage to three bands: below 80 gives 0, 80 to 89 gives 1, 90 and up gives
        // 2; e.g. 85 gives 1.
        if (currentPower < 80) {
            return 0;
        } else if(currentPower < 90) {
            return 1;
        }
        return 2;
    }

    private void logInFile() {
        String message;

        // A full battery takes the charging branch even when unplugged; calling the predict
        // methods here also refreshes the gambler's cached estimates.
        if (!QBatteryManager.getInstance().isCharging() && QBatteryManager.getInstance().getCurrentPower() != 100) {
            // discharged
            long leftMillis = predictLeftMills();
            message = "discharged: " + leftMillis + "\n" + BatteryCalculator.formatTime(leftMillis);
        } else {
            // charging or full charge
            long fullChargeLeftMillis = predictFullChargeLeftMillis();
            message = "charging: " + fullChargeLeftMillis + "\n" + BatteryCalculator.formatTime(fullChargeLeftMillis);
        }

    }
}
