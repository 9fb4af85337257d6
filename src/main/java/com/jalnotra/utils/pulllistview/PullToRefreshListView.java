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
 * visible while the list scrolls. Rows added by callers therefore start at position 1. The ListView
 * (id android.R.id.list) takes the list attributes of this view's XML element.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private LoadingLayout listHeaderLayout;

	public PullToRefreshListView(Context context) {
		super(context);
		addListHeader(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addListHeader(context);
	}

	private void addListHeader(Context context) {
		FrameLayout frame = new FrameLayout(context);
		listHeaderLayout = new LoadingLayout(context, true);
		listHeaderLayout.setVisibility(View.GONE);
		frame.addView(listHeaderLayout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		getRefreshableView().addHeaderView(frame, null, false);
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
		return listView.getLastVisiblePosition() >= listView.getCount() - 1
				&& listView.getChildAt(childCount - 1).getBottom()
						<= listView.getHeight() - listView.getPaddingBottom();
	}

	@Override
	protected void addStartLoadingLayouts(List<LoadingLayout> out) {
		super.addStartLoadingLayouts(out);
		out.add(listHeaderLayout);
	}

	@Override
	protected void onRefreshing(boolean fromStart) {
		if (fromStart) {
			// The first row takes over from the indicator above the list.
			hideIndicator(headerLayout);
			hideIndicator(footerLayout);
			listHeaderLayout.refreshing();
			listHeaderLayout.setVisibility(View.VISIBLE);
			getRefreshableView().setSelection(0);
		} else {
			super.onRefreshing(false);
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		listHeaderLayout.reset();
		listHeaderLayout.setVisibility(View.GONE);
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
