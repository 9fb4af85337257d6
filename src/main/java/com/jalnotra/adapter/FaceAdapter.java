/*
 * Fills one page of the emoji grid: each ChatEmoji in the list becomes a cell whose ImageView
 * shows the drawable resource named by its id. A ChatEmoji with id 0 gets no image and leaves the
 * cell blank. Cells are reused through the ViewHolder in their tag.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalnotra.bean.ChatEmoji;
import com.jalnotra.xinkuai.R;

import java.util.List;

/**
 * 一页表情的格子
 *
 */

public class FaceAdapter extends BaseAdapter {

	private List<ChatEmoji> data;
	private LayoutInflater inflater;

	public FaceAdapter(Context context, List<ChatEmoji> list) {
		this.inflater = LayoutInflater.from(context);
		this.data = list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_face, null);
			holder = new ViewHolder();
			holder.iv_face = (ImageView) convertView.findViewById(R.id.item_iv_face);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChatEmoji emoji = data.get(position);
		// The image is cleared explicitly because a recycled cell would otherwise still show the
		// emoji it held before.
		if (emoji.getId() == 0) {
			// 末页补齐的空格
			holder.iv_face.setImageDrawable(null);
		} else {
			holder.iv_face.setImageResource(emoji.getId());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_face;
	}
}
