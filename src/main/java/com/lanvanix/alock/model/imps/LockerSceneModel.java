/*
 * Builds the full scene list with one set of app groups per scene, marking in each the apps that
 * scene locks. run first builds a base set of groups with nothing checked. It then loads the
 * stored scenes or, when none are stored, default scenes from FavoriteProvider numbered from 0,
 * which are then saved. Each scene gets cloned groups with its stored component list applied as
 * checked flags and its app group sorted, and the list goes to handleFinish.
 */
package com.lanvanix.alock.model.imps;

import android.content.ComponentName;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.FavoriteProvider;
import com.lanvanix.alock.database.DataProvider;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.bean.LockerGroup;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.model.bean.LockerScene;

import java.util.ArrayList;
import java.util.List;

public class LockerSceneModel extends BaseModel {
    private List<LockerGroup> mLockerGroups;
    private List<LockerScene> mLockerScenes;

    @Override
    public void run() {
        initAllData();
        boolean isInit = initAllSense();

        for (LockerScene lockerScene : mLockerScenes) {
            checkLockerGroupStatus(lockerScene);
            // Only default scenes created just now are inserted; stored scenes are not written
            // back here.
            if (isInit)
                DataProvider.getInstance().insertScene(lockerScene);
        }

        handleFinish(mLockerScenes);
    }

    private void initAllData() {
        // Forcing checkStatus to false gives base groups that each scene marks on its own.
        // handleFinish is redirected to capture the groups in mLockerGroups rather than report
        // them.
        LockerMainModel lockerMainModel = new LockerMainModel() {
            @Override
            public void checkStatus(LockerItem lockerItem) {
                lockerItem.isChecked = false;
            }

            @Override
            public void handleFinish(Object... objects) {
                LockerSceneModel.this.mLockerGroups = (List<LockerGroup>) objects[0];
            }
        };
        lockerMainModel.run();
    }

    private boolean initAllSense() {
        boolean isInit = false;
        mLockerScenes = DataProvider.getInstance().queryLockerScene();
        // Only a null result triggers the defaults; an empty stored list leaves no scenes.
        if (mLockerScenes == null) {
            isInit = true;
            FavoriteProvider favoriteProvider = new FavoriteProvider(LockerApp.getInstance(), null);
            mLockerScenes = favoriteProvider.parseSenseFavorite();

            for (int i = 0; i < mLockerScenes.size(); i++) {
                LockerScene lockerScene = mLockerScenes.get(i);
                lockerScene.position = i;
            }
        }

        return isInit;
    }

    /**
     * Marks as checked every item whose component is in the scene's stored list, then clears that
     * list, leaving the flags as the scene's locked state on this object. The app group is sorted
     * only after marking, since sort places checked items first.
     */
    public void checkLockerGroupStatus(LockerScene lockerScene) {
        lockerScene.lockerGroups = copyLockerGroup();

        if (lockerScene.list != null) {
            for (ComponentName componentName : lockerScene.list) {
                for (LockerGroup lockerGroup : lockerScene.lockerGroups) {
                    List<LockerItem> lockerItems = lockerGroup.getLockerItems();
                    if (lockerItems != null) {
                        for (LockerItem lockerItem : lockerItems) {
                            if (componentName.equals(lockerItem.componentName)) {
                                lockerItem.isChecked = true;
                            }
                        }
                    }

                }
            }
            lockerScene.list = null;
        }
        for (LockerGroup lockerGroup : lockerScene.lockerGroups) {
            if ("app".equals(lockerGroup.tag)) {
                LockerMainModel.sort(lockerGroup);
                break;
            }
        }

    }

    /**
     * Gives each scene its own cloned LockerGroup objects instead of the shared mLockerGroups
     * instances; mLockerGroups must already be filled by initAllData.
     */
    public List<LockerGroup> copyLockerGroup() {
        List<LockerGroup> list = new ArrayList();

        for (LockerGroup lockerGroup : mLockerGroups) {
            list.add(lockerGroup.clone());
        }

        return list;
    }
}
