/*
 * Keeps a ViewPager of fragments and a RadioGroup of tabs in step by listening to both. The
 * constructor installs a FragmentAdapter and registers this object as the page and checked-change
 * listener. Swiping to a page checks the radio child at the same index, and checking a child moves
 * the pager to that index. Each check also sends false to the game, strategy and bulletin collect
 * listeners and resets the edit view. The listeners and the edit view are supplied later through
 * setters and may stay null.
 */
package com.jalnotra.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalnotra.interfaces.OnBulletinCollect;
import com.jalnotra.interfaces.OnGameCollect;
import com.jalnotra.interfaces.OnStrategyCollect;

import java.util.List;

public class ViewPagerFragmentAdatper implements RadioGroup.OnCheckedChangeListener,
		ViewPager.OnPageChangeListener {

	private FragmentTransaction ft;
	private List<Fragment> fragments;
	private Fragment fragment;
	private RadioGroup rgs;
	private ViewPager viewPager;
	private FragmentActivity fragmentActivity;
	private LayoutInflater mInflater;
	private int currentTab;
	private RadioButton rb;
	private OnGameCollect ongameCollect;
	private OnStrategyCollect onstrategyCollect;
	private OnBulletinCollect onbulletinCollect;
	private TextView edit;

	public ViewPagerFragmentAdatper(FragmentActivity fragmentActivity,
			List<Fragment> fragments, RadioGroup rgs, ViewPager viewPager) {
		mInflater = LayoutInflater.from(fragmentActivity);
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.viewPager = viewPager;
		this.viewPager.setAdapter(new FragmentAdapter(fragmentActivity
				.getSupportFragmentManager(), fragments));
		this.viewPager.setOnPageChangeListener(this);
		// A null group is allowed; the pager then works without tab syncing, and both callbacks
		// skip their work.
		if (rgs != null) {
			this.rgs.setOnCheckedChangeListener(this);
		}
		viewPager.setCurrentItem(0);
	}

	/**
	 * 设置游戏收藏监听
	 * 
	 * @param ongameCollect
	 */
	public void setOnGameListener(OnGameCollect ongameCollect) {
		this.ongameCollect = ongameCollect;
	}

	/**
	 * 设置攻略收藏监听
	 * 
	 * @param onstrategyCollect
	 */
	public void setOnStrategyListener(OnStrategyCollect onstrategyCollect) {
		this.onstrategyCollect = onstrategyCollect;
	}

	public void setOnBulletinListener(OnBulletinCollect onbulletinCollect) {
		this.onbulletinCollect = onbulletinCollect;
	}

	public void setEditBtn(TextView edit) {
		this.edit = edit;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (rgs != null) {
			// 根据切换来同时改变RadioButton的选择状态
			rb = ((RadioButton) fragmentActivity.findViewById(rgs.getChildAt(
					position).getId()));
			rb.setChecked(true);
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (rgs != null) {
			// initListener runs for every child index before the id test, so each registered
			// collect listener gets false, not only the one for the checked tab.
			for (int i = 0; i < rgs.getChildCount(); i++) {
				int id = rgs.getChildAt(i).getId();
				initListener(i);
				if (id == checkedId) {
					// The edit label and the application's edit flag are reset only when an edit
					// view has been set.
					if (edit != null) {
						edit.setText("编辑");
						MyApplication.getInstance().setEdit(false);
					}
					// Pops the top back-stack entry synchronously before the pager switches to tab
					// i.
					fragmentActivity.getSupportFragmentManager()
							.popBackStackImmediate();
					viewPager.setCurrentItem(i);
				}
			}
		}

	}

	/**
	 * Child index 0 maps to the game listener, 1 to strategy and 2 to bulletin; any other index
	 * does nothing.
	 */
	private void initListener(int i) {
		switch (i) {
		case 0:
			if (ongameCollect != null) {
				ongameCollect.onGame(false);
			}
			break;
		case 1:
			if (onstrategyCollect != null) {
				onstrategyCollect.onStrategy(false);
			}
			break;
		case 2:
			if (onbulletinCollect != null) {
				onbulletinCollect.onBulletin(false);
			}
			break;
		}

	}
}
