/*
 * Hosts four gift-list pages in a ViewPager, with a radio group as tabs, and reports page views
 * under the name "福利". Each time the view is created, the page list is rebuilt and handed with the
 * radio group and pager to ViewPagerFragmentAdatper.
 */
package com.jalnotra.xinkuai;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalnotra.home.welfare.WelfareGiftClass;
import com.jalnotra.utils.BaseFragment;
import com.jalnotra.utils.ViewPagerFragmentAdatper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Welfare extends BaseFragment {
	/**
	 * initView clears this list before adding the four pages, so a recreated view still has four.
	 */
	public List<Fragment> fragments=new ArrayList<Fragment>();
	private RadioGroup radioGroup;
	private RadioButton gift;
	private RadioButton recommend;
	private RadioButton activation;
	private RadioButton rookie;
	private ViewPager viewPager;
	private View view;
	
	public Welfare(){}
	public static Welfare newInstance(){
		Welfare newFragment = new Welfare();
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_welfare, container, false);
		initView();
		return view;
	}
	/**
	 * 初始化View
	 */
	private void initView() {
		radioGroup = (RadioGroup) view.findViewById(R.id.welfare_radiogroup);
		gift = (RadioButton) view.findViewById(R.id.welfare_gift);
		recommend = (RadioButton) view.findViewById(R.id.welfare_Recommend);
		activation = (RadioButton) view.findViewById(R.id.welfare_activation);
		rookie = (RadioButton) view.findViewById(R.id.welfare_rookie);
		viewPager = (ViewPager) view.findViewById(R.id.welfare_viewpager);
		
		fragments.clear();
		// The list order sets the page order: pages 0 to 3 are built with the type values 4, 3, 1
		// and 2, and any meaning of these values lies in WelfareGiftClass.
		fragments.add(WelfareGiftClass.newInstance(4,null,null));
		fragments.add(WelfareGiftClass.newInstance(3,null,null));
		fragments.add(WelfareGiftClass.newInstance(1,null,null));
		fragments.add(WelfareGiftClass.newInstance(2,null,null));
		
		// The adapter instance is not kept in any field; it receives the activity, the page list,
		// the radio group and the pager.
		new ViewPagerFragmentAdatper(getActivity(), fragments,radioGroup,viewPager);
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so each visible period of this tab is recorded as one
		// page view.
		MobclickAgent.onPageStart("福利");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("福利");
	}
}
