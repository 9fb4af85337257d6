/*
 * Drives the "我的" tab of MainActivity and every screen it opens under Robolectric, checking what
 * each screen shows against the server at MyConstantsbase.HOST. Tests build the main screen with
 * mineTab or loggedIn, reach screens through cell, open, row and accountSafety (each clicks, then
 * takes the started screen with opened), and hand results back with returned. post calls the
 * server directly to set up what another screen or phone would have done, and it carries the
 * current session unless its pairs replace it. Across tests, state lives in the Application's
 * preferences, AppConfig, MyApplication, ShadowToast and the LocalBroadcastManager singleton,
 * which the @Before step resets.
 */
package com.jalnotra.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.provider.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import com.jalnotra.*;
import com.jalnotra.bean.*;
import com.jalnotra.download.*;
import com.jalnotra.game.detail.*;
import com.jalnotra.mine.setting.*;
import com.jalnotra.search.*;
import com.jalnotra.stub.server.*;
import com.jalnotra.user.*;
import com.jalnotra.utils.*;
import com.jalnotra.utils.pulllistview.*;
import com.jalnotra.xinkuai.*;
import com.jalnotra.xinkuai.wxapi.*;
import org.json.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;

/** The "我的" tab and all it opens; its helpers serve AddressTest too. */
public class MineTest extends JobTestBase {

	/**
	 * LocalBroadcastManager keeps the Application of the test that first asked for it, whose
	 * preferences then answer receivers that read through the context they are given (GuessLike's
	 * login receiver); a phone has one Application.
	 */
	@Before
	public void freshBroadcastManager() throws Exception {
		// mInstance is the private static field that holds the singleton; clearing it makes the
		// next getInstance build a new manager around this test's Application.
		java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
		// The field is private, so without this the set below throws IllegalAccessException.
		instance.setAccessible(true);
		// The field is static, so the target object is null.
		instance.set(null, null);
	}

	/** The main screen with its "我的" tab tapped. */
	public static MainActivity mineTab() {
		// setup() takes the activity through create, start and resume, so its views exist and can
		// be clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.tab_rb_mine);
		// Runs the posted work the tap queued, so the tab's content is in place before it is read.
		idle();
		// Each call pops one recorded start; draining them means a later check of the next started
		// activity sees only what the test itself caused, as the closed-cell loop relies on.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// what the main screen started by itself
		}
		return main;
	}

	/** The "我的" tab, a new user logged in. */
	public static MainActivity loggedIn() throws Exception {
		// The username signUp returns is not needed here; the caller only wants a session.
		MainActivity main = mineTab();
		signUp();
		return main;
	}

	/**
	 * Position counts cells of mine_gridview from 0; with a null type the cell is only tapped and
	 * null returned, which the tests use for cells that must open nothing.
	 */
	public static <T extends Activity> T cell(Activity main, int position, Class<T> type) {
		((GridView) main.findViewById(R.id.mine_gridview)).performItemClick(null, position, position);
		return type == null ? null : opened(main, type);
	}

	/**
	 * Runs the tasks queued on the main looper, the callbacks that clicks and network answers
	 * post.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * findViewById gives null for an id missing from the layout, so a wrong id fails here with
	 * NullPointerException.
	 */
	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks the view and creates the screen it started. */
	public static <T extends Activity> T open(Activity a, int id, Class<T> type) {
		// Same as click followed by opened: the screen is taken only after the click has started
		// it.
		click(a, id);
		return opened(a, type);
	}

	/** The screen `to` that `from` started for a result has finished: its result reaches `from`. */
	public static void returned(Activity from, Activity to) {
		// Robolectric does not carry a finished screen's result back by itself; passing to's own
		// intent identifies the request from made, so from's onActivityResult gets to's result
		// code and data.
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/**
	 * Searches the window's decor view, so any view in the whole window is found, then reads it as
	 * in the View overload.
	 */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * The id must name a TextView or a subclass; otherwise the cast throws ClassCastException.
	 */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both give false.
	 */
	public static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for this toast. */
	public static void toast(String text) {
		// text.equals is called on the expected text, so the check stays false rather than
		// throwing while no toast has been shown yet.
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Clears the recorded toasts, so a later wait for the same text cannot match this toast at
		// once.
		ShadowToast.reset();
	}

	/**
	 * The pull-to-refresh view wraps a ListView; counts, clicks and getView calls are made on the
	 * wrapped list this returns.
	 */
	public static ListView rows(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** What another screen or phone did: `call` posted with these pairs (and this session unless given). */
	public static JSONObject post(String call, String... kv) throws Exception {
		// sessionid goes in first, so a pair whose key is sessionid, as in the DOSIGN call with
		// another session, replaces it.
		Map<String, String> form = new HashMap<String, String>();
		form.put("sessionid", AppConfig.getInstance().getSessionid(RuntimeEnvironment.getApplication()));
		// kv is read as key, value, key, value; an odd count throws ArrayIndexOutOfBoundsException
		// at kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) {
			form.put(kv[i], kv[i + 1]);
		}
		// postRequest gives the response body as a string, parsed here as JSON.
		JSONObject reply = new JSONObject(UtilTools.postRequest(call, form));
		// Any ret other than 0 fails, with the whole reply as the message so the server's answer
		// shows.
		assertEquals(reply.toString(), 0, reply.getInt("ret"));
		return reply;
	}

	@Test
	public void mineTabShowsTheUserKeepsTheGoldAndListsRecords() throws Exception {
		MainActivity main = mineTab();
		// Logged out, the name line shows the login prompt and the info layout is hidden.
		assertEquals("请点击登录", text(main, R.id.mine_username));
		assertFalse(shown(main, R.id.mine_infolayout));
		String name = signUp();
		assertTrue(shown(main, R.id.mine_infolayout));
		assertEquals(name, text(main, R.id.mine_username));
		assertEquals("0金币", text(main, R.id.mine_money));
		// Cells 1, 2 and 5 are tapped with a null type: each must only toast and start nothing,
		// which works because mineTab drained the earlier starts.
		for (int closed : new int[] { 1, 2, 5 }) {
			cell(main, closed, null);
			assertEquals("暂未开放，敬请期待~", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		// Signing in shows the new gold at once, and its result brings it too.
		MySign sign = cell(main, 0, MySign.class);
		click(sign, R.id.sign_btn_circle);
		toast("签到成功");
		// The tab's gold changes while MySign is still open, before any result has come back.
		assertEquals("5金币", text(main, R.id.mine_money));
		((TextView) main.findViewById(R.id.mine_money)).setText("");
		// The gold text was blanked first, so reading 5金币 again proves the result alone rewrote
		// it.
		returned(main, sign);
		assertEquals("5金币", text(main, R.id.mine_money));

		Record record = open(main, R.id.mine_select_record, Record.class);
		// The back label names where Record was opened from: 我的 here, 签到 when MySign opens it
		// further down.
		assertEquals("我的", text(record, R.id.record_back_text));
		ListView list = rows(record, R.id.goldrecord_listview);
		// Two non-footer items are waited for, because row 1 is the one read next.
		idleUntil(() -> list.getCount() - list.getFooterViewsCount() > 1);
		// Building the row through the adapter needs no layout pass and gives the first record's
		// view.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("+5金币", text(row, R.id.item_goldrecord_num));
		assertEquals("每日签到", text(row, R.id.item_goldrecord_title));
	}

	@Test
	public void cellsThatNeedLoginOpenLoginWhenLoggedOut() {
		MainActivity main = mineTab();
		// 1, 2 and 5 are closed cells once logged in, yet logged out they open Login, so the login
		// check comes before the closed toast.
		for (int needsLogin : new int[] { 0, 1, 2, 4, 5, 6 }) {
			cell(main, needsLogin, Login.class);
		}
	}

	/** How many of the seven circles are filled. */
	static int filled(MySign sign) throws Exception {
		// A day counts as filled when its text color is -1, which is opaque white as an int color.
		int n = 0;
		for (int i = 1; i <= 7; i++) {
			// The ids sign_day_text1 to sign_day_text7 are read by name from the generated R.id
			// class; getInt(null) because the constants are static.
			n += ((TextView) sign.findViewById(R.id.class.getField("sign_day_text" + i).getInt(null))).getCurrentTextColor() == -1 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void seventhDayGivesTenGoldAndFillsTheCircles() throws Exception {
		MainActivity main = mineTab();
		String name = signUp();
		// The user signed in on each of the six days before today, and logs in again.
		URL streak = new URL(MyConstantsbase.HOST + "/test/streak?days=6&username=" + name);
		// 200 means the server took the six-day streak for this user.
		assertEquals(200, ((HttpURLConnection) streak.openConnection()).getResponseCode());
		Application app = RuntimeEnvironment.getApplication();
		// Logging in again is how the app picks up the new count; secret1 is the password the
		// other tests also use for users made by signUp.
		UtilTools.login(name, "secret1", app);
		// The count in AppConfig reaches 6 once the login answer has been stored.
		idleUntil(() -> AppConfig.getInstance().getQdNum(app) == 6);
		MySign sign = cell(main, 0, MySign.class);
		assertEquals(6, filled(sign));
		// With six days filled, today is the seventh, which the label prices at 10 gold.
		assertEquals("+10金币", text(sign, R.id.sign_circle_gold));
		click(sign, R.id.sign_btn_circle);
		toast("签到成功");
		assertEquals(7, filled(sign));
		assertEquals("已签到", text(sign, R.id.sign_circle_text));
		// After the seventh day the label shows the next day's 5.
		assertEquals("明日：+5", text(sign, R.id.sign_circle_gold));
		// The new user started at 0 gold, so 0 + 10 gives 10.
		assertEquals("10金币", text(main, R.id.mine_money));
		open(sign, R.id.sign_goldrule, GoldRule.class);
		assertEquals("签到", text(open(sign, R.id.sign_receivedetail, Record.class), R.id.record_back_text));
		// Bind mobile from here: once BindMobile has bound one, the sign-in page says so.
		assertFalse(shown(sign, R.id.sign_bind_complete));
		BindMobile bind = open(sign, R.id.sign_bindmobile, BindMobile.class);
		// 139 plus the first eight digits of nanoTime, e.g. 1234567890123 gives 13912345678, an
		// eleven-digit number that differs between runs.
		String mobile = "139" + ("" + System.nanoTime()).substring(0, 8);
		type(bind, R.id.bind_phone, mobile);
		click(bind, R.id.bind_encrypt_btn);
		toast("验证码发送成功");
		// StandInServer.lastCode gives the code the server last issued for this number.
		type(bind, R.id.bind_encrypt_text, StandInServer.lastCode(mobile));
		click(bind, R.id.bind_comfirmbtn);
		toast("绑定手机号成功~");
		// Only once BindMobile's result reaches MySign does the bound mark show.
		returned(sign, bind);
		assertTrue(shown(sign, R.id.sign_bind_complete));
	}

	@Test
	public void reminderSwitchDecidesTheEveningReminder() throws Exception {
		MainActivity main = loggedIn();
		Application app = RuntimeEnvironment.getApplication();
		// The main screen set the 20:00 alarm; the test fires it as the system would.
		PendingIntent alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
		MySign sign = cell(main, 0, MySign.class);
		CheckBox reminder = (CheckBox) sign.findViewById(R.id.sign_switchview);
		// The reminder starts switched on.
		assertTrue(reminder.isChecked());
		reminder.performClick();
		alarm.send();
		idle();
		// Switched off, firing the alarm starts nothing on the Application.
		assertNull(shadowOf(app).getNextStartedActivity());
		reminder.performClick();
		alarm.send();
		idle();
		// Switched back on, the same alarm opens MySignDialogActivity.
		MySignDialogActivity dialog = opened(sign, MySignDialogActivity.class);
		open(dialog, R.id.dialog2_confirm, MySign.class);
		// Confirming opens MySign and finishes the dialog.
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void secondSignInTheSameDayGivesNoMoreGold() throws Exception {
		MainActivity main = mineTab();
		String name = signUp();
		// Signed in on another phone today: the server refuses the app (1105), which takes its count and gold.
		String other = post(MyConstantsbase.LOGIN, "username", name, "password", "secret1").getJSONObject("data").getString("sessionid");
		// The later pair replaces post's default session, so the sign-in is made under the other
		// session.
		post(MyConstantsbase.DOSIGN, "sessionid", other);
		MySign sign = cell(main, 0, MySign.class);
		click(sign, R.id.sign_btn_circle);
		toast("签到成功");
		// One filled circle and 5 gold: the count and gold are the server's for today, not a
		// second award.
		assertEquals(1, filled(sign));
		assertEquals("5", text(sign, R.id.sign_mygold));
		click(sign, R.id.sign_btn_circle);
		// A second tap toasts at once, with no wait, that today's sign-in is done.
		assertEquals("您今天已经签到了~", ShadowToast.getTextOfLatestToast());
	}

	/** The game a tap on row `position` opens. */
	static String tapGame(Activity a, ListView list, int position) {
		// Positions include header rows; the opened GameDetailClass carries the game as its
		// serializable "data" extra, whose title is returned.
		list.performItemClick(null, position, position);
		return ((GameDetail) opened(a, GameDetailClass.class).getIntent().getSerializableExtra("data")).getTitle();
	}

	@Test
	public void guessLikeListsGamesAndAsksGuestsToLogIn() throws Exception {
		GuessLike like = cell(mineTab(), 7, GuessLike.class);
		ListView list = rows(like, R.id.guesslike_listview);
		// Logged out, two items come before the first game (it is tapped at position 2), so more
		// than two non-footer items must be there.
		idleUntil(() -> list.getCount() - list.getFooterViewsCount() > 2);
		// Login is only opened, never completed, so the user stays a guest.
		open(like, R.id.header_guesslike_login, Login.class);
		// Below the login line, the first row is the first game of position 44.
		assertEquals("开心消消", tapGame(like, list, 2));
		signUp();
		// After signing up a single header is left, so the same game moves up to position 1.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("开心消消", tapGame(like, list, 1));
		open(like, R.id.guesslike_search, Search.class);
		open(like, R.id.guesslike_down, DownLoadManager.class);
	}

	/** Installs a package as the system would. */
	static void install(String pkg, String label) {
		// Besides packageName, nonLocalizedLabel lets the package manager give the label without
		// resources.
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionName = "1.0";
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		p.applicationInfo.nonLocalizedLabel = label;
		// After this the shadow package manager lists the package as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	@Test
	public void myGamesAreTheInstalledOnesTheServerKnows() {
		install("com.standin.sanguozhilue", "三国志略");
		// A second installed package that the assertions below show gets no row.
		install("org.example.notes", "便签");
		MyGame games = cell(mineTab(), 3, MyGame.class);
		ListView list = rows(games, R.id.mygame_listview);
		idleUntil(() -> list.getCount() - list.getFooterViewsCount() > 1);
		// Exactly two non-footer items: position 1 is the known game, and the other package adds
		// nothing.
		assertEquals(2, list.getCount() - list.getFooterViewsCount());
		assertEquals("三国志略", tapGame(games, list, 1));
		// A row expanded, then reused for another game, shows that game folded.
		BaseAdapter two = new com.jalnotra.adapter.MyGameListAdapter(Arrays.asList(new GameDetail(), new GameDetail()), games, list);
		View row = two.getView(0, null, list);
		row.findViewById(R.id.item_listview_mygame_checkRL).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_listview_mygame_expendLL).getVisibility());
		// getView(1) is given the expanded row as its convertView, and the reused row must come
		// back folded.
		assertEquals(View.GONE, two.getView(1, row, list).findViewById(R.id.item_listview_mygame_expendLL).getVisibility());
	}

	@Test
	public void myGiftCopiesItsCardNumber() throws Exception {
		MainActivity main = loggedIn();
		// The gift is drawn through the server, and the card number it returns is what the screen
		// must copy.
		String card = post(MyConstantsbase.DRAWGIFT, "snid", "702").getJSONObject("data").getString("cardnumber");
		MyGift gifts = cell(main, 4, MyGift.class);
		ListView list = rows(gifts, R.id.mine_mygift_listview);
		idleUntil(() -> list.getCount() - list.getFooterViewsCount() > 1);
		// The drawn gift's button reads 已领取.
		assertEquals("已领取", text(list.getAdapter().getView(1, null, list), R.id.item_listview_welfare_btn));
		// Tapping the row copies its card number and opens a dialog with it.
		list.performItemClick(null, 1, 1);
		ClipboardManager clip = (ClipboardManager) gifts.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(card, clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("卡号：" + card, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog2_content));
	}

	@Test
	public void myCollectionListsAndRemovesGamesArticlesAndPosts() throws Exception {
		MainActivity main = loggedIn();
		// Types 1, 2 and 3 are a game, an article and a post; the same codes are queried as tab +
		// 1 below.
		post(MyConstantsbase.FOLLOWGAME, "type", "1", "id", "103");
		post(MyConstantsbase.FOLLOWGAME, "type", "2", "id", "301");
		post(MyConstantsbase.FOLLOWGAME, "type", "3", "id", "501");
		MyCollection mine = cell(main, 6, MyCollection.class);
		RadioGroup tabs = (RadioGroup) mine.findViewById(R.id.mine_collection_radiogroup);
		// lists and cancels run parallel, indexed by tab.
		int[] lists = { R.id.category_new_listview, R.id.game_strategy_listview, R.id.mycollection_bulletin_listview };
		int[] cancels = { R.id.item_listview_game_cancelcol, R.id.strategy_cancel, R.id.item_listview_topic_cancelcol };
		for (int tab = 0; tab < 3; tab++) {
			tabs.getChildAt(tab).performClick();
			idle();
			ListView list = rows(mine, lists[tab]);
			idleUntil(() -> list.getCount() - list.getFooterViewsCount() > 1);
			// Two non-footer items, with the one collected entry at position 1.
			assertEquals(2 + list.getFooterViewsCount(), list.getCount());
			// Edit mode is what shows the cancel buttons.
			click(mine, R.id.mine_collection_edit);
			list.getAdapter().getView(1, null, list).findViewById(cancels[tab]).performClick();
			// The wrapping adapter's count drops to headers plus footers only once the entry is
			// removed.
			idleUntil(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());
			// With nothing left, the server's collect list for that type has data null, whose
			// string form is "null".
			assertEquals("null", post(MyConstantsbase.COLLECT, "type", "" + (tab + 1)).get("data").toString());
		}
		// Rebuilt by the system, the screen lists its games again and its edit button reaches them.
		post(MyConstantsbase.FOLLOWGAME, "type", "1", "id", "103");
		// Built directly rather than from the main screen; recreate then destroys and rebuilds it
		// as the system would, and get() returns the new instance.
		ActivityController<MyCollection> rebuilt = Robolectric.buildActivity(MyCollection.class).setup();
		rebuilt.recreate();
		ListView games = rows(rebuilt.get(), lists[0]);
		idleUntil(() -> games.getCount() - games.getFooterViewsCount() > 1);
		click(rebuilt.get(), R.id.mine_collection_edit);
		// The cancel button shows, so edit mode still reaches the rebuilt list's rows.
		assertEquals(View.VISIBLE, games.getAdapter().getView(1, null, games).findViewById(cancels[0]).getVisibility());
	}

	@Test
	public void collectedGameCancelledTwiceLosesOnlyItsOwnRow() throws Exception {
		MainActivity main = loggedIn();
		post(MyConstantsbase.FOLLOWGAME, "type", "1", "id", "101");
		post(MyConstantsbase.FOLLOWGAME, "type", "1", "id", "103");
		MyCollection mine = cell(main, 6, MyCollection.class);
		ListView games = rows(mine, R.id.category_new_listview);
		// Exactly two games between headers and footers before any cancel.
		idleUntil(() -> games.getCount() - games.getHeaderViewsCount() - games.getFooterViewsCount() == 2);
		click(mine, R.id.mine_collection_edit);
		// One cancel view, that of row 1, is clicked twice.
		View cancel = games.getAdapter().getView(1, null, games).findViewById(R.id.item_listview_game_cancelcol);
		// Counting from here lets the wait below expect exactly one toast per click.
		int toasts = ShadowToast.shownToastCount();
		cancel.performClick();
		cancel.performClick(); // again, before the first answer
		// Both answers have arrived once two more toasts have been shown.
		idleUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
		// One row is left: the second cancel did not take the other game's row.
		assertEquals(1, games.getCount() - games.getHeaderViewsCount() - games.getFooterViewsCount());
	}

	/** Taps a row, then a button of the popup it opened. */
	static void choose(Activity a, int row, int button) {
		click(a, row);
		// The tapped row opens a popup window; the button is found in its content and clicked.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/** The picker or camera answered; the crop screen gets `from`, answers a picture, which is uploaded. */
	static void crop(Activity info, IntentForResult asked, Intent answer, Uri from) {
		// asked.intent identifies the request the picker or camera answered, so the screen's
		// onActivityResult runs with RESULT_OK.
		shadowOf(info).receiveResult(asked.intent, Activity.RESULT_OK, answer);
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		// The crop request must carry as its data the picture the answer pointed to.
		assertEquals(from, crop.intent.getData());
		Bitmap picture = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
		// A 180 by 180 bitmap in the "data" extra is the crop's answer.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		toast("头像上传成功~");
	}

	@Test
	public void avatarNicknameAndSexAreChanged() throws Exception {
		MainActivity main = loggedIn();
		UserinfoClass info = open(main, R.id.mine_userheader_default, UserinfoClass.class);
		choose(info, R.id.userinfo_headicon, R.id.userinfo_pop_album);
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		// The album answers with this content Uri, and the crop must receive the same one.
		Uri photo = Uri.parse("content://media/external/images/media/7");
		crop(info, pick, new Intent().setData(photo), photo);

		// The camera writes its photo to the file the app named (which the media store scans).
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		choose(info, R.id.userinfo_headicon, R.id.userinfo_pop_photography);
		IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		// scanned holds the path the app passed to the media store, the file it named for the
		// camera.
		File shot = new File(MediaStoreStandIn.scanned);
		Files.write(shot.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
		// The camera answers with no intent; the crop then gets the file's Uri.
		crop(info, camera, null, Uri.fromFile(shot));

		// Nickname and sex.
		EditNickname edit = open(info, R.id.userinfo_nickname, EditNickname.class);
		type(edit, R.id.editnick_text, "新快玩家");
		click(edit, R.id.editnick_save);
		// Saving finishes the screen once the server has answered.
		idleUntil(() -> edit.isFinishing());
		returned(info, edit);
		assertEquals("新快玩家", text(info, R.id.userinfo_nickname_text));
		// Idling lets the main tab take the new name too.
		idle();
		assertEquals("新快玩家", text(main, R.id.mine_username));
		assertEquals("未选择", text(info, R.id.userinfo_sex_text));
		// The sex popup reuses the picture popup's button ids: photography gives 女 and album gives
		// 男.
		choose(info, R.id.userinfo_sex, R.id.userinfo_pop_photography);
		toast("修改性别成功");
		assertEquals("女", text(info, R.id.userinfo_sex_text));
		choose(info, R.id.userinfo_sex, R.id.userinfo_pop_album);
		toast("修改性别成功");
		assertEquals("男", text(info, R.id.userinfo_sex_text));
	}

	/** The system's media store, as far as a file:// camera output asks it (scan_file). */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance; call sets it and the test
		 * reads it.
		 */
		static String scanned;

		/**
		 * Answers any method alike: it records arg and returns a content Uri under EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		/**
		 * Returning true lets the provider be treated as loaded.
		 */
		public boolean onCreate() { return true; }
		/**
		 * The other operations do nothing and answer null or 0.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Position counts the setting list's rows from 0.
	 */
	static <T extends Activity> T row(Setting s, int position, Class<T> type) {
		((ListView) s.findViewById(R.id.mine_setting_listview)).performItemClick(null, position, position);
		return opened(s, type);
	}

	@Test
	public void settingRowsOpenTheirScreensAndLogOut() throws Exception {
		MainActivity main = loggedIn();
		Setting s = cell(main, 8, Setting.class);
		assertEquals("V1.0", text(s, R.id.mine_setting_version_text));
		// Rows 0 to 3 open these screens in order; asSubclass gives each the Class<T> that row
		// needs.
		Class<?>[] rows = { AccountSafety.class, InternetTraffic.class, InstallSetting.class, NotifySetting.class };
		for (int i = 0; i < rows.length; i++) {
			row(s, i, rows[i].asSubclass(Activity.class));
		}
		open(s, R.id.mine_setting_switch, SwitchAccount.class);
		open(s, R.id.mine_setting_suggest_rl, SuggestFeedback.class);
		open(s, R.id.mine_setting_about_rl, About.class);
		// Clears earlier dialogs, so the latest one is the version row's answer.
		ShadowDialog.reset();
		click(s, R.id.mine_setting_version_rl);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("已经是最新版本，无需更新！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.update_contentText));

		assertEquals("退出登录", text(s, R.id.mine_setting_login));
		click(s, R.id.mine_setting_login);
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals("请点击登录", text(main, R.id.mine_username));
		// Logged out, the rows that need an account open Login.
		s = cell(main, 8, Setting.class);
		row(s, 0, Login.class);
		for (int id : new int[] { R.id.mine_setting_switch, R.id.mine_setting_suggest_rl, R.id.mine_setting_login }) {
			open(s, id, Login.class);
		}
	}

	/** AccountSafety from Settings, kept in its controller: WeChat's answer comes back through onNewIntent. */
	static ActivityController<AccountSafety> accountSafety(MainActivity main) {
		Setting s = cell(main, 8, Setting.class);
		((ListView) s.findViewById(R.id.mine_setting_listview)).performItemClick(null, 0, 0);
		// The started intent is built into its own controller, kept so that newIntent can be
		// delivered later.
		return Robolectric.buildActivity(AccountSafety.class, shadowOf(s).getNextStartedActivity()).setup();
	}

	@Test
	public void accountSafetyBindsQqWeiboAndWechatOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// This phone's own QQ, Weibo and WeChat accounts.
		for (String[] sdk : new String[][] { { "qq", "openid" }, { "weibo", "uid" }, { "wechat", "openid" } }) {
			// One value per account, e.g. nanoTime 12345678901 gives 745678901: the last eight
			// digits after 7, fresh on each run.
			app.getSharedPreferences("standin_" + sdk[0] + "_account", 0).edit().putString(sdk[1], "7" + System.nanoTime() % 100000000)
					.putString("access_token", "t").commit();
		}
		MainActivity main = loggedIn();
		ActivityController<AccountSafety> c = accountSafety(main);
		AccountSafety safety = c.get();
		assertEquals(MyApplication.getInstance().getUserinfo().getUsername(), text(safety, R.id.accountsafety_name_name));
		click(safety, R.id.accountsafety_bindqq_RL);
		toast("绑定成功！");
		assertEquals("已绑定", text(safety, R.id.accountsafety_bindQQ));
		click(safety, R.id.accountsafety_bindsina_RL);
		toast("绑定成功！");
		assertEquals("已绑定", text(safety, R.id.accountsafety_bindsina));
		WXEntryActivity wx = open(safety, R.id.accountsafety_bindwx_RL, WXEntryActivity.class);
		idleUntil(() -> wx.isFinishing());
		// The intent WXEntryActivity started goes to the kept AccountSafety through onNewIntent,
		// as WeChat's answer would.
		c.newIntent(shadowOf(wx).getNextStartedActivity());
		toast("绑定成功！");
		assertEquals("已绑定", text(safety, R.id.accountsafety_bindwx));
		// The same QQ account cannot be bound to a second user.
		signUp();
		// A new AccountSafety for the new user, taken from the same phone's QQ account.
		click(accountSafety(main).get(), R.id.accountsafety_bindqq_RL);
		toast("该QQ号已被绑定");
		// The refused bind leaves the user's QQ id empty.
		assertEquals("", MyApplication.getInstance().getUserinfo().getQq_connectid_xk());
	}

	@Test
	public void passwordIsChangedAndAccountsAreSwitched() throws Exception {
		MainActivity main = mineTab();
		String first = signUp();
		ModifyPassword pwd = open(accountSafety(main).get(), R.id.accountsafety_modifypwd_RL, ModifyPassword.class);
		type(pwd, R.id.modifypwd_oldpassword, "secret1");
		type(pwd, R.id.modifypwd_newpassword, "secret2");
		type(pwd, R.id.modifypwd_confirmpassword, "secret2");
		click(pwd, R.id.modifypwd_confirmbtn);
		toast("修改密码成功!");
		// Another account is added through Login, then the first is chosen again.
		String second = "other" + System.nanoTime() % 100000000;
		// The second user is registered straight on the server, so only Login is done through the
		// screen.
		post(MyConstantsbase.REGISTERBYUSERNAME, "username", second, "password", "secret3", "email", second + "@mail.example");
		SwitchAccount sw = open(cell(main, 8, Setting.class), R.id.mine_setting_switch, SwitchAccount.class);
		ListView list = (ListView) sw.findViewById(R.id.setting_switchaccount_list);
		// The current account plus the add row, which is position 1.
		assertEquals(2, list.getCount());
		list.getAdapter().getView(1, null, list).findViewById(R.id.setting_switchaccount_add).performClick();
		Login login = opened(sw, Login.class);
		type(login, R.id.username, second);
		type(login, R.id.password, "secret3");
		click(login, R.id.login_loginbtn);
		idleUntil(() -> login.isFinishing());
		returned(sw, login);
		// Two accounts and the add row.
		assertEquals(3, list.getCount());
		// The select mark is on position 1, the account just logged in.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.item_account_select).getVisibility());
		// Tapping position 0, the first account, switches back to it and closes the screen.
		list.performItemClick(null, 0, 0);
		idleUntil(() -> sw.isFinishing());
		assertEquals(first, MyApplication.getInstance().getUserinfo().getUsername());
	}

	/** The head image a switch-account row shows: 0 while it is the default one. */
	static int head(View row) {
		// Gives 0 when the drawable was made from R.drawable.touxiang, and 1 for any loaded image.
		return shadowOf(((ImageView) row.findViewById(R.id.item_account_img)).getDrawable()).getCreatedFromResId() == R.drawable.touxiang ? 0 : 1;
	}

	@Test
	public void switchAccountRowsShowTheirOwnHeads() {
		List<Account> accounts = new ArrayList<Account>();
		// Two thumbs on the server and one empty; usernames differ through nanoTime.
		for (String thumb : new String[] { MyConstantsbase.HOST + "/img/a.png", MyConstantsbase.HOST + "/img/b.png", "" }) {
			Account acc = new Account();
			acc.setUsername("head" + System.nanoTime());
			acc.setThumb(thumb);
			accounts.add(acc);
		}
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		com.jalnotra.adapter.SwitchAccountAdapter heads = new com.jalnotra.adapter.SwitchAccountAdapter(accounts, a, null);
		ListView parent = new ListView(a);
		View first = heads.getView(0, null, parent);
		View second = heads.getView(1, null, parent);
		// Both rows have loaded their own heads once the sum reaches 2.
		idleUntil(() -> head(first) + head(second) == 2);
		// No saved head and no thumb: the reused row shows the default, not the last account's.
		heads.getView(2, first, parent);
		assertEquals(0, head(first));
	}

	@Test
	public void switchesAreKeptAndRead() throws Exception {
		MainActivity main = loggedIn();
		String apk = MyConstantsbase.HOST + "/apk/com.standin.mofaxiaochu.apk";
		Map<String, GameDetail> downloads = AppConfig.getInstance().getListUrl();
		// The shared download map drops this APK, so the wait below sees only this test's
		// download.
		downloads.remove(apk);
		ListView games = rows(cell(main, 7, GuessLike.class), R.id.guesslike_listview);
		// Position 6 is the row whose download button is used below.
		idleUntil(() -> games.getCount() - games.getFooterViewsCount() > 6);
		Setting s = cell(main, 8, Setting.class);
		InternetTraffic traffic = row(s, 1, InternetTraffic.class);
		click(traffic, R.id.internet_traffic_download_switchview); // off: no asking on mobile data
		click(traffic, R.id.internet_traffic_img_switchview); // on: pictures only on Wi-Fi
		click(row(s, 2, InstallSetting.class), R.id.setting_install_autodelete); // on
		int[] notify = { R.id.setting_notify_uptodate, R.id.setting_notify_privateletter, R.id.setting_notify_system, R.id.setting_notify_message };
		NotifySetting n = row(s, 3, NotifySetting.class);
		for (int id : notify) {
			click(n, id);
		}
		// Reopened, the screen reads back what was kept: all four are off after one click each.
		n = row(s, 3, NotifySetting.class); // opened again: all four are off, as left
		for (int id : notify) {
			assertFalse(((CheckBox) n.findViewById(id)).isChecked());
		}
		// Pictures only on Wi-Fi: the article a home banner opens comes without them.
		click(main, R.id.tab_rb_home);
		AdapterView<?> banner = (AdapterView<?>) main.findViewById(R.id.home_viewpager);
		idleUntil(() -> banner.getCount() > 1);
		banner.performItemClick(null, 1, 1);
		WebView web = (WebView) opened(main, GameStrategyDetailClass.class).findViewById(R.id.article_detail_webview);
		idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The loaded article has no img tags.
		assertFalse(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<img"));
		// On mobile data the download no longer asks; once the game is installed its APK is deleted.
		games.getAdapter().getView(6, null, games).findViewById(R.id.item_listview_game_downloadbtn).performClick();
		File file = new File(MyConstantsbase.downloadPath + "/com.standin.mofaxiaochu.apk");
		// Waits until the APK's entry is back in the map at status 6 and its file exists.
		idleUntil(() -> downloads.containsKey(apk) && downloads.get(apk).getDownloadStatus() == 6 && file.exists());
		install("com.standin.mofaxiaochu", "魔法消除");
		// The system hands PACKAGE_ADDED to the app's receiver (Robolectric drops the filter's data scheme).
		new BroadcastReceiver_Apps().onReceive(main, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.standin.mofaxiaochu")));
		// The receiver deletes the APK once the package has been added.
		idleUntil(() -> !file.exists());
	}

	@Test
	public void feedbackIsSentAndRefusedWhenEmpty() throws Exception {
		MainActivity main = loggedIn();
		SuggestFeedback f = open(cell(main, 8, Setting.class), R.id.mine_setting_suggest_rl, SuggestFeedback.class);
		click(f, R.id.kf_btn_submit);
		// Empty content is refused with a toast.
		assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast());
		type(f, R.id.kf_content, "下载总是中断");
		type(f, R.id.kf_contact, "不是联系方式");
		click(f, R.id.kf_btn_submit);
		// A contact the screen cannot accept is refused.
		assertEquals("请输入正确的联系方式！", ShadowToast.getTextOfLatestToast());
		click(f, R.id.kf_rb_5);
		type(f, R.id.kf_contact, "10001");
		click(f, R.id.kf_btn_submit);
		toast("提交成功~");
		// After sending, the content is cleared and the choice is reset to kf_rb_3.
		assertEquals("", text(f, R.id.kf_content));
		assertTrue(((RadioButton) f.findViewById(R.id.kf_rb_3)).isChecked());
	}
}
