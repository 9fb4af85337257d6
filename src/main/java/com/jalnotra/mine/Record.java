/*
 * Hosts the gold records page in a fragment pager with a radio group, and labels the back control
 * after the screen that opened it. GoldRecordClass is the only fragment added.
 */
package com.jalnotra.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalnotra.mine.record.GoldRecordClass;
import com.jalnotra.utils.BaseFragmentActivity;
import com.jalnotra.utils.ViewPagerFragmentAdatper;
import com.jalnotra.xinkuai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The gold records page (GoldRecordClass). Extra "from" is "mine" or "sign", the screen that
 * opened it, and names the back control.
 */
public class Record extends BaseFragmentActivity {

	private LinearLayout back;
	private TextView backText;
	private ViewPager viewPager;
	private RadioGroup rgs;

	/**
	 * The order of this list is the order of the pager's pages.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);

		backText = (TextView) findViewById(R.id.record_back_text);
		// The constant comes first, so a missing extra (null) falls through to "我的" without an
		// exception.
		if ("sign".equals(getIntent().getStringExtra("from"))) {
			backText.setText("签到");
		} else {
			backText.setText("我的");
		}
		back = (LinearLayout) findViewById(R.id.mine_record_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		fragments.add(GoldRecordClass.newInstance());
		viewPager = (ViewPager) findViewById(R.id.mine_record_viewpager);
		rgs = (RadioGroup) findViewById(R.id.mine_record_radiogroup);
		// The adapter object is not kept; building it with the list, the radio group and the pager
		// is all the setup this screen does.
		new ViewPagerFragmentAdatper(this, fragments, rgs, viewPager);
	}
}
