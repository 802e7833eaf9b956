/*
 * Static table of navigation drawer entries that builds and updates the drawer rows. initDrawData
 * inflates a DrawerItem per entry into the container and hands each row its binder; updateDrawer
 * and setRedDotVisible find the rows again with findViewById; statisticClick reports a click by
 * the resource name of the id. Instances exist only inside the table.
 */
package com.lanvanix.alock.ui.model;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.widget.DrawerItem;
import com.lanvanix.alock.firebase.viistep.StatisticsTools;
import com.lanvanix.alock.firebase.viistep.bean.StatisticsKey;

/**
 * The navigation drawer's entries. Each entry's id is its row's view id and the id MainActivity
 * opens a screen for (MainActivity.getFragmentForId), so only navi_drawer_* ids may appear here.
 */
public class DrawerDataBinder {

    /**
     * Each entry pairs a row id with a string resource title; the array is never changed after the
     * class loads.
     */
    private static final DrawerDataBinder[] ITEMS = {
            new DrawerDataBinder(R.id.navi_drawer_app_settings, R.string.drawer_item_app_setting),
            new DrawerDataBinder(R.id.navi_drawer_lock_scene, R.string.drawer_item_lock_scene),
            new DrawerDataBinder(R.id.navi_drawer_theme, R.string.drawer_item_theme),
            new DrawerDataBinder(R.id.navi_drawer_fake, R.string.fake_fragment_title),
            new DrawerDataBinder(R.id.navi_drawer_settings, R.string.drawer_item_setting),
            new DrawerDataBinder(R.id.navi_drawer_about, R.string.drawer_item_about),
            new DrawerDataBinder(R.id.navi_drawer_face_book, R.string.drawer_facebook),
    };

    /**
     * mId holds a view id resource and mName a string resource.
     */
    private final int mId;
    private final int mName;

    private DrawerDataBinder(int id, int name) {
        mId = id;
        mName = name;
    }

    /**
     * Inflates one DrawerItem row per entry into root, in order. The row whose id is selectedId
     * starts checked.
     */
    public static void initDrawData(ViewGroup root, View.OnClickListener listener, int selectedId,
                                    int normalTitleColor, int checkedTitleColor) {
        // Inflated with root as the parent but not attached, so the layout params come from root
        // and the row is added explicitly below.
        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        for (DrawerDataBinder binder : ITEMS) {
            DrawerItem item = (DrawerItem) inflater.inflate(R.layout.drawer_item_layout, root, false);
            // Exactly one row starts checked when selectedId matches an entry, and none does when
            // it matches nothing.
            item.init(binder, normalTitleColor, checkedTitleColor, binder.getId() == selectedId);
            item.setOnClickListener(listener);
            root.addView(item);
        }
    }

    /**
     * Unchecks the row of oldId and checks the row of newId. Ids without a row (such as -100) are
     * skipped.
     */
    public static void updateDrawer(ViewGroup root, int oldId, int newId) {
        // The instanceof test also covers findViewById returning null, so unchecking and checking
        // are independent; passing the same id for both leaves that row checked.
        View oldItem = root.findViewById(oldId);
        if (oldItem instanceof DrawerItem) {
            ((DrawerItem) oldItem).setChecked(false);
        }
        View newItem = root.findViewById(newId);
        if (newItem instanceof DrawerItem) {
            ((DrawerItem) newItem).setChecked(true);
        }
    }

    /**
     * Shows or hides the dot on the row with itemId; when no row has that id, nothing happens.
     */
    public static void setRedDotVisible(ViewGroup root, int itemId, boolean isVisible) {
        View item = root.findViewById(itemId);
        if (item instanceof DrawerItem) {
            ((DrawerItem) item).setRedDotVisible(isVisible);
        }
    }

    /**
     * Records a drawer click under the drawer key, with the entry's id name (e.g.
     * "navi_drawer_theme") as the value.
     */
    public static void statisticClick(int id) {
        String value;
        try {
            // getResourceEntryName gives the bare name without package or type; an id missing from
            // the resources falls back to its decimal number.
            value = LockerApp.getInstance().getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            value = String.valueOf(id);
        }
        StatisticsTools.statistic101Click(LockerApp.getInstance(), -1,
                StatisticsKey.CLICK.KEY_MAIN_DRAWER, value);
    }

    /**
     * @return the entry's title as a string resource id
     */
    public int getName() {
        return mName;
    }

    public int getId() {
        return mId;
    }

    /**
     * All entries share the same two icons; only the title and id differ.
     */
    public int getDrawableNormal() {
        return R.drawable.base_drawer_item_icon_normal;
    }

    public int getDrawableChecked() {
        return R.drawable.base_drawer_item_icon_checked;
    }
}
