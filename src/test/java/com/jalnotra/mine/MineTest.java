package com.jalnotra.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotra.JobTestBase;
import com.jalnotra.user.Login;
import com.jalnotra.xinkuai.MainActivity;
import com.jalnotra.xinkuai.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The "我的" tab: its two views, its nine cells, the records, and the gold kept current. */
public class MineTest extends JobTestBase {

	/** The main screen with its "我的" tab chosen, as a user taps it. */
	public static MainActivity mineTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_mine).performClick();
		shadowOf(main.getMainLooper()).idle();
		while (shadowOf(main).getNextStartedActivity() != null) {
			// what the main screen started by itself (none is the tab's)
		}
		return main;
	}

	public static void cell(Activity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.mine_gridview);
		grid.performItemClick(null, position, position);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void mineTabShowsTheUserOpensItsCellsAndKeepsTheGold() throws Exception {
		MainActivity main = mineTab();
		assertEquals("请点击登录", text(main, R.id.mine_username));
		assertEquals(View.GONE, main.findViewById(R.id.mine_infolayout).getVisibility());

		String name = signUp();
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_infolayout).getVisibility());
		assertEquals(name, text(main, R.id.mine_username));
		assertEquals("0金币", text(main, R.id.mine_money));

		for (int closed : new int[] { 1, 2, 5 }) {
			cell(main, closed);
			assertEquals("暂未开放，敬请期待~", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		cell(main, 3);
		opened(main, MyGame.class);
		cell(main, 4);
		opened(main, MyGift.class);
		cell(main, 6);
		opened(main, MyCollection.class);
		cell(main, 7);
		opened(main, GuessLike.class);
		cell(main, 8);
		opened(main, Setting.class);
		main.findViewById(R.id.mine_userheader_default).performClick();
		opened(main, UserinfoClass.class);

		// Sign in from the tab: the gold shows at once, and the result brings it too.
		cell(main, 0);
		Intent toSign = shadowOf(main).peekNextStartedActivityForResult().intent;
		MySign sign = opened(main, MySign.class);
		sign.findViewById(R.id.sign_btn_circle).performClick();
		idleUntil(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5金币", text(main, R.id.mine_money));
		((TextView) main.findViewById(R.id.mine_money)).setText("");
		shadowOf(main).receiveResult(toSign, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
		assertEquals("5金币", text(main, R.id.mine_money));

		// The records list the sign-in reward.
		main.findViewById(R.id.mine_select_record).performClick();
		Record record = opened(main, Record.class);
		assertEquals("我的", text(record, R.id.record_back_text));
		ListView rows = ((com.jalnotra.utils.pulllistview.PullToRefreshListView) record.findViewById(R.id.goldrecord_listview))
				.getRefreshableView();
		idleUntil(() -> rows.getAdapter().getCount() > 1);
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("+5金币", ((TextView) row.findViewById(R.id.item_goldrecord_num)).getText().toString());
		assertEquals("每日签到", ((TextView) row.findViewById(R.id.item_goldrecord_title)).getText().toString());
	}

	@Test
	public void cellsThatNeedLoginOpenLoginWhenLoggedOut() {
		MainActivity main = mineTab();
		for (int needsLogin : new int[] { 0, 1, 2, 4, 5, 6 }) {
			cell(main, needsLogin);
			opened(main, Login.class);
		}
		main.findViewById(R.id.mine_userheader_default).performClick();
		opened(main, Login.class);
		cell(main, 3);
		opened(main, MyGame.class);
		cell(main, 7);
		opened(main, GuessLike.class);
		cell(main, 8);
		opened(main, Setting.class);
	}
}
