/*
 * Drives the game detail screen and the screens it opens through Robolectric, against the server
 * the suite posts to. A @Before method leaves every test signed out, with no known downloads or
 * download tasks and with the download folder made. Each test then builds a GameDetailClass,
 * either by detail(n) or from an Intent made by jianxia. It clicks, then polls with waitFor or
 * idleUntil until the views show the server's answer, and checks started activities by their
 * component class name. collected reads the signed-in user's collected articles back from the
 * server, so collect and cancel are checked against stored state and not only against toasts.
 */
package com.jalnotra.game;

import static com.jalnotra.download.DownloadTest.detail;
import static com.jalnotra.download.DownloadTest.text;
import static com.jalnotra.download.DownloadTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnotra.JobTestBase;
import com.jalnotra.adapter.AllCommentAdapter;
import com.jalnotra.adapter.GameStrategyAdapter;
import com.jalnotra.bean.Circle;
import com.jalnotra.bean.GameComment;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.GameStrategy;
import com.jalnotra.circle.TopicClass;
import com.jalnotra.game.detail.GameAllComment;
import com.jalnotra.game.detail.GameCommentClass;
import com.jalnotra.game.detail.GameDetailClass;
import com.jalnotra.game.detail.GameShowPic;
import com.jalnotra.game.detail.GameStrategyDetailClass;
import com.jalnotra.user.Login;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.pulllistview.PullToRefreshListView;
import com.jalnotra.xinkuai.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A game's detail page: its header, following it, its tabs, its circle, its synopsis, comments and strategies. */
public class GameDetailTest extends JobTestBase {

	@Before
	public void loggedOutNoDownloads() {
		// Each test begins signed out, so the first follow or collect tap is expected to start
		// Login and not send a request.
		UtilTools.loginOut(RuntimeEnvironment.getApplication());
		// The URL list and the task map are static and outlive a test, so they are cleared to let
		// each download button start from its first label.
		AppConfig.getInstance().getListUrl().clear();
		MyConstantsbase.mapTask.clear();
		// These tests build detail screens without MainActivity, so the folder a download writes
		// into must exist beforehand.
		new File(MyConstantsbase.downloadPath).mkdirs(); // MainActivity makes it at the app's start
	}

	/** Every view with this id under root. */
	static List<View> all(View root, int id) {
		// Pre-order and depth-first: a match comes before its children and children come in index
		// order, so get(0) is the topmost match in layout order, which the comment tests read as
		// the newest comment.
		List<View> found = new ArrayList<View>();
		if (root.getId() == id) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return found;
	}

	@Test
	public void headerFollowTabsAndCircle() throws Exception {
		GameDetailClass page = detail(0);
		assertEquals("开心消消", text(page.findViewById(R.id.game_detail_backtext)));
		assertEquals("中文", text(page.findViewById(R.id.game_detail_language)));
		assertEquals("休闲益智", text(page.findViewById(R.id.game_detail_type)));
		TextView follow = (TextView) page.findViewById(R.id.game_detail_follow);
		// The follow label is filled in from a later answer, so the test waits for the
		// not-followed text before it taps.
		waitFor(() -> text(follow).equals("关注"));
		follow.performClick();
		// getNextStartedActivity also removes the intent it returns, so the circle check below
		// sees only the start made by its own button.
		assertEquals(Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		signUp();
		// Once signed up, the same view toggles: one tap follows and the next one unfollows, each
		// confirmed by the label the answer leaves.
		follow.performClick();
		waitFor(() -> text(follow).equals("已关注"));
		follow.performClick();
		waitFor(() -> text(follow).equals("关注"));

		RadioGroup tabs = (RadioGroup) page.findViewById(R.id.game_detail_radiogroup);
		ViewPager pager = (ViewPager) page.findViewById(R.id.game_detail_viewpager);
		// A tab tap moves the ViewPager to the child's index, so child 2 gives page 2 and child 1
		// gives page 1.
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());

		page.findViewById(R.id.game_detail_circle_btn).performClick();
		// The circle is resolved before anything starts, so the test waits until some activity has
		// started; peek leaves that intent in place for getNextStartedActivity.
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent circle = shadowOf(page).getNextStartedActivity();
		assertEquals(TopicClass.class.getName(), circle.getComponent().getClassName());
		// The Circle passed in the data extra must be this game's circle, qid 3.
		assertEquals("3", ((Circle) circle.getSerializableExtra("data")).getQid());
	}

	@Test
	public void synopsisShowsTheGameItsScreenshotsAndAllItsCommentsPaged() throws Exception {
		GameDetailClass page = detail(1); // 剑侠行
		ViewGroup shots = (ViewGroup) page.findViewById(R.id.pic_container);
		View comments = page.findViewById(R.id.game_detail_comment_lv);
		// The three screenshots and the five comment rows arrive separately, so the wait covers
		// both before anything is tapped.
		waitFor(() -> shots.getChildCount() == 3 && all(comments, R.id.item_comment_content).size() == 5);
		assertTrue(text(page.findViewById(R.id.desc_tv)).contains("国风武侠角色扮演手游"));
		shots.getChildAt(1).performClick();
		// The second screenshot opens the picture viewer at that picture, and its counter is the
		// one-based index over the total, 2 / 3.
		assertEquals("2 / 3", text(opened(page, GameShowPic.class).findViewById(R.id.showpic_num)));

		page.findViewById(R.id.game_detail_comment_foot).performClick();
		GameAllComment list = opened(page, GameAllComment.class);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.allcomment_listview)).getRefreshableView();
		// The wrapped adapter holds headers, then comments, then two footers, the list's own and
		// the end one; with 1 header and 12 comments getCount is 15, and 15 - 1 - 2 = 12 must
		// equal the total shown in the header.
		TextView count = (TextView) list.findViewById(R.id.header_allcomment_num);
		// the first page, then the next ones as the list shows its end, then the end
		waitFor(() -> count.getText().length() > 0 && rows.getFooterViewsCount() == 2 && rows.getAdapter().getCount()
				- rows.getHeaderViewsCount() - 2 == Integer.parseInt(text(count)));

		// a row that showed an avatar, bound again to a comment without one, shows the default
		AllCommentAdapter adapter = (AllCommentAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		// Records the last position holding a comment with an avatar and the last one without;
		// both start at 0, so the comment data must hold each kind.
		int with = 0, without = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (UtilTools.isEmpty(((GameComment) adapter.getItem(i)).getAvatar())) {
				without = i;
			} else {
				with = i;
			}
		}
		// A null convertView inflates a fresh row, and the wait lets the avatar image replace the
		// default drawable.
		View row = adapter.getView(with, null, rows);
		ImageView head = (ImageView) row.findViewById(R.id.item_comment_headimg);
		waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.touxiang);
		// Passing row as convertView reuses the very ImageView that head refers to, so the check
		// reads the recycled view directly.
		adapter.getView(without, row, rows);
		assertEquals(R.drawable.touxiang, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	/** The page of 剑侠行 as the server gives it, with these screenshots (a JSON array) or its own (null). */
	static Intent jianxia(String shots) throws Exception {
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("specialid", "101");
		// Takes game 101's detail from GAMEDETAIL by a blocking form post and keeps its data
		// object.
		JSONObject game = new JSONObject(UtilTools.postRequest(MyConstantsbase.GAMEDETAIL, form)).getJSONObject("data");
		// A non-null shots string is parsed as a JSON array and replaces pictureurls; null keeps
		// the server's list, which the other tests expect to hold three pictures.
		if (shots != null) {
			game.put("pictureurls", new JSONArray(shots));
		}
		// Gson maps the edited JSON onto GameDetail, which travels as the serializable data extra
		// that the detail screen is built from.
		return new Intent().putExtra("data", new Gson().fromJson(game.toString(), GameDetail.class));
	}

	@Test
	public void synopsisShowsASquareFirstScreenshotAndNoneWhenThereAreNone() throws Exception {
		// The URLs carry their sizes: a 300x300 first screenshot followed by a 480x800 one, and
		// both must become views.
		String shot = MyConstantsbase.HOST + "/img/shot_101_9_";
		GameDetailClass square = Robolectric.buildActivity(GameDetailClass.class,
				jianxia("['" + shot + "300x300.png','" + shot + "480x800.png']")).setup().get();
		ViewGroup shots = (ViewGroup) square.findViewById(R.id.pic_container);
		waitFor(() -> shots.getChildCount() == 2);

		GameDetailClass none = Robolectric.buildActivity(GameDetailClass.class, jianxia("[]")).setup().get();
		View comments = none.findViewById(R.id.game_detail_comment_lv);
		// With an empty array there are no screenshot views to wait for, so the wait is on the
		// comments; by then the container must still be empty.
		waitFor(() -> all(comments, R.id.item_comment_content).size() == 5);
		assertEquals(0, ((ViewGroup) none.findViewById(R.id.pic_container)).getChildCount());
	}

	@Test
	public void pageRebuiltByTheSystemStillShowsItsGameAndItsStrategies() throws Exception {
		ActivityController<GameDetailClass> shown = Robolectric.buildActivity(GameDetailClass.class, jianxia(null)).setup();
		// setup runs create, start and resume; recreate then destroys the activity and builds a
		// new one from its saved state, as a configuration change does.
		shown.recreate();
		// After recreate, get returns the new instance, so every view is looked up on it and not
		// on the first one.
		GameDetailClass page = shown.get();
		ViewGroup shots = (ViewGroup) page.findViewById(R.id.pic_container);
		waitFor(() -> shots.getChildCount() == 3);
		((RadioGroup) page.findViewById(R.id.game_detail_radiogroup)).getChildAt(1).performClick();
		// Child 1 is the strategy tab, whose list loads by itself once shown.
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.game_strategy_listview)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() >= 6);
		assertEquals("剑侠行新手七日攻略", text(all(list, R.id.strategy_title).get(0)));
	}

	@Test
	public void commentsAreAddedRepliedAndLikedOnce() throws Exception {
		GameDetailClass page = detail(1); // 剑侠行
		View comments = page.findViewById(R.id.game_detail_comment_lv);
		waitFor(() -> all(comments, R.id.item_comment_content).size() == 5);

		page.findViewById(R.id.game_detail_addcomment).performClick();
		// The add button starts the write screen for a result; the intent is kept so that a result
		// can be delivered back once that screen finishes.
		Intent asked = shadowOf(page).peekNextStartedActivityForResult().intent;
		GameCommentClass write = opened(page, GameCommentClass.class);
		// nanoTime modulo 1000 adds a suffix, so the new comment differs from comments left on the
		// same server by earlier runs.
		String mine = "江湖再见，好玩！" + System.nanoTime() % 1000;
		((EditText) write.findViewById(R.id.addcomment_edit)).setText(mine);
		write.findViewById(R.id.addcomment_add).performClick();
		// The write screen finishes after the server accepts the comment, which its toast
		// confirms.
		waitFor(() -> write.isFinishing());
		assertEquals("发布评论成功~", ShadowToast.getTextOfLatestToast());
		// Robolectric does not hand a finished activity's result to its caller, so result code 1
		// is delivered by hand, after which the page's first comment must become the new one.
		shadowOf(page).receiveResult(asked, 1, null);
		waitFor(() -> text(all(comments, R.id.item_comment_content).get(0)).equals(mine));

		// The reply button of the first row, the new comment, opens the same write screen as a
		// reply to that comment.
		all(comments, R.id.item_comment_reply).get(0).performClick();
		GameCommentClass reply = opened(page, GameCommentClass.class);
		((EditText) reply.findViewById(R.id.addcomment_edit)).setText("同意楼上的说法");
		reply.findViewById(R.id.addcomment_add).performClick();
		waitFor(() -> reply.isFinishing());
		assertEquals("回复评论成功~", ShadowToast.getTextOfLatestToast());

		TextView like = (TextView) all(comments, R.id.item_comment_zan).get(0);
		// The new comment starts at 0 likes; the first tap shows 1 once the server answers, and
		// the second tap is refused with a toast while the count stays 1.
		assertEquals("0", text(like));
		like.performClick();
		waitFor(() -> text(like).equals("1"));
		like.performClick();
		assertEquals("您已经赞过了~", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(like));

		page.findViewById(R.id.game_detail_comment_foot).performClick();
		View list = opened(page, GameAllComment.class).findViewById(R.id.allcomment_listview);
		waitFor(() -> all(list, R.id.item_comment_huifu).size() > 0);
		// In the full list the reply's content comes first, and the replied-to comment's text
		// appears under item_comment_huifu.
		assertTrue(text(all(list, R.id.item_comment_content).get(0)).endsWith("同意楼上的说法"));
		assertTrue(text(all(list, R.id.item_comment_huifu).get(0)).endsWith(mine));
	}

	@Test
	public void strategyOpensItsArticleWhichIsCollectedSharedAndDownloadsItsGame() throws Exception {
		GameDetailClass page = detail(1); // 剑侠行
		((RadioGroup) page.findViewById(R.id.game_detail_radiogroup)).getChildAt(1).performClick();
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.game_strategy_listview)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() >= 6); // (one more for the list's own footer)
		assertEquals("剑侠行新手七日攻略", text(all(list, R.id.strategy_title).get(0)));
		// Position 1 is the row whose title was just checked, and the article it opens must carry
		// that same title.
		list.performItemClick(null, 1, 1);
		GameStrategyDetailClass article = opened(page, GameStrategyDetailClass.class);
		waitFor(() -> text(article.findViewById(R.id.article_detail_title)).equals("剑侠行新手七日攻略"));
		assertTrue(text(article.findViewById(R.id.article_detail_time)).endsWith("来源：新快游戏"));
		// The article body is loaded into the WebView with loadDataWithBaseURL, and the shadow
		// keeps the last data passed to it.
		assertTrue(shadowOf((android.webkit.WebView) article.findViewById(R.id.article_detail_webview)).getLastLoadDataWithBaseURL().data.contains("第一天"));

		View collect = article.findViewById(R.id.article_detail_collect);
		collect.performClick();
		// Collecting while signed out starts Login, just as following does.
		assertEquals(Login.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
		signUp();
		collect.performClick();
		waitFor(() -> "收藏文章成功~".equals(ShadowToast.getTextOfLatestToast()));
		// collected() asks the server itself, so article 301 must be stored after collecting and
		// gone after cancelling.
		assertTrue(collected().contains("\"id\":\"301\""));
		collect.performClick();
		waitFor(() -> "取消收藏文章成功~".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(collected().contains("\"id\":\"301\""));

		Intent send = new Intent(Intent.ACTION_SEND, null).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain");
		ResolveInfo wechat = new ResolveInfo();
		wechat.nonLocalizedLabel = "发送给朋友";
		wechat.activityInfo = new ActivityInfo();
		wechat.activityInfo.packageName = "com.tencent.mm";
		wechat.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
		// Registers one share target for plain-text ACTION_SEND with the default category, so the
		// share dialog lists it at position 0.
		shadowOf(article.getPackageManager()).addResolveInfoForIntent(send, wechat);
		article.findViewById(R.id.game_detail_share_btn).performClick();
		GridView apps = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_gridView);
		apps.performItemClick(null, 0, 0);
		// The shared text is a fixed prefix, the article title, then HOST and /article/301.html,
		// with no separator between them.
		assertEquals("【新快游戏盒子】文章分享：剑侠行新手七日攻略" + MyConstantsbase.HOST + "/article/301.html",
				shadowOf(article).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		TextView down = (TextView) article.findViewById(R.id.game_detail_down_btn);
		assertTrue(text(down).startsWith("下载"));
		down.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog2_confirm).performClick(); // on mobile data
		// Confirming the dialog starts the game's download, and the button label follows it until
		// the file is complete.
		waitFor(() -> text(down).equals("下载成功"));
	}

	@Test
	public void articleThatIsGoneShowsNoDataAndIsNotCollected() throws Exception {
		signUp();
		// Gson's lenient parse accepts the unquoted keys and builds a strategy with only id and
		// catid, for an article the server no longer has.
		GameStrategy gone = new Gson().fromJson("{id:'399',catid:'20'}", GameStrategy.class);
		GameStrategyDetailClass article = Robolectric.buildActivity(GameStrategyDetailClass.class,
				new Intent().putExtra("strategy", gone)).setup().get();
		waitFor(() -> article.findViewById(R.id.loading_nodata_tv).getVisibility() == View.VISIBLE);
		article.findViewById(R.id.article_detail_collect).performClick();
		// A collect tap while the no-data view shows must not store the article at the server.
		assertFalse(collected().contains("\"id\":\"399\""));
	}

	@Test
	public void collectedArticleCancelledTwiceLosesOnlyItsOwnRow() throws Exception {
		signUp();
		List<GameStrategy> rows = new ArrayList<GameStrategy>();
		for (String id : new String[] { "301", "302", "303" }) {
			rows.add(new Gson().fromJson("{id:'" + id + "',catid:'20',title:'',thumb:'',inputtime:'1717310000'}", GameStrategy.class));
		}
		GameStrategyAdapter adapter = new GameStrategyAdapter(rows, RuntimeEnvironment.getApplication());
		// Edit mode gives each row its cancel button.
		adapter.setEdit(true);
		// Row 0 is article 301; null parents are enough because the row is only inflated and
		// bound.
		View cancel = adapter.getView(0, null, null).findViewById(R.id.strategy_cancel);
		// The count is noted first so the wait can look for two more toasts, one per answer.
		int toasts = ShadowToast.shownToastCount();
		cancel.performClick();
		cancel.performClick(); // again, before the first answer
		idleUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
		// Only 301 may go: if the second answer removed row 0 again, 302 would go too, so the list
		// must keep two rows with 302 first.
		assertEquals(2, rows.size());
		assertEquals("302", rows.get(0).getId());
	}

	/** The articles the signed-in user has collected, as the server has them. */
	static String collected() throws Exception {
		// The query carries type=2 and the current session id, and the body is an empty form.
		return UtilTools.postRequest(MyConstantsbase.COLLECT + "?type=2&sessionid="
				+ AppConfig.getInstance().getSessionid(RuntimeEnvironment.getApplication()), new HashMap<String, String>());
	}
}
