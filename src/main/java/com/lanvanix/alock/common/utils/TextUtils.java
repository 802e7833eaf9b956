/*
 * Checks email syntax against one precompiled pattern.
 */
package com.lanvanix.alock.common.utils;

import java.util.regex.Pattern;

public class TextUtils {

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

    /**
     * True for an address of the form name@domain.tld.
     */
    public static boolean isEmail(String email) {
        if (email == null) {
            return false;
        }
        return EMAIL_PATTERN.matcher(email.trim()).matches();
    }
}
