package com.jalnotra.mine.myactivity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotra.utils.BaseFragment;

/**
 * Second page of MyActivity (my activities). There is no server call for activities, so it only says
 * there are none.
 */
public class MyActivityApp extends BaseFragment {

	public static MyActivityApp newInstance() {
		MyActivityApp newFragment = new MyActivityApp();
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		text.setText("暂无活动");
		return text;
	}
}
