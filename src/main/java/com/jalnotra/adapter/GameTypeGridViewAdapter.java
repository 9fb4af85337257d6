/*
 * Binds each GameType to a grid cell showing its picture and its catname. Both views are found
 * once per new cell and cached in a ViewHolder set as the cell's tag, and later calls only rebind
 * them. The picture is loaded from getThumb through a FinalBitmap obtained once from UtilTools in
 * the constructor.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotra.bean.GameType;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Grid of game types: picture and name. Position i is list item i.
 */
public class GameTypeGridViewAdapter extends BaseAdapter {
	private List<GameType> list;
	private Context context;
	private FinalBitmap fb;

	public GameTypeGridViewAdapter(List<GameType> list, Context context) {
		super();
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fenlei_gridview_gametype, null);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.gametype_img);
			viewHolder.name = (TextView) convertView.findViewById(R.id.gametype_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Text and image are both set on every call, so a reused cell takes on the values for its
		// new position instead of keeping an earlier game type's.
		GameType gameType = list.get(position);
		viewHolder.name.setText(gameType.getCatname());
		fb.display(viewHolder.img, gameType.getThumb());
		return convertView;
	}

	class ViewHolder {
		private ImageView img;
		private TextView name;
	}
}
