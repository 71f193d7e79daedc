/*
 * Small replacement of the outside widget library's ViewFlow (a horizontal pager), written from
 * its callers. As in the project's changed copy of it: every position is an adapter position,
 * the pages are long-lived views that the adapter hands back again, all of them stay children so
 * that findViewById reaches into any page, viewAdded/viewremoved come before the adapter's
 * notifyDataSetChanged, and setLocked stops swiping. Since every page stays a child, the layout
 * attribute sidebuffer has nothing to limit and is not read.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import java.util.ArrayList;

public class ViewFlow extends ViewGroup {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private static final int SNAP_VELOCITY = 1000;

	/** The adapter position of the page on screen. */
	public int mCurrentScreen;

	private Adapter mAdapter;
	private FlowIndicator mIndicator;
	private ViewSwitchListener mListener;
	private boolean mLocked;
	private View mKeptPage;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// After viewAdded/viewremoved the page on screen is kept, else its position.
			View kept = mKeptPage;
			mKeptPage = null;
			reload();
			int position = kept == null ? -1 : indexOfChild(kept);
			moveTo(position >= 0 ? position : mCurrentScreen, false);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		reload();
		moveTo(initialPosition, false);
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		indicator.setViewFlow(this);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mListener = listener;
	}

	public void setLocked(boolean locked) {
		mLocked = locked;
	}

	/** Scrolls to the page at that position. */
	public void snapToScreen(int position) {
		moveTo(position, true);
	}

	/** Shows the page at that position, scrolling there when animate is true. */
	public void setVisibleView(int position, boolean animate) {
		moveTo(position, animate);
	}

	public void setSelection(int position) {
		moveTo(position, false);
	}

	/** A page was inserted: the page on screen stays on screen after the adapter's change. */
	public void viewAdded() {
		mKeptPage = getChildAt(mCurrentScreen);
	}

	/** A page was removed: the page on screen stays on screen unless it was the one removed. */
	public void viewremoved() {
		mKeptPage = getChildAt(mCurrentScreen);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The next layout puts the current page in place at the new width.
		mScroller.forceFinished(true);
		requestLayout();
	}

	/**
	 * Makes the children the adapter's pages in its order. Pages that stay are only re-attached,
	 * so they are not taken off the window.
	 */
	private void reload() {
		ArrayList<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++)
			old.add(getChildAt(i));
		detachAllViewsFromParent();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View page = mAdapter.getView(i, null, this);
			if (old.remove(page))
				attachViewToParent(page, i, page.getLayoutParams());
			else
				addViewInLayout(page, i, generateDefaultLayoutParams(), true);
		}
		for (View gone : old)
			removeDetachedView(gone, false);
		requestLayout();
		invalidate();
	}

	private void moveTo(int position, boolean animate) {
		if (getChildCount() == 0)
			return;
		mCurrentScreen = Math.max(0, Math.min(position, getChildCount() - 1));
		int dx = mCurrentScreen * getWidth() - getScrollX();
		mScroller.forceFinished(true);
		if (animate && dx != 0) {
			mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 500));
			invalidate();
		} else {
			scrollTo(mCurrentScreen * getWidth(), 0);
		}
		View page = getChildAt(mCurrentScreen);
		if (mListener != null)
			mListener.onSwitched(page, mCurrentScreen);
		if (mIndicator != null)
			mIndicator.onSwitched(page, mCurrentScreen);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		if (mScroller.isFinished() && !mDragging)
			scrollTo(mCurrentScreen * width, 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mLocked || getChildCount() == 0)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY))
				mDragging = true;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLocked || getChildCount() == 0)
			return false;
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop)
				mDragging = true;
			if (mDragging) {
				int max = (getChildCount() - 1) * getWidth();
				int x = Math.round(getScrollX() + mLastX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, max)), 0);
			}
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				if (velocity > SNAP_VELOCITY && mCurrentScreen > 0)
					snapToScreen(mCurrentScreen - 1);
				else if (velocity < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1)
					snapToScreen(mCurrentScreen + 1);
				else
					snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			}
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}
}
