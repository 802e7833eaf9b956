/*
 * Lets the user view and switch the account type through a radio group with a general item and a
 * VIP item, backed by LockerAccountManager. Account types are plain ints mapped to radio ids: 3
 * selects the general item, 2 or 5 select the VIP item, and any other value selects nothing.
 * mSelectedItemId is set from the arguments in onCreate, from account-change notifications and
 * after a switch; initAccountState either falls back to the manager's current account when nothing
 * maps, or pushes the id into the group once the view exists. The fragment observes account
 * changes from onCreate until onDestroy, and the radio listener can veto a selection.
 */
package com.lanvanix.alock.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvanix.alock.R;
import com.lanvanix.alock.account.LockerAccount;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.common.utils.billing.Purchase;
import com.lanvanix.alock.common.widget.SettingsRadioGroup;
import com.lanvanix.alock.common.widget.SettingsRadioItem;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.activities.NewVersionVipActivity;

public class AccountFragment extends BaseFragment implements LockerAccount.AccountChangeObserver {
    /**
     * Argument key for the account type; setData writes it and switchToAccount updates it, so a
     * recreated fragment starts from the last chosen type.
     */
    private static final String CURR_ACCOUNT_ITEM_TYPE = "curr_account_item_id";
    /**
     * Radio item id to check; 0 means none. It may be set before the view exists, in which case
     * onCreateView applies it.
     */
    private int mSelectedItemId;
    private SettingsRadioGroup mAccountRadioGroup;
    private View mProgressBar;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the start type is 3 (general item); with arguments lacking the key the
        // bundle default 0 maps to no item, and initAccountState then asks the manager instead.
        int currAccountType = 3;
        final Bundle bundle = getArguments();
        if (bundle != null) {
            currAccountType = bundle.getInt(CURR_ACCOUNT_ITEM_TYPE, 0);
        }
        setRadioAccountType(currAccountType);
        // Registration here is paired with removal in onDestroy, so notifications can arrive while
        // the view is not created and mAccountRadioGroup may still be null.
        LockerAccountManager.getInstance().addAccountChangeObserver(this);

        StatisticsHelper.getInstance().uploadBehaviorStatistic("pc_ent");
    }

    /**
     * Verifies that the developer payload of a purchase is correct.
     *
     * @param p The receipt.
     * @return whether the purchase carries the given developer payload
     */
    boolean verifyDeveloperPayload(String developerPayload, Purchase p) {
        // Exact, case-sensitive match; the expected payload must be non-null because equals is
        // called on it.
        return developerPayload.equals(p.getDeveloperPayload());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LockerAccountManager.getInstance().removeAccountChangeObserver(this);
    }

    private void initAccountState() {
        // Only types 3, 5 and 2 are mapped; the mapped call re-enters this method with a positive
        // id and takes the else branch. Example: arguments give 4, the id becomes 0, the manager
        // reports 2, the VIP item is selected and the VIP state is refreshed.
        if (mSelectedItemId <= 0) {
            final int type = LockerAccountManager.getInstance().getCurrentAccount();
            if (type == 3 || type == 5 || type == 2) {
                setRadioAccountType(type);
            }
            if (type == 2) {
                LockerAccountManager.getInstance().refreshVipState(null);
            }
        } else if (mAccountRadioGroup != null) {
            // The group is null until onCreateView runs; that method checks the stored id itself.
            mAccountRadioGroup.setCheckedItem(mSelectedItemId);
        }
    }

    public void setRadioAccountType(int currAccountType) {
        // 0 is kept for unmapped types, which makes initAccountState fall back to the manager's
        // current account.
        int choiceId = 0;
        if (currAccountType == 3) {
            choiceId = R.id.account_general;
        } else if (currAccountType == 5
                || currAccountType == 2) {
            choiceId = R.id.account_vip;
        }
        mSelectedItemId = choiceId;
        initAccountState();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_account,
                container, false);

        initActionBar(rootView);

        final SettingsRadioGroup radioGroup = (SettingsRadioGroup)rootView.findViewById(R.id.account_radio_group);
        // The change listener is attached before the stored id is applied at the end of this
        // method.
        radioGroup.setOnCheckedItemChangeListener(mOnAccountChangeListener);
        mAccountRadioGroup = radioGroup;

        final View vipItem = rootView.findViewById(R.id.account_vip);
        // Tapping the VIP item opens NewVersionVipActivity in addition to whatever the radio group
        // does with the tap.
        vipItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final Intent intent = new Intent();
                intent.setClass(getActivity(),
                        NewVersionVipActivity.class);
                startActivity(intent);

            }
        });
        if (mSelectedItemId > 0) {
            radioGroup.setCheckedItem(mSelectedItemId);
        }
        mProgressBar = rootView.findViewById(R.id.progressbar);
        // The progress bar is hidden when the view is created and again in onPause.
        hideProgressBar();
        return rootView;
    }

    private void initActionBar(View rootView) {
        final View actionbar = rootView.findViewById(com.lanvanix.alock.ui.R.id.action_bar);
        final View menu = actionbar.findViewById(R.id.actionbar_menu);
        menu.setVisibility(View.GONE);
        final TextView title = (TextView)actionbar.findViewById(R.id.actionbar_title);
        title.setText(R.string.account_center_title);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideProgressBar();
    }

    /**
     * Returns whether the group may move to the new item. With current type 2 or 5, any non-VIP
     * item is refused with a tip; the VIP item is accepted only for types 2 and 5; the general
     * item switches the manager to type 3 when needed and is accepted.
     */
    private SettingsRadioGroup.OnCheckedItemChangeListener mOnAccountChangeListener = new SettingsRadioGroup.OnCheckedItemChangeListener() {

        @Override
        public boolean onChange(SettingsRadioItem newCheckedView) {
            boolean canChange = true;
            final int type = LockerAccountManager.getInstance().getCurrentAccount();
            final int newItemId = newCheckedView.getId();
            if (type == 2
                    || type == 5) {
                if (newItemId != R.id.account_vip) {
                    Toast.makeText(getActivity(),
                            R.string.vip_cannot_change_account_tip,
                            Toast.LENGTH_SHORT).show();
                    canChange = false;
                    return canChange;
                }
            }
            switch (newItemId) {
                case R.id.account_vip:
                    StatisticsHelper.getInstance().uploadBehaviorStatistic(
                            "pc_cli_vip_user");
                    if (type == 5
                            || type == 2) {
                        // which means is vip account
                    } else {
                        canChange = false;
                        Toast.makeText(getActivity(),
                                R.string.acount_vip_click_tip,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.account_general:
                    StatisticsHelper.getInstance().uploadBehaviorStatistic(
                            "pc_cli_ord_user");
                    if (type != 3) {
                        AccountFragment.this.switchToAccount(3);
                    }
                    break;
                default:
                    break;
            }
            return canChange;
        }
    };

    private void switchToAccount(int account) {
        // The manager is updated first, then the radio selection and the arguments follow the new
        // type.
        LockerAccountManager.getInstance().setCurrentAccount(account, true);
        setRadioAccountType(account);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putInt(CURR_ACCOUNT_ITEM_TYPE, account);
        }
        // One statistic per target type; type 4 has its own tag, though it maps to no radio item.
        switch (account) {
            case 3:
                StatisticsHelper.getInstance().uploadBehaviorStatistic(
                        "pc_act_ord_user");
                break;
            case 4:
                StatisticsHelper.getInstance().uploadBehaviorStatistic(
                        "pc_act_pri_user");
                break;
            case 2:
                StatisticsHelper.getInstance().uploadBehaviorStatistic(
                        "pc_act_vip_user");
                break;
            default:
                break;
        }
    }

    private void showProgressBar() {
        if (mProgressBar != null) {
            // Alpha is reset to 0 before the bar is shown, so it fades in to 1 instead of
            // appearing at once.
            mProgressBar.setAlpha(0f);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.animate().alpha(1.0f);
        }
    }

    private void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAccountChange(int previousAccount, int currentAccount) {
        // Re-deriving the selection from the new type keeps the radio group in step with changes
        // made elsewhere; an unmapped type falls back to the manager's value.
        setRadioAccountType(currentAccount);

    }

    /**
     * Must run before onCreate, which is where the stored type is read.
     */
    public void setData(int currentAccount) {
        final Bundle bundle = new Bundle();
        bundle.putInt(CURR_ACCOUNT_ITEM_TYPE, currentAccount);
        setArguments(bundle);
    }

}
