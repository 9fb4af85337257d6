/*
 * Covers registration by mobile and by username and e-mail, plus resetting a forgotten password,
 * all started from `Login`. `register` opens `Register` from `Login`, and `askCode` requests a
 * code and reads it back through the SMS test endpoint. `byName` completes the username path,
 * which `LoginTest`'s WeChat test also reuses. Each success ends in `assertSignedIn`; a wrong code
 * must leave the user signed out.
 */
package com.jalnotra.user;

import static com.jalnotra.user.LoginTest.app;
import static com.jalnotra.user.LoginTest.assertSignedIn;
import static com.jalnotra.user.LoginTest.click;
import static com.jalnotra.user.LoginTest.sms;
import static com.jalnotra.user.LoginTest.type;
import static com.jalnotra.user.LoginTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnotra.JobTestBase;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Register by mobile or by username and email, and a forgotten password set anew, from Login. */
public class RegisterTest extends JobTestBase {

	static String mobile() {
		// The remainder is zero-padded to eight digits, so the number is always eleven digits; for
		// example, 4521 gives "13900004521".
		return "139" + String.format("%08d", System.nanoTime() % 100000000);
	}

	/** Register, from Login's "立即注册". */
	static Register register() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.login_instant_regist);
		return opened(login, Register.class);
	}

	/** Types the mobile into Register and asks for a code; the code the SMS brings. */
	static String askCode(Register reg, String mobile) throws Exception {
		type(reg, R.id.regist_phone, mobile);
		// The code is read only after the "验证码发送成功" toast, so the server has issued it.
		click(reg, R.id.regist_encrypt_btn);
		idleUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		return sms(mobile);
	}

	/** Registers in Register by username, password and e-mail, and waits for it to close. */
	static void byName(Register reg, String name) {
		// The username radio button is selected first, so the name, password and e-mail fields
		// apply.
		click(reg, R.id.regist_radiobutton_nick);
		type(reg, R.id.regist_nick, name);
		type(reg, R.id.regist_password, "secret1");
		type(reg, R.id.regist_email, name + "@mail.example");
		click(reg, R.id.regist_registbtn);
		idleUntil(reg::isFinishing);
	}

	@Test
	public void registerByMobile() throws Exception {
		Register reg = register();
		String mobile = mobile();
		type(reg, R.id.regist_encrypt, askCode(reg, mobile));
		type(reg, R.id.regist_password, "secret1");
		click(reg, R.id.regist_registbtn);
		idleUntil(reg::isFinishing);
		// A mobile registration uses the mobile as the username and is stored with source "0".
		assertSignedIn(mobile, "0");
		assertEquals(mobile, AppConfig.getInstance().getMobile(app()));
	}

	@Test
	public void registerByUsernameAndEmail() throws Exception {
		Register reg = register();
		String name = unique("reguser");
		byName(reg, name);
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertSignedIn(name, "0");
	}

	@Test
	public void forgottenPasswordSetByMobileAndCode() throws Exception {
		String mobile = mobile();
		Map<String, String> form = new HashMap<String, String>();
		form.put("mobile", mobile);
		form.put("ischeck", "0");
		// The user is set up directly at the server: first the code request with `ischeck` "0",
		// then the same form, with code and password added, posted to `REGISTERBYMOBILE`.
		UtilTools.postRequest(MyConstantsbase.SENDCODE, form);
		form.put("encrypt", sms(mobile));
		form.put("password", "secret1");
		assertTrue(UtilTools.postRequest(MyConstantsbase.REGISTERBYMOBILE, form).contains("\"ret\":0"));

		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.forget);
		ForgetPwd forget = opened(login, ForgetPwd.class);
		type(forget, R.id.forgetpwd_phone, mobile);
		click(forget, R.id.forgetpwd_encrypt_btn);
		idleUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		type(forget, R.id.forgetpwd_encrypt, sms(mobile));
		type(forget, R.id.forgetpwd_password, "secret2");
		click(forget, R.id.forgetpwd_registbtn);
		idleUntil(forget::isFinishing);
		assertEquals("修改密码成功!", ShadowToast.getTextOfLatestToast());

		// `Login` is still open under `ForgetPwd`, so the new password "secret2" is tried on the
		// same screen.
		type(login, R.id.username, mobile);
		type(login, R.id.password, "secret2");
		click(login, R.id.login_loginbtn);
		idleUntil(login::isFinishing);
		assertSignedIn(mobile, "0");
	}

	@Test
	public void wrongCodeRefused() throws Exception {
		Register reg = register();
		String mobile = mobile();
		String code = askCode(reg, mobile);
		// The typed code always differs from the real one: "000000", or "111111" if the real code
		// is "000000".
		type(reg, R.id.regist_encrypt, code.equals("000000") ? "111111" : "000000");
		type(reg, R.id.regist_password, "secret1");
		click(reg, R.id.regist_registbtn);
		idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal keeps `Register` open and leaves the user signed out.
		assertFalse(reg.isFinishing());
		assertFalse(AppConfig.getInstance().getlogined(app()));
	}
}
