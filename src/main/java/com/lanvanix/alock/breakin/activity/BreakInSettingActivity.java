/*
 * Settings screen for break-in alerts, with a switch that turns the feature on or off and a row
 * that picks how many wrong attempts trigger it. initView reads the current values from
 * LockerSetting's static fields. Each change is saved through LockerSetting.saveLockerSettings
 * under a string key and reported as a behavior statistic.
 */
package com.lanvanix.alock.breakin.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.widget.SettingsCheckItem;
import com.lanvanix.alock.statistics.StatisticsHelper;

public class BreakInSettingActivity extends AppCompatActivity implements View.OnClickListener {

	private SettingsCheckItem mItemSwitch;
	private SettingsCheckItem mItemTimes;
	private ImageView mIvBack;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.break_in_setting_layout);

		initView();
	}

	@SuppressWarnings("deprecation") private void initView() {
		mItemSwitch = (SettingsCheckItem) findViewById(R.id.setting_break_in_switch);
		mItemTimes = (SettingsCheckItem) findViewById(R.id.setting_break_in_wrong_times);
		mIvBack = (ImageView) findViewById(R.id.back);

		mItemSwitch.setOnClickListener(this);
		mItemTimes.setOnClickListener(this);
		mIvBack.setOnClickListener(this);

		mItemSwitch.setChecked(true);
		mItemTimes.setMessage(String.valueOf(LockerSetting.sIsTriggerBreakInWrongTimes));
		// Marquee scrolling needs a single line and a focusable view; a repeat limit of -1 repeats
		// the scroll forever so a long title stays readable.
		mItemTimes.getTitleView().setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mItemTimes.getTitleView().setMarqueeRepeatLimit(-1);
		mItemTimes.getTitleView().setSingleLine(true);
		mItemTimes.getTitleView().setFocusable(true);
		mItemTimes.getTitleView().setFocusableInTouchMode(true);
		// The switch's shown state comes from the stored LockerSetting.sIsOpenBreakIn flag.
		if (LockerSetting.sIsOpenBreakIn) {
			mItemSwitch.setChecked(true);
		} else {
			mItemSwitch.setChecked(false);
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: {
			finish();
		}
			break;
		case R.id.setting_break_in_switch: {
			// Toggles first and then reads isChecked, so the branch below acts on the new state.
			mItemSwitch.toggle();
			if (mItemSwitch.isChecked()) {
				// While on, the wrong-times row uses the normal title color and accepts clicks;
				// the else branch greys it out and makes it ignore clicks and focus.
				mItemTimes.setTitleColor(getResources().getColor(R.color.settings_item_title_text_color));
				mItemTimes.setClickable(true);
				mItemTimes.getTitleView().setFocusable(true);
				mItemTimes.getTitleView().setFocusableInTouchMode(true);
				StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_open_alert");
			}else{
				mItemTimes.setTitleColor(getResources().getColor(R.color.settings_ignore_time_text_color));
				mItemTimes.setClickable(false);
				mItemTimes.getTitleView().setFocusable(false);
				mItemTimes.getTitleView().setFocusableInTouchMode(false);
				StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_close_alert");
			}
			// Saves the post-toggle state, so the stored flag matches what the switch now shows.
			LockerSetting.saveLockerSettings("settings_is_open_break_in", mItemSwitch.isChecked());
		}
			break;
		case R.id.setting_break_in_wrong_times: {
			final AlertDialog.Builder builder = new AlertDialog.Builder(BreakInSettingActivity.this);
			final String[] keyItems = getResources().getStringArray(R.array.trigger_break_in_wrong_times);
			builder.setItems(keyItems, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					mItemTimes.setMessage(keyItems[which]);
					// The chosen label is parsed with Integer.valueOf, so every entry in the array
					// must be an integer string; picking "3" shows "3" and stores 3, while a
					// non-numeric entry would throw NumberFormatException.
					LockerSetting.saveLockerSettings("settings_tringger_break_in_wrong_times", Integer.valueOf(keyItems[which]));
					StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_set_alert_cnt",keyItems[which]);
				}
			});
			builder.show();
		}
			break;
		default:
			break;
		}
	}
}
