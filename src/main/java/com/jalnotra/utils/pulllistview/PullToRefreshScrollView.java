/*
 * Supplies PullToRefreshBase with a ScrollView as the scrolled content and decides when each pull
 * may begin: a pull down only at scroll offset 0, and a pull up once the offset reaches the
 * child's height minus the ScrollView's height.
 */
package com.jalnotra.utils.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.jalnotra.xinkuai.R;

/**
 * Pull-to-refresh around a ScrollView (id R.id.scrollview). The child declared inside this view in
 * XML becomes the ScrollView's child.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context);
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		// With no child there is nothing to scroll, so a pull up may start at once.
		if (child == null) {
			return true;
		}
		// Example: a 1200 px child in an 800 px ScrollView reaches its end at scrollY 400; a child
		// shorter than the view gives a negative bound, so any offset counts as the end.
		return scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
	}
}
