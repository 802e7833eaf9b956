/*
 * Hosts one of two scene fragments, chosen by an int extra, and passes it a bundle that the static
 * start helpers pack. Both start overloads store a "from_fragment_tag" int and a SceneState
 * wrapping the group list, and they request the add type; the second overload also adds a
 * "scene_action_name" string. startSetLockerSceneContent stores the LockerScene itself under the
 * same state key, requests the set type and then records a statistic with the scene title.
 * onCreate requires the bundle and hands it unchanged to the chosen fragment as its arguments.
 */
package com.lanvanix.alock.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanvanix.alock.R;
import com.lanvanix.alock.model.bean.LockerGroup;
import com.lanvanix.alock.model.bean.LockerScene;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.base.BaseActivity;
import com.lanvanix.alock.ui.fragments.AddLockSceneFragment;
import com.lanvanix.alock.ui.fragments.SetLockerSceneContentFragment;

import java.util.List;

/**
 * About:创建一个新场景
 */
public class AddSceneActivity extends BaseActivity {

    public static final String DATA_TAG = "add_scene_data";
    public static final String DATA_TYPE = "add_scene_type";
    public static final int DATA_TYPE_ADD = 1;
    public static final int DATA_TYPE_SET = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_scene);
        Intent intent = getIntent();
        // The bundle only exists when the activity is launched through one of the static start
        // helpers; any other launch throws during creation.
        Bundle bundle = intent.getBundleExtra(DATA_TAG);
        if (bundle == null) {
            throw new IllegalStateException("you must provide a bundle");
        }
        // A missing or unknown type, such as the default 0, matches neither branch, so no fragment
        // is attached and the container stays empty.
        int type = intent.getIntExtra(DATA_TYPE, 0);
        Fragment fragment = null;
        if (type == DATA_TYPE_ADD) {
            fragment = new AddLockSceneFragment();
        } else if (type == DATA_TYPE_SET) {
            fragment = new SetLockerSceneContentFragment();
        }
        if (fragment != null) {
            fragment.setArguments(bundle);
            // replace clears whatever already sits in fragment_container, so each pass through
            // onCreate leaves exactly this one new fragment there.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    /**
     * 启动Activity,场景设置的Fragment
     *
     * @param fragmentTag 需要添加该Activity的fragment对应的tag
     */
    public static void start(Context context, int fragmentTag, List<LockerGroup> groupList) {
        Intent intent = new Intent(context, AddSceneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from_fragment_tag", fragmentTag);
        bundle.putParcelable("scene_state_tag", new AddLockSceneFragment.SceneState(groupList));
        intent.putExtra(DATA_TAG, bundle);
        intent.putExtra(DATA_TYPE, DATA_TYPE_ADD);
        context.startActivity(intent);
    }

    /**
     * 启动Activity,场景设置的Fragment
     *
     * @param fragmentTag 需要添加该Activity的fragment对应的tag
     * @param sceneName   场景的action名称
     */
    public static void start(Context context, int fragmentTag, List<LockerGroup> groupList, String sceneName) {
        Intent intent = new Intent(context, AddSceneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from_fragment_tag", fragmentTag);
        bundle.putString("scene_action_name", sceneName);
        bundle.putParcelable("scene_state_tag", new AddLockSceneFragment.SceneState(groupList));
        intent.putExtra(DATA_TAG, bundle);
        intent.putExtra(DATA_TYPE, DATA_TYPE_ADD);
        context.startActivity(intent);
    }

    /**
     * 启动Activity,场景内容设置的Fragment
     */
    public static void startSetLockerSceneContent(Context context, LockerScene lockerScene) {
        Intent intent = new Intent(context, AddSceneActivity.class);
        Bundle bundle = new Bundle();
        // The same key holds a SceneState in the add path but a LockerScene here, so the fragment
        // that reads it must expect the type matching its mode.
        bundle.putParcelable("scene_state_tag", lockerScene);
        intent.putExtra(DATA_TAG, bundle);
        intent.putExtra(DATA_TYPE, DATA_TYPE_SET);
        context.startActivity(intent);
        // This runs after startActivity and reads lockerScene.title, so a null scene throws only
        // once the launch has already been requested.
        StatisticsHelper.getInstance().uploadBehaviorStatistic("alt_click_scene", lockerScene.title);
    }
}
