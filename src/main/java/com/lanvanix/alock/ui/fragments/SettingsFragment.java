/*
 * Builds the locker settings screen. Each row's checked state comes from LockerSetting statics,
 * AdvancedProtectionManager or ChargeLockerSdkProxy, and a tap flips a stored flag, opens a dialog
 * or launches a settings activity. onCreateView only inflates the layout and sets break-in
 * visibility. The rows are bound in onResume by initSettingView, after LockerSetting.init()
 * reloads the statics, so values changed in launched activities show on return. Switching between
 * numeric and graphic unlock goes through onChange, which may ask the model layer whether a
 * graphic password exists or start SetPasswordActivity; onActivityResult stores the password
 * entered there according to the request code.
 */
package com.lanvanix.alock.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvanix.alock.R;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.ads.charge.ChargeLockerSdkProxy;
import com.lanvanix.alock.antiuninstall.AdvancedProtectionManager;
import com.lanvanix.alock.breakin.activity.BreakInActivity;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.widget.NewSettingsCheckItem;
import com.lanvanix.alock.common.widget.SettingsCheckItem;
import com.lanvanix.alock.common.widget.SettingsRadioGroup;
import com.lanvanix.alock.common.widget.SettingsRadioItem;
import com.lanvanix.alock.hideicon.HideIconSettingActivity;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.newfeature.NewFeatureFactory;
import com.lanvanix.alock.newfeature.NewFeatureManager;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.activities.ChangeEmailActivity;
import com.lanvanix.alock.ui.activities.InitializationPasswordActivity;
import com.lanvanix.alock.ui.activities.NoTraceKeyboardSettingActivity;
import com.lanvanix.alock.ui.activities.RandomKeyboardSettingActivity;
import com.lanvanix.alock.ui.activities.SetPasswordActivity;
import com.lanvanix.chargelockerlibrary.utils.ChargeLockerHolder;

public class SettingsFragment extends BaseFragment implements SettingsRadioGroup.OnCheckedItemChangeListener {

    /**
     * Request codes for startActivityForResult, told apart in onActivityResult;
     * SWITCH_TO_GRAPHIC_SET_PASSWORD is the only one that also changes the unlock type.
     */
    private static final int SWITCH_TO_GRAPHIC_SET_PASSWORD = 0;
    private static final int CHANGE_DIGITAL_PASSWORD = 1;
    private static final int CHANGE_GRAPHIC_PASSWORD = 2;

    public static final String SETTING_HIDE_ICON = "setting_hide_icon";

    private SettingsCheckItem mAdvancedProtection;
    private SettingsCheckItem mHideIconSetting;
    private SettingsCheckItem mRandomKeyboardSetting;
    private SettingsCheckItem mNoTraceSetting;
    private SettingsCheckItem mShowChargeLockerSettingsCheckItem;
    private SettingsRadioGroup mPatternGroup;
    /**
     * Static, so it is shared by every instance of this fragment in the process and starts false.
     * Once it is true, onChange saves the graphic unlock type directly and skips the asynchronous
     * password lookup.
     */
    private static boolean sHasGraphicPassword;

    /**
     * One listener is shared by every clickable row and dispatches on view id. Views that are not
     * SettingsCheckItem are ignored, and an id with no case throws, so a new row needs a case here
     * as well as a setOnClickListener call.
     */
    private final View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof SettingsCheckItem) {
                SettingsCheckItem checkItem = (SettingsCheckItem) view;
                switch (view.getId()) {
                    case R.id.setting_change_password:
                        togglePasswordSetting();
                        break;
                    case R.id.setting_change_email:
                        toggleEmailSetting();
                        break;
                    case R.id.setting_install_prompt:
                        toggleInstallSetting(checkItem);
                        break;
                    case R.id.setting_vibrate:
                        toggleVibrateSetting(checkItem);
                        break;
                    case R.id.setting_ignore_password:
                        toggleIgnoreSetting(checkItem);
                        break;
                    case R.id.setting_lockall_when_screenoff:
                        toggleLockWhenScreenOffSetting(checkItem);
                        break;
                    case R.id.setting_is_show_charge_lock:
                        toggleShowChargeLockSetting(checkItem);
                        break;
                    case R.id.setting_break_in:
                        // The break-in row only opens its own screen; it has no checked state to
                        // toggle here.
                        Intent intent = new Intent(getActivity(), BreakInActivity.class);
                        startActivity(intent);
                        StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_ent_alert", null, null, "2");
                        break;
                    case R.id.setting_advanced_protection:
                        toggleAdvancedProtectionSetting();
                        break;
                    case R.id.setting_hide_icon_protection:
                        toggleHideIconSetting(checkItem);
                        break;
                    case R.id.setting_random_keyboard_protection:
                        toggleRandomKeyboardSetting(checkItem);
                        break;
                    case R.id.setting_no_trace_protection:
                        toggleNoTraceSetting(checkItem);
                        break;
                    default:
                        throw new IllegalStateException("onclick not handled");
                }
            }
        }
    };

    /**
     * The item is toggled before it is read, so isChecked is the new state. That state goes both
     * to the SDK proxy switch and, through ChargeLockerHolder, to the library's effect flag before
     * applyHolder runs.
     */
    private void toggleShowChargeLockSetting(SettingsCheckItem checkItem) {
        checkItem.toggle();
        boolean isChecked = checkItem.isChecked();
        ChargeLockerSdkProxy.setChargeLockerSwitch(isChecked);
        final ChargeLockerHolder chargeLockerHolder = new ChargeLockerHolder(getActivity(), "", true);
        ChargeLockerHolder.setEffect(isChecked);
        chargeLockerHolder.applyHolder();

        // Statistic value is "1" when the feature was just turned on and "0" when turned off.
        String behavior = isChecked ? "1" : "0";
        StatisticsHelper.getInstance().uploadBehaviorStatistic("fc_cli_set", behavior);

        // The first toggle clears the new-feature flag and resets the highlighted title to black,
        // matching the colour initSettingView uses when no new feature is pending.
        if (NewFeatureManager.hasNewFeature(NewFeatureFactory.FEATURE_NEW_SETTINGS)) {
            NewFeatureManager.setNewFeature(NewFeatureFactory.FEATURE_NEW_SETTINGS, false);
            mShowChargeLockerSettingsCheckItem.setTitleColor(Color.BLACK);
        }
    }

    /**
     * The statistic uses "1" for on and "2" for off, unlike the charge-lock row, which uses "0"
     * for off.
     */
    private void toggleInstallSetting(SettingsCheckItem checkItem) {
        checkItem.toggle();
        StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_click_set_new_app", checkItem.isChecked() ? "1" : "2");
        LockerSetting.saveLockerSettings("settings_is_install_prompt", checkItem.isChecked());
    }

    private void toggleVibrateSetting(SettingsCheckItem checkItem) {
        StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_click_shake");
        checkItem.toggle();
        LockerSetting.saveLockerSettings("settings_is_vibration", checkItem.isChecked());
    }

    /**
     * Offers the ignore-time choices as a list dialog. The values array and the labels array are
     * indexed in parallel by the tapped position, so both resources must keep the same order and
     * length.
     */
    private void toggleIgnoreSetting(final SettingsCheckItem checkItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final int[] array = getResources().getIntArray(R.array.ignore_time_values);
        final String[] keyItems = getResources().getStringArray(R.array.ignore_time_array);
        builder.setItems(keyItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int seconds = array[which];
                // The until-lock sentinel shows its own label from the array, and any other value
                // is formatted from the stored number by generateTimeText.
                if (seconds == LockerSetting.IGNORE_PASSWORD_TIME_UNTIL_LOCK) {
                    checkItem.setMessage(keyItems[which]);
                } else {
                    String time = generateTimeText(seconds);
                    checkItem.setMessage(time);
                }

                LockerSetting.saveLockerSettings("settings_ignore_password_time", seconds);
                StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_click_exit", "" + which);
                // The row counts as on for any positive time or for the until-lock sentinel. A
                // value of 0 or below (other than the sentinel) saves the setting and leaves the
                // row unchecked.
                checkItem.setChecked(seconds > 0 || seconds == LockerSetting.IGNORE_PASSWORD_TIME_UNTIL_LOCK);
            }
        });
        builder.show();
    }

    private void toggleLockWhenScreenOffSetting(SettingsCheckItem checkItem) {
        StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_click_relock");
        checkItem.toggle();
        LockerSetting.saveLockerSettings("settings_lockall_when_screenoff", checkItem.isChecked());
    }

    private void togglePasswordSetting() {
        StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_click_change_passwd");
        // With numeric unlock active, the change goes through the reset flow in
        // InitializationPasswordActivity, and no result comes back to this fragment.
        if (LockerSetting.sIsSettingsNumberLocker) {
            StatisticsHelper.getInstance().uploadBehaviorStatistic("ch_passwd");
            InitializationPasswordActivity.startResetPassWord();
        } else {
            // This branch runs only when the numeric flag is false. The extra therefore resolves
            // to GRAPHIC and the request code to CHANGE_GRAPHIC_PASSWORD.
            Intent intent = new Intent(getActivity(), SetPasswordActivity.class);
            intent.putExtra("password_type", LockerSetting.sIsSettingsNumberLocker ? SetPasswordActivity.NUMERIC : SetPasswordActivity.GRAPHIC);
            startActivityForResult(intent, LockerSetting.sIsSettingsNumberLocker ? CHANGE_DIGITAL_PASSWORD : CHANGE_GRAPHIC_PASSWORD);
        }

    }

    private void toggleEmailSetting() {
        StatisticsHelper.getInstance().uploadBehaviorStatistic("ch_passwd_prot");
        ChangeEmailActivity.startResetEmail();
    }

    private void toggleAdvancedProtectionSetting() {
        // Turning protection off unchecks the row at once. Turning it on leaves the row as it is;
        // onResume later sets it from isEnabled, so the row is checked only if enabling really
        // took effect.
        if (AdvancedProtectionManager.isEnabled(getActivity())) {
            AdvancedProtectionManager.disable(getActivity());
            if (mAdvancedProtection != null) {
                mAdvancedProtection.setChecked(false);
            }
            StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_close_pre_unins");
        } else {
            AdvancedProtectionManager.enable(getActivity());
            StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_click_pre_unins");
        }
    }

    /**
     * Each of these three rows only opens a dedicated settings activity. Their checked state is
     * refreshed in onResume once the user comes back.
     */
    private void toggleHideIconSetting(SettingsCheckItem checkItem) {
        StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_click_hide");
        Intent intent = new Intent(getActivity(), HideIconSettingActivity.class);
        startActivity(intent);
    }

    private void toggleRandomKeyboardSetting(SettingsCheckItem checkItem) {
        StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_cli_random_kb");
        Intent intent = new Intent(getActivity(), RandomKeyboardSettingActivity.class);
        startActivity(intent);
    }

    private void toggleNoTraceSetting(SettingsCheckItem checkItem) {
        StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_cli_untr_unlock");
        Intent intent = new Intent(getActivity(), NoTraceKeyboardSettingActivity.class);
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The rows are not bound here. They are wired in onResume, which runs after every creation
        // and again on each return to the fragment.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        setBreakInVisible(view);

        return view;
    }

    /**
     * The break-in row and its divider are shown only for VIP or test accounts, and they are
     * hidden or shown together so no stray divider is left.
     */
    private void setBreakInVisible(View view) {
        NewSettingsCheckItem breakInItem = (NewSettingsCheckItem) view.findViewById(R.id.setting_break_in);
        View breakInDivier = view.findViewById(R.id.divider_break_in);

        LogUtils.i("ccc", "getAccount" + LockerAccountManager.getInstance().getCurrentAccount());

        if (LockerAccountManager.getInstance().isVipAccount() || LockerAccountManager.getInstance().isTestAccount()) {
            breakInItem.setVisibility(View.VISIBLE);
            breakInDivier.setVisibility(View.VISIBLE);
        } else {
            breakInItem.setVisibility(View.GONE);
            breakInDivier.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every onResume, so it must stay repeatable. It reapplies checked states from the
     * freshly reloaded statics and sets the same listeners again.
     */
    private void initSettingView(View rootView) {
        rootView.findViewById(R.id.actionbar_menu).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.actionbar_title)).setText(R.string.drawer_item_setting);

        mPatternGroup = (SettingsRadioGroup) rootView.findViewById(R.id.radio_unlock_type_group);
        // The radio group is set to match the stored unlock type before its listener is attached.
        mPatternGroup.setCheckedItem(LockerSetting.sIsSettingsNumberLocker ? R.id.radio_numeric : R.id.radio_graphic);
        mPatternGroup.setOnCheckedItemChangeListener(this);

        rootView.findViewById(R.id.setting_change_password).setOnClickListener(mOnItemClickListener);
        rootView.findViewById(R.id.setting_change_email).setOnClickListener(mOnItemClickListener);

        initCheckItem(rootView, R.id.setting_install_prompt, LockerSetting.sIsSettingsInstallPrompt, mOnItemClickListener);
        initCheckItem(rootView, R.id.setting_vibrate, LockerSetting.sIsSettingsVibration, mOnItemClickListener);
        // Uses the same rule as the ignore-time dialog: the row is on for a positive time or the
        // until-lock sentinel, and its message shows the formatted duration.
        SettingsCheckItem settingsCheckItem = initCheckItem(rootView, R.id.setting_ignore_password,
                LockerSetting.sIgnorePasswordTime > 0 || LockerSetting.sIgnorePasswordTime == LockerSetting.IGNORE_PASSWORD_TIME_UNTIL_LOCK, mOnItemClickListener);
        settingsCheckItem.setMessage(generateTimeText(LockerSetting.sIgnorePasswordTime));
        initCheckItem(rootView, R.id.setting_lockall_when_screenoff, LockerSetting.sisSettingsLockAllWhenScreenOff, mOnItemClickListener);

        mAdvancedProtection = initCheckItem(rootView, R.id.setting_advanced_protection, AdvancedProtectionManager.isEnabled(getActivity()), mOnItemClickListener);
        mHideIconSetting = initCheckItem(rootView, R.id.setting_hide_icon_protection, LockerSetting.sIsSettingsHideIcon, mOnItemClickListener);
        // The hide-icon row is bound like the others but always hidden, so its click case is not
        // reachable from this screen.
        mHideIconSetting.setVisibility(View.GONE);

        mRandomKeyboardSetting = initCheckItem(rootView, R.id.setting_random_keyboard_protection, LockerSetting.sIsRandomKeyboard, mOnItemClickListener);
        mNoTraceSetting = initCheckItem(rootView, R.id.setting_no_trace_protection, LockerSetting.sIsNoTraceKeyboard, mOnItemClickListener);
        mShowChargeLockerSettingsCheckItem = initCheckItem(rootView, R.id.setting_is_show_charge_lock, ChargeLockerSdkProxy.getChargeLockerSwitch(), mOnItemClickListener);

        rootView.findViewById(R.id.setting_break_in).setOnClickListener(mOnItemClickListener);

        // While the new-settings feature is still flagged, the charge-lock title uses the action
        // bar colour as a highlight. The highlight is removed the first time that row is toggled.
        if (NewFeatureManager.hasNewFeature(NewFeatureFactory.FEATURE_NEW_SETTINGS)) {
            mShowChargeLockerSettingsCheckItem.setTitleColor(getResources().getColor(R.color.actionbar_bg));
        } else {
            mShowChargeLockerSettingsCheckItem.setTitleColor(Color.BLACK);
        }
    }

    /**
     * Expects viewId to refer to a SettingsCheckItem in the given layout; any other view type
     * makes the cast throw.
     */
    private SettingsCheckItem initCheckItem(View view, int viewId, boolean isChecked, View.OnClickListener listener) {
        SettingsCheckItem checkItem = (SettingsCheckItem) view.findViewById(viewId);
        checkItem.setChecked(isChecked);
        checkItem.setOnClickListener(listener);
        return checkItem;
    }

    /**
     * Despite its name, the parameter is divided by 1000 before formatting, so it is a count of
     * milliseconds. The until-lock sentinel maps to its label, and zero or other non-positive
     * values give an empty string.
     */
    private String generateTimeText(int seconds) {
        String time;
        if (seconds == LockerSetting.IGNORE_PASSWORD_TIME_UNTIL_LOCK) {
            time = getResources().getString(R.string.settings_ignore_time_until_lock);
        } else if (seconds > 0) {
            StringBuilder sb = new StringBuilder();
            // Worked example: 3725000 gives leftSecond 3725, second 5, minute (3720/60)%60 = 2 and
            // hour (3725-5-120)/3600 = 1, so the text has 1 hour, 2 minutes and 5 seconds.
            int leftSecond = seconds / 1000;

            int second = leftSecond % 60;

            int minute = 0;
            if (leftSecond >= 60) {
                minute = (leftSecond - second) / 60;
                minute = minute % 60;
            }

            int hour = 0;
            if (leftSecond >= 3600) {
                hour = (leftSecond - second - minute * 60) / 3600;
            }

            // Units that are zero are left out, and the parts are appended with no separator
            // between them. For example, 60000 yields only the minute part, "1 " plus the minute
            // label.
            if (hour > 0) {
                sb.append(hour).append(" ").append(getString(R.string.setting_message_hour));
            }

            if (minute > 0) {
                sb.append(minute).append(" ").append(getString(R.string.setting_message_nimute));
            }

            if (second > 0) {
                sb.append(second).append(" ").append(getString(R.string.setting_message_second));
            }
            time = sb.toString();
        } else {
            time = "";
        }

        return time;
    }

    /**
     * Called by the radio group when the user picks an unlock type, and it always returns true.
     * Numeric is saved at once. Graphic is saved at once only when a graphic password is already
     * known; otherwise the decision waits for the model lookup or the password setup screen.
     */
    @Override
    public boolean onChange(SettingsRadioItem checkItem) {
        int id = checkItem.getId();
        StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_click_unlock_way");
        switch (id) {
            case R.id.radio_numeric:
                LockerSetting.saveLockerSettings("settings_is_number_locker", true);
                break;
            case R.id.radio_graphic:
                if (sHasGraphicPassword) {
                    LockerSetting.saveLockerSettings("settings_is_number_locker", false);
                } else {
                    // Type 2 is the graphic password, which matches the setLockerPassword calls
                    // for graphic changes in onActivityResult. The callback may arrive after the
                    // fragment has been detached, so isAdded guards every use of the activity.
                    ModelHandle.getLockerPassWord(2, new BaseModel.OnModelHandleListener() {
                        @Override
                        public void handleFinish(Object... objects) {
                            if (isAdded()) {
                                // An empty stored graphic password means one must be created
                                // before switching. The type is then saved from onActivityResult
                                // only if the user finishes setup.
                                if (TextUtils.isEmpty((CharSequence) objects[0])) {
                                    Intent intent = new Intent(getActivity(), SetPasswordActivity.class);
                                    intent.putExtra("password_type", SetPasswordActivity.GRAPHIC);
                                    startActivityForResult(intent, SWITCH_TO_GRAPHIC_SET_PASSWORD);
                                } else {
                                    LockerSetting.saveLockerSettings("settings_is_number_locker", false);
                                    // Caching the result lets later switches to graphic skip this
                                    // lookup.
                                    sHasGraphicPassword = true;
                                }
                            }
                        }

                        @Override
                        public void handleError(String msg) {
                            // A lookup error is treated like having no graphic password, so the
                            // user is sent to create one.
                            if (isAdded()) {
                                Intent intent = new Intent(getActivity(), SetPasswordActivity.class);
                                intent.putExtra("password_type", SetPasswordActivity.GRAPHIC);
                                startActivityForResult(intent, SWITCH_TO_GRAPHIC_SET_PASSWORD);
                            }
                        }
                    });
                }
                break;
            default:
                throw new IllegalStateException();
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The statics are reloaded first because initSettingView and the checks below read them.
        // Without this, changes saved by the launched settings activities would not show.
        LockerSetting.init();
        initSettingView(getView());

        // These reapply the states most likely to change while the user is in another activity,
        // reading the values that were just reloaded.
        if (mAdvancedProtection != null) {
            mAdvancedProtection.setChecked(AdvancedProtectionManager.isEnabled(getActivity()));
        }

        if (mRandomKeyboardSetting != null) {
            mRandomKeyboardSetting.setChecked(LockerSetting.sIsRandomKeyboard);
        }

        if (mNoTraceSetting != null) {
            mNoTraceSetting.setChecked(LockerSetting.sIsNoTraceKeyboard);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything other than RESULT_OK, such as the user backing out, leaves all settings
        // untouched. This includes the unlock type when a switch to graphic was abandoned.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SWITCH_TO_GRAPHIC_SET_PASSWORD) {
                String password = data.getStringExtra("password_key");
                if (!TextUtils.isEmpty(password)) {
                    LockerSetting.saveLockerSettings("settings_is_number_locker", false);
                    // The unlock type is saved and the radio group is set to graphic only after a
                    // non-empty graphic password comes back, and that password is stored as type
                    // 2.
                    mPatternGroup.setCheckedItem(R.id.radio_graphic);
                    ModelHandle.setLockerPassword(2, password, null);
                    Toast.makeText(getActivity(), R.string.save_success, Toast.LENGTH_SHORT).show();
                    sHasGraphicPassword = true;
                }
            } else if (requestCode == CHANGE_DIGITAL_PASSWORD) {
                String password = data.getStringExtra("password_key");
                String email = data.getStringExtra("email_key");
                // A digital change needs both the password and the recovery email to be non-empty;
                // the email is saved first, then the type-1 password.
                if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(email)) {
                    ModelHandle.saveLockerEmail(email, null);
                    ModelHandle.setLockerPassword(1, password, null);
                    Toast.makeText(getActivity(), R.string.save_success, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == CHANGE_GRAPHIC_PASSWORD) {
                String password = data.getStringExtra("password_key");
                if (!TextUtils.isEmpty(password)) {
                    ModelHandle.setLockerPassword(2, password, null);
                    Toast.makeText(getActivity(), R.string.save_success, Toast.LENGTH_SHORT).show();
                    sHasGraphicPassword = true;
                }
            }
        }
    }

    /**
     * Saves the hide-icon flag as on, then shows a confirmation dialog with a custom title view
     * and a warning message, and records a statistic.
     */
    private void enableHideSuccess() {
        LockerSetting.saveLockerSettings("settings_hide_icon", true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View titleView = LayoutInflater.from(getActivity()).inflate(R.layout.hide_icon_set_success_dialog, null);
        builder.setCustomTitle(titleView);
        builder.setMessage(R.string.hide_icon_success_warn_message);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
        StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_click_hide_succ");
    }
}
