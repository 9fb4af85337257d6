/*
 * Shows the games of one tag or category as four swipeable pages, switched by a radio group.
 * onCreate reads the "from" extra, takes an id and a title from a GameTheme ("theme") or a
 * GameType ("type"), then passes them to initView. initView builds four CategoryInnerNew pages
 * that share the same from and id but differ in isrec, and joins them to the ViewPager and
 * RadioGroup through ViewPagerFragmentAdatper. Header buttons close the screen or open Search or
 * DownLoadManager. onResume and onPause report the page "分类" to MobclickAgent.
 */
package com.jalnotra.home.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalnotra.bean.GameTheme;
import com.jalnotra.bean.GameType;
import com.jalnotra.download.DownLoadManager;
import com.jalnotra.search.Search;
import com.jalnotra.utils.BaseFragmentActivity;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.ViewPagerFragmentAdatper;
import com.jalnotra.xinkuai.R;
import com.jalnotra.xinkuai.Welfare;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CategoryInner extends BaseFragmentActivity implements View.OnClickListener{

	private Context context;
	private Intent intent;
	private GameType gameType;
	private GameTheme gameTheme;
	
	private LinearLayout back;

	private RadioGroup radioGroup;
	private RadioButton news;
	private RadioButton recommend;
	private RadioButton evaluation;
	private RadioButton hot;
	private ViewPager viewPager;
	/**
	 * Holds the pages in pager order; it is filled once in initView and handed to the pager
	 * adapter.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private TextView backtext;
	private Button down;


	private Button search;
	public static Welfare newInstance() {
		Welfare newFragment = new Welfare();
		return newFragment;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_inner);
		context = this;
		// Stores this activity in UtilTools' static context field, so that UtilTools code can
		// reach the current screen.
		UtilTools.context = this;
		
		// If from is neither "theme" nor "type", id stays 0 and catname stays null, and these
		// defaults reach the title and all four pages.
		String catname = null;
        int id = 0;
        intent = getIntent();
        String from = intent.getStringExtra("from");
        //初始化数据
        if(from.equals("theme")){//标签
        	gameTheme = (GameTheme) intent.getSerializableExtra("theme");
        	id = gameTheme.getCateid();
            catname = gameTheme.getName();
        }else if(from.equals("type")){//类别
        	gameType = (GameType) intent.getSerializableExtra("type");
        	id = gameType.getCatid();
            catname = gameType.getCatname();
        }
		//初始化控件
        initView(id, catname, from);
	}
	
	private void initView(int id, String catname, String from) {
		radioGroup = (RadioGroup) findViewById(R.id.category_inner_radiogroup);
		news = (RadioButton) findViewById(R.id.category_inner_new);
		recommend = (RadioButton) findViewById(R.id.category_inner_recommend);
		evaluation = (RadioButton) findViewById(R.id.category_inner_evaluation);
		hot = (RadioButton) findViewById(R.id.category_inner_hot);
		viewPager = (ViewPager) findViewById(R.id.category_inner_viewpager);
		
		backtext = (TextView) findViewById(R.id.category_inner_back_text);
		backtext.setText(catname);
		back = (LinearLayout) findViewById(R.id.category_inner_back);
		back.setOnClickListener(this);
		
		down = (Button) findViewById(R.id.category_inner_download);
		down.setOnClickListener(this);
		
		search = (Button) findViewById(R.id.category_inner_search);
		search.setOnClickListener(this);
		
		// List order is page order, and each page passes a different isrec to the server. The
		// first page asks for isrec 1, the second for 2, the third for 0 and the fourth for 3.
		fragments.add(CategoryInnerNew.newInstance(from,id,1));
		fragments.add(CategoryInnerNew.newInstance(from,id,2));
		fragments.add(CategoryInnerNew.newInstance(from,id,0));
		fragments.add(CategoryInnerNew.newInstance(from,id,3));
		// The adapter is not stored anywhere, so its constructor alone has to wire the fragments,
		// the radio group and the pager together.
		new ViewPagerFragmentAdatper(this,fragments,radioGroup,viewPager);	
		
	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.category_inner_back:
			finish();
			break;
		case R.id.category_inner_search:
			intent.setClass(context, Search.class);
			startActivity(intent);
			break;
		case R.id.category_inner_download:
			intent.setClass(context, DownLoadManager.class);
			startActivity(intent);
			break;
		
		default:
			break;
		}
	}
	


	@Override
	protected void onResume() {
		super.onResume();
		// The page name here must match the one given to onPageEnd in onPause, so the analytics
		// library can pair the two calls.
		MobclickAgent.onPageStart("分类");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("分类");
		MobclickAgent.onPause(this);
	}
	
	
}
