package com.jalnotra.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotra.xinkuai.R;

/**
 * A text that shows its first lines only when it is longer, with a "展开"/"收起" toggle below it
 * (layout collapsible_textview: desc_tv holds the text, desc_op_tv is the toggle).
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

	/** Lines shown while collapsed. */
	private static final int COLLAPSED_LINES = 4;

	private final TextView descTv;
	private final TextView opTv;
	private boolean expanded;
	/** Set by setDesc: the next measure decides whether the text needs the toggle. */
	private boolean checkLength;

	public CollapsibleTextView(Context context) {
		this(context, null);
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.collapsible_textview, this);
		descTv = (TextView) findViewById(R.id.desc_tv);
		opTv = (TextView) findViewById(R.id.desc_op_tv);
		opTv.setOnClickListener(this);
	}

	/** Shows the text, collapsed if it has more than the collapsed number of lines. */
	public final void setDesc(CharSequence desc, TextView.BufferType bufferType) {
		descTv.setText(desc, bufferType);
		descTv.setMaxLines(Integer.MAX_VALUE);
		opTv.setVisibility(View.GONE);
		expanded = false;
		checkLength = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (checkLength) {
			checkLength = false;
			if (descTv.getLineCount() > COLLAPSED_LINES) {
				descTv.setMaxLines(COLLAPSED_LINES);
				opTv.setText("展开");
				opTv.setVisibility(View.VISIBLE);
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	@Override
	public void onClick(View v) {
		expanded = !expanded;
		descTv.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
		opTv.setText(expanded ? "收起" : "展开");
	}
}
