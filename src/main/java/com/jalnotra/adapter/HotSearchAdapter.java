package com.jalnotra.adapter;

import android.content.Context;

import com.jalnotra.bean.GameDetail;

import java.util.List;

/**
 * Grid of hot games (icon and title) on the search screen: the same grid as the download
 * manager's.
 */
public class HotSearchAdapter extends ManagerGridViewAdapter {

	public HotSearchAdapter(List<GameDetail> list, Context context) {
		super(list, context);
	}
}
