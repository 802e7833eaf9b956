/*
 * Shows an installed theme, passed in as a ResourceBean argument, with its preview images and two
 * buttons: apply and delete. onCreate finishes the activity if the bean is missing; otherwise it
 * registers a package-removed receiver, and onDestroy unregisters it under the same condition.
 * Apply records statistics, may change the current account, then applies the theme on a worker
 * thread and broadcasts the change after a pause. Delete goes through ThemeManager, and a
 * successful delete of a native theme, like uninstalling the theme's package, broadcasts a finish
 * action and closes the screen.
 */
package com.lanvanix.alock.store.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.common.utils.ToastUtils;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.common.widget.LoaderImage;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.theme.ThemeManager;
import com.lanvanix.alock.theme.ThemeResourceLoader;

import java.util.ArrayList;

public class LocalThemeDetailFragment extends BaseThemeDetailFragment{

    /**
     * This is the argument key for the Parcelable ResourceBean, used by both newInstance and
     * onCreate.
     */
    private static final String CONTENT_EXTRA = "content_extra";

    private ThemeResourceLoader.ResourceBean mResourceBean;

    private ArrayList<String> mPreviews;
    private ImageButton mApplyButton;
    private ImageButton mDeleteButton;

    public static LocalThemeDetailFragment newInstance(ThemeResourceLoader.ResourceBean resourceBean) {
        LocalThemeDetailFragment fragment = new LocalThemeDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(CONTENT_EXTRA, resourceBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            // A missing bean ends the screen early, before the receiver is registered. This
            // matches the null check in onDestroy.
            mResourceBean = args.getParcelable(CONTENT_EXTRA);
            if(mResourceBean == null) {
                getActivity().finish();
                return;
            }
            // When details is null, mPreviews stays null and getPreviewCount reports zero pages.
            if(mResourceBean.details != null) {
                mPreviews = (ArrayList<String>) mResourceBean.details;
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: data URI. Without this scheme, the filter would
            // not match them.
            intentFilter.addDataScheme("package");
            getActivity().registerReceiver(mReceiver, intentFilter);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mResourceBean != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    @Override
    public int getPreviewCount() {
        // A null preview list counts as zero pages.
        return (mPreviews == null) ? 0 : mPreviews.size();
    }

    @Override
    public void setupPreview(final LoaderImage preview, final int position) {
        // The tag records the URL this view now shows, so a late callback from an earlier position
        // on a recycled view is dropped.
        preview.setTag(mResourceBean.generateUrl(mPreviews.get(position)));
        Bitmap mPreview = mResourceBean.loadImage(mPreviews.get(position), new ImageLoaderManager.OnImageLoaderListener() {
            @Override
            public void onLoadFinish(Bitmap bitmap, String url) {
                    // A finished load is applied only when its URL matches the URL the preview
                    // view was last set up for.
                    if(url.equals(preview.getTag())) {
                        preview.setImageBitmap(bitmap);
                    }
            }
        });
        // Whatever loadImage returns right away is shown at once; the listener may replace it when
        // loading finishes.
        preview.setImageBitmap(mPreview);
    }

    @Override
    public void setupButtons(LinearLayout container) {
        // Apply is added first and delete second, and both share one click listener, which tells
        // them apart by identity.
        mApplyButton = addImageButton();
        mApplyButton.setImageResource(R.drawable.panel_check);
        mApplyButton.setOnClickListener(mOnClickListener);

        mDeleteButton = addImageButton();
        mDeleteButton.setImageResource(R.drawable.icon_delete);
        mDeleteButton.setOnClickListener(mOnClickListener);
    }

    @Override
    public void setupThemeTitle(TextView title) {
        if(mResourceBean != null) {
            title.setText(mResourceBean.name);
        }
    }

    /**
     * Success is acted on only while the fragment is attached and only for native themes; other
     * themes get no reaction here.
     */
    private ThemeManager.OnThemeDeleteListener mOnDeleteListener = new ThemeManager.OnThemeDeleteListener() {
        @Override
        public void onDeleteSuccess(String pkgName) {
            if(isAdded()) {
                if (mResourceBean.isNative) {
                    Intent intent = new Intent();
                    intent.setAction("com.lanvanix.alocker.del_theme_finished");
                    getActivity().sendBroadcast(intent);
                    getActivity().finish();
                    ToastUtils.toastShort(R.string.delete_success_tip);
                    // This records the delete with the theme's package name.
                    StatisticsHelper.getInstance().uploadCommerceStatistics(
                            "delete",
                            null,
                            "2",
                            "1",
                            mResourceBean.pkgName);
                }
            }
        }

        @Override
        public void onDeleteFail(String pkgName) {
            if(isAdded()) {
                ToastUtils.toastShort(R.string.delete_fail_tip);
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any click that is not on the apply button is handled as a delete.
            if(mApplyButton == v){

                //statistics
                StatisticsHelper.getInstance().uploadCommerceStatistics(
                        "i000",
                        ""+mResourceBean.path,
                        "2",
                        "1",
                        mResourceBean.pkgName);
                final ThemeManager themeManager = ThemeManager.getInstance();
                // Native themes are identified by their path, other themes by their package name.
                final String s = (mResourceBean.isNative) ? mResourceBean.path : mResourceBean.pkgName;
                // Applying any theme other than com.lanvanix.alock first switches a primary account to
                // account 3 and shows a tip.
                if(!"com.lanvanix.alock".equals(s)) {
                    if(LockerAccountManager.getInstance().isPrimaryAccount()) {
                        LockerAccountManager.getInstance().setCurrentAccount(3, true);
                        Toast.makeText(getActivity(), R.string.auto_change_to_general_tip, Toast.LENGTH_SHORT).show();
                    }
                }
                // applyTheme runs off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = themeManager.applyTheme(s, mResourceBean.isNative);
                        if(!success) {
                            //设置失败
                            ToastUtils.toastShort(R.string.delete_fail_tip);
                        } else {
                            // The worker waits 2000 ms before announcing the change. Because the
                            // broadcast sits in finally, it is still sent if the sleep is
                            // interrupted.
                            try {
                                //睡眠两秒
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                //发送全局广播， 通知主题改变
                                Intent intent = new Intent();
                                intent.setAction("com.lanvanix.alocker.set_theme_finished");
                                LockerApp.getInstance().sendBroadcast(intent);
                                ToastUtils.toastShort(R.string.apply_successful);
                            }

                        }
                    }
                }).start();

            }else {
                //删除
                ThemeManager.getInstance().deleteTheme(mResourceBean.pkgName, mOnDeleteListener);
            }
        }
    };

    /**
     * Closes the screen when the package that was removed is this theme's own package.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isAdded()) {
                // For a URI such as package:com.example.theme, the scheme-specific part is the
                // bare package name, com.example.theme.
                String pkgName = intent.getData().getSchemeSpecificPart();
                if(mResourceBean.pkgName.equals(pkgName)) {
                    Intent intent2 = new Intent();
                    intent2.setAction("com.lanvanix.alocker.del_theme_finished");
                    getActivity().sendBroadcast(intent2);
                    getActivity().finish();
                    ToastUtils.toastShort(R.string.delete_success_tip);
                }
            }
        }
    };
}
