/*
 * Tests the sign-in paths and the session they leave, and also provides static helpers that
 * `AccountTest` and `RegisterTest` import. The helpers type and click on activities, read SMS
 * codes and register users straight at the server, and open the Mine tab. `assertSignedIn` checks
 * the memory, preference and database state together. Third-party tests seed the provider's
 * identity in shared preferences before signing in. WeChat's answer is routed by hand through
 * `WXEntryActivity` and `newIntent`.
 */
package com.jalnotra.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnotra.JobTestBase;
import com.jalnotra.bean.Account;
import com.jalnotra.mine.setting.AccountSafety;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.OperateDB;
import com.jalnotra.xinkuai.MainActivity;
import com.jalnotra.xinkuai.R;
import com.jalnotra.xinkuai.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Signing in on Login: by password, QQ, Weibo and WeChat; the session it leaves behind. */
public class LoginTest extends JobTestBase {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String unique(String prefix) {
		// Keeps the last eight digits of `nanoTime`, so values differ between calls; for example,
		// 1234567890123 gives "qq-67890123".
		return prefix + System.nanoTime() % 100000000;
	}

	/** The code the server sent by SMS to this mobile, as the user reads it. */
	static String sms(String mobile) throws Exception {
		// The test endpoint returns the code as its first whitespace-separated token.
		try (InputStream in = new URL(MyConstantsbase.HOST + "/test/code?mobile=" + mobile).openStream()) {
			return new Scanner(in, "UTF-8").next();
		}
	}

	/** Registers a user at the server, bound to a third-party identity when from is given. */
	static void register(String name, String from, String connectid) throws Exception {
		// The password is always "secret1", which the password tests rely on; `from` and
		// `connectid` may be `null` in the `HashMap`.
		Map<String, String> form = new HashMap<String, String>();
		form.put("username", name);
		form.put("password", "secret1");
		form.put("email", name + "@mail.example");
		form.put("from", from);
		form.put("connectid", connectid);
		assertTrue(UtilTools.postRequest(MyConstantsbase.REGISTERBYUSERNAME, form).contains("\"ret\":0"));
	}

	/** The main screen on its Mine tab. */
	static MainActivity mine() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.tab_rb_mine);
		// Idling lets the tab switch and any pending UI work finish before callers read the tab's
		// views.
		shadowOf(main.getMainLooper()).idle();
		return main;
	}

	static void assertSignedIn(String name, String from) {
		// The session id must be non-empty and the same in `MyApplication` and `AppConfig`. The
		// newest saved account must match the name and source; "0" is what password and
		// registration sign-ins record.
		assertTrue(AppConfig.getInstance().getlogined(app()));
		assertEquals(name, MyApplication.getInstance().getUserinfo().getUsername());
		assertFalse(AppConfig.getInstance().getSessionid(app()).isEmpty());
		assertEquals(MyApplication.getInstance().getUserinfo().getSessionid(), AppConfig.getInstance().getSessionid(app()));
		List<Account> saved = OperateDB.getAllAccount();
		assertEquals(name, saved.get(saved.size() - 1).getUsername());
		assertEquals(from, saved.get(saved.size() - 1).getFrom());
	}

	@Test
	public void passwordLoginTellsMine() throws Exception {
		String name = signUp();
		// The test signs out first, so the Mine tab shows the prompt "请点击登录" before signing in.
		UtilTools.loginOut(app());
		MainActivity main = mine();
		TextView shown = (TextView) main.findViewById(R.id.mine_username);
		assertEquals("请点击登录", shown.getText().toString());
		click(main, R.id.main_usericon);
		Login login = opened(main, Login.class);
		type(login, R.id.username, name);
		type(login, R.id.password, "secret1");
		click(login, R.id.login_loginbtn);
		idleUntil(login::isFinishing);
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertSignedIn(name, "0");
		assertEquals(name, shown.getText().toString());
		// The stored password is expected to be empty after a password sign-in.
		assertEquals("", AppConfig.getInstance().getpassword(app()));
	}

	@Test
	public void emptyNameShortOrWrongPasswordRefused() throws Exception {
		String name = signUp();
		UtilTools.loginOut(app());
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The empty-name and short-password cases are checked without idling, so they must be
		// decided locally. The 5-character "12345" fails the 6–20 rule, and only "secret2" goes to
		// the server.
		type(login, R.id.username, "");
		type(login, R.id.password, "secret1");
		click(login, R.id.login_loginbtn);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.username, name);
		type(login, R.id.password, "12345");
		click(login, R.id.login_loginbtn);
		assertEquals("请输入6-20位的密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.password, "secret2");
		click(login, R.id.login_loginbtn);
		idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(AppConfig.getInstance().getlogined(app()));
	}

	@Test
	public void qqLogin() throws Exception {
		String openid = unique("qq-");
		// The QQ identity is seeded before `Login` starts, and the same openid is registered, so
		// the sign-in finds a bound user.
		app().getSharedPreferences("standin_qq_account", 0).edit().putString("openid", openid)
				.putString("access_token", "t").commit();
		String name = unique("qquser");
		register(name, "qq", openid);
		ActivityController<Login> c = Robolectric.buildActivity(Login.class).setup();
		Login login = c.get();
		click(login, R.id.login_btn_qq);
		// Recreated while QQ is open, the screen still hands QQ's answer to QQ.
		c.recreate();
		shadowOf(c.get()).callOnActivityResult(11101, Activity.RESULT_OK, null);
		idleUntil(login::isFinishing);
		assertSignedIn(name, "qq");
	}

	@Test
	public void weiboLogin() throws Exception {
		// The result is ten digits, 6000000000 plus the last eight digits of `nanoTime`; for
		// example, remainder 12345678 gives 6012345678.
		String uid = String.valueOf(6000000000L + System.nanoTime() % 100000000);
		app().getSharedPreferences("standin_weibo_account", 0).edit().putString("uid", uid)
				.putString("access_token", "t").commit();
		String name = unique("wbuser");
		register(name, "sina", uid);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.login_btn_sina);
		idleUntil(login::isFinishing);
		assertSignedIn(name, "sina");
	}

	/** WeChat's answer, handed back by WXEntryActivity to the singleTask screen that asked (Robolectric does not route it). */
	static <T extends Activity> T wechat(ActivityController<T> c, int button) {
		click(c.get(), button);
		// The button opens `WXEntryActivity`, and its next started intent must target the asking
		// screen's class before it is delivered with `newIntent`.
		WXEntryActivity wx = opened(c.get(), WXEntryActivity.class);
		idleUntil(wx::isFinishing);
		Intent back = shadowOf(wx).getNextStartedActivity();
		assertEquals(c.get().getClass().getName(), back.getComponent().getClassName());
		c.newIntent(back);
		return c.get();
	}

	static Login wechat() {
		Login login = wechat(Robolectric.buildActivity(Login.class).setup(), R.id.login_btn_weixin);
		// On `Login`, WeChat sign-in ends by finishing the screen, including when it goes on to
		// `Register`.
		idleUntil(login::isFinishing);
		return login;
	}

	@Test
	public void wechatUnboundGoesToRegisterThenSignsIn() throws Exception {
		app().getSharedPreferences("standin_wechat_account", 0).edit().putString("openid", unique("wx-")).commit();
		Login login = wechat();
		assertEquals("请先注册绑定账号~", ShadowToast.getTextOfLatestToast());
		Register reg = opened(login, Register.class);
		// An unbound openid leads to `Register` with source "wx"; that registration still signs in
		// with source "0".
		assertEquals("wx", reg.getIntent().getStringExtra("from"));
		String name = unique("wxuser");
		RegisterTest.byName(reg, name);
		assertSignedIn(name, "0");
		UtilTools.loginOut(app());
		// The second WeChat sign-in reaches the same user with source "wx", so the registration
		// bound the openid.
		wechat();
		assertSignedIn(name, "wx");
	}

	@Test
	public void wechatBoundInAccountSafety() throws Exception {
		app().getSharedPreferences("standin_wechat_account", 0).edit().putString("openid", unique("wx-")).commit();
		signUp();
		// The same WeChat routing works from `AccountSafety`, which must then show "已绑定".
		AccountSafety safety = wechat(Robolectric.buildActivity(AccountSafety.class).setup(), R.id.accountsafety_bindwx_RL);
		idleUntil(() -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已绑定", ((TextView) safety.findViewById(R.id.accountsafety_bindwx)).getText().toString());
	}

	@Test
	public void sessionSurvivesRestart() throws Exception {
		String name = signUp();
		String session = AppConfig.getInstance().getSessionid(app());
		// A restart: a fresh application object, created over the same files.
		MyApplication restarted = new MyApplication();
		// `attach` is called by reflection with the existing base context, so the new application
		// reads the same preferences and database.
		ReflectionHelpers.callInstanceMethod(restarted, "attach",
				ReflectionHelpers.ClassParameter.from(Context.class, ((MyApplication) app()).getBaseContext()));
		restarted.onCreate();
		// After `onCreate`, `getInstance` must carry the saved session, and a fresh main screen
		// must show the user's name.
		assertEquals(session, MyApplication.getInstance().getUserinfo().getSessionid());
		TextView shown = (TextView) mine().findViewById(R.id.mine_username);
		assertEquals(name, shown.getText().toString());
	}
}
