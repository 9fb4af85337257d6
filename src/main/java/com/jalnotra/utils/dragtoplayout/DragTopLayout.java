package com.jalnotra.utils.dragtoplayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.jalnotra.xinkuai.R;

/**
 * A layout of two children: a top view and, below it, a content view. Dragging the content up
 * hides the top view (the content then starts at dtlCollapseOffset), dragging it down shows the top
 * view again. Drags are taken only while touch mode is on ({@link #setTouchMode(boolean)}; callers
 * turn it on when the list inside the content sits at its top).
 *
 * The children are found by the ids dtlTopView and dtlDragContentView, or else are the first and
 * second child. dtlOpen (default true) is the starting state, dtlOverDrag (default true) lets the
 * content be pulled below the fully open position, dtlCaptureTop (default true) lets drags start
 * on the top view too.
 */
public class DragTopLayout extends FrameLayout {

	private int topViewId;
	private int dragContentViewId;
	private View topView;
	private View dragContentView;

	private int collapseOffset;
	private boolean overDrag = true;
	private boolean captureTop = true;
	private boolean open = true;
	private boolean touchMode = true;

	private final int touchSlop;
	private float initialX, initialY;
	private boolean dragging;
	/** While dragging: the content's offset from its settled position. */
	private int dragOffset;

	public DragTopLayout(Context context) {
		this(context, null);
	}

	public DragTopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragTopLayout);
		collapseOffset = a.getDimensionPixelSize(R.styleable.DragTopLayout_dtlCollapseOffset, 0);
		overDrag = a.getBoolean(R.styleable.DragTopLayout_dtlOverDrag, true);
		open = a.getBoolean(R.styleable.DragTopLayout_dtlOpen, true);
		topViewId = a.getResourceId(R.styleable.DragTopLayout_dtlTopView, View.NO_ID);
		dragContentViewId = a.getResourceId(R.styleable.DragTopLayout_dtlDragContentView, View.NO_ID);
		captureTop = a.getBoolean(R.styleable.DragTopLayout_dtlCaptureTop, true);
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		topView = topViewId != View.NO_ID ? findViewById(topViewId) : getChildAt(0);
		dragContentView = dragContentViewId != View.NO_ID ? findViewById(dragContentViewId) : getChildAt(1);
	}

	/** Whether the content may be pulled below the fully open position while dragging. */
	public void setOverDrag(boolean overDrag) {
		this.overDrag = overDrag;
	}

	/** Whether drags are taken at all (true while the inner list or scroll view is at its top). */
	public void setTouchMode(boolean touchMode) {
		this.touchMode = touchMode;
	}

	private int topHeight() {
		return topView == null || topView.getVisibility() == View.GONE ? 0 : topView.getMeasuredHeight();
	}

	/** Top of the content: settled position plus the drag, kept within the allowed range. */
	private int contentTop() {
		int topHeight = topHeight();
		int min = Math.min(collapseOffset, topHeight);
		int max = overDrag ? topHeight + topHeight / 2 : topHeight;
		int settled = open ? topHeight : min;
		return Math.max(min, Math.min(max, settled + dragOffset));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (dragContentView != null && dragContentView.getVisibility() != View.GONE) {
			// The content fills what is left once the top view is hidden.
			int height = Math.max(getMeasuredHeight() - Math.min(collapseOffset, topHeight()), 0);
			dragContentView.measure(
					MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (topView == null || dragContentView == null) {
			super.onLayout(changed, left, top, right, bottom);
			return;
		}
		int width = right - left;
		int contentTop = contentTop();
		if (topView.getVisibility() != View.GONE) {
			int topHeight = topView.getMeasuredHeight();
			int topTop = Math.min(contentTop - topHeight, 0);
			topView.layout(0, topTop, width, topTop + topHeight);
		}
		dragContentView.layout(0, contentTop, width, contentTop + dragContentView.getMeasuredHeight());
	}

	private boolean checkDragStart(MotionEvent ev) {
		float dy = ev.getY() - initialY;
		float dx = ev.getX() - initialX;
		if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
			// Up closes an open top view, down opens a closed one (or over-drags an open one).
			if ((dy < 0 && open) || (dy > 0 && (!open || overDrag))) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!touchMode || topView == null || dragContentView == null || topHeight() == 0) {
			dragging = false;
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialX = ev.getX();
			initialY = ev.getY();
			dragging = false;
			dragOffset = 0;
			if (!captureTop && ev.getY() < contentTop()) {
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && (captureTop || initialY >= contentTop())) {
				checkDragStart(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialX = ev.getX();
			initialY = ev.getY();
			dragOffset = 0;
			return touchMode && topHeight() > 0;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && (!touchMode || !checkDragStart(ev))) {
				return true;
			}
			dragOffset = Math.round(ev.getY() - initialY);
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// Settle on the nearer state.
				int topHeight = topHeight();
				int contentTop = contentTop();
				open = contentTop > (Math.min(collapseOffset, topHeight) + topHeight) / 2;
				dragOffset = 0;
				requestLayout();
			}
			return true;
		}
		return false;
	}
}
