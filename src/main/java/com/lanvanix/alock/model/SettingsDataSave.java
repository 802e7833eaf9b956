/*
 * Mirrors public static fields marked with @Settings to and from a named SharedPreferences file.
 * initData runs once for a settings class. For each marked field, it loads the stored value into
 * the field when the key exists; otherwise it writes the field's current value as the first stored
 * value. After that, saveData updates the preference and the field together, choosing the
 * preference type from the value's runtime class, while putData chooses it from the field's
 * declared type.
 */
package com.lanvanix.alock.model;

import com.lanvanix.alock.common.utils.SpUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 *
 * 用于设置类数据的保存.
 *
 */
public class SettingsDataSave {

    /**
     * 数据注解使用
     */
    @Target(value = {ElementType.FIELD})
    @Retention(value = RetentionPolicy.RUNTIME)
    public @interface Settings {
        // The preference key; RUNTIME retention is what lets getAnnotation find it through
        // reflection.
        String name();
    }

    /**
     *
     * @param clas class whose static fields are annotated with {@link Settings}.
     * @param spName shared preferences name.
     */
    public static void initData(Class clas, String spName) {

        // 获取字段
        Field[] fields = clas.getFields();
        // getFields returns only public fields, including inherited ones, so a marked private or
        // protected field is never processed.
        if(fields != null && fields.length > 0) {
            for(int index = 0; index < fields.length; index ++) {
                Field field = fields[index];
                Settings settings = field.getAnnotation(Settings.class);
                if(settings != null) {

                    // Only keys already present are read back, so putData's fallback defaults are
                    // not used on this path.
                    if(SpUtils.getSharedPreferences(spName).contains(settings.name())) {
                        // 初始化数据到字段
                        putData(spName, field, settings, settings.name());
                    } else {
                        // 数据保存到本地.
                        try {
                            // field.get(null) reads the static value to store as the first value.
                            // The catch also absorbs the RuntimeException saveData throws for an
                            // unsupported value type, so one bad field does not stop the rest.
                            saveData(clas, spName, settings.name(), field.get(null));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    // 实例接口, 外部调用.
    public static void saveData(Class clas, String spName, String name, Object key) {
        Field[] fields = clas.getFields();
        if(fields != null && fields.length > 0) {
            for (int index = 0; index < fields.length; index++) {
                Field field = fields[index];
                Settings settings = field.getAnnotation(Settings.class);
                // Every public field with this key is updated; if no field matches, nothing is
                // stored.
                if(settings != null && settings.name().equals(name)) {
                    saveData(spName, field, settings, name, key);
                }
            }
        }
    }

    /**
     * 保存数据
     *
     * @param spName shared preferences name.
     * @param field  字段.
     * @param name   key.
     * @param key    value.
     */
    public static void saveData(String spName, Field field, Settings settings, String name, Object key) {
        if (settings.name().equals(name)) {
            // The branch follows the value's runtime class, not the field's type, so key must not
            // be null. Example: an Integer 5 goes through putInt(name, 5) and then setInt(null,
            // 5).
            Class typeClas = key.getClass();

            if (typeClas.equals(String.class)) {
                try {
                    // commit writes synchronously and runs before the field is set, so if the
                    // field write fails, the new preference is still stored.
                    SpUtils.getSharedPreferences(spName).edit().putString(name, key.toString()).commit();
                    field.set(null, key.toString());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                if (typeClas.equals(Integer.class) || typeClas.equals(int.class)) {
                    try {
                        int target = Integer.parseInt(key.toString());
                        SpUtils.getSharedPreferences(spName).edit().putInt(name, target).commit();
                        field.setInt(null, target);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (typeClas.equals(Boolean.class) || typeClas.equals(boolean.class)) {
                        try {
                            // parseBoolean returns true only for the text true, ignoring case; the
                            // text comes from a Boolean, so the value round-trips.
                            boolean target = Boolean.parseBoolean(key.toString());
                            SpUtils.getSharedPreferences(spName).edit().putBoolean(name, target).commit();
                            field.setBoolean(null, target);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (typeClas.equals(Float.class) || typeClas.equals(int.class)) {
                            try {
                                float target = Float.parseFloat(key.toString());
                                SpUtils.getSharedPreferences(spName).edit().putFloat(name, target).commit();
                                field.setFloat(null, target);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (typeClas.equals(Long.class) || typeClas.equals(long.class)) {
                                try {
                                    long target = Long.parseLong(key.toString());
                                    SpUtils.getSharedPreferences(spName).edit().putLong(name, target).commit();
                                    field.setLong(null, target);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Any other value type, such as a Double, stores nothing and fails
                                // here.
                                throw new RuntimeException("not support now");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取数据 到 字段
     * @param spName shared preferences name.
     * @param field 字段.
     * @param name key
     */
    public static void putData(String spName, Field field, Settings settings, String name) {

        if (settings.name().equals(name)) {

            // Here the field's declared type selects the getter, so an int field is read with
            // getInt whatever object was saved through saveData.
            Class clas = field.getType();

            if (clas.equals(String.class)) {
                try {
                    // The second argument in each getter is the default for a missing key: empty
                    // text, 0, false, 0f or 0L.
                    field.set(null, SpUtils.getSharedPreferences(spName).getString(name, ""));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                if (clas.equals(Integer.class) || clas.equals(int.class)) {
                    try {
                        field.setInt(null, SpUtils.getSharedPreferences(spName).getInt(name, 0));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } else if (clas.equals(Boolean.class) || clas.equals(boolean.class)) {
                    try {
                        field.setBoolean(null, SpUtils.getSharedPreferences(spName).getBoolean(name, false));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } else if (clas.equals(Float.class) || clas.equals(float.class)) {
                    try {
                        field.setFloat(null, SpUtils.getSharedPreferences(spName).getFloat(name, 0f));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } else if (clas.equals(Long.class) || clas.equals(long.class)) {
                    try {
                        field.setLong(null, SpUtils.getSharedPreferences(spName).getLong(name, 0l));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } else {

                    // Unlike saveData's exception, this one is not caught inside initData, so it
                    // stops initialization of the remaining fields.
                    throw new RuntimeException("not support now : " + clas + ", " + field.getName());

                }
            }
        }
    }
}
