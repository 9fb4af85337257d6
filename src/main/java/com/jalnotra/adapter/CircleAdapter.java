/*
 * Binds each Circle in the list to a grid cell that shows only its name. Cells are inflated once
 * and then reused through the ViewHolder kept in their tag. getItem returns the Circle, and the
 * item id is simply the position.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotra.bean.Circle;
import com.jalnotra.xinkuai.R;

import java.util.List;

/**
 * Grid of circle names (recently visited and followed circles). Reads the caller's list, so
 * notifyDataSetChanged shows its changes.
 */
public class CircleAdapter extends BaseAdapter {
	private List<Circle> list;
	private Context context;

	public CircleAdapter(List<Circle> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_gridview, null);
			holder.name = (TextView) convertView.findViewById(R.id.circle_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, so a recycled cell shows the name for its new position rather than
		// the one it last held.
		holder.name.setText(list.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		private TextView name;
	}
}
