/*
 * Syncs the DebugSwitchList fields with a properties file under the app root path, one file per
 * version name and code. Construction reads the file, first creating it from the fields' current
 * values if it does not exist. It then parses each DebugInfo key back into its field by type; a
 * key that is missing or fails to parse leaves that field unchanged.
 */
package com.lanvanix.alock.test.debug;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.utils.CommentProperties;
import com.lanvanix.alock.common.utils.FileUtil;
import com.lanvanix.alock.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Properties;

public class DebugSwitchManager {

    private static DebugSwitchManager sIntance;

    /**
     * Lazily created; the first call is what loads the file into the switches.
     */
    public static DebugSwitchManager getIntance() {
        if (sIntance == null) {
            sIntance = new DebugSwitchManager();
        }
        return sIntance;
    }

    public DebugSwitchManager() {
        initRead();
    }

    private String getFileName() {
        // Version name and code in the name give each build its own file, so a new version starts
        // from the defaults in DebugSwitchList.
        return LockerEnv.Path.ROOT_PATH + "/debug_info_" + LockerApp.getVersionName() + "_" + LockerApp.getVersionCode();
    }

    private void initWrite() {
        CommentProperties pps = new CommentProperties();
        try {
            String fileName = getFileName();
            File f = new File(fileName);
            if (!f.exists()) {
                f.createNewFile();
            }
            OutputStream out = new FileOutputStream(fileName);
            Field[] fs = DebugSwitchList.class.getDeclaredFields();
            for (Field field : fs) {
                if (field.isAnnotationPresent(DebugSwitchList.DebugInfo.class)) {
                    try {
                        DebugSwitchList.DebugInfo i = field.getAnnotation(DebugSwitchList.DebugInfo.class);
                        // Each field is saved as its toString under the DebugInfo key; a failure
                        // on one field is caught so the others are still written.
                        pps.setP(i.key(), field.get(null).toString(), i.comment());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            pps.store(out, null);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRead() {
        // Writing first means the read below normally finds every key.
        if (!FileUtil.isFileExist(getFileName())) {
            initWrite();
        }

        Properties pps = new Properties();
        try {
            FileInputStream in = new FileInputStream(getFileName());
            pps.load(in);

            Field[] fs = DebugSwitchList.class.getDeclaredFields();
            for (Field field : fs) {
                if (field.isAnnotationPresent(DebugSwitchList.DebugInfo.class)) {
                    DebugSwitchList.DebugInfo i = field.getAnnotation(DebugSwitchList.DebugInfo.class);
                    if (i != null) {
                        Class<?> type = field.getType();
                        try {
                            field.setAccessible(true);
                            // A missing key gives null here, so toString throws and the catch
                            // below keeps the field's current value; a bad number does the same.
                            Object o = pps.get(i.key());
                            if (type == boolean.class) {
                                field.setBoolean(null, Boolean.parseBoolean(o.toString()));
                            } else if (type == int.class) {
                                field.setInt(null, Integer.parseInt(o.toString()));
                            } else {
                                field.set(null, o.toString());
                            }
                            LogUtils.d(field.getName() + " : " + o.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            field.setAccessible(false);
                        }
                    }
                } else {
                    // Untagged fields such as DEBUG are only logged, never assigned.
                    LogUtils.e(field.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
