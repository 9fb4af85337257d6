/*
 * Supplies wheel rows from a fixed array of strings, one centred TextView per row; a recycled
 * TextView is refilled and anything else is replaced by one built by newText, so filled and empty
 * rows share one style.
 */
package com.jalnotra.utils.cascade.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items that are fixed strings, one TextView each. The strings never change, so there is
 * nothing to tell observers.
 */
public class ArrayWheelAdapter implements WheelViewAdapter {
	private Context context;
	private String[] items;

	public ArrayWheelAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Only a TextView can be reused; a null or other view gets a new TextView.
		TextView text = convertView instanceof TextView ? (TextView) convertView : newText();
		// index must lie in 0..items.length-1, otherwise the array access throws.
		text.setText(items[index]);
		return text;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView text = convertView instanceof TextView ? (TextView) convertView : newText();
		// Blanked rather than left as is, so a reused row loses its old string.
		text.setText("");
		return text;
	}

	private TextView newText() {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(16);
		text.setPadding(0, 10, 0, 10);
		return text;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
