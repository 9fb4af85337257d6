/*
 * Builds MainActivity through Robolectric and walks its first tab, the Home fragment, whose
 * fragments list holds five pages: featured, category, then the rank, must-play and online lists
 * at indexes 2 to 4. home() sets the shared main field, which next() reads, so each test calls
 * home() first. The helpers read a list's contents by binding every adapter row through getView
 * and collecting the game-name text, and they check starts by component class, consuming each one.
 * Pages fill from server answers, so every check waits with idleUntil; one test stops the server
 * and restarts it in finally.
 */
package com.jalnotra.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotra.JobTestBase;
import com.jalnotra.adapter.SelectListAdapter;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.game.detail.GameDetailClass;
import com.jalnotra.game.detail.GameStrategyDetailClass;
import com.jalnotra.home.category.CategoryInner;
import com.jalnotra.home.category.CategoryInnerNew;
import com.jalnotra.home.welfare.WelfareDetail;
import com.jalnotra.stub.server.StandInServer;
import com.jalnotra.utils.pulllistview.PullToRefreshListView;
import com.jalnotra.xinkuai.Home;
import com.jalnotra.xinkuai.MainActivity;
import com.jalnotra.xinkuai.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home tab: the featured page, the categories and the rank, must-play and online lists. */
public class HomeTest extends JobTestBase {

	/**
	 * Set by home() and read by next(), so it holds the activity of the test that is running.
	 */
	private MainActivity main;

	private Home home() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (Home) main.fragments.get(0);
	}

	private static ListView rows(Fragment page, int id) {
		// The pull-to-refresh wrapper holds the real ListView, whose adapter also counts header
		// and footer rows.
		return ((PullToRefreshListView) page.getView().findViewById(id)).getRefreshableView();
	}

	/** The game names the list shows, in order (rec cards and the rest have no name). */
	private static List<String> names(ListView rows) {
		// Unwraps the HeaderViewListAdapter so only content rows are bound and not the headers or
		// footers.
		return names(((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter(), rows);
	}

	private static List<String> names(Adapter a, ListView rows) {
		List<String> v = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row is inflated fresh with a null convertView; row types with no name view give
			// null and are skipped.
			TextView name = (TextView) a.getView(i, null, rows).findViewById(R.id.item_listview_game_name);
			if (name != null) {
				v.add(name.getText().toString());
			}
		}
		return v;
	}

	private Intent next(Class<?> type) {
		// Fails if nothing started, since next would then be null; the intent is removed, so the
		// following call checks the next start.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private String clickedGame(AdapterView<?> view, int position) {
		// The id equals the position, as list taps pass them.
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
		// Position 1 is the banner header and position 0 the pull header; a header is returned as
		// it is, so this is the live view holding the gallery.
		View header = rows.getAdapter().getView(1, null, rows);
		AdapterView<?> banners = (AdapterView<?>) header.findViewById(R.id.home_viewpager);
		// Waits for the banners and at least ten named game rows.
		idleUntil(() -> banners.getAdapter() != null && names(rows).size() >= 10);
		assertEquals(4, ((LinearLayout) header.findViewById(R.id.game_img_group)).getChildCount());
		// The banner type decides the target: banner 0 opens a game, banner 1 a strategy with type
		// "1" and game 301, banner 2 gift 701.
		assertEquals("剑侠行", clickedGame(banners, 0));
		banners.performItemClick(null, 1, 1);
		Intent strategy = next(GameStrategyDetailClass.class);
		assertEquals("1", strategy.getStringExtra("type"));
		assertEquals("301", ((GameDetail) strategy.getSerializableExtra("game")).getId());
		banners.performItemClick(null, 2, 2);
		assertEquals("701", next(WelfareDetail.class).getStringExtra("snid"));

		// Row 0 is the pull header, row 1 the banners; the rec cards sit at game rows 4 and 11.
		assertEquals("星际远征", text(rows.getAdapter().getView(6, null, rows), R.id.item_select_rec_title));
		// A game row's adapter position is its index plus 2, so the card at game row 4 sits at 6
		// and the one at row 11 at 13, which opens gift 702.
		assertEquals("星际远征", clickedGame(rows, 6));
		rows.performItemClick(null, 13, 13);
		assertEquals("702", next(WelfareDetail.class).getStringExtra("snid"));
		// Plain game rows at positions 2, 5 and 12 must open the very game their row names.
		for (int position : new int[] { 2, 5, 12 }) {
			assertEquals(text(rows.getAdapter().getView(position, null, rows), R.id.item_listview_game_name),
					clickedGame(rows, position));
		}
		// a tap on the banner row beside the gallery opens nothing
		rows.performItemClick(null, 1, 1);
		// Null here means the tap started nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void featuredListShowsEachGameOnceAroundFewCards() {
		List<GameDetail> games = new ArrayList<GameDetail>();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			games.add(new GameDetail());
			games.get(i).setTitle("game" + i);
			titles.add("game" + i);
		}
		List<GameDetail> cards = new ArrayList<GameDetail>(Arrays.asList(new GameDetail()));
		ListView rows = new ListView(RuntimeEnvironment.getApplication());
		// Built directly with five games and one card, outside any activity.
		SelectListAdapter list = new SelectListAdapter(games, cards, rows.getContext(), rows);
		// one card after the fourth game; a second one would need ten games above it
		assertEquals(titles, names(list, rows));
		cards.add(new GameDetail());
		cards.add(new GameDetail());
		// Two more cards change nothing: 5 games plus the one card that fits after the fourth make
		// 6 rows, and the names stay the same five.
		assertEquals(6, list.getCount());
		assertEquals(titles, names(list, rows));
	}

	@Test
	public void featuredPageLoadsMoreGoesBackToTopAndRefreshes() {
		HomeSelect select = (HomeSelect) home().fragments.get(0);
		PullToRefreshListView pull = (PullToRefreshListView) select.getView().findViewById(R.id.home_select_listview);
		ListView rows = pull.getRefreshableView();
		View top = select.getView().findViewById(R.id.select_button_top);
		// Near the end of page 1 the next page loads; past the last page the end footer shows.
		// (the test screen shows page 1's first rows only: the user scrolls to its last one)
		idleUntil(() -> names(rows).size() == 10);
		// getCount minus the footers minus 1 is the last content row, and selecting it is the
		// scroll that asks for the next page.
		rows.setSelection(rows.getCount() - rows.getFooterViewsCount() - 1);
		// Page 1 holds 10 named games and page 2 adds 2, making 12.
		idleUntil(() -> names(rows).size() == 12);
		// The back-to-top button stays hidden until the end footer has shown.
		assertEquals(View.GONE, top.getVisibility());
		rows.setSelection(rows.getCount() - rows.getFooterViewsCount() - 1);
		// the list lays out the scroll first: page 3's answer may already have brought the end footer
		shadowOf(main.getMainLooper()).idle();
		idleUntil(() -> rows.getFooterViewsCount() == 2); // the end footer, after the list's own
		// With the end footer shown, the back-to-top button appears, and a tap on it returns to
		// the top and hides it again.
		assertEquals(View.VISIBLE, top.getVisibility());
		top.performClick();
		shadowOf(main.getMainLooper()).idle();
		assertTrue(rows.getFirstVisiblePosition() <= 1); // row 0, the pull header, has no height
		assertEquals(View.GONE, top.getVisibility());
		// A pull-down reloads page 1 in place of the list, and paging starts again.
		pull.setRefreshing();
		idleUntil(() -> !pull.isRefreshing());
		// The refresh removes the end footer, leaving one.
		assertEquals(1, rows.getFooterViewsCount()); // only the list's own
		idleUntil(() -> names(rows).size() == 10);
		rows.setSelection(rows.getCount() - rows.getFooterViewsCount() - 1);
		idleUntil(() -> names(rows).size() == 12);
		// each banner load replaces the gallery's timer, so refreshes leave no more timers running
		AdapterView<?> banners = (AdapterView<?>) rows.getAdapter().getView(1, null, rows).findViewById(R.id.home_viewpager);
		idleUntil(() -> banners.getAdapter() != null);
		// The thread count is taken before two more refreshes, each of which loads the banners
		// again.
		long timers = timers();
		for (int i = 0; i < 2; i++) {
			Adapter shown = banners.getAdapter();
			pull.setRefreshing();
			// Each pass waits for a new banner adapter, the sign that the banners loaded again,
			// and for the refresh to end.
			idleUntil(() -> banners.getAdapter() != shown && !pull.isRefreshing());
		}
		// The count must come back to its earlier value; polling gives the thread of a cancelled
		// timer time to end.
		idleUntil(() -> timers() == timers);
	}

	/**
	 * java.util.Timer names its thread Timer- and a number when no name is given, so this counts
	 * those threads across the whole JVM.
	 */
	private static long timers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void categoryPageOpensATypesFourListsAndAThemesGames() {
		HomeCategory category = (HomeCategory) home().fragments.get(1);
		GridView types = (GridView) category.getView().findViewById(R.id.gametype_gridview);
		GridView themes = (GridView) category.getView().findViewById(R.id.gametheme_gridview);
		// Both grids fill from the server's answers.
		idleUntil(() -> types.getAdapter() != null && themes.getAdapter() != null);
		assertEquals(5, types.getAdapter().getCount());
		assertEquals(6, themes.getAdapter().getCount());

		// Type 3 opens CategoryInner, titled 休闲益智.
		types.performItemClick(null, 3, 3);
		CategoryInner type = opened(main, CategoryInner.class);
		assertEquals("休闲益智", ((TextView) type.findViewById(R.id.category_inner_back_text)).getText().toString());
		// 最新 lists the type's games newest first, 最热 most downloaded first.
		ListView newest = rows(type.fragments.get(0), R.id.category_new_listview);
		idleUntil(() -> names(newest).size() == 3);
		assertEquals(Arrays.asList("开心消消", "魔法消除", "萌宠乐园"), names(newest));
		// The hot button moves the inner pager to fragment 3, which uses the same list id as
		// fragment 0.
		type.findViewById(R.id.category_inner_hot).performClick();
		shadowOf(main.getMainLooper()).idle();
		ListView hottest = rows(type.fragments.get(3), R.id.category_new_listview);
		idleUntil(() -> names(hottest).size() == 3);
		assertEquals(Arrays.asList("开心消消", "萌宠乐园", "魔法消除"), names(hottest));
		// Position 0 is the pull header, so position 3 is the third game, 魔法消除.
		assertEquals("魔法消除", clickedGame(hottest, 3));

		// Theme 3 opens the same screen, titled 休闲, with two games.
		themes.performItemClick(null, 3, 3);
		CategoryInner theme = opened(main, CategoryInner.class);
		assertEquals("休闲", ((TextView) theme.findViewById(R.id.category_inner_back_text)).getText().toString());
		ListView themeGames = rows(theme.fragments.get(0), R.id.category_new_listview);
		idleUntil(() -> names(themeGames).size() == 2);
		assertEquals(Arrays.asList("开心消消", "萌宠乐园"), names(themeGames));
	}

	@Test
	public void homePagesStayFiveAndAMustPlayPageComesBackAsTheSystemRecreatesIt() {
		Home home = home();
		// the tab's view made again (detached and attached) keeps its five pages
		main.getSupportFragmentManager().beginTransaction().detach(home).attach(home).commit();
		// executePendingTransactions runs the detach and the attach at once, so the view has been
		// made again before the counts are read.
		main.getSupportFragmentManager().executePendingTransactions();
		// Both the fragment list and the pager's adapter must stay at five and not grow when the
		// view is made again.
		assertEquals(5, home.fragments.size());
		assertEquals(5, ((ViewPager) home.getView().findViewById(R.id.sy_viewpager)).getAdapter().getCount());
		// the system makes a page again by its empty constructor and the arguments it kept
		Fragment again = Fragment.instantiate(main, CategoryInnerNew.class.getName(), home.fragments.get(2).getArguments());
		// Added to tab_content, the remade page must fill its list from its arguments alone.
		main.getSupportFragmentManager().beginTransaction().add(R.id.tab_content, again).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		ListView rows = rows(again, R.id.category_new_listview);
		idleUntil(() -> names(rows).size() >= 5);
		// The page at index 2 lists these five games first.
		assertEquals(Arrays.asList("开心消消", "剑侠行", "三国志略", "萌宠乐园", "星际远征"), names(rows).subList(0, 5));
	}

	@Test
	public void rankMustPlayAndOnlineTabsListTheirPositions() {
		Home home = home();
		int[] tabs = { R.id.sy_rank, R.id.sy_mustplay, R.id.sy_onlinegame };
		List<List<String>> firstFive = Arrays.asList(
				Arrays.asList("开心消消", "剑侠行", "三国志略", "萌宠乐园", "星际远征"),
				Arrays.asList("开心消消", "剑侠行", "萌宠乐园", "极速飞车", "足球经理"),
				Arrays.asList("三国志略", "剑侠行", "魔域传说", "星际远征", "机甲风暴"));
		// Tab i shows page 2 + i of home.fragments: rank, then must-play, then online.
		for (int i = 0; i < 3; i++) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(main.getMainLooper()).idle();
			ListView rows = rows(home.fragments.get(2 + i), R.id.category_new_listview);
			idleUntil(() -> names(rows).size() >= 5);
			assertEquals(firstFive.get(i), names(rows).subList(0, 5));
			// Only the rank list numbers its rows.
			View fourth = rows.getAdapter().getView(4, null, rows).findViewById(R.id.item_listview_game_rank);
			// Adapter position 4 is the fourth game, position 0 being the pull header, so the rank
			// list labels it 4.
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, fourth.getVisibility());
			if (i == 0) {
				assertEquals("4", ((TextView) fourth).getText().toString());
			}
		}
	}

	@Test
	public void withTheServerUnreachableThePagesOfferRetryWhichLoadsThemOnceItIsBack() {
		HomeSelect select;
		HomeCategory category;
		// With the server stopped, every first load fails; finally starts it again even if the
		// wait times out, so the tests after this one still have a server.
		StandInServer.stop();
		try {
			Home home = home();
			select = (HomeSelect) home.fragments.get(0);
			category = (HomeCategory) home.fragments.get(1);
			View selectAgain = select.getView().findViewById(R.id.loading_again_layout);
			View categoryAgain = category.getView().findViewById(R.id.loading_again_layout);
			// Both pages must end up showing their retry layouts.
			idleUntil(() -> selectAgain.getVisibility() == View.VISIBLE && categoryAgain.getVisibility() == View.VISIBLE);
		} finally {
			StandInServer.ensureStarted();
		}
		select.getView().findViewById(R.id.loading_again_btn).performClick();
		// A retry tap shows a toast and loads the page again.
		assertEquals("刷新重试", ShadowToast.getTextOfLatestToast());
		ListView rows = rows(select, R.id.home_select_listview);
		View selectLoading = select.getView().findViewById(R.id.loading_layout);
		// The featured page hides its loading layout and shows at least ten games.
		idleUntil(() -> selectLoading.getVisibility() == View.GONE && names(rows).size() >= 10);
		category.getView().findViewById(R.id.loading_again_btn).performClick();
		View grids = category.getView().findViewById(R.id.fenlei_scollview);
		// The category page's retry brings its grids back into view.
		idleUntil(() -> grids.getVisibility() == View.VISIBLE);
	}
}
