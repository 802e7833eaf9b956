/*
 * Drives the number-password setup wizard on a LockerInitUserSecure view, in both first-run and
 * reset modes. Step one takes a four-digit code, step two confirms it, and a mismatch goes to step
 * four to enter it again before confirming once more. In reset mode, a confirmed code is saved and
 * the screen closes. Otherwise the wizard moves on to the email step, and commit saves both the
 * code and the email, then opens the permission screen or the main screen. mPassword carries the
 * code between steps, and mIsResetPwd picks the branch.
 */
package com.lanvanix.alock.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.ProcessUtils;
import com.lanvanix.alock.common.utils.TextUtils;
import com.lanvanix.alock.locker.ILockerChangeListener;
import com.lanvanix.alock.locker.widget.LockerInitUserSecure;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.imps.PasswordModel;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.base.BaseActivity;
import com.lanvanix.alock.ui.services.LockerServiceManager;

/**
 * 开启密碼鎖功能
 */
public class InitializationPasswordActivity extends BaseActivity
        implements LockerInitUserSecure.OnEmailCommit, ILockerChangeListener {

    /**
     * The wizard view; its current step drives both back handling and digit handling.
     */
    private LockerInitUserSecure mLockerInitUserSecure;
    /**
     * Code entered at step one or step four; step two compares against it.
     */
    private String mPassword;
    /**
     * True when the intent extra "data" equals "reset", as set by startResetPassWord.
     */
    private boolean mIsResetPwd;

    /**
     * The activity registers itself for the email commit and for password changes, then starts the
     * wizard at step one. Reset mode hides the step indicator.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialization_password);

        mLockerInitUserSecure = (LockerInitUserSecure) findViewById(R.id.locker_init_user_secure);
        mLockerInitUserSecure.setLockerIcon(getResources().getDrawable(R.mipmap.ic_icon));
        mLockerInitUserSecure.setLockerType(this);
        mLockerInitUserSecure.setOnEmailCommit(this);
        mLockerInitUserSecure.setOnLockerChangeListener(this);
        mLockerInitUserSecure.setStep(LockerInitUserSecure.STEP_ONE);

        if ("reset".equals(getIntent().getStringExtra("data"))) {
            mLockerInitUserSecure.setStepVisible(View.INVISIBLE);
            mIsResetPwd = true;
        } else {
            mLockerInitUserSecure.setStepVisible(View.VISIBLE);
            mIsResetPwd = false;
        }

        // 如果本地没有设定数字密码
        if (!PasswordModel.hasNumberPassword()) {
            // 3s 后上报统计
            LockerApp.postUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("fs_set_passwd");
                }
            }, 3 * 1000L);
        }
    }

    /**
     * Called every time focus returns, so prepareAnimation can run more than once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            mLockerInitUserSecure.prepareAnimation();
        }
    }

    /**
     * 启动重置密码界面
     */
    public static void startResetPassWord() {
        // Uses the application context, so FLAG_ACTIVITY_NEW_TASK is required for Android to start
        // the activity outside an activity context.
        Intent intent = new Intent(LockerApp.getInstance(), InitializationPasswordActivity.class);
        intent.putExtra("data", "reset");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LockerApp.getInstance().startActivity(intent);
    }

    @Override
    public void commit(String email) {
        // An address that fails the email check is handled as a back press, so nothing is saved.
        if (!TextUtils.isEmail(email)) {
            onBackPressed();
            return;
        }

        // 上传初始化密码密保信息
        StatisticsHelper.getInstance().uploadBehaviorStatistic("fs_set_passwd_prot");

        // Saves the confirmed code together with the email given to commit; the next screen
        // depends on whether usage-stats access is still needed.
        ModelHandle.setLockerPassword(1,
                mPassword, null);

        ModelHandle.saveLockerEmail(email, null);

        if (ProcessUtils.needStartUsageStats(InitializationPasswordActivity.this)) {
            PermSettingsActivity.startPermSettingsActivity(this);
        } else {
            StartActivityOld.jumpMainActivity(this);
        }

        // Records this app's own package with the locker service before the screen closes.
        LockerServiceManager.getInstance().setRecordLockerPackage(this ,getPackageName());

        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never skips ahead. At step three it only shows one of two prompts, depending on
        // whether the email box is empty, and stays on the screen.
        switch (mLockerInitUserSecure.getStep()) {
            case LockerInitUserSecure.STEP_ONE: // 首次设置数字密码，退出
                this.finish();
                if (!mIsResetPwd) {//开启密码图案的过程退出按钮处理
                    // In first-run mode, leaving step one ends the whole process, not just this
                    // activity; reset mode only closes the screen.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                break;
            case LockerInitUserSecure.STEP_TWO: // 回到首次设置数字密码界面
                mLockerInitUserSecure.previousStep();
                break;
            case LockerInitUserSecure.STEP_THREE: // 邮箱输入界面，提示填写邮箱
                if (android.text.TextUtils.isEmpty(mLockerInitUserSecure.getEmail())) {
                    Toast.makeText(this, R.string.init_email_prompt, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.init_email_prompt1, Toast.LENGTH_SHORT).show();
                }
                break;
            case LockerInitUserSecure.STEP_FOUR: // 重新输入密码时返回确认步骤
                mLockerInitUserSecure.setStep(LockerInitUserSecure.STEP_TWO);
                break;
            default: // 回到上一步
                mLockerInitUserSecure.previousStep();
                break;
        }
    }

    @Override
    public void onBackPress(boolean animationStyle) {
    }

    @Override
    public void onNumberPasswordChange(String password) {
        // Ignores every change until exactly four digits are entered, so partial input has no
        // effect.
        if (password.length() != 4) {
            return;
        }

        switch (mLockerInitUserSecure.getStep()) {
            case LockerInitUserSecure.STEP_TWO:
                // Example: enter "1234" at step one, then "1243" here; they do not match, so the
                // wizard goes to step four. Entering "5678" there replaces mPassword and returns
                // to step two, where "5678" must be entered again.
                if (password.equals(mPassword)) {
                    LockerApp.postUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 重置密码模式的话，确认密码后直接退出此界面
                            if (mIsResetPwd) {
                                ModelHandle.setLockerPassword(
                                        1,
                                        mPassword, null);

                                // 数据统计，密码设置成功
                                StatisticsHelper.getInstance().uploadBehaviorStatistic("fs_set_passwd_prot");

                                Toast.makeText(InitializationPasswordActivity.this, R.string.forget_reset_pwd_success, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {

                                mLockerInitUserSecure.nextStep();

                                // 数据统计，确认密码
                                StatisticsHelper.getInstance().uploadBehaviorStatistic("fs_conf_passwd");

                                findViewById(R.id.root_container).setBackgroundResource(R.color.start_set_bg);

                                // 邮箱输入框获取焦点并呼出键盘
                                TextView emailText = (TextView)
                                        findViewById(R.id.locker_number_show);
                                emailText.setSelectAllOnFocus(true);
                                emailText.requestFocus();
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(emailText, 0);
                            }
                        }
                    }, 500L);
                } else {
                    // 两次输入不一致，返回重新输入密码的那一步
                    mLockerInitUserSecure.resetNumberLocker();
                    // Clears the entered digits and moves to re-entry; mPassword still holds the
                    // old code until step four overwrites it.
                    mLockerInitUserSecure.setStep(LockerInitUserSecure.STEP_FOUR);
                }
                break;
            case LockerInitUserSecure.STEP_FOUR:
                // Replaces the code, then switches back to confirmation after 200 ms on the UI
                // thread.
                mPassword = password;
                LockerApp.postUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLockerInitUserSecure.setStep(LockerInitUserSecure.STEP_TWO);
                    }
                }, 200L);
                break;
            case LockerInitUserSecure.STEP_ONE:
                // Stores the first entry and moves to the next step after 200 ms.
                mPassword = password;
                LockerApp.postUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLockerInitUserSecure.nextStep();
                    }
                }, 200L);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isGraphicPasswordRight(String password) {
        // Returns false for any input; this screen works only with the four-digit number password.
        return false;
    }
}
