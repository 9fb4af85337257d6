/*
 * Drives the search screen end to end under Robolectric, starting from the main screen's search
 * button. `openSearch` and `type` get the `Search` activity and the popup that takes the keyword,
 * `rows` counts result rows without list decorations, and `pullUp` asks the result list for its
 * next page. The main test runs one ordered session: the hot-game grid loads, a keyword gives two
 * pages of results, Back hides them, the keyword comes back as a history suggestion and can be
 * searched again or deleted. A second test checks that a blank keyword is refused and nothing is
 * recorded.
 */
package com.jalnotra.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotra.JobTestBase;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.utils.download.OperateDB;
import com.jalnotra.xinkuai.MainActivity;
import com.jalnotra.xinkuai.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Search: the hot games, the keyword popup with its history, the paged results and Back. */
public class SearchTest extends JobTestBase {

	private static Search openSearch() {
		// `setup()` runs the activity through create, start and resume, so its views exist before
		// the search button is clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_search).performClick();
		return opened(main, Search.class);
	}

	/** Taps the search field and types into the popup it opens; returns the popup's view. */
	private static View type(Search search, String keyword) {
		search.findViewById(R.id.search_searchedit).performClick();
		// The activity's own field only opens a popup, so the keyword is typed into the copy
		// inside the most recent popup window.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.search_searchedit)).setText(keyword);
		return popup;
	}

	private static int rows(ListView list) {
		// Headers and footers are subtracted so only data rows count; for example, 10 results with
		// one header and one loading footer give a count of 12 and 10 rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void pullUp(View ptr) {
		// All three events share one down time and move from y=400 to y=100 at x=100 within 100
		// ms, an upward drag of 300 pixels.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void searchShowsHotGamesPagesResultsAndKeepsHistory() {
		Search search = openSearch();
		GridView hot = (GridView) search.findViewById(R.id.search_gridview_recently);
		// Hot games arrive asynchronously, so the test waits for a non-empty grid before expecting
		// exactly eight items.
		idleUntil(() -> hot.getCount() > 0);
		assertEquals(8, hot.getCount());
		assertEquals("剑侠行", ((GameDetail) hot.getItemAtPosition(0)).getTitle());

		// a keyword every game's package holds: ten results, the rest on page two
		type(search, "standin").findViewById(R.id.search_confirm).performClick();
		// The result panel is checked at once after confirm, before any waiting, so it must become
		// visible synchronously.
		View panel = search.findViewById(R.id.search_game_ll);
		assertEquals(View.VISIBLE, panel.getVisibility());
		ListView results = (ListView) search.findViewById(android.R.id.list);
		idleUntil(() -> rows(results) == 10);
		// One more idle lets the list lay out its children, so that `getChildAt(1)` exists when
		// its download button text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((TextView) results.getChildAt(1).findViewById(R.id.item_listview_game_downloadbtn)).getText().toString()
				.startsWith("下载"));
		// Selecting the last data row scrolls the list to its end, which lets the drag that
		// follows load page two; 12 rows means two more arrived.
		results.setSelection(results.getCount() - results.getFooterViewsCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(search.findViewById(R.id.search_game_listview));
		idleUntil(() -> rows(results) == 12);

		// the on-screen Back leaves the results for the hot games
		search.findViewById(R.id.search_back).performClick();
		// Back only closes the results here: the recommendations return and the activity keeps
		// running.
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_recommend_ll).getVisibility());
		assertFalse(search.isFinishing());

		// the keyword comes back as a suggestion; tapping it searches again
		ListView history = (ListView) type(search, "stand").findViewById(R.id.search_his_listview);
		// "stand" is a prefix of the saved "standin", and exactly one suggestion is expected, so
		// the first search was stored once.
		assertEquals(1, history.getCount());
		history.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, panel.getVisibility());
		idleUntil(() -> rows(results) == 10);

		// the hardware Back does the same as the on-screen one
		search.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(search.isFinishing());

		// a suggestion's delete button removes the keyword from the history
		history = (ListView) type(search, "stand").findViewById(R.id.search_his_listview);
		// The row comes from the adapter rather than from the screen, so its delete button is
		// clicked without any layout; the entry must leave both the adapter and `OperateDB`.
		history.getAdapter().getView(0, null, history).findViewById(R.id.button).performClick();
		assertEquals(0, history.getCount());
		assertEquals(null, OperateDB.getSearchRecordByFilter(-1, "stand"));
		// With the results already hidden, Back now finishes the activity.
		search.onBackPressed();
		assertTrue(search.isFinishing());
	}

	@Test
	public void emptyKeywordIsRefused() {
		Search search = openSearch();
		// A keyword of only spaces is refused like an empty one: a toast, no result panel, and no
		// record stored under "".
		type(search, "  ").findViewById(R.id.search_confirm).performClick();
		assertEquals("请输入搜索关键词~", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.search_game_ll).getVisibility());
		assertEquals(null, OperateDB.getSearchRecordByFilter(-1, ""));
	}
}
