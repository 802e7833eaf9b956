/*
 * Shows store wallpapers in a preview pager and drives a download, apply and delete cycle for the
 * item on the current page. The arguments carry a list of ContentResourceBean and a start index,
 * and mResourceBean tracks the current page. updateButton asks StoreDownloadManager for that
 * item's DownloadStatus, caches the local path once it is downloaded, and picks which of the
 * download/check button, delete button and progress text are visible. The click listener acts on
 * that cached status, so clicks are ignored until updateButton has run. A download listener
 * registered in onCreate and removed in onDestroy updates the progress text and refreshes the
 * buttons when the current item's download finishes or fails.
 */
package com.lanvanix.alock.store.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.util.Log;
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
import com.lanvanix.alock.store.DownloadManager;
import com.lanvanix.alock.store.DownloadManager.DownloadTask;
import com.lanvanix.alock.store.StoreDownloadManager;
import com.lanvanix.alock.store.StoreDownloadManager.DownloadStatus;
import com.lanvanix.alock.store.StoreDownloadManager.DownloadType;
import com.lanvanix.alock.store.data.bean.ContentInfoBean;
import com.lanvanix.alock.store.data.bean.ContentResourceBean;
import com.lanvanix.alock.store.ui.DownloadProgressHelper;
import com.lanvanix.alock.wallpaper.WallpaperManager;

import java.util.ArrayList;

public class OnlineWallpaperDetailFragment extends BaseWallpaperDetailFragment {

    /**
     * Private arguments key for the wallpaper list; both newInstance overloads write it.
     */
    private static final String CONTENT_EXTRA = "content_extra";

    public static final String WALLPAPER_ONLINE_CLICK_POSITION = "wallpaper_online_click_position";

    private ArrayList<ContentResourceBean> mResourceBeanList;

    private ContentResourceBean mResourceBean;

    private ImageButton mDeleteBtn;

    private ImageButton mDownloadBtn;

    private TextView mDownloadingTip;

    private int mClickedItem;

    /**
     * Status last read by updateButton; null until it first runs, which makes the click listener
     * return early.
     */
    private DownloadStatus mDownloadStatus;

    /**
     * Local file path, assigned only when the status is DOWNLOADED or APPLY; apply and delete
     * return immediately while it is null.
     */
    private String mDownloadedPath;

    /**
     * Created in setupButtons; onStop calls cancelProgress on it, so setupButtons has to run
     * before the fragment stops.
     */
    private DownloadProgressHelper mDownloadProgressHelper;

    /**
     * Title view kept from setupActionBar so page changes can retitle it; stays null if the
     * opening item had no content info.
     */
    private TextView mWallpaperName;

    /**
     * Single-item form: wraps the bean in a one-element list and starts at index 0.
     */
    public static OnlineWallpaperDetailFragment newInstance(ContentResourceBean bean){
        OnlineWallpaperDetailFragment fragment = new OnlineWallpaperDetailFragment();
        Bundle args = new Bundle();
        ArrayList<ContentResourceBean> list = new ArrayList<>();
        list.add(bean);
        args.putParcelableArrayList(CONTENT_EXTRA, list);
        args.putInt(WALLPAPER_ONLINE_CLICK_POSITION, 0);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * position must be a valid index into bean, because onCreate calls get with it unchecked.
     */
    public static OnlineWallpaperDetailFragment newInstance(ArrayList<ContentResourceBean> bean,int position) {
        OnlineWallpaperDetailFragment fragment = new OnlineWallpaperDetailFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(CONTENT_EXTRA, bean);
        args.putInt(WALLPAPER_ONLINE_CLICK_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mDownloadStatus==null){
                return;
            }
            if(mDeleteBtn == v){
                delete();
            } else if (mDownloadBtn == v) {
                // DOWNLOADING needs no action since the progress text stands in for the button;
                // APPLY only reminds the user.
                if(DownloadStatus.UN_DOWNLOAD == mDownloadStatus){
                    download();
                }else if(DownloadStatus.DOWNLOADING == mDownloadStatus){
                    //do nothing..
                }else if(DownloadStatus.DOWNLOADED == mDownloadStatus){
                    apply();
                }else if(DownloadStatus.APPLY == mDownloadStatus){
                    ToastUtils.toastShort(R.string.already_applied_tip);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The list is assigned inside the test; with no arguments or list the activity is finished
        // and setup stops, so getPreviewCount returns 0.
        if(args==null||(mResourceBeanList = args.<ContentResourceBean>getParcelableArrayList(CONTENT_EXTRA)) ==null){
            getActivity().finish();
            return;
        }
        mClickedItem = args.getInt(WALLPAPER_ONLINE_CLICK_POSITION);
        mResourceBean = mResourceBeanList.get(mClickedItem);
        // Registered here and removed in onDestroy, so download callbacks stop reaching this
        // fragment after it is destroyed.
        StoreDownloadManager.getInstance().addDownloadListener(mOnDownloadListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StoreDownloadManager.getInstance().removeDownloadListener(mOnDownloadListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPreviewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ContentInfoBean bean = null;
                if (mResourceBeanList != null && mResourceBeanList.size() > position) {
                    bean = mResourceBeanList.get(position).contentInfoBean;
                }
                // Reports the swipe with the item's mapId and pkgName, or nulls when the position
                // lies beyond the list.
                StatisticsHelper.getInstance().uploadCommerceStatistics("cli_preview_slide", bean == null ? null : bean.mapId + "", "1", "2", bean == null ? null : bean.pkgName);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }



    @Override
    public void onStart(){
        super.onStart();
        // Re-reading the status on every start picks up downloads that finished or failed while
        // the fragment was stopped.
        updateButton();
    }



    @Override
    public void onStop() {
        super.onStop();
        // Stops the progress animation when the fragment leaves the screen.
        mDownloadProgressHelper.cancelProgress();
    }

    @Override
    public void setupActionBar(TextView wallpaperName, TextView wallpaperAuthor) {
        // The store name replaces the title and the author line is removed; the title view is kept
        // only when content info exists.
        if(mResourceBean.contentInfoBean != null){
            wallpaperName.setText(mResourceBean.contentInfoBean.name);
            wallpaperAuthor.setVisibility(View.GONE);
            mWallpaperName = wallpaperName;
        }
    }

    @Override
    public void setupPreview(final LoaderImage preview, int position, final ContentLoadingProgressBar progressBar) {
        final ContentResourceBean resourceBean = mResourceBeanList.get(position);
        // Tagging the bar with the download URL lets a finished load hide only the bar of the page
        // it belongs to.
        progressBar.setTag(resourceBean.contentInfoBean.downUrl);
        preview.setImageURI(resourceBean.contentInfoBean.downUrl, false, new ImageLoaderManager.OnImageLoaderListener() {
            @Override
            public void onLoadFinish(Bitmap bitmap, String url) {
                Log.e("rowan","image load finish");
                if(url.equals(progressBar.getTag())){
                    progressBar.hide();
                }

            }
        });

    }

    @Override
    public void setupButtons(LinearLayout buttonContent) {
        // All three controls are added here, but their visibility, icons and click listeners are
        // set only by updateButton.
        mDownloadBtn = addImageButton();
        mDeleteBtn = addImageButton();
        mDownloadingTip = addButton();
        mDownloadingTip.setClickable(false);
        mDownloadProgressHelper = new DownloadProgressHelper(mDownloadingTip);
    }


    @Override
    public int getPreviewCount() {
        return mResourceBeanList== null?0:mResourceBeanList.size();
    }

    @Override
    public void setViewPageCurrentItem() {
        mPreviewPager.setCurrentItem(mClickedItem);
    }

    @Override
    public void upDateButtons(int position, LinearLayout buttonContent) {
        // Moves the button target to the newly shown page and retitles the action bar before
        // refreshing the buttons.
        mResourceBean = mResourceBeanList.get(position);
        if (mResourceBean.contentInfoBean != null && mWallpaperName != null) {
            mWallpaperName.setText(mResourceBean.contentInfoBean.name);
        }
        updateButton();
    }

    private void updateButton(){
        // getString and getResources need an attached fragment, and download callbacks can arrive
        // after detach, so nothing runs then.
        if (!isAdded()) {
            return;
        }
        // Status is looked up by download URL and the wallpaper download type.
        mDownloadStatus = StoreDownloadManager.getInstance().getDownloadStatus(mResourceBean.contentInfoBean.downUrl, DownloadType.WALLPAPER);
        if(DownloadStatus.DOWNLOADED == mDownloadStatus || DownloadStatus.APPLY == mDownloadStatus){
            mDownloadedPath = StoreDownloadManager.getInstance().getDownloadPath(mResourceBean.contentInfoBean.downUrl, DownloadType.WALLPAPER);
        }
        // A null or UNKNOWN status is treated like UN_DOWNLOAD and shows the download icon.
        if(mDownloadStatus == null || (DownloadStatus.UNKNOWN == mDownloadStatus||DownloadStatus.UN_DOWNLOAD == mDownloadStatus)){
            mDownloadBtn.setVisibility(View.VISIBLE);
            mDeleteBtn.setVisibility(View.GONE);
            mDownloadingTip.setVisibility(View.GONE);
            mDownloadBtn.setOnClickListener(mOnClickListener);
            mDownloadBtn.setImageResource(R.drawable.panel_download);
        }else if(DownloadStatus.DOWNLOADING == mDownloadStatus){
            mDownloadBtn.setVisibility(View.GONE);
            mDeleteBtn.setVisibility(View.GONE);
            mDownloadingTip.setVisibility(View.VISIBLE);
            // The text restarts at 0 percent before the helper begins animating.
            mDownloadingTip.setText(getString(R.string.some_percent,0));
            mDownloadProgressHelper.startProgress(null,10000);
        }else if(DownloadStatus.DOWNLOADED == mDownloadStatus){
            mDownloadBtn.setVisibility(View.VISIBLE);
            mDeleteBtn.setVisibility(View.VISIBLE);
            mDownloadingTip.setVisibility(View.GONE);
            mDownloadBtn.setOnClickListener(mOnClickListener);
            mDeleteBtn.setOnClickListener(mOnClickListener);
            mDownloadBtn.setImageResource(R.drawable.panel_check);
            mDeleteBtn.setImageResource(R.drawable.icon_delete);
        }else if(DownloadStatus.APPLY == mDownloadStatus){
            mDownloadBtn.setVisibility(View.VISIBLE);
            mDeleteBtn.setVisibility(View.VISIBLE);
            mDownloadingTip.setVisibility(View.GONE);
            mDownloadBtn.setOnClickListener(mOnClickListener);
            mDeleteBtn.setOnClickListener(mOnClickListener);
            mDownloadBtn.setImageResource(R.drawable.panel_check);
            mDeleteBtn.setImageResource(R.drawable.icon_delete);
        }
    }

    /**
     * Receives callbacks for every download; finish and error act only when the task URL equals
     * the current item's downUrl.
     */
    private DownloadManager.OnDownloadListener mOnDownloadListener = new DownloadManager.OnDownloadListener() {
        @Override
        public void downloadFinish(DownloadTask downloadTask) {
            if (mResourceBean != null && mResourceBean.contentInfoBean != null && mResourceBean.contentInfoBean.downUrl.equals(downloadTask.downloadUrl)) {
                // Statistics, the finishing animation and the refresh run in the posted Runnable;
                // updateButton waits for the animation end, so the progress text completes before
                // the buttons change.
                post(new Runnable() {
                    @Override
                    public void run() {
                        StatisticsHelper.getInstance().uploadCommerceStatistics("b000", "" + mResourceBean.contentInfoBean.mapId, "1", "2", mResourceBean.contentInfoBean.pkgName);
                        mDownloadProgressHelper.finishProgress(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ToastUtils.toastShort(mResourceBean.contentInfoBean.name + " " + LockerApp.getInstance().getResources().getString(R.string.theme_download_successful_tip));
                                updateButton();
                            }
                        });
                    }
                });
                // Sets the percent to 100 straight away, before the posted Runnable runs.
                mDownloadProgressHelper.setPercent(100);
            }
        }

        @Override
        public void downloadError(DownloadTask downloadTask) {
            if (mResourceBean.contentInfoBean.downUrl.equals(downloadTask.downloadUrl)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toastShort(mResourceBean.contentInfoBean.name + " " + LockerApp.getInstance().getResources().getString(R.string.wallpaper_download_failed_tip));
                        updateButton();
                    }
                });
            }
        }

        @Override
        public void downloading(DownloadTask downloadTask, float progress) {
            // Converts a fraction to a whole percent by truncation, e.g. 0.427f gives 42.
            mDownloadProgressHelper.setPercent((int) (progress * 100));
        }
    };


    /**
     * The download is requested first so that updateButton reads the manager's new status and can
     * show the progress text; the toast comes last.
     */
    private void download(){
        StatisticsHelper.getInstance().uploadCommerceStatistics("a000", mResourceBean.contentInfoBean.mapId + "", "1", "2", mResourceBean.contentInfoBean.pkgName);
        StoreDownloadManager.getInstance().download(mResourceBean.contentInfoBean.downUrl, DownloadType.WALLPAPER);
        updateButton();
        mDownloadProgressHelper.startProgress(null,10000);
        ToastUtils.toastShort(getResources().getString(R.string.wallpaper_start_download_tip));
    }

    private void apply(){
        // Nothing can be applied until updateButton has cached a local path.
        if(mDownloadedPath == null ){
            return;
        }
        StatisticsHelper.getInstance().uploadCommerceStatistics("i000", mResourceBean.contentInfoBean.mapId + "", "1", "2", mResourceBean.contentInfoBean.pkgName);
        WallpaperManager.saveDefaultWallpaperBg(mDownloadedPath);
        ToastUtils.toastShort(R.string.apply_successful);
        // Refreshes the buttons from the status the manager reports after the new background is
        // saved.
        updateButton();
        //如果锁为默认，提示用户
        if (!"com.lanvanix.alock".equals(mDownloadedPath) && !TextUtils.isEmpty(mDownloadedPath) ) {
            // With the primary account active, the current account is switched to id 3 and a toast
            // tells the user why.
            if (LockerAccountManager.getInstance().isPrimaryAccount()) {
                LockerAccountManager.getInstance().setCurrentAccount(3, true);
                Toast.makeText(getActivity(), R.string.auto_change_to_general_tip, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void delete(){
        if(mDownloadedPath == null ){
            return;
        }
        // Only on success does the callback toast, refresh the buttons, clear the saved default if
        // it named this file, and report; a failure only shows a toast.
        WallpaperManager.deleteWallpaper(mDownloadedPath, new WallpaperManager.OnWallpaperDeleteFinishListener() {
            @Override
            public void onFinish(boolean isSuccessful) {
                if (isSuccessful) {
                    ToastUtils.toastShort(R.string.delete_success_tip);
                    updateButton();
                    // The saved default is cleared only when it names the downloaded file just
                    // removed.
                    if (mDownloadedPath.equals(WallpaperManager.getDefaultWallpaper())) {
                        WallpaperManager.clearDefaultWallpaperBg();
                    }
                    StatisticsHelper.getInstance().uploadCommerceStatistics(
                            "delete", mResourceBean.contentInfoBean.mapId + "", "1", "2", mResourceBean.contentInfoBean.pkgName);
                } else {
                    ToastUtils.toastShort(R.string.delete_fail_tip);
                }
            }
        });
    }


}
