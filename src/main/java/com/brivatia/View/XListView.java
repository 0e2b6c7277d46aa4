/*
 * Tracks vertical drags to grow a refresh header at the top or a footer padding at the bottom. On
 * release a header pulled past mHeaderHeight starts a refresh, and a footer pulled past mFootMax
 * starts loading. Each one stays active until stopRefresh or stopLoadMore. The list keeps itself
 * as its own scroll listener and forwards events to the listener given by the caller. The footer
 * is shown only after setPullLoadEnable(true) and can also be clicked to load.
 */
package com.brivatia.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.brivatia.R;

// Pull-to-refresh ListView: XListViewHeader is row 0, a "load more" footer ends the list.
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private XListViewHeader mHeader;
	private LinearLayout mFooter;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;
	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	/**
	 * -1 marks that no drag is in progress; the next touch event records its start.
	 */
	private float mLastY = -1;
	// Heights in pixels: refresh threshold, header pull, footer pull and its threshold.
	private int mHeaderHeight, mPull, mFootPull, mFootMax;
	private boolean mRefreshing, mLoading, mPullLoad;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeader = new XListViewHeader(context);
		// The header's arrow area (its first inner child) at full size is the refresh threshold.
		View content = ((ViewGroup) mHeader.getChildAt(0)).getChildAt(0);
		// Measuring with unspecified bounds gives the arrow area's natural height before layout.
		content.measure(0, 0);
		mHeaderHeight = content.getMeasuredHeight();
		addHeaderView(mHeader);
		// 50 dp in pixels; its third is also the footer's base top and bottom padding.
		mFootMax = (int) (50 * getResources().getDisplayMetrics().density);
		mFooter = new LinearLayout(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooter.addView(mFooterProgress);
		mFooterText = new TextView(context);
		mFooterText.setText(R.string.xl_footer_more);
		mFooter.addView(mFooterText);
		// Applies the base padding before the footer is ever shown.
		setFootPull(0);
		mFooter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Registers the list with the base class; the overridden setter only stores the caller's
		// listener.
		super.setOnScrollListener(this);
	}

	public void setPullLoadEnable(boolean enable) {
		// Skips a repeated value, so the footer is never added twice or removed when absent.
		if (enable == mPullLoad) return;
		mPullLoad = enable;
		// The footer is added as not selectable; taps reach it through its click listener.
		if (enable) addFooterView(mFooter, null, false);
		else removeFooterView(mFooter);
	}

	public void setRefreshTime(String time) {
		((TextView) mHeader.findViewById(R.id.xlistview_header_time)).setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	// Reloads the user's avatar and name in the header.
	public void updateHeader() {
		mHeader.displayImage();
	}

	public void stopRefresh() {
		if (!mRefreshing) return;
		mRefreshing = false;
		mHeader.setState(XListViewHeader.STATE_NORMAL);
		// Collapses the header fully once refreshing ends.
		setPull(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.xl_footer_more);
	}

	// Scroll events go to the listener set here; the list keeps its own for redrawing rows.
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) mScrollListener.onScrollStateChanged(view, scrollState);
		// Rows drawn while scrolling are drawn again, so their pictures load.
		if (scrollState == SCROLL_STATE_IDLE) invalidateViews();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) mLastY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Halves the finger's move to give the pull resistance; a 40 px drag down gives dy 20.
			float dy = (ev.getRawY() - mLastY) / 2;
			mLastY = ev.getRawY();
			// Pulling the header needs the top row visible; once pulled, upward moves shrink it
			// again.
			if (getFirstVisiblePosition() == 0 && (mPull > 0 || dy > 0)) {
				setPull((int) (mPull + dy));
				if (!mRefreshing)
					mHeader.setState(mPull > mHeaderHeight ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
				// Keeps the list pinned to the top while the header grows.
				setSelection(0);
			} else if (mPullLoad && !mLoading && getLastVisiblePosition() == getCount() - 1 && (mFootPull > 0 || dy < 0)) {
				// An upward finger move (negative dy) adds to the footer pull.
				setFootPull((int) (mFootPull - dy));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Resets the start point so the next drag does not jump.
			mLastY = -1;
			if (mPull > mHeaderHeight && !mRefreshing) {
				mRefreshing = true;
				mHeader.setState(XListViewHeader.STATE_REFRESHING);
				if (mListener != null) mListener.onRefresh();
			}
			// While refreshing the header settles at its threshold height; otherwise it closes.
			if (mPull > 0) setPull(mRefreshing ? mHeaderHeight : 0);
			if (mFootPull > mFootMax) startLoadMore();
			// The footer padding always springs back on release.
			setFootPull(0);
			break;
		}
		// The base list still gets every event, so normal scrolling and clicks work.
		return super.onTouchEvent(ev);
	}

	private void setPull(int height) {
		// Negative heights are clamped to 0, so the header never goes below hidden.
		mPull = Math.max(height, 0);
		mHeader.setVisibleHeight(mPull);
	}

	private void setFootPull(int height) {
		mFootPull = Math.max(height, 0);
		// With mFootMax 100, the padding is 33 on top and 33 plus the pull below.
		mFooter.setPadding(0, mFootMax / 3, 0, mFootMax / 3 + mFootPull);
	}

	private void startLoadMore() {
		// Ignores a second request until stopLoadMore clears mLoading.
		if (mLoading) return;
		mLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.xl_footer_loading);
		if (mListener != null) mListener.onLoadMore();
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
