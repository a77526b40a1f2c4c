/*
 * Registration screen: it checks that both fields are filled and sends the new account to the
 * server. On success it stores the username and password and hands over to the login screen.
 * Replies are read by their leading code: "200" for created, "403" for an account that already
 * exists.
 */
package com.dorsarel.gocall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class RegisterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		Button btnRegister = (Button) findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText username_edit = (EditText) findViewById(R.id.reg_username);
				EditText password_edit = (EditText) findViewById(R.id.reg_password);

				String username = username_edit.getText().toString().trim();
				String userpwd = password_edit.getText().toString().trim();

				// Both values are trimmed first, so blanks alone count as empty and no request is
				// sent.
				if (username.equals("") || userpwd.equals("")){
					showToast(getResources().getString(R.string.app_caption_inputerr));
				}else{
					action_register((AstgogooApp) getApplicationContext(), username, userpwd);
				}
			}
		});
	}

	public void action_register(final AstgogooApp appdata, final String username, final String userpwd) {
		// Same key scheme as the other server requests, MD5 of a fixed prefix plus the username;
		// the password goes as its MD5, and only the username is URI-encoded.
		String key = appdata.MD5("astgojifei" + username);
		String post_url = appdata.get_server() + "/call.php?action=jiefei&key=" + key
				+ "&cmd=register&username=" + Uri.encode(username) + "&userpwd=" + appdata.MD5(userpwd);

		AsyncHttpClient client = new AsyncHttpClient();
		client.set_network_wap(appdata.network_wap() ? 1 : 0);
		client.get(post_url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Log.i("gogo", "action_register:response>" + response);
				String res = response.trim();

				if (res.startsWith("200")){
					// Reloads first so the save keeps every other stored field; the password is
					// stored as typed, not hashed, and the login screen fills its fields from
					// these saved values.
					appdata.get_config();
					appdata.set_username(username);
					appdata.set_userpwd(userpwd);
					appdata.set_config();
					showToast("注册成功,请登录");

					// Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK;
					// finish then takes this screen off the back stack.
					Intent i = new Intent(getApplicationContext(), LoginActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					finish();
				}else if (res.startsWith("403")){
					showToast("账户已存在");
				}else{
					showToast("注册失败");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.i("gogo", "action_register:onFailure");
				showToast("网络不通或服务器没有响应");
			}
		});
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
