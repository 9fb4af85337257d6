/*
 * Gives fragments a getContext that returns getActivity(), the hosting activity.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Fragment 的基类
 *
 */

public class BaseFragment extends Fragment {

	/**
	 * 所在界面；未添加到界面时为 null
	 */
	public Context getContext() {
		return getActivity();
	}
}
