package com.jalnotra.utils.cascade.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnotra.utils.cascade.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: shows the current item in the middle row, between lines, with its neighbours
 * above and below (the number of rows is set by {@link #setVisibleItems(int)}). Dragging moves the
 * selection one item per row height; a fling moves it further. Rows come from a
 * {@link WheelViewAdapter}; rows past the ends are the adapter's empty items, unless the wheel is
 * cyclic.
 */
public class WheelView extends LinearLayout {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean cyclic;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	private final Paint linePaint = new Paint();
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private float downY, lastY;
	private boolean scrolling;
	/** Drag not yet turned into whole items, in pixels (positive: finger moved down). */
	private float remainder;
	private int itemHeight;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		rebuild();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/** Number of rows shown (the current item is in the middle one). */
	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	/** Whether the items wrap around (the last is followed by the first). */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Selects the item; an index past the ends wraps round on a cyclic wheel and is clamped to the
	 * ends otherwise. The changing listeners are told when the selection changes. The change is
	 * shown at once (animated is accepted but not animated).
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** Item index of a row, or -1 for a row past the ends. */
	private int indexOfRow(int row) {
		int index = currentItem - visibleItems / 2 + row;
		int count = itemsCount();
		if (count == 0) {
			return -1;
		}
		if (cyclic) {
			return ((index % count) + count) % count;
		}
		return index >= 0 && index < count ? index : -1;
	}

	/** Puts the rows around the current item in place of the old ones. */
	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = itemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		for (int row = 0; row < visibleItems; row++) {
			int index = indexOfRow(row);
			View item = index >= 0 ? viewAdapter.getItem(index, null, this) : viewAdapter.getEmptyItem(null, this);
			addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View middle = getChildAt(visibleItems / 2);
		if (middle != null && middle.getHeight() > 0) {
			itemHeight = middle.getHeight();
		}
	}

	/** Height of a row as last laid out (rows are rebuilt while dragging, before their layout). */
	private int itemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		return (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	/** Moves the selection by one; false at an end of a wheel that is not cyclic. */
	private boolean step(int delta) {
		int target = currentItem + delta;
		if (!cyclic && (target < 0 || target >= itemsCount())) {
			return false;
		}
		setCurrentItem(target);
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Lines above and below the middle row, which holds the current item.
		int h = itemHeight();
		float top = getScrollY() + getPaddingTop() + (visibleItems / 2) * h;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = y;
			scrolling = false;
			remainder = 0;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling && Math.abs(y - downY) > touchSlop) {
				scrolling = true;
				for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					listener.onScrollingStarted(this);
				}
			}
			if (scrolling) {
				remainder += y - lastY;
				int h = itemHeight();
				// Finger down brings the previous items into the middle row.
				while (remainder >= h) {
					remainder -= h;
					if (!step(-1)) {
						remainder = 0;
					}
				}
				while (remainder <= -h) {
					remainder += h;
					if (!step(1)) {
						remainder = 0;
					}
				}
				scrollTo(0, -Math.round(remainder));
			}
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (scrolling) {
				int h = itemHeight();
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getYVelocity();
				// A fling goes on for about a sixth of a second at the release speed.
				int steps = Math.round(-(remainder + velocity / 6f) / h);
				setCurrentItem(currentItem + steps);
				finishScrolling();
			} else {
				int row = rowAt(y);
				int index = row >= 0 ? indexOfRow(row) : -1;
				if (index >= 0) {
					for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
						listener.onItemClicked(this, index);
					}
				}
			}
			recycleTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				finishScrolling();
			}
			recycleTracker();
			break;
		}
		return true;
	}

	private int rowAt(float y) {
		float contentY = y + getScrollY();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (contentY >= child.getTop() && contentY < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	private void finishScrolling() {
		scrolling = false;
		remainder = 0;
		scrollTo(0, 0);
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingFinished(this);
		}
	}

	private void recycleTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
