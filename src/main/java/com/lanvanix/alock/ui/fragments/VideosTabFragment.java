/*
 * Shows encrypted videos as a grid of buckets and marks the buckets whose encrypted count grew
 * since the last load. onStart registers a receiver and asks ModelHandle for the encrypted-video
 * map. Both that request and each progress-end broadcast deliver the result to handleFinish, which
 * sorts the videos, rebuilds the adapter only when the map changed, and toggles the empty tip. A
 * worker thread then compares per-bucket counts with the static sPreBucketInfo and posts the marks
 * back to the UI thread. onStop drops the receiver, and a grid click clears the mark and opens
 * MediaViewActivity for that video.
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
import android.widget.TextView;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.account.AdvancedFuncManager;
import com.lanvanix.alock.common.widget.scoring.ScoringManager;
import com.lanvanix.alock.mediavault.activities.MediaViewActivity;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.Video;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.adapters.BaseBucketGridAdapter;
import com.lanvanix.alock.ui.adapters.EncodedBucketGridAdapter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 加密视频Tab
 */

public class VideosTabFragment extends TabFragment implements BaseModel.OnModelHandleListener {

    /**
     * Inflated once and kept, so onCreateView returns the same hierarchy and does not rebuild the
     * grid or its listener when the fragment's view is recreated.
     */
    private View mContentView;
    private View mEmptyTip;

    private GridView mGridView;
    private BroadcastReceiver mReceiver;
    /**
     * Last map passed to handleFinish, keyed by video with its list of encoded paths; compared
     * with Map.equals to skip rebuilding when nothing changed.
     */
    private Map<Video, List<String>> mEncodeImages;
    private BaseBucketGridAdapter mGridAdapter;
    /**
     * Videos in grid order; index i matches adapter position i, which the click listener and the
     * new-state marks rely on.
     */
    private Video[] mSources;

    /**
     * Per-bucket encoded counts from the previous load, keyed by bucketId. Being static, it
     * outlives this fragment instance, so marks compare against whatever load ran last in the
     * process; null until the first load finishes.
     */
    private static LongSparseArray<Integer> sPreBucketInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView;
        if (mContentView != null) {
            contentView = mContentView;
        } else {
            contentView = inflater.inflate(R.layout.fragment_photos_videos, container, false);
            mGridView = (GridView) contentView.findViewById(R.id.photos_grid);
            mGridView.setOnItemClickListener(mOnBucketClickListener);

            // The layout's error view is reused as the empty tip, with a video icon above the
            // text.
            mEmptyTip = contentView.findViewById(R.id.error_message);
            ((TextView) mEmptyTip).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_videos_tip_icon, 0, 0);
            ((TextView) mEmptyTip).setText(R.string.no_videos_tip);

            mContentView = contentView;
        }

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        registerReceiver();
        // The result arrives later in handleFinish or handleError.
        ModelHandle.getEncodeVideo(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver();
    }

    private void registerReceiver() {
        // The guard keeps a repeated call from registering a second receiver before
        // unregisterReceiver clears the field.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reloads the map after a progress-end broadcast, so newly encrypted videos
                    // appear while the tab is started.
                    ModelHandle.getEncodeVideo(VideosTabFragment.this);
                }
            };
            getActivity().registerReceiver(mReceiver, new IntentFilter("com.lanvanix.alock.ACTION_PROGRESS_END"));
        }
    }

    private void unregisterReceiver() {
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            // Cleared so the next registerReceiver call creates and registers a fresh receiver.
            mReceiver = null;
        }
    }

    @Override
    public void handleFinish(Object... args) {
        // The result can land after the fragment is detached, when getActivity would return null;
        // it is dropped then.
        if (!isAdded()) {
            return;
        }

        Map<Video, List<String>> encodeImages = (Map<Video, List<String>>) args[0];

        // Null and empty maps are treated alike: both remove the vault function, show the empty
        // tip and get an empty adapter.
        boolean isEmpty = encodeImages == null || encodeImages.isEmpty();

        // 更新 高级功能 Tab的表示
        if (isEmpty) {
            // FUNCTION_VIDEO_VAULT is listed only while at least one encrypted video exists.
            AdvancedFuncManager.getInstance().removeFunction(AdvancedFuncManager.FUNCTION_VIDEO_VAULT);
        } else {
            AdvancedFuncManager.getInstance().addFunction(AdvancedFuncManager.FUNCTION_VIDEO_VAULT);
        }

        // Same contents: only redraw, keeping the current adapter and any marks already set on it.
        if (mEncodeImages != null && mEncodeImages.equals(encodeImages)) {
            // 如果数据没有变化 直接更新GridItem状态信息
            mGridAdapter.notifyDataSetChanged();
        } else {
            mEncodeImages = encodeImages;
            if (mEncodeImages != null && mEncodeImages.size() != 0) {

                // 排序
                Set<Video> sourcesSet = mEncodeImages.keySet();
                Video[] sources = new Video[sourcesSet.size()];
                sourcesSet.toArray(sources);
                // Newest first: comparing addDate 100 (lhs) with 200 (rhs) returns 100, so the
                // video added at 200 sorts ahead.
                Arrays.sort(sources, new Comparator<Video>() {
                    @Override
                    public int compare(Video lhs, Video rhs) {
                        return (int) (rhs.addDate - lhs.addDate);
                    }
                });

                mSources = sources;
                // A fresh adapter replaces the old one, so marks set on the previous adapter are
                // lost until the worker sets them again.
                mGridAdapter = new EncodedBucketGridAdapter(getActivity(), 2, sources);
                mGridView.setAdapter(mGridAdapter);
            } else {
                // An empty array rather than null lets the worker loop and the click listener run
                // on a zero-length source list.
                mSources = new Video[0];
                mGridAdapter = new EncodedBucketGridAdapter(getActivity(), 2, mSources);
                mGridView.setAdapter(mGridAdapter);
            }

            if (!isEmpty) {
                mEmptyTip.setVisibility(View.GONE);
            } else {
                mEmptyTip.setVisibility(View.VISIBLE);
            }

            // 设置红点位置。子线程中跑。
            final Video[] sources = mSources;
            final BaseBucketGridAdapter adapter = mGridAdapter;
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (sPreBucketInfo != null) {
                        // 遍历 找出有更新的位置，并设置其Grid Item的状态
                        LongSparseArray<Integer> nowBucketInfo = new LongSparseArray<>(sources.length);
                        final boolean[] newStates = new boolean[sources.length];
                        for (int i = 0; i < sources.length; i++) {
                            Video video = sources[i];
                            if (video != null) {
                                List<String> encoded = encodeImages.get(video);
                                if (encoded != null) {
                                    int nowCount = encoded.size();
                                    Integer preCount = sPreBucketInfo.get(sources[i].bucketId);
                                    // A bucket is marked when it was absent last time or now holds
                                    // more files: previous 3 and now 5 marks it; previous 5 and
                                    // now 5 or 4 does not.
                                    if (preCount == null || preCount < nowCount) {
                                        newStates[i] = true;
                                    }
                                    // Only buckets with a non-null list are recorded, so a bucket
                                    // missing here counts as new on the next load.
                                    nowBucketInfo.put(sources[i].bucketId, nowCount);
                                }
                            }
                        }

                        // The marks are set and the grid is redrawn on the UI thread.
                        LockerApp.postRunInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 执行在UI线程中
                                if (adapter != null) {
                                    for (int i = 0; i < newStates.length; i++) {
                                        if (newStates[i]) {
                                            adapter.setNewState(i, true);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                // Runs whenever a previous snapshot existed, even if no bucket was
                                // marked.
                                ScoringManager.getInstance().tryShowLike(1, getActivity());
                            }
                        });

                        // Replaced from the worker thread after posting, so the next load compares
                        // against these counts.
                        sPreBucketInfo = nowBucketInfo;
                    } else {
                        // 没有状态数据，不显示红点，但需要更新当前状态到 sPreBucketInfo 中，用于下一次使用
                        LongSparseArray<Integer> nowBucketInfo = new LongSparseArray<>(sources.length);
                        // First load: counts are recorded without marks, so nothing shows as new
                        // until a later load finds a bucket that grew.
                        for (int i = 0; i < sources.length; i++) {
                            nowBucketInfo.put(sources[i].bucketId, encodeImages.get(sources[i]).size());
                        }

                        sPreBucketInfo = nowBucketInfo;
                    }
                }
            }).start();
        }
    }

    @Override
    public void handleError(String errorMsg) {
        // Any load error closes the whole host activity, not just this tab.
        getActivity().finish();
    }

    private AdapterView.OnItemClickListener mOnBucketClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StatisticsHelper.getInstance().uploadBehaviorStatistic("pb_click_folder", "", "3");
            // Clears the mark before opening, so the bucket no longer shows as new on return.
            mGridAdapter.setNewState(position, false);

            Intent intent = new Intent(getActivity(), MediaViewActivity.class);
            intent.putExtra("type_tag", MediaViewActivity.TYPE_VIEW_LOCKED_VIDEOS);
            // mSources is indexed by grid position, so the tapped bucket's Video is the one passed
            // on.
            intent.putExtra("bucket_index_tag", mSources[position]);

            // Shared-element transitions need Lollipop or later; older versions get a plain
            // activity start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View sharedElement = view.findViewById(R.id.cover);
                String shareViewName = "share_view_name_photo_tab_fragment";
                // The name set on the cover must equal the one passed to
                // makeSceneTransitionAnimation below.
                sharedElement.setTransitionName(shareViewName);

                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        sharedElement, shareViewName);

                ActivityCompat.startActivity(getActivity(), intent, optionsCompat.toBundle());
            } else {
                startActivity(intent);
            }
        }
    };
}
