/*
 * Screen where the user hides or shows the launcher icon. The switch works only after the user has
 * tried an entry. A dial or browser test sends an IPC command first and opens the target app once
 * the other side replies. The IPC connection is bound only while the activity is started, and
 * every click is routed through one listener.
 */
package com.lanvanix.alock.hideicon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvanix.alock.R;
import com.lanvanix.alock.account.AdvancedFuncManager;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.common.constant.IMessageIds;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.ToastUtils;
import com.lanvanix.alock.common.widget.SettingsCheckItem;
import com.lanvanix.alock.ipcmessage.MessageManager;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.base.BaseActivity;

public class HideIconSettingActivity extends BaseActivity {

    /**
     * A placeholder web address whose only job is to make a browser open for the browser-entry
     * test.
     */
    private static final String TEST_URI = "http://test.example";

    /**
     * 设置开关项 ON代表隐藏图标
     */
    private SettingsCheckItem mCheckItem;
    private Button mTestDialButton;
    private Button mTestWebButton;
    private View mDialContainer;
    private View mBrowserContainer;

    /**
     * Each clickable view set up in this activity uses this listener. An unmatched id throws, so a
     * new clickable view needs its own case.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_item:
                    Context context = HideIconSettingActivity.this;

                    if (HideIconManager.hasTried(context)) {
                        // Turns the icon back on when it is hidden. If showIcon returns false,
                        // control falls through to the hideIcon attempt below.
                        if (HideIconManager.isIconHidden(context) && HideIconManager.showIcon(context)) {
                            StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_click_hide_close");
                            mCheckItem.setChecked(false);

                            // 关闭高级功能中的隐藏图标开关
                            AdvancedFuncManager.getInstance().removeFunction(AdvancedFuncManager.FUNCTION_HIDE_ICON);
                            break;
                        }
                        // The switch is checked only when hideIcon succeeds, so it follows the
                        // real icon state.
                        if (HideIconManager.hideIcon(context)) {
                            // 成功隐藏图标
                            StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_click_hide_open");
                            StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_click_hide_succ");
                            mCheckItem.setChecked(true);

                            // 隐藏图标后，如果处于主账户模式，自动切换到常规模式
                            LockerAccountManager accountManager = LockerAccountManager.getInstance();
                            if (accountManager.isPrimaryAccount()) {
                                // The account is switched by passing id 3, and a toast tells the
                                // user about the change.
                                accountManager.setCurrentAccount(3, true);
                                Toast.makeText(context, R.string.auto_change_to_general_tip, Toast.LENGTH_SHORT).show();

                                // 自动切换成常规模式后，自动开启高级功能中的隐藏图标
                                AdvancedFuncManager.getInstance().addFunction(AdvancedFuncManager.FUNCTION_HIDE_ICON);
                            }
                        }
                    } else {
                        // Until an entry has been tried, the click only shows a tip and the switch
                        // stays as it was.
                        ToastUtils.toastLong(R.string.set_hide_icon_first_tip);
                    }
                    break;
                case R.id.actionbar_indicator:
                    finish();
                    break;
                case R.id.test_dial_entry:
                    testDialEntry();

                    StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_click_hide_try_dial");
                    break;
                case R.id.test_web_entry:
                    testWebEntry();

                    // Unlike the dial case, this statistic is sent with an extra value "1".
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_click_hide_try_web", "1");
                    break;
                case R.id.actionbar_menu:
                    showMessage();
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_click_hide_help");
                    break;
                default:
                    throw new IllegalArgumentException("unkown view: " + v);
            }
        }
    };

    @Override
    protected void onStart() {
        // Binding here and unbinding in onStop ties the IPC connection to the visible lifetime.
        // testEntry sends its messages through this connection.
        super.onStart();
        MessageManager.getInstance().bindService(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MessageManager.getInstance().unbindService(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_icon_setting);

        setupActionBar();
        setupContentView();
    }

    private void setupActionBar() {
        View actionBar = findViewById(R.id.action_bar);

        ImageView indicator = (ImageView) actionBar.findViewById(R.id.actionbar_indicator);
        indicator.setImageResource(R.drawable.actionbar_back);
        indicator.setOnClickListener(mOnClickListener);

        ImageView menu = (ImageView) actionBar.findViewById(R.id.actionbar_menu);
        menu.setImageResource(R.drawable.question_mark);
        menu.setOnClickListener(mOnClickListener);

        TextView tvTitle = (TextView) actionBar.findViewById(R.id.actionbar_title);
        tvTitle.setText(R.string.hide_icon_title);
    }

    private void setupContentView() {
        mCheckItem = (SettingsCheckItem) findViewById(R.id.setting_item);
        mCheckItem.setOnClickListener(mOnClickListener);
        // 根据记录设置开关状态
        mCheckItem.setChecked(LockerSetting.sIsSettingsHideIcon);

        mTestDialButton = (Button) findViewById(R.id.test_dial_entry);
        mTestDialButton.setOnClickListener(mOnClickListener);

        mTestWebButton = (Button) findViewById(R.id.test_web_entry);
        mTestWebButton.setOnClickListener(mOnClickListener);

        mDialContainer = findViewById(R.id.dial_container);
        mBrowserContainer = findViewById(R.id.web_container);

        // With no dialer or browser installed, that test section is removed from the layout.
        if (!AppUtils.hasDialApp(this)) {
            mDialContainer.setVisibility(View.GONE);
        }

        if (!AppUtils.hasBrowserApp(this)) {
            mBrowserContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sends cmd to the other side and starts the intent only in the reply callback, so the target
     * opens after the command is handled. If sending throws RemoteException, the intent is started
     * at once instead.
     */
    private void testEntry(final Intent intent, final int cmd) {
        final Message msg = Message.obtain(null, cmd);
        try {
            // 收到回复后再启动目标界面
            MessageManager.getInstance().sendMessage(msg, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    startActivity(intent);
                    return true;
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            startActivity(intent);
        }
    }

    private void testDialEntry() {
        // ACTION_DIAL with no number just opens the dialer.
        Intent intent = new Intent(Intent.ACTION_DIAL);

        testEntry(intent, IMessageIds.TRY_HIDE_ICON_DIAL);
    }

    private void testWebEntry() {
        // A VIEW intent with an http URI is answered by an installed browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TEST_URI));

        testEntry(intent, IMessageIds.TRY_HIDE_ICON_BROWSER);
    }

    /**
     * Help dialog. The OK button has no listener, so it only dismisses the dialog.
     */
    private void showMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hide_icon_info_title);
        builder.setMessage(R.string.hide_icon_info_message);
        builder.setNegativeButton(android.R.string.ok, null);
        builder.show();
    }

}
