/*
 * Plays a list of videos full screen: plain videos from one media bucket, or the encoded files
 * that belong to one source Video, depending on the "encoded" intent extra. onCreate asks
 * ModelHandle for the list, and handleFinish fills the path lists and calls play() at the index
 * from "position". The MediaController's next and previous buttons move mSelected and play again.
 * The encode button pauses playback, lays a MediaConfirmDialog over the screen and starts encoding
 * or decoding one file; the model callbacks update the dialog's counter through mCurrent,
 * mCodeFailedCount and mFileSum until the OK button closes the activity.
 */
package com.lanvanix.alock.mediavault.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.MediaConfirmDialog;
import com.lanvanix.alock.common.MediaConfirmDialogItem;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.Image;
import com.lanvanix.alock.model.bean.Video;
import com.lanvanix.alock.model.imps.BaseMediaModel;
import com.lanvanix.alock.statistics.StatisticsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 视频播放界面
 * 
 *
 */
public class VideoShowActivity extends Activity implements MediaConfirmDialogItem.OnOKButtonClickListener, BaseMediaModel.OnDecodeListener,
        BaseMediaModel.OnEncodeListener, BaseModel.OnModelHandleListener {
    /**
     * Handles the back, encode, delete and lock-screen buttons of the top and bottom bars.
     */
    private final class ButtonOnClikListiner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The storage check runs before the switch, so while the state is "unmounted" even the
            // back button does nothing but show the toast.
            if ("unmounted".equals(Environment.getExternalStorageState())) {
                Toast.makeText(VideoShowActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            switch (v.getId()) {
                case R.id.back:
                    VideoShowActivity.this.finish();
                    return;
                case R.id.encode:
                    // Pausing keeps the video from running beneath the full-screen dialog that is
                    // added below.
                    if (VideoShowActivity.this.mVideoView.isPlaying()) {
                        VideoShowActivity.this.mVideoView.pause();
                    }

                    // mEncoded picks the direction: a plain video is encoded, while an already
                    // encoded one is decoded by its stored file name.
                    if (!VideoShowActivity.this.mEncoded) {
                        StatisticsHelper.getInstance().uploadBehaviorStatistic("pb_viewer_lock", "1", "3");
                        // mVde is filled only by handleFinish, so a tap before the list arrives,
                        // or with an out-of-range index, returns without starting a job.
                        if (VideoShowActivity.this.mSelected >= VideoShowActivity.this.mVde.size()) {
                            return;
                        }
                        Video video = VideoShowActivity.this.mVde.get(VideoShowActivity.this.mSelected);
                        // The counters are reset before each job, so the dialog starts from 0 done
                        // and 0 failed even if an earlier job ran.
                        VideoShowActivity.this.mCurrent = 0;
                        VideoShowActivity.this.mCodeFailedCount = 0;
                        VideoShowActivity.this.mCodeDialog = (MediaConfirmDialog) LayoutInflater.from(VideoShowActivity.this)
                                .inflate(R.layout.media_confirm_dialog, null);
                        Rect r = new Rect();
                        VideoShowActivity.this.mEncode.getGlobalVisibleRect(r);
                        // The dialog animates out of the horizontal centre of the encode button's
                        // top edge; a button visible from x=100 to x=160 with top 900 gives the
                        // start point (130, 900).
                        int x = (r.left + r.right) / 2;
                        int y = r.top;
                        VideoShowActivity.this.mCodeDialog.setAnimationStartPosition(x, y);
                        VideoShowActivity.this.mCodeDialog.getItem().setButtonClickListener(VideoShowActivity.this);
                        // The dialog is added to the root layout at full size, so it covers the
                        // player and both bars.
                        VideoShowActivity.this.mVideoShowLayout.addView(VideoShowActivity.this.mCodeDialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        // Each job holds exactly one file, and this value is the total shown after
                        // the slash.
                        VideoShowActivity.this.mFileSum = 1;
                        // Results come back through onEncodeSuccess, onEncodeFail and
                        // onEncodeFinish.
                        ModelHandle.encodeVideo(VideoShowActivity.this, video);

                        // Passing false leaves mCurrent at 0, so the dialog first reads "0/1"
                        // under the encode title.
                        VideoShowActivity.this.setCodeSuccessContent(false);
                    } else {
                        StatisticsHelper.getInstance().uploadBehaviorStatistic("pb_viewer_lock", "2", "3");
                        // Unlike the encode branch, an out-of-range index here simply skips the
                        // decode with no early return.
                        if (VideoShowActivity.this.mSelected < VideoShowActivity.this.mVideos_encoded.size()) {
                            String filename = VideoShowActivity.this.mVideos_encoded.get(VideoShowActivity.this.mSelected);
                            VideoShowActivity.this.mCurrent = 0;
                            VideoShowActivity.this.mCodeFailedCount = 0;
                            VideoShowActivity.this.mCodeDialog = (MediaConfirmDialog) LayoutInflater.from(VideoShowActivity.this)
                                    .inflate(R.layout.media_confirm_dialog, null);
                            Rect r = new Rect();
                            VideoShowActivity.this.mEncode.getGlobalVisibleRect(r);
                            int x = (r.left + r.right) / 2;
                            int y = r.top;
                            VideoShowActivity.this.mCodeDialog.setAnimationStartPosition(x, y);
                            VideoShowActivity.this.mCodeDialog.getItem().setButtonClickListener(VideoShowActivity.this);
                            VideoShowActivity.this.mVideoShowLayout.addView(VideoShowActivity.this.mCodeDialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            VideoShowActivity.this.mFileSum = 1;
                            // Results come back through onDecodeSuccess, onDecodeFail and
                            // onDecodeFinish.
                            ModelHandle.decodeVideo(VideoShowActivity.this, filename);

                            VideoShowActivity.this.setCodeSuccessContent(false);
                        }
                    }
                    return;
                case R.id.lock_screen:
                    // The first tap locks the screen to the sensor variant of the current
                    // orientation, which still allows a 180-degree flip. The next tap restores
                    // free sensor rotation.
                    if (!VideoShowActivity.this.mSetOrientation) {
                        VideoShowActivity.this.mLockScreen.setImageResource(R.drawable.videoplay_lock_selected);
                        if (VideoShowActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            VideoShowActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        } else {
                            VideoShowActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        }
                        VideoShowActivity.this.mSetOrientation = true;
                    } else {
                        VideoShowActivity.this.mLockScreen.setImageResource(R.drawable.videoplay_lock_normal);
                        VideoShowActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        VideoShowActivity.this.mSetOrientation = false;
                    }
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("pb_click_lock", null, "3");
                    return;
                case R.id.delete:
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("pb_viewer_delete", "", "3");
                    // The dialog only asks for confirmation. The positive button hands the item
                    // back to the caller through setResult and does not delete anything here.
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoShowActivity.this);
                    builder.setTitle(R.string.video_delete_alertdialog_message);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The result tells the caller what to delete: the file path of an
                            // encoded video or the Video object of a plain one, and "is_photos" is
                            // false for both.
                            int size = VideoShowActivity.this.mEncoded ? VideoShowActivity.this.mVideos_encoded.size() : VideoShowActivity.this.mVde.size();
                            // If the list shrank or was never loaded, the dialog closes and no
                            // result is set.
                            if (VideoShowActivity.this.mSelected >= size) {
                                dialog.dismiss();
                                return;
                            }
                            if (VideoShowActivity.this.mEncoded) {
                                String filename = VideoShowActivity.this.mVideos_encoded.get(VideoShowActivity.this.mSelected);
                                Intent intent = new Intent();
                                intent.putExtra("type_tag", MediaViewActivity.TYPE_DELETE_ENCODED_MEDIAS);
                                intent.putExtra("is_photos", false);
                                intent.putExtra("string_sources", new String[]{filename});
                                // The result is delivered when finish() runs a few lines below.
                                VideoShowActivity.this.setResult(RESULT_OK, intent);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("type_tag", MediaViewActivity.TYPE_DELETE_LOCAL_MEDIAS);
                                intent.putExtra("is_photos", false);
                                Video video = VideoShowActivity.this.mVde.get(VideoShowActivity.this.mSelected);
                                // The Video goes into an Image[] extra, which compiles because
                                // Video is an Image subtype.
                                intent.putExtra("images_source", new Image[]{video});
                                VideoShowActivity.this.setResult(RESULT_OK, intent);
                            }
                            dialog.dismiss();
                            VideoShowActivity.this.finish();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Both branches close the activity; with failures the dialog is hidden first. The broadcast
     * below is sent in either case after finish() has been requested.
     */
    @Override
    public void onOkButtonClick() {
        if (this.mCodeFailedCount > 0) {
            codeFileFailed();
        } else {
            finish();
        }

        Intent intent = new Intent();
        // This is the same action string that WallpaperCropActivity broadcasts after saving a
        // crop.
        intent.setAction("com.lanvanix.alocker.crop_wallpaper_finished");
        sendBroadcast(intent);
    }

    /**
     * The dialog reports that its animation has ended, and the progress counter is then replaced
     * by the summary text.
     */
    @Override
    public void onCodeAnimationFinished() {
        setCodeFinishedContent();
    }

    /**
     * Advances mCurrent, so a single successful file shows "1/1".
     */
    @Override
    public void onEncodeSuccess(Image file) {
        this.setCodeSuccessContent(true);
    }

    /**
     * stopCodeAnimation receives true when at least one file in the job failed.
     */
    @Override
    public void onEncodeFinish(List<String> decodedFiles) {
        if (this.mCodeFailedCount > 0) {
            this.mCodeDialog.getItem().stopCodeAnimation(true);
        } else {
            this.mCodeDialog.getItem().stopCodeAnimation(false);
        }
    }

    /**
     * Given to the encode button's image state when the video is plain, so its drawable shows the
     * checked variant; encoded videos get a null state.
     */
    private static final int[] CHECK_STATE_SET = {android.R.attr.state_checked};
    /**
     * Modes accepted by setUiState; the numbers are not in display order (EDIT 1, PLAY 2, FULL 3).
     */
    public static final int VIDEO_TYPE_EDIT = 1;
    public static final int VIDEO_TYPE_FULL = 3;
    public static final int VIDEO_TYPE_PLAY = 2;
    private ImageView mBack;
    private long mBucketid;
    private LinearLayout mButtonBar;
    /**
     * Null until the first encode or decode tap, and replaced by a newly inflated view on every
     * tap.
     */
    private MediaConfirmDialog mCodeDialog;
    /**
     * Failures in the current job; it decides what the OK button does and which summary
     * setCodeFinishedContent shows.
     */
    private int mCodeFailedCount;
    /**
     * Files handled so far in the current job, counting both successes and failures; it is shown
     * before the slash.
     */
    private int mCurrent;
    private ImageView mDelete;
    private View mDivideline;
    private ImageView mEncode;
    /**
     * Fixed from the intent in onCreate. It chooses which lists, model calls and dialog titles the
     * whole screen uses.
     */
    private boolean mEncoded;

    private String mFilename;
    private ImageView mLockScreen;
    private MediaController mMediaController;
    /**
     * Index into mVideos, or into mVideos_encoded when mEncoded is true.
     */
    private int mSelected;
    /**
     * The Video whose encoded files are listed. handleFinish swaps it for the equal key instance
     * found in the model's map.
     */
    private Video mSource;
    private RelativeLayout mTopBar;
    private RelativeLayout mVideoShowLayout;
    private VideoView mVideoView;
    private TextView mVideoname;
    private int mUiStatus = 1;
    boolean mSetOrientation = false;

    /**
     * Parallel lists: mVideos_encoded holds encoded file names and mVde_encoded the Video rebuilt
     * from each one; mVideos holds plain paths and mVde the matching Video objects, with the same
     * index order in each pair.
     */
    ArrayList<String> mVideos_encoded = new ArrayList<String>();
    ArrayList<String> mVideos = new ArrayList<String>();
    ArrayList<Video> mVde = new ArrayList<Video>();
    ArrayList<Video> mVde_encoded = new ArrayList<Video>();
    /**
     * Milliseconds the MediaController stays visible when setUiState switches to PLAY.
     */
    private int mDefaultTimeout = 3000;
    /**
     * Total files in the current job; the click handler always sets it to 1.
     */
    private int mFileSum;
	/**
	 * Grows by one Image for each onEncodeFail.
	 */
	private ArrayList<Image> mCodeFailedList = new ArrayList<Image>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView, so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videoshow_layout);
        Intent fromvideo = getIntent();
        // mEncoded must be read before initview(), which uses it to set the encode button's state.
        this.mEncoded = fromvideo.getBooleanExtra("encoded", false);
        initview();
        if (this.mEncoded) {
            this.mSource = fromvideo.getParcelableExtra("source");
            // The request does not name the source; handleFinish picks mSource's entry out of the
            // returned map.
            ModelHandle.getEncodeVideo(this);

        } else {
            this.mBucketid = fromvideo.getLongExtra("bucketId", 0);
            ModelHandle.getLocalVideo(this.mBucketid, this);
        }

        // This is the index the first play() in handleFinish uses; it is not checked against the
        // list size before playing.
        this.mSelected = fromvideo.getIntExtra("position", 0);
        // The false argument turns off the controller's rewind and fast-forward buttons.
        this.mMediaController = new MediaController(this, false);
        // setPrevNextListeners takes the next listener first. It stops at the last index, so with
        // 3 videos at index 2 a tap only records the statistic.
        this.mMediaController.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.getInstance().uploadBehaviorStatistic("pb_viewer_oper_video", "3", "3");
                int size = VideoShowActivity.this.mEncoded ? VideoShowActivity.this.mVideos_encoded.size() : VideoShowActivity.this.mVideos.size();
                if (VideoShowActivity.this.mSelected < size - 1) {
                    VideoShowActivity.this.mSelected++;
                    VideoShowActivity.this.play();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.getInstance().uploadBehaviorStatistic("pb_viewer_oper_video", "4", "3");
                if (VideoShowActivity.this.mSelected > 0) {
                    VideoShowActivity.this.mSelected--;
                    VideoShowActivity.this.play();
                }
            }
        });
        // Both links are needed: the VideoView shows the controller on touch, and the controller
        // drives the VideoView's playback.
        this.mVideoView.setMediaController(this.mMediaController);
        this.mMediaController.setMediaPlayer(this.mVideoView);
        this.mVideoView.requestFocus();
        // This is the parent the code dialog is added to, so it has to be found before any button
        // click can arrive.
        this.mVideoShowLayout = (RelativeLayout) findViewById(R.id.video_show_layout);

    }

    @Override
    public void handleFinish(Object... results) {
        // The shape of results[0] depends on the mode: a map from source Video to its encoded file
        // names, or a list of Video objects.
        if (mEncoded) {
            Map<Video, List<String>> temppath = (Map<Video, List<String>>) results[0];
            Set<Video> keys = temppath.keySet();
            Video[] vde = new Video[keys.size()];
            keys.toArray(vde);

            // mSource is replaced by the map's own key instance that equals it.
            for (Video v : vde) {
                if (v != null && v.equals(mSource)) {
                    mSource = v;
                }
            }

            // The lookup needs an entry for mSource, because path.size() is called on the result.
            List<String> path = temppath.get(mSource);

            int size = path.size();
            // Both lists are cleared before refilling, so a repeated result replaces the old
            // entries instead of adding to them.
            mVideos_encoded.clear();
            mVde_encoded.clear();
            for (int i = 0; i < size; i++) {
                mVideos_encoded.add(path.get(i));
                mVde_encoded.add(Video.decodeVideo(path.get(i)));
            }

            // With an empty list nothing is played and the player stays idle.
            if (mVideos_encoded.size() > 0) {
                play();
            }
        } else {

            // In plain mode each Video contributes its path to mVideos and itself to mVde at the
            // same index.
            List<Video> path = (List<Video>) results[0];

            int size = path.size();
            mVde.clear();
            mVideos.clear();

            for (int i = 0; i < size; i++) {

                mVideos.add(path.get(i).path);
                mVde.add(path.get(i));

            }

            if (mVideos.size() > 0) {
                play();
            }
        }

    }

    @Override
    public void handleError(String msg) {
        finish();
    }

    /**
     * getFileName() must run first, because mFilename is both the title and the path given to the
     * VideoView.
     */
    private void play() {
        getFileName();
        mVideoname.setText(mFilename);
        mVideoView.setVideoPath(mFilename);
        mVideoView.start();
    }

    private void initview() {
        this.mTopBar = (RelativeLayout) findViewById(R.id.topbar);
        this.mButtonBar = (LinearLayout) findViewById(R.id.buttonbar);
        this.mBack = (ImageView) findViewById(R.id.back);
        this.mEncode = (ImageView) findViewById(R.id.encode);
        this.mDelete = (ImageView) findViewById(R.id.delete);
        this.mLockScreen = (ImageView) findViewById(R.id.lock_screen);
        this.mVideoname = (TextView) findViewById(R.id.videoname);
        this.mVideoView = (VideoView) findViewById(R.id.videoplay);
        this.mDivideline = findViewById(R.id.divideline);
        ButtonOnClikListiner buttonOnClikListiner = new ButtonOnClikListiner();
        this.mBack.setOnClickListener(buttonOnClikListiner);
        this.mEncode.setOnClickListener(buttonOnClikListiner);
        // A null state is used for encoded videos and the checked state for plain ones, so the
        // drawable shows which action a tap performs.
        this.mEncode.setImageState(this.mEncoded ? null : CHECK_STATE_SET, true);
        this.mDelete.setOnClickListener(buttonOnClikListiner);
        this.mLockScreen.setOnClickListener(buttonOnClikListiner);

    }

    /**
     * EDIT shows the bars and hides the controller, PLAY hides the bars and shows the controller
     * for mDefaultTimeout, and FULL hides both. Other values are ignored.
     */
    public void setUiState(int type) {
        switch (type) {
            case VIDEO_TYPE_EDIT:
                this.mTopBar.setVisibility(View.VISIBLE);
                this.mButtonBar.setVisibility(View.VISIBLE);
                this.mDivideline.setVisibility(View.VISIBLE);
                if (this.mMediaController != null) {
                    this.mMediaController.hide();
                    return;
                }
                return;
            case VIDEO_TYPE_PLAY:
                this.mTopBar.setVisibility(View.INVISIBLE);
                this.mButtonBar.setVisibility(View.INVISIBLE);
                this.mDivideline.setVisibility(View.INVISIBLE);
                // The controller is shown only if it is not already showing. An
                // IllegalStateException from show() is swallowed, leaving the bars hidden.
                if (this.mMediaController != null && !this.mMediaController.isShowing()) {
                    try {
                        this.mMediaController.show(this.mDefaultTimeout);
                        return;
                    } catch (IllegalStateException e) {
                        return;
                    }
                }
                return;
            case VIDEO_TYPE_FULL:
                this.mTopBar.setVisibility(View.INVISIBLE);
                this.mButtonBar.setVisibility(View.INVISIBLE);
                this.mDivideline.setVisibility(View.INVISIBLE);
                if (this.mMediaController != null) {
                    this.mMediaController.hide();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * For encoded videos the stored name is passed through Video.decodeVideoFile, and that result
     * is what gets played. mSelected must index the active list, or get() throws
     * IndexOutOfBoundsException.
     */
    private void getFileName() {
        if (this.mEncoded) {
            this.mFilename = Video.decodeVideoFile(this.mVideos_encoded.get(this.mSelected));
        } else {
            this.mFilename = this.mVideos.get(this.mSelected);
        }
    }

    /**
     * Returning true marks every touch that reaches the activity as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The dialog counts as visible only after it has been created and while it is not hidden or
     * gone.
     */
    public boolean getCodeConfirmDialogVisible() {
        return this.mCodeDialog != null && this.mCodeDialog.getVisibility() == View.VISIBLE;
    }

    /**
     * With true, mCurrent rises first; from 0 it becomes 1, so the counter reads "1/" followed by
     * "1". The title follows mEncoded: decode for encoded videos, encode for plain ones.
     */
    public void setCodeSuccessContent(boolean success) {
        if (success) {
            this.mCurrent++;
        }

        String countStart = this.mCurrent + "/";
        String title;
        if (this.mEncoded) {
            title = this.getString(R.string.media_confirm_dialog_notice_decode);
        } else {
            title = this.getString(R.string.media_confirm_dialog_notice_encode);
        }

        this.mCodeDialog.getItem().setMediaCountsStart(Color.parseColor("#666666"), countStart);
        this.mCodeDialog.getItem().setMediaCountsEnd(String.valueOf(this.mFileSum));
        this.mCodeDialog.getItem().setCodeTitle(Color.parseColor("#1E8BF2"), title);
    }

    /**
     * The summary replaces the counter. With 2 failures the start text is the failed-count string
     * formatted with 2 and the end text is emptied; with none it is the decode-finished or
     * encode-finished string. The colours for the title and the start text differ between the two
     * cases.
     */
    public void setCodeFinishedContent() {
        String title = this.getString(R.string.media_confirm_dialog_notice_completed);
        String countEnd;
        int colorEnd;
        if (this.mCodeFailedCount > 0) {
            countEnd = this.getString(R.string.media_confirm_dialog_notice_code_failed, this.mCodeFailedCount);
            colorEnd = Color.parseColor("#ED3519");
        } else {
            if (this.mEncoded) {
                countEnd = this.getString(R.string.media_confirm_dialog_notice_decode_finished);
            } else {
                countEnd = this.getString(R.string.media_confirm_dialog_notice_encode_finished);
            }

            colorEnd = Color.parseColor("#787878");
        }

        int colorTitle;
        if (this.mCodeFailedCount > 0) {
            colorTitle = Color.parseColor("#FFAB40");
        } else {
            colorTitle = Color.parseColor("#58AEFF");
        }

        this.mCodeDialog.getItem().setMediaCountsStart(colorEnd, countEnd);
        this.mCodeDialog.getItem().setMediaCountsEnd("");
        this.mCodeDialog.getItem().setCodeTitle(colorTitle, title);
    }

    /**
     * A failure also advances mCurrent, so one failed file still shows "1/1" while
     * mCodeFailedCount becomes 1.
     */
    public void setCodeFailedContent() {
        this.mCodeFailedCount++;
        this.mCurrent++;
        String title;
        if (this.mEncoded) {
            title = this.getString(R.string.media_confirm_dialog_notice_decode);
        } else {
            title = this.getString(R.string.media_confirm_dialog_notice_encode);
        }

        String countStart = this.mCurrent + "/";

        this.mCodeDialog.getItem().setMediaCountsStart(Color.parseColor("#666666"), countStart);
        this.mCodeDialog.getItem().setMediaCountsEnd(String.valueOf(this.mFileSum));
        this.mCodeDialog.getItem().setCodeTitle(Color.parseColor("#1E8BF2"), title);
    }

    /**
     * The dialog is hidden before the activity finishes.
     */
    private void codeFileFailed() {

        this.mCodeDialog.setVisibility(View.GONE);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the code dialog is visible, so a running job can only be left
        // through the dialog's OK button.
        if (!this.getCodeConfirmDialogVisible()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onEncodeFail(Image failedFile) {
        // The failed Image is recorded before the counter is redrawn.
        this.mCodeFailedList.add(failedFile);
        this.setCodeFailedContent();
    }

    @Override
    public void onDecodeSuccess(String decodedFile) {
        setCodeSuccessContent(true);
    }

    @Override
    public void onDecodeFail(String failedFile) {
        // Decode failures only update the counters and add nothing to mCodeFailedList.
        setCodeFailedContent();
    }

    @Override
    public void onDecodeFinish() {
        // Same handling as onEncodeFinish: true tells the dialog that at least one file failed.
        if (this.mCodeFailedCount > 0) {
            this.mCodeDialog.getItem().stopCodeAnimation(true);
        } else {
            this.mCodeDialog.getItem().stopCodeAnimation(false);
        }
    }

    /**
     * Nothing happens in this screen when this callback fires.
     */
    @Override
    public void onDecodeDeleteDir(String path) {

    }

}
