/*
 * Base for the Robolectric tests: before each test it starts an HTTP server on the accounts file,
 * points the app's "server" setting at that server's port, and stops it afterwards. The helpers
 * set a logged-in state directly, run the main looper until an asynchronous reply has been
 * handled, and take the screens the app started in order.
 */
package com.dorsarel.gocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CallServer;

// The app under Robolectric, its server setting pointed at the stand-in server started on a free port.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	HttpServer server;
	AstgogooApp app;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose the port, which is then read back from the bound address.
		server = CallServer.start(0, "stubs/server/accounts.txt");
		app = (AstgogooApp) RuntimeEnvironment.getApplication();
		set_server("http://localhost:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	void set_server(String url) {
		app.getSharedPreferences(AstgogooApp.PREFS, 0).edit().putString("server", url).commit();
	}

	// the saved state of a logged-in user
	void online(String username, String userpwd) {
		// Reloads first so the save keeps the other stored fields; no request is sent.
		app.get_config();
		app.set_username(username);
		app.set_userpwd(userpwd);
		app.set_loginState("online");
		app.set_config();
	}

	// runs the main looper until the server's reply has been handled
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds; idling runs the HTTP callbacks posted
		// to the main thread.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	Intent next_started() {
		// Each call removes the intent it returns, so intents are used up in the order they were
		// started.
		return shadowOf(app).getNextStartedActivity();
	}

	// the screen that the app started last, created and shown
	<T extends Activity> T follow(Class<T> screen) {
		Intent i = next_started();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}
}
