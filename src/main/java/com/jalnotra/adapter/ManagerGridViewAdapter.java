/*
 * Binds each GameDetail to a grid cell showing its icon and title. getView inflates a cell only
 * when no recycled one is given, caches its two views in a ViewHolder tag, and then rebinds them
 * for the position. The icon url from getThumb goes to a FinalBitmap created once per adapter.
 * HotSearchAdapter extends this class unchanged, so its grid looks the same.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotra.bean.GameDetail;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Grid of games (icon and title) under the download manager. Keeps the caller's list, which the
 * caller refills before notifyDataSetChanged.
 */
public class ManagerGridViewAdapter extends BaseAdapter {
	private List<GameDetail> list;
	private Context context;
	private FinalBitmap fb;

	public ManagerGridViewAdapter(List<GameDetail> list, Context context) {
		this.list = list;
		this.context = context;
		fb = UtilTools.setFinalBitmapcashe(context);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_manager, null);
			holder.img = (ImageView) convertView.findViewById(R.id.item_manager_img);
			holder.name = (TextView) convertView.findViewById(R.id.item_manager_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Title and icon are both rebound on every call, so a recycled cell does not keep the
		// previous game's values.
		GameDetail game = list.get(position);
		holder.name.setText(game.getTitle());
		fb.display(holder.img, game.getThumb());
		return convertView;
	}

	class ViewHolder {
		private ImageView img;
		private TextView name;
	}
}
