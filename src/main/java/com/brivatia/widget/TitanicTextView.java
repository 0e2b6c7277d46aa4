/*
 * Paints the text with a bitmap shader holding one period of a sine wave: the full text colour
 * below the wave and the same colour at lower alpha above it. The bitmap repeats along x and
 * clamps along y, so moving the shader in x runs the wave and moving it in y sets the fill level.
 * setWaveX and setLevel only store the value and redraw, and onDraw applies both. Titanic animates
 * these two properties by name. Until the first size change there is no shader, and the text draws
 * normally.
 */
package com.brivatia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text fills with its colour below a wave (paler above it); Titanic moves the
 * wave along and the level up and down.
 */
public class TitanicTextView extends TextView {

	private BitmapShader mShader;
	private final Matrix mMatrix = new Matrix();
	private int mWaveW, mWaveH;
	private float mWaveX, mLevel;

	public TitanicTextView(Context context) {
		super(context);
	}

	public TitanicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Wave shift, in wave lengths. */
	public void setWaveX(float x) {
		mWaveX = x;
		invalidate();
	}

	/** Fill level: 0 empty, 1 full. */
	public void setLevel(float level) {
		mLevel = level;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int c = getCurrentTextColor();
		// The wave length is 1.5 × the text size and its height a quarter of it, each at least 2
		// px. For example, 40 px text gives a wave 60 px long and 10 px tall.
		mWaveW = Math.max(2, (int) (getTextSize() * 1.5f));
		mWaveH = Math.max(2, (int) (getTextSize() / 4));
		// The two extra rows leave a margin above the crest and below the trough.
		Bitmap wave = Bitmap.createBitmap(mWaveW, mWaveH + 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(wave);
		// Replaces the alpha byte of the text colour with 0x99 and keeps its RGB, which gives the
		// paler area above the wave.
		canvas.drawColor(c & 0x00FFFFFF | 0x99000000);
		Path path = new Path();
		path.moveTo(0, mWaveH + 2);
		for (int x = 0; x <= mWaveW; x++)
			path.lineTo(x, 1 + mWaveH / 2f * (1 + (float) Math.sin(2 * Math.PI * x / mWaveW)));
		path.lineTo(mWaveW, mWaveH + 2);
		path.close();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(c);
		canvas.drawPath(path, paint);
		// REPEAT tiles the wave along x. CLAMP stretches the top row upward and the bottom row
		// downward, so text above the tile is pale and text below it is fully coloured.
		mShader = new BitmapShader(wave, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
		getPaint().setShader(mShader);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mShader != null) {
			// Level 0 puts the tile's top at the view's height, so the whole text is pale. Level 1
			// puts it at -mWaveH, so the text is fully coloured. For example, height 100, wave
			// height 10 and level 0.5 give y 45. One waveX unit is one wave length, so repeating 0
			// to 1 moves the wave without a seam.
			mMatrix.setTranslate(mWaveX * mWaveW, getHeight() - mLevel * (getHeight() + mWaveH));
			mShader.setLocalMatrix(mMatrix);
		}
		super.onDraw(canvas);
	}
}
