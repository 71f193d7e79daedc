/*
 * Small replacement of the outside widget library's CircleFlowIndicator, written from its
 * callers: a row of dots, one for each page of its ViewFlow, the current page's dot in the active
 * colour. Reads the layout attributes activeColor, inactiveColor, radius and centered.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import at.bravirel.remote.R;

public class CircleFlowIndicator extends View implements FlowIndicator {

	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final boolean centered;
	private ViewFlow viewFlow;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		activePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF));
		inactivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0xFF777777));
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * getResources().getDisplayMetrics().density);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, true);
		a.recycle();
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		// Redraws only on a switch, where the library's indicator also follows the scroll through
		// onScrolled and slides its active dot between pages.
		requestLayout();
		invalidate();
	}

	private int count() {
		return viewFlow == null ? 0 : viewFlow.getChildCount();
	}

	/** The dots are 2 * radius wide with one radius between them. */
	private float dotsWidth() {
		return Math.max(0, count() * 3 * radius - radius);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) Math.ceil(dotsWidth()) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft();
		if (centered)
			left += (getWidth() - getPaddingLeft() - getPaddingRight() - dotsWidth()) / 2;
		float y = getPaddingTop() + radius;
		for (int i = 0; i < count(); i++)
			canvas.drawCircle(left + radius + i * 3 * radius, y, radius, i == viewFlow.mCurrentScreen ? activePaint : inactivePaint);
	}
}
