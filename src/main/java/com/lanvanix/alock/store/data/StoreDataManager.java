/*
 * Thin front over StoreDataLoader: each call builds a fresh loader with LockerApp's application
 * instance as context and starts it. Requests never share state, and their results arrive only
 * through the listener passed in.
 */
package com.lanvanix.alock.store.data;

import com.lanvanix.alock.LockerApp;

/**
 * Entry point of the store UI for store data: the module tree of the store page and the pages of
 * each content module.
 */
public class StoreDataManager {

    /** Module id the server answers with the store's root module (the tabs). */
    private static final int ROOT_MODULE_ID = 0;

    /**
     * Requests the root module with its child modules.
     */
    public static void requestMainData(StoreDataLoader.OnStoreDataLoadListener listener) {
        // Asks for page 1 of module 0 with children set to 1, which returns the tab tree in a
        // single reply.
        requestData(1, ROOT_MODULE_ID, 1, listener);
    }

    /**
     * @param pageId       page wanted, from 1
     * @param moduleId     module whose page is wanted
     * @param withChildren 1 to get the module's child modules too, 0 for the module's page only
     */
    public static void requestData(int pageId, int moduleId, int withChildren,
                                   StoreDataLoader.OnStoreDataLoadListener listener) {
        new StoreDataLoader(pageId, moduleId, withChildren, listener).load(LockerApp.getInstance());
    }
}
