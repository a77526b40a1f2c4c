/*
 * Drives the account screens against the server that AppTestBase starts: login success and each
 * failure, auto-login from a saved password, registration, password change and dial settings. A
 * click that sends a request is followed by running the main looper until a toast appears or the
 * screen finishes. The saved config is then reloaded and checked, because the screens report
 * through set_config, not through return values. Clicks that fail a local check are asserted at
 * once, since no request goes out.
 */
package com.dorsarel.gocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/**
	 * Clears earlier toasts first, so the toast returned belongs to this click; await fails the
	 * test if none appears in time.
	 */
	static String toast_after_click(Activity screen, int button) throws Exception {
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	LoginActivity login_screen(String username, String userpwd) {
		// setup takes the screen through create, start and resume, as when it is shown.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, username);
		type(login, R.id.password, userpwd);
		return login;
	}

	@Test
	public void loginStoresTheAccountAndCloses() throws Exception {
		LoginActivity login = login_screen("13800138000", "123456");
		login.findViewById(R.id.btnLogin).performClick();
		// Finishing marks a successful login; the values checked next were put into config from
		// the server's reply.
		await(login::isFinishing);

		app.get_config();
		assertEquals("online", app.get_loginState());
		assertEquals("88.50", app.get_balance());
		assertEquals("13800138000", app.get_bindtel());
		assertEquals("10", app.get_recommendbalance());
		assertEquals("http://localhost:8080/down.php", app.get_downurl());
		assertEquals("张三", app.get_acctname());
	}

	@Test
	public void loginFailuresGiveTheirMessagesAndTheButtonBack() throws Exception {
		// Each row holds a username, a password and the expected message: unknown account, wrong
		// password, and an account barred from logging in.
		String[][] cases = {{"nobody", "123456", "绑定电话或账户不存在"}, {"zhangsan", "wrong", "密码错误"},
				{"lisi", "654321", "账户被限制登录"}};
		for (String[] c : cases) {
			LoginActivity login = login_screen(c[0], c[1]);
			assertEquals(c[2], toast_after_click(login, R.id.btnLogin));
			Button btn = login.findViewById(R.id.btnLogin);
			// After a failure the button must be enabled again and show its normal caption, so the
			// user can retry.
			assertTrue(btn.isEnabled());
			assertEquals("登录", btn.getText().toString());
			assertFalse(login.isFinishing());
		}
		// With the server stopped the request fails outright, and the login state is left as
		// "close".
		server.stop(0);
		assertEquals("网络不通或服务器没有响应", toast_after_click(login_screen("zhangsan", "123456"), R.id.btnLogin));
		app.get_config();
		assertEquals("close", app.get_loginState());
	}

	@Test
	public void emptyFieldSendsNothingAndSavedPasswordLogsInByItself() throws Exception {
		LoginActivity login = login_screen("zhangsan", "");
		login.findViewById(R.id.btnLogin).performClick();
		// An empty password is caught before any request, so the button is still enabled right
		// away, with no waiting.
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());

		app.set_save_password(1);
		app.set_username("zhangsan");
		app.set_userpwd("123456");
		app.set_config();
		// With save_password 1 and stored credentials, the new login screen fills in the password
		// and logs in without a click.
		LoginActivity auto = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("123456", ((EditText) auto.findViewById(R.id.password)).getText().toString());
		await(auto::isFinishing);
		app.get_config();
		assertEquals("online", app.get_loginState());
	}

	@Test
	public void registerCreatesAnAccountToLogInWith() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.link_to_cardpay).performClick();
		// next_started takes away the intent the pay link started, so the next follow sees the
		// register screen's intent.
		assertEquals(app.get_server() + "/pay.php", next_started().getDataString());
		login.findViewById(R.id.link_to_register).performClick();
		RegisterActivity register = follow(RegisterActivity.class);

		type(register, R.id.reg_username, "zhangsan");
		type(register, R.id.reg_password, "abc123");
		// zhangsan already exists on the server, which gives the 403 message; after the username
		// changes, the registration succeeds.
		assertEquals("账户已存在", toast_after_click(register, R.id.btnRegister));
		type(register, R.id.reg_username, "wangwu");
		assertEquals("注册成功,请登录", toast_after_click(register, R.id.btnRegister));
		assertTrue(register.isFinishing());

		LoginActivity again = follow(LoginActivity.class);
		// The login screen opened after registering shows the username that was just saved.
		assertEquals("wangwu", ((EditText) again.findViewById(R.id.username)).getText().toString());
		again.findViewById(R.id.btnLogin).performClick();
		await(again::isFinishing);
		app.get_config();
		assertEquals("online", app.get_loginState());
	}

	@Test
	public void changePassword() throws Exception {
		online("zhangsan", "123456");
		ChangepwdActivity change = Robolectric.buildActivity(ChangepwdActivity.class).setup().get();
		type(change, R.id.cur_password, "123456");
		type(change, R.id.new_password, "888888");
		type(change, R.id.renew_password, "888889");
		change.findViewById(R.id.btnchangepwd).performClick();
		// Mismatched new passwords and an empty field are rejected locally, so the toast is read
		// without waiting.
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		type(change, R.id.cur_password, "");
		type(change, R.id.renew_password, "888888");
		change.findViewById(R.id.btnchangepwd).performClick();
		assertEquals(app.getString(R.string.app_caption_inputerr), ShadowToast.getTextOfLatestToast());
		type(change, R.id.cur_password, "000000");
		assertEquals("密码修改失败", toast_after_click(change, R.id.btnchangepwd));

		type(change, R.id.cur_password, "123456");
		// A password with &, # and a space checks that it survives the request and is stored
		// exactly as typed.
		type(change, R.id.new_password, "8&8#8 8");
		type(change, R.id.renew_password, "8&8#8 8");
		assertEquals("密码修改成功", toast_after_click(change, R.id.btnchangepwd));
		assertTrue(change.isFinishing());
		app.get_config();
		assertEquals("8&8#8 8", app.get_userpwd());
		LoginActivity login = follow(LoginActivity.class);
		assertEquals("8&8#8 8", ((EditText) login.findViewById(R.id.password)).getText().toString());
		// Logging in with the new password shows that the server accepted the change.
		login.findViewById(R.id.btnLogin).performClick();
		await(login::isFinishing);
	}

	@Test
	public void dialSettings() throws Exception {
		online("zhangsan", "123456");
		app.set_bindtel("13800138000");
		app.set_config();
		DailConfigActivity config = Robolectric.buildActivity(DailConfigActivity.class).setup().get();
		// With callType 0 stored, the plain-call option starts checked; choosing the select option
		// saves callType 2 at once.
		assertTrue(((RadioButton) config.findViewById(R.id.dial_config_pstn)).isChecked());
		((RadioButton) config.findViewById(R.id.dial_config_select)).performClick();
		app.get_config();
		assertEquals(2, app.get_callType());

		ShadowToast.reset();
		// Submitting without typing a number closes the screen with no message.
		config.findViewById(R.id.btn_edit_bindtel).performClick();
		assertTrue(config.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());

		config = Robolectric.buildActivity(DailConfigActivity.class).setup().get();
		// A number with a leading + is accepted and saved as typed.
		type(config, R.id.bind_tel, "+8613700000000");
		config.findViewById(R.id.btn_edit_bindtel).performClick();
		await(config::isFinishing);
		app.get_config();
		assertEquals("+8613700000000", app.get_bindtel());

		// A wrong stored password makes the server refuse the change; with the server stopped, the
		// screen reports no response instead.
		app.set_userpwd("wrong");
		app.set_config();
		config = Robolectric.buildActivity(DailConfigActivity.class).setup().get();
		type(config, R.id.bind_tel, "13600000000");
		assertEquals("您没有权限修改绑定号码", toast_after_click(config, R.id.btn_edit_bindtel));
		server.stop(0);
		assertEquals("服务器没有响应", toast_after_click(config, R.id.btn_edit_bindtel));
	}
}
