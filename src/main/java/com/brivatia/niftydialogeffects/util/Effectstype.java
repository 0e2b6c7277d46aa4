/*
 * Each constant builds the animators for one entrance effect on a view, and start plays all of
 * them together over one duration. The dp argument is the display density, so pixel offsets such
 * as the shake distance grow with the screen. Sidefill moves the view's pivot to its left edge
 * before it rotates.
 */
package com.brivatia.niftydialogeffects.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The entrance effects of NiftyDialogBuilder, each an animation of the dialog's content view.
 */
public enum Effectstype {
	Fadein {
		Animator[] animators(View v, float dp) {
			return new Animator[] { ObjectAnimator.ofFloat(v, View.ALPHA, 0, 1) };
		}
	},
	Newspager {
		Animator[] animators(View v, float dp) {
			return new Animator[] { ObjectAnimator.ofFloat(v, View.ROTATION, 1080, 720, 360, 0),
					ObjectAnimator.ofFloat(v, View.SCALE_X, 0.1f, 0.5f, 1),
					ObjectAnimator.ofFloat(v, View.SCALE_Y, 0.1f, 0.5f, 1),
					ObjectAnimator.ofFloat(v, View.ALPHA, 0, 1) };
		}
	},
	Shake {
		Animator[] animators(View v, float dp) {
			return new Animator[] { ObjectAnimator.ofFloat(v, View.TRANSLATION_X,
					0, 25 * dp, -25 * dp, 25 * dp, -25 * dp, 15 * dp, -15 * dp, 6 * dp, -6 * dp, 0) };
		}
	},
	Sidefill {
		Animator[] animators(View v, float dp) {
			// With the pivot at x 0 the view swings open about its left edge instead of its
			// centre. The pivot change stays on the view after the effect ends.
			v.setPivotX(0);
			return new Animator[] { ObjectAnimator.ofFloat(v, View.ROTATION_Y, 90, 0) };
		}
	},
	Slideright {
		Animator[] animators(View v, float dp) {
			return new Animator[] { ObjectAnimator.ofFloat(v, View.TRANSLATION_X,
					v.getResources().getDisplayMetrics().widthPixels, 0),
					ObjectAnimator.ofFloat(v, View.ALPHA, 0, 1) };
		}
	};

	abstract Animator[] animators(View view, float dp);

	/** Plays this effect on the view for the given milliseconds. */
	public void start(View view, long duration) {
		AnimatorSet set = new AnimatorSet();
		// All animators of an effect start at the same moment. The duration set on the AnimatorSet
		// applies to each child, so a four-animator effect such as Newspager still lasts one
		// duration, not four.
		set.playTogether(animators(view, view.getResources().getDisplayMetrics().density));
		set.setDuration(duration);
		set.start();
	}
}
