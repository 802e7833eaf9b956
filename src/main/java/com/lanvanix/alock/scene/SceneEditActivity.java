/*
 * Edits one locker scene passed in the launching intent: its title, its small icon, its Wi-Fi
 * names, and deleting it. Clicks on the layouts open dialogs that write changes through
 * ModelHandle. The Wi-Fi row opens WifiListActivity, and its reply is stored in the "scene_wifi"
 * preferences as a JSON object keyed by scene id. initData loads the full scene list used by the
 * duplicate-name check, and refreshes the views and Wi-Fi name strings. It runs in onCreate and
 * again on each WifiSceneApplyEvent from the global event bus, which the activity joins in
 * onCreate and leaves in onDestroy.
 */
package com.lanvanix.alock.scene;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.event.WifiSceneApplyEvent;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerScene;
import com.lanvanix.alock.scene.view.SceneTypeIconView;
import com.lanvanix.alock.ui.base.BaseActivity;
import com.lanvanix.chargelockerlibrary.QBatteryManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景 ： 编辑 界面
 */
public class SceneEditActivity extends BaseActivity implements View.OnClickListener, BaseModel.OnModelHandleListener {

	/**
	 * Extra key for the Parcelable LockerScene that startActivity puts in and onCreate reads back.
	 */
	private static final String INTENT_LOCKER_SCENE = "locker_scene";

	private View mActionBar;
	private ImageView mBackView;
	private ImageView mDeleteView;
	private TextView mTitleView;
	private int mBgColorResId;
	private TextView mNameView;
	private View mNameLayout;
	private SceneTypeIconView mIconView;
	private View mIconLayout;
	private View mWiressLayout;
	/**
	 * Scene being edited; initData checks it for null, but the dialogs and onActivityResult use it
	 * without a check.
	 */
	private LockerScene mLockerScene;
	/**
	 * All scenes, filled by mOnSceneDataListener and read by the rename dialog's duplicate check.
	 */
	private ArrayList<LockerScene> mLockerSceneArrayList;
	private List<SceneTypeIconView> mSceneTypeIconViewList;
	/**
	 * Icon id picked in the icon dialog; it is applied to the scene only when OK is pressed.
	 */
	private int mSelectIconId;
	/**
	 * Wi-Fi names of all other scenes, each followed by a comma, and of this scene, as built by
	 * initWifiData and passed to WifiListActivity.
	 */
	private String mOtherSceneWifiNmaes = "";
	private String mCurrSceneWifiNames = "";
	private SharedPreferences mSharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The scene and the preferences are read before initView and initData, which both rely on
		// them; the bus registration comes last, after the views are set up.
		mLockerScene = (LockerScene) getIntent().getParcelableExtra(INTENT_LOCKER_SCENE);
		mSharedPreferences = SpUtils.getSharedPreferences("scene_wifi");
		setContentView(R.layout.activity_scene_edit_layout);
		initView();
		initData();
		QBatteryManager.getGlobalEventBus().register(this);
	}

	/**
	 * Reached through the global event bus registration made in onCreate; rereads the scene list
	 * and Wi-Fi names so the screen follows each WifiSceneApplyEvent.
	 */
	public void onEventMainThread(WifiSceneApplyEvent event) {
		LogUtils.i("WifiChangeBroadcastReceiver", "SceneEditFragment onEventMainThread NormalAdLoadCompleteEvent.....");
		initData();
	}

	private void initData() {
		// The result arrives in mOnSceneDataListener, which stores the list for the rename dialog.
		ModelHandle.getLockerSceneData(mOnSceneDataListener);
		if (mLockerScene != null) {
			mBgColorResId = SceneItemUtil.getSmallIconBgColorResId(mLockerScene.smallIconId, mLockerScene.action);
			mNameView.setText(mLockerScene.title);
			mIconView.setBgColor(getResources().getColor(mBgColorResId));
			mIconView.setIconResId(SceneItemUtil.getSmallIconResId(mLockerScene.smallIconId, mLockerScene.action));
			// A scene marked as not deletable hides the delete icon; nothing in this class shows
			// it again afterwards.
			if (!mLockerScene.canDelete) {
				mDeleteView.setVisibility(View.GONE);
			}
			initWifiData();
		}
	}

	private void initWifiData() {
		String wifiStr = mSharedPreferences.getString("scene_wifi_key", "");
		LogUtils.d("wifi", "get wifi name..initWifiData wifiStr=" + wifiStr);
		// Both strings are reset only when stored data exists, so with no stored data the previous
		// values stay.
		if (!TextUtils.isEmpty(wifiStr)) {
			mCurrSceneWifiNames = "";
			mOtherSceneWifiNmaes = "";
			try {
				JSONObject jsonObject = new JSONObject(wifiStr);
				Iterator<String> keys = jsonObject.keys();
				// Keys are scene ids as decimal strings. Example: {'1':'Home,Work','2':'Cafe'}
				// while editing scene 1 yields current 'Home,Work' and other 'Cafe,'.
				while (keys.hasNext()) {
					String key = keys.next();
					if (mLockerScene.id == Long.parseLong(key)) {
						mCurrSceneWifiNames = jsonObject.getString(key);
					} else {
						mOtherSceneWifiNmaes += jsonObject.getString(key) + ",";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		mActionBar = findViewById(R.id.action_bar);
		mActionBar.setBackgroundColor(Color.parseColor("#6156bf"));
		// The shared action bar layout is reused: its add slot becomes the delete button and its
		// edit slot is hidden.
		mBackView = (ImageView) mActionBar.findViewById(R.id.actionbar_indicator);
		mTitleView = (TextView) mActionBar.findViewById(R.id.actionbar_title);
		mDeleteView = (ImageView) mActionBar.findViewById(R.id.actionbar_add);
		mActionBar.findViewById(R.id.actionbar_edit).setVisibility(View.GONE);

		mNameView = (TextView) findViewById(R.id.scene_edit_name_tv);
		mIconView = (SceneTypeIconView) findViewById(R.id.scene_edit_icon);
		mWiressLayout = findViewById(R.id.scene_edit_wiress_layout);
		mNameLayout = findViewById(R.id.scene_edit_name_layout);
		mIconLayout = findViewById(R.id.scene_edit_icon_layout);

		mBackView.setImageResource(R.drawable.actionbar_back);
		mDeleteView.setImageResource(R.drawable.icon_scene_edit_delete);
		mTitleView.setText(R.string.scene_edit_profile_title);

		mIconLayout.setOnClickListener(this);
		mNameLayout.setOnClickListener(this);
		mWiressLayout.setOnClickListener(this);
		mBackView.setOnClickListener(this);
		mDeleteView.setOnClickListener(this);
	}

	public static void startActivity(Context context, ArrayList<LockerScene> lockerSceneList, LockerScene lockerScene) {
		Intent intent = new Intent(context, SceneEditActivity.class);
		intent.putExtra(INTENT_LOCKER_SCENE, lockerScene);
		// These flags clear activities above an existing instance of this screen and reuse it
		// rather than stacking another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == mNameLayout) {
			showNameEditDialog();
		} else if (v == mIconLayout) {
			changeSceneIcon();
		} else if (v == mWiressLayout) {
			LogUtils.d("wifi", "get wifi name..mOtherSceneWifiNmaes=" + mOtherSceneWifiNmaes);
			LogUtils.d("wifi", "get wifi name..mCurrSceneWifiNames=" + mCurrSceneWifiNames);
			// Request code 111; onActivityResult acts on any RESULT_OK reply without checking this
			// code.
			Intent intent = new Intent(this, WifiListActivity.class);
			intent.putExtra("other_wifinames", mOtherSceneWifiNmaes);
			intent.putExtra("cur_wifinames", mCurrSceneWifiNames);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, 111);
		} else if (v == mBackView) {
			doBackAction();
		} else if (v == mDeleteView) {
			doDeleteAction();
		}
	}

	private void changeSceneIcon() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View rootView = inflater.inflate(R.layout.custom_dialog_layout, null);
		ViewGroup customRootView = (ViewGroup) rootView.findViewById(R.id.custom);
		customRootView.removeAllViews();
		View listView = inflater.inflate(R.layout.scene_icon_change_list_layout, null);
		customRootView.addView(listView);

		// Position i in this list is the icon id of the i-th icon view below, so the order
		// matters: the eighth view gets id 18 and the ninth gets id 17.
		final List<Integer> iconIdList = new ArrayList<Integer>();
		iconIdList.add(10);
		iconIdList.add(11);
		iconIdList.add(12);
		iconIdList.add(13);
		iconIdList.add(14);
		iconIdList.add(15);
		iconIdList.add(16);
		iconIdList.add(18);
		iconIdList.add(17);
		iconIdList.add(19);

		// start from the current icon so confirming without a pick keeps it
		mSelectIconId = mLockerScene.smallIconId;

		mSceneTypeIconViewList = new ArrayList<SceneTypeIconView>();
		SceneTypeIconView iconView_1 = (SceneTypeIconView) listView.findViewById(R.id.scene_select_icon_1);
		SceneTypeIconView iconView_2 = (SceneTypeIconView) listView.findViewById(R.id.scene_select_icon_2);
		SceneTypeIconView iconView_3 = (SceneTypeIconView) listView.findViewById(R.id.scene_select_icon_3);
		SceneTypeIconView iconView_4 = (SceneTypeIconView) listView.findViewById(R.id.scene_select_icon_4);
		SceneTypeIconView iconView_5 = (SceneTypeIconView) listView.findViewById(R.id.scene_select_icon_5);
		SceneTypeIconView iconView_6 = (SceneTypeIconView) listView.findViewById(R.id.scene_select_icon_6);
		SceneTypeIconView iconView_7 = (SceneTypeIconView) listView.findViewById(R.id.scene_select_icon_7);
		SceneTypeIconView iconView_8 = (SceneTypeIconView) listView.findViewById(R.id.scene_select_icon_8);
		SceneTypeIconView iconView_9 = (SceneTypeIconView) listView.findViewById(R.id.scene_select_icon_9);
		SceneTypeIconView iconView_10 = (SceneTypeIconView) listView.findViewById(R.id.scene_select_icon_10);
		mSceneTypeIconViewList.add(iconView_1);
		mSceneTypeIconViewList.add(iconView_2);
		mSceneTypeIconViewList.add(iconView_3);
		mSceneTypeIconViewList.add(iconView_4);
		mSceneTypeIconViewList.add(iconView_5);
		mSceneTypeIconViewList.add(iconView_6);
		mSceneTypeIconViewList.add(iconView_7);
		mSceneTypeIconViewList.add(iconView_8);
		mSceneTypeIconViewList.add(iconView_9);
		mSceneTypeIconViewList.add(iconView_10);

		// Tapping a view stores its id and gives only that view the action's background color; all
		// the others revert to the default color.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < mSceneTypeIconViewList.size(); i++) {
					SceneTypeIconView iconView = mSceneTypeIconViewList.get(i);
					if (iconView == v) {
						mSelectIconId = iconIdList.get(i);
						int colorResId = SceneItemUtil.getSmallIconBgColorResId(mLockerScene.action);
						iconView.setBgColor(getResources().getColor(colorResId));
					} else {
						iconView.setBgColor(getResources().getColor(R.color.scene_small_icon_bg_default));
					}
				}
			}
		};

		int colorResId = SceneItemUtil.getSmallIconBgColorResId(mLockerScene.action);
		// Both loops pair views and ids by position over ten entries; the scene's current icon
		// starts highlighted.
		for (int i = 0; i < 10; i++) {
			SceneTypeIconView iconView = mSceneTypeIconViewList.get(i);
			if (iconIdList.get(i) == mLockerScene.smallIconId) {
				iconView.setBgColor(getResources().getColor(colorResId));
			} else {
				iconView.setBgColor(getResources().getColor(R.color.scene_small_icon_bg_default));
			}
			iconView.setOnClickListener(onClickListener);
		}
		for (int i = 0; i < iconIdList.size(); i++) {
			mSceneTypeIconViewList.get(i).setIconResId(SceneItemUtil.getSmallIconResId(iconIdList.get(i), mLockerScene.action));
		}

		TextView titleTv = (TextView) rootView.findViewById(R.id.alertTitle);
		titleTv.setText(R.string.scene_edit_profile_icon);

		final Button cancleBtn = (Button) rootView.findViewById(R.id.btn_cancel);
		final Button okBtn = (Button) rootView.findViewById(R.id.btn_ok);
		cancleBtn.setText(R.string.cancel);
		okBtn.setText(R.string.ok);
		builder.setView(rootView);
		final AlertDialog dialog = builder.create();

		cancleBtn.setTextColor(Color.parseColor("#9c9c9c"));
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the icon resource of the header view is refreshed; the background color set
				// in initData is left as it was.
				int smallIconId = mSelectIconId;
				mLockerScene.smallIconId = smallIconId;
				// The null listener means the result of the update is not observed here.
				ModelHandle.updateSmallIconId(mLockerScene.id, smallIconId, null);
				mIconView.setIconResId(SceneItemUtil.getSmallIconResId(smallIconId, mLockerScene.action));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showNameEditDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View rootView = inflater.inflate(R.layout.save_scene_layout, null);
		builder.setView(rootView);
		TextView titleTv = (TextView) rootView.findViewById(R.id.alertTitle);
		titleTv.setText(R.string.scene_edit_profile_name);
		final EditText editText = (EditText) rootView.findViewById(R.id.edit);
		editText.requestFocus();
		editText.setText(mLockerScene.title);
		// Selecting the whole title lets typing replace it at once.
		editText.setSelection(0, mLockerScene.title.length());
		final Button cancleBtn = (Button) rootView.findViewById(R.id.btn_cancel);
		final Button okBtn = (Button) rootView.findViewById(R.id.btn_ok);
		cancleBtn.setText(R.string.cancel);
		okBtn.setText(R.string.ok);
		final AlertDialog dialog = builder.create();

		cancleBtn.setTextColor(Color.parseColor("#9c9c9c"));
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = editText.getText().toString();
				if (!TextUtils.isEmpty(name)) {
					// Every listed scene is compared, this one included; a match shows the
					// duplicate toast and keeps the dialog open.
					for (LockerScene scene : mLockerSceneArrayList) {
						if (scene.title.equals(name)) {
							Toast.makeText(getApplicationContext(), getString(R.string.duplicate_name), Toast.LENGTH_LONG).show();
							return;
						}
					}
					mLockerScene.title = name;
					ModelHandle.renameSceneTitle(mLockerScene.id, mLockerScene.title, null);
					dialog.dismiss();
					// A successful rename closes both the dialog and this screen.
					finish();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.fail_to_add_scene_cause_empty_name), Toast.LENGTH_LONG).show();
				}
			}
		});
		dialog.show();

		// The delay gives the just-shown dialog time to attach before the keyboard is requested;
		// the TimerTask runs on the timer's own thread, not the main thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
			}
		}, 200);
	}

	private void doBackAction() {
		finish();
	}

	private void doDeleteAction() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View rootView = inflater.inflate(R.layout.custom_dialog_layout, null);
		builder.setView(rootView);
		TextView titleTv = (TextView) rootView.findViewById(R.id.alertTitle);
		titleTv.setText(R.string.scene_edit_profile_name);
		TextView dialogMs = (TextView) rootView.findViewById(R.id.dialog_msg);
		dialogMs.setText(R.string.pic_delete_alertdialog_message);

		final Button cancleBtn = (Button) rootView.findViewById(R.id.btn_cancel);
		final Button okBtn = (Button) rootView.findViewById(R.id.btn_ok);
		cancleBtn.setText(R.string.cancel);
		okBtn.setText(R.string.delete);
		final AlertDialog dialog = builder.create();
		cancleBtn.setTextColor(Color.parseColor("#9c9c9c"));
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a scene that is neither the one in use nor marked undeletable is removed;
				// any other scene gets a toast and the dialog stays open.
				if (!mLockerScene.isCurrentModel && mLockerScene.canDelete) {
					try {
						String wifiStr = mSharedPreferences.getString("scene_wifi_key", "");
						JSONObject jsonObject;
						if (TextUtils.isEmpty(wifiStr)) {
							jsonObject = new JSONObject();
						} else {
							jsonObject = new JSONObject(wifiStr);
						}
						// The scene's Wi-Fi entry is dropped first so the preferences keep no
						// names for a deleted id; any failure here is ignored and deletion goes
						// ahead.
						jsonObject.remove(mLockerScene.id + "");
						mSharedPreferences.edit().putString("scene_wifi_key", jsonObject.toString()).commit();
					} catch (Exception e) {
						
					}
					// This activity is the listener, so handleFinish closes the screen when
					// deletion reports completion.
					ModelHandle.deleteScene(mLockerScene.id, SceneEditActivity.this);
				} else {
					Toast.makeText(getApplicationContext(), R.string.delete_current_use_scene, Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		QBatteryManager.getGlobalEventBus().unregister(this);
		super.onDestroy();
	}

	@Override
	public void handleFinish(Object... objects) {
		// In this class, only deleteScene passes this activity as its listener, so this runs after
		// a deletion.
		onBackPressed();
	}

	@Override
	public void handleError(String msg) {

	}

	private BaseModel.OnModelHandleListener mOnSceneDataListener = new BaseModel.OnModelHandleListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleFinish(Object... objects) {
			// The first argument is taken to be the full scene list.
			mLockerSceneArrayList = (ArrayList<LockerScene>) objects[0];
		}

		@Override
		public void handleError(String msg) {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Any RESULT_OK reply overwrites this scene's entry; an empty or missing name string
			// stores an empty value.
			if (resultCode == RESULT_OK) {
				String wifiStr = mSharedPreferences.getString("scene_wifi_key", "");
				JSONObject jsonObject;
				if (TextUtils.isEmpty(wifiStr)) {
					jsonObject = new JSONObject();
				} else {
					jsonObject = new JSONObject(wifiStr);
				}
				String wifiNames = data.getStringExtra("wifiName");
				if (TextUtils.isEmpty(wifiNames)) {
					wifiNames = "";
				} else {
					// WifiListActivity's separator is turned into the comma used in storage, so
					// 'Home---Work' becomes 'Home,Work'.
					wifiNames = wifiNames.replace("---", ",");
				}
				jsonObject.remove(mLockerScene.id + "");
				jsonObject.put(mLockerScene.id + "", wifiNames);
				mSharedPreferences.edit().putString("scene_wifi_key", jsonObject.toString()).commit();
				// Rebuilds the name strings so the next trip to the Wi-Fi list sees the new
				// choice.
				initWifiData();
			}
		} catch (Exception e) {
			// Parse and put failures, and a null result intent, end up here and are only logged.
			e.printStackTrace();
		}
	}
}
