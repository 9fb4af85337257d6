/*
 * Drives the circle tab of MainActivity and the MoreInterestCircle screen through their views.
 * Every network answer arrives later, so each check first waits with idleUntil or stepUntil for a
 * count, footer, mode or title to change. Circle names are read from the adapters with names(),
 * which counts only Circle items. The last test pins down how the More list pages when a pull-down
 * overlaps a next page that has not answered yet.
 */
package com.jalnotra.xinkuai;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.jalnotra.bean.Circle;
import com.jalnotra.circle.CircleTestBase;
import com.jalnotra.circle.MoreInterestCircle;
import com.jalnotra.circle.TopicClass;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.pulllistview.PullToRefreshBase.Mode;
import com.jalnotra.utils.pulllistview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The circle tab: circles followed, recommended (with 换一换 and 更多) and visited lately. */
public class CircleTabTest extends CircleTestBase {

	/**
	 * Returns the names of the Circle items in adapter order and skips anything else at a
	 * position, such as header or footer rows. A list holding one header, two circles and two
	 * footers gives two names.
	 */
	private static List<String> names(AdapterView<?> grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			Object c = grid.getItemAtPosition(i);
			if (c instanceof Circle) {
				names.add(((Circle) c).getName());
			}
		}
		return names;
	}

	@Test
	public void tabShowsFollowedRecommendedAndVisitedCirclesAndMore() throws Exception {
		signUp();
		// Follows circle 6 through the plain request helper before the activity exists, so the
		// first load of the tab already finds one followed circle.
		Map<String, String> form = new HashMap<String, String>();
		form.put("sessionid", AppConfig.getInstance().getSessionid(RuntimeEnvironment.getApplication()));
		form.put("qid", "6");
		UtilTools.postRequest(MyConstantsbase.FOLLOWCIRCLE, form);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.tab_rb_circle).performClick();
		AdapterView<?> focus = (AdapterView<?>) main.findViewById(R.id.circle_gridview_myfocus);
		AdapterView<?> recent = (AdapterView<?>) main.findViewById(R.id.circle_gridview_recently);
		ListView rec = (ListView) main.findViewById(R.id.circle_listview_recommend);
		// Waits for both loads: four recommendations and the one followed circle.
		idleUntil(() -> rec.getCount() == 4 && focus.getCount() == 1);
		assertEquals("攻略交流", names(focus).get(0));
		// No circle has been opened yet, so the visited grid starts empty.
		assertEquals(0, recent.getCount());

		// Takes the snapshot before 换一换 is pressed, so the wait below ends only once a different
		// set of names has arrived.
		List<String> shown = names(rec);
		main.findViewById(R.id.circle_change_btn).performClick();
		idleUntil(() -> !names(rec).equals(shown));

		String picked = names(rec).get(1);
		tap(rec, 1);
		TopicClass topics = open(main, TopicClass.class).get();
		// Waiting on the header title proves the tapped circle itself opened, not just some
		// TopicClass.
		idleUntil(() -> picked.equals(text(topics, R.id.header_topic_title)));
		topics.finish();
		back(c);
		// Coming back from a circle puts it into the visited grid.
		assertEquals(Arrays.asList(picked), names(recent));

		main.findViewById(R.id.circle_more_btn).performClick();
		MoreInterestCircle more = open(main, MoreInterestCircle.class).get();
		ListView all = list(more, R.id.category_new_listview);
		// Page 1 holds every circle; the empty page after it ends the list with its footer (after the list's own).
		idleUntil(() -> all.getFooterViewsCount() == 2);
		// Page 1 lists all six circles in this order, and the tap at position 3 below must open
		// 开心消消.
		assertEquals(Arrays.asList("剑侠行", "三国志略", "开心消消", "星际远征", "手游杂谈", "攻略交流"), names(all));
		tap(all, 3);
		TopicClass third = open(more, TopicClass.class).get();
		idleUntil(() -> "开心消消".equals(text(third, R.id.header_topic_title)));
	}

	@Test
	public void followingMovesACircleIntoTheFollowedGridAndUnfollowingOut() throws Exception {
		signUp();
		MainActivity main = circleTab();
		AdapterView<?> focus = (AdapterView<?>) main.findViewById(R.id.circle_gridview_myfocus);
		ListView rec = (ListView) main.findViewById(R.id.circle_listview_recommend);
		// With nothing followed, the followed grid is hidden rather than shown empty.
		idleUntil(() -> rec.getCount() == 4 && focus.getVisibility() == View.GONE);

		String name = names(rec).get(0);
		Button follow = (Button) row(rec, 0).findViewById(R.id.item_listview_circle_btn);
		assertEquals("关注", follow.getText().toString());
		// Snapshot taken before the follow, used to notice the refetch of recommendations that
		// follows it.
		List<String> before = names(rec);
		follow.performClick();
		toast("关注成功");
		assertEquals(View.VISIBLE, focus.getVisibility());
		assertEquals(Arrays.asList(name), names(focus));

		// The recommendations are fetched again after a follow; 换一换 brings the circle back.
		idleUntil(() -> !names(rec).equals(before));
		// Presses 换一换 at most three times to bring the followed circle back. Each press waits for
		// a new set of names, so the check never reads a stale list.
		for (int i = 0; i < 3 && !names(rec).contains(name); i++) {
			List<String> now = names(rec);
			main.findViewById(R.id.circle_change_btn).performClick();
			idleUntil(() -> !names(rec).equals(now));
		}
		// The same row button now reads 已关注, and pressing it undoes the follow.
		Button unfollow = (Button) row(rec, names(rec).indexOf(name)).findViewById(R.id.item_listview_circle_btn);
		assertEquals("已关注", unfollow.getText().toString());
		unfollow.performClick();
		toast("取消关注成功");
		assertEquals(0, focus.getCount());
		// Unfollowing the only followed circle empties the grid and hides it again.
		assertEquals(View.GONE, focus.getVisibility());
	}

	@Test
	public void aPullDownWhileTheNextPageLoadsShowsPageOne() {
		MainActivity main = circleTab();
		main.findViewById(R.id.circle_more_btn).performClick();
		MoreInterestCircle more = open(main, MoreInterestCircle.class).get();
		PullToRefreshListView pull = (PullToRefreshListView) more.findViewById(R.id.category_new_listview);
		ListView all = pull.getRefreshableView();
		// Waits until page 1 and the empty page after it have both answered, as in the first test.
		idleUntil(() -> all.getFooterViewsCount() == 2);
		// A pull-down loads page 1 and then page 2 again; each request turns pull-up off until it answers.
		pull.setRefreshing();
		// The mode traces the requests: PULL_FROM_START while page 1 is pending, BOTH once it
		// answers, then PULL_FROM_START again while page 2 is pending.
		stepUntil(() -> pull.getMode() == Mode.PULL_FROM_START);
		stepUntil(() -> pull.getMode() == Mode.BOTH);
		stepUntil(() -> pull.getMode() == Mode.PULL_FROM_START);
		// Pulled down again while page 2 has not answered: its late answer is not taken for page 1,
		// so the end footer comes back only after page 1.
		pull.setRefreshing();
		stepUntil(() -> all.getFooterViewsCount() > 1);
		// Still exactly the six circles of page 1, with one end footer after the list's own.
		assertEquals(6, names(all).size());
		assertEquals(2, all.getFooterViewsCount());
	}
}
