/*
 * Shows the VIP membership page: a pager of feature banners that advances itself every two
 * seconds, a monthly and a yearly subscription button, and a wiggling sale badge for non-members.
 * The member state lives in mUserType, which onCreate seeds from the account manager's cached VIP
 * flag and then from an asynchronous refresh, and which a finished purchase overwrites; each
 * change is shown through updateUI, which switches the buttons and badges. Purchases are started
 * through LockerAccountManager with mOnPurchaseFinishListener as the callback, and
 * onActivityResult hands request 11001 back to the manager. Behavior statistics are uploaded on
 * entry, on swipe, on purchase start and on purchase success, tagged with the code from
 * getUpLoadAccountInfo.
 */
package com.lanvanix.alock.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvanix.alock.R;
import com.lanvanix.alock.account.AccountHelper;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.account.VipPurchase;
import com.lanvanix.alock.common.utils.DrawUtils;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.utils.ToastUtils;
import com.lanvanix.alock.common.utils.billing.IabHelper;
import com.lanvanix.alock.common.utils.billing.IabResult;
import com.lanvanix.alock.common.utils.billing.Purchase;
import com.lanvanix.alock.common.widget.CustomBasePagerAdapter;
import com.lanvanix.alock.common.widget.MyViewPager;
import com.lanvanix.alock.model.bean.VipDataBean;
import com.lanvanix.alock.model.data.SwitchConfigurationDataManager;
import com.lanvanix.alock.newuserintro.PagerIndicator;
import com.lanvanix.alock.statistics.StatisticsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 新 会员服务页
 */
public class NewVersionVipActivity extends Activity {
    /** 推广动画剩余播放次数 */
    private int mAnimationTimes = 3;
    /** 用户类型，0 为非会员，3 为月费会员，4 为年费会员 */
    private int mUserType = 0;
    /**
     * Sale badges next to the price buttons; only mSaleIcon1 is animated, and both are hidden for
     * members.
     */
    private ImageView mSaleIcon1, mSaleIcon2;
    /**
     * Monthly and yearly buttons; both share mBtnClickListener, and for members the monthly one is
     * gone and the yearly one shows the member text.
     */
    private TextView mMonthPay, mYearPay;
    private MyViewPager mViewPager;
    private PagerIndicator mIndicator;
    /**
     * Pager content, either from the data store or the four built-in banners from initData; its
     * size is the page count at which the auto-scroller wraps.
     */
    private List<VipDataBean> mList;

    /**
     * Bound to the main looper so the auto-scroll runnable moves the pager on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Page the auto-scroller moves on from; onPageSelected keeps it in step with manual swipes.
     */
    private int mCurrent = 0;
    /**
     * Milliseconds between auto-advances, also the wait after a scroll settles.
     */
    private int mDelayTime = 2000;

    /**
     * Advances the pager one page and wraps to the first. Example with four pages: mCurrent 3
     * becomes 4, which is not below the count, so it resets to 0. After a smooth move, the idle
     * state in onPageScrollStateChanged posts this runnable again; the jump back to page 0 is not
     * animated, so the runnable reposts itself directly to keep the cycle going.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mCurrent++;
            // With an empty list the count is 0, so every tick resets to 0, jumps and reposts.
            if (mCurrent >= mViewPager.getAdapter().getCount())
                mCurrent = 0;

            if (mCurrent == 0) {
                mViewPager.setCurrentItem(mCurrent, false);
                mHandler.postDelayed(mRunnable, mDelayTime);
            }
            else
                mViewPager.setCurrentItem(mCurrent, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_layout);
        LogUtils.i("ccc", "account type : " + LockerAccountManager.getInstance().getCurrentAccount());
        // initData must run before init, because the adapter set in init reads mList for its count
        // and pages.
        initData();
        init();
        // A cached VIP flag gives an immediate member layout with type 1 before the refresh
        // answers; a non-VIP start waits for the refresh to call updateUI.
        if (LockerAccountManager.getInstance().isVipAccount()) {
            mUserType = 1;
            updateUI();
        }
        LockerAccountManager.getInstance().forceRefreshUserState(new AccountHelper.OnVipRefreshFinishListener() {

            @Override
            public void onVIPRefreshFinish(int state, VipPurchase VipPurchase) {
                LogUtils.i("ccc", "refresh state : " + state);
                // State -1 leaves the UI as it is; state 2 takes the VIP type from the returned
                // purchase, and any other state means non-member.
                if (state != -1) {
                    if (state == 2) {
                        mUserType = VipPurchase.getVipType();
                    } else {
                        mUserType = 0;
                    }
                    updateUI();
                }
            }
        });
        StatisticsHelper.getInstance().uploadBehaviorStatistic("vip_ent", getUpLoadAccountInfo());
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops auto-scrolling while the page is not in the foreground; onResume restarts it after
        // one delay.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.postDelayed(mRunnable, mDelayTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LockerAccountManager.getInstance().flagEndAsync();
        LockerAccountManager.getInstance().dispose();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The assignment inside the test stores the data store's list; only a null result falls
        // back to the four built-in banners, while an empty list is kept and gives an empty pager.
        if (null == (mList = SwitchConfigurationDataManager
                .getInstance()
                .getDataStore()
                .getVipDataBean())) {
            mList = new ArrayList<>();
            mList.add(new VipDataBean(R.drawable.vip_banner_1, R.string.vip_instruction_1, R.string.vip_instruction_1_content));
            mList.add(new VipDataBean(R.drawable.vip_banner_2, R.string.vip_instruction_2, R.string.vip_instruction_2_content));
            mList.add(new VipDataBean(R.drawable.vip_banner_3, R.string.vip_instruction_3, R.string.vip_instruction_3_content));
            mList.add(new VipDataBean(R.drawable.vip_banner_4, R.string.vip_instruction_4, R.string.vip_instruction_4_content));
        }
    }

    /**
     * 初始化 UI
     */
    private void init() {
        // The shared action bar is reused: its menu is hidden and its indicator shows a VIP icon
        // that does not react to taps.
        findViewById(R.id.actionbar_menu).setVisibility(View.GONE);

        ((TextView)findViewById(R.id.actionbar_title)).setText(R.string.vip_new_version_title);

        ((ImageView)findViewById(R.id.actionbar_indicator)).setImageResource(R.drawable.vip_action_bar_icon);
        ((ImageView)findViewById(R.id.actionbar_indicator)).setClickable(false);

        mMonthPay = (TextView)findViewById(R.id.button_price_mouth);
        mYearPay = (TextView)findViewById(R.id.button_price_year);
        mSaleIcon1 = (ImageView)findViewById(R.id.vip_sale_1);
        mSaleIcon2 = (ImageView)findViewById(R.id.vip_sale_2);
        mIndicator = (PagerIndicator)findViewById(R.id.pager_indicator);
        mViewPager = (MyViewPager)findViewById(R.id.activity_vip_content);

        mViewPager.setAdapter(new MyPageAdapter());

        mMonthPay.setOnClickListener(mBtnClickListener);
        mYearPay.setOnClickListener(mBtnClickListener);

        // The indicator follows this pager; the listener added below drives the auto-scroll
        // timing.
        mIndicator.setViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                NewVersionVipActivity.this.mCurrent = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is a drag: the pending auto-advance is cancelled so it does not move the
                // page under the finger, and a swipe event is counted.
                if (1 == state) {
                    mHandler.removeCallbacks(mRunnable);
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("vip_slip");
                }
                // Once any scroll, manual or automatic, settles, the next auto-advance is
                // scheduled.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mHandler.postDelayed(mRunnable, mDelayTime);
                }
            }
        });
    }

    /**
     * 更新 UI
     */
    private void updateUI() {
        // Any non-zero type, including the 1 set from the cached flag, counts as a member.
        if (mUserType != 0) {
            //会员
            mMonthPay.setVisibility(View.GONE);
            mYearPay.setText(R.string.vip_new_version_button);
            // INVISIBLE rather than GONE keeps the badges' space so the layout does not shift.
            mSaleIcon1.setVisibility(View.INVISIBLE);
            mSaleIcon2.setVisibility(View.INVISIBLE);
        } else {
            //非会员
            mMonthPay.setVisibility(View.VISIBLE);
            mYearPay.setText(R.string.vip_push_one_year_vip_price_new_version);
            mSaleIcon1.setVisibility(View.VISIBLE);
            mSaleIcon2.setVisibility(View.VISIBLE);

            // The wiggle starts half a second later through a Handler created on the thread that
            // calls updateUI.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnimation();
                }
            }, 500);
        }
    }

    /**
     * 促销图标的摇摆动画
     */
    private void startAnimation() {
        // Pivot of the rotation in pixels, 4dp right of and 10dp below the badge's top-left
        // corner.
        final int offY = DrawUtils.dip2px(NewVersionVipActivity.this, 10F);
        final int offX = DrawUtils.dip2px(NewVersionVipActivity.this, 4F);
        Rect rect = new Rect();
        mSaleIcon1.getGlobalVisibleRect(rect);

        // One wiggle is used up. Starting from 3, RepeatListener reschedules after the runs that
        // leave 2 and 1 and stops after the run that leaves 0, so three wiggles play; the counter
        // is not reset, so a later call plays one.
        mAnimationTimes--;
        // First stage swings to 30 degrees in 200 ms and, with repeat count 1 and repeat mode 2
        // (reverse), swings back; each later stage is smaller, which settles the badge.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 30, offX, offY);
        rotateAnimation.setDuration(200);
        rotateAnimation.setRepeatCount(1);
        rotateAnimation.setRepeatMode(2);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RotateAnimation rotateAnimation = new RotateAnimation(0, 8, offX, offY);
                rotateAnimation.setDuration(120);
                rotateAnimation.setRepeatCount(1);
                rotateAnimation.setRepeatMode(2);
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Last stage keeps its end state with fillAfter and hands off to
                        // mAnimationListener, which decides whether another wiggle follows.
                        RotateAnimation rotateAnimation = new RotateAnimation(0, 1, offX, offY);
                        rotateAnimation.setDuration(100);
                        rotateAnimation.setFillAfter(true);
                        rotateAnimation.setAnimationListener(mAnimationListener);
                        mSaleIcon1.startAnimation(rotateAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mSaleIcon1.startAnimation(rotateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mSaleIcon1.startAnimation(rotateAnimation);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11001 goes to the account manager; other codes go no further than the
        // base class.
        if (requestCode == 11001) {
            LockerAccountManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Turns the billing response into feedback: code 3 shows the unavailable tip, -1001 and 6 the
     * no-response tip, -1012 and -1005 show nothing, and any unlisted code shows the failure tip.
     */
    private IabHelper.OnIabPurchaseFinishedListener mOnPurchaseFinishListener
            = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            switch (result.getResponse()) {
                case 3:
                    ToastUtils.toastShort(R.string.purchase_unavailable_tip);
                    break;
                case -1001:
                case 6:
                    Toast.makeText(NewVersionVipActivity.this, R.string.vip_server_not_respond_tip, Toast.LENGTH_SHORT).show();
                    break;
                case -1012:
                case -1005:
                    break;
                // Code 7 shows its tip and then falls through into the success branch, so an
                // existing subscription also updates the member state.
                case 7:
                    Toast.makeText(NewVersionVipActivity.this, R.string.vip_already_purchased_tip, Toast.LENGTH_SHORT).show();
                    // 已购买时按购买成功处理
                case 0:
                    // A success without purchase info changes nothing. The SKU picks the type,
                    // yearly 4 and monthly 3; any other SKU keeps the old type but still refreshes
                    // the UI.
                    if (info != null) {
                        if (info.getSku().equals("1_year_vip_service")) {
                            mUserType = 4;
                            StatisticsHelper.getInstance().uploadBehaviorStatistic("pc_cli_deduc_year", getUpLoadAccountInfo(), null, "3");
                        } else if (info.getSku().equals("1_month_vip_service")) {
                            mUserType = 3;
                            StatisticsHelper.getInstance().uploadBehaviorStatistic("pc_cli_deduc_month", getUpLoadAccountInfo(), null, "3");
                        }
                        updateUI();
                    }
                    break;
                default:
                    Toast.makeText(NewVersionVipActivity.this, R.string.purchase_failed_tip, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 点击事件
     */
    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Members tapping either price button only get a toast with the member text;
            // non-members start the matching purchase.
            switch (v.getId()) {
                case R.id.button_price_year:
                    if (mUserType != 0) {
                        Toast.makeText(NewVersionVipActivity.this, R.string.vip_new_version_button,
                            Toast.LENGTH_SHORT).show();
                    } else {
                        purchaseOneYear();
                    }
                    break;
                case R.id.button_price_mouth:
                    if (mUserType != 0) {
                        Toast.makeText(NewVersionVipActivity.this, R.string.vip_new_version_button,
                            Toast.LENGTH_SHORT).show();
                    } else {
                        purchaseOneMonth();
                    }
                    break;
                default:break;
            }
        }
    };

    /**
     * Shared by every last wiggle stage to decide whether another wiggle follows.
     */
    private Animation.AnimationListener mAnimationListener = new RepeatListener();

    /** 购买 1 月 VIP */
    private void purchaseOneMonth() {
        // The statistic is sent right after the purchase flow is started, before its result is
        // known.
        LockerAccountManager.getInstance().purchaseSubAsync(this,
            "1_month_vip_service", mOnPurchaseFinishListener,
            1);
        StatisticsHelper.getInstance().uploadBehaviorStatistic("pc_cli_month_fee", getUpLoadAccountInfo(), "", "3");
    }
    /** 购买 1 年 VIP */
    private void purchaseOneYear() {
        LockerAccountManager.getInstance().purchaseSubAsync(this,
            "1_year_vip_service", mOnPurchaseFinishListener,
            1);
        StatisticsHelper.getInstance().uploadBehaviorStatistic("pc_cli_year_fee", getUpLoadAccountInfo(), "", "3");
    }
    /**
     * Sets the current account with the flag true and records one activation event for accounts 2,
     * 3 and 4; other values only set the account.
     */
    private void switchToAccount(int account) {
        LockerAccountManager.getInstance().setCurrentAccount(account, true);
        switch (account) {
            case 2 :
                StatisticsHelper.getInstance().uploadBehaviorStatistic("pc_act_vip_user");
                break;
            case 3 :
                StatisticsHelper.getInstance().uploadBehaviorStatistic("pc_act_ord_user");
                break;
            case 4 :
                StatisticsHelper.getInstance().uploadBehaviorStatistic("pc_act_pri_user");
                break;
            default:break;
        }
    }

    /** 上传统计用的帐号类型 */
    private String getUpLoadAccountInfo() {
        // Translates the manager's account number into the statistics code: 2 gives "2", 3 gives
        // "1", 5 gives "3"; any other account, such as 4, gives null.
        String account = null;
        int ac = LockerAccountManager.getInstance().getCurrentAccount();
        switch (ac) {
            case 2 :
                account = "2";
                break;
            case 3 :
                account = "1";
                break;
            case 5 :
                account = "3";
                break;
            default:break;
        }
        return account;
    }

    /**
     * Child views of one page, cached on the page view's tag so a reused view skips the lookups.
     */
    protected class ViewHolder {
        ImageView   mBanner;//图标
        TextView    mInstruction;//介绍
        TextView    mDescription;//描述
    }

    /**
     * ViewPager 适配器
     */
    class MyPageAdapter extends CustomBasePagerAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Without a view to reuse, the item layout is inflated and its holder attached;
            // otherwise the holder is read back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(NewVersionVipActivity.this).inflate(R.layout.activity_vip_item, parent, false);
                holder.mBanner = (ImageView) convertView.findViewById(R.id.ad_icon);
                holder.mInstruction = (TextView) convertView.findViewById(R.id.ad_instruction);
                holder.mDescription = (TextView) convertView.findViewById(R.id.ad_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VipDataBean vipDataBean = mList.get(position);
            // The bean fills the banner view itself; title and message are set below.
            vipDataBean.setImage(holder.mBanner);

            holder.mInstruction.setText(vipDataBean.getTitle());
            holder.mDescription.setText(vipDataBean.getMessage());
            return convertView;
        }

        @Override
        public int getCount() {
            // Page count; the auto-scroll runnable wraps when mCurrent reaches it.
            return mList.size();
        }
    }

    /**
     * End listener of the last wiggle stage: waits 500 ms and starts another wiggle while
     * mAnimationTimes is above zero.
     */
    class RepeatListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mAnimationTimes > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAnimation();
                    }
                }, 500);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

}
