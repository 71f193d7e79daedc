/*
 * Small replacement of the outside widget library's TouchListView, written from its callers: a
 * ListView whose rows, while it is unlocked, are dragged by their grabber (the view whose id the
 * layout attribute grabber names) and dropped at a new place, which the drop listener hears as
 * drop(from, to); remove(int) hands the row on to the remove listener.
 */
package com.commonsware.cwac.tlv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import at.bravirel.remote.R;

public class TouchListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private final int grabberId;
	private DropListener dropListener;
	private RemoveListener removeListener;
	private boolean locked;
	private int dragFrom = INVALID_POSITION;
	private View dragView;
	private float downY;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView);
		grabberId = a.getResourceId(R.styleable.TouchListView_grabber, View.NO_ID);
		a.recycle();
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	/** While locked no row can be dragged. */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void remove(int which) {
		if (removeListener != null)
			removeListener.remove(which);
	}

	/** A row is about to go: a drag in progress ends without a drop. */
	public void preRemove() {
		endDrag();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && !locked && dropListener != null) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			View grabber = row == null ? null : row.findViewById(grabberId);
			if (grabber != null && grabber.isShown()) {
				Rect hit = new Rect();
				grabber.getDrawingRect(hit);
				offsetDescendantRectToMyCoords(grabber, hit);
				if (hit.contains((int) ev.getX(), (int) ev.getY())) {
					dragFrom = position;
					dragView = row;
					downY = ev.getY();
					dragView.setAlpha(0.6f);
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION)
			return super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragView.setTranslationY(ev.getY() - downY);
			break;
		case MotionEvent.ACTION_UP:
			int from = dragFrom;
			int to = rowAt(ev.getY());
			endDrag();
			if (to != from)
				dropListener.drop(from, to);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return true;
	}

	/** The position of the row under y, not counting the dragged row; the nearest end row outside them. */
	private int rowAt(float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != dragView && y >= child.getTop() && y < child.getBottom())
				return getFirstVisiblePosition() + i;
		}
		if (getChildCount() > 0 && y < getChildAt(0).getTop())
			return getFirstVisiblePosition();
		if (getChildCount() > 0 && y >= getChildAt(getChildCount() - 1).getBottom())
			return getLastVisiblePosition();
		return dragFrom;
	}

	private void endDrag() {
		if (dragView != null) {
			dragView.setTranslationY(0);
			dragView.setAlpha(1f);
		}
		dragView = null;
		dragFrom = INVALID_POSITION;
	}
}
