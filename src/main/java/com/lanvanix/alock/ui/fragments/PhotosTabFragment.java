/*
 * Shows the locked photo folders as a grid. While started, it listens for a progress-end broadcast
 * and requests the encoded images from ModelHandle, and each broadcast requests them again.
 * Results arrive in handleFinish as a map from a bucket Image to its file list. A changed map
 * rebuilds the adapter with buckets sorted newest first, toggles the empty tip and the photo-vault
 * function. A worker thread then compares each bucket's image count with the counts kept from the
 * previous load and marks grown buckets as new on the UI thread. Tapping a bucket clears its mark
 * and opens MediaViewActivity, with a shared-element transition from the cover on Lollipop and
 * later.
 */
package com.lanvanix.alock.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.account.AdvancedFuncManager;
import com.lanvanix.alock.common.widget.scoring.ScoringManager;
import com.lanvanix.alock.mediavault.activities.MediaViewActivity;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.Image;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.adapters.BaseBucketGridAdapter;
import com.lanvanix.alock.ui.adapters.EncodedBucketGridAdapter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotosTabFragment extends TabFragment implements BaseModel.OnModelHandleListener {
    /**
     * Transition name given to the tapped cover view and passed with the activity options, linking
     * it to the opened activity.
     */
    public static final String SHARE_VIEW_NAME_PHOTOS_TAB_FRAGMENT = "share_view_name_photo_tab_fragment";
    /**
     * Per-bucket image counts from the previous load, keyed by bucketId. Being static, it outlives
     * fragment instances. It is null until the first load, which marks nothing as new.
     */
    private static LongSparseArray<Integer> sPreBucketInfo;
    private View mContentView;
    /**
     * Last map shown. It is compared with each new result to decide between a redraw and a
     * rebuild.
     */
    private Map<Image, List<String>> mEncodeImages;
    /**
     * Buckets in grid order, so a grid position indexes this array directly.
     */
    private Image[] mSources;
    private BaseBucketGridAdapter mGridAdapter;
    private GridView mGridView;
    private View mEmptyTip;
    /**
     * Non-null only while registered, which pairs registration in onStart with unregistration in
     * onStop.
     */
    private BroadcastReceiver mReceiver;

    @Override
    public void onStart() {
        super.onStart();
        registerReceiver();
        ModelHandle.getEncodeImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver();
    }

    private void registerReceiver() {
        // The null check prevents a second registration if onStart runs again before onStop.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ModelHandle.getEncodeImage(PhotosTabFragment.this);
                }
            };
            getActivity().registerReceiver(mReceiver, new IntentFilter("com.lanvanix.alock.ACTION_PROGRESS_END"));
        }
    }

    private void unregisterReceiver() {
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // The content view is reused once created, so the grid and its adapter outlive view
        // recreation.
        if (mContentView != null) {
            rootView = mContentView;
        } else {
            rootView = inflater.inflate(R.layout.fragment_photos_videos, container, false);
            mGridView = (GridView) rootView.findViewById(R.id.photos_grid);
            mGridView.setOnItemClickListener(mOnBucketClickListener);
            mEmptyTip = rootView.findViewById(R.id.error_message);
            mContentView = rootView;
        }
        return rootView;
    }

    @Override
    public void handleFinish(Object... objects) {
        // The result can arrive after the fragment is detached. In that case it is dropped.
        if (isAdded()) {
            Map<Image, List<String>> images = (Map<Image, List<String>>) objects[0];
            // Null and empty both count as empty. This drives both the photo-vault function and
            // the empty tip.
            boolean hasEmpty = images == null || images.isEmpty();
            if (hasEmpty) {
                AdvancedFuncManager.getInstance().removeFunction(AdvancedFuncManager.FUNCTION_PHOTO_VAULT);
            } else {
                AdvancedFuncManager.getInstance().addFunction(AdvancedFuncManager.FUNCTION_PHOTO_VAULT);
            }
            // An equal map only redraws. mGridAdapter exists here because mEncodeImages becomes
            // non-null only in the rebuild branch, which always creates an adapter.
            if (mEncodeImages != null && mEncodeImages.equals(images)) {
                mGridAdapter.notifyDataSetChanged();
            } else {

                mEncodeImages = images;

                Image[] imageBuckets;
                if (mEncodeImages != null && mEncodeImages.size() != 0) {
                    Set<Image> imageSet = mEncodeImages.keySet();
                    Iterator<Image> ii = imageSet.iterator();
                    // Removing through the key set iterator also removes the entry from the map,
                    // so sources and encodeImages stay consistent.
                    while (ii.hasNext()) {
                        Image image = ii.next();
                        if (image == null) {
                            ii.remove();
                        }
                    }
                    imageBuckets = new Image[imageSet.size()];
                    imageSet.toArray(imageBuckets);
                    // newest bucket first
                    Arrays.sort(imageBuckets, new Comparator<Image>() {
                        @Override
                        public int compare(Image image, Image image2) {
                            // Sorts by addDate descending. Example: addDate 200 and 100 give 100 -
                            // 200 = -100, so the bucket added at 200 comes first.
                            return (int) (image2.addDate - image.addDate);
                        }
                    });
                    mSources = imageBuckets;
                    mGridAdapter = new EncodedBucketGridAdapter(getActivity(), 1, imageBuckets);
                    mGridView.setAdapter(mGridAdapter);
                } else {
                    // An empty array gives an empty grid and an mSources of length 0.
                    imageBuckets = new Image[0];
                    mSources = imageBuckets;
                    mGridAdapter = new EncodedBucketGridAdapter(getActivity(), 1, imageBuckets);
                    mGridView.setAdapter(mGridAdapter);
                }
                if (!hasEmpty) {
                    mEmptyTip.setVisibility(View.GONE);
                } else {
                    mEmptyTip.setVisibility(View.VISIBLE);
                }

                // mark buckets whose image count grew since the last load as new
                final Image[] sources = mSources;
                // Local copies tie the worker thread to this load even if a later load replaces
                // the fields.
                final Map<Image, List<String>> encodeImages = mEncodeImages;
                final BaseBucketGridAdapter adapter = mGridAdapter;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (sources != null && encodeImages != null) {
                            // On the first load in the process, counts are only recorded and
                            // nothing is marked.
                            if (sPreBucketInfo != null) {
                                LongSparseArray<Integer> mBucketInfoList = new LongSparseArray<>(sources.length);
                                final boolean[] newStates = new boolean[sources.length];
                                for (int i = 0; i < sources.length; i++) {
                                    // A bucket is new when it had no previous count or its count
                                    // grew. Example: 3 before and 5 now marks it. 5 before and 3
                                    // now does not.
                                    int nowCount = encodeImages.get(sources[i]).size();
                                    Integer preCount = sPreBucketInfo.get(sources[i].bucketId);
                                    if (preCount == null || preCount < nowCount) {
                                        newStates[i] = true;
                                    }
                                    // The new array replaces the old one entirely, so buckets that
                                    // disappeared drop out of the comparison next time.
                                    mBucketInfoList.put(sources[i].bucketId, nowCount);
                                }
                                // The marks are set and the grid is redrawn on the UI thread.
                                LockerApp.postRunInUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {
                                            for (int i = 0; i < newStates.length; i++) {
                                                if (newStates[i]) {
                                                    adapter.setNewState(i, true);
                                                }
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                        ScoringManager.getInstance().tryShowLike(1, getActivity());
                                    }
                                });
                                // Stored from the worker thread right after posting the UI update,
                                // so the next load compares against these counts.
                                sPreBucketInfo = mBucketInfoList;
                            } else {
                                LongSparseArray<Integer> mBucketInfoList = new LongSparseArray<>(sources.length);
                                for (int i = 0; i < sources.length; i++) {
                                    // A missing file list counts as 0 images.
                                    mBucketInfoList.put(sources[i].bucketId, encodeImages.get(sources[i]) == null ? 0 : encodeImages.get(sources[i]).size());
                                }
                                sPreBucketInfo = mBucketInfoList;
                            }
                        }
                    }
                }).start();
            }

        }
    }

    @Override
    public void handleError(String errorMessage) {
        // A load failure closes the host activity.
        getActivity().finish();
    }

    private AdapterView.OnItemClickListener mOnBucketClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            //行为统计
            StatisticsHelper.getInstance().uploadBehaviorStatistic("pb_click_folder", "", "2");

            // Opening a bucket clears its new mark so it no longer shows as new on the grid.
            mGridAdapter.setNewState(position, false);
            Intent intent = new Intent(getActivity(), MediaViewActivity.class);
            intent.putExtra("type_tag", MediaViewActivity.TYPE_VIEW_LOCKED_PHOTOS);
            // Passes the tapped bucket's Image, looked up by grid position in mSources.
            intent.putExtra("bucket_index_tag", mSources[position]);
            // setTransitionName and scene transition animations need API 21. Older versions start
            // the activity plainly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View coverView = view.findViewById(R.id.cover);
                coverView.setTransitionName(SHARE_VIEW_NAME_PHOTOS_TAB_FRAGMENT);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), coverView, SHARE_VIEW_NAME_PHOTOS_TAB_FRAGMENT);
                ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
            } else {
                startActivity(intent);
            }
        }
    };
}
