/*
 * Shows a purchase panel with a close button and monthly and yearly price buttons, all handled by
 * one click listener that switches on view id. Closing hides the panel and records a "pc_close_ad"
 * statistics event. The price buttons forward to the PayBtnClick given to setPayCallBack, which
 * must be set before either price button is tapped.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.statistics.StatisticsHelper;

public class VipPushView extends RelativeLayout {

	private TextView mCloseBtn;

	private TextView mPay_Mouth;

	private TextView mPay_Year;

	private PayBtnClick mCallBack;

	public static interface PayBtnClick {

		void yearClick();

		void mouthClick();
	}

	public VipPushView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children can be looked up only after inflation has added them.
		initView();

	}

	private void initView() {
		mCloseBtn = (TextView) findViewById(R.id.close_button);
		mPay_Mouth = (TextView) findViewById(R.id.price_mouth);
		mPay_Year = (TextView) findViewById(R.id.price_year);
		mCloseBtn.setOnClickListener(mBtnClickListener);
		mPay_Mouth.setOnClickListener(mBtnClickListener);
		mPay_Year.setOnClickListener(mBtnClickListener);

	}

	/**
	 * 防止遮挡事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch stops taps from passing through the panel to views behind it.
		return true;
	} 

	private View.OnClickListener mBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.close_button:
				setVisibility(View.GONE);
				StatisticsHelper.getInstance().uploadBehaviorStatistic(
						"pc_close_ad");
				break;
			case R.id.price_year:
				mCallBack.yearClick();

				break;
			case R.id.price_mouth:
				mCallBack.mouthClick();
				break;
			default:
				break;
			}

		}
	};

	public void setPayCallBack(PayBtnClick callback) {
		mCallBack = callback;
	}

}
