/*
 * Shows the account summary stored in config: account name, balance, expiry date, bound phone and
 * rate name.
 */
package com.dorsarel.gocall;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class UserinfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showtext);
	}

	//每次显示时重新读取, 刷新后的余额回到本页即可看到
	@Override
	protected void onResume() {
		super.onResume();
		AstgogooApp appdata = (AstgogooApp) getApplicationContext();
		appdata.get_config();

		String acctname = appdata.get_acctname();
		// When the server gave no account name, the login username is shown in its place.
		if (acctname.equals("")){
			acctname = appdata.get_username();
		}
		TextView showtext = (TextView) findViewById(R.id.showtext);
		showtext.setText("账户: " + acctname
				+ "\n余额: " + appdata.get_balance()
				+ "\n有效期: " + appdata.get_expireddate()
				+ "\n绑定电话: " + appdata.get_bindtel()
				+ "\n资费: " + appdata.get_ratename());
	}
}
