/*
 * Shows the detail page of a content resource passed in as a parcelable argument, with preview
 * images, a title, a download-or-open button and a delete button. onCreate reads the bean, splits
 * the preview URLs, checks whether the package is installed and registers a package add/remove
 * receiver. mIsDownloaded is the shared state that the receiver and the click handler update and
 * that updateButton renders. Install and uninstall results arrive only through the receiver. The
 * overridden getPreviewCount, setupPreview, setupButtons and setupThemeTitle supply the content to
 * the base class.
 */
package com.lanvanix.alock.store.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.DrawUtils;
import com.lanvanix.alock.common.utils.ToastUtils;
import com.lanvanix.alock.common.widget.LoaderImage;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.store.data.ImageUrlHelper;
import com.lanvanix.alock.store.data.bean.ContentResourceBean;
import com.lanvanix.alock.theme.ThemeManager;

public class WallpaperSetDetailFragment extends BaseThemeDetailFragment {
    private static final String CONTENT_EXTRA = "content_extra";
    /**
     * String.split treats this as a regex, but "##" has no special characters; for example
     * "a.jpg##b.jpg" yields two previews.
     */
    private static final String IMAGES_SEPARATOR = "##";

    private String[] mPreviews;
    private ContentResourceBean mResourceBean;

    private ImageButton mDownloadBtn;
    private ImageButton mDeleteBtn;
    private boolean mIsDownloaded;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isAdded()) {
                return;
            }
            String action = intent.getAction();
            // The filter requires the package scheme, so the data is "package:<name>" and its
            // scheme-specific part is the package name. Only a match with this resource's package
            // changes state and shows a toast.
            String pkgName = intent.getData().getSchemeSpecificPart();
            if (mResourceBean.contentInfoBean.pkgName.equals(pkgName)) {
                if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                    ToastUtils.toastShort(R.string.delete_success_tip);
                    mIsDownloaded = false;
                } else if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                    ToastUtils.toastShort(R.string.theme_download_successful_tip);
                    mIsDownloaded = true;
                }
                updateButton();
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!isAdded()) {
                return;
            }
            // The download button doubles as apply or open once the package is installed.
            if (v == mDownloadBtn) {
                if (isDownloaded()) {
                    //统计应用的点击
                    StatisticsHelper.getInstance().uploadCommerceStatistics("i000", mResourceBean.contentInfoBean.mapId + "",
                            "1", mResourceBean.contentInfoBean.resourceType + "", mResourceBean.contentInfoBean.pkgName);
                    // Type 1 is applied as a theme on a background thread. The 2 s sleep delays
                    // the success toast, and finally shows it even if the sleep is interrupted.
                    if(mResourceBean.contentInfoBean.resourceType == 1) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean b = ThemeManager.getInstance().applyTheme(mResourceBean
                                        .contentInfoBean.pkgName, false);
                                if (b) {
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    } finally {
                                        ToastUtils.toastShort(R.string.apply_successful);
                                    }
                                } else {
                                    ToastUtils.toastShort(R.string.delete_fail_tip);
                                }
                            }
                        }).start();
                    } else if (!AppUtils.launcherApp(getActivity(), mResourceBean.contentInfoBean.pkgName)) {
                        mIsDownloaded = false;
                        updateButton();
                    }
                } else {
                    //统计应用的下载点击
                    download();
                    StatisticsHelper.getInstance().uploadCommerceStatistics("a000", mResourceBean.contentInfoBean.mapId + "",
                            "1", mResourceBean.contentInfoBean.resourceType + "", mResourceBean.contentInfoBean.pkgName);
                }
            } else if (v == mDeleteBtn) {
                // The button state is not changed here; it updates when the receiver gets
                // PACKAGE_REMOVED.
                AppUtils.uninstall(getActivity(), mResourceBean.contentInfoBean.pkgName);
            }
        }

        private void download() {
            // "2" opens downUrl in the browser and "3" opens it in the app market. Any other value
            // does nothing.
            String downType = mResourceBean.contentInfoBean.downType;
            if ("2".equals(downType)) {
                // 2浏览下载
                AppUtils.gotoSysBrowser(getActivity(), mResourceBean.contentInfoBean.downUrl);
            } else if ("3".equals(downType)) {
                // 3应用市场
                AppUtils.gotoMarket(getActivity(), mResourceBean.contentInfoBean.downUrl);
            }
        }
    };


    /**
     * The bean is stored in the arguments so it survives fragment recreation; onCreate reads it
     * back.
     */
    public static Fragment newInstance(ContentResourceBean bean) {
        WallpaperSetDetailFragment fragment = new WallpaperSetDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(CONTENT_EXTRA, bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mResourceBean = args != null ? (ContentResourceBean) args.getParcelable(CONTENT_EXTRA) : null;
        // Without a bean the host activity is finished. No receiver is registered and mPreviews
        // stays null, so getPreviewCount returns 0.
        if (mResourceBean == null || mResourceBean.contentInfoBean == null) {
            getActivity().finish();
        } else {
            if (mResourceBean.contentInfoBean != null && mResourceBean.contentInfoBean.images != null) {
                mPreviews = mResourceBean.contentInfoBean.images.split(IMAGES_SEPARATOR);
            }
            // Checked only once here; later changes come only from the receiver or a failed
            // launch.
            mIsDownloaded = checkDownloaded(mResourceBean.contentInfoBean.pkgName);

            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            filter.addAction("android.intent.action.PACKAGE_REMOVED");
            filter.addDataScheme("package");
            getActivity().registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration condition in onCreate, because unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        if (mResourceBean != null && mResourceBean.contentInfoBean != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    private boolean checkDownloaded(String pkgName) {
        return AppUtils.isAppExist(getActivity(), pkgName);
    }

    @Override
    public int getPreviewCount() {
        return mPreviews == null ? 0 : mPreviews.length;
    }

    @Override
    public void setupPreview(final LoaderImage preview, final int position) {
        // The image is requested at 240 dp converted to pixels. position must be below
        // getPreviewCount.
        preview.setImageURI(ImageUrlHelper.getUrl(DrawUtils.dip2px(getActivity(), 240), mPreviews[position]), false);
    }

    @Override
    public void setupButtons(LinearLayout buttons) {
        // The download button is added first, then the delete button. The shared listener tells
        // them apart by identity, and updateButton sets the initial icon and delete visibility.
        mDownloadBtn = addImageButton();
        mDeleteBtn = addImageButton();
        mDeleteBtn.setImageResource(R.drawable.icon_delete);

        mDownloadBtn.setOnClickListener(mOnClickListener);
        mDeleteBtn.setOnClickListener(mOnClickListener);
        updateButton();
    }

    @Override
    public void setupThemeTitle(TextView title) {
        if (mResourceBean.contentInfoBean != null) {
            title.setText(mResourceBean.contentInfoBean.name);
        }
    }

    private void updateButton() {
        // Guards against receiver or click callbacks that arrive after the fragment has detached.
        if(!isAdded()) {
            return;
        }
        if (isDownloaded()) {
            mDownloadBtn.setImageResource(R.drawable.panel_check);
            mDeleteBtn.setVisibility(View.VISIBLE);
        } else {
            mDownloadBtn.setImageResource(R.drawable.panel_download);
            mDeleteBtn.setVisibility(View.GONE);
        }
    }

    private boolean isDownloaded() {
        return mIsDownloaded;
    }
}
