/*
 * Maps booleans to 1 and 0 and back; any nonzero integer, such as 2 or -1, reads as true.
 */
package com.lanvanix.alock.common.utils;

/**
 * Converts booleans to and from the 1/0 integers stored in the databases.
 */
public class ConvertUtils {

    public static int boolean2int(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean int2boolean(int value) {
        return value != 0;
    }
}
