/*
 * Lists Software entries as rows of icon and title, in the order of the list given to the
 * constructor, with each position read straight as a list index.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotra.bean.Software;
import com.jalnotra.xinkuai.R;

import java.util.List;

public class ShareAdapter extends BaseAdapter{

	private Context context;
	private List<Software> softwareList;
	
	public ShareAdapter(List<Software> softwareList, Context context) {
		super();
		this.softwareList = softwareList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return softwareList.size();
	}

	@Override
	public Object getItem(int position) {
		return softwareList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when none is recycled, and the holder in its tag keeps both
		// views, so later binds only set new data.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_share, null);
			holder.img=(ImageView)convertView.findViewById(R.id.item_shareimg);
			holder.title=(TextView)convertView.findViewById(R.id.item_sharetext);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.img.setImageDrawable(softwareList.get(position).getAppIcon());
		holder.title.setText(softwareList.get(position).getTitle());
		return convertView;
	}
	
	/**
	 * Views of one share row, cached in the row's tag.
	 */
	class ViewHolder{
		private ImageView img;
		private TextView title;
	}

}
