package com.lanvanix.alock;

/**
 * Stub class for Manifest
 */
public final class Manifest {
    /**
     * Stub class for Permissions
     */
    public static final class permission {
        /**
         * Stub for com.lanvanix.alock.permission.C2D_MESSAGE
         */
        public static final String C2D_MESSAGE = "com.lanvanix.alock.permission.C2D_MESSAGE";
        /**
         * Stub for com.lanvanix.alocker.sync.data
         */
        public static final String data = "com.lanvanix.alocker.sync.data";
    }
}
