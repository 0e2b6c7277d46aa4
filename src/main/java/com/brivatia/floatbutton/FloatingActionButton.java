package com.brivatia.floatbutton;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

/**
 * A round button (a filled circle, darker while pressed) that slides out of sight while its list
 * scrolls down and comes back when it scrolls up.
 */
public class FloatingActionButton extends ImageButton {

	private static final int COLOR = 0xFFC2185B, COLOR_PRESSED = 0xFF880E4F;
	private boolean mVisible = true;

	public FloatingActionButton(Context context) {
		this(context, null);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, circle(COLOR_PRESSED));
		background.addState(new int[0], circle(COLOR));
		setBackground(background);
	}

	private static ShapeDrawable circle(int color) {
		ShapeDrawable d = new ShapeDrawable(new OvalShape());
		d.getPaint().setColor(color);
		return d;
	}

	private void toggle(boolean visible) {
		if (mVisible != visible) {
			mVisible = visible;
			int hidden = ((View) getParent()).getHeight() - getTop();
			animate().translationY(visible ? 0 : hidden).setDuration(200);
		}
	}

	public void attachToListView(ListView listView, FabOnScrollListener listener) {
		listener.fab = this;
		listView.setOnScrollListener(listener);
	}

	/**
	 * Follows the list's first visible row to tell the scroll direction; hides the button on
	 * scrolling down and shows it on scrolling up.
	 */
	public static class FabOnScrollListener implements AbsListView.OnScrollListener, ScrollDirectionListener {

		private FloatingActionButton fab;
		private int lastFirst, lastTop;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			View first = view.getChildAt(0);
			int top = first == null ? 0 : first.getTop();
			if (firstVisibleItem > lastFirst || firstVisibleItem == lastFirst && top < lastTop)
				onScrollDown();
			else if (firstVisibleItem < lastFirst || top > lastTop)
				onScrollUp();
			lastFirst = firstVisibleItem;
			lastTop = top;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScrollDown() {
			fab.toggle(false);
		}

		@Override
		public void onScrollUp() {
			fab.toggle(true);
		}
	}
}
