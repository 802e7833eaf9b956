/*
 * Maps animation progress to an elastic ease-out curve that overshoots 1 and then settles on it.
 */
package com.lanvanix.alock.common.widget.scoring;

import android.animation.TimeInterpolator;
import android.view.animation.Interpolator;

public class EaseOutElasticInterpolator implements TimeInterpolator, Interpolator {

	private final float mPI = (float) Math.PI;
	private final float PI2 = (float) (Math.PI * 2);

	float mPeriod, mAmplitude, mPhase;

	public EaseOutElasticInterpolator(){
		this(0.3f, 1f);
	};

	/**
	 * @param period
	 *            Oscillation period, clamped to [0, 1].
	 * @param overshoot
	 *            Amount of overshoot.
	 */
	public EaseOutElasticInterpolator(float period, float overshoot) {
		mPeriod = Math.max(0, Math.min(period, 1));
		// The amplitude is kept at least 1 so that asin stays in range; the default period 0.3
		// gives 2^1.5 ≈ 2.83 and a phase near 0.0575.
		mAmplitude = Math.max(1, (float) Math.pow(2, 10 * mPeriod * 0.5) * overshoot);
		mPhase = (float) Math.asin(1 / mAmplitude) / PI2;
	}

	@Override
	public float getInterpolation(float input) {
		if (input <= 0) {
			return 0;
		} else if (input >= 1) {
			return 1;
		} else {
			// Near input 0 the sine term equals -1/amplitude, so the curve starts at 0; the 2^-10t
			// factor damps the swing toward 1.
			return (float) (mAmplitude * Math.pow(2, -10 * input) * Math.sin(PI2 * (input / mPeriod - mPhase)) + 1);
		}
	}
}
