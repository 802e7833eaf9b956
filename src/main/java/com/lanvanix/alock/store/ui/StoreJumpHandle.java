/*
 * Opens the theme detail screen for a tapped list item, with the target chosen by the calling
 * context. A LockerMainHelperActivity gets the plugin jump intent, and any other context gets
 * ThemeDetailActivity directly. The item is attached to the intent, a custom enter and exit
 * animation is applied, and a statistics event is recorded after the start.
 */
package com.lanvanix.alock.store.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;

import com.lanvanix.alock.R;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.store.data.bean.ContentResourceBean;
import com.lanvanix.alock.store.ui.activities.ThemeDetailActivity;
import com.lanvanix.alock.ui.activities.LockerMainHelperActivity;
import com.lanvanix.alock.ui.activities.plugin.AbstractLockerHelperPlugin;

import java.util.ArrayList;
import java.util.List;

public class StoreJumpHandle {

    public static void jumpThemeDetail(Context context,
                                       List<ContentResourceBean> data, int position) {
        try {
            ContentResourceBean contentResourceBean = data.get(position);
            Intent intent = getJumpThemeDetailIntent(context);
            // For resourceType 5, the whole list, the tapped index and a wallpaper flag are sent
            // instead of one item; for example, tapping position 2 of ten items sends all ten and
            // 2. The raw ArrayList cast throws if data is another List type.
            if (5 == contentResourceBean.contentInfoBean.resourceType) {
                intent.putParcelableArrayListExtra("content_extra", (ArrayList) data);
                intent.putExtra("wallpaper_click_position", position);
                intent.putExtra("ONLINE_WALLPAPER", true);
            } else {
                intent.putExtra("content_extra", contentResourceBean);
            }
            ActivityOptionsCompat optionsCompat = ActivityOptionsCompat
                    .makeCustomAnimation(context, R.anim.fragment_like_activity_enter,
                            R.anim.fragment_like_activity_exit);
            ActivityCompat.startActivity((Activity) context, intent, optionsCompat.toBundle());
            StatisticsHelper.getInstance().uploadCommerceStatistics(
                    "c000", "" + contentResourceBean.contentInfoBean.mapId,
                    "1", "" + contentResourceBean.contentInfoBean.resourceType, contentResourceBean.contentInfoBean == null ? null : contentResourceBean.contentInfoBean.pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isThemeStoreFromLockerPage(Context mContext) {
        if (mContext instanceof LockerMainHelperActivity) {
            return true;
        }

        return false;
    }

    public static Intent getJumpThemeDetailIntent(Context mContext) {
        Intent intent;
        if (isThemeStoreFromLockerPage(mContext)) {
            intent =
                    AbstractLockerHelperPlugin.getJumpIntent(true, AbstractLockerHelperPlugin.LockerHelperPlugin.THEME_DETAIL);
        } else {
            intent = new Intent(mContext, ThemeDetailActivity.class);
        }

        return intent;
    }
}
