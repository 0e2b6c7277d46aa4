/*
 * Draws a bitmap drawable scaled to fill the view, centred, and clipped to the largest circle that
 * fits. A shader maps the bitmap onto a circle of radius half the shorter side. Other drawables,
 * or no drawable, fall back to ImageView's own drawing.
 */
package com.brivatia.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView showing its bitmap cropped to a centred circle.
 */
public class CircleImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		// Only BitmapDrawable exposes a bitmap for the shader.
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		if (b == null) {
			super.onDraw(canvas);
			return;
		}
		int w = getWidth(), h = getHeight();
		// The larger scale makes the bitmap cover the view; a 200x100 bitmap in a 100x100 view
		// keeps scale 1 and shifts left by 50.
		float scale = Math.max((float) w / b.getWidth(), (float) h / b.getHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((w - b.getWidth() * scale) / 2, (h - b.getHeight() * scale) / 2);
		// CLAMP repeats edge pixels if the circle reaches past the scaled bitmap.
		BitmapShader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, mPaint);
	}
}
