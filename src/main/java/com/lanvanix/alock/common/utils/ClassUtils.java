/*
 * Builds reflective debug text for any object from its instance fields.
 */
package com.lanvanix.alock.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ClassUtils {

    /**
     * Debug text of an object: the class name, then "field=value" for every instance field of
     * the class and its superclasses, all joined by the separator.
     */
    public static String toString(Class<?> clazz, Object object, String separator) {
        StringBuilder builder = new StringBuilder(clazz.getSimpleName());
        // Walks up from the given class, so subclass fields come first; stops before Object.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static and compiler-added synthetic fields are left out, so only declared
                // instance state is shown.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                builder.append(separator).append(field.getName()).append('=');
                try {
                    // Lets private fields be read; a field that still cannot be read prints as
                    // "?".
                    field.setAccessible(true);
                    builder.append(field.get(object));
                } catch (Exception e) {
                    builder.append('?');
                }
            }
        }
        return builder.toString();
    }
}
