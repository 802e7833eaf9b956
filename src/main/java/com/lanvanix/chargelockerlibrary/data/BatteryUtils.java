/*
 * Reads the kernel battery uevent file from the first of two sysfs paths that exists, feeding each
 * line into a UEventBean. It also answers whether the fields needed for current- or capacity-based
 * readings are present. Every query method rereads the file.
 */
package com.lanvanix.chargelockerlibrary.data;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class BatteryUtils {

    static String[] sAvailablePaths = {
            "/sys/class/power_supply/Battery/uevent",
            "/sys/class/power_supply/battery/uevent",
    };

    /**
     * Checks paths in array order and returns the first that exists, or null when neither does.
     */
    public static File getUEventFile() {
        File result = null;

        for(String path : sAvailablePaths) {
            File file = new File(path);
            if(file.exists()) {
                result = file;
                break;
            }
        }

        return result;
    }

    public static UEventBean getBatteryUEventBean() {
        UEventBean result = new UEventBean();
        BufferedReader input = null;

        try {
            // With no uevent file the stream cannot open, the catch sets the result to null, and
            // callers see null rather than an exception.
            input = new BufferedReader(
                    new InputStreamReader(new FileInputStream(getUEventFile())), 1000);
            String line = null;
            while ((line = input.readLine()) != null) {
                result.setBean(line);
            }

        } catch(Exception e) {
            e.printStackTrace();
            // Any read error discards lines already parsed, so callers get either a fully read
            // bean or null.
            result = null;

        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public static boolean isAvailable() {
        boolean result = false;

        boolean currentNowExist = false;
        boolean currentNowAvailable = false;
        boolean capacityAvailable = false;

        UEventBean eventBean = getBatteryUEventBean();
        if (eventBean == null) {
            return result;
        }
        currentNowExist = !TextUtils.isEmpty(eventBean.mCurrentNow);
        currentNowAvailable = eventBean.isCurrentAvailable();
        capacityAvailable = eventBean.isCapacityAvailable();

        // Requires a non-empty current value plus either the current-based or the capacity-based
        // fields.
        if((currentNowExist && currentNowAvailable) || (currentNowExist && capacityAvailable)) {
            result = true;
        }

        return result;
    }

    public static boolean isCurrentAvailable() {
        boolean result = false;

        UEventBean eventBean = getBatteryUEventBean();
        if (eventBean != null) {
            result = eventBean.isCurrentAvailable();
        }

        return result;
    }

    public static boolean isCapacityAvailable() {
        boolean result = false;

        UEventBean eventBean = getBatteryUEventBean();
        if (eventBean != null) {
            result = eventBean.isCapacityAvailable();
        }

        return result;
    }
}
