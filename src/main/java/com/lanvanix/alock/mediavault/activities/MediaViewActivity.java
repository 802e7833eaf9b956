/*
 * Hosts the media vault screens in one fragment container. The intent's type extra picks the first
 * fragment: a folder browser for local photos or videos, a viewer for a locked bucket, or a
 * progress fragment for an encode, decode or delete batch. Folder clicks and viewer actions come
 * back through the two listener interfaces and swap the container's fragment; only bucket clicks
 * go on the back stack. A broadcast receiver closes the activity when wallpaper cropping finishes.
 * mCurrentFragment tracks the viewer for back-key handling.
 */
package com.lanvanix.alock.mediavault.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.lanvanix.alock.R;
import com.lanvanix.alock.mediavault.fragments.MediaFolderFragment;
import com.lanvanix.alock.mediavault.fragments.MediaViewFragment;
import com.lanvanix.alock.mediavault.fragments.ProgressFragment;
import com.lanvanix.alock.model.bean.Image;
import com.lanvanix.alock.statistics.StatisticsHelper;

public class MediaViewActivity extends AppCompatActivity implements MediaFolderFragment.OnBucketClickListener, MediaViewFragment.OnImagesOperationListener {

    /**
     * Values for the TYPE_TAG extra. A missing extra means TYPE_VIEW_LOCAL_PHOTOS.
     */
    public static final int TYPE_VIEW_LOCAL_PHOTOS = 0x1;
    public static final int TYPE_VIEW_LOCAL_VIDEOS = 0x2;
    public static final int TYPE_VIEW_LOCKED_PHOTOS = 0x3;
    public static final int TYPE_VIEW_LOCKED_VIDEOS = 0x4;

    public static final int TYPE_ENCODE_MEDIAS = 0x5;
    public static final int TYPE_DECODE_MEDIAS = 0x6;

    public static final int TYPE_DELETE_LOCAL_MEDIAS = 0x9;
    public static final int TYPE_DELETE_ENCODED_MEDIAS = 11;

    public static final int TYPE_SELECTED_ENCODED_MEDIAS = 13;

    public static final String BUCKET_SOURCE_TAG = "bucket_index_tag";
    public static final String TYPE_TAG = "type_tag";
    public static final String IMAGE_SOURCES = "images_source";
    public static final String IS_PHOTOS = "is_photos";
    public static final String STRING_SOURCES = "string_sources";

    /**
     * When true, a bucket click opens the viewer with an extra true flag, and the new fragment is
     * not stored in mCurrentFragment.
     */
    public static final String FROM_WALLPAPER = "from_wallpaper";

    private int mType;
    private boolean mFromWallpaper;

    private Fragment mCurrentFragment;

    /**
     * Registered in onCreate and unregistered in onDestroy; the one action it matches closes the
     * activity.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.lanvanix.alocker.crop_wallpaper_finished".equals(action)) {
                MediaViewActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media_view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The enter transition stays paused until startPostponedEnterTransition is called for
            // this activity.
            postponeEnterTransition();
        }

        // The fragment is set up only on a fresh start; after recreation the fragment manager
        // restores it.
        mType = getIntent().getIntExtra(TYPE_TAG, TYPE_VIEW_LOCAL_PHOTOS);
        // Both extras are read on every create, even after recreation, because finish() and
        // onBucketClick depend on them.
        mFromWallpaper = getIntent().getBooleanExtra(FROM_WALLPAPER, false);
        if (savedInstanceState == null) {
            switch (mType) {
                // A usage statistic is sent only on a fresh start and only for the two local
                // browsing types.
                case TYPE_VIEW_LOCAL_PHOTOS:
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("pb_click_add_display", "", "2");
                    break;
                case TYPE_VIEW_LOCAL_VIDEOS:
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("pb_click_add_display", "", "3");
                    break;
                default:
                    break;
            }
            setupFragment();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanvanix.alocker.crop_wallpaper_finished");
        // Registration errors are swallowed, and so are unregistration errors in onDestroy. That
        // way a receiver that failed to register cannot crash teardown.
        try {
            this.registerReceiver(mBroadcastReceiver, intentFilter);
        } catch (Exception e) {
        }

    }

    private void setupFragment() {
        switch (mType) {
            case TYPE_VIEW_LOCAL_PHOTOS:
            case TYPE_VIEW_LOCAL_VIDEOS:
                setFragment(MediaFolderFragment.newInstance(mType));
                break;
            case TYPE_VIEW_LOCKED_PHOTOS:
                setFragment(MediaViewFragment.newInstance(true, 0,
                        (Image) getIntent().getParcelableExtra(BUCKET_SOURCE_TAG)));
                break;
            case TYPE_VIEW_LOCKED_VIDEOS:
                setFragment(MediaViewFragment.newInstance(true, 1,
                        (Image) getIntent().getParcelableExtra(BUCKET_SOURCE_TAG)));
                break;
            // Null or empty input, or a first element that is not an Image, closes the activity
            // and returns before any fragment is added. The elements are copied into Image[]
            // because the extra comes back as Parcelable[].
            case TYPE_ENCODE_MEDIAS:
                Intent intent = getIntent();
                boolean isPhotos = intent.getBooleanExtra(IS_PHOTOS, true);
                Parcelable[] parcelables = intent.getParcelableArrayExtra(IMAGE_SOURCES);
                if (parcelables == null || parcelables.length == 0
                        || !Image.class.isInstance(parcelables[0])) {
                    finish();
                    return;
                }
                Image[] images = new Image[parcelables.length];
                for (int i = 0; i < images.length; ++i)
                    images[i] = (Image) parcelables[i];
                setFragment(ProgressFragment.newEncodeInstance(isPhotos, images));
                break;
            case TYPE_DECODE_MEDIAS:
                intent = getIntent();
                isPhotos = intent.getBooleanExtra(IS_PHOTOS, true);
                String[] srcs = intent.getStringArrayExtra(STRING_SOURCES);
                if (srcs == null)
                    finish();
                setFragment(ProgressFragment.newDecodeInstance(isPhotos, srcs));
                break;
            case TYPE_DELETE_LOCAL_MEDIAS:
                intent = getIntent();
                isPhotos = intent.getBooleanExtra(IS_PHOTOS, true);
                Parcelable[] parcelables1 = intent.getParcelableArrayExtra(IMAGE_SOURCES);
                if (parcelables1 == null || parcelables1.length == 0
                        || !Image.class.isInstance(parcelables1[0])) {
                    finish();
                    return;
                }
                images = new Image[parcelables1.length];
                // Same copy as the encode case; System.arraycopy checks each element's type at
                // runtime.
                System.arraycopy(parcelables1, 0, images, 0, parcelables1.length);
                setFragment(ProgressFragment.newDeleteLocalInstance(isPhotos, images));
                break;
            case TYPE_DELETE_ENCODED_MEDIAS:
                intent = getIntent();
                isPhotos = intent.getBooleanExtra(IS_PHOTOS, true);
                String[] arrays = intent.getStringArrayExtra(STRING_SOURCES);
                if (arrays == null)
                    finish();
                setFragment(ProgressFragment.newDeleteEncodedInstance(isPhotos, arrays));
                break;
            default:
                // Any other type throws, including TYPE_SELECTED_ENCODED_MEDIAS, so callers must
                // pass one of the handled constants.
                throw new IllegalArgumentException("illegal type: " + mType);
        }
    }

    /**
     * Replaces without the back stack, so Back from the first fragment leaves the activity.
     */
    private void setFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mCurrentFragment = fragment;
        transaction.replace(R.id.media_view_fragment, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            this.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBucketClick(View view, int buckType, Image bucket) {
        // The type is mapped to an encrypted flag and a mode: 0 for photos, 1 for videos. For
        // example, TYPE_VIEW_LOCKED_VIDEOS gives true and 1, and any other type keeps false and 0.
        boolean isEncrypted = false;
        int interestMode = 0;
        switch (mType) {
            case TYPE_VIEW_LOCAL_PHOTOS:
                isEncrypted = false;
                interestMode = 0;
                break;
            case TYPE_VIEW_LOCAL_VIDEOS:
                isEncrypted = false;
                interestMode = 1;
                break;
            case TYPE_VIEW_LOCKED_PHOTOS:
                isEncrypted = true;
                interestMode = 0;
                break;
            case TYPE_VIEW_LOCKED_VIDEOS:
                isEncrypted = true;
                interestMode = 1;
                break;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mFromWallpaper) {
            transaction.replace(R.id.media_view_fragment, MediaViewFragment.newInstance(isEncrypted, interestMode, bucket, true));
        } else {
            mCurrentFragment = MediaViewFragment.newInstance(isEncrypted, interestMode, bucket);
            transaction.replace(R.id.media_view_fragment, mCurrentFragment);
        }
        // Added to the back stack, so Back returns to the folder list.
        transaction.addToBackStack("");
        transaction.commit();
    }

    @Override
    public void onEncodeImages(boolean isPhotos, Image... images) {
        // Progress fragments replace the container without the back stack and do not update
        // mCurrentFragment. The same holds for the three handlers below.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.media_view_fragment, ProgressFragment.newEncodeInstance(isPhotos, images));
        transaction.commit();
    }

    @Override
    public void onDecodeImages(boolean isPhotos, String... sources) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.media_view_fragment, ProgressFragment.newDecodeInstance(isPhotos, sources));
        transaction.commit();
    }

    @Override
    public void onDeleteEncodedImages(boolean isPhotos, String... encodedSrcPaths) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.media_view_fragment, ProgressFragment.newDeleteEncodedInstance(isPhotos, encodedSrcPaths));
        transaction.commit();
    }

    @Override
    public void onDeleteLocalImages(boolean isPhotos, Image... images) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.media_view_fragment, ProgressFragment.newDeleteLocalInstance(isPhotos, images));
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();

        // The closing animation is applied after super.finish(), and only for the two local
        // browsing types.
        if (mType == TYPE_VIEW_LOCAL_PHOTOS || mType == TYPE_VIEW_LOCAL_VIDEOS) {
            overridePendingTransition(0, R.anim.close_media_fold);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the viewer's confirm dialog is visible; in every other case the
        // default handling runs.
        if (mCurrentFragment != null && mCurrentFragment instanceof MediaViewFragment) {
            if (((MediaViewFragment) mCurrentFragment).getCodeConfirmDialogVisible()) {
                return;
            }
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
