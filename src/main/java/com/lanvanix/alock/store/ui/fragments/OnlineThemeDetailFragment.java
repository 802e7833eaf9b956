/*
 * Shows the detail page of a store theme described by the ContentResourceBean passed in the
 * fragment arguments, with preview images taken from a "##"-joined image list. The button set is
 * rebuilt by updateButton from the status StoreDownloadManager reports for the theme's download
 * URL, and it is rebuilt again whenever a download finishes or fails, the theme package is added
 * or removed, or a delete completes. onCreate registers the download listener and the package
 * receiver and onDestroy removes them under the same condition. setupButtons must have created the
 * buttons and the progress helper before updateButton or the listeners touch them. The preview
 * button builds a LockerMainPreView inside the inherited mThemePreview container and places guide
 * text and a guide image from positions measured after layout.
 */
package com.lanvanix.alock.store.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.DrawUtils;
import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.common.utils.ToastUtils;
import com.lanvanix.alock.common.widget.AlertDialog;
import com.lanvanix.alock.common.widget.LoaderImage;
import com.lanvanix.alock.locker.ILockerChangeListener;
import com.lanvanix.alock.locker.LockerMainPreView;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.store.ApkThemeStatisticsHelper;
import com.lanvanix.alock.store.DownloadManager;
import com.lanvanix.alock.store.StoreDownloadManager;
import com.lanvanix.alock.store.data.ImageUrlHelper;
import com.lanvanix.alock.store.data.bean.ContentResourceBean;
import com.lanvanix.alock.store.ui.DownloadProgressHelper;
import com.lanvanix.alock.theme.ThemeManager;
import com.lanvanix.alock.theme.ThemeResourceLoader;

import java.util.List;

/**
 * @brief 在线主题详情填充器
 */
public class OnlineThemeDetailFragment extends BaseThemeDetailFragment implements ILockerChangeListener, LockerMainPreView.LockerTypeChangeListener {
    /**
     * Argument key under which newInstance stores the bean and from which onCreate reads it back.
     */
    private static final String CONTENT_EXTRA = "content_extra";
    /**
     * Splits contentInfoBean.images; for example "a.jpg##b.jpg" gives two entries, so
     * getPreviewCount returns 2.
     */
    private static final String IMAGES_SEPARATOR = "##";

    /**
     * Set in onCreate; later methods read contentInfoBean without checks, relying on onCreate
     * having finished the activity when the bean or its contentInfoBean is missing.
     */
    private ContentResourceBean mResourceBean;
    private TextView mDownloadingTip;
    private ImageButton mDownloadBtn;
    private ImageButton mDeleteBtn;
    private ImageButton mPreviewBtn;
    /**
     * Stays null when the bean has no image list, which makes getPreviewCount return 0.
     */
    private String[] mPreviews;
    /**
     * Wraps mDownloadingTip to animate the percent text; it is created in setupButtons and driven
     * by the download listener, download() and onStop.
     */
    private DownloadProgressHelper mDownloadProgressHelper;
    /**
     * Installed copy of this theme, filled by the scanner callback in updateButton; apply and the
     * preview button do nothing while it is null.
     */
    private ThemeResourceLoader.ResourceBean mLocalThemeBean;
    /**
     * Last status read by updateButton; the click listener ignores every click while this is still
     * null.
     */
    private StoreDownloadManager.DownloadStatus mDownloadStatus;

    private LockerMainPreView mLockPreView;
    private View mPreview;
    /**
     * Screen Y of the bottom of the locker icon and of the top of the number selector, captured
     * once after layout; the guide and tip text is centred between them.
     */
    private int mPositionY_startIcon_Button;
    private int mPositionY_Selector_Top;
    private ImageView mGuideView;
    private TextView mPreviewText;

    // 本地主题删除监听器
    private ThemeManager.OnThemeDeleteListener mOnDeleteListener = new ThemeManager.OnThemeDeleteListener() {
        @Override
        public void onDeleteSuccess(String themePkgName) {
            // The callback can arrive after the fragment is detached, so nothing touches views
            // unless it is still added.
            if (isAdded()) {
                updateButton();
                // Only native themes get the toast and statistics event here; the package receiver
                // below shows its own toast when a matching package-removed broadcast arrives.
                if (mLocalThemeBean != null && mLocalThemeBean.isNative) {
                    ToastUtils.toastShort(R.string.delete_success_tip);
                    StatisticsHelper.getInstance().uploadCommerceStatistics("delete", "" + mResourceBean.contentInfoBean.mapId, "1", "1", mResourceBean.contentInfoBean.pkgName);
                }
            }
        }

        @Override
        public void onDeleteFail(String themePkgName) {
            ToastUtils.toastShort(R.string.delete_fail_tip);
        }
    };

    // 各操作按钮
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are matched by identity against the three fields, and nothing happens until
            // updateButton has set a status.
            if (mDownloadStatus != null) {
                if (mDeleteBtn == v) {
                    // The theme is deleted only from the positive button; the result comes back
                    // through mOnDeleteListener.
                    AlertDialog.Builder deleteAlertDialog= new AlertDialog.Builder(getActivity());
                    deleteAlertDialog.setTitle(R.string.wallpaper_delete_confirm);
						/* 添加"确定"按钮 */
                    deleteAlertDialog.setPositiveButton(R.string.ok,	new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ThemeManager.getInstance().deleteTheme(mResourceBean.contentInfoBean.pkgName, mOnDeleteListener);
                        }
                    });
						/* 添加"取消"按钮 */
                    deleteAlertDialog.setNegativeButton(R.string.cancel,	new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    deleteAlertDialog.show();
                } else if (mDownloadBtn == v) {
                    // A click while DOWNLOADING does nothing, so a second download cannot be
                    // started from here.
                    if (StoreDownloadManager.DownloadStatus.UN_DOWNLOAD == mDownloadStatus) {
                        download();
                    } else if (StoreDownloadManager.DownloadStatus.DOWNLOADING == mDownloadStatus) {
                    } else if (StoreDownloadManager.DownloadStatus.DOWNLOADED == mDownloadStatus) {
                        apply();
                    } else if (StoreDownloadManager.DownloadStatus.APPLY == mDownloadStatus) {
                        ToastUtils.toastShort(R.string.already_applied_tip);
                    }
                } else if (mPreviewBtn == v) {
                    // The preview needs the installed copy found by the scanner.
                    if (mLocalThemeBean != null) {
                        mLockPreView = new LockerMainPreView(getActivity(), OnlineThemeDetailFragment.this, OnlineThemeDetailFragment.this);
                        String applyPkgName;
                        // Native themes are addressed by their path and others by package name,
                        // the same rule apply() uses.
                        if (mLocalThemeBean.isNative) {
                            applyPkgName = mLocalThemeBean.path;
                        } else {
                            applyPkgName = mLocalThemeBean.pkgName;
                        }
                        mPreview = mLockPreView.initLockView(applyPkgName, mLocalThemeBean.isNative);
                        mThemePreview.addView(mPreview);
                        // 获取"绘制图标"的位置
                        final View drawView = mPreview.findViewById(R.id.locker_main_icon);
                        // Each of the three layout listeners reads a position once and then
                        // removes itself; addGuideView uses the two Y values stored by the first
                        // two listeners, so those listeners are registered before the one on
                        // number2.
                        ViewTreeObserver vto2 = drawView.getViewTreeObserver();
                        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect rect = new Rect();
                                if ( null != drawView ) {
                                    drawView.getGlobalVisibleRect(rect);
                                }
                                // getGlobalVisibleRect leaves the rect empty when the view is not
                                // visible, so the stored value is 0 in that case.
                                mPositionY_startIcon_Button = rect.bottom;
                                drawView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
                        // 获取"九键（或边距矩阵）"的位置
                        final View selector = mPreview.findViewById(R.id.locker_number_pwd_selector);
                        ViewTreeObserver vto = selector.getViewTreeObserver();
                        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect rect = new Rect();
                                if (null != selector) {
                                    selector.getGlobalVisibleRect(rect);
                                }
                                mPositionY_Selector_Top = rect.top;
                                selector.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });

                        // 获取布局中九宫格中数字｛2｝的位置
                        final View number2 = mPreview.findViewById(R.id.number2);
                        ViewTreeObserver vto3 = number2.getViewTreeObserver();
                        vto3.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect rect = new Rect();
                                if (null != number2) {
                                    number2.getGlobalVisibleRect(rect);
                                }
                                // The top of the "2" key is the anchor for the guide image placed
                                // by addGuideView.
                                addGuideView(rect.top);
                                number2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });

                        mThemePreview.setVisibility(View.VISIBLE);
                        // Reports a preview statistics event for this theme's map id and package.
                        StatisticsHelper.getInstance().uploadCommerceStatistics("cli_preview", "" + mResourceBean.contentInfoBean.mapId, "1", "1", mResourceBean.contentInfoBean.pkgName);
                    }
                }
            }
        }
    };

    // 安装和卸载
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only events for this theme's package count; other installs and removals are ignored.
            if (isAdded()) {
                String action = intent.getAction();
                // For a "package:" URI the scheme-specific part is the bare package name, which is
                // compared with the bean's pkgName.
                String pkgName = intent.getData().getSchemeSpecificPart();
                if (mResourceBean.contentInfoBean.pkgName.equals(pkgName)) {
                    updateButton();
                    if ( Intent.ACTION_PACKAGE_REMOVED.equals(action) ) {
                        ToastUtils.toastShort(R.string.delete_success_tip);
                    } else if ( Intent.ACTION_PACKAGE_ADDED.equals(action) ) {
                        ToastUtils.toastShort(R.string.theme_download_successful_tip);
                    }
                }
            }
        }
    };

    // 下载监听器
    private DownloadManager.OnDownloadListener mOnDownloadListener = new DownloadManager.OnDownloadListener() {
        @Override
        public void downloadFinish(DownloadManager.DownloadTask task) {
            // The manager notifies every listener about every download, so only the task whose URL
            // equals this theme's downUrl is handled.
            if ( null != mResourceBean && null != mResourceBean.contentInfoBean
                    && mResourceBean.contentInfoBean.downUrl.equals(task.downloadUrl) ) {
                // The UI work is posted; the toast and the button refresh wait until the finish
                // animation ends, while setPercent(100) below is called directly on the callback's
                // thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        StatisticsHelper.getInstance().uploadCommerceStatistics("b000", mResourceBean.contentInfoBean.mapId + "", "1", "1", mResourceBean.contentInfoBean.pkgName);
                        mDownloadProgressHelper.finishProgress(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ToastUtils.toastShort(mResourceBean.contentInfoBean.name + " " + LockerApp.getInstance().getResources().getString(R.string.theme_download_successful_tip));
                                updateButton();
                            }
                        });
                    }
                });
                mDownloadProgressHelper.setPercent(100);
            }
        }

        @Override
        public void downloadError(DownloadManager.DownloadTask task) {
            // Same URL match as downloadFinish; the failure toast and the reset of the buttons run
            // on the posted runnable.
            if ( mResourceBean.contentInfoBean.downUrl.equals(task.downloadUrl) ) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toastShort(mResourceBean.contentInfoBean.name + " " + LockerApp.getInstance().getResources().getString(R.string.theme_download_failed_tip));
                        updateButton();
                    }
                });
            }
        }

        @Override
        public void downloading(DownloadManager.DownloadTask task, float percent) {
            // percent is a fraction that is scaled and truncated; for example 0.375 becomes 37.
            mDownloadProgressHelper.setPercent((int) (100 * percent));
        }
    };

    /**
     * The bean travels as a Parcelable in the arguments, so onCreate can read it back when the
     * fragment is recreated.
     */
    public static OnlineThemeDetailFragment newInstance(ContentResourceBean wallpaperBean) {
        OnlineThemeDetailFragment fragment = new OnlineThemeDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(CONTENT_EXTRA, wallpaperBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The bean is assigned inside the condition; without arguments, a bean or its
        // contentInfoBean, the hosting activity is finished instead of registering anything.
        if (args != null && ( mResourceBean = args.getParcelable(CONTENT_EXTRA) ) != null
                && mResourceBean.contentInfoBean != null) {
            if ( null != mResourceBean.contentInfoBean && null != mResourceBean.contentInfoBean.images ) {
                mPreviews = mResourceBean.contentInfoBean.images.split(IMAGES_SEPARATOR);
            }
            IntentFilter packageFilter = new IntentFilter();
            packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            packageFilter.addDataScheme("package");
            // Registration happens only in this branch, and onDestroy checks the same bean
            // condition before unregistering, keeping the two balanced.
            StoreDownloadManager.getInstance().addDownloadListener(mOnDownloadListener);
            getActivity().registerReceiver(mReceiver, packageFilter);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The status may have changed while the fragment was stopped, so the buttons are rebuilt
        // each time it starts.
        updateButton();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the progress animation; if the theme is still DOWNLOADING on the next start,
        // updateButton starts it again.
        mDownloadProgressHelper.cancelProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mResourceBean != null && mResourceBean.contentInfoBean != null) {
            StoreDownloadManager.getInstance().removeDownloadListener(mOnDownloadListener);
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    @Override
    public int getPreviewCount() {
        return null == mPreviews ? 0 : mPreviews.length;
    }

    @Override
    public void setupPreview(LoaderImage preview, int position) {
        // Requests the image sized for 240 dp converted to pixels; position must be below
        // getPreviewCount.
        preview.setImageURI(ImageUrlHelper.getUrl(DrawUtils.dip2px(getActivity(), 240), mPreviews[position]) ,false);
    }

    @Override
    public void setupButtons(LinearLayout buttonContainer) {
        // updateButton and the download listener dereference these views and the helper, so this
        // must run before either of them.
        mDownloadBtn = addImageButton();
        mPreviewBtn = addImageButton();
        mDeleteBtn = addImageButton();
        mDownloadingTip = addButton();
        mDownloadingTip.setClickable(false);
        mDownloadProgressHelper = new DownloadProgressHelper(mDownloadingTip);
    }

    private void updateButton() {
        if (isAdded()) {
            // The status is looked up by download URL and the THEME download type.
            mDownloadStatus = StoreDownloadManager.getInstance().getDownloadStatus(mResourceBean.contentInfoBean.downUrl, StoreDownloadManager.DownloadType.THEME);
            // The scan runs only for DOWNLOADED or APPLY and only while no local copy is known;
            // once a copy is found, later calls skip the scan.
            if ((StoreDownloadManager.DownloadStatus.DOWNLOADED == mDownloadStatus || StoreDownloadManager.DownloadStatus.APPLY == mDownloadStatus) && mLocalThemeBean == null) {
                ThemeManager.getInstance().scannerTheme(new ThemeResourceLoader.OnThemeScannerListener() {
                    @Override
                    public void onScannerFinish(List<ThemeResourceLoader.ResourceBean> rousouceBeen) {
                        if (rousouceBeen != null && rousouceBeen.size() > 0) {
                            for (ThemeResourceLoader.ResourceBean bean : rousouceBeen) {
                                // When several scanned themes share the package name, the last one
                                // in the list is kept.
                                if (mResourceBean.contentInfoBean.pkgName.equals(bean.pkgName)) {
                                    mLocalThemeBean = bean;
                                }
                            }
                        }
                    }
                });
            }
            // A null, UNKNOWN or UN_DOWNLOAD status shows only the download button with the
            // download icon.
            if (mDownloadStatus == null || StoreDownloadManager.DownloadStatus.UNKNOWN == mDownloadStatus
                    || StoreDownloadManager.DownloadStatus.UN_DOWNLOAD == mDownloadStatus) {
                mDownloadBtn.setVisibility(View.VISIBLE);
                mDeleteBtn.setVisibility(View.GONE);
                mPreviewBtn.setVisibility(View.GONE);
                mDownloadingTip.setVisibility(View.GONE);
                mDownloadBtn.setOnClickListener(mOnClickListener);
                mDownloadBtn.setImageResource(R.drawable.panel_download);
            } else {
                if (StoreDownloadManager.DownloadStatus.DOWNLOADING == mDownloadStatus) {
                    mDownloadBtn.setVisibility(View.GONE);
                    mDeleteBtn.setVisibility(View.GONE);
                    mPreviewBtn.setVisibility(View.GONE);
                    mDownloadingTip.setVisibility(View.VISIBLE);
                    // The tip is reset to 0 percent and the progress helper is started again,
                    // because updateButton runs on each start while the download is still going.
                    mDownloadingTip.setText(getString(R.string.some_percent, 0));
                    mDownloadProgressHelper.startProgress(null, 4 * 10 * 1000);
                } else if (StoreDownloadManager.DownloadStatus.DOWNLOADED == mDownloadStatus) {
                    mDownloadBtn.setVisibility(View.VISIBLE);
                    mDeleteBtn.setVisibility(View.VISIBLE);
                    mPreviewBtn.setVisibility(View.VISIBLE);
                    mDownloadingTip.setVisibility(View.GONE);
                    mDownloadBtn.setOnClickListener(mOnClickListener);
                    mDeleteBtn.setOnClickListener(mOnClickListener);
                    mPreviewBtn.setOnClickListener(mOnClickListener);
                    mDownloadBtn.setImageResource(R.drawable.panel_check);
                    mDeleteBtn.setImageResource(R.drawable.icon_delete);
                    mPreviewBtn.setImageResource(R.drawable.icon_theme_preview);
                } else if (StoreDownloadManager.DownloadStatus.APPLY == mDownloadStatus) {
                    mDownloadBtn.setVisibility(View.VISIBLE);
                    mDeleteBtn.setVisibility(View.VISIBLE);
                    mPreviewBtn.setVisibility(View.VISIBLE);
                    mDownloadingTip.setVisibility(View.GONE);
                    mDownloadBtn.setOnClickListener(mOnClickListener);
                    mDeleteBtn.setOnClickListener(mOnClickListener);
                    mPreviewBtn.setOnClickListener(mOnClickListener);
                    mDownloadBtn.setImageResource(R.drawable.panel_check);
                    mDeleteBtn.setImageResource(R.drawable.icon_delete);
                    mPreviewBtn.setImageResource(R.drawable.icon_theme_preview);
                }
            }
        }
    }

    private void download() {
        // A statistics event is sent for every call, even when downType matches none of the
        // branches below.
        StatisticsHelper.getInstance().uploadCommerceStatistics("a000", "" + mResourceBean.contentInfoBean.mapId, "1", "1", mResourceBean.contentInfoBean.pkgName);
        String type = mResourceBean.contentInfoBean.downType;
        // Type "1" downloads through the in-app manager, "2" opens downUrl in the system browser
        // and "3" opens it in the market; any other value only sends the statistics event.
        if ("1".equals(type)) {
            mDownloadProgressHelper.startProgress(null, 4 * 10 * 1000);
            StoreDownloadManager.getInstance().download(mResourceBean.contentInfoBean.downUrl, StoreDownloadManager.DownloadType.THEME);
            // Re-reads the status so that the button set follows what the manager now reports.
            updateButton();
            ToastUtils.toastShort(getResources().getString(R.string.theme_start_download_tip));
        } else if ("2".equals(type)) {
            AppUtils.gotoSysBrowser(getActivity(), mResourceBean.contentInfoBean.downUrl);
            ApkThemeStatisticsHelper.getInstance().recordThemeDownload(mResourceBean.contentInfoBean.pkgName, mResourceBean.contentInfoBean.mapId) ;
        } else if ("3".equals(type)) {
            AppUtils.gotoMarket(getActivity(), mResourceBean.contentInfoBean.downUrl);
            ApkThemeStatisticsHelper.getInstance().recordThemeDownload(mResourceBean.contentInfoBean.pkgName, mResourceBean.contentInfoBean.mapId) ;
        }
    }

    private void apply() {
        // Without a scanned local copy there is nothing to apply and the call does nothing.
        if (mLocalThemeBean != null) {
            String applyPkgName;
            if (mLocalThemeBean.isNative) {
                applyPkgName = mLocalThemeBean.path;
            } else {
                applyPkgName = mLocalThemeBean.pkgName;
            }
            StatisticsHelper.getInstance().uploadCommerceStatistics("i000", "" + mResourceBean.contentInfoBean.mapId, "1", "1", mResourceBean.contentInfoBean.pkgName);

            // applyTheme runs on a new thread; on success the thread sleeps 2000 ms and the
            // finally block shows the success toast even if the sleep is interrupted.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean applyResult = ThemeManager.getInstance().applyTheme(applyPkgName, mLocalThemeBean.isNative);
                    if ( !applyResult ) {
                        ToastUtils.toastShort(R.string.delete_fail_tip);
                    } else {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            ToastUtils.toastShort(R.string.apply_successful);
                        }
                    }
                }
            }).start();
            // Runs right after the thread starts, without waiting for applyTheme to return.
            updateButton();

            // For native themes applyPkgName holds a path, so this comparison is against that
            // path; the account is switched only when a primary account is active.
            if(!"com.lanvanix.alock".equals(applyPkgName) &&
                    LockerAccountManager.getInstance().isPrimaryAccount()) {
                LockerAccountManager.getInstance().setCurrentAccount(3, true);
                //会员帐号切换成None-Member
                Toast.makeText(getActivity(), R.string.auto_change_to_general_tip, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void setupThemeTitle(TextView title) {
        // Sets the title from the theme name when the content info is present.
        if ( null != mResourceBean.contentInfoBean ) {
            title.setText(mResourceBean.contentInfoBean.name);
        }
    }

    @Override
    public void lockerTypeModify() {
        if ( null != mPreviewText ) {
            mPreviewText.setVisibility(View.INVISIBLE);
        }

        // 仅在用户切换密码类型的时候，去掉引导文案
        if ( null != mGuideView ) {
            mGuideView.setVisibility(View.GONE);
        }

        // The statistics event is sent only when the preview has moved away from number input.
        if ( !mLockPreView.ismIsUseNumber() ) {
            StatisticsHelper.getInstance().uploadCommerceStatistics("cli_gra_passwd", "" + mResourceBean.contentInfoBean.mapId, "1","1",mResourceBean.contentInfoBean.pkgName);
        }
    }

    public int isShowThemePreview() {
        // Returns -1 when there is no preview container, otherwise its View visibility value
        // (VISIBLE, INVISIBLE or GONE).
        int ret = -1;
        if ( null != mThemePreview ) {
            ret = mThemePreview.getVisibility();
        }
        return ret;
    }

    public void setThemePreviewVisibility(int visible) {
        if ( null != mThemePreview ) {
            mThemePreview.setVisibility(visible);
        }
    }

    /**
     * 功能：添加引导文字
     * @param position_y
     *            "2"键的起始坐标
     */
    public void addGuideView(int position_y){
        // A new text view is created on every call; addTipsView and lockerTypeModify later work on
        // the last one created.
        mPreviewText = new TextView(getActivity());
        mPreviewText.setTextColor(getResources().getColor(R.color.about_item_bg));
        mPreviewText.setBackgroundResource(R.drawable.theme_preview_mode_bg);
        mPreviewText.setGravity(Gravity.CENTER);
        mPreviewText.setTextSize(12);
        mPreviewText.setPadding(28, 0, 28, 0);
        mPreviewText.setText(R.string.vip_push_preview_mode);
        // An UNSPECIFIED spec with size 0 lets the text and image measure at their natural size,
        // which the centring below relies on.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mPreviewText.measure(w, h);
        WindowManager wm = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        mPreviewText.setMaxWidth((int) (wm.getDefaultDisplay().getWidth() * 0.8));
        // 文案的位置Y坐标
        int pos_Y_Text = mPositionY_startIcon_Button + (mPositionY_Selector_Top - mPositionY_startIcon_Button - mPreviewText.getMeasuredHeight())/2;
        // 文案的位置X坐标
        int pos_X_Text = (wm.getDefaultDisplay().getWidth() - mPreviewText.getMeasuredWidth())/2;
        //文字的偏移量
        int Text_distance = 0;
        //图片实际的偏移量
        int ImageViewPos_distance =0;
        //获得屏幕的密度
        DisplayMetrics metric = new DisplayMetrics();
        // Density converts the 25 dp and 15 dp offsets to pixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;

        RelativeLayout.LayoutParams del_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        //为textview设置间隔
        Text_distance = (int) (25*density);
        // Example: icon bottom 400, selector top 700, text height 60 gives Y 400 + (700 - 400 -
        // 60) / 2 = 520; with density 2 the top margin is 520 - 50 = 470; a screen 1080 wide and
        // text 300 wide gives left margin 390.
        del_params.setMargins(pos_X_Text,pos_Y_Text - Text_distance,0, 0);

        mGuideView = new ImageView(getActivity());
        mGuideView.setImageResource(R.drawable.icon_theme_preview_guide);
        mGuideView.measure(w, h);
        // The guide image is centred horizontally, and its top sits 15 dp above the top of the "2"
        // key.
        int pos_X_ImageView = (wm.getDefaultDisplay().getWidth() - mGuideView.getMeasuredWidth())/2;
        RelativeLayout.LayoutParams imageView_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageViewPos_distance = (int) (15*density);
        imageView_params.setMargins(pos_X_ImageView, position_y-ImageViewPos_distance, 0, 0);


        // The text is added on every preview, but the guide image is added only while the
        // preference is still false, and adding it sets the preference.
        mThemePreview.addView(mPreviewText, del_params);
        if( !getGuideViewShowFromSP())
        {
            mThemePreview.addView(mGuideView, imageView_params);
            saveGuideViewShowToSP(true);
        }
    }

    /**
     * 功能：添加特别提示
     */
    public void addTipsView()
    {
        // The tip depends on the current input mode: number mode asks to change the type, the
        // other mode asks to go back.
        if(mLockPreView.ismIsUseNumber())
        {
            mPreviewText.setText(R.string.vip_push_tips_change_type);
        }
        else
        {
            mPreviewText.setText(R.string.vip_push_tips_back);
        }
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mPreviewText.measure(w, h);
        WindowManager wm = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);

        // 文案的位置Y坐标
        int pos_Y_Text = mPositionY_startIcon_Button + (mPositionY_Selector_Top - mPositionY_startIcon_Button - mPreviewText.getMeasuredHeight())/2;
        // 文案的位置X坐标
        int pos_X_Text = (wm.getDefaultDisplay().getWidth() - mPreviewText.getMeasuredWidth())/2;

        //文字的偏移量
        int Text_distance = 0;
        //获得屏幕的密度
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;


        // The cast depends on addGuideView having added mPreviewText to mThemePreview with
        // RelativeLayout parameters, so this must only run after that.
        RelativeLayout.LayoutParams del_params = (RelativeLayout.LayoutParams) mPreviewText.getLayoutParams();
        //为textview设置间隔
        Text_distance = (int) (25*density);
        // The position is recomputed with the same centring formula as in addGuideView, because
        // the new text can have a different measured size.
        del_params.setMargins(pos_X_Text,pos_Y_Text - Text_distance,0, 0);
        mPreviewText.setLayoutParams(del_params);

        // Shows the text again in case lockerTypeModify hid it.
        mPreviewText.setVisibility(View.VISIBLE);
    }
    /**
     * 主题预览引导文案---记录并写入SharedPreferences(只需要显示一次)
     * @param state
     */
    public void saveGuideViewShowToSP(boolean state)
    {
        // The preferences file and the key share one name; true means the guide image has already
        // been shown once.
        SharedPreferences sharedPreferencesCount = SpUtils.getSharedPreferences("theme_preview_show_guide");
        sharedPreferencesCount.edit().putBoolean("theme_preview_show_guide", state).apply();
    }

    public boolean getGuideViewShowFromSP()
    {
        SharedPreferences sharedPreferencesCount = SpUtils.getSharedPreferences("theme_preview_show_guide");
        // The default is false, so the first preview after install shows the guide image.
        return sharedPreferencesCount.getBoolean("theme_preview_show_guide", false) ;
    }


    @Override
    public void onBackPress(boolean isExistPWVerify) {
        // Only hides the preview container; the views added to it stay in place.
        mThemePreview.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onNumberPasswordChange(String passwordValue) {
        // 当输入一个数字并者几个数字之后，去掉引导文案
        if ( null != mGuideView ) {
            mGuideView.setVisibility(View.GONE);
        }

        // Each further digit after the fourth calls setError again and repositions the tip text.
        if( passwordValue.length() >= 4)//达到4位时，更新数字密码界面并显示提示
        {
            mLockPreView.setError();
            addTipsView();
        }
    }

    @Override
    public boolean isGraphicPasswordRight(String patternValue) {
        // Always returns false, so a pattern drawn in the preview is never accepted.
        return false;
    }
}
