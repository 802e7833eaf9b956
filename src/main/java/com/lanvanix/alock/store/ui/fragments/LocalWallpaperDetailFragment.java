/*
 * Shows wallpapers stored on the device in the preview pager supplied by the base detail fragment,
 * with an apply button and, for wallpapers that are not the bundled default, a delete button.
 * onCreate reads the list and the starting index from the arguments and caches the selected item's
 * path in mWallpaperPath. upDateButtons replaces that path with the one at the page position it is
 * given, and apply and delete act on whatever path it holds. A path starting with the app's
 * android.resource prefix marks the bundled default: it previews from a drawable and gets no
 * delete button. Applying and deleting each send a broadcast with their own action.
 */
package com.lanvanix.alock.store.ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvanix.alock.R;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.common.utils.ToastUtils;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.common.widget.LoaderImage;
import com.lanvanix.alock.model.bean.WallPaperBean;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.wallpaper.WallpaperManager;

import java.util.ArrayList;

public class LocalWallpaperDetailFragment extends BaseWallpaperDetailFragment {

    /**
     * Private arguments key for the wallpaper list; only newInstance writes it.
     */
    private static final String CONTENT_EXTRA = "content_extra";

    public static final String WALLPAPER_CLICK_POSITION = "wallpaper_click_position";

    private ArrayList<WallPaperBean> mWallpaper;

    /**
     * Path targeted by the apply and delete buttons; set in onCreate and replaced on each
     * upDateButtons call.
     */
    private String mWallpaperPath;

    private ImageButton mDeleteBtn;

    private ImageButton mDownloadBtn;

    /**
     * Index of the item tapped to open this screen; setViewPageCurrentItem uses it to start the
     * pager there.
     */
    private int mClickedItem;

    private ImageLoaderManager mImgLoaderMg;

    /**
     * The list and index travel in the arguments Bundle so they survive fragment recreation;
     * position must be a valid index into bean, because onCreate calls get with it without a
     * bounds check.
     */
    public static LocalWallpaperDetailFragment newInstance(ArrayList<WallPaperBean> bean, int position) {
        LocalWallpaperDetailFragment fragment = new LocalWallpaperDetailFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(CONTENT_EXTRA, bean);
        args.putInt(WALLPAPER_CLICK_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are matched by reference; while mDeleteBtn is still null it can never equal
            // the clicked view.
            if (mDeleteBtn == v) {
                delete();
            } else if (mDownloadBtn == v) {
                apply();
                // The finished broadcast is sent after apply returns, whether or not apply
                // switched the account.
                Intent intent =new Intent();
                intent.setAction("com.lanvanix.alocker.set_wallpaper_finished");
                getActivity().sendBroadcast(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The list is assigned inside the test; with no arguments or no list the host activity is
        // finished and setup stops, leaving mWallpaper null, which getPreviewCount turns into zero
        // pages.
        if (args == null || (mWallpaper = args.<WallPaperBean>getParcelableArrayList(CONTENT_EXTRA)) == null) {
            getActivity().finish();
            return;
        }
        // getInt yields 0 when the key is absent, so a missing position opens the first item.
        mClickedItem = args.getInt(WALLPAPER_CLICK_POSITION);
        mWallpaperPath = mWallpaper.get(mClickedItem).getWallPaperPath();
        mImgLoaderMg = ImageLoaderManager.getInstance();
    }

    @Override
    public void setupActionBar(TextView wallpaperName, TextView wallpaperAuthor) {
        // Local wallpapers carry no title or author, so both views are hidden once a path was
        // resolved.
        if (mWallpaperPath != null) {
            wallpaperName.setVisibility(View.INVISIBLE);
            wallpaperAuthor.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setupPreview(final LoaderImage preview, int position, final ContentLoadingProgressBar progressBar) {
        Bitmap bitmap = null;
        String wallPaperPath = mWallpaper.get(position).getWallPaperPath();
        // The tag marks which path this view should show now, so a slow load finishing after the
        // view was reused for another page is ignored; the "url" suffix matches the key given to
        // the loader.
        preview.setTag(wallPaperPath + "url");
        // The bundled default is drawn from a resource drawable instead of being loaded from its
        // path.
        if (wallPaperPath.startsWith("android.resource://com.lanvanix.alock/")) {
            preview.setImageResource(R.drawable.locker_default_bg);

        } else {

            // A non-null return is shown at once below; the listener sets its bitmap only when the
            // key it reports still equals the view's tag, e.g. "/x.jpgurl" against "/x.jpgurl".
            bitmap = mImgLoaderMg.loadImageBitmap(wallPaperPath + "url", wallPaperPath, false, new ImageLoaderManager.OnImageLoaderListener() {
                @Override
                public void onLoadFinish(Bitmap bitmap, String url) {

                    if(url.equals(preview.getTag())) {
                        preview.setImageBitmap(bitmap);
                    }
                    progressBar.hide();
                }
            }, null);

        }
        if (bitmap != null) {
            preview.setImageBitmap(bitmap);
        }
        // The bar is hidden here on every branch, without waiting for the listener.
        progressBar.hide();
    }

    @Override
    public void setupButtons(LinearLayout buttonContent) {
        mDownloadBtn = addImageButton();
        mDownloadBtn.setOnClickListener(mOnClickListener);
        mDownloadBtn.setImageResource(R.drawable.panel_check);
        // The delete button is created only for non-default wallpapers; updateButtonState creates
        // it later if the user swipes to one.
        Boolean isDefaultWallpaper = mWallpaperPath.startsWith("android.resource://com.lanvanix.alock/");
        if (!isDefaultWallpaper) {
            mDeleteBtn = addImageButton();
            mDeleteBtn.setOnClickListener(mOnClickListener);
            mDeleteBtn.setImageResource(R.drawable.icon_delete);
        }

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
                String contentUuid = null;
                if (mWallpaper != null && mWallpaper.size() > position) {
                    contentUuid = mWallpaper.get(position).getWallPaperPath();
                }

                StatisticsHelper.getInstance().uploadCommerceStatistics("cli_preview_slide", contentUuid, "2", "2", null);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int getPreviewCount() {
        return mWallpaper == null ? 0 : mWallpaper.size();
    }

    @Override
    public void setViewPageCurrentItem() {
        mPreviewPager.setCurrentItem(mClickedItem);
    }

    @Override
    public void upDateButtons(int position, LinearLayout buttonContent) {
        mWallpaperPath = mWallpaper.get(position).getWallPaperPath();
        updateButtonState();
    }


    /**
     * Example: the opening item is the default, so setupButtons made no delete button; swiping to
     * a stored wallpaper creates and appends it here; swiping back sets it GONE instead of
     * removing it.
     */
    public void updateButtonState() {
        Boolean isDefaultWallpaper = mWallpaperPath.startsWith("android.resource://com.lanvanix.alock/");
        if (isDefaultWallpaper) {
            if (mDeleteBtn != null) {
                mDeleteBtn.setVisibility(View.GONE);
            }
        } else {
            if (mDeleteBtn == null) {
                mDeleteBtn = addImageButton();
                mDeleteBtn.setOnClickListener(mOnClickListener);
                mDeleteBtn.setImageResource(R.drawable.icon_delete);
            } else {
                mDeleteBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private void apply() {
        StatisticsHelper.getInstance().uploadCommerceStatistics(
            "i000", "", "2", "2", "");

        // Stores this path as the default lock background.
        WallpaperManager.saveDefaultWallpaperBg(mWallpaperPath);
        ToastUtils.toastShort(R.string.apply_successful);
        //如果局部锁为默认，提示用户
        if (!"com.lanvanix.alock".equals(mWallpaperPath) && !TextUtils.isEmpty(mWallpaperPath)) {
            // With the primary account active, the current account is switched to id 3 and a toast
            // tells the user why.
            if (LockerAccountManager.getInstance().isPrimaryAccount()) {
                LockerAccountManager.getInstance().setCurrentAccount(3, true);
                Toast.makeText(getActivity(), R.string.auto_change_to_general_tip, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * After WallpaperManager reports back, the callback closes the activity, broadcasts the
     * deletion, clears the saved default if it named this path, and records statistics.
     */
    private void delete() {
        WallpaperManager.deleteWallpaper(mWallpaperPath, new WallpaperManager.OnWallpaperDeleteFinishListener() {
            @Override
            public void onFinish(boolean isSuccessful) {
                ToastUtils.toastShort(R.string.delete_success_tip);
                getActivity().finish();
                Intent intent =new Intent();
                intent.setAction("com.lanvanix.alocker.del_wallpaper_finished");
                getActivity().sendBroadcast(intent);
                if(mWallpaperPath.equals(WallpaperManager.getDefaultWallpaper())){
                    WallpaperManager.clearDefaultWallpaperBg();
                }
                String pkgName = null;
                StatisticsHelper.getInstance().uploadCommerceStatistics(
                    "delete", pkgName + "", "2", "2", mWallpaperPath);

            }
        });
    }


}
