/*
 * Hosts one detail fragment chosen from the launching intent. A ContentResourceBean of resource
 * type 1 or 4 goes straight to the wallpaper-set detail. Otherwise the extras are read in one of
 * three ways (from the wallpaper screen, as an online wallpaper list, or as a single content bean)
 * to settle mType, which picks the local or online theme or wallpaper fragment. mType also steers
 * back handling, where a visible online theme preview is hidden before the screen may close.
 */
package com.lanvanix.alock.ui.activities.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.lanvanix.alock.R;
import com.lanvanix.alock.model.bean.WallPaperBean;
import com.lanvanix.alock.store.data.bean.ContentResourceBean;
import com.lanvanix.alock.store.ui.fragments.LocalThemeDetailFragment;
import com.lanvanix.alock.store.ui.fragments.LocalWallpaperDetailFragment;
import com.lanvanix.alock.store.ui.fragments.OnlineThemeDetailFragment;
import com.lanvanix.alock.store.ui.fragments.OnlineWallpaperDetailFragment;
import com.lanvanix.alock.store.ui.fragments.WallpaperSetDetailFragment;
import com.lanvanix.alock.theme.ThemeResourceLoader;

import java.util.ArrayList;

public class ThemeDetailLockerHelperPlugin extends AbstractLockerHelperPlugin {

    public static final String CONTENT_EXTRA = "content_extra";
    public static final String CONTENT_EXTRA_FROM_WALLPAPER = "content_extra_from_wallpaper";
    public static final String WALLPAPER_CLICK_POSITION = "wallpaper_click_position";
    /**
     * mType is matched against these four values; any other value, including the Type extra's -1
     * default and the field's initial 0, finishes the screen.
     */
    public static final int TYPE_THEME_LOCAL = 1;
    public static final int TYPE_WALLPAPER_LOCAL = 2;
    private static final int TYPE_THEME = 3;
    private static final int TYPE_WALLPAPER = 4;

    private int mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_detail);

        if (!checkAndEnterWallpaperSetDetail()) {

            Intent intent = getIntent();
            Boolean isFrom_Wallpaper = intent.getBooleanExtra(CONTENT_EXTRA_FROM_WALLPAPER, false);
            ThemeResourceLoader.ResourceBean theme_bean = null;
            ArrayList<WallPaperBean> wallpaper_bean = null;
            ContentResourceBean bean = null;
            ArrayList<ContentResourceBean> wallpaper_bean_online = null;
            int position = 0, position_online = 0;

            // From the wallpaper screen the type comes from the Type extra: TYPE_THEME_LOCAL reads
            // a single theme bean, and every other value reads a wallpaper list and the clicked
            // position.
            if (isFrom_Wallpaper) {
                mType = intent.getIntExtra("Type", -1);
                if (mType == TYPE_THEME_LOCAL) {
                    theme_bean = intent.getParcelableExtra(CONTENT_EXTRA);
                } else {
                    wallpaper_bean = intent.getParcelableArrayListExtra(CONTENT_EXTRA);
                    position = intent.getIntExtra(WALLPAPER_CLICK_POSITION, 0);
                }
            } else {
                boolean online_wallpaper = intent.getBooleanExtra("ONLINE_WALLPAPER", false);
                if (online_wallpaper) {
                    wallpaper_bean_online = intent.getParcelableArrayListExtra(CONTENT_EXTRA);
                    position_online = intent.getIntExtra(WALLPAPER_CLICK_POSITION, 0);
                    // mType is taken from the first wallpaper in the list; when the list extra is
                    // absent, mType stays 0 and the switch closes the screen.
                    if (wallpaper_bean_online != null) {
                        mType = wallpaper_bean_online.get(0).type;
                    }
                } else {
                    // In the remaining case a single content bean is read, and its own type field
                    // decides the fragment.
                    bean = intent.getParcelableExtra(CONTENT_EXTRA);
                    mType = bean.type;
                }
            }
            // Skipping the add when the container already holds a fragment keeps a restored
            // fragment from being duplicated after recreation.
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            switch (mType) {
                case TYPE_THEME_LOCAL:
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, LocalThemeDetailFragment.newInstance(theme_bean)).commit();
                    break;
                case TYPE_WALLPAPER_LOCAL:
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, LocalWallpaperDetailFragment.newInstance(wallpaper_bean, position)).commit();
                    break;
                case TYPE_THEME:
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, OnlineThemeDetailFragment.newInstance(bean)).commit();
                    break;
                case TYPE_WALLPAPER:
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, OnlineWallpaperDetailFragment.newInstance(wallpaper_bean_online, position_online)).commit();
                    break;
                default:
                    finish();
                    break;
            }
            }
        }
    }

    /**
     * Returns true only for a wallpaper-set bean, whose fragment it adds unless one was restored.
     * isInstance lets other Parcelable extras and null fall through.
     */
    private boolean checkAndEnterWallpaperSetDetail() {
        boolean result = false;
        Class<ContentResourceBean> c = ContentResourceBean.class;
        Parcelable data = getIntent().getParcelableExtra(CONTENT_EXTRA);
        if (c.isInstance(data)) {
            ContentResourceBean bean = (ContentResourceBean) data;
            // Resource type 1 or 4 routes the bean to the wallpaper-set detail; with any other
            // type, onCreate falls back to its own extra parsing.
            if (bean.contentInfoBean.resourceType == 4 || bean.contentInfoBean.resourceType == 1) {
                result = true;
            }
            if (result && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, WallpaperSetDetailFragment.newInstance(bean)).commit();
            }
        }
        return result;
    }

    @Override
    public boolean onBackPressed() {
        // Only the online theme detail has a preview to dismiss. When the wallpaper-set path was
        // taken, mType stays 0 and this branch is skipped. Returning false after hiding the
        // preview keeps the screen open for that press.
        if (mType == TYPE_THEME) {
            OnlineThemeDetailFragment onLineTheme = (OnlineThemeDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (onLineTheme.isShowThemePreview() == View.VISIBLE) {
                onLineTheme.setThemePreviewVisibility(View.INVISIBLE);
                return false;
            }
        }
        return super.onBackPressed();
    }
}
