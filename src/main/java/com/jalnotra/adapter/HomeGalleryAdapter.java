/*
 * Feeds a Gallery with banner images that can be scrolled without end: it reports
 * Integer.MAX_VALUE items and wraps each position onto the banner list with a modulo.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jalnotra.bean.GameDetail;
import com.jalnotra.utils.UtilTools;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomeGalleryAdapter extends BaseAdapter {
	private List<GameDetail> bannerList;
	private Context context;
	private FinalBitmap fb;

	public HomeGalleryAdapter(Context context, List<GameDetail> bannerList) {
		this.bannerList=bannerList;
		this.context = context;
		fb = UtilTools.setFinalBitmapcashe(context);
	}

	@Override
	public int getCount() {
		// Makes the gallery appear endless; getItem returns the position itself, not a banner.
		return Integer.MAX_VALUE;   
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is created on every call; convertView is ignored.
		ImageView iv = new ImageView(context);
		try {
			iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// With 3 banners, position 7 gives 7 % 3 = 1, the second banner; an empty list throws
			// ArithmeticException, which is caught, and a blank view is returned.
			fb.display(iv, bannerList.get(position % bannerList.size()).getLogo());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return iv;
	}
}
