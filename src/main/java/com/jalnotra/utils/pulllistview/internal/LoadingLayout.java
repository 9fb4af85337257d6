package com.jalnotra.utils.pulllistview.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnotra.utils.pulllistview.ILoadingLayout;
import com.jalnotra.xinkuai.R;

/**
 * The indicator shown at one end of a pull-to-refresh view: an arrow while pulling, a spinner
 * while refreshing, and a label for each of the three states.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final View inner;
	private final ImageView image;
	private final ProgressBar progress;
	private final TextView text;
	private final TextView subText;

	private CharSequence pullLabel;
	private CharSequence releaseLabel;
	private CharSequence refreshingLabel;
	/** The label in use: one of the three labels above. */
	private int state;
	private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

	/**
	 * @param fromStart true for the indicator above the content (pull down), false for the one
	 *            below it (pull up)
	 */
	public LoadingLayout(Context context, boolean fromStart) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		inner = findViewById(R.id.fl_inner);
		// The content sticks to the edge that faces the list, so it shows first while pulling.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) inner.getLayoutParams();
		lp.gravity = fromStart ? Gravity.BOTTOM : Gravity.TOP;
		inner.setLayoutParams(lp);
		image = (ImageView) findViewById(R.id.pull_to_refresh_image);
		progress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		text = (TextView) findViewById(R.id.pull_to_refresh_text);
		subText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		if (fromStart) {
			pullLabel = "下拉可以刷新";
			releaseLabel = "松开立即刷新";
			refreshingLabel = "正在刷新...";
		} else {
			pullLabel = "上拉加载更多";
			releaseLabel = "松开加载更多";
			refreshingLabel = "正在加载...";
		}
		reset();
	}

	/** Label and arrow while the pull is still short of the threshold. */
	public void pullToRefresh() {
		image.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		state = PULL;
		text.setText(pullLabel);
	}

	/** Label while the pull is past the threshold: letting go starts the refresh. */
	public void releaseToRefresh() {
		image.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		state = RELEASE;
		text.setText(releaseLabel);
	}

	/** Spinner and label while the refresh runs. */
	public void refreshing() {
		image.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		state = REFRESHING;
		text.setText(refreshingLabel);
	}

	public void reset() {
		pullToRefresh();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		subText.setText(label);
		subText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		image.setImageDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
		if (state == PULL) {
			text.setText(pullLabel);
		}
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
		if (state == REFRESHING) {
			text.setText(refreshingLabel);
		}
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
		if (state == RELEASE) {
			text.setText(releaseLabel);
		}
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		text.setTypeface(tf);
		subText.setTypeface(tf);
	}
}
