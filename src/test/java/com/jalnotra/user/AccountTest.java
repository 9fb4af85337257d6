/*
 * Covers two account edits for a user signed up through `JobTestBase`, both reached from the main
 * screen's Mine tab. Each test captures the pending result request, completes the child screen
 * against the server, and then hands the child's result back to the parent by hand. It then checks
 * that the parent, and for the nickname also the main screen, show the new value. Mobile binding
 * also needs the SMS code, read back through `LoginTest.sms`.
 */
package com.jalnotra.user;

import static com.jalnotra.user.LoginTest.app;
import static com.jalnotra.user.LoginTest.click;
import static com.jalnotra.user.LoginTest.sms;
import static com.jalnotra.user.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnotra.JobTestBase;
import com.jalnotra.mine.MySign;
import com.jalnotra.mine.UserinfoClass;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.xinkuai.MainActivity;
import com.jalnotra.xinkuai.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A signed-in user binds a mobile (from the sign-in page) and changes the nickname (from the user page). */
public class AccountTest extends JobTestBase {

	@Test
	public void bindMobile() throws Exception {
		signUp();
		MainActivity main = LoginTest.mine();
		GridView grid = (GridView) main.findViewById(R.id.mine_gridview);
		// Grid item 0 on the Mine tab is expected to open the sign-in page `MySign`.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		MySign sign = opened(main, MySign.class);
		click(sign, R.id.sign_bindmobile);
		// The request is peeked before `opened` so its intent can later be matched when the result
		// is delivered.
		ShadowActivity.IntentForResult request = shadowOf(sign).peekNextStartedActivityForResult();
		BindMobile bind = opened(sign, BindMobile.class);
		String mobile = RegisterTest.mobile();
		type(bind, R.id.bind_phone, mobile);
		click(bind, R.id.bind_encrypt_btn);
		idleUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		type(bind, R.id.bind_encrypt_text, sms(mobile));
		click(bind, R.id.bind_comfirmbtn);
		idleUntil(() -> "绑定手机号成功~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(mobile, MyApplication.getInstance().getUserinfo().getMobile());
		// The bound mobile must reach both the in-memory user info and the persisted `AppConfig`.
		assertEquals(mobile, AppConfig.getInstance().getMobile(app()));
		bind.onBackPressed();
		// Robolectric does not deliver results between activities, so `BindMobile`'s result code
		// and intent are passed to `MySign` explicitly.
		shadowOf(sign).receiveResult(request.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertEquals(View.VISIBLE, sign.findViewById(R.id.sign_bind_complete).getVisibility());
	}

	@Test
	public void editNickname() throws Exception {
		signUp();
		MainActivity main = LoginTest.mine();
		click(main, R.id.main_usericon);
		UserinfoClass info = opened(main, UserinfoClass.class);
		click(info, R.id.userinfo_nickname);
		ShadowActivity.IntentForResult request = shadowOf(info).peekNextStartedActivityForResult();
		EditNickname edit = opened(info, EditNickname.class);
		type(edit, R.id.editnick_text, "新的昵称abc");
		click(edit, R.id.editnick_save);
		// Saving talks to the server, so the test idles until the editor finishes and only then
		// reads the toast.
		idleUntil(edit::isFinishing);
		assertEquals("修改昵称成功", ShadowToast.getTextOfLatestToast());
		shadowOf(info).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("新的昵称abc", ((TextView) info.findViewById(R.id.userinfo_nickname_text)).getText().toString());
		// The main screen is still alive, and its Mine tab must already show the new nickname.
		assertEquals("新的昵称abc", ((TextView) main.findViewById(R.id.mine_username)).getText().toString());
	}
}
