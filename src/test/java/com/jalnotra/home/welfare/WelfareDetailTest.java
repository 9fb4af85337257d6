/*
 * Opens a gift's detail screen from the Welfare tab's gift list or from a home banner, and checks
 * its fields, its game's download button, sharing and drawing a card. Drawing is tried in the
 * cases the screen tells apart: signed out, no bound mobile, expired, already drawn, and a fresh
 * draw through the code check in myVertifyCodeActivity, whose result is delivered back by hand.
 * bindMobile and post talk to the server directly to put the user in the state a case needs, and
 * refresh then reloads the list so the screen shows that state. Cards are read back from the
 * latest dialog and from the clipboard.
 */
package com.jalnotra.home.welfare;

import static com.jalnotra.home.welfare.WelfareTest.giftList;
import static com.jalnotra.home.welfare.WelfareTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotra.JobTestBase;
import com.jalnotra.bean.WelfareGift;
import com.jalnotra.user.BindMobile;
import com.jalnotra.user.Login;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.myVertifyCodeActivity;
import com.jalnotra.utils.pulllistview.PullToRefreshBase;
import com.jalnotra.xinkuai.MainActivity;
import com.jalnotra.xinkuai.R;
import com.jalnotra.xinkuai.Welfare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** A gift's detail: what it shows, where it opens from, and drawing its card. */
public class WelfareDetailTest extends JobTestBase {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		// Gives an empty string when there is no dialog yet or it has no content view, so polling
		// can compare without a null check.
		TextView content = ShadowDialog.getLatestDialog() == null ? null
				: (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog2_content);
		return content == null ? "" : content.getText().toString();
	}

	private static String clipboard() {
		// The text of the first item of the clip last set.
		return ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	private static String post(String url, String... kv) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		// kv holds key, value pairs, read two at a time.
		for (int i = 0; i < kv.length; i += 2) {
			form.put(kv[i], kv[i + 1]);
		}
		return UtilTools.postRequest(url, form);
	}

	/** Binds a mobile to the signed-up user at the server (SENDCODE, the code sent, BINDMOBILE) and logs in again. */
	private static void bindMobile(String name) throws Exception {
		// The number is 13 followed by nine digits from 900000000 up; for example 900000000 +
		// 12345678 gives 13912345678.
		String mobile = "13" + (900000000 + System.nanoTime() % 100000000);
		post(MyConstantsbase.SENDCODE, "mobile", mobile, "ischeck", "0");
		// The server's test route returns the code it just sent to that number.
		String code = post(MyConstantsbase.HOST + "/test/code?mobile=" + mobile);
		// Binding succeeds when the answer holds ret 0.
		assertTrue(post(MyConstantsbase.BINDMOBILE, "sessionid", AppConfig.getInstance().getSessionid(app()), "mobile", mobile,
				"encrypt", code).contains("\"ret\":0"));
		// Logging in again reloads the profile, and the wait ends once the stored mobile is the
		// new number.
		UtilTools.login(name, "secret1", app());
		idleUntil(() -> mobile.equals(AppConfig.getInstance().getMobile(app())));
	}

	@Test
	public void detailShowsTheGiftItsGameAndShares() {
		// a fresh process: no download is known yet
		AppConfig.getInstance().getListUrl().clear();
		MyConstantsbase.mapTask.clear();
		// A fresh MainActivity after the download state was cleared.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(giftList(main, R.id.welfare_gift, 0), "701");
		WelfareDetail detail = opened(main, WelfareDetail.class);
		assertEquals("《剑侠行》激活码", text(detail, R.id.welfare_gift_detail_title));
		int unused = Integer.parseInt(text(detail, R.id.welfare_gift_detail_unused));
		// The gift has 30 in all, so the used count is 30 minus the unused one: 27 unused shows
		// 已领3份.
		assertEquals("已领" + (30 - unused) + "份", text(detail, R.id.welfare_gift_detail_used));
		// The remaining time is given as days, hours and minutes.
		assertTrue(text(detail, R.id.welfare_gift_detail_time).matches("剩余时间：\\d+天\\d+小时\\d+分"));
		assertEquals("剑侠行不删档测试激活码", text(detail, R.id.welfare_gift_detail_description));
		assertEquals("2024年06月01日-2035年12月31日", text(detail, R.id.welfare_gift_detail_deadline));

		// its game's download button: GAMEDETAIL, then a download followed to its end
		idleUntil(() -> text(detail, R.id.welfare_detail_down_btn).startsWith("下载("));
		// The download asks for confirmation in a dialog, and its label follows the download to
		// its end.
		detail.findViewById(R.id.welfare_detail_down_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog2_confirm).performClick();
		idleUntil(() -> text(detail, R.id.welfare_detail_down_btn).equals("下载成功"));

		// share through a share app the device has
		ResolveInfo wechat = new ResolveInfo();
		wechat.activityInfo = new ActivityInfo();
		wechat.activityInfo.packageName = "com.tencent.mm";
		wechat.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
		wechat.nonLocalizedLabel = "发送给朋友";
		// Registers a plain-text ACTION_SEND target, so the share grid lists it at position 0.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain"), wechat);
		detail.findViewById(R.id.welfare_gift_detail_share).performClick();
		AdapterView<?> apps = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_gridView);
		apps.performItemClick(null, 0, 0);
		// The shared text is a fixed sentence naming the gift, then HOST and /gift/701.html.
		assertEquals("我在【新快游戏盒子】发现了一个很好用的礼包 (《剑侠行》激活码)，快来领取吧！" + MyConstantsbase.HOST + "/gift/701.html",
				shadowOf(detail).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void bannerOpensTheGiftBySnid() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdapterView<?> banners = (AdapterView<?>) main.findViewById(R.id.home_viewpager);
		// Waits for at least three banners, since the one tapped is at index 2.
		idleUntil(() -> banners.getCount() > 2);
		banners.performItemClick(null, 2, 2); // the seed's third banner is gift 701
		WelfareDetail detail = opened(main, WelfareDetail.class);
		// The title is filled in from a later answer, so the test waits for it.
		idleUntil(() -> text(detail, R.id.welfare_gift_detail_title).length() > 0);
		assertEquals("《剑侠行》激活码", text(detail, R.id.welfare_gift_detail_title));
		idleUntil(() -> text(detail, R.id.welfare_detail_down_btn).startsWith("下载("));
	}

	@Test
	public void drawPassesTheCodeCheckAndGivesACard() throws Exception {
		// signUp returns the user name that bindMobile uses to log in again.
		bindMobile(signUp());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = giftList(main, R.id.welfare_gift, 0);
		tap(list, "706");
		WelfareDetail detail = opened(main, WelfareDetail.class);
		// The unused count is noted before drawing, so that one fewer can be checked afterwards.
		int unused = Integer.parseInt(text(detail, R.id.welfare_gift_detail_unused));
		detail.findViewById(R.id.welfare_gift_detail_drawgift).performClick();

		// the code check: the grid's cells clicked in the order of the code shown
		ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
		// The draw starts the code check for a result.
		assertEquals(myVertifyCodeActivity.class.getName(), asked.intent.getComponent().getClassName());
		// Robolectric does not launch a started activity, so the check screen is built from the
		// same intent.
		myVertifyCodeActivity check = Robolectric.buildActivity(myVertifyCodeActivity.class, asked.intent).setup().get();
		int[] cells = { R.id.textView00, R.id.textView01, R.id.textView02, R.id.textView10, R.id.textView11, R.id.textView12,
				R.id.textView20, R.id.textView21, R.id.textView22 };
		// For each character of the code shown, taps every cell of the 3x3 grid that holds that
		// character.
		for (char c : text(check, R.id.textView2).toCharArray()) {
			for (int cell : cells) {
				if (text(check, cell).equals(String.valueOf(c))) {
					check.findViewById(cell).performClick();
				}
			}
		}
		assertTrue(check.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
		// The check's result code and intent are handed back to the detail screen by hand.
		shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(check).getResultIntent());

		idleUntil(() -> dialogText().startsWith("卡号："));
		// substring(3) drops the three-character 卡号： prefix, leaving the card number.
		String card = dialogText().substring(3);
		assertTrue(card.startsWith("XJYZ-"));
		assertEquals(card, clipboard());

		// the server gave one card of the pool: the gift, loaded again, has one fewer and is drawn
		refresh(main, list, "706");
		tap(list, "706");
		WelfareDetail again = opened(main, WelfareDetail.class);
		// The reloaded gift must show one fewer unused card, and its button must say it is drawn.
		assertEquals(String.valueOf(unused - 1), text(again, R.id.welfare_gift_detail_unused));
		assertEquals("已领取", text(again, R.id.welfare_gift_detail_drawgift));
	}

	/** Pulls the Welfare tab's first list down and waits till it shows gift snid as drawn. */
	private static void refresh(MainActivity main, ListView list, String snid) {
		((PullToRefreshBase<?>) ((Welfare) main.fragments.get(1)).fragments.get(0).getView()
				.findViewById(R.id.welfare_gift_listview)).setRefreshing();
		// Scans every position, skipping items that are not a WelfareGift, and waits until gift
		// snid shows ishave 1, not only until it is present.
		idleUntil(() -> {
			for (int i = 0; i < list.getCount(); i++) {
				Object row = list.getItemAtPosition(i);
				if (row instanceof WelfareGift && ((WelfareGift) row).getSnid().equals(snid)) {
					return ((WelfareGift) row).getIshave() == 1;
				}
			}
			return false;
		});
	}

	@Test
	public void drawRules() throws Exception {
		UtilTools.loginOut(app());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = giftList(main, R.id.welfare_gift, 0);
		tap(list, "701");
		WelfareDetail detail = opened(main, WelfareDetail.class);
		// logged out: Login
		detail.findViewById(R.id.welfare_gift_detail_drawgift).performClick();
		// Signed out, a draw tap starts Login.
		opened(detail, Login.class);
		// no bound mobile: BindMobile
		String name = signUp();
		detail.findViewById(R.id.welfare_gift_detail_drawgift).performClick();
		// Signed in with no bound mobile, it starts BindMobile with a toast.
		opened(detail, BindMobile.class);
		assertEquals("请先绑定手机号！！", ShadowToast.getTextOfLatestToast());

		// expired: the notice, whoever asks
		tap(list, "712");
		// Gift 712 is expired: its time reads 已过期 and a draw tap only shows the notice.
		WelfareDetail expired = opened(main, WelfareDetail.class);
		assertEquals("已过期", text(expired, R.id.welfare_gift_detail_time));
		expired.findViewById(R.id.welfare_gift_detail_drawgift).performClick();
		assertEquals("该礼包已过期！", dialogText());

		// already drawn: its card copied and shown again
		bindMobile(name);
		// Draws gift 704 at the server directly, and the regex pulls the cardnumber value out of
		// the answer.
		String drawn = post(MyConstantsbase.DRAWGIFT, "snid", "704", "sessionid", AppConfig.getInstance().getSessionid(app()));
		String card = drawn.replaceAll(".*\"cardnumber\":\"([^\"]+)\".*", "$1");
		// refresh waits until the list shows 704 as drawn, so the screen opened next knows it.
		refresh(main, list, "704");
		tap(list, "704");
		WelfareDetail had = opened(main, WelfareDetail.class);
		had.findViewById(R.id.welfare_gift_detail_drawgift).performClick();
		assertEquals("您已领取该礼包~\n卡号：" + card, dialogText());
		// Drawing again shows the same card in the dialog and copies it to the clipboard.
		assertEquals(card, clipboard());
	}
}
