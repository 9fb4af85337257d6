package com.jalnotra.utils.pulllistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnotra.utils.pulllistview.internal.LoadingLayout;
import com.jalnotra.xinkuai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical LinearLayout holding a scrollable view (the "refreshable view") between two loading
 * indicators. Dragging the content down while it sits at its top, or up while it sits at its end,
 * past {@link #PULL_THRESHOLD_DP} (the finger travels twice that distance) and letting go starts a
 * refresh: the indicator at that end shows its refreshing state and the listener is told.
 * {@link #onRefreshComplete()} ends the refresh. Which ends may be pulled is set by {@link Mode}.
 *
 * Children declared inside this view in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends of the content may be pulled. */
	public enum Mode {
		/** No pulling. */
		DISABLED,
		/** Pull down at the top. */
		PULL_FROM_START,
		/** Pull up at the bottom. */
		PULL_FROM_END,
		/** Both ends. */
		BOTH,
		/** No pulling; only {@link PullToRefreshBase#setRefreshing()} refreshes. */
		MANUAL_REFRESH_ONLY;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}

		/** Value of the ptrMode attribute: 0 disabled, 1 start, 2 end, 3 both, 4 manual only. */
		static Mode fromAttr(int value) {
			switch (value) {
			case 0:
				return DISABLED;
			case 2:
				return PULL_FROM_END;
			case 3:
				return BOTH;
			case 4:
				return MANUAL_REFRESH_ONLY;
			default:
				return PULL_FROM_START;
			}
		}
	}

	/** Told of a refresh from either end. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Told which end started the refresh. */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Pull distance (after halving the finger travel) that starts a refresh on release. */
	public static final int PULL_THRESHOLD_DP = 60;
	private static final float FRICTION = 2f;

	private final T refreshableView;
	protected final LoadingLayout headerLayout;
	protected final LoadingLayout footerLayout;

	private Mode mode = Mode.PULL_FROM_START;
	private boolean refreshing;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	private final int touchSlop;
	private final int threshold;
	private float initialX, initialY;
	private boolean beingDragged;
	/** While dragging: true when pulling the start (top), false when pulling the end. */
	private boolean draggingStart;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
				mode = Mode.fromAttr(a.getInteger(R.styleable.PullToRefresh_ptrMode, 1));
			}
			a.recycle();
		}
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density + 0.5f);

		headerLayout = new LoadingLayout(context, true);
		footerLayout = new LoadingLayout(context, false);
		refreshableView = createRefreshableView(context, attrs);
		addViewInternal(headerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addViewInternal(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addViewInternal(footerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		headerLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
	}

	/** Creates the scrollable view; called from the constructor, before subclass fields are set. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the content sits at its top, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the content sits at its end, so a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	/** Sets the ends that may be pulled; a refresh already running goes on until completed. */
	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	/** Forgets both refresh listeners. */
	public void releaseListener() {
		onRefreshListener = null;
		onRefreshListener2 = null;
	}

	/**
	 * Starts a refresh from the start, as a pull down released past the threshold does (the
	 * listener's onPullDownToRefresh or onRefresh is called). Nothing happens while refreshing or
	 * when the mode is DISABLED.
	 */
	public final void setRefreshing() {
		if (refreshing || mode == Mode.DISABLED) {
			return;
		}
		startRefreshing(true);
	}

	/** Ends the refresh: both indicators are hidden and pulling is possible again. */
	public final void onRefreshComplete() {
		refreshing = false;
		beingDragged = false;
		onReset();
	}

	/**
	 * Label setters for the indicators at the chosen ends (for a list, the start includes its
	 * first-row indicator, the end its first-footer indicator).
	 */
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();
		if (includeStart) {
			addStartLoadingLayouts(layouts);
		}
		if (includeEnd) {
			addEndLoadingLayouts(layouts);
		}
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				for (LoadingLayout l : layouts) {
					l.setLastUpdatedLabel(label);
				}
			}

			@Override
			public void setLoadingDrawable(Drawable drawable) {
				for (LoadingLayout l : layouts) {
					l.setLoadingDrawable(drawable);
				}
			}

			@Override
			public void setPullLabel(CharSequence pullLabel) {
				for (LoadingLayout l : layouts) {
					l.setPullLabel(pullLabel);
				}
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				for (LoadingLayout l : layouts) {
					l.setRefreshingLabel(refreshingLabel);
				}
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				for (LoadingLayout l : layouts) {
					l.setReleaseLabel(releaseLabel);
				}
			}

			@Override
			public void setTextTypeface(Typeface tf) {
				for (LoadingLayout l : layouts) {
					l.setTextTypeface(tf);
				}
			}
		};
	}

	/** The indicators that belong to the start end. */
	protected void addStartLoadingLayouts(List<LoadingLayout> out) {
		out.add(headerLayout);
	}

	/** The indicators that belong to the end. */
	protected void addEndLoadingLayouts(List<LoadingLayout> out) {
		out.add(footerLayout);
	}

	/** Shows the indicator of the end that refreshes, in its refreshing state. */
	protected void onRefreshing(boolean fromStart) {
		LoadingLayout layout = fromStart ? headerLayout : footerLayout;
		hideIndicator(fromStart ? footerLayout : headerLayout);
		layout.refreshing();
		setIndicatorHeight(layout, LayoutParams.WRAP_CONTENT);
	}

	/** Hides both indicators. */
	protected void onReset() {
		hideIndicator(headerLayout);
		hideIndicator(footerLayout);
	}

	protected final void hideIndicator(LoadingLayout layout) {
		layout.reset();
		layout.setVisibility(View.GONE);
		LayoutParams lp = (LayoutParams) layout.getLayoutParams();
		lp.height = 0;
		layout.setLayoutParams(lp);
	}

	private void setIndicatorHeight(LoadingLayout layout, int height) {
		LayoutParams lp = (LayoutParams) layout.getLayoutParams();
		lp.height = height;
		layout.setLayoutParams(lp);
		layout.setVisibility(View.VISIBLE);
	}

	private void startRefreshing(boolean fromStart) {
		refreshing = true;
		onRefreshing(fromStart);
		if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		} else if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	private boolean canPull() {
		return !refreshing && (mode.allowsStart() || mode.allowsEnd());
	}

	/** Starts a drag when the finger has moved far enough towards an end that may be pulled. */
	private boolean checkDragStart(MotionEvent ev) {
		float dy = ev.getY() - initialY;
		float dx = ev.getX() - initialX;
		if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
			if (dy > 0 && mode.allowsStart() && isReadyForPullStart()) {
				beingDragged = true;
				draggingStart = true;
			} else if (dy < 0 && mode.allowsEnd() && isReadyForPullEnd()) {
				beingDragged = true;
				draggingStart = false;
			}
		}
		return beingDragged;
	}

	/** Current pull distance in pixels, never below 0. */
	private int pullDistance(MotionEvent ev) {
		float dy = ev.getY() - initialY;
		int distance = Math.round((draggingStart ? dy : -dy) / FRICTION);
		return Math.max(distance, 0);
	}

	private void showPull(int distance) {
		LoadingLayout layout = draggingStart ? headerLayout : footerLayout;
		if (distance >= threshold) {
			layout.releaseToRefresh();
		} else {
			layout.pullToRefresh();
		}
		setIndicatorHeight(layout, distance);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			beingDragged = false;
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialX = ev.getX();
			initialY = ev.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				checkDragStart(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!canPull()) {
				return false;
			}
			initialX = ev.getX();
			initialY = ev.getY();
			beingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged && (!canPull() || !checkDragStart(ev))) {
				return true;
			}
			showPull(pullDistance(ev));
			return true;
		case MotionEvent.ACTION_UP:
			if (beingDragged) {
				beingDragged = false;
				int distance = pullDistance(ev);
				if (distance >= threshold && (onRefreshListener2 != null || onRefreshListener != null)) {
					startRefreshing(draggingStart);
				} else {
					onReset();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				onReset();
			}
			return true;
		}
		return false;
	}

	/** Children added from XML go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("The refreshable view is not a ViewGroup");
		}
	}

	private void addViewInternal(View child, ViewGroup.LayoutParams params) {
		super.addView(child, -1, params);
	}
}
