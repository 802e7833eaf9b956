/*
 * Loads the photo or video folders once the activity exists and shows them in a grid. The result
 * and the view can arrive in either order: `mBuckets` is filled by the model callback and drawn at
 * once if the grid exists, otherwise `onCreateView` draws it later. A load error closes the host
 * activity, and the back indicator goes through the activity's back handling.
 */
package com.lanvanix.alock.mediavault.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.Image;
import com.lanvanix.alock.ui.adapters.LocalBucketGridAdapter;

import java.util.List;

/**
 * Lists the gallery's folders (MediaStore buckets) of photos or videos. Tapping a folder hands it
 * to the host activity, which must implement OnBucketClickListener.
 */
public class MediaFolderFragment extends Fragment implements BaseModel.OnModelHandleListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Argument key for the media type; read back in `onCreate`.
     */
    private static final String TYPE_TAG = "type_tag";

    /**
     * Same values as the grid adapters' types: 1 photos, 2 videos.
     */
    public static final int TYPE_PHOTOS = 1;
    public static final int TYPE_VIDEOS = 2;

    /**
     * Any value other than `TYPE_VIDEOS`, including a missing argument, is treated as photos for
     * loading, titles and the empty tip.
     */
    private int mType;
    /**
     * Null until the first load result; an empty array means the load finished with no folders.
     */
    private Image[] mBuckets;

    private GridView mGridView;
    private TextView mEmptyTip;
    private ImageView mActionBarIndicator;

    /**
     * The type travels in the arguments, so it is still there when the framework recreates the
     * fragment.
     */
    public static MediaFolderFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(TYPE_TAG, type);
        MediaFolderFragment fragment = new MediaFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through `newInstance`, as the arguments are read without a null check.
        mType = getArguments().getInt(TYPE_TAG, TYPE_PHOTOS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.media_folder_layout, container, false);
        mGridView = (GridView) v.findViewById(R.id.media_folder_grid);
        mEmptyTip = (TextView) v.findViewById(R.id.media_folder_empty);
        mActionBarIndicator = (ImageView) v.findViewById(R.id.media_folder_back);
        TextView title = (TextView) v.findViewById(R.id.media_folder_title);

        title.setText(mType == TYPE_VIDEOS ? R.string.tab_title_videos : R.string.tab_title_photos);
        mEmptyTip.setText(mType == TYPE_VIDEOS ? R.string.no_videos_tip : R.string.media_folder_no_photos);
        // Hidden until a result arrives, so the empty tip does not show while the load is still
        // running.
        mEmptyTip.setVisibility(View.GONE);
        mActionBarIndicator.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);

        // When the view is rebuilt after the data already came in, draw it now, because
        // `handleFinish` will not run again for it.
        if (mBuckets != null) {
            showBuckets();
        }
        // The host postpones its enter transition; the folder grid has no shared element, so it
        // is resumed at once.
        ActivityCompat.startPostponedEnterTransition(getActivity());
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every call to `onActivityCreated` starts a fresh load, so a recreated activity gets
        // current folders.
        loadData();
    }

    private void loadData() {
        if (mType == TYPE_VIDEOS) {
            // The result comes back through `handleFinish`, or through `handleError` on failure.
            ModelHandle.getLocalVideoGroup(this);
        } else {
            ModelHandle.getLocalImageGroup(this);
        }
    }

    /**
     * objects[0] is a List of one Image (or Video) per bucket, carrying bucketId, bucketTitle and
     * bucketChildCount.
     */
    @Override
    public void handleFinish(Object... objects) {
        // A result can come after the fragment was detached; it is dropped then, since
        // `getActivity()` would be null.
        if (!isAdded()) {
            return;
        }
        // Unchecked cast. A null list becomes an empty array, so the grid shows the empty tip
        // instead of staying blank.
        List<Image> list = (List<Image>) objects[0];
        if (list == null) {
            mBuckets = new Image[0];
        } else {
            mBuckets = new Image[list.size()];
            list.toArray(mBuckets);
        }
        // Before `onCreateView` the grid is null, and `onCreateView` draws the stored buckets
        // instead.
        if (mGridView != null) {
            showBuckets();
        }
    }

    private void showBuckets() {
        // A new adapter is built on each draw rather than updating the old one.
        mGridView.setAdapter(new LocalBucketGridAdapter(getActivity(), mType, mBuckets));
        // For example, zero buckets shows the tip and three buckets hide it.
        mEmptyTip.setVisibility(mBuckets.length == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void handleError(String msg) {
        // Any load error closes the whole host activity.
        if (isAdded()) {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps that come before data or at a stale position. The host must implement
        // `OnBucketClickListener`, or the cast below throws.
        if (mBuckets == null || position >= mBuckets.length) {
            return;
        }
        ((OnBucketClickListener) getActivity()).onBucketClick(view, mType, mBuckets[position]);
    }

    @Override
    public void onClick(View v) {
        if (isAdded() && v == mActionBarIndicator) {
            getActivity().onBackPressed();
        }
    }

    /**
     * `buckType` is this fragment's `mType`, one of `TYPE_PHOTOS` or `TYPE_VIDEOS`.
     */
    public interface OnBucketClickListener {
        void onBucketClick(View view, int buckType, Image bucket);
    }
}
