/*
 * Lists coin reward records, each row showing a completion time, the coin amount with a "+"
 * prefix, and the payment text. getView reuses rows through a ViewHolder and fills them inside a
 * try.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotra.bean.GoldRecord;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;

import java.util.List;

public class GoldRecordAdapter extends BaseAdapter {
	private List<GoldRecord> list;
	private Context context;

	public GoldRecordAdapter(List<GoldRecord> list, Context context) {
		super();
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_listview_goldrecord, null);
			holder.date = (TextView) convertView
					.findViewById(R.id.item_goldrecord_date);
			holder.num = (TextView) convertView
					.findViewById(R.id.item_goldrecord_num);
			holder.title = (TextView) convertView
					.findViewById(R.id.item_goldrecord_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			GoldRecord goldRecord = list.get(position);
			// addtime is a seconds string and is multiplied in long arithmetic to get
			// milliseconds; a non-numeric value throws before any field is set, so a recycled row
			// keeps its old text.
			String timestr = UtilTools.getDateToString(Long.parseLong(goldRecord.getAddtime()) * 1000, "完成时间：MM月dd日 HH:mm");
			holder.date.setText(timestr);
			// For example, a money value of 50 shows as "+50金币".
			holder.num.setText("+" + goldRecord.getMoney() + "金币");
			holder.title.setText(goldRecord.getPayment());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		private TextView date;
		private TextView title;
		private TextView num;
	}

}
