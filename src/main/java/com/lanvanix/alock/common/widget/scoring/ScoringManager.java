/*
 * Decides when to ask the user to rate the app, then runs the three-dialog flow that follows. All
 * counts, show times and the rated flag live in one shared-preferences file, "sp_scoring_guide",
 * which every method reaches through getScoringSP. Callers raise the unlock count with
 * addUnlockAppCount. tryShowLike then shows the enjoy dialog only when the unlock count, install
 * age and per-entrance show times allow it. The enjoy dialog leads either to the guide dialog,
 * which opens the store listing and sets "has_scoring" to block later prompts, or to the dislike
 * dialog, which opens feedback.
 */
package com.lanvanix.alock.common.widget.scoring;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.widget.materialdialog.MDDialog;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.test.debug.DebugSwitchList;
import com.lanvanix.alock.ui.activities.FeedBackActivity;

public class ScoringManager {

	/**
	 * Entrance codes for tryShowLike. Each code has its own show-time key, so each entrance can
	 * show the prompt at most once.
	 */
	public static final int SHOW_DIALOG_ENTRANCE_UNLOCK_APP = 0;
    public static final int SHOW_DIALOG_ENTRANCE_KEEP_SECRET = 1;

	/**
	 * Created lazily on the first getInstance call.
	 */
	private static ScoringManager sInstance;

	public static ScoringManager getInstance() {
		if (sInstance == null) sInstance = new ScoringManager();
		return sInstance;
	}

	private ScoringManager() {}

	/**
	 * Reopened on every call instead of cached; every key this class uses is in this one file.
	 */
	public SharedPreferences getScoringSP() {
		return LockerApp.getInstance().getSharedPreferences("sp_scoring_guide", Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Reads the count from the given preferences but writes to the scoring file. It only
	 * increments while the read value is 50 or less: a read of 50 stores 51, and a read of 51
	 * stores nothing. That caps the count at 51, which is at or above both thresholds in
	 * checkUnlockCount.
	 */
	public void addUnlockAppCount(SharedPreferences preferences) {
		int count = preferences.getInt("unlock_app_count", 0);
		if (count <= 50) {
			SharedPreferences.Editor editor = getScoringSP().edit();
			editor.putInt("unlock_app_count", count + 1);
			editor.apply();
		}
	}

	/**
	 * Returns true only when it actually shows the enjoy dialog. A null context, an earlier
	 * rating, too few unlocks or a recent install all give false.
	 */
	public boolean tryShowLike(int entrance, Context context) {
        if (context == null) return false;
        //	检查是否已经给好评
        boolean hasScoring = getScoringSP().getBoolean("has_scoring", false);
        if (hasScoring) return false;
        //	解锁次数和安装时间是否满足条件
        if (checkUnlockCount() && checkInstallTime()) {
            // A zero time means that entrance never showed the prompt. A zero for the other
            // entrance also passes the one-day gap, because now minus 0 is far more than a day.
            long showTimeUnlockApp = getScoringSP().getLong("show_dialog_time_unlock_app", 0);
            long showTimeKeepSecret = getScoringSP().getLong("show_dialog_time_keep_secret", 0);
            // Example: the unlock entrance showed at time T. The keep-secret entrance then fires
            // only if its own time is still 0 and now - T exceeds 86,400,000 ms (24 hours). An
            // entrance value that is neither constant matches no branch and returns false.
            if (entrance == ScoringManager.SHOW_DIALOG_ENTRANCE_UNLOCK_APP
                    && showTimeUnlockApp == 0
                    && System.currentTimeMillis() - showTimeKeepSecret > 24 * 60 * 60 * 1000L) {
                StatisticsHelper.getInstance().uploadBehaviorStatistic("pop_like_page", "1");
                showEnjoyDialog(context);
                // Saved after showing, so this entrance's zero check fails from then on.
                saveShowTime("show_dialog_time_unlock_app");
                return true;
            } else if (entrance == ScoringManager.SHOW_DIALOG_ENTRANCE_KEEP_SECRET
                    && showTimeKeepSecret == 0
                    && System.currentTimeMillis() - showTimeUnlockApp > 24 * 60 * 60 * 1000L) {
                StatisticsHelper.getInstance().uploadBehaviorStatistic("pop_like_page", "2");
                showEnjoyDialog(context);
                saveShowTime("show_dialog_time_keep_secret");
                return true;
            }
        }

		return false;
	}

	private void saveShowTime(String spName) {
		SharedPreferences.Editor e = getScoringSP().edit();
		e.putLong(spName, System.currentTimeMillis());
		e.apply();
	}

    /**
     * True when the first install was more than two days ago (172,800,000 ms). If the package
     * lookup fails, the time stays 0 and the check returns false rather than treating the app as
     * old.
     */
    private boolean checkInstallTime() {
        PackageManager pm = LockerApp.getInstance().getPackageManager();
        PackageInfo pi;
        long apkInstallTime = 0;

        try {
            pi = pm.getPackageInfo(LockerApp.getInstance().getPackageName(), 0);
            //获取第一次安装时间
            apkInstallTime = pi.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return apkInstallTime != 0 && System.currentTimeMillis() - apkInstallTime > 2 * 24 * 60 * 60 * 1000L;
    }

	/**
	 * Needs 50 recorded unlocks, or 3 when DebugSwitchList.sIsTestScoringTimes is set.
	 */
	private boolean checkUnlockCount() {
		int count = getScoringSP().getInt("unlock_app_count", 0);
		return count >= (DebugSwitchList.sIsTestScoringTimes ? 3 : 50);
	}

    /**
     * Both buttons dismiss this dialog with animation and post the next dialog to the UI thread
     * after 500 ms. Positive leads to showGuideDialog and negative to showDislikeDialog. Events
     * from this dialog carry the tag "3".
     */
    public void showEnjoyDialog(final Context context) {
        final MDDialog mdDialog = new MDDialog(context, R.style.scoring_dialog_fullscreen);
        mdDialog.setContentText(context.getString(R.string.scoring_dialog_enjoy_content));

        mdDialog.setPositiveBtn(context.getString(R.string.material_dialog_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdDialog.dismissWithAnim();
                LockerApp.getInstance();
                LockerApp.postUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StatisticsHelper.getInstance().uploadBehaviorStatistic("pop_icon_ok", "3");
                        showGuideDialog(context);
                    }
                }, 500);
            }
        });

        mdDialog.setNegativeBtn(context.getString(R.string.material_dialog_not_really), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdDialog.dismissWithAnim();
                LockerApp.getInstance();
                LockerApp.postUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StatisticsHelper.getInstance().uploadBehaviorStatistic("pop_icon_no", "3");
                        showDislikeDialog(context);
                    }
                }, 500);
            }
        });
        mdDialog.setBannerView(new ScoringEnjoyBanner(context));
        // Logs the back key once per press, on release with no repeat. Returning false leaves the
        // dialog's normal back handling in place.
        mdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("pop_icon_ret", "3");
                }
                return false;
            }
        });
        mdDialog.showWithAnim();
    }

    public void showDislikeDialog(final Context context) {
        final MDDialog mdDialog = new MDDialog(context, R.style.scoring_dialog_fullscreen);
        mdDialog.setContentText(context.getString(R.string.scoring_dialog_dislike_content));

        mdDialog.setPositiveBtn(context.getString(R.string.material_dialog_sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.getInstance().uploadBehaviorStatistic("pop_icon_ok", "2");
                // Starts feedback from the dialog's context, then dismisses without animation.
                Intent intent = new Intent(context, FeedBackActivity.class);
                context.startActivity(intent);
                mdDialog.dismiss();
            }
        });

        mdDialog.setNegativeBtn(context.getString(R.string.material_dialog_no_thanks), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.getInstance().uploadBehaviorStatistic("pop_icon_no", "2");
                mdDialog.dismissWithAnim();
            }
        });
        mdDialog.setBannerView(new ScoringDislikeBanner(context));
        // Logged when the dialog is built, before it is shown.
        StatisticsHelper.getInstance().uploadBehaviorStatistic("pop_feedback_page");
        mdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("pop_icon_ret", "2");
                }
                return false;
            }
        });
        mdDialog.showWithAnim();
    }

    /**
     * Only the positive button sets "has_scoring", after which tryShowLike always returns false.
     * "No thanks" and back leave it unset, but the saved entrance show time already stops the same
     * entrance from prompting again.
     */
    public void showGuideDialog(final Context context) {
        final MDDialog mdDialog = new MDDialog(context, R.style.scoring_dialog_fullscreen);
        mdDialog.setContentText(context.getString(R.string.scoring_dialog_guide_content));

        mdDialog.setPositiveBtn(context.getString(R.string.material_dialog_sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands gotoMarket both a market: scheme URI and a web store URL for this package.
                AppUtils.gotoMarket(LockerApp.getInstance(),
                        "market://details?id=com.lanvanix.alock",
                        "https://play.google.com/store/apps/details?id=com.lanvanix.alock");

                SharedPreferences.Editor e = getScoringSP().edit();
                e.putBoolean("has_scoring", true);
                e.apply();
                StatisticsHelper.getInstance().uploadBehaviorStatistic("pop_icon_ok");
                mdDialog.dismiss();
            }
        });

        mdDialog.setNegativeBtn(context.getString(R.string.material_dialog_no_thanks), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.getInstance().uploadBehaviorStatistic("pop_icon_no", "1");
                mdDialog.dismissWithAnim();
            }
        });
        mdDialog.setBannerView(new ScoringGuideBanner(context));
        StatisticsHelper.getInstance().uploadBehaviorStatistic("pop_score_page", null, null, null, "1");
        mdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("pop_icon_ret", "1");
                }
                return false;
            }
        });
        mdDialog.showWithAnim();
    }
}
