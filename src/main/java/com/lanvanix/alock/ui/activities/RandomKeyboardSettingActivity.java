/*
 * Settings screen for the random number keyboard option. A check item toggles the saved setting
 * and the account-side function flag. An inflated number panel previews the option by reshuffling
 * its digit order, and a statistics event is uploaded on each toggle. The preview runs on a
 * Handler: shuffling begins after 500 ms, repeats every 50 ms, and a second runnable cancels it at
 * 1500 ms.
 */
package com.lanvanix.alock.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvanix.alock.R;
import com.lanvanix.alock.account.AdvancedFuncManager;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.widget.SettingsCheckItem;
import com.lanvanix.alock.ipcmessage.MessageManager;
import com.lanvanix.alock.locker.widget.LockerNumberPasswordPanel;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.base.BaseActivity;

import java.util.Random;

public class RandomKeyboardSettingActivity extends BaseActivity {
    private SettingsCheckItem mCheckItem;
    private LockerNumberPasswordPanel mLockerNumberPasswordPanel;
    private ViewStub mNumberPasswordPanelViewStub;
    Handler mHandler = new Handler();
    /**
     * Reposts itself every 50 ms until mAnimationStopRunnable removes it, so about twenty shuffles
     * run between the 500 ms start and the 1500 ms stop.
     */
    Runnable mAnimationStartRunnable = new Runnable() {
        @Override
        public void run() {
            int[] randomNum = getRandomNum();
            mLockerNumberPasswordPanel.setShowNumberOrder(randomNum[0], randomNum[1], randomNum[2], randomNum[3], randomNum[4], randomNum[5], randomNum[6], randomNum[7], randomNum[8], randomNum[9]);
            mHandler.postDelayed(this, 50);
        }
    };
    Runnable mAnimationStopRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing the pending start callback ends the loop and leaves the panel in its last
            // shuffled order.
            mHandler.removeCallbacks(mAnimationStartRunnable);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // Bound in onStart and unbound in onStop, so the binding exists only while the screen is
        // started.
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
        setContentView(R.layout.activity_random_keyboard_setting);

        setupActionBar();

        setupContentView();
    }

    private void setupActionBar() {
        View actionbar = findViewById(com.lanvanix.alock.ui.R.id.action_bar);

        ImageView indicator = (ImageView) actionbar.findViewById(R.id.actionbar_indicator);
        indicator.setImageResource(R.drawable.actionbar_back);
        indicator.setOnClickListener(mOnClickListener);

        ((ImageView) actionbar.findViewById(R.id.actionbar_menu)).setVisibility(View.INVISIBLE);

        ((TextView) actionbar.findViewById(R.id.actionbar_title)).setText(R.string.setting_random_keyboard_protection);
    }

    private void setupContentView() {
        mCheckItem = (SettingsCheckItem) findViewById(R.id.setting_item);
        mCheckItem.setOnClickListener(mOnClickListener);
        // The check state starts from the static setting; after that, toggleHideIcon sets it
        // directly on each toggle.
        mCheckItem.setChecked(LockerSetting.sIsRandomKeyboard);

        mNumberPasswordPanelViewStub = (ViewStub) findViewById(R.id.view_stub_pwd_number_panel);
        // The panel is inflated from its ViewStub on first setup and then looked up by its own id,
        // because the inflated panel replaces the stub in the hierarchy.
        if (mLockerNumberPasswordPanel == null) {
            mNumberPasswordPanelViewStub.inflate();
            mLockerNumberPasswordPanel = (LockerNumberPasswordPanel) findViewById(R.id.locker_pwd_number_panel);
        }
        mLockerNumberPasswordPanel.setVisibility(View.VISIBLE);
        mHandler.postDelayed(mAnimationStartRunnable, 500);
        mHandler.postDelayed(mAnimationStopRunnable, 1500);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_indicator:
                    finish();
                    break;

                case R.id.setting_item:
                    toggleHideIcon();
                    break;

                default:
                    // Only the back indicator and the setting item register this listener, so any
                    // other view reaching it is reported as an error.
                    throw new IllegalArgumentException("unkown view: " + v);
            }
        }
    };

    /**
     * Branches on the current LockerSetting.sIsRandomKeyboard value. Turning it on under the
     * primary account also switches the current account and adds FUNCTION_RANDOM_LOCK. Turning it off
     * removes FUNCTION_RANDOM_LOCK whatever the account.
     */
    private void toggleHideIcon() {
        if (!LockerSetting.sIsRandomKeyboard) {
            openRandomKeyboard();
            mCheckItem.setChecked(true);
            StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_open_random_rkb");

            if (LockerAccountManager.getInstance().isPrimaryAccount()) {
                LockerAccountManager.getInstance().setCurrentAccount(3, true);
                Toast.makeText(this, R.string.auto_change_to_general_tip, Toast.LENGTH_SHORT).show();

                AdvancedFuncManager.getInstance().addFunction(AdvancedFuncManager.FUNCTION_RANDOM_LOCK);
            }

        } else {
            AdvancedFuncManager.getInstance().removeFunction(AdvancedFuncManager.FUNCTION_RANDOM_LOCK);

            closeRandomKeyboard();
            mCheckItem.setChecked(false);
            StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_close_random_rkb");
        }
    }

    private void closeRandomKeyboard() {
        // Written under the same settings_random_keyboard key that openRandomKeyboard sets to
        // true.
        LockerSetting.saveLockerSettings("settings_random_keyboard", false);
    }

    private void openRandomKeyboard() {
        LockerSetting.saveLockerSettings("settings_random_keyboard", true);
    }

    /**
     * Returns a random permutation of the digits 0 to 9, one per slot. Slots start at 0, so the
     * duplicate check never accepts a zero. The only zero placed is the first one drawn, and every
     * other slot needs a nonzero digit not yet used.
     */
    public static int[] getRandomNum() {
        Random random = new Random();
        int[] result = new int[10];
        boolean isUnique = false;
        boolean isOneExsit = true;
        // The loop ends because, once nine nonzero digits fill nine slots, the last slot rejects
        // every nonzero draw until a 0 comes up. If the zero came earlier, the last slot instead
        // waits for the one missing nonzero digit.
        for (int i = 0; i < result.length; i++) {
            boolean flag = true;
            while (flag) {
                int num = random.nextInt(10);

                // the first 0 drawn keeps the slot's default value 0
                if(num == 0 && isOneExsit){
                    flag = false;
                    isOneExsit = false;
                    continue;
                }

                for (int temp : result) {
                    if (num == temp) {
                        isUnique = false;
                        break;
                    }
                    // Set after each non-matching entry, so it ends true only when the whole array
                    // was scanned without a match.
                    isUnique = true;
                }
                if (isUnique) {
                    // This break leaves the while loop directly; flag stays true and is cleared
                    // only on the zero path.
                    result[i] = num;
                    break;
                }
            }
        }
        return result;
    }
}
