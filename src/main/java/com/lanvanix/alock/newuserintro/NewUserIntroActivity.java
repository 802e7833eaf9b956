/*
 * Runs the first-launch intro: a three-page ViewPager backed by IntroPagerAdapter2 and a
 * PagerIndicator whose first dot uses a special drawable. A skip button appears on the first two
 * pages and a ripple start button on the last, and the page-change listener switches between them.
 * Either button records a statistic, then opens StartActivityOld and finishes this activity.
 */
package com.lanvanix.alock.newuserintro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.andexert.library.RippleView;
import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.activities.StartActivityOld;

public class NewUserIntroActivity extends Activity {

    private View mSkipButton;
    private RippleView mStartButton;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_intro);

        mSkipButton = findViewById(R.id.btn_skip);
        mStartButton = (RippleView) findViewById(R.id.btn_start_ripple);

        mSkipButton.setOnClickListener(mOnClickListener);
        mStartButton.setRippleDuration(200);
        mStartButton.setOnClickListener(mOnClickListener);

        // The adapter is set before the indicator is attached, because setViewPager reads the
        // adapter's page count.
        ViewPager viewPager = (ViewPager)findViewById(R.id.intro_pager);
        viewPager.setAdapter(new IntroPagerAdapter2(this));
        viewPager.addOnPageChangeListener(mOnPageChangeListener);
        mViewPager = viewPager;

        PagerIndicator indicator = (PagerIndicator) findViewById(R.id.pager_indicator);
        indicator.setViewPager(viewPager);
        // The dot at position 0 is drawn with indicator_item1 in place of the default indicator
        // drawable.
        indicator.addSpecialItem(0, getResources().getDrawable(R.drawable.indicator_item1));

        // onPageSelected does not fire for the page shown at start, so the buttons are synced once
        // here.
        updateView(viewPager.getCurrentItem());
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int duration = 0;

            // Skip reports the page as a 1-based string, so skipping from the second page sends
            // "2".
            if (v == mSkipButton) {
                StatisticsHelper.getInstance().uploadBehaviorStatistic("ng_skip_vip_push",
                        mViewPager.getCurrentItem() + 1 + "");
            } else if (v == mStartButton) {
                // Start waits for the ripple duration (200 ms, set in onCreate) so the animation
                // can play before the screen changes; skip leaves with a delay of 0.
                duration = mStartButton.getRippleDuration();

                StatisticsHelper.getInstance().uploadBehaviorStatistic("ng_vip_push_succ");
            }

            LockerApp.getInstance().postUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(NewUserIntroActivity.this, StartActivityOld.class));
                    finish();
                }
            }, duration);
        }
    };

    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateView(position);
        }
    };

    private void updateView(int position) {
        // Positions 0 and 1 show skip, and position 2, the last of the three pages, shows start.
        if (position < 2) {
            mSkipButton.setVisibility(View.VISIBLE);
            mStartButton.setVisibility(View.GONE);
        } else {
            mSkipButton.setVisibility(View.GONE);
            mStartButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishes whenever the screen is no longer visible, so the intro is never resumed after
        // the user leaves it.
        finish();
    }

}
