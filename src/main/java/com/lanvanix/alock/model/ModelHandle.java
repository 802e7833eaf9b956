/*
 * Static entry points that the UI calls to start model-layer work. Each method builds one
 * BaseModel subclass from an action constant and its arguments, attaches the caller's listener,
 * and submits it with startModelHandle. The call returns at once. The work runs on BaseModel's
 * shared single-thread executor, so requests from one thread run in the order they were issued,
 * and OnModelHandleListener results arrive on the UI thread. The media encode, decode and delete
 * methods set their own listeners on ImageModel or VideoModel instead. The only state kept here is
 * the static permission flag read by isResponseLockItem.
 */
package com.lanvanix.alock.model;

import android.content.Context;

import com.lanvanix.alock.model.bean.BrokenIn;
import com.lanvanix.alock.model.bean.Image;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.model.bean.LockerScene;
import com.lanvanix.alock.model.bean.Video;
import com.lanvanix.alock.model.imps.BaseMediaModel;
import com.lanvanix.alock.model.imps.BrokenInModel;
import com.lanvanix.alock.model.imps.CheckCodeModel;
import com.lanvanix.alock.model.imps.ImageModel;
import com.lanvanix.alock.model.imps.LockerSceneHandleModel;
import com.lanvanix.alock.model.imps.LockerSceneModel;
import com.lanvanix.alock.model.imps.PasswordModel;
import com.lanvanix.alock.model.imps.ReCommendLockerModel;
import com.lanvanix.alock.model.imps.VideoModel;
import com.lanvanix.alock.ui.activities.PermSettingsActivity;

import java.util.List;

/**
 *
 * All config and data setting handle for model layer.
 *
 */
public class ModelHandle {

    // 当前是否需要检查设置开启权限.
    private static boolean sNeedShowSetting = true;

    /**
     * 判断是否可以响应加锁屏幕.
     *
     * @param mContext context
     * @return {@code true} can respond lock Item;{@code false} can't respond lock item.
     */
    public static boolean isResponseLockItem(Context mContext) {

        // The check runs only while the flag is true. Once PermSettingsActivity reports false, the
        // flag stays false for the rest of the process and is never checked again.
        if(sNeedShowSetting) {
            sNeedShowSetting = PermSettingsActivity.isShowStartUsageStatsDialog(mContext);
        }

        // Returns the negated flag. Example: if the first call's check returns true, the call
        // yields false; if a later call's check returns false, that call yields true, and every
        // call after it skips the check.
        if(sNeedShowSetting) {
            return false;
        } else {
            return true;
        }
    }

    /**
     *
     * Get locker email to Reset locker password.
     *
     * @param onModelHandleListener {@linkplain BaseModel.OnModelHandleListener}
     */
    public static void getLockerEmail(BaseModel.OnModelHandleListener onModelHandleListener) {
        // The leading int selects the PasswordModel action. Each password method here passes a
        // different code from 1 to 5, so reusing a code would run a different operation. This call
        // passes type 0 and no value.
        BaseModel baseModel = new PasswordModel(5, 0, null);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     *
     * Save locker email to Reset locker password.
     *
     * @param email account email.
     * @param onModelHandleListener {@linkplain BaseModel.OnModelHandleListener}
     */
    public static void saveLockerEmail(String email, BaseModel.OnModelHandleListener onModelHandleListener) {
        // Code 4, with type 0 and the email as the value argument.
        BaseModel baseModel = new PasswordModel(4, 0, email);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     *
     * get password.
     *
     * @param type password type.
     * @param onModelHandleListener {@linkplain BaseModel.OnModelHandleListener}
     */
    public static void getLockerPassWord(int type, BaseModel.OnModelHandleListener onModelHandleListener) {
        // Code 2 carries only the type; the value is null.
        BaseModel baseModel = new PasswordModel(2, type, null);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     *
     * modify password.
     *
     * @param type password account type.
     * @param pass new modify password.
     * @param onModelHandleListener {@linkplain BaseModel.OnModelHandleListener}
     */
    public static void modifyLockerPassword(int type, String pass, BaseModel.OnModelHandleListener onModelHandleListener) {
        // Code 3 carries both the type and the new password.
        BaseModel baseModel = new PasswordModel(3, type, pass);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     *
     * Set passwords to locker.
     *
     * @param type password account type.
     * @param pass passwords for set in.
     * @param onModelHandleListener {@linkplain BaseModel.OnModelHandleListener}
     */
    public static void setLockerPassword(int type, String pass, BaseModel.OnModelHandleListener onModelHandleListener) {
        // Code 1 takes the same arguments as modifyLockerPassword, so the code is the only thing
        // that tells the two requests apart.
        BaseModel baseModel = new PasswordModel(1, type, pass);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     *
     * Get Check Code For reset password.
     *
     * @param onModelHandleListener {@linkplain BaseModel.OnModelHandleListener}
     */
    public static void getLockerCheckCode(BaseModel.OnModelHandleListener onModelHandleListener) {
        // All check-code calls share one executor, so a saveLockerCheckCode issued before
        // getLockerCheckCode on the same thread runs first.
        BaseModel baseModel = new CheckCodeModel(CheckCodeModel.ACTION_OBTAIN_CHECK_CODE);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     *
     * clear check code after compare on reset password.
     *
     * @param onModelHandleListener {@linkplain BaseModel.OnModelHandleListener}
     */
    public static void clearLockerCheckCode(BaseModel.OnModelHandleListener onModelHandleListener) {
        // Passes only the action constant, with no code value.
        BaseModel baseModel = new CheckCodeModel(CheckCodeModel.ACTION_CLEAR_CHECK_CODE);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     *
     * save check code.
     *
     * @param checkCode checkCode value.
     * @param onModelHandleListener {@linkplain BaseModel.OnModelHandleListener}
     */
    public static void saveLockerCheckCode(String checkCode, BaseModel.OnModelHandleListener onModelHandleListener) {
        // The two-argument CheckCodeModel constructor carries the value to store.
        BaseModel baseModel = new CheckCodeModel(CheckCodeModel.ACTION_SAVE_CHECK_CODE, checkCode);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    public static void lockItem(BaseModel.OnModelHandleListener onModelHandleListener, LockerScene lockerScene, LockerItem... item) {
        // The scene and items are passed as given; an empty item array is still submitted as a
        // task.
        BaseModel baseModel = new LockerSceneHandleModel(LockerSceneHandleModel.ACTION_LOCK_SCENE_CONTENT, lockerScene, item);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    public static void unlockItem(BaseModel.OnModelHandleListener onModelHandleListener, LockerScene lockerScene, LockerItem... item) {
        // Takes the same arguments as lockItem; only the action constant differs.
        BaseModel baseModel = new LockerSceneHandleModel(LockerSceneHandleModel.ACTION_UNLOCK_SCENE_CONTENT, lockerScene, item);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     *
     * Add an item to current title to lock.
     *
     * @param onModelHandleListener {@linkplain com.lanvanix.alock.model.BaseModel.OnModelHandleListener}
     * @param item item to lock.
     */
    public static void lockItemToCurrent(BaseModel.OnModelHandleListener onModelHandleListener,  LockerItem... item) {
        // Differs from lockItem only in passing null as the scene argument.
        BaseModel baseModel = new LockerSceneHandleModel(LockerSceneHandleModel.ACTION_LOCK_SCENE_CONTENT, null, item);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     *
     * remove an item from current title to unlock.
     *
     * @param onModelHandleListener {@linkplain com.lanvanix.alock.model.BaseModel.OnModelHandleListener}
     * @param item item to unlock.
     */

    public static void unLockItemToCurrent(BaseModel.OnModelHandleListener onModelHandleListener, LockerItem... item) {
        // Differs from unlockItem only in passing null as the scene argument.
        BaseModel baseModel = new LockerSceneHandleModel(LockerSceneHandleModel.ACTION_UNLOCK_SCENE_CONTENT, null, item);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     *
     * 获取加锁分类数据.
     *
     * @param onModelHandleListener {@linkplain BaseModel.OnModelHandleListener}
     */
    public static void getLockerSceneData(BaseModel.OnModelHandleListener onModelHandleListener) {

        // LockerSceneModel takes no arguments; the listener is its only configuration.
        BaseModel baseModel = new LockerSceneModel();
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     *
     * 创建一个Scene.
     *
     * @param title Scene title.
     * @param onModelHandleListener {@linkplain BaseModel.OnModelHandleListener}
     *
     */
    public static void createScene(String title, BaseModel.OnModelHandleListener onModelHandleListener) {

        // Passes 0L as the id, together with the title, to the ACTION_NEW_SCENE constructor.
        BaseModel baseModel = new LockerSceneHandleModel(LockerSceneHandleModel.ACTION_NEW_SCENE, 0L, title);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     *
     * delete a Scene.
     *
     * @param id Scene id.
     * @param onModelHandleListener {@linkplain BaseModel.OnModelHandleListener}
     *
     */
    public static void deleteScene(long id, BaseModel.OnModelHandleListener onModelHandleListener) {
        // Only the id is passed; the listener is the only way for the caller to learn when the
        // delete task has run.
        BaseModel baseModel = new LockerSceneHandleModel(LockerSceneHandleModel.ACTION_DELETE_SCENE, id);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     *
     * update scene position.
     *
     * @param originScene origin scene.
     * @param targetScene target scene to move.
     * @param onModelHandleListener {@linkplain BaseModel.OnModelHandleListener}
     */
    public static void updateScenePosition(LockerScene originScene, LockerScene targetScene, BaseModel.OnModelHandleListener onModelHandleListener) {
        // The argument order is origin scene, then target scene, matching this method's
        // parameters.
        BaseModel baseModel = new LockerSceneHandleModel(LockerSceneHandleModel.ACTION_UPDATE_POSITION_SCENE, originScene, targetScene);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     *
     * update scene content. LockerItem .
     *
     * @param scene scene data.
     * @param onModelHandleListener {@linkplain BaseModel.OnModelHandleListener}
     */
    public static void updateSceneContent(LockerScene scene, BaseModel.OnModelHandleListener onModelHandleListener) {
        // The whole scene object is passed, so the model receives the items the scene holds at
        // submission.
        BaseModel baseModel = new LockerSceneHandleModel(LockerSceneHandleModel.ACTION_UPDATE_CONTENT_SCENE, scene);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     *
     * @param id title id.
     * @param title new title.
     * @param onModelHandleListener {@linkplain BaseModel.OnModelHandleListener}
     *
     */
    public static void renameSceneTitle(long id, String title, BaseModel.OnModelHandleListener onModelHandleListener) {
        // Uses the same id-and-text constructor shape as createScene, but with a real scene id in
        // place of 0L.
        BaseModel baseModel = new LockerSceneHandleModel(LockerSceneHandleModel.ACTION_RENAME_SCENE, id, title);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     * update scene icon id.
     *
     * @param id scene id.
     * @param resourceId scene icon resource id.
     * @param onModelHandleListener {@linkplain BaseModel.OnModelHandleListener}
     */
    public static void updateSmallIconId(long id, int resourceId, BaseModel.OnModelHandleListener onModelHandleListener) {
        // resourceId is passed as an int, so this call differs from renameSceneTitle only in
        // argument type and action constant.
        BaseModel baseModel = new LockerSceneHandleModel(LockerSceneHandleModel.ACTION_UPDATE_SCENE_ICON_ID, id, resourceId);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     *
     * @param scene {@linkplain LockerScene}
     * @param onModelHandleListener {@linkplain BaseModel.OnModelHandleListener}
     *
     */
    public static  void saveScene(LockerScene scene, BaseModel.OnModelHandleListener onModelHandleListener) {
        // Uses the same single-scene constructor as updateSceneContent, with ACTION_SAVE_SCENE.
        BaseModel baseModel = new LockerSceneHandleModel(LockerSceneHandleModel.ACTION_SAVE_SCENE, scene);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     *
     * @param mLockerSceneList scene.
     * @param sceneId apply scene.
     * @param onModelHandleListener {@linkplain BaseModel.OnModelHandleListener}
     *
     */
    public static void applySceneContent(List<LockerScene> mLockerSceneList, long sceneId, BaseModel.OnModelHandleListener onModelHandleListener) {

        // Runs on the calling thread before the task is queued, so the caller's list shows the new
        // current scene immediately. Every scene whose id equals sceneId is flagged and all others
        // are cleared; if no id matches, no scene is flagged.
        for(LockerScene scene : mLockerSceneList) {
            if(sceneId == scene.id) {
                scene.isCurrentModel = true;
            } else {
                scene.isCurrentModel = false;
            }
        }

        // Only sceneId reaches the background task; the flags set above exist only in the caller's
        // objects.
        BaseModel baseModel = new LockerSceneHandleModel(LockerSceneHandleModel.ACTION_APPLY_SCENE, sceneId);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    public static void getRecommendLockerData(BaseModel.OnModelHandleListener  onModelHandleListener) {
        // Takes no arguments; the listener is its only configuration.
        BaseModel baseModel = new ReCommendLockerModel();
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    public static void getLocalImage(long bucketId, BaseModel.OnModelHandleListener onModelHandleListener) {
        // bucketId is passed along with FLAG_LOAD_LOCAL; the group methods pass no id.
        BaseModel baseModel = new ImageModel(BaseMediaModel.FLAG_LOAD_LOCAL, bucketId);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    public static void getLocalImageGroup(BaseModel.OnModelHandleListener onModelHandleListener) {
        // Passes only the group flag.
        BaseModel baseModel = new ImageModel(BaseMediaModel.FLAG_LOAD_LOCAL_IMAGE_GROUP);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    public static void getEncodeImage(BaseModel.OnModelHandleListener onModelHandleListener) {
        // Passes FLAG_LOAD_ENCODE with no further arguments.
        BaseModel baseModel = new ImageModel(BaseMediaModel.FLAG_LOAD_ENCODE);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    public static void encodeImage(BaseMediaModel.OnEncodeListener onImageEncodeListener, Image... images) {
        // This method and the other encode, decode and delete methods set a type-specific
        // listener, not a BaseModel.OnModelHandleListener, so they keep a concrete ImageModel or
        // VideoModel reference to call that setter.
        ImageModel imageModel = new ImageModel(BaseMediaModel.FLAG_ENCODE, images);
        imageModel.setOnEncodeListener(onImageEncodeListener);
        imageModel.startModelHandle();
    }

    public static void decodeImage(BaseMediaModel.OnDecodeListener onImageDecodeListener, String... encodeImagePaths) {
        // Takes encoded file paths instead of Image objects and uses FLAG_DENCODE.
        ImageModel imageModel = new ImageModel(BaseMediaModel.FLAG_DENCODE, encodeImagePaths);
        imageModel.setOnDecodeListener(onImageDecodeListener);
        imageModel.startModelHandle();
    }

    public static void deleteEncodeImage(BaseMediaModel.OnDeleteEncodeListener onDeleteEncodeImageListener, String... encodeImagePaths) {
        // Also takes encoded paths, with FLAG_DELETE_DENCODE and the delete-encode listener.
        ImageModel imageModel = new ImageModel(BaseMediaModel.FLAG_DELETE_DENCODE, encodeImagePaths);
        imageModel.setOnDeleteEncodeListener(onDeleteEncodeImageListener);
        imageModel.startModelHandle();
    }

    public static void deleteLocalImage(BaseMediaModel.OnDeleteLocalListener onDeleteLocalListener, Image... images) {
        // Takes Image objects, as encodeImage does, with FLAG_DELETE and the delete-local
        // listener.
        ImageModel imageModel = new ImageModel(BaseMediaModel.FLAG_DELETE, images);
        imageModel.setOnDeleteLocalListener(onDeleteLocalListener);
        imageModel.startModelHandle();
    }

    public static void getLocalVideo(long buckId, BaseModel.OnModelHandleListener onModelHandleListener) {
        // Video version of getLocalImage; both media models use the same BaseMediaModel flag
        // constants.
        BaseModel baseModel = new VideoModel(BaseMediaModel.FLAG_LOAD_LOCAL, buckId);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    public static void getLocalVideoGroup(BaseModel.OnModelHandleListener onModelHandleListener) {
        // Uses the same FLAG_LOAD_LOCAL_IMAGE_GROUP constant as getLocalImageGroup; only the model
        // class differs.
        BaseModel baseModel = new VideoModel(BaseMediaModel.FLAG_LOAD_LOCAL_IMAGE_GROUP);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    public static void getEncodeVideo(BaseModel.OnModelHandleListener onModelHandleListener) {
        // Passes FLAG_LOAD_ENCODE with no further arguments, as getEncodeImage does.
        BaseModel baseModel = new VideoModel(BaseMediaModel.FLAG_LOAD_ENCODE);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    public static void encodeVideo(BaseMediaModel.OnEncodeListener onImageEncodeListener, Video... images) {
        // Takes Video objects and sets the encode listener, as encodeImage does for images.
        VideoModel imageModel = new VideoModel(BaseMediaModel.FLAG_ENCODE, images);
        imageModel.setOnEncodeListener(onImageEncodeListener);
        imageModel.startModelHandle();
    }

    public static void decodeVideo(BaseMediaModel.OnDecodeListener onImageDecodeListener, String... encodeImagePaths) {
        // Takes encoded file paths with FLAG_DENCODE, as decodeImage does.
        VideoModel imageModel = new VideoModel(BaseMediaModel.FLAG_DENCODE, encodeImagePaths);
        imageModel.setOnDecodeListener(onImageDecodeListener);
        imageModel.startModelHandle();
    }

    public static void deleteEncodeVideo(BaseMediaModel.OnDeleteEncodeListener onDeleteEncodeImageListener, String... encodeImagePaths) {
        // Takes encoded file paths with FLAG_DELETE_DENCODE and the delete-encode listener.
        VideoModel imageModel = new VideoModel(BaseMediaModel.FLAG_DELETE_DENCODE, encodeImagePaths);
        imageModel.setOnDeleteEncodeListener(onDeleteEncodeImageListener);
        imageModel.startModelHandle();
    }

    public static void deleteLocalVideo(BaseMediaModel.OnDeleteLocalListener onDeleteLocalListener, Video... videos) {
        // Takes Video objects with FLAG_DELETE and the delete-local listener.
        VideoModel imageModel = new VideoModel(BaseMediaModel.FLAG_DELETE, videos);
        imageModel.setOnDeleteLocalListener(onDeleteLocalListener);
        imageModel.startModelHandle();
    }

    /**
     * save broken in info.
     * @param brokenInImagePkgName broken in image pkg name.
     * @param brokenInImagePath broken in image path.
     * @param onModelHandleListener {@linkplain com.lanvanix.alock.model.BaseModel.OnModelHandleListener}
     */
    public static void saveBrokenInInfo(String brokenInImagePkgName, String brokenInImagePath, BaseModel.OnModelHandleListener onModelHandleListener) {
        // Passes ACTION_INSERT, then the package name, then the image path, in that order.
        BaseModel baseModel = new BrokenInModel(BrokenInModel.ACTION_INSERT, brokenInImagePkgName, brokenInImagePath);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     * get broken in info.
     * @param onModelHandleListener {@linkplain com.lanvanix.alock.model.BaseModel.OnModelHandleListener}
     */
    public static void queryBrokenInInfo(BaseModel.OnModelHandleListener onModelHandleListener) {
        // The query, unread-count and mark-read requests pass only their action constant.
        BaseModel baseModel = new BrokenInModel(BrokenInModel.ACTION_QUERY);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     * get unread broken in info.
     * @param onModelHandleListener {@linkplain com.lanvanix.alock.model.BaseModel.OnModelHandleListener}
     */
    public static void queryBrokenInUnReadCount(BaseModel.OnModelHandleListener onModelHandleListener) {
        BaseModel baseModel = new BrokenInModel(BrokenInModel.ACTION_QUERY_UN_READ_COUNT);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     * mark all broken in read.
     * @param onModelHandleListener {@linkplain com.lanvanix.alock.model.BaseModel.OnModelHandleListener}
     */
    public static void markBrokenInRead(BaseModel.OnModelHandleListener onModelHandleListener) {
        BaseModel baseModel = new BrokenInModel(BrokenInModel.ACTION_UPDATE_MARK_READ);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();
    }

    /**
     * delete broken in info.
     * @param brokenIn {@linkplain BrokenIn}
     * @param onModelHandleListener {@linkplain com.lanvanix.alock.model.BaseModel.OnModelHandleListener}
     */
    public static void deleteBrokenInInfo(BrokenIn brokenIn, BaseModel.OnModelHandleListener onModelHandleListener) {
        // Passes the whole BrokenIn object with ACTION_DELETE.
        BaseModel baseModel = new BrokenInModel(BrokenInModel.ACTION_DELETE, brokenIn);
        baseModel.setmOnModelHandleListener(onModelHandleListener);
        baseModel.startModelHandle();

    }

}
