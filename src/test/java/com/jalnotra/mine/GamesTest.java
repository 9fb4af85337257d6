package com.jalnotra.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalnotra.JobTestBase;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.download.DownLoadManager;
import com.jalnotra.game.detail.GameDetailClass;
import com.jalnotra.search.Search;
import com.jalnotra.user.Login;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.pulllistview.PullToRefreshListView;
import com.jalnotra.xinkuai.MainActivity;
import com.jalnotra.xinkuai.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Guess you like, my games, my gifts and my collection, opened from the "我的" tab. */
public class GamesTest extends JobTestBase {

	static ListView rows(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The game a tap on row `position` opens. */
	static String tapGame(Activity a, ListView list, int position) {
		list.performItemClick(null, position, position);
		return ((GameDetail) opened(a, GameDetailClass.class).getIntent().getSerializableExtra("data")).getTitle();
	}

	/** What the user did elsewhere in the app: posts `call` with the session and these values. */
	static void did(String call, String... kv) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("sessionid", AppConfig.getInstance().getSessionid(RuntimeEnvironment.getApplication()));
		for (int i = 0; i < kv.length; i += 2) {
			form.put(kv[i], kv[i + 1]);
		}
		assertEquals(0, new org.json.JSONObject(UtilTools.postRequest(call, form)).getInt("ret"));
	}

	@Test
	public void guessLikeListsGamesAndAsksGuestsToLogIn() throws Exception {
		MainActivity main = MineTest.mineTab();
		MineTest.cell(main, 7);
		GuessLike like = opened(main, GuessLike.class);
		ListView list = rows(like, R.id.guesslike_listview);
		idleUntil(() -> list.getCount() > 2);
		like.findViewById(R.id.header_guesslike_login).performClick();
		opened(like, Login.class);
		// Below the login line, the first row is the first game of position 44.
		assertEquals("开心消消", tapGame(like, list, 2));

		signUp();
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("开心消消", tapGame(like, list, 1));
		assertEquals("剑侠行", tapGame(like, list, 2));
		like.findViewById(R.id.guesslike_search).performClick();
		opened(like, Search.class);
		like.findViewById(R.id.guesslike_down).performClick();
		opened(like, DownLoadManager.class);
	}

	@Test
	public void myGamesAreTheInstalledOnesTheServerKnows() {
		// Two packages are on the phone: one of the portal's games and one other app.
		install("com.standin.sanguozhilue", "三国志略", "2.0.3");
		install("org.example.notes", "便签", "1.0");
		MainActivity main = MineTest.mineTab();
		MineTest.cell(main, 3);
		MyGame games = opened(main, MyGame.class);
		ListView list = rows(games, R.id.mygame_listview);
		idleUntil(() -> list.getCount() > 1);
		assertEquals(2, list.getCount());
		assertEquals("三国志略", tapGame(games, list, 1));
	}

	static void install(String pkg, String label, String version) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionName = version;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		p.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	@Test
	public void myGiftCopiesItsCardNumber() throws Exception {
		MainActivity main = MineTest.mineTab();
		signUp();
		did(MyConstantsbase.DRAWGIFT, "snid", "702");
		MineTest.cell(main, 4);
		MyGift gifts = opened(main, MyGift.class);
		ListView list = rows(gifts, R.id.mine_mygift_listview);
		idleUntil(() -> list.getCount() > 1);
		assertEquals("已领取", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_listview_welfare_btn))
				.getText().toString());
		list.performItemClick(null, 1, 1);
		String card = ((ClipboardManager) gifts.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText()
				.toString();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("卡号：" + card, ((TextView) dialog.findViewById(R.id.dialog2_content)).getText().toString());
		assertEquals(false, card.isEmpty());
	}

	@Test
	public void myCollectionListsAndRemovesGamesArticlesAndPosts() throws Exception {
		MainActivity main = MineTest.mineTab();
		signUp();
		did(MyConstantsbase.FOLLOWGAME, "type", "1", "id", "103");
		did(MyConstantsbase.FOLLOWGAME, "type", "2", "id", "301");
		did(MyConstantsbase.FOLLOWGAME, "type", "3", "id", "501");
		MineTest.cell(main, 6);
		MyCollection mine = opened(main, MyCollection.class);
		RadioGroup tabs = (RadioGroup) mine.findViewById(R.id.mine_collection_radiogroup);
		int[] listIds = { R.id.category_new_listview, R.id.game_strategy_listview, R.id.mycollection_bulletin_listview };
		int[] cancelIds = { R.id.item_listview_game_cancelcol, R.id.strategy_cancel, R.id.item_listview_topic_cancelcol };
		for (int tab = 0; tab < 3; tab++) {
			tabs.getChildAt(tab).performClick();
			shadowOf(mine.getMainLooper()).idle();
			ListView list = rows(mine, listIds[tab]);
			idleUntil(() -> list.getCount() > 1);
			assertEquals(2 + list.getFooterViewsCount(), list.getCount());
			mine.findViewById(R.id.mine_collection_edit).performClick();
			assertEquals("完成", MineTest.text(mine, R.id.mine_collection_edit));
			list.getAdapter().getView(1, null, list).findViewById(cancelIds[tab]).performClick();
			idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 0);
		}
		Map<String, String> form = new HashMap<String, String>();
		form.put("sessionid", AppConfig.getInstance().getSessionid(RuntimeEnvironment.getApplication()));
		for (String type : new String[] { "1", "2", "3" }) {
			form.put("type", type);
			assertEquals("null", new org.json.JSONObject(UtilTools.postRequest(MyConstantsbase.COLLECT, form)).get("data").toString());
		}
	}
}
