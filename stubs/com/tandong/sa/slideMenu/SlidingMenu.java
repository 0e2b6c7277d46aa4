package com.tandong.sa.slideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// Stand-in for SmartAndroid's SlidingMenu: a left menu behind the activity's content; toggle() slides the
// content right by the menu's width to show it, or back to hide it. While open, a touch on the content closes it.
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private View menu, content;
	private Drawable shadow;
	private int behindWidth, shadowWidth;
	private float fade;
	private boolean open, enabled = true;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Only the left menu, opened by toggle(), exists here.
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int res) {
		shadowWidth = getResources().getDimensionPixelSize(res);
	}

	public void setShadowDrawable(int res) {
		shadow = getContext().getDrawable(res);
	}

	// The menu leaves this much of the screen to the content.
	public void setBehindOffsetRes(int res) {
		setBehindWidth(getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(res));
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		if (menu != null) {
			menu.getLayoutParams().width = width;
			menu.requestLayout();
		}
	}

	// How much darker the menu starts when it opens (0..1).
	public void setFadeDegree(float degree) {
		fade = degree;
	}

	// Moves the activity's content view into this menu, which takes its place.
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
		content = frame.getChildAt(0);
		frame.removeView(content);
		addView(content);
		frame.addView(this);
	}

	public void setMenu(int res) {
		menu = LayoutInflater.from(getContext()).inflate(res, this, false);
		menu.setVisibility(INVISIBLE);
		addView(menu, 0, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
	}

	public void setSlidingEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public void toggle() {
		if (!open && !enabled) {
			return;
		}
		open = !open;
		if (open) {
			menu.setVisibility(VISIBLE);
			menu.setAlpha(1 - fade);
			menu.animate().alpha(1);
		}
		content.animate().translationX(open ? behindWidth : 0).setUpdateListener(a -> invalidate())
				.withEndAction(() -> menu.setVisibility(open ? VISIBLE : INVISIBLE));
		if (open && openListener != null) {
			openListener.onOpen();
		} else if (!open && closeListener != null) {
			closeListener.onClose();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow != null && menu != null && menu.getVisibility() == VISIBLE) {
			int x = (int) content.getTranslationX();
			shadow.setBounds(x - shadowWidth, 0, x, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return open && ev.getX() >= content.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (open && ev.getAction() == MotionEvent.ACTION_UP) {
			toggle();
		}
		return open;
	}
}
