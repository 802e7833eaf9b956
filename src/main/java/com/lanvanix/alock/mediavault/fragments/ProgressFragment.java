/*
 * The factories store an operation code, a media kind and either gallery items or vault paths in
 * the arguments. `onCreate` unpacks them, counts the items and calls the matching `ModelHandle`
 * method at once, before any view exists. The model then reports each item through the listener
 * methods, which advance shared counters, and its finish callback ends the run. Views come and go
 * independently: they are cleared in `onDestroyView`, counting continues meanwhile, and
 * `onCreateView` redraws from the counters.
 */
package com.lanvanix.alock.mediavault.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvanix.alock.R;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.Image;
import com.lanvanix.alock.model.bean.Video;
import com.lanvanix.alock.model.imps.BaseMediaModel;

import java.util.List;

/**
 * Runs one bulk operation (hide, restore, delete from the gallery or delete from the vault) on
 * the given photos or videos while showing its progress. When every item is done it broadcasts
 * ACTION_PROGRESS_END, so the vault tabs reload, and closes the host activity.
 */
public class ProgressFragment extends Fragment implements
        BaseMediaModel.OnEncodeListener,
        BaseMediaModel.OnDecodeListener,
        BaseMediaModel.OnDeleteLocalListener,
        BaseMediaModel.OnDeleteEncodeListener {

    /**
     * Sent after every run, including an empty run and one where items failed.
     */
    public static final String ACTION_PROGRESS_END = "com.lanvanix.alock.ACTION_PROGRESS_END";

    private static final String OPERATION_TAG = "operation_tag";
    private static final String IS_PHOTOS_TAG = "is_photos_tag";
    private static final String IMAGES_TAG = "images_tag";
    private static final String PATHS_TAG = "paths_tag";

    /**
     * Stored in the arguments; an unknown code ends the run at once in `startOperation`.
     */
    private static final int OPERATION_ENCODE = 1;
    private static final int OPERATION_DECODE = 2;
    private static final int OPERATION_DELETE_LOCAL = 3;
    private static final int OPERATION_DELETE_ENCODED = 4;

    private int mOperation;
    private boolean mIsPhotos;
    /**
     * Only encode and delete-local fill `mImages`, while decode and delete-encoded fill `mPaths`;
     * the other array stays null.
     */
    private Image[] mImages;
    private String[] mPaths;

    /**
     * Item count from whichever array is present, used as the progress bar's maximum.
     */
    private int mTotal;
    /**
     * `mCurrent` counts every reported item, success or failure, and `mFailedCount` counts only
     * the failures.
     */
    private int mCurrent;
    private int mFailedCount;
    /**
     * Makes `finishOperation` run at most once, even if it is reached from both an empty start and
     * a finish callback.
     */
    private boolean mFinished;

    private TextView mTitleText;
    private ProgressBar mProgressBar;
    private TextView mCountText;

    /**
     * Encode and delete-local take gallery items, while decode and delete-encoded take vault
     * paths.
     */
    public static ProgressFragment newEncodeInstance(boolean isPhotos, Image[] images) {
        return newInstance(OPERATION_ENCODE, isPhotos, images, null);
    }

    public static ProgressFragment newDecodeInstance(boolean isPhotos, String[] sources) {
        return newInstance(OPERATION_DECODE, isPhotos, null, sources);
    }

    public static ProgressFragment newDeleteLocalInstance(boolean isPhotos, Image[] images) {
        return newInstance(OPERATION_DELETE_LOCAL, isPhotos, images, null);
    }

    public static ProgressFragment newDeleteEncodedInstance(boolean isPhotos, String[] sources) {
        return newInstance(OPERATION_DELETE_ENCODED, isPhotos, null, sources);
    }

    /**
     * Both arrays are always stored, and the unused one is null.
     */
    private static ProgressFragment newInstance(int operation, boolean isPhotos, Image[] images, String[] paths) {
        Bundle args = new Bundle();
        args.putInt(OPERATION_TAG, operation);
        args.putBoolean(IS_PHOTOS_TAG, isPhotos);
        args.putParcelableArray(IMAGES_TAG, images);
        args.putStringArray(PATHS_TAG, paths);
        ProgressFragment fragment = new ProgressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes, so the running operation reports to the same
        // instance and is not started twice.
        setRetainInstance(true);

        Bundle args = getArguments();
        mOperation = args.getInt(OPERATION_TAG);
        mIsPhotos = args.getBoolean(IS_PHOTOS_TAG, true);
        // The bundle hands back a `Parcelable[]`, not an `Image[]`, so the elements are cast one
        // by one; casting the array itself would throw.
        Parcelable[] parcelables = args.getParcelableArray(IMAGES_TAG);
        if (parcelables != null) {
            mImages = new Image[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                mImages[i] = (Image) parcelables[i];
            }
        }
        mPaths = args.getStringArray(PATHS_TAG);

        // For example, three images give 3, and a bundle with neither array gives 0.
        mTotal = (mImages != null) ? mImages.length : (mPaths != null ? mPaths.length : 0);
        // Started here rather than in a view callback, so it runs once per retained instance and
        // does not wait for the layout.
        startOperation();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.media_progress_layout, container, false);
        mTitleText = (TextView) v.findViewById(R.id.media_progress_title);
        mProgressBar = (ProgressBar) v.findViewById(R.id.media_progress_bar);
        mCountText = (TextView) v.findViewById(R.id.media_progress_count);

        // Both delete operations share the deleting title.
        switch (mOperation) {
            case OPERATION_ENCODE:
                mTitleText.setText(R.string.media_confirm_dialog_notice_encode);
                break;
            case OPERATION_DECODE:
                mTitleText.setText(R.string.media_confirm_dialog_notice_decode);
                break;
            default:
                mTitleText.setText(R.string.media_progress_deleting);
                break;
        }
        // With 5 items and 2 reported, the bar is at 2 of 5 and the text reads "2/5".
        mProgressBar.setMax(mTotal);
        // Restores the counters already reached when the view is rebuilt mid-run.
        updateProgress();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that progress reported while no view exists is counted but not drawn into a
        // detached layout.
        mTitleText = null;
        mProgressBar = null;
        mCountText = null;
    }

    private void startOperation() {
        // An empty selection skips the model and closes the host activity straight away.
        if (mTotal == 0) {
            finishOperation();
            return;
        }
        switch (mOperation) {
            case OPERATION_ENCODE:
                if (mIsPhotos) {
                    ModelHandle.encodeImage(this, mImages);
                } else {
                    // Video selections must hold `Video` objects, or `toVideos` throws
                    // `ClassCastException`.
                    ModelHandle.encodeVideo(this, toVideos(mImages));
                }
                break;
            case OPERATION_DECODE:
                if (mIsPhotos) {
                    ModelHandle.decodeImage(this, mPaths);
                } else {
                    ModelHandle.decodeVideo(this, mPaths);
                }
                break;
            case OPERATION_DELETE_LOCAL:
                if (mIsPhotos) {
                    ModelHandle.deleteLocalImage(this, mImages);
                } else {
                    ModelHandle.deleteLocalVideo(this, toVideos(mImages));
                }
                break;
            case OPERATION_DELETE_ENCODED:
                if (mIsPhotos) {
                    ModelHandle.deleteEncodeImage(this, mPaths);
                } else {
                    ModelHandle.deleteEncodeVideo(this, mPaths);
                }
                break;
            // An unrecognised operation finishes with nothing done and no failures.
            default:
                finishOperation();
                break;
        }
    }

    /**
     * An `Image[]` cannot be cast to `Video[]` even when every element is a `Video`, so a new
     * array is filled element by element.
     */
    private static Video[] toVideos(Image[] images) {
        Video[] videos = new Video[images.length];
        for (int i = 0; i < images.length; i++) {
            videos[i] = (Video) images[i];
        }
        return videos;
    }

    /**
     * Called once per item by the success and fail callbacks. For example, 5 items with 1 failure
     * end with `mCurrent` 5 and `mFailedCount` 1.
     */
    private void onItemDone(boolean success) {
        mCurrent++;
        if (!success) {
            mFailedCount++;
        }
        updateProgress();
    }

    /**
     * Either view may be null before `onCreateView` or after `onDestroyView`.
     */
    private void updateProgress() {
        if (mProgressBar != null) {
            mProgressBar.setProgress(mCurrent);
        }
        if (mCountText != null) {
            mCountText.setText(mCurrent + "/" + mTotal);
        }
    }

    private void finishOperation() {
        if (mFinished) {
            return;
        }
        // Set before the activity check, so a finish that arrives while detached is not carried
        // out later.
        mFinished = true;
        Context context = getActivity();
        if (context == null) {
            return;
        }
        // Delete failures get a general message; encode and decode failures show how many items
        // failed, for example 2.
        if (mFailedCount > 0) {
            if (mOperation == OPERATION_DELETE_LOCAL || mOperation == OPERATION_DELETE_ENCODED) {
                Toast.makeText(context, R.string.delete_fail_tip, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, getString(R.string.media_confirm_dialog_notice_code_failed, mFailedCount),
                        Toast.LENGTH_SHORT).show();
            }
        }
        // Sent whether or not items failed, so the vault tabs reload for any partial change.
        context.sendBroadcast(new Intent(ACTION_PROGRESS_END));
        getActivity().finish();
    }

    @Override
    public void onEncodeSuccess(Image image) {
        onItemDone(true);
    }

    @Override
    public void onEncodeFail(Image image) {
        onItemDone(false);
    }

    /**
     * The group list from the encoder is not used here.
     */
    @Override
    public void onEncodeFinish(List<String> groups) {
        finishOperation();
    }

    @Override
    public void onDecodeSuccess(String path) {
        onItemDone(true);
    }

    @Override
    public void onDecodeFail(String path) {
        onItemDone(false);
    }

    /**
     * Directory callbacks are not items, so they leave the counters unchanged.
     */
    @Override
    public void onDecodeDeleteDir(String path) {
    }

    @Override
    public void onDecodeFinish() {
        finishOperation();
    }

    @Override
    public void onDeleteLocalSuccess(String path) {
        onItemDone(true);
    }

    @Override
    public void onDeleteLocalFail(String path) {
        onItemDone(false);
    }

    @Override
    public void onDeleteLocalFinish() {
        finishOperation();
    }

    @Override
    public void onDeleteEncodeSuccess(String path) {
        onItemDone(true);
    }

    @Override
    public void onDeleteEncodeFail(String path) {
        onItemDone(false);
    }

    @Override
    public void onDeleteEncodeDir(String path) {
    }

    @Override
    public void onDeleteEncodeFinish() {
        finishOperation();
    }
}
