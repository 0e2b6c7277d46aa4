/*
 * Forwards every horizontal scroll change to one optional listener after the base class has
 * handled it, so callers can follow the scroll offset.
 */
package com.brivatia.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports every scroll to its ScrollViewListener.
 */
public class PlayScrollView extends HorizontalScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(PlayScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	private ScrollViewListener scrollViewListener;

	public PlayScrollView(Context context) {
		super(context);
	}

	public PlayScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		scrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The base update runs first, so the listener sees the view already at x.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
	}
}
