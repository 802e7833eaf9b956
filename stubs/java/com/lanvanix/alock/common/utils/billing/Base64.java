// Stand-in for the Google Play in-app billing helper (Base64): standard Base64 with padding, on
// one line.
package com.lanvanix.alock.common.utils.billing;

public class Base64 {

    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
