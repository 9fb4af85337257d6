package com.jalnotra.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotra.JobTestBase;
import com.jalnotra.user.BindMobile;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.pulllistview.PullToRefreshListView;
import com.jalnotra.xinkuai.MainActivity;
import com.jalnotra.xinkuai.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Daily sign-in: the streak circles and reward, its links, the evening reminder and the once-a-day rule. */
public class SignTest extends JobTestBase {

	static MySign signScreen(MainActivity main) {
		MineTest.cell(main, 0);
		return opened(main, MySign.class);
	}

	/** The seven circles: how many are filled. */
	static int filled(MySign sign) {
		int n = 0;
		int[] ids = { R.id.sign_day_text1, R.id.sign_day_text2, R.id.sign_day_text3, R.id.sign_day_text4, R.id.sign_day_text5,
				R.id.sign_day_text6, R.id.sign_day_text7 };
		for (int id : ids) {
			n += ((TextView) sign.findViewById(id)).getCurrentTextColor() == 0xffffffff ? 1 : 0;
		}
		return n;
	}

	@Test
	public void seventhDayGivesTenGoldFillsTheCirclesAndIsRecorded() throws Exception {
		MainActivity main = MineTest.mineTab();
		String name = signUp();
		// The user signed in on the six days before today, and logs in again.
		HttpURLConnection c = (HttpURLConnection) new URL(MyConstantsbase.HOST + "/test/streak?days=6&username=" + name).openConnection();
		assertEquals(200, c.getResponseCode());
		Application app = RuntimeEnvironment.getApplication();
		UtilTools.login(name, "secret1", app);
		idleUntil(() -> AppConfig.getInstance().getQdNum(app) == 6);

		MySign sign = signScreen(main);
		assertEquals(6, filled(sign));
		assertEquals("+10金币", MineTest.text(sign, R.id.sign_circle_gold));
		sign.findViewById(R.id.sign_btn_circle).performClick();
		idleUntil(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, filled(sign));
		assertEquals("已签到", MineTest.text(sign, R.id.sign_circle_text));
		assertEquals("明日：+5", MineTest.text(sign, R.id.sign_circle_gold));
		assertEquals("10", MineTest.text(sign, R.id.sign_mygold));
		assertEquals("10金币", MineTest.text(main, R.id.mine_money));

		sign.findViewById(R.id.sign_goldrule).performClick();
		opened(sign, GoldRule.class);
		sign.findViewById(R.id.sign_receivedetail).performClick();
		Record record = opened(sign, Record.class);
		assertEquals("签到", MineTest.text(record, R.id.record_back_text));
		ListView rows = ((PullToRefreshListView) record.findViewById(R.id.goldrecord_listview)).getRefreshableView();
		idleUntil(() -> rows.getAdapter().getCount() > 1);
		assertEquals("+10金币", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_goldrecord_num)).getText()
				.toString());
	}

	@Test
	public void reminderSwitchDecidesTheEveningReminder() throws Exception {
		MainActivity main = MineTest.mineTab();
		signUp();
		Application app = RuntimeEnvironment.getApplication();
		// The main screen set the 20:00 alarm.
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		MySign sign = signScreen(main);
		CheckBox reminder = (CheckBox) sign.findViewById(R.id.sign_switchview);
		assertTrue(reminder.isChecked());

		reminder.performClick();
		assertFalse(AppConfig.getInstance().getOpenSignNotice(app));
		alarm.operation.send();
		shadowOf(main.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		reminder.performClick();
		alarm.operation.send();
		shadowOf(main.getMainLooper()).idle();
		MySignDialogActivity dialog = opened(sign, MySignDialogActivity.class);
		dialog.findViewById(R.id.dialog2_confirm).performClick();
		assertTrue(dialog.isFinishing());
		MySign again = opened(dialog, MySign.class);

		// Signed today: no reminder.
		again.findViewById(R.id.sign_btn_circle).performClick();
		idleUntil(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		alarm.operation.send();
		shadowOf(main.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bindsMobileFromSignIn() throws Exception {
		MainActivity main = MineTest.mineTab();
		signUp();
		MySign sign = signScreen(main);
		assertEquals(View.GONE, sign.findViewById(R.id.sign_bind_complete).getVisibility());
		sign.findViewById(R.id.sign_bindmobile).performClick();
		Intent toBind = shadowOf(sign).peekNextStartedActivity();
		BindMobile bind = opened(sign, BindMobile.class);
		String mobile = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
		((EditText) bind.findViewById(R.id.bind_phone)).setText(mobile);
		bind.findViewById(R.id.bind_encrypt_btn).performClick();
		idleUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) bind.findViewById(R.id.bind_encrypt_text)).setText(com.jalnotra.stub.server.StandInServer.lastCode(mobile));
		bind.findViewById(R.id.bind_comfirmbtn).performClick();
		idleUntil(() -> "绑定手机号成功~".equals(ShadowToast.getTextOfLatestToast()));
		bind.findViewById(R.id.bind_back).performClick();
		shadowOf(sign).receiveResult(toBind, shadowOf(bind).getResultCode(),
				shadowOf(bind).getResultIntent());
		assertEquals(View.VISIBLE, sign.findViewById(R.id.sign_bind_complete).getVisibility());
		sign.findViewById(R.id.sign_bindmobile).performClick();
		assertEquals("您已经绑定了手机号~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondSignInTheSameDayGivesNoMoreGold() throws Exception {
		MainActivity main = MineTest.mineTab();
		String name = signUp();
		// Signed in on another phone today: the server refuses the app's sign-in (1105), and the app takes its count and gold.
		Map<String, String> form = new HashMap<String, String>();
		form.put("username", name);
		form.put("password", "secret1");
		form.put("sessionid", new JSONObject(UtilTools.postRequest(MyConstantsbase.LOGIN, form)).getJSONObject("data").getString("sessionid"));
		assertTrue(UtilTools.postRequest(MyConstantsbase.DOSIGN, form).contains("\"ret\":0"));

		MySign sign = signScreen(main);
		assertEquals("+5金币", MineTest.text(sign, R.id.sign_circle_gold));
		sign.findViewById(R.id.sign_btn_circle).performClick();
		idleUntil(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, filled(sign));
		assertEquals("5", MineTest.text(sign, R.id.sign_mygold));
		sign.findViewById(R.id.sign_btn_circle).performClick();
		assertEquals("您今天已经签到了~", ShadowToast.getTextOfLatestToast());
		shadowOf(main.getMainLooper()).idle();
		assertEquals("5金币", MineTest.text(main, R.id.mine_money));
	}
}
