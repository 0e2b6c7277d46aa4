/*
 * Paints the text with a horizontal gradient in the text colour with a white peak, and shifts that
 * gradient sideways by gradientX on every draw. The gradient is rebuilt on each size change.
 * Shimmer drives setGradientX through an ObjectAnimator that finds the "gradientX" property by
 * name.
 */
package com.brivatia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text carries a light band; Shimmer moves the band across it.
 */
public class ShimmerTextView extends TextView {

	private LinearGradient mGradient;
	private final Matrix mMatrix = new Matrix();
	private float mGradientX;

	public ShimmerTextView(Context context) {
		super(context);
	}

	public ShimmerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Band position: 0 before the text's left edge, 1 past its right edge. */
	public void setGradientX(float x) {
		mGradientX = x;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The colour is read only here, so a later text-colour change appears after the next size
		// change.
		int c = getCurrentTextColor();
		// The gradient spans from -w to 0, so before any shift the band lies left of the text and
		// CLAMP paints the text in colour c. The white peak sits at 0.5, which is x = -w/2.
		mGradient = new LinearGradient(-w, 0, 0, 0, new int[] { c, Color.WHITE, c },
				new float[] { 0.3f, 0.5f, 0.7f }, Shader.TileMode.CLAMP);
		getPaint().setShader(mGradient);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mGradient != null) {
			// Shifting by 2 × width × x moves the peak from -w/2 at x 0 to 3w/2 at x 1. For
			// example, with w 200 and x 0.5 the shift is 200, which puts the peak at 100, the
			// middle of the text.
			mMatrix.setTranslate(2 * getWidth() * mGradientX, 0);
			mGradient.setLocalMatrix(mMatrix);
		}
		super.onDraw(canvas);
	}
}
