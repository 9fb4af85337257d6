package com.jalnotra.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotra.JobTestBase;
import com.jalnotra.mine.setting.About;
import com.jalnotra.mine.setting.AccountSafety;
import com.jalnotra.mine.setting.InstallSetting;
import com.jalnotra.mine.setting.InternetTraffic;
import com.jalnotra.mine.setting.ModifyPassword;
import com.jalnotra.mine.setting.NotifySetting;
import com.jalnotra.mine.setting.SuggestFeedback;
import com.jalnotra.mine.setting.SwitchAccount;
import com.jalnotra.user.Login;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.MainActivity;
import com.jalnotra.xinkuai.R;
import com.jalnotra.xinkuai.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Settings: its rows, account and security, the switches, feedback, switching account, log out. */
public class SettingTest extends JobTestBase {

	static Setting setting(MainActivity main) {
		MineTest.cell(main, 8);
		return opened(main, Setting.class);
	}

	static void row(Setting s, int position) {
		((ListView) s.findViewById(R.id.mine_setting_listview)).performItemClick(null, position, position);
	}

	static void toast(String text) {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void settingRowsOpenTheirScreensAndLogOut() throws Exception {
		MainActivity main = MineTest.mineTab();
		signUp();
		Setting s = setting(main);
		assertEquals("V1.0", MineTest.text(s, R.id.mine_setting_version_text));
		Class<?>[] rows = { AccountSafety.class, InternetTraffic.class, InstallSetting.class, NotifySetting.class };
		for (int i = 0; i < rows.length; i++) {
			row(s, i);
			opened(s, rows[i].asSubclass(Activity.class));
		}
		s.findViewById(R.id.mine_setting_switch).performClick();
		opened(s, SwitchAccount.class);
		s.findViewById(R.id.mine_setting_suggest_rl).performClick();
		opened(s, SuggestFeedback.class);
		s.findViewById(R.id.mine_setting_about_rl).performClick();
		assertTrue(shows(opened(s, About.class).getWindow().getDecorView(), "V1.0"));
		s.findViewById(R.id.mine_setting_version_rl).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.update_contentText) != null);
		assertEquals("已经是最新版本，无需更新！",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.update_contentText)).getText().toString());

		assertEquals("退出登录", MineTest.text(s, R.id.mine_setting_login));
		s.findViewById(R.id.mine_setting_login).performClick();
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
		shadowOf(main.getMainLooper()).idle();
		assertEquals("请点击登录", MineTest.text(main, R.id.mine_username));

		// Logged out, the rows that need an account open Login.
		s = setting(main);
		assertEquals("登录", MineTest.text(s, R.id.mine_setting_login));
		row(s, 0);
		opened(s, Login.class);
		for (int id : new int[] { R.id.mine_setting_switch, R.id.mine_setting_suggest_rl, R.id.mine_setting_login }) {
			s.findViewById(id).performClick();
			opened(s, Login.class);
		}
	}

	/** AccountSafety from Settings row 0, kept in its controller (WeChat's answer comes back through onNewIntent). */
	static ActivityController<AccountSafety> accountSafety(MainActivity main) {
		Setting s = setting(main);
		row(s, 0);
		return Robolectric.buildActivity(AccountSafety.class, shadowOf(s).getNextStartedActivity()).setup();
	}

	@Test
	public void accountSafetyBindsQqWeiboAndWechatOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String id = String.valueOf(System.nanoTime() % 1000000000L);
		// This phone's QQ, Weibo and WeChat accounts.
		app.getSharedPreferences("standin_qq_account", 0).edit().putString("openid", "qq" + id).putString("access_token", "t").commit();
		app.getSharedPreferences("standin_weibo_account", 0).edit().putString("uid", "7" + id).putString("access_token", "t").commit();
		app.getSharedPreferences("standin_wechat_account", 0).edit().putString("openid", "wx" + id).commit();
		MainActivity main = MineTest.mineTab();
		String name = signUp();
		ActivityController<AccountSafety> c = accountSafety(main);
		AccountSafety safety = c.get();
		assertEquals(name, MineTest.text(safety, R.id.accountsafety_name_name));

		safety.findViewById(R.id.accountsafety_bindqq_RL).performClick();
		toast("绑定成功！");
		assertEquals("已绑定", MineTest.text(safety, R.id.accountsafety_bindQQ));
		safety.findViewById(R.id.accountsafety_bindsina_RL).performClick();
		toast("绑定成功！");
		assertEquals("已绑定", MineTest.text(safety, R.id.accountsafety_bindsina));
		safety.findViewById(R.id.accountsafety_bindwx_RL).performClick();
		WXEntryActivity wx = opened(safety, WXEntryActivity.class);
		idleUntil(() -> wx.isFinishing());
		c.newIntent(shadowOf(wx).getNextStartedActivity());
		toast("绑定成功！");
		assertEquals("已绑定", MineTest.text(safety, R.id.accountsafety_bindwx));
		Map<String, String> form = new HashMap<String, String>();
		form.put("username", name);
		form.put("password", "secret1");
		org.json.JSONObject user = new org.json.JSONObject(UtilTools.postRequest(MyConstantsbase.LOGIN, form)).getJSONObject("data");
		assertEquals("qq" + id, user.getString("qq_connectid_xk"));
		assertEquals("7" + id, user.getString("sina_connectid_xk"));
		assertTrue(user.getString("wx_connectid_xk").length() > 0);

		// The same QQ account cannot be bound to a second user.
		signUp();
		AccountSafety other = accountSafety(main).get();
		other.findViewById(R.id.accountsafety_bindqq_RL).performClick();
		toast("该QQ号已被绑定");
		assertEquals("", MyApplication.getInstance().getUserinfo().getQq_connectid_xk());
	}

	@Test
	public void passwordIsChangedAndAccountsAreSwitched() throws Exception {
		MainActivity main = MineTest.mineTab();
		String first = signUp();
		ActivityController<AccountSafety> c = accountSafety(main);
		c.get().findViewById(R.id.accountsafety_modifypwd_RL).performClick();
		ModifyPassword pwd = opened(c.get(), ModifyPassword.class);
		type(pwd, R.id.modifypwd_oldpassword, "secret1");
		type(pwd, R.id.modifypwd_newpassword, "secret2");
		type(pwd, R.id.modifypwd_confirmpassword, "secret2");
		pwd.findViewById(R.id.modifypwd_confirmbtn).performClick();
		toast("修改密码成功!");
		assertTrue(pwd.isFinishing());

		// Another account is added through Login, then the first is chosen again.
		String second = "other" + System.nanoTime() % 100000000;
		Map<String, String> form = new HashMap<String, String>();
		form.put("username", second);
		form.put("password", "secret3");
		form.put("email", second + "@mail.example");
		UtilTools.postRequest(MyConstantsbase.REGISTERBYUSERNAME, form);
		Setting s = setting(main);
		s.findViewById(R.id.mine_setting_switch).performClick();
		SwitchAccount sw = opened(s, SwitchAccount.class);
		ListView list = (ListView) sw.findViewById(R.id.setting_switchaccount_list);
		assertEquals(2, list.getCount());
		list.getAdapter().getView(1, null, list).findViewById(R.id.setting_switchaccount_add).performClick();
		Intent toLogin = shadowOf(sw).peekNextStartedActivityForResult().intent;
		Login login = opened(sw, Login.class);
		type(login, R.id.username, second);
		type(login, R.id.password, "secret3");
		login.findViewById(R.id.login_loginbtn).performClick();
		idleUntil(() -> login.isFinishing());
		shadowOf(sw).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(3, list.getCount());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.item_account_select).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.item_account_select).getVisibility());
		list.performItemClick(null, 0, 0);
		idleUntil(() -> sw.isFinishing());
		assertEquals(first, MyApplication.getInstance().getUserinfo().getUsername());
	}

	@Test
	public void feedbackIsSentAndRefusedWhenEmpty() throws Exception {
		MainActivity main = MineTest.mineTab();
		signUp();
		Setting s = setting(main);
		s.findViewById(R.id.mine_setting_suggest_rl).performClick();
		SuggestFeedback f = opened(s, SuggestFeedback.class);
		f.findViewById(R.id.kf_btn_submit).performClick();
		assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast());
		type(f, R.id.kf_content, "下载总是中断");
		type(f, R.id.kf_contact, "不是联系方式");
		f.findViewById(R.id.kf_btn_submit).performClick();
		assertEquals("请输入正确的联系方式！", ShadowToast.getTextOfLatestToast());
		f.findViewById(R.id.kf_rb_5).performClick();
		type(f, R.id.kf_contact, "10001");
		f.findViewById(R.id.kf_btn_submit).performClick();
		toast("提交成功~");
		assertEquals("", MineTest.text(f, R.id.kf_content));
		assertTrue(((android.widget.RadioButton) f.findViewById(R.id.kf_rb_3)).isChecked());
	}
}
