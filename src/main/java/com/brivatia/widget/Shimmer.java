package com.brivatia.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Sweeps the light band of a ShimmerTextView across its text, over and over.
 */
public class Shimmer {

	public void start(ShimmerTextView view) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "gradientX", 0, 1);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(1500);
		animator.setStartDelay(500);
		animator.start();
	}
}
