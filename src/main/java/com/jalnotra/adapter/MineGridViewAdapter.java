/*
 * Builds each grid cell from two parallel arrays: the drawable resource id img[position] and the
 * label text[position]. Cells are reused through a ViewHolder tag, and getItem returns the label.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotra.xinkuai.R;

/**
 * Cells of the Mine grid: img[i] and text[i] make cell i.
 */
public class MineGridViewAdapter extends BaseAdapter {
	private int[] img;
	private String[] text;
	private Context context;

	/**
	 * Stores both arrays as given, so later changes to their entries show in cells bound after
	 * that.
	 */
	public MineGridViewAdapter(int[] img, String[] text, Context context) {
		this.img = img;
		this.text = text;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count comes from text alone, so img must have at least as many entries. With 5
		// labels and 4 images, position 4 throws ArrayIndexOutOfBoundsException in getView.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_gridview, null);
			holder.img = (ImageView) convertView.findViewById(R.id.mine_gridview_img);
			holder.text = (TextView) convertView.findViewById(R.id.mine_gridview_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.img.setImageResource(img[position]);
		holder.text.setText(text[position]);
		return convertView;
	}

	class ViewHolder {
		private ImageView img;
		private TextView text;
	}
}
