/*
 * Shows one bucket of photos or videos in a grid, taken either from local (not yet encoded) media
 * or from the encoded store, and lets the user select items to encode, decode or delete. The
 * creation arguments fix the mode. loadData asks ModelHandle for the data, and handleFinish builds
 * the matching grid adapter from the result. An encode or decode run adds a MediaConfirmDialog
 * overlay whose progress fields mCurrent, mFileSum and mCodeFailedCount are updated by the model
 * callbacks; deletions go through a confirmation dialog to the host's OnImagesOperationListener.
 * While started, a broadcast receiver reloads the data, and results from the viewer activities are
 * dispatched in onActivityResult.
 */
package com.lanvanix.alock.mediavault.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.MediaConfirmDialog;
import com.lanvanix.alock.common.MediaConfirmDialogItem;
import com.lanvanix.alock.common.utils.DrawUtils;
import com.lanvanix.alock.common.widget.PageGridView;
import com.lanvanix.alock.mediavault.activities.MediaViewActivity;
import com.lanvanix.alock.mediavault.activities.PicShowActivity;
import com.lanvanix.alock.mediavault.activities.VideoShowActivity;
import com.lanvanix.alock.mediavault.activities.WallpaperCropActivity;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.Image;
import com.lanvanix.alock.model.bean.Video;
import com.lanvanix.alock.model.imps.BaseMediaModel;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.adapters.BaseMediaGridAdapter;
import com.lanvanix.alock.ui.adapters.EncodedMediaGridAdapter;
import com.lanvanix.alock.ui.adapters.LocalMediaGridAdapter;
import com.lanvanix.alock.ui.base.FragmentCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host activity must implement OnImagesOperationListener, because both the delete actions and
 * the result handling cast getActivity() to it.
 */
public class MediaViewFragment extends FragmentCompat implements
        MediaConfirmDialogItem.OnOKButtonClickListener,
        BaseMediaModel.OnDecodeListener,
        BaseMediaModel.OnEncodeListener,
        BaseModel.OnModelHandleListener,
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        BaseMediaGridAdapter.ItemCheckStateChangeListener {

    /**
     * Argument keys written by newInstance and read in onCreate; TYPE_TAG is also read from result
     * Intents in onActivityResult to choose the action.
     */
    private static final String TYPE_TAG = "type_tag";
    /**
     * Holds the bucket Image parcelable itself, which supplies the bucketId and bucketTitle used
     * across this class.
     */
    private static final String SOURCE_TAG = "id_tag";
    private static final String ENCODED_TAG = "encoded_tag";
    private static final String FROM_WALLPAPER = "from_wallpaper";

    /**
     * TYPE_PHOTOS or TYPE_VIDEOS; loadData treats any value other than TYPE_PHOTOS as videos.
     */
    private int mType;
    /**
     * When true, grid items and checked sources are encoded path strings; when false, they are
     * Image objects, which is why getCheckedSources results are cast to String[] or Image[].
     */
    private boolean mEncoded;
    /**
     * Picking mode: the edit panel is hidden and its buttons are never looked up, and photo taps
     * open WallpaperCropActivity instead of the viewer.
     */
    private boolean mFromWallpaper;

    private PageGridView mGridView;
    private BaseMediaGridAdapter mGridAdapter;
    /**
     * Identifies the bucket; handleFinish swaps it for the equal key in a freshly loaded encoded
     * map, so for videos it may end up holding a Video.
     */
    private Image mBucketImageSource;

    private View mEditPanel;
    private ImageView mSelectAllButton;
    private View mLockButton;
    private ImageView mDeleteButton;
    /**
     * Mirrors the select-all button's checked look; flipped by the button and kept in step with
     * item checks by onItemCheckStateChange.
     */
    private boolean mSelectAllChecked;
    private TextView mCounterText;

    private TextView mActionBarTitle;
    private ImageView mActionBarIndicator;
    private ImageView mActionBarEdit;

    private RelativeLayout mMediaViewContain;
    /**
     * Progress overlay, inflated anew for each encode or decode run and added over
     * mMediaViewContain; null until the first run.
     */
    private MediaConfirmDialog mCodeDialog;
    /**
     * Images whose encoding failed; their paths are passed to the local adapter whenever the grid
     * is rebuilt after a run with failures.
     */
    private List<Image> mCodeFailedList = new ArrayList<>();
    /**
     * Failures in the current run, reset when a run starts; a positive value also makes the OK
     * button reload the grid instead of closing.
     */
    private int mCodeFailedCount;
    /**
     * Items processed so far in the current run, counting successes and failures alike.
     */
    private int mCurrent;
    /**
     * Number of items selected for the current run, shown as the denominator of the progress
     * counter.
     */
    private int mFileSum;

    public static final int TYPE_PHOTOS = 0;
    public static final int TYPE_VIDEOS = 1;

    /**
     * Request code for every activity started from the grid; onActivityResult acts only on results
     * carrying this code.
     */
    public static final int VIEW_MEDIA = 132;

    /**
     * State set that shows the select-all button's checked drawable; passing null instead clears
     * it.
     */
    private static final int[] CHECK_STATE_SET = {android.R.attr.state_checked};

    /**
     * Leaves FROM_WALLPAPER unset, so onCreate reads it as false. The source must not be null,
     * since the action bar and local loads read its fields.
     */
    @NonNull
    public static MediaViewFragment newInstance(boolean encoded, int type, Image source) {
        Bundle args = new Bundle();
        args.putInt(TYPE_TAG, type);
        args.putParcelable(SOURCE_TAG, source);
        args.putBoolean(ENCODED_TAG, encoded);
        MediaViewFragment fragment = new MediaViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the other factory but also stores the wallpaper-picking flag.
     */
    @NonNull
    public static MediaViewFragment newInstance(boolean encoded, int type, Image source, boolean fromWallpaper) {
        Bundle args = new Bundle();
        args.putInt(TYPE_TAG, type);
        args.putParcelable(SOURCE_TAG, source);
        args.putBoolean(ENCODED_TAG, encoded);
        args.putBoolean(FROM_WALLPAPER, fromWallpaper);
        MediaViewFragment fragment = new MediaViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments and starts loading before any view exists; the data arrives later
     * through handleFinish.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mType = args.getInt(TYPE_TAG, TYPE_PHOTOS);
        mEncoded = args.getBoolean(ENCODED_TAG, false);
        mBucketImageSource = args.getParcelable(SOURCE_TAG);
        mFromWallpaper = args.getBoolean(FROM_WALLPAPER);

        loadData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_media_view, container, false);

        // Parent that the encode/decode overlay is added to, filling it.
        mMediaViewContain = (RelativeLayout) v.findViewById(R.id.media_view_contain);

        // setupActionBar reads mBucketImageSource, so onCreate must have restored it before this
        // point.
        setupGridView(v);
        setupActionBar(v);
        setupEditPanel(v);

        return v;
    }

    /**
     * Registering here and unregistering in onStop limits reloads to while the fragment is
     * started.
     */
    @Override
    public void onStart() {
        super.onStart();

        registerReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterReceiver();
    }

    /**
     * Null whenever no receiver is registered; the null checks below rely on this to avoid
     * registering twice or unregistering one that is gone.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Each broadcast of the image-modified action triggers a full reload, which replaces the
     * adapter.
     */
    private void registerReceiver() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadData();
                }
            };
            getActivity().registerReceiver(mReceiver, new IntentFilter("com.lanvanix.alock.ACTION_IMAGE_MODIFIED"));
        }
    }

    /**
     * Clearing the field lets the next onStart register a fresh receiver.
     */
    private void unregisterReceiver() {
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Encoded requests are not given a bucket id; handleFinish picks this bucket's list out of the
     * returned map. Local requests are filtered by bucketId. Results come back to this fragment as
     * the listener.
     */
    private void loadData() {
        if (mEncoded) {
            if (mType == TYPE_PHOTOS) {
                ModelHandle.getEncodeImage(this);
            } else {
                ModelHandle.getEncodeVideo(this);
            }
        } else {
            if (mType == TYPE_PHOTOS) {
                ModelHandle.getLocalImage(mBucketImageSource.bucketId, this);
            } else {
                ModelHandle.getLocalVideo(mBucketImageSource.bucketId, this);
            }
        }
    }

    /**
     * Only the click listener is set here; the adapter is attached later by handleFinish.
     */
    private void setupGridView(View rootView) {
        mGridView = (PageGridView) rootView.findViewById(R.id.media_grid);
        mGridView.setOnItemClickListener(this);
    }

    /**
     * The menu icon is set but made invisible, so only the back indicator can be tapped.
     */
    private void setupActionBar(View rootView) {
        View actionbar = rootView.findViewById(R.id.action_bar);
        mActionBarTitle = (TextView) actionbar.findViewById(R.id.actionbar_title);
        mActionBarEdit = (ImageView) actionbar.findViewById(R.id.actionbar_menu);
        mActionBarIndicator = (ImageView) actionbar.findViewById(R.id.actionbar_indicator);

        mActionBarIndicator.setImageResource(R.drawable.actionbar_back);

        mActionBarEdit.setOnClickListener(this);
        mActionBarIndicator.setOnClickListener(this);

        mActionBarEdit.setImageResource(R.drawable.actionbar_check);
        mActionBarEdit.setVisibility(View.INVISIBLE);
        mActionBarTitle.setText(mBucketImageSource.bucketTitle);
    }

    /**
     * In wallpaper mode the buttons and counter are never looked up and stay null, which
     * codeFileFailed guards against.
     */
    private void setupEditPanel(View rootView) {
        mEditPanel = rootView.findViewById(R.id.edit_panel);
        if (mFromWallpaper) {
            mEditPanel.setVisibility(View.INVISIBLE);
        } else {
            mSelectAllButton = (ImageView) mEditPanel.findViewById(R.id.edit_select_all);
            mLockButton = mEditPanel.findViewById(R.id.edit_lock);
            mDeleteButton = (ImageView) mEditPanel.findViewById(R.id.edit_delete);
            mCounterText = (TextView) mEditPanel.findViewById(R.id.counter_text);

            mSelectAllButton.setOnClickListener(this);
            mLockButton.setOnClickListener(this);
            mDeleteButton.setOnClickListener(this);

            // The icon shows what the lock button does here: the unlocked icon when it decodes,
            // the locked icon when it encodes.
            if (mEncoded) {
                ((ImageView) mLockButton.findViewById(R.id.lock_icon)).setImageResource(R.drawable.grid_unlocked);
            } else {
                ((ImageView) mLockButton.findViewById(R.id.lock_icon)).setImageResource(R.drawable.grid_locked);
            }
        }
    }

    /**
     * objects[0] is a Map from bucket (Image or Video) to encoded paths when mEncoded is set, and
     * a List<Image> otherwise. Results that arrive while the fragment is detached are dropped. A
     * new adapter is built on every call.
     */
    @Override
    public void handleFinish(Object... objects) {
        if (!isAdded()) {
            return;
        }

        if (mEncoded) {
            String[] sources = null;
            if (mType == TYPE_PHOTOS) {
                Map<Image, List<String>> sourceMap = (Map<Image, List<String>>) objects[0];
                Set<Image> keySet = sourceMap.keySet();

                Image[] currentKeys = new Image[keySet.size()];
                keySet.toArray(currentKeys);

                // Keeps the map's own instance of the bucket, so the "source" extra later passed
                // to the viewers carries the freshly loaded object.
                for (Image image : currentKeys) {
                    if (image.equals(mBucketImageSource)) {
                        mBucketImageSource = image;
                    }
                }

                List<String> sourceList = sourceMap.get(mBucketImageSource);
                // The bucket no longer has any encoded entries, so there is nothing to show and
                // the activity closes.
                if (sourceList == null) {
                    getActivity().finish();
                    return;
                }

                sources = new String[sourceList.size()];
                sourceList.toArray(sources);
            } else if (mType == TYPE_VIDEOS) {
                Map<Video, List<String>> sourceMap = (Map<Video, List<String>>) objects[0];
                Set<Video> keySet = sourceMap.keySet();

                Video[] currentKeys = new Video[keySet.size()];
                keySet.toArray(currentKeys);

                for (Video video : currentKeys) {
                    if (video.equals(mBucketImageSource)) {
                        mBucketImageSource = video;
                    }
                }

                List<String> sourceList = sourceMap.get(mBucketImageSource);
                if (sourceList == null) {
                    getActivity().finish();
                    return;
                }

                sources = new String[sourceList.size()];
                sourceList.toArray(sources);
            }

            // Reached only when mType is neither TYPE_PHOTOS nor TYPE_VIDEOS.
            if (sources == null) {
                getActivity().finish();
                return;
            }

            // The second argument is 1 for photos and 2 for videos, the same codes the local
            // adapters use below.
            if (mType == TYPE_PHOTOS)
                mGridAdapter = new EncodedMediaGridAdapter(getActivity(), 1, sources);
            else
                mGridAdapter = new EncodedMediaGridAdapter(getActivity(), 2, sources);
        } else {
            List<Image> sourceList = (List<Image>) objects[0];

            Image[] sources = new Image[sourceList.size()];
            sourceList.toArray(sources);

            if (mType == TYPE_PHOTOS) {
                // Wallpaper mode uses the flagged constructor and never passes failed paths.
                if (mFromWallpaper) {
                    mGridAdapter = new LocalMediaGridAdapter(getActivity(), 1, sources, true);
                } else {
                    // After a run with failures, the paths of images whose encoding failed go to
                    // the adapter along with the sources.
                    if (mCodeFailedCount > 0) {
                        int length = mCodeFailedList.size();
                        String[] failedPaths = new String[length];
                        for (int i = 0; i < length; i++) {
                            failedPaths[i] = mCodeFailedList.get(i).path;
                        }
                        mGridAdapter = new LocalMediaGridAdapter(getActivity(), 1, sources, failedPaths);
                    } else {
                        mGridAdapter = new LocalMediaGridAdapter(getActivity(), 1, sources);
                    }
                }

            } else {
                if (mCodeFailedCount > 0) {
                    int length = mCodeFailedList.size();
                    String[] failedPaths = new String[length];
                    for (int i = 0; i < length; i++) {
                        failedPaths[i] = mCodeFailedList.get(i).path;
                    }
                    mGridAdapter = new LocalMediaGridAdapter(getActivity(), 2, sources, failedPaths);
                } else {
                    mGridAdapter = new LocalMediaGridAdapter(getActivity(), 2, sources);
                }
            }
        }

        // Attaching the listener after the adapter keeps the counter and the select-all button in
        // step with item checks.
        mGridView.setAdapter(mGridAdapter);
        mGridAdapter.setItemCheckStateChangeListener(this);
    }

    /**
     * Any load error closes the hosting activity; the message is not used.
     */
    @Override
    public void handleError(String msg) {
        getActivity().finish();
    }

    /**
     * Logs a statistic with "2" for photos and "3" for videos. The viewer gets the tapped position
     * plus either the bucketId (local) or the bucket object (encoded).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StatisticsHelper.getInstance().uploadBehaviorStatistic("pb_viewer_ent", "", (mType == TYPE_PHOTOS ? "2" : "3"));
        switch (mType) {
            case TYPE_PHOTOS: {
                Class<BitmapDrawable> bitmapDrawableClass = BitmapDrawable.class;
                Drawable drawable = ((ImageView) view.findViewById(R.id.thumbnail)).getDrawable();
                // Only a thumbnail that already holds a BitmapDrawable opens anything; a tap on
                // any other drawable is ignored.
                if (bitmapDrawableClass.isInstance(drawable)) {
                    if (mFromWallpaper) {
                        Intent startCropActivity = new Intent();
                        startCropActivity.setClass(getActivity(), WallpaperCropActivity.class);
                        startCropActivity.putExtra("position", position);
                        startCropActivity.putExtra("bucketId", mBucketImageSource.bucketId);
                        startActivityForResult(startCropActivity, VIEW_MEDIA);
                    } else {
                        BitmapDrawable bitmapDraw = (BitmapDrawable) drawable;
                        Intent startpicbrowser = new Intent();
                        startpicbrowser.setClass(getActivity(), PicShowActivity.class);
                        startpicbrowser.putExtra("encoded", mEncoded);
                        startpicbrowser.putExtra("position", position);
                        if (mEncoded) {
                            startpicbrowser.putExtra("source", mBucketImageSource);
                        } else {
                            startpicbrowser.putExtra("bucketId", mBucketImageSource.bucketId);
                        }
                        // The scale-up animation starts from the tapped cell's top-left corner
                        // with a 110dp square, matching the thumbnail size passed here.
                        int size = DrawUtils.dip2px(getActivity(), 110.0F);
                        startActivityForResult(this, startpicbrowser, VIEW_MEDIA,
                                ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, size, size).toBundle());
                    }

                }
                break;
            }
            case TYPE_VIDEOS: {
                Intent startvideobrowser = new Intent();
                startvideobrowser.setClass(getActivity(), VideoShowActivity.class);
                startvideobrowser.putExtra("encoded", mEncoded);
                startvideobrowser.putExtra("position", position);
                if (mEncoded) {
                    startvideobrowser.putExtra("source", mBucketImageSource);
                } else {
                    startvideobrowser.putExtra("bucketId", mBucketImageSource.bucketId);
                }
                startActivityForResult(startvideobrowser, VIEW_MEDIA);
                break;
            }
        }
    }

    /**
     * Taps that arrive while the fragment is detached are ignored; otherwise the tapped view is
     * matched by identity to one of the action bar or edit panel controls.
     */
    @Override
    public void onClick(View v) {
        if (!isAdded()) {
            return;
        }

        if (v == mActionBarIndicator) {
            getActivity().onBackPressed();
        } else if (v == mSelectAllButton) {
            // Does nothing until data has loaded; otherwise it flips the state, checks or unchecks
            // every item and redraws.
            if (mGridAdapter != null) {
                mSelectAllChecked = !mSelectAllChecked;
                mSelectAllButton.setImageState(mSelectAllChecked ? CHECK_STATE_SET : null, true);

                mGridAdapter.selectAll(mSelectAllChecked);
                mGridAdapter.notifyDataSetChanged();
            }
        } else if (v == mLockButton) {
            // The lock button decodes in the encoded view and encodes in the local view.
            StatisticsHelper.getInstance().uploadBehaviorStatistic("pg_edit_add_click_send", "", (mType == TYPE_PHOTOS ? "2" : "3"));
            if (mEncoded) {
                performDecode();
            } else {
                performEncode();
            }
        } else if (v == mDeleteButton) {
            StatisticsHelper.getInstance().uploadBehaviorStatistic("pg_edit_store_delete_inside", "", (mType == TYPE_PHOTOS ? "2" : "3"));
            if (mEncoded) {
                performDeleteEncoded();
            } else {
                performDeleteLocal();
            }
        }
    }

    /**
     * Checked items here are encoded path strings, and an empty selection only shows a toast.
     * Counters are reset, the overlay is shown reading 0/N, and the model callbacks then advance
     * it.
     */
    private void performDecode() {
        if (mGridAdapter != null) {
            final String[] sources = (String[]) mGridAdapter.getCheckedSources();
            if (sources == null || sources.length == 0) {
                showNoSelectTip();
                return;
            }
            mFileSum = sources.length;
            mCurrent = 0;
            mCodeFailedCount = 0;
            mCodeDialog = (MediaConfirmDialog) LayoutInflater.from(getActivity()).inflate(R.layout.media_confirm_dialog, null);
            Rect rect = new Rect();
            mLockButton.getGlobalVisibleRect(rect);
            // The overlay animation starts at the top centre of the lock button; for example left
            // 100, right 300 and top 1500 give (200, 1500).
            int x = (rect.left + rect.right) / 2;
            int y = rect.top;
            mCodeDialog.setAnimationStartPosition(x, y);
            mCodeDialog.getItem().setButtonClickListener(this);
            mMediaViewContain.addView(mCodeDialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Passing false shows "0/" plus the total without counting an item.
            setCodeSuccessContent(false);
            if (mType == TYPE_PHOTOS) {
                ModelHandle.decodeImage(this, sources);
            } else {
                ModelHandle.decodeVideo(this, sources);
            }
        }
    }

    /**
     * Runs like performDecode but with Image objects; for videos each checked item is cast to
     * Video, so the video adapter must hold Video instances.
     */
    private void performEncode() {
        if (mGridAdapter != null) {
            final Image[] images = (Image[]) mGridAdapter.getCheckedSources();
            if (images == null || images.length == 0) {
                showNoSelectTip();
                return;
            }
            mFileSum = images.length;
            mCurrent = 0;
            mCodeFailedCount = 0;
            mCodeDialog = (MediaConfirmDialog) LayoutInflater.from(getActivity()).inflate(R.layout.media_confirm_dialog, null);
            Rect rect = new Rect();
            mLockButton.getGlobalVisibleRect(rect);
            int x = (rect.left + rect.right) / 2;
            int y = rect.top;
            mCodeDialog.setAnimationStartPosition(x, y);
            mCodeDialog.getItem().setButtonClickListener(this);
            mMediaViewContain.addView(mCodeDialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setCodeSuccessContent(false);
            if (mType == TYPE_PHOTOS) {
                ModelHandle.encodeImage(this, images);
            } else {
                Video[] videos = new Video[images.length];
                for (int i = 0; i < images.length; i++) {
                    // Copied into a typed Video array because encodeVideo takes Video[], not
                    // Image[].
                    videos[i] = (Video) images[i];
                }
                ModelHandle.encodeVideo(this, videos);
            }
        }
    }

    /**
     * After confirmation the host activity receives the checked encoded paths along with a
     * photo/video flag.
     */
    private void performDeleteEncoded() {
        if (mGridAdapter != null) {
            final String[] sources = (String[]) mGridAdapter.getCheckedSources();
            if (sources == null || sources.length == 0) {
                showNoSelectTip();
                return;
            }
            doOperation(R.string.confirm_delete_selected_medias_message, new Runnable() {
                @Override
                public void run() {
                    ((OnImagesOperationListener) getActivity()).onDeleteEncodedImages(mType == TYPE_PHOTOS, sources);
                }
            });
        }
    }

    /**
     * After confirmation the host activity receives the checked Image objects along with a
     * photo/video flag.
     */
    private void performDeleteLocal() {
        if (mGridAdapter != null) {
            final Image[] images = (Image[]) mGridAdapter.getCheckedSources();
            if (images == null || images.length == 0) {
                showNoSelectTip();
                return;
            }
            doOperation(R.string.confirm_delete_selected_medias_message, new Runnable() {
                @Override
                public void run() {
                    ((OnImagesOperationListener) getActivity()).onDeleteLocalImages(mType == TYPE_PHOTOS, images);
                }
            });
        }
    }

    private void showNoSelectTip() {
        Toast.makeText(getActivity(), R.string.no_pic_selected_tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * The message resource is shown as the dialog title; the task runs only on OK, and cancel just
     * closes the dialog.
     */
    private void doOperation(int msgId, final Runnable task) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(msgId);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                task.run();
            }
        });
        builder.show();
    }

    /**
     * Only rows that currently exist as child views are updated, so the adapter must apply the
     * same visibility to rows it creates later.
     */
    private void updateGridView() {
        if (mGridView != null) {
            int childCount = mGridView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = mGridView.getChildAt(i);
                View v = view.findViewById(R.id.checkbox);
                v.setVisibility(mGridAdapter.isInCheckMode() ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without data just reloads the grid. Otherwise the "type_tag" extra picks the
        // action.
        if (requestCode == VIEW_MEDIA && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                loadData();
            } else {
                // An unknown action value ends in the default branch, which throws
                // IllegalArgumentException.
                int type = data.getIntExtra(TYPE_TAG, MediaViewActivity.TYPE_VIEW_LOCAL_PHOTOS);
                switch (type) {
                    case MediaViewActivity.TYPE_ENCODE_MEDIAS: {
                        boolean isImages = data.getBooleanExtra("is_photos", true);
                        Parcelable[] source = data.getParcelableArrayExtra("images_source");

                        // Only the first element is type-checked; an empty or mistyped array
                        // closes the activity. System.arraycopy copies into a typed Image array
                        // and would throw ArrayStoreException on a later element that is not an
                        // Image.
                        if (source == null || source.length == 0 || !Image.class.isInstance(source[0])) {
                            getActivity().finish();
                            return;
                        }

                        Image[] sources = new Image[source.length];
                        System.arraycopy(source, 0, sources, 0, source.length);
                        ((OnImagesOperationListener) getActivity()).onEncodeImages(isImages, sources);
                        break;
                    }
                    case MediaViewActivity.TYPE_DECODE_MEDIAS: {
                        boolean isImages = data.getBooleanExtra("is_photos", true);
                        String[] sources = data.getStringArrayExtra("string_sources");

                        // A missing array closes the activity; an empty array is still passed on.
                        if (sources == null) {
                            getActivity().finish();
                            return;
                        }

                        ((OnImagesOperationListener) getActivity()).onDecodeImages(isImages, sources);
                        break;
                    }
                    case MediaViewActivity.TYPE_DELETE_LOCAL_MEDIAS: {
                        boolean isImages = data.getBooleanExtra("is_photos", true);
                        Parcelable[] source = data.getParcelableArrayExtra("images_source");

                        if (source == null || source.length == 0 || !Image.class.isInstance(source[0])) {
                            getActivity().finish();
                            return;
                        }

                        Image[] sources = new Image[source.length];
                        System.arraycopy(source, 0, sources, 0, source.length);
                        ((OnImagesOperationListener) getActivity()).onDeleteLocalImages(isImages, sources);
                        break;
                    }
                    case MediaViewActivity.TYPE_DELETE_ENCODED_MEDIAS: {
                        boolean isImages = data.getBooleanExtra("is_photos", true);
                        String[] sources = data.getStringArrayExtra("string_sources");

                        if (sources == null) {
                            getActivity().finish();
                            return;
                        }

                        ((OnImagesOperationListener) getActivity()).onDeleteEncodedImages(isImages, sources);
                        break;
                    }
                    // One int per grid position, where 1 marks it checked; for example [0, 1, 1]
                    // checks positions 1 and 2. Positions are only checked here, never unchecked.
                    case MediaViewActivity.TYPE_SELECTED_ENCODED_MEDIAS: {
                        int[] sources = data.getIntArrayExtra("string_sources");
                        if (sources != null) {
                            for (int i = 0; i < sources.length; i++) {
                                if (sources[i] == 1) {
                                    mGridAdapter.setChecked(i, true);
                                }
                            }
                            mGridAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    default:
                        throw new IllegalArgumentException("illegal type: " + mType);
                }
            }
        }
    }

    /**
     * Counter text: 150 checked shows "(99+)", 3 shows "(3)", and 0 shows a single space.
     * Select-all turns on when a check makes every item checked, and turns off when an uncheck
     * drops the count from all to all minus one; with 10 items, checking the tenth sets it and
     * unchecking one then clears it.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onItemCheckStateChange(int position, boolean checked) {
        int checkCount = mGridAdapter.getCheckedCount();

        if (checkCount > 99) {
            mCounterText.setText("(99+)");
        } else if (checkCount > 0) {
            mCounterText.setText("(" + checkCount + ")");
        } else {
            mCounterText.setText(" ");
        }

        if (checked && !mSelectAllChecked && checkCount == mGridAdapter.getCount()) {
            mSelectAllChecked = true;
            mSelectAllButton.setImageState(CHECK_STATE_SET, true);
        } else if (!checked && mSelectAllChecked && checkCount == (mGridAdapter.getCount() - 1)) {
            mSelectAllChecked = false;
            mSelectAllButton.setImageState(null, true);
        }
    }

    /**
     * Implemented by the host activity; local operations pass Image objects and encoded operations
     * pass path strings.
     */
    public interface OnImagesOperationListener {
        void onEncodeImages(boolean isImages, Image... sources);

        void onDecodeImages(boolean isImages, String... sources);

        void onDeleteLocalImages(boolean isImages, Image... sources);

        void onDeleteEncodedImages(boolean isImages, String... sources);
    }

    /**
     * False before the first run and after the overlay has been hidden by codeFileFailed.
     */
    public boolean getCodeConfirmDialogVisible() {
        boolean visible = (mCodeDialog != null && mCodeDialog.getVisibility() == View.VISIBLE);
        return visible;
    }

    /**
     * 显示处理成功内容
     */
    public void setCodeSuccessContent(boolean isAdd) {
        // False is used at the start of a run to show 0 without counting; each success passes
        // true. With 5 files and two successes the counter reads "2/" followed by "5".
        if (isAdd) {
            mCurrent++;
        }
        String mediaCounts = mCurrent + "/";
        String title = mEncoded ? getString(R.string.media_confirm_dialog_notice_decode) : getString(R.string.media_confirm_dialog_notice_encode);
        mCodeDialog.getItem().setMediaCountsStart(Color.parseColor("#666666"), mediaCounts);
        mCodeDialog.getItem().setMediaCountsEnd(String.valueOf(mFileSum));
        mCodeDialog.getItem().setCodeTitle(Color.parseColor("#1E8BF2"), title);
    }

    /**
     * 显示处理完成内容，有失败时显示失败数量
     */
    public void setCodeFinishedContent() {
        // Once a run ends, the counter area shows a message instead of numbers: the failure count
        // when any item failed, otherwise an encode- or decode-finished message, each in its own
        // colours.
        String title = getString(R.string.media_confirm_dialog_notice_completed);
        String contents;
        int mediaCountsColor;
        if (mCodeFailedCount > 0) {
            contents = getString(R.string.media_confirm_dialog_notice_code_failed, mCodeFailedCount);
            mediaCountsColor = Color.parseColor("#ED3519");
        } else {
            contents = mEncoded ? getString(R.string.media_confirm_dialog_notice_decode_finished) : getString(R.string.media_confirm_dialog_notice_encode_finished);
            mediaCountsColor = Color.parseColor("#787878");
        }
        int titleColor;
        if (mCodeFailedCount > 0) {
            titleColor = Color.parseColor("#FFAB40");
        } else {
            titleColor = Color.parseColor("#58AEFF");
        }
        mCodeDialog.getItem().setMediaCountsStart(mediaCountsColor, contents);
        mCodeDialog.getItem().setMediaCountsEnd("");
        mCodeDialog.getItem().setCodeTitle(titleColor, title);
    }

    /**
     * 加密或解密失败时更新进度
     */
    public void setCodeFailedContent() {
        // Failures also advance mCurrent, so the counter still reaches the total; for example 3
        // files with one failure end at 3/3 with one failure recorded.
        mCodeFailedCount++;
        mCurrent++;
        String title = mEncoded ? getString(R.string.media_confirm_dialog_notice_decode) : getString(R.string.media_confirm_dialog_notice_encode);
        String mediaCounts = mCurrent + "/";
        int mediaCountsColor = Color.parseColor("#666666");
        mCodeDialog.getItem().setMediaCountsStart(mediaCountsColor, mediaCounts);
        mCodeDialog.getItem().setMediaCountsEnd(String.valueOf(mFileSum));
        int titleColor = Color.parseColor("#1E8BF2");
        mCodeDialog.getItem().setCodeTitle(titleColor, title);
    }

    /**
     * Hides the overlay, reloads the grid and resets the select-all button and counter; the null
     * checks cover wallpaper mode, where those views were never looked up.
     */
    private void codeFileFailed() {
        mCodeDialog.setVisibility(View.GONE);
        loadData();
        if (mSelectAllButton != null) {
            mSelectAllChecked = false;
            mSelectAllButton.setImageState(null, true);
        }
        if (mCounterText != null) {
            mCounterText.setText(" ");
        }
    }

    /**
     * With failures the user stays to see the reloaded grid; without failures the activity closes.
     */
    @Override
    public void onOkButtonClick() {
        if (mCodeFailedCount > 0) {
            codeFileFailed();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onDecodeDeleteDir(String dir) {
    }

    /**
     * The activity check matters because setCodeFinishedContent calls getString, which needs an
     * attached fragment.
     */
    @Override
    public void onCodeAnimationFinished() {
        if (getActivity() != null) {
            setCodeFinishedContent();
        }
    }

    @Override
    public void onEncodeSuccess(Image image) {
        if (getActivity() != null) {
            setCodeSuccessContent(true);
        }
    }

    /**
     * The image is recorded even while detached so the next grid rebuild can mark it; only encode
     * failures are added to this list.
     */
    @Override
    public void onEncodeFail(Image image) {
        mCodeFailedList.add(image);
        if (getActivity() != null) {
            setCodeFailedContent();
        }
    }

    /**
     * Stops the overlay animation, passing true when any item failed so it can end differently;
     * the returned dirs are not used.
     */
    @Override
    public void onEncodeFinish(List<String> dirs) {
        if (mCodeFailedCount > 0) {
            mCodeDialog.getItem().stopCodeAnimation(true);
        } else {
            mCodeDialog.getItem().stopCodeAnimation(false);
        }
    }

    @Override
    public void onDecodeSuccess(String destinedPath) {
        if (getActivity() != null) {
            setCodeSuccessContent(true);
        }
    }

    /**
     * Counts the failure in the overlay; unlike encode failures, nothing is added to
     * mCodeFailedList.
     */
    @Override
    public void onDecodeFail(String source) {
        if (getActivity() != null) {
            setCodeFailedContent();
        }
    }

    /**
     * Stops the overlay animation the same way as onEncodeFinish, passing true when any decode
     * failed.
     */
    @Override
    public void onDecodeFinish() {
        if (mCodeFailedCount > 0) {
            mCodeDialog.getItem().stopCodeAnimation(true);
        } else {
            mCodeDialog.getItem().stopCodeAnimation(false);
        }
    }
}
