/*
 * Hosts three collection fragments in a ViewPager switched by a radio group, with one edit button
 * that toggles a shared edit flag kept in MyApplication. As fragments attach, those implementing
 * the game, strategy or bulletin collect callbacks are stored and passed to the pager adapter. A
 * click on edit flips the flag and notifies only the listener for the visible page. The flag is
 * reset to false on each creation, so every visit starts outside edit mode.
 */
package com.jalnotra.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalnotra.game.detail.GameStrategyClass;
import com.jalnotra.home.category.CategoryInnerNew;
import com.jalnotra.interfaces.OnBulletinCollect;
import com.jalnotra.interfaces.OnGameCollect;
import com.jalnotra.interfaces.OnStrategyCollect;
import com.jalnotra.mine.collection.CollectionMessage;
import com.jalnotra.utils.BaseFragmentActivity;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.ViewPagerFragmentAdatper;
import com.jalnotra.xinkuai.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyCollection extends BaseFragmentActivity implements
		View.OnClickListener {
	public interface OnCancelCollectListener {
		public void onCancelCollect(View view);
	}

	private LayoutInflater inflater;
	private View wholeView;// 所有view

	private LinearLayout back;// 返回

	private ViewPager viewPager;
	private ViewPagerFragmentAdatper adapter;
	private RadioGroup rgs;

	/**
	 * Filled once in initView. Its order fixes the page indices that onClick maps to listeners.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

	private TextView edit;

	/**
	 * Each of these three is set in onAttachFragment and stays null until a fragment implementing
	 * that interface attaches, so onClick null-checks them.
	 */
	private OnGameCollect ongameCollect;
	private OnBulletinCollect onbulletinCollect;
	private OnStrategyCollect onstrategyCollect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		wholeView = inflater.inflate(R.layout.activity_mycollection, null);
		setContentView(wholeView);
		// Clears any edit state left by an earlier visit before the pages are built.
		MyApplication.getInstance().setEdit(false);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		back = (LinearLayout) findViewById(R.id.mycollect_back);
		back.setOnClickListener(this);
		edit = (TextView) findViewById(R.id.mine_collection_edit);
		edit.setOnClickListener(this);

		// Index 0, 1 and 2 here are the pages that onClick's switch labels game, strategy and
		// news.
		fragments.add(CategoryInnerNew.newInstance("collect", 0, 0));
		fragments.add(GameStrategyClass.newInstance(null, null, "collect"));
		fragments.add(CollectionMessage.newInstance("collect"));

		viewPager = (ViewPager) findViewById(R.id.mine_collection_viewpager);
		rgs = (RadioGroup) findViewById(R.id.mine_collection_radiogroup);

		adapter = new ViewPagerFragmentAdatper(MyCollection.this, fragments,
				rgs, viewPager);
		// The adapter gets the edit button as well as the pager and radio group.
		adapter.setEditBtn(edit);
		// Fragments restored inside super.onCreate attached before the adapter existed.
		adapter.setOnGameListener(ongameCollect);
		adapter.setOnStrategyListener(onstrategyCollect);
		adapter.setOnBulletinListener(onbulletinCollect);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mycollect_back:
			finish();
			break;
		case R.id.mine_collection_edit:
			// Flips the flag and shows the opposite label: "编辑" when editing is off, "完成" when it
			// is on.
			if (MyApplication.getInstance().isEdit()) {
				edit.setText("编辑");
				MyApplication.getInstance().setEdit(false);
			} else {
				edit.setText("完成");
				MyApplication.getInstance().setEdit(true);
			}
			// Only the visible page's listener is called with the new flag. The other pages get no
			// call here.
			switch (viewPager.getCurrentItem()) {
			case 0: // 游戏
				if (ongameCollect != null) {
					ongameCollect.onGame(MyApplication.getInstance().isEdit());
				}
				break;
			case 1: // 攻略
				if (onstrategyCollect != null) {
					onstrategyCollect.onStrategy(MyApplication.getInstance()
							.isEdit());
				}
				break;
			case 2: // 新闻
				if (onbulletinCollect != null) {
					onbulletinCollect.onBulletin(MyApplication.getInstance()
							.isEdit());
				}
				break;

			default:
				break;
			}

			break;

		default:
			break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears the handler on every entry of the shared static task map, not only entries tied
		// to this screen.
		for (Object key : MyConstantsbase.mapTask.keySet()) {
			MyConstantsbase.mapTask.get(key).setHandler(null);
		}

	};

	@Override
	public void onAttachFragment(Fragment fragment) {
		// The else-if chain stores a fragment under its first matching interface, checked in game,
		// strategy, bulletin order.
		if (fragment instanceof OnGameCollect) {
			ongameCollect = (OnGameCollect) fragment;
			// The adapter is null while super.onCreate reattaches restored fragments. initView
			// then passes the stored listeners itself.
			if (adapter != null) {
				adapter.setOnGameListener(ongameCollect);
			}
		} else if (fragment instanceof OnStrategyCollect) {
			onstrategyCollect = (OnStrategyCollect) fragment;
			if (adapter != null) {
				adapter.setOnStrategyListener(onstrategyCollect);
			}
		} else if (fragment instanceof OnBulletinCollect) {
			onbulletinCollect = (OnBulletinCollect) fragment;
			if (adapter != null) {
				adapter.setOnBulletinListener(onbulletinCollect);
			}
		}

		super.onAttachFragment(fragment);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart and onPageEnd use the same page name so analytics can pair them.
		MobclickAgent.onPageStart("我的收藏"); // 统计页面
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的收藏"); // 统计页面
		MobclickAgent.onPause(this);

	}

}
