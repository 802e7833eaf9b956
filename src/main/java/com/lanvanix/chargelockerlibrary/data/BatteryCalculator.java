/*
 * Static arithmetic over BatteryBean readings: time to full and time remaining from charge and
 * current, two ways of folding several readings into one, and a formatter that renders
 * milliseconds as day, hour, minute and second parts. The folding methods copy both charge values
 * from the first list element and replace only the current.
 */
package com.lanvanix.chargelockerlibrary.data;

import java.util.List;

public class BatteryCalculator {

    /**
     * Milliseconds to full = 3,600,000 × (full − now) / current, treating charge as current ×
     * hours. Example: full 3000, now 1500, current 1000 gives 1.5 h = 5,400,000. A current of zero
     * throws ArithmeticException, and a negative current yields a negative time.
     */
    public static long getFullChargeLeftMillis(BatteryBean bean) {
        long result = 0;
        long lLeftCharge = bean.getChargeFull() - bean.getChargeNow();
        long lHour = 1000 * 60 * 60;
        result = lHour * lLeftCharge / bean.getCurrentNow();
        return result;
    }

    public static long getLeftMillis(BatteryBean bean) {
        long result = 0;
        long lHour = 1000 * 60 * 60;
        // Uses the absolute current so a current reported with a negative sign still gives a
        // positive time; e.g. charge 1500 and current −500 give 3 h = 10,800,000 ms.
        result = bean.getChargeNow() * lHour / Math.abs(bean.getCurrentNow());
        return result;
    }

    /**
     * Weights element i by 1/2^(i+1) and the last by 1/2^(len−1), so the weights sum to one and
     * the first element counts most. For readings 800, 400, 400: 400 + 100 + 100 = 600. Each term
     * is truncated by integer division before summing. A one-element list returns that same
     * instance; null or empty returns null.
     */
    public static BatteryBean evaluateGaussBatteryBean(List<BatteryBean> batteryBeanList) {
        BatteryBean batteryBean = null;

        if(batteryBeanList != null && !batteryBeanList.isEmpty()) {
            int len = batteryBeanList.size();
            if(len == 1) {
                batteryBean = batteryBeanList.get(0);
            } else {
                long total = 0;
                BatteryBean bean;
                for(int i=0; i<len-1; i++) {
                    bean = batteryBeanList.get(i);
                    long curr = bean.getCurrentNow();
                    long adamCurrent = curr / (1 << (i+1));
                    total += adamCurrent;
                }
                if(true) {
                    BatteryBean evilBatteryBean = batteryBeanList.get(len-1);
                    long curr = evilBatteryBean.getCurrentNow();
                    long adamCurrent = curr / (1 << (len - 1));
                    total += adamCurrent;
                }

                BatteryBean evaluateBatteryBean = new BatteryBean();
                evaluateBatteryBean.setTimeStamp(System.currentTimeMillis());
                evaluateBatteryBean.setCurrentNow(total);
                evaluateBatteryBean.setChargeFull(batteryBeanList.get(0).getChargeFull());
                evaluateBatteryBean.setChargeNow(batteryBeanList.get(0).getChargeNow());

                batteryBean = evaluateBatteryBean;
            }
        }

        return batteryBean;
    }

    public static BatteryBean evaluateAvgBatteryBean(List<BatteryBean> batteryBeanList) {
        BatteryBean batteryBean = null;

        if(batteryBeanList != null && !batteryBeanList.isEmpty()) {
            int len = batteryBeanList.size();
            if(len == 1) {
                batteryBean = batteryBeanList.get(0);
            } else {
                long total = 0;
                BatteryBean bean;
                for(int i=0; i<len; i++) {
                    bean = batteryBeanList.get(i);
                    long curr = bean.getCurrentNow();
                    total += curr;
                }

                BatteryBean evaluateBatteryBean = new BatteryBean();
                evaluateBatteryBean.setTimeStamp(System.currentTimeMillis());
                // The mean goes through float and is truncated, so currents 100 and 201 give 150.
                evaluateBatteryBean.setCurrentNow((long)(total * 1.0f / len));
                evaluateBatteryBean.setChargeFull(batteryBeanList.get(0).getChargeFull());
                evaluateBatteryBean.setChargeNow(batteryBeanList.get(0).getChargeNow());

                batteryBean = evaluateBatteryBean;
            }
        }

        return batteryBean;
    }

    public static String formatTime(long pLeftTime) {
        long lDay = 0;
        long lHour = 0;
        long lMinute = 0;
        long lSecond = 0;
        long lLeftTime = pLeftTime;

        StringBuffer sb = new StringBuffer();
        // A unit is emitted only when the remainder strictly exceeds it: 3,723,000 gives "1 h  2 m
        // 3 s  ", exactly 3,600,000 gives "60 m  ", and 1000 or less gives an empty string.
        if(lLeftTime > 1000 * 3600 * 24) {
            lDay = lLeftTime / (1000 * 3600 * 24);
            sb.append(lDay).append(" d  ");
        }

        lLeftTime -= 1000 * 3600 * 24 * lDay;
        if(lLeftTime > 1000 * 3600) {
            lHour = lLeftTime / (1000 * 3600);
            sb.append(lHour).append(" h  ");
        }

        lLeftTime -= 1000 * 3600 * lHour;
        if(lLeftTime > 1000 * 60) {
            lMinute = lLeftTime / (1000 * 60);
            sb.append(lMinute).append(" m  ");
        }

        lLeftTime -= 1000 * 60 * lMinute;
        if(lLeftTime > 1000) {
            lSecond = lLeftTime / 1000;
            sb.append(lSecond).append(" s  ");
        }

        return sb.toString();
    }
}
