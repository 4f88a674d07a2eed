/*
 * Eases an animation fraction along a viscous-fluid curve: the input is stretched eightfold,
 * follows x - (1 - e^-x) up to 1, then approaches a limit exponentially.
 */
package com.sec.android.app.twlauncher;

import android.view.animation.Interpolator;

public class ViscousFluidInterpolator implements Interpolator {
	// Viscous-fluid easing curve, normalized so that an input of 1 maps to 1.
	private static float kViscousFluidScale = 8.0f;

	private static float kExpNeg1 = (float) Math.exp(-1.0f);
	private static float k1MinusExpNeg1 = 1.0f - kExpNeg1;
	private float mViscousFluidNormalize = 1.0f;

	public ViscousFluidInterpolator() {
		// The field is still 1 during this call, so it reads the raw value at t = 1 and stores its
		// inverse.
		mViscousFluidNormalize = 1.0f / getInterpolation(1.0f);
	}

	public float getInterpolation(float t) {
		float input = t * kViscousFluidScale;
		float interpolated;
		if (input <= 1.0f) {
			interpolated = input - (1.0f - (float) Math.exp(-input));

		} else {
			interpolated = kExpNeg1 + (1.0f - (float) Math.exp(1.0f - input))
					* k1MinusExpNeg1;
		}
		return interpolated * mViscousFluidNormalize;
	}
};
