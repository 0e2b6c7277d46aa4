package com.brivatia.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Fills a TitanicTextView with a moving wave: the wave runs along while the level rises and falls.
 */
public class Titanic {

	public void start(TitanicTextView view) {
		ObjectAnimator wave = ObjectAnimator.ofFloat(view, "waveX", 0, 1);
		wave.setRepeatCount(ValueAnimator.INFINITE);
		wave.setDuration(1000);
		ObjectAnimator level = ObjectAnimator.ofFloat(view, "level", 0, 1);
		level.setRepeatCount(ValueAnimator.INFINITE);
		level.setRepeatMode(ValueAnimator.REVERSE);
		level.setDuration(10000);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(wave, level);
		set.setInterpolator(new LinearInterpolator());
		set.start();
	}
}
