package com.jalnotra.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotra.JobTestBase;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.game.detail.GameDetailClass;
import com.jalnotra.game.detail.GameStrategyDetailClass;
import com.jalnotra.home.category.CategoryInner;
import com.jalnotra.home.welfare.WelfareDetail;
import com.jalnotra.stub.server.StandInServer;
import com.jalnotra.utils.pulllistview.PullToRefreshListView;
import com.jalnotra.xinkuai.Home;
import com.jalnotra.xinkuai.MainActivity;
import com.jalnotra.xinkuai.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home tab: the featured page, the categories and the rank, must-play and online lists. */
public class HomeTest extends JobTestBase {

	private MainActivity main;

	private Home home() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (Home) main.fragments.get(0);
	}

	private static ListView rows(Fragment page, int id) {
		return ((PullToRefreshListView) page.getView().findViewById(id)).getRefreshableView();
	}

	/** The game names the list shows, in order (rec cards and the rest have no name). */
	private static List<String> names(ListView rows) {
		Adapter a = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		List<String> v = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			TextView name = (TextView) a.getView(i, null, rows).findViewById(R.id.item_listview_game_name);
			if (name != null) {
				v.add(name.getText().toString());
			}
		}
		return v;
	}

	private Intent next(Class<?> type) {
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private String clickedGame(AdapterView<?> view, int position) {
		view.performItemClick(null, position, position);
		return ((GameDetail) next(GameDetailClass.class).getSerializableExtra("data")).getTitle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void featuredPageOpensBannersCardsAndGamesByTheirType() {
		HomeSelect select = (HomeSelect) home().fragments.get(0);
		ListView rows = rows(select, R.id.home_select_listview);
		View header = rows.getAdapter().getView(1, null, rows);
		AdapterView<?> banners = (AdapterView<?>) header.findViewById(R.id.home_viewpager);
		idleUntil(() -> banners.getAdapter() != null && names(rows).size() >= 10);
		assertEquals(4, ((LinearLayout) header.findViewById(R.id.game_img_group)).getChildCount());
		assertEquals("剑侠行", clickedGame(banners, 0));
		banners.performItemClick(null, 1, 1);
		Intent strategy = next(GameStrategyDetailClass.class);
		assertEquals("1", strategy.getStringExtra("type"));
		assertEquals("301", ((GameDetail) strategy.getSerializableExtra("game")).getId());
		banners.performItemClick(null, 2, 2);
		assertEquals("701", next(WelfareDetail.class).getStringExtra("snid"));

		// Row 0 is the pull header, row 1 the banners; the rec cards sit at game rows 4 and 11.
		assertEquals("星际远征", text(rows.getAdapter().getView(6, null, rows), R.id.item_select_rec_title));
		assertEquals("星际远征", clickedGame(rows, 6));
		rows.performItemClick(null, 13, 13);
		assertEquals("702", next(WelfareDetail.class).getStringExtra("snid"));
		for (int position : new int[] { 2, 5, 7, 12, 14 }) {
			assertEquals(text(rows.getAdapter().getView(position, null, rows), R.id.item_listview_game_name),
					clickedGame(rows, position));
		}
	}
}
