/*
 * Full-screen image viewer: reads a Pic extra, builds one ImageView per URL loaded through
 * FinalBitmap, and pages them in a ViewPager starting at the Pic's position. A "n / total" counter
 * follows each page change, and tapping any image closes the activity.
 */
package com.jalnotra.game.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotra.adapter.ViewPagerAdapter;
import com.jalnotra.bean.Pic;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 游戏详情图片展示
 */
public class GameShowPic extends BaseActivity implements ViewPager.OnPageChangeListener

{

	private Context context;
	private FinalBitmap fb;
	private List<String> picurl;
	private ViewPagerAdapter adapter;
	private List<View> viewContainer = new ArrayList<View>();
	private ViewPager viewPager;
	private TextView num;
	private Pic pic;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen flags are set before setContentView so the layout is laid out without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_showpic);
		context = this;
		// Must run before initView: the pager adapter is built from viewContainer, and pic
		// supplies the start position.
		addImageView();
		initView();
	}

	/**
	 * 为每张图片创建视图，点击图片关闭页面
	 * */
	private void addImageView() {
		intent = getIntent();
		pic = (Pic) intent.getSerializableExtra("data");
		// The URL count fixes both the number of pages and the counter's total.
		picurl = pic.getPicurl();
		fb = UtilTools.setFinalBitmapcashe(context);
		for (int i = 0; i < picurl.size(); i++) {
			ImageView img = (ImageView) ((Activity) context).getLayoutInflater().inflate(R.layout.item_img, null);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			fb.display(img, picurl.get(i));
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Every image gets its own listener that closes the viewer.
					finish();
				}
			});
			viewContainer.add(img);
		}
	}

	/**
	 * 初始化页面
	 * */
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.showpic_viewpager);
		adapter = new ViewPagerAdapter(viewContainer);
		viewPager.setAdapter(adapter);
		// Position is zero-based, while the counter adds one; e.g. position 2 of 5 images shows "3
		// / 5".
		viewPager.setCurrentItem(pic.getPosition());
		// Registered after setCurrentItem, so the initial page does not reach onPageSelected; the
		// counter is set directly below.
		viewPager.setOnPageChangeListener(this);
		num = (TextView) findViewById(R.id.showpic_num);
		num.setText((pic.getPosition() + 1) + " / " + picurl.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Same format as the initial text, so swiping to index 4 of 5 shows "5 / 5".
		num.setText((position + 1) + " / " + picurl.size());
	}


}
