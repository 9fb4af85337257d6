/*
 * Fills a grid of game theme names and colours each name by its cell position alone. getView
 * reuses cells through a one-field ViewHolder and picks the colour in a switch on the position.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotra.bean.GameTheme;
import com.jalnotra.xinkuai.R;

import java.util.List;

public class GameThemeGridViewAdapter extends BaseAdapter {
	private List<GameTheme> list;
	private Context context;
	public GameThemeGridViewAdapter(List<GameTheme> list,Context context) {
		super();
		this.list=list;
		this.context=context;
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
		// Inflates a cell only when the grid has none to recycle; otherwise it reuses the TextView
		// stored in the tag.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_fenlei_gridview_gametheme, null);
			viewHolder.gameName=(TextView)convertView.findViewById(R.id.gametheme_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		viewHolder.gameName.setText(list.get(position).getName());
		// The color depends only on the position, not on the theme, so reordering the list moves
		// the colors. Only positions 1, 4, 5, 6, 9, 12, 13, 15 and 18 set a color. Every other
		// position gets the layout's plain #333333, also when its view is recycled.
		switch (position) {
		// Positions count from 0, so case 1 is the second cell in the grid.
		case 1:
			viewHolder.gameName.setTextColor(context.getResources().getColor(R.color.color_ff4000));
			break;
		case 4:
			viewHolder.gameName.setTextColor(context.getResources().getColor(R.color.color_19bc34));
			break;
		case 5:
			viewHolder.gameName.setTextColor(context.getResources().getColor(R.color.color_1bacef));
			break;
		case 6:
			viewHolder.gameName.setTextColor(context.getResources().getColor(R.color.color_19bc34));
			break;
		case 9:
			viewHolder.gameName.setTextColor(context.getResources().getColor(R.color.color_ff4000));
			break;
		case 12:
			viewHolder.gameName.setTextColor(context.getResources().getColor(R.color.color_ff4000));
			break;
		case 13:
			viewHolder.gameName.setTextColor(context.getResources().getColor(R.color.color_1bacef));
			break;
		case 15:
			viewHolder.gameName.setTextColor(context.getResources().getColor(R.color.color_ff4000));
			break;
		case 18:
			viewHolder.gameName.setTextColor(context.getResources().getColor(R.color.color_ff4000));
			break;
		// The colour has to be set explicitly here: a cell first shown at position 1 in
		// color_ff4000 and later recycled for position 2 would otherwise keep that orange-red.
		default:
			viewHolder.gameName.setTextColor(Color.parseColor("#333333"));
			break;
		}
		return convertView;
	}
	/**
	 * Caches the name TextView so that each bind only sets the text and the colour.
	 */
	class ViewHolder{
		private TextView gameName;
	}
}
