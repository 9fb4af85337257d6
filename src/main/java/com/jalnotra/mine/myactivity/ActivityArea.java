package com.jalnotra.mine.myactivity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotra.utils.BaseFragment;

/**
 * First page of MyActivity (activities area). There is no server call for activities, so it only says
 * there are none.
 */
public class ActivityArea extends BaseFragment {

	public static ActivityArea newInstance() {
		return new ActivityArea();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		text.setText("暂无活动");
		return text;
	}
}
