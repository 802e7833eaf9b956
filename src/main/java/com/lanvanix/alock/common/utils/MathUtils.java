/*
 * Makes random yes-or-no draws from one shared Random.
 */
package com.lanvanix.alock.common.utils;

import java.util.Random;

public class MathUtils {

    private static final Random sRandom = new Random();

    /**
     * True with odds hit / total, e.g. isHitNumber(1, 3) is true about one time in three.
     */
    public static boolean isHitNumber(int hit, int total) {
        if (total <= 0) {
            return false;
        }
        // nextInt(total) is uniform over 0..total-1. For (1, 3), only 0 out of 0, 1, 2 counts as a
        // hit. A hit of total or more is always true, and a hit of 0 or less is always false.
        return sRandom.nextInt(total) < hit;
    }
}
