package com.jalnotra.utils.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.jalnotra.utils.pulllistview.internal.EmptyViewMethodAccessor;
import com.jalnotra.utils.pulllistview.internal.LoadingLayout;

import java.util.List;

/**
 * Pull-to-refresh around a ListView. The ListView's first row (position 0, not clickable) is a
 * loading indicator of its own: it shows the refreshing state of a pull down, so the state stays
 * visible while the list scrolls. Rows added by callers therefore start at position 1. Likewise its
 * first footer (not clickable) shows the refreshing state of a pull up; footers added by callers
 * come after it. The ListView (id android.R.id.list) takes the list attributes of this view's XML
 * element.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private LoadingLayout listHeaderLayout;
	private LoadingLayout listFooterLayout;

	public PullToRefreshListView(Context context) {
		super(context);
		addListIndicators(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addListIndicators(context);
	}

	private void addListIndicators(Context context) {
		listHeaderLayout = new LoadingLayout(context, true);
		getRefreshableView().addHeaderView(frame(listHeaderLayout), null, false);
		listFooterLayout = new LoadingLayout(context, false);
		getRefreshableView().addFooterView(frame(listFooterLayout), null, false);
	}

	private static FrameLayout frame(LoadingLayout layout) {
		FrameLayout frame = new FrameLayout(layout.getContext());
		layout.setVisibility(View.GONE);
		frame.addView(layout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		return frame;
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// List attributes given in XML (divider, cacheColorHint …) apply to the ListView.
		ListView listView = new InternalListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		if (listView.getChildCount() == 0) {
			return true;
		}
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		int childCount = listView.getChildCount();
		if (childCount == 0) {
			return true;
		}
		// While the list's own footer is the last row it is empty (no height), and the list lays
		// no row out past its bottom edge, so the list ends with the row above it.
		int last = listView.getCount() - (listView.getFooterViewsCount() == 1 ? 2 : 1);
		return listView.getLastVisiblePosition() >= last
				&& listView.getChildAt(childCount - 1).getBottom()
						<= listView.getHeight() - listView.getPaddingBottom();
	}

	@Override
	protected void addStartLoadingLayouts(List<LoadingLayout> out) {
		super.addStartLoadingLayouts(out);
		out.add(listHeaderLayout);
	}

	@Override
	protected void addEndLoadingLayouts(List<LoadingLayout> out) {
		super.addEndLoadingLayouts(out);
		out.add(listFooterLayout);
	}

	@Override
	protected void onRefreshing(boolean fromStart) {
		// The list's own first row (or first footer) takes over from the indicator outside the list.
		hideIndicator(headerLayout);
		hideIndicator(footerLayout);
		LoadingLayout layout = fromStart ? listHeaderLayout : listFooterLayout;
		layout.refreshing();
		layout.setVisibility(View.VISIBLE);
		if (fromStart) {
			getRefreshableView().setSelection(0);
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		listHeaderLayout.reset();
		listHeaderLayout.setVisibility(View.GONE);
		listFooterLayout.reset();
		listFooterLayout.setVisibility(View.GONE);
	}

	private static class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyView(View emptyView) {
			setEmptyViewInternal(emptyView);
		}
	}
}
