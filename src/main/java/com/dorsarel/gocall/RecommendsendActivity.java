/*
 * Sends a recommendation SMS to the typed number, with the app name and the download address saved
 * in config.
 */
package com.dorsarel.gocall;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class RecommendsendActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommendsend);

		final EditText friend_tel = (EditText) findViewById(R.id.friend_tel);
		Button btnsend = (Button) findViewById(R.id.btnsend);

		//短信推荐好友, 附下载链接
		btnsend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AstgogooApp appdata = (AstgogooApp) getApplicationContext();
				appdata.get_config();

				String tel = friend_tel.getText().toString().trim();
				// An empty or all-blank number sends nothing and leaves the screen open.
				if (tel.equals("")){
					showToast(getResources().getString(R.string.app_caption_inputerr));
					return;
				}
				String text = "推荐你用" + getResources().getString(R.string.app_name)
						+ "打电话, 下载: " + appdata.get_downurl();
				// No sent or delivery intents are passed, so the confirmation below appears
				// without any report on the message; the call needs the SEND_SMS permission.
				SmsManager.getDefault().sendTextMessage(tel, null, text, null, null);
				Log.i("gogo", "recommend sms:" + tel);

				showToast("推荐短信已发送");
				finish();
			}
		});
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
