/*
 * Builds one gift row for a caller-owned container. It inflates item_game_welfare and adds that
 * view to the passed LinearLayout rather than to itself, then sets the row's name text from the
 * gift.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotra.bean.WelfareGift;
import com.jalnotra.xinkuai.R;

public class WelfareItemView extends LinearLayout {

	private WelfareGift gift;
	private Context context;
	private LinearLayout ll;
	private TextView title;
	private Button obtain;

	public WelfareItemView(LinearLayout ll, WelfareGift gift, Context context) {
		super(context);
		setOrientation(VERTICAL);
		this.ll = ll;
		this.gift = gift;
		this.context = context;
		initView();
	}

	private void initView() {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.item_game_welfare, null);
		// Each new instance adds one more row to the same container, which is forced to vertical
		// stacking.
		ll.setOrientation(VERTICAL);
		ll.addView(contentView);
		title = (TextView) contentView.findViewById(R.id.item_gamedetail_name);
		obtain = (Button) contentView.findViewById(R.id.item_gamedetail_obtain);
		if (gift != null) {
			// A gift with title "A" and name "B" shows "《A》B"; a null gift leaves the layout's own
			// text.
			title.setText("《" + gift.getTitle() + "》" + gift.getName());
		}
	}

}
