/*
 * Shows one thumbnail per url string in the list, loading each into its cell's ImageView through a
 * FinalBitmap set up once in the constructor. getView reuses a recycled cell through the
 * ViewHolder in its tag, so inflating and findViewById run only for new cells.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Thumbnails of a post's or comment's pictures, one cell per url.
 */
public class BulletinImgGridViewAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;
	private FinalBitmap fb;

	public BulletinImgGridViewAdapter(List<String> list, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_bulletinlist, null);
			holder.img = (ImageView) convertView.findViewById(R.id.item_gridview_bulletin_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs for new and recycled cells alike, so a reused ImageView is pointed at the url of
		// its new position.
		fb.display(holder.img, list.get(position));
		return convertView;
	}

	class ViewHolder {
		private ImageView img;
	}
}
