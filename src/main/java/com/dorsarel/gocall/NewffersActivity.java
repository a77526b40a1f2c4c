/*
 * Shows one stored text in the showtext layout; text() picks the field and subclasses override it,
 * and config is reloaded first so the latest saved value appears.
 */
package com.dorsarel.gocall;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class NewffersActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showtext);

		AstgogooApp appdata = (AstgogooApp) getApplicationContext();
		appdata.get_config();
		TextView showtext = (TextView) findViewById(R.id.showtext);
		showtext.setText(text(appdata));
	}

	//登录时服务器下发的最新优惠
	protected String text(AstgogooApp appdata) {
		return appdata.get_newffers();
	}
}
