/*
 * Builds the list of built-in scene types a user can still pick, and maps a scene's small-icon id
 * or action string to its drawable and selected-background color resources. The id-based lookups
 * check the fixed SMALL_ICON_ID constants first. For any id they do not handle, they fall back to
 * the action-string overloads, so a scene is resolved by id when the id is known and by action
 * otherwise. The type list is rebuilt from string resources on each call, so callers get a new
 * list every time.
 */
package com.lanvanix.alock.scene;

import android.content.Context;
import android.text.TextUtils;

import com.lanvanix.alock.R;
import com.lanvanix.alock.model.bean.LockerScene;

import java.util.ArrayList;
import java.util.List;

public class SceneItemUtil {

	/**
	 * Small-icon ids stored on scenes run from 10 to 19, and the lookup methods below compare
	 * against them one by one.
	 */
	public static final int SMALL_ICON_ID_DEFAULT = 10;
	public static final int SMALL_ICON_ID_UNLOCK_ALL = 11;
	public static final int SMALL_ICON_ID_HOME = 12;
	public static final int SMALL_ICON_ID_WORK = 13;
	public static final int SMALL_ICON_ID_PARENTAL = 14;
	public static final int SMALL_ICON_ID_DIY = 15;
	public static final int SMALL_ICON_ID_FLY = 16;
	public static final int SMALL_ICON_ID_SLEEPING = 17;
	public static final int SMALL_ICON_ID_TRAVEL = 18;
	public static final int SMALL_ICON_ID_METTING = 19;

	/**
	 * Returns the choosable types minus those whose action already appears in selectedList, and a
	 * null list returns all four. Each selected scene removes at most one match, and the DIY entry
	 * has a null action, so it is never removed. Example: selected home and work scenes leave
	 * parental and DIY.
	 */
	public static List<LockerScene> getLcckerSceneForTypeSelect(
			Context context, List<LockerScene> selectedList) {
		List<LockerScene> allTypeList = getDefaultSceneTypeList(context);
		if (selectedList == null) {
			return allTypeList;
		} else {
			LockerScene selectedScene;
			LockerScene scene;
			for (int i = 0; i < selectedList.size(); i++) {
				selectedScene = selectedList.get(i);
				for (int j = 0; j < allTypeList.size(); j++) {
					scene = allTypeList.get(j);
					// Skipping empty actions keeps the DIY entry, whose action is null, and avoids
					// calling equals on null; a selected scene with a null action matches nothing.
					if (!TextUtils.isEmpty(scene.action)) {
						if (scene.action.equals(selectedScene.action)) {
							// Removing at index j is sound only because the break ends the inner
							// scan right after it.
							allTypeList.remove(j);
							break;
						}
					}
				}
			}
		}
		return allTypeList;
	}

	/**
	 * Builds a new list of the four choosable types in display order: home, work, parental, DIY,
	 * with titles read from the context's resources.
	 */
	private static List<LockerScene> getDefaultSceneTypeList(Context context) {
		List<LockerScene> sceneList = new ArrayList<LockerScene>();
		LockerScene scene;

		scene = new LockerScene();
		scene.action = "action.inner.sense.home";
		scene.title = context.getResources().getString(R.string.scene_name_home);
		scene.smallIconId = SMALL_ICON_ID_HOME;
		sceneList.add(scene);

		scene = new LockerScene();
		scene.action = "action.inner.sense.work";
		scene.title = context.getResources().getString(R.string.scene_name_work);
		scene.smallIconId = SMALL_ICON_ID_WORK;
		sceneList.add(scene);

		scene = new LockerScene();
		scene.action = "action.inner.sense.parental";
		scene.title = context.getResources().getString(
				R.string.scene_name_parental);
		scene.smallIconId = SMALL_ICON_ID_PARENTAL;
		sceneList.add(scene);

		scene = new LockerScene();
		// A null action marks the user-defined type; looked up by action alone, it gets the custom
		// color and the default icon.
		scene.action = null;
		scene.title = context.getResources().getString(R.string.scene_name_diy);
		scene.smallIconId = SMALL_ICON_ID_DIY;
		sceneList.add(scene);

		return sceneList;
	}

	/**
	 * Get small scene icon background color.
	 */
	public static int getSmallIconBgColorResId(int smallIconId, String action) {
		// Ids 10 to 14 map straight to a color, and every other id, including DIY and 16 to 19, is
		// resolved by action. Example: id 15 with action "action.inner.sense.home" yields the home
		// color, while id 15 with a null action yields the custom color.
		int res;
		if (smallIconId == SMALL_ICON_ID_DEFAULT) {
			res = R.color.scene_icon_name_default_selected;
		} else if (smallIconId == SMALL_ICON_ID_UNLOCK_ALL) {
			res = R.color.scene_icon_name_unlock_selected;
		} else if (smallIconId == SMALL_ICON_ID_HOME) {
			res = R.color.scene_icon_name_home_selected;
		} else if (smallIconId == SMALL_ICON_ID_WORK) {
			res = R.color.scene_icon_name_work_selected;
		} else if (smallIconId == SMALL_ICON_ID_PARENTAL) {
			res = R.color.scene_icon_name_parental_selected;
		} else {
			res = getSmallIconBgColorResId(action);
			if (res == 0) {
				res = R.color.scene_icon_name_custom_selected;
			}
		}
		return res;
	}

	/**
	 * The literal is the receiver of equals, so a null action is allowed; any unknown or null
	 * action gets the custom color.
	 */
	public static int getSmallIconBgColorResId(String action) {
		if ("action.inner.sense.default.model".equals(action)) {
			return R.color.scene_icon_name_default_selected;
		} else if ("action.inner.sense.all.model".equals(action)) {
			return R.color.scene_icon_name_unlock_selected;
		} else if ("action.inner.sense.home".equals(action)) {
			return R.color.scene_icon_name_home_selected;
		} else if ("action.inner.sense.work".equals(action)) {
			return R.color.scene_icon_name_work_selected;
		} else if ("action.inner.sense.parental".equals(action)) {
			return R.color.scene_icon_name_parental_selected;
		} else {
			return R.color.scene_icon_name_custom_selected;
		}
	}

	/**
	 * Get small scene icon Resource Id.
	 */
	public static int getSmallIconResId(int smallIconId, String action) {
		// All ten ids have their own drawable, so only an id outside 10 to 19 falls through to the
		// action lookup, where an unknown action yields the default drawable, not DIY. Example: id
		// 0 with action "action.inner.sense.work" gives the work icon.
		int res;
		if (smallIconId == SMALL_ICON_ID_DEFAULT) {
			res = R.drawable.icon_scene_small_default;
		} else if (smallIconId == SMALL_ICON_ID_UNLOCK_ALL) {
			res = R.drawable.icon_scene_small_unlock;
		} else if (smallIconId == SMALL_ICON_ID_HOME) {
			res = R.drawable.icon_scene_small_home;
		} else if (smallIconId == SMALL_ICON_ID_WORK) {
			res = R.drawable.icon_scene_small_work;
		} else if (smallIconId == SMALL_ICON_ID_PARENTAL) {
			res = R.drawable.icon_scene_small_parental;
		} else if (smallIconId == SMALL_ICON_ID_DIY) {
			res = R.drawable.icon_scene_small_diy;
		} else if (smallIconId == SMALL_ICON_ID_FLY) {
			res = R.drawable.icon_scene_small_fly;
		} else if (smallIconId == SMALL_ICON_ID_SLEEPING) {
			res = R.drawable.icon_scene_small_sleeping;
		} else if (smallIconId == SMALL_ICON_ID_TRAVEL) {
			res = R.drawable.icon_scene_small_travel;
		} else if (smallIconId == SMALL_ICON_ID_METTING) {
			res = R.drawable.icon_scene_small_meeting;
		} else {
			res = getSmallIconResId(action);
			if (res == 0) {
				res = R.drawable.icon_scene_small_diy;
			}
		}
		return res;
	}

	/**
	 * Unlike the color lookup, unknown or null actions map to the default icon rather than a
	 * custom one.
	 */
	public static int getSmallIconResId(String action) {
		if ("action.inner.sense.default.model".equals(action)) {
			return R.drawable.icon_scene_small_default;
		} else if ("action.inner.sense.all.model".equals(action)) {
			return R.drawable.icon_scene_small_unlock;
		} else if ("action.inner.sense.home".equals(action)) {
			return R.drawable.icon_scene_small_home;
		} else if ("action.inner.sense.work".equals(action)) {
			return R.drawable.icon_scene_small_work;
		} else if ("action.inner.sense.parental".equals(action)) {
			return R.drawable.icon_scene_small_parental;
		} else {
			return R.drawable.icon_scene_small_default;
		}
	}
}
