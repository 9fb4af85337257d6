package com.jalnotra.circle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnotra.adapter.ViewPagerAdapter;
import com.jalnotra.photo.util.Bimp;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.xinkuai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen preview of the pictures in Bimp.tempSelectBitmap, opened at extra "ID" (int index).
 * "删除" takes the shown picture out of the selection; when none is left the screen closes. No
 * result: the caller redraws its grid when it comes back.
 */
public class GalleryActivity extends BaseActivity implements OnClickListener {

	private Context context;
	private LinearLayout back;
	private Button delete;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_gallery);
		context = this;
		back = (LinearLayout) findViewById(R.id.gallery_back);
		back.setOnClickListener(this);
		delete = (Button) findViewById(R.id.gallery_del);
		delete.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.gallery01);
		initPager(getIntent().getIntExtra("ID", 0));
	}

	private void initPager(int current) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			ImageView img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setImageBitmap(Bimp.tempSelectBitmap.get(i).getBitmap());
			views.add(img);
		}
		pager.setAdapter(new ViewPagerAdapter(views));
		pager.setCurrentItem(current);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gallery_back:
			finish();
			break;
		case R.id.gallery_del:
			int current = pager.getCurrentItem();
			Bimp.tempSelectBitmap.remove(current);
			// BulletinDetail's grid counts Bimp.max up to the list size, so max must not stay
			// above it.
			if (Bimp.max > Bimp.tempSelectBitmap.size()) {
				Bimp.max = Bimp.tempSelectBitmap.size();
			}
			if (Bimp.tempSelectBitmap.size() == 0) {
				finish();
			} else {
				initPager(Math.min(current, Bimp.tempSelectBitmap.size() - 1));
			}
			break;
		}
	}
}
