/*
 * Opens the server's pay page in whatever app handles the view intent, then closes at once, so it
 * never shows a screen of its own.
 */
package com.dorsarel.gocall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class PaytoActivity extends Activity {

	//在浏览器打开运营商的充值页
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AstgogooApp appdata = (AstgogooApp) getApplicationContext();

		Uri uri = Uri.parse(appdata.get_server() + "/pay.php");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
		finish();
	}
}
