/*
 * Event carrying a scene id, held as a long, to whatever receives it.
 */
package com.lanvanix.alock.event;

public class WifiSceneApplyEvent {
    private long mSceneId;
    public WifiSceneApplyEvent(long sceneID) {
        this.mSceneId = sceneID;
    }
}
