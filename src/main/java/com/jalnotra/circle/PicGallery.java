/*
 * Shows a post's pictures full-screen as swipeable pages, starting at the page the caller picked.
 * Every url becomes one ImageView, and FinalBitmap loads the image into it. The views are built up
 * front and handed to a ViewPagerAdapter.
 */
package com.jalnotra.circle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnotra.adapter.ViewPagerAdapter;
import com.jalnotra.bean.Pic;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Full-screen pages of a post's pictures. Extra "data" is a Pic: its urls and the page to open at.
 */
public class PicGallery extends BaseActivity {

	private Context context;
	private FinalBitmap fb;
	private Pic pic;
	private List<View> viewContainer = new ArrayList<View>();
	private ViewPager viewPager;
	private LinearLayout back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_picgallery);
		context = this;
		pic = (Pic) getIntent().getSerializableExtra("data");
		// FinalBitmap fills each view from its url, so pages can appear before their images
		// arrive.
		fb = UtilTools.setFinalBitmapcashe(context);
		// One page per url, in list order.
		for (String url : pic.getPicurl()) {
			ImageView img = (ImageView) getLayoutInflater().inflate(R.layout.item_img, null);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			fb.display(img, url);
			viewContainer.add(img);
		}
		viewPager = (ViewPager) findViewById(R.id.picgallery_viewpager);
		viewPager.setAdapter(new ViewPagerAdapter(viewContainer));
		// This must follow setAdapter; ViewPager clamps an out-of-range position to the nearest
		// page.
		viewPager.setCurrentItem(pic.getPosition());
		back = (LinearLayout) findViewById(R.id.picgallery_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
