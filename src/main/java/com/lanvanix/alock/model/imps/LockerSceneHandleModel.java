/*
 * Carries out one scene operation per instance, chosen by an action code given at construction.
 * Each constructor fills only some fields, and run reads just the ones its action needs, so the
 * caller must pair the action with a matching constructor. For example,
 * ACTION_UPDATE_POSITION_SCENE needs the two-scene constructor, and lock and unlock need the item
 * varargs one. run sends the change to DataProvider and reports through handleFinish, or through
 * handleError when a lock or unlock finds no scene. ACTION_NEW_SCENE instead builds an unsaved
 * scene with every app unlocked and hands it to handleFinish.
 */
package com.lanvanix.alock.model.imps;

import com.lanvanix.alock.database.DataProvider;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.bean.LockerGroup;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.model.bean.LockerScene;

import java.util.List;

public class LockerSceneHandleModel extends BaseModel {
    /**
     * Action codes that run switches on; an unknown code does nothing, not even handleFinish.
     */
    public static final int ACTION_NEW_SCENE = 1;
    public static final int ACTION_DELETE_SCENE = 2;
    public static final int ACTION_RENAME_SCENE = 3;
    public static final int ACTION_UPDATE_POSITION_SCENE = 4;
    public static final int ACTION_UPDATE_CONTENT_SCENE = 5;
    public static final int ACTION_APPLY_SCENE = 6;
    public static final int ACTION_SAVE_SCENE = 7;
    public static final int ACTION_LOCK_SCENE_CONTENT = 8;
    public static final int ACTION_UNLOCK_SCENE_CONTENT = 9;
    public static final int ACTION_UPDATE_SCENE_ICON_ID = 10;

    private int mAction;

    private long mSceneId;

    private int mSmallIconId;

    private String mSceneTitle;
    private LockerScene mLockerScene;
    private LockerScene mFirstScene;
    private LockerScene mSecondScene;

    public LockerSceneHandleModel(int action, long sceneId, int smallIconId) {
        this.mAction = action;
        this.mSceneId = sceneId;
        this.mSmallIconId = smallIconId;
    }

    public LockerSceneHandleModel(int action, long sceneId) {
        this.mAction = action;
        this.mSceneId = sceneId;
    }

    public LockerSceneHandleModel(int action, LockerScene lockerScene) {
        this.mAction = action;
        this.mLockerScene = lockerScene;
    }

    public LockerSceneHandleModel(int action, long sceneId, String sceneTitle) {
        this.mAction = action;
        this.mSceneId = sceneId;
        this.mSceneTitle = sceneTitle;
    }

    public LockerSceneHandleModel(int action, LockerScene firstScene, LockerScene secondScene) {
        this.mAction = action;
        this.mFirstScene = firstScene;
        this.mSecondScene = secondScene;
    }

    public LockerSceneHandleModel(int action, LockerScene lockerScene, LockerItem... lockerItems) {
        this.mAction = action;
        this.mLockerScene = lockerScene;
        this.mLockerItems = lockerItems;
    }

    /**
     * Items to lock or unlock; only the varargs constructor sets it.
     */
    private LockerItem[] mLockerItems;

    @Override
    public void run() {
        switch (mAction) {
            case ACTION_NEW_SCENE:
                createScene();
                break;
            case ACTION_DELETE_SCENE:
                DataProvider.getInstance().deleteScene(mSceneId);
                handleFinish();
                break;
            case ACTION_RENAME_SCENE:
                DataProvider.getInstance().renameScene(mSceneId, mSceneTitle);
                handleFinish();
                break;
            case ACTION_UPDATE_POSITION_SCENE:

                // The two positions are swapped in memory before both scenes are written, so each
                // object passed to updateScenePosition already holds its new value; for example,
                // positions 2 and 5 become 5 and 2.
                int tmp = mFirstScene.position;
                mFirstScene.position = mSecondScene.position;
                mSecondScene.position = tmp;
                DataProvider.getInstance().updateScenePosition(mFirstScene, mSecondScene);
                handleFinish();
                break;
            case ACTION_UPDATE_CONTENT_SCENE:
                DataProvider.getInstance().updateSceneContent(mLockerScene);
                handleFinish();
                break;
            case ACTION_APPLY_SCENE:
                DataProvider.getInstance().applayScene(mSceneId);
                handleFinish();
                break;

            case ACTION_SAVE_SCENE:
                DataProvider.getInstance().insertScene(mLockerScene);
                handleFinish();
                break;

            case ACTION_LOCK_SCENE_CONTENT:
                // The flags are set on the caller's item objects before storage, so the caller
                // sees them changed even when no scene is found below.
                for (LockerItem lockerItem : mLockerItems) {
                    lockerItem.isChecked = true;
                }
                // With no scene given, the scene currently in use is looked up; if none exists,
                // the operation stops with an error and nothing is stored.
                if (null == mLockerScene) {
                    mLockerScene = DataProvider.getInstance().queryCurrentUseSceneInfo();
                    if (null == mLockerScene) {
                        handleError("null == mLockerScene");
                        return;
                    }
                }
                DataProvider.getInstance().lockSceneContent(mLockerScene, mLockerItems);
                handleFinish();
                break;
            case ACTION_UNLOCK_SCENE_CONTENT:
                // Mirror of the lock case, clearing the flags instead of setting them.
                for (LockerItem lockerItem : mLockerItems) {
                    lockerItem.isChecked = false;
                }
                if (null == mLockerScene) {
                    mLockerScene = DataProvider.getInstance().queryCurrentUseSceneInfo();
                    if (null == mLockerScene) {
                        handleError("null == mLockerScene");
                        return;
                    }
                }
                DataProvider.getInstance().unLockSceneContent(mLockerScene, mLockerItems);
                handleFinish();
                break;
            case ACTION_UPDATE_SCENE_ICON_ID:
                DataProvider.getInstance().updateSceneSmallIconId(mSceneId, mSmallIconId);
                handleFinish();

            default:
                break;
        }
    }

    /**
     * Places the new scene after all existing ones: the current scene count becomes its position,
     * e.g. 3 when scenes 0 to 2 exist. Its groups come from a fresh LockerMainModel run, and the
     * scene is passed on without being inserted.
     */
    public void createScene() {
        final LockerScene lockerScene = new LockerScene();
        lockerScene.title = mSceneTitle;
        lockerScene.position = DataProvider.getInstance().getLockerSceneSize();
        // Forcing checkStatus to false makes the new scene start with nothing locked.
        // LockerMainModel.run calls handleFinish directly, so lockerScene.lockerGroups is set
        // before handleFinish(lockerScene) below.
        LockerMainModel lockerMainModel = new LockerMainModel() {
            @Override
            public void checkStatus(LockerItem lockerItem) {
                lockerItem.isChecked = false;
            }

            @Override
            public void handleFinish(Object... objects) {
                lockerScene.lockerGroups = (List<LockerGroup>) objects[0];
            }
        };
        lockerMainModel.run();
        handleFinish(lockerScene);
    }
}
