/*
 * Collects the power-supply properties of one uevent record as raw strings, with one public field
 * for each known POWER_SUPPLY_ key. Callers feed it "KEY=value" lines through setBean(String),
 * which splits each line and passes the pair to setBean(key, value), which stores it in the
 * matching field. Unknown keys are dropped, and nothing is parsed or trimmed, so a field stays
 * null until its key arrives and a repeated key overwrites the earlier value. The two availability
 * checks then report which groups of fields were filled, and toString dumps them all.
 */
package com.lanvanix.chargelockerlibrary.data;

import android.text.TextUtils;

public class UEventBean {

    /**
     * Keys are matched with equals, so they must appear exactly and in the same case as in the
     * incoming line.
     */
    private static final String KEY_TYPE_NAME = "POWER_SUPPLY_NAME";
    private static final String KEY_TYPE_STATUS = "POWER_SUPPLY_STATUS";
    private static final String KEY_TYPE_HEALTH = "POWER_SUPPLY_HEALTH";
    private static final String KEY_TYPE_PRESENT = "POWER_SUPPLY_PRESENT";
    private static final String KEY_TYPE_ONLINE = "POWER_SUPPLY_ONLINE";
    private static final String KEY_TYPE_TECHNOLOGY = "POWER_SUPPLY_TECHNOLOGY";
    private static final String KEY_TYPE_CYCLE_COUNT = "POWER_SUPPLY_CYCLE_COUNT";
    private static final String KEY_TYPE_VOLTAGE_NOW = "POWER_SUPPLY_VOLTAGE_NOW";
    private static final String KEY_TYPE_CURRENT_NOW = "POWER_SUPPLY_CURRENT_NOW";
    private static final String KEY_TYPE_CAPACITY = "POWER_SUPPLY_CAPACITY";
    private static final String KEY_TYPE_CAPACITY_LEVEL = "POWER_SUPPLY_CAPACITY_LEVEL";
    private static final String KEY_TYPE_TEMP = "POWER_SUPPLY_TEMP";
    private static final String KEY_TYPE_CAPACITY_RM = "POWER_SUPPLY_CAPACITY_RM";
    private static final String KEY_TYPE_CAPACITY_FCC = "POWER_SUPPLY_CAPACITY_FCC";
    private static final String KEY_TYPE_CHARGE_FULL_DESIGN = "POWER_SUPPLY_CHARGE_FULL_DESIGN";
    private static final String KEY_TYPE_CHARGE_FULL = "POWER_SUPPLY_CHARGE_FULL";
    private static final String KEY_TYPE_CHARGE_NOW = "POWER_SUPPLY_CHARGE_NOW";
    private static final String KEY_TYPE_VOLTAGE_MAX = "POWER_SUPPLY_VOLTAGE_MAX";
    private static final String KEY_TYPE_ID_VOLTAGE = "POWER_SUPPLY_ID_VOLTAGE";
    private static final String KEY_TYPE_BRAND = "POWER_SUPPLY_BRAND";

    public String mName;
    public String mStatus;
    public String mHealth;
    public String mPresent;
    public String mOnline;
    public String mTechnology;
    public String mCycleCount;
    public String mVoltageNow;
    public String mCurrentNow;
    public String mCapacity;
    public String mCapacityLevel;
    public String mTemp;
    public String mCapacityRM;
    public String mCapacityFCC;
    public String mChargeFullDesign;
    public String mChargeFull;
    public String mChargeNow;
    public String mVoltageMax;
    public String mIdVoltage;
    public String mBrand;

    /**
     * An integer tag kept apart from the parsed data: setBean never writes it and toString does
     * not print it.
     */
    private int mType;


    @Override
    public String toString() {
        // Fields that were never set print as the text "null" rather than being skipped.
        StringBuffer buffer = new StringBuffer();
        buffer.append("mName: ").append(mName).append("\n");
        buffer.append("mStatus: ").append(mStatus).append("\n");
        buffer.append("mHealth: ").append(mHealth).append("\n");
        buffer.append("mPresent: ").append(mPresent).append("\n");
        buffer.append("mOnline: ").append(mOnline).append("\n");
        buffer.append("mTechnology: ").append(mTechnology).append("\n");
        buffer.append("mCycleCount: ").append(mCycleCount).append("\n");
        buffer.append("mVoltageNow: ").append(mVoltageNow).append("\n");
        buffer.append("mCurrentNow: ").append(mCurrentNow).append("\n");
        buffer.append("mCapacity: ").append(mCapacity).append("\n");
        buffer.append("mCapacityLevel: ").append(mCapacityLevel).append("\n");
        buffer.append("mTemp: ").append(mTemp).append("\n");
        buffer.append("mCapacityRM: ").append(mCapacityRM).append("\n");
        buffer.append("mCapacityFCC: ").append(mCapacityFCC).append("\n");
        buffer.append("mChargeFullDesign: ").append(mChargeFullDesign).append("\n");
        buffer.append("mChargeFull: ").append(mChargeFull).append("\n");
        buffer.append("mChargeNow: ").append(mChargeNow).append("\n");
        buffer.append("mVoltageMax: ").append(mVoltageMax).append("\n");
        buffer.append("mIdVoltage: ").append(mIdVoltage).append("\n");
        buffer.append("mBrand: ").append(mBrand).append("\n");
        // The separator ends each dump, so several beans logged one after another stay
        // distinguishable.
        buffer.append("===================================").append("\n");
        return buffer.toString();
    }


    public void setBean(String key, String value) {

        // A null key throws NullPointerException here. Exact equality also keeps
        // POWER_SUPPLY_CHARGE_FULL from catching POWER_SUPPLY_CHARGE_FULL_DESIGN, so the order of
        // these branches does not matter.
        if (key.equals(KEY_TYPE_NAME)) {
            mName = value;
        } else if (key.equals(KEY_TYPE_STATUS)) {
            mStatus = value;
        } else if (key.equals(KEY_TYPE_HEALTH)) {
            mHealth = value;
        } else if (key.equals(KEY_TYPE_PRESENT)) {
            mPresent = value;
        } else if (key.equals(KEY_TYPE_ONLINE)) {
            mOnline = value;
        } else if (key.equals(KEY_TYPE_TECHNOLOGY)) {
            mTechnology = value;
        } else if (key.equals(KEY_TYPE_CYCLE_COUNT)) {
            mCycleCount = value;
        } else if (key.equals(KEY_TYPE_VOLTAGE_NOW)) {
            mVoltageNow = value;
        } else if (key.equals(KEY_TYPE_CURRENT_NOW)) {
            mCurrentNow = value;
        } else if (key.equals(KEY_TYPE_CAPACITY)) {
            mCapacity = value;
        } else if (key.equals(KEY_TYPE_CAPACITY_LEVEL)) {
            mCapacityLevel = value;
        } else if (key.equals(KEY_TYPE_TEMP)) {
            mTemp = value;
        } else if (key.equals(KEY_TYPE_CAPACITY_RM)) {
            mCapacityRM = value;
        } else if (key.equals(KEY_TYPE_CAPACITY_FCC)) {
            mCapacityFCC = value;
        } else if (key.equals(KEY_TYPE_CHARGE_FULL_DESIGN)) {
            mChargeFullDesign = value;
        } else if (key.equals(KEY_TYPE_CHARGE_FULL)) {
            mChargeFull = value;
        } else if (key.equals(KEY_TYPE_CHARGE_NOW)) {
            mChargeNow = value;
        } else if (key.equals(KEY_TYPE_VOLTAGE_MAX)) {
            mVoltageMax = value;
        } else if (key.equals(KEY_TYPE_ID_VOLTAGE)) {
            mIdVoltage = value;
        } else if (key.equals(KEY_TYPE_BRAND)) {
            mBrand = value;
        }
    }

    public void setBean(String string){
        // split treats "=" as a regex and drops trailing empty parts. So "POWER_SUPPLY_BRAND="
        // yields one part and is ignored, which means an empty value never clears a field. "A=b=c"
        // yields three parts and is ignored as well.
        String[] str = string.split("=");
        // Only a line with exactly one key and one non-empty value reaches the keyed setter. Lines
        // without "=" fall through silently.
        if (str.length == 2 ) {
            setBean(str[0], str[1]);
        }
    }

    /**
     * 判断是否支持读取当前的电流。
     */
    public boolean isCurrentAvailable() {
        // All three fields must be non-null and non-empty. For example, a current reading with no
        // CHARGE_FULL line still returns false.
        return !TextUtils.isEmpty(mCurrentNow)
                && !TextUtils.isEmpty(mChargeNow)
                && !TextUtils.isEmpty(mChargeFull);
    }

    /**
     * 判断电流、满电容量与剩余容量是否都可读取
     */
    public boolean isCapacityAvailable() {
        // Checks the alternative field group, using the RM and FCC capacities in place of
        // CHARGE_NOW and CHARGE_FULL. Both checks need a current reading.
        return !TextUtils.isEmpty(mCurrentNow)
                && !TextUtils.isEmpty(mCapacityFCC)
                && !TextUtils.isEmpty(mCapacityRM);
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }
}
