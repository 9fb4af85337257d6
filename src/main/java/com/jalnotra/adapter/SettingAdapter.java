/*
 * Shows each string of the array in one list row, whose single TextView gets text[position].
 * getView inflates only when no recycled row is given; otherwise it finds the TextView through the
 * ViewHolder in the row's tag.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotra.xinkuai.R;

/**
 * Rows of the settings list, one per label, in the caller's order.
 */
public class SettingAdapter extends BaseAdapter {
	private String[] text;
	private Context context;

	public SettingAdapter(String[] text, Context context) {
		this.text = text;
		this.context = context;
	}

	@Override
	public int getCount() {
		return text.length;
	}

	@Override
	public Object getItem(int position) {
		return text[position];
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_setting_listview, null);
			holder.text = (TextView) convertView.findViewById(R.id.setting_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, so a recycled row shows the label for its new position.
		holder.text.setText(text[position]);
		return convertView;
	}

	class ViewHolder {
		private TextView text;
	}
}
