/*
 * Shows a swipeable guide of four images and a button bar that leads into MainActivity. onCreate
 * sets the layout and calls initView. initView sizes the bar from the screen height and builds one
 * page view per drawable. MainPagerAdapter serves those views, and onPageSelected shows the bar on
 * the last image and hides it on the others. Either button clears the first-run flag, opens
 * MainActivity and finishes this activity.
 */
package com.jalnotra.xinkuai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class Channel extends BaseActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Page order follows this array, and its length decides which page counts as last.
	 */
	private int[] imgSrc = { R.drawable.channel01, R.drawable.channel02,
			R.drawable.channel03, R.drawable.channel04 };
	private List<View> viewList;
	private ViewPager viewPager;
	private Button toHomeBtn, toLogin;
	private Context context;
	private FrameLayout.LayoutParams linearParams;
	private LinearLayout channelLL;
	private int height;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_channel);
		PushAgent.getInstance(this).onAppStart();
		context = this;
		initView();

	}

	public void initView() {
		channelLL = (LinearLayout) findViewById(R.id.channel_ll);
		Display d = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		// The bar is one fifteenth of the screen height, used as both its height and its bottom
		// margin; for example, a 1920 px display gives 128 px.
		height = d.getHeight() / 15;
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		toHomeBtn = (Button) findViewById(R.id.toHome);
		toHomeBtn.setOnClickListener(listener);
		toLogin = (Button) findViewById(R.id.toLogin);
		toLogin.setOnClickListener(listener);

		// This cast holds only while channel_ll sits directly inside a FrameLayout; any other
		// parent would throw ClassCastException.
		linearParams = (FrameLayout.LayoutParams) channelLL.getLayoutParams();
		linearParams.height = height;
		linearParams.bottomMargin = height;
		channelLL.setLayoutParams(linearParams);

		viewList = new ArrayList<View>();
		for (int i=0; i<imgSrc.length; i++) {
			// Each drawable gets its own inflated page, kept in viewList so the adapter adds and
			// removes the same View objects.
			View view = getLayoutInflater().inflate(R.layout.item_viewpager,
					null);
			ImageView img = (ImageView) view.findViewById(R.id.img_viewpager);
			img.setImageBitmap(UtilTools.readBitMap(this, imgSrc[i]));
			viewList.add(view);
		}
		viewPager.setAdapter(new MainPagerAdapter());
		viewPager.setOnPageChangeListener(this);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.toHome:
				AppConfig.getInstance().setIsFirstRun(false,context);
				intent.setClass(context, MainActivity.class);
				startActivity(intent);
				// finish takes the guide off the back stack, so Back from MainActivity does not
				// return here.
				finish();
				break;
			case R.id.toLogin:
				AppConfig.getInstance().setIsFirstRun(false,context);
				intent.setClass(context, MainActivity.class);
				// The toLogin extra is the only difference from the home button's path.
				intent.putExtra("toLogin", "toLogin");
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	class MainPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// For positions inside the list, the modulo leaves the index unchanged.
			container.removeView(viewList.get(position % viewList.size()));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position), 0);
			// The view doubles as the page key that isViewFromObject compares against.
			return viewList.get(position);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// With four images the bar shows only at index 3 and hides again when the user swipes
		// back.
		if (position == imgSrc.length - 1) {
			channelLL.setVisibility(View.VISIBLE);
		} else {
			channelLL.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name pairs with onPageEnd in onPause, so the analytics for this screen start
		// and stop with its visibility.
		MobclickAgent.onPageStart("ChannelActivity");
		MobclickAgent.onResume(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChannelActivity");
		MobclickAgent.onPause(this);
	}



}
