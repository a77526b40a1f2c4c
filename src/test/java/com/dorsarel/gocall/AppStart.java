/*
 * Runs the real app under Robolectric against a live server, follows the chain of screens it opens
 * and prints each one. Saved settings are written before the first screen so that its get_config
 * sees them. Started intents are then taken from the app's queue in order until none is left.
 */
package com.dorsarel.gocall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start, left out of the test run: the app in its host, Robolectric, against the server that -Dserver names.
// It starts the launcher activity (or -Dscreen=ClassName), then each screen that one opens, and prints
// what every screen shows and what it starts. -Dusername and -Dpassword fill the login, which then logs in by itself.
//   mvn -q test -Dtest=AppStart -Dserver=http://localhost:8080
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AstgogooApp app = (AstgogooApp) RuntimeEnvironment.getApplication();
		// The server key is written straight to preferences because config only handles fields.
		app.getSharedPreferences(AstgogooApp.PREFS, 0).edit()
				.putString("server", System.getProperty("server", "http://localhost:8080")).commit();
		if (System.getProperty("username") != null) {
			app.set_username(System.getProperty("username"));
			app.set_userpwd(System.getProperty("password", ""));
			// save_password 1 makes the login screen submit the saved credentials by itself.
			app.set_save_password(1);
			app.set_config();
		}
		String screen = System.getProperty("screen");
		Intent next = screen == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, app.getPackageName() + "." + screen);
		while (next != null) {
			System.out.println("starts: " + next);
			ComponentName c = next.getComponent();
			// Intents with no component, or aimed at another package such as a browser view, are
			// printed but not run.
			if (c == null || !c.getPackageName().equals(app.getPackageName())) {
				next = shadowOf(app).getNextStartedActivity();
				continue;
			}
			// The screen is built with the intent that started it, so it receives that intent's
			// extras.
			Activity shown = Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), next).setup().get();
			// Fifty looper runs 20 ms apart, about one second, so asynchronous replies can be
			// handled before printing.
			for (int i = 0; i < 50; i++) { // the server's replies
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			System.out.println("== " + c.getShortClassName() + (shown.isFinishing() ? " (closed)" : ""));
			print(shown.getWindow().getDecorView());
			next = shadowOf(app).getNextStartedActivity();
		}
	}

	/**
	 * Prints the non-empty text of every TextView, buttons and edit fields included, depth first
	 * in child order.
	 */
	static void print(View v) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   " + ((TextView) v).getText());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			print(((ViewGroup) v).getChildAt(i));
		}
	}
}
