/*
 * Robolectric tests of MainActivity that seed the shared app object through its setters, save them
 * with set_config, launch the activity and drive its menu grid by position. Each menu position is
 * checked for its effect: a screen, a dial or view intent, a toast, an SMS, or a change in stored
 * login state. Stored state is reread with get_config before it is asserted. Tests call
 * next_started() once after setup so that later checks see only the starts caused by the click
 * under test, and follow() then picks up the started screen. Device activation, returning while
 * offline and the boot broadcast are covered as well.
 */
package com.dorsarel.gocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	GridView menu(MainActivity main) {
		return main.findViewById(R.id.gridview);
	}

	/**
	 * The item index is passed as both position and id, with no view, so the menu's listener is
	 * exercised only through those two numbers; position 0 is the account screen and 10 the WAP
	 * page.
	 */
	void click(MainActivity main, int item) {
		menu(main).performItemClick(null, item, item);
	}

	@Test
	public void launchShowsMenuUserLineAndReadsConfig() throws Exception {
		online("zhangsan", "123456");
		app.set_balance("88.50");
		app.set_config();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Eleven entries, with index 9 the help entry that menuOpensItsScreensAndPages expects to
		// open the help URL.
		assertEquals(11, menu(main).getAdapter().getCount());
		assertEquals("使用帮助", ((Map<?, ?>) menu(main).getAdapter().getItem(9)).get("ItemText"));
		// The line joins the account name and the balance stored above, so 88.50 comes from
		// set_balance, not from a server reply.
		assertEquals("zhangsan 余额:88.50", ((TextView) main.findViewById(R.id.userinfo_textview)).getText().toString());
		// Neither value is set in this test, so these checks pass only if launching MainActivity
		// loaded them into the app object.
		assertEquals("agent001", app.get_air_acctname());
		assertEquals("0f1e2d3c4b5a69788796a5b4c3d2e1f0", app.get_air_bindmd5());
		// the su chmod leaves the app's package file unwritable by others
		assertFalse(Files.getPosixFilePermissions(Paths.get(main.getPackageCodePath())).contains(PosixFilePermission.OTHERS_WRITE));
	}

	@Test
	public void deviceNotActivatedOpensActivationThatRefusesAWrongCode() {
		// The stored serial is set to a value that differs from the device id, so launch treats
		// the device as not activated and opens FirstLoginActivity.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		app.set_Imeisn("stale");
		app.set_config();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

		FirstLoginActivity first = follow(FirstLoginActivity.class);
		// Nothing is started besides the activation screen.
		assertNull(next_started());
		assertEquals("860000000000001", ((EditText) first.findViewById(R.id.imei1)).getText().toString());
		((EditText) first.findViewById(R.id.imei2)).setText("0123456789abcdef0123456789abcdef");
		// The code typed above is not one the screen accepts, so the click must be refused and the
		// screen must stay open.
		first.findViewById(R.id.btntestimei).performClick();

		assertEquals("输入密码错误,请重新输入!", ShadowToast.getTextOfLatestToast());
		assertFalse(first.isFinishing());
		// The refusal is saved: the login state becomes close and the stored serial is emptied, so
		// the config is reread before checking.
		app.get_config();
		assertEquals("close", app.get_loginState());
		assertEquals("", app.get_Imeisn());
		// Coming back with the state close makes MainActivity finish itself instead of showing the
		// menu.
		main.pause().stop().restart();
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void returningOfflineOpensLogin() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		next_started();
		// With no online() call the state is offline, and restarting sends the user to
		// LoginActivity.
		main.pause().stop().restart();
		assertEquals(LoginActivity.class.getName(), next_started().getComponent().getClassName());
	}

	@Test
	public void balanceRefreshesAndShowsTheAccount() throws Exception {
		online("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		next_started();
		// Position 0 shows a toast and opens UserinfoActivity, while the balance refresh completes
		// later.
		click(main, 0);

		assertEquals("获取账户信息!", ShadowToast.getTextOfLatestToast());
		Intent shown = next_started();
		assertEquals(UserinfoActivity.class.getName(), shown.getComponent().getClassName());
		ActivityController<UserinfoActivity> info = Robolectric.buildActivity(UserinfoActivity.class, shown).setup();
		// Polls the saved config until the refreshed balance arrives, because the reply is handled
		// in a callback after the click has returned.
		await(() -> {
			app.get_config();
			return app.get_balance().equals("88.50");
		});
		// The text is read after a pause and resume, so it reflects the config updated by the
		// refresh rather than what was shown at setup.
		info.pause().resume();
		assertEquals("账户: 张三\n余额: 88.50\n有效期: 2027-12-31\n绑定电话: 13800138000\n资费: 标准资费0.12元/分钟",
				((TextView) info.get().findViewById(R.id.showtext)).getText().toString());
	}

	@Test
	public void menuOpensItsScreensAndPages() {
		online("zhangsan", "123456");
		app.set_air_help("http://localhost/help.php");
		app.set_air_gotowap("http://localhost/wap");
		app.set_newffers("本月充100送20");
		app.set_service("客服电话4000-000-000");
		app.set_config();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		next_started();

		click(main, 1);
		PaytoActivity pay = follow(PaytoActivity.class);
		// PaytoActivity only forwards to the server's pay.php page and then finishes.
		assertEquals(app.get_server() + "/pay.php", next_started().getDataString());
		assertTrue(pay.isFinishing());
		click(main, 2);
		assertEquals(Intent.ACTION_DIAL, next_started().getAction());
		click(main, 3);
		follow(DailConfigActivity.class);
		click(main, 5);
		follow(ChangepwdActivity.class);
		click(main, 6);
		assertEquals("本月充100送20", ((TextView) follow(NewffersActivity.class).findViewById(R.id.showtext)).getText().toString());
		click(main, 7);
		assertEquals("客服电话4000-000-000", ((TextView) follow(ServiceActivity.class).findViewById(R.id.showtext)).getText().toString());
		click(main, 9);
		assertEquals("http://localhost/help.php", next_started().getDataString());
		// The WAP link carries the account name and the MD5 of the password, not the password
		// itself.
		click(main, 10);
		assertEquals("http://localhost/wap/call.php?action=wap_main&acctname=zhangsan&password=" + app.MD5("123456"),
				next_started().getDataString());
	}

	@Test
	public void logoutClearsPasswordAndOpensLogin() {
		online("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		next_started();
		// Position 4 logs out.
		click(main, 4);

		app.get_config();
		// Logout saves the offline state and an empty password before opening LoginActivity.
		assertEquals("offline", app.get_loginState());
		assertEquals("", app.get_userpwd());
		follow(LoginActivity.class);
	}

	@Test
	public void recommendTextsTheDownloadLinkOnlyWithARecommendBalance() {
		online("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		next_started();
		// With no recommend balance set, position 8 only shows a toast and starts nothing.
		click(main, 8);
		assertEquals("此功能暂未开放!", ShadowToast.getTextOfLatestToast());
		assertNull(next_started());

		app.set_recommendbalance("10");
		app.set_downurl("http://localhost/down.php");
		// The check runs at click time, so saving new config while MainActivity stays open is
		// enough to enable the entry.
		app.set_config();
		click(main, 8);
		RecommendsendActivity send = follow(RecommendsendActivity.class);
		send.findViewById(R.id.btnsend).performClick();
		assertEquals(app.getString(R.string.app_caption_inputerr), ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.friend_tel)).setText("13912345678");
		send.findViewById(R.id.btnsend).performClick();

		var sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13912345678", sms.getDestinationAddress());
		// Only the end of the SMS is pinned, and it must be the download URL; the words before it
		// are not checked.
		assertTrue(sms.getText().endsWith("http://localhost/down.php"));
		assertTrue(send.isFinishing());
	}

	@Test
	public void bootGreetsWhenOnlineElseOpensTheApp() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcasts are delivered through the main looper, so it is idled before checking what
		// the receiver did.
		shadowOf(Looper.getMainLooper()).idle();
		// When offline, booting opens MainActivity.
		assertEquals(MainActivity.class.getName(), next_started().getComponent().getClassName());

		online("zhangsan", "123456");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// When online, booting only shows a greeting toast and starts no screen.
		assertEquals("Dorsarel for GoCall", ShadowToast.getTextOfLatestToast());
		assertNull(next_started());
	}
}
