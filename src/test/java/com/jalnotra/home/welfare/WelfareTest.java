package com.jalnotra.home.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalnotra.JobTestBase;
import com.jalnotra.bean.WelfareGift;
import com.jalnotra.game.detail.GameDetailClass;
import com.jalnotra.search.Search;
import com.jalnotra.xinkuai.MainActivity;
import com.jalnotra.xinkuai.R;
import com.jalnotra.xinkuai.Welfare;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The gift lists: the Welfare tab's four pages and the gifts tab of a game's detail. */
public class WelfareTest extends JobTestBase {

	/** The gift list on page `index` of the Welfare tab, its radio checked, loaded to its end. */
	static ListView giftList(MainActivity main, int radio, int index) {
		main.findViewById(R.id.tab_rb_welfare).performClick();
		idleUntil(() -> main.fragments.get(1).getView() != null);
		main.findViewById(radio).performClick();
		Welfare welfare = (Welfare) main.fragments.get(1);
		idleUntil(() -> welfare.fragments.get(index).getView() != null);
		ListView list = (ListView) welfare.fragments.get(index).getView().findViewById(android.R.id.list);
		idleUntil(() -> list.getFooterViewsCount() > 1); // the end footer, after the list's own
		return list;
	}

	static List<String> snids(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof WelfareGift) {
				out.add(((WelfareGift) list.getItemAtPosition(i)).getSnid());
			}
		}
		return out;
	}

	static void tap(ListView list, String snid) {
		for (int i = 1; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof WelfareGift && snid.equals(((WelfareGift) row).getSnid())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail("no gift " + snid);
	}

	@Test
	public void welfareTabPagesTheFourGiftLists() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// all gifts come in two pages of the server's (ten and two) before the end footer
		assertEquals(Arrays.asList("701", "702", "703", "704", "705", "706", "707", "708", "709", "710", "711", "712"),
				snids(giftList(main, R.id.welfare_gift, 0)));
		assertEquals(Arrays.asList("703", "706", "708", "711"), snids(giftList(main, R.id.welfare_Recommend, 1)));
		assertEquals(Arrays.asList("701", "705", "709"), snids(giftList(main, R.id.welfare_activation, 2)));
		assertEquals(Arrays.asList("702", "704", "707", "710", "712"), snids(giftList(main, R.id.welfare_rookie, 3)));
	}

	@Test
	public void theTabsViewMadeAgainKeepsItsFourPages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		giftList(main, R.id.welfare_gift, 0);
		Welfare welfare = (Welfare) main.fragments.get(1);
		// detached and attached, as when the tab is put back
		main.getSupportFragmentManager().beginTransaction().detach(welfare).attach(welfare).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals(4, welfare.fragments.size());
		assertEquals(4, ((ViewPager) welfare.getView().findViewById(R.id.welfare_viewpager)).getAdapter().getCount());
	}

	@Test
	public void gameDetailListsItsGifts() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_search).performClick();
		Search search = opened(main, Search.class);
		GridView hot = (GridView) search.findViewById(R.id.search_gridview_recently);
		idleUntil(() -> hot.getCount() > 0);
		hot.performItemClick(null, 2, 2); // 三国志略 (102)
		GameDetailClass game = opened(search, GameDetailClass.class);
		// with the game's header folded away by a scroll, the gifts tab opens all the same
		game.findViewById(R.id.top_view).setVisibility(View.GONE);
		((RadioGroup) game.findViewById(R.id.game_detail_radiogroup)).getChildAt(2).performClick();
		idleUntil(() -> game.fragments.get(2).getView() != null);
		ListView list = (ListView) game.fragments.get(2).getView().findViewById(android.R.id.list);
		idleUntil(() -> list.getFooterViewsCount() > 1);
		assertEquals(Arrays.asList("702"), snids(list));
		tap(list, "702");
		WelfareDetail detail = opened(game, WelfareDetail.class);
		assertEquals("《三国志略》新手礼包", ((TextView) detail.findViewById(R.id.welfare_gift_detail_title)).getText().toString());
	}
}
