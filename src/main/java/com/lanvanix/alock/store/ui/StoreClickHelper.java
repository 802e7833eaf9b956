/*
 * Handles a tap on a store list item. Items with resourceType 3 go through a recommendation flow
 * that depends on whether a fixed launcher package is installed; all other items go to
 * StoreJumpHandle.jumpThemeDetail. That flow records a statistics event, then either opens the
 * item's package, passes its URL to a browser or market according to downType, or opens
 * ZeroThemeDownLoadActivity with the item attached.
 */
package com.lanvanix.alock.store.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.store.data.bean.ContentResourceBean;
import com.lanvanix.alock.ui.activities.ZeroThemeDownLoadActivity;

import java.util.List;

public class StoreClickHelper {

    public static void clickListPage(Context context, List<ContentResourceBean> data, int position) {
        // Any exception is printed and swallowed, such as a bad position or a null
        // contentInfoBean, so the tap does nothing.
        try {
            ContentResourceBean contentResourceBean = data.get(position);
            if (contentResourceBean.contentInfoBean.resourceType == 3) { // 第三种情况点击的是看看更多.
                clickZeroLauncher(context, contentResourceBean);
            } else {
                StoreJumpHandle.jumpThemeDetail(context, data, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 看看更多功能推荐
    private static void clickZeroLauncher(Context context, ContentResourceBean mResourceBean) {
        boolean isZeroLauncherExist = AppUtils.isAppExist(context,
                "com.zeroteam.zerolauncher");
        // Sent before the installed check, so every tap is counted whichever branch follows.
        StatisticsHelper.getInstance().uploadCommerceStatistics(
                "a000", "" + mResourceBean.contentInfoBean.mapId, "1",
                "" + mResourceBean.contentInfoBean.resourceType,
                mResourceBean.contentInfoBean.pkgName);
        if (isZeroLauncherExist) { // 已安装 Zero Launcher
            String themeUrl = mResourceBean.contentInfoBean.downUrl;
            String themePkgName = mResourceBean.contentInfoBean.pkgName;
            String downType = mResourceBean.contentInfoBean.downType;
            if (AppUtils.isAppExist(context, themePkgName)) {
                AppUtils.launcherApp(context, themePkgName);
            } else {
                // A downType of "1", or any value other than "2" or "3", gives the tap no effect
                // beyond the statistics event.
                if ("1".equals(downType)) {
                    // 无操作

                } else if ("2".equals(downType)) {
                    AppUtils.gotoSysBrowser(context, themeUrl);
                } else if ("3".equals(downType)) {
                    AppUtils.gotoMarket(context, themeUrl);
                }
            }
        } else { // 没安装
            Intent intent = new Intent(context, ZeroThemeDownLoadActivity.class);
            intent.putExtra("content_extra", mResourceBean);
            ActivityOptionsCompat optionsCompat = ActivityOptionsCompat
                    .makeCustomAnimation(context, R.anim.fragment_like_activity_enter,
                            R.anim.fragment_like_activity_exit);
            // The cast needs an Activity context; any other context throws ClassCastException,
            // which clickListPage catches.
            ActivityCompat.startActivity((Activity) context, intent, optionsCompat.toBundle());
            StatisticsHelper.getInstance().uploadCommerceStatistics(
                    "pop", "" + mResourceBean.contentInfoBean.mapId, "1",
                    "" + mResourceBean.contentInfoBean.resourceType,
                    mResourceBean.contentInfoBean.pkgName);
        }
    }
}
