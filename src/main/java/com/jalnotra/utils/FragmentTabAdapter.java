/*
 * Switches fragments in one container from a RadioGroup: the constructor adds the first fragment
 * and registers as listener, and each check change maps the checked button's position to a
 * fragment, shows it with showTab, toggles the shared header and calls the optional extra
 * listener. Fragments are added on first selection and afterwards only hidden or shown.
 */
package com.jalnotra.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部标签切换：RadioGroup 的第 i 个按钮对应第 i 个 Fragment，在容器中显示选中的一个、隐藏其余。
 * 最后一个标签（我的）有自己的头部，此时隐藏主界面的头部。
 *
 */

public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	/**
	 * 切换标签后的额外回调
	 */
	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}

	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;
	private LinearLayout header;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
			int fragmentContentId, RadioGroup rgs,
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener, LinearLayout header) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
		this.header = header;

		// 默认显示第一页
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		// Only the first fragment is added here; the rest wait until their tab is first chosen.
		ft.add(fragmentContentId, fragments.get(0));
		ft.commit();

		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Buttons past the fragment count are ignored, and an id matching no child, such as -1
		// from clearing the group, changes nothing.
		for (int i = 0; i < rgs.getChildCount() && i < fragments.size(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				showTab(i);
				if (header != null) {
					// With four fragments, index 3 hides the header and indexes 0 to 2 show it.
					header.setVisibility(i == fragments.size() - 1 ? View.GONE : View.VISIBLE);
				}
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup,
							checkedId, i);
				}
				break;
			}
		}
	}

	// 显示第 idx 页，隐藏其余
	private void showTab(int idx) {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == idx) {
				if (!fragment.isAdded()) {
					ft.add(fragmentContentId, fragment);
				}
				// Needed for a fragment hidden by an earlier switch; on one that is already
				// visible it changes nothing.
				ft.show(fragment);
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		ft.commit();
		// 立即执行，连续切换时 isAdded() 才准确
		fragmentActivity.getSupportFragmentManager().executePendingTransactions();
	}
}
