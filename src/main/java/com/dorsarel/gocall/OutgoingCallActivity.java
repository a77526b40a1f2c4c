/*
 * Screen for a call placed by server callback: it shows the intercepted number and, when submit is
 * 1, asks the server over HTTP to call back. An accepted request sets waitState to 1 so the
 * incoming callback is answered automatically. A refused or failed request closes the screen with
 * a message. Otherwise the screen stays open until the call_end broadcast arrives when the line
 * goes idle.
 */
package com.dorsarel.gocall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class OutgoingCallActivity extends Activity {

	//线路空闲时 AutoAnswerReceiver 发出, 关闭本页
	private BroadcastReceiver call_end = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outgoingcall);
		// Registered here and removed in onDestroy; the two must stay paired, since unregistering
		// a receiver that was never registered throws.
		registerReceiver(call_end, new IntentFilter("com.dorsarel.gocall.outcall.service.broadcast"));

		AstgogooApp appdata = (AstgogooApp) getApplicationContext();
		appdata.get_config();

		TextView callee = (TextView) findViewById(R.id.callee);
		callee.setText(appdata.get_callee());

		// submit is cleared and saved before the request, so recreating this screen does not send
		// a second callback request.
		if (appdata.get_submit() == 1){
			appdata.set_submit(0);
			appdata.set_config();
			action_callback(appdata);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(call_end);
		super.onDestroy();
	}

	//请求服务器回拨
	public void action_callback(final AstgogooApp appdata) {
		final TextView callstate = (TextView) findViewById(R.id.callstate);
		callstate.setText("正在请求回拨…");

		String username = appdata.get_username();
		// The key is the MD5 of a fixed prefix plus the username, and the password travels as its
		// MD5. Username and callee are URI-encoded, so a + or & in them stays inside its
		// parameter.
		String post_url = appdata.get_server() + "/call.php?action=jiefei&key=" + appdata.MD5("astgojifei" + username)
				+ "&cmd=callback&username=" + Uri.encode(username) + "&userpwd=" + appdata.MD5(appdata.get_userpwd())
				+ "&callee=" + Uri.encode(appdata.get_callee());

		AsyncHttpClient client = new AsyncHttpClient();
		// Passes 1 when the active network is a WAP access point, otherwise 0.
		client.set_network_wap(appdata.network_wap() ? 1 : 0);
		client.get(post_url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Log.i("gogo", "action_callback:response>" + response);
				// Only a trimmed reply beginning with "200" counts as accepted, for example "200
				// ok"; anything else, including an empty reply, closes the screen.
				if (response.trim().startsWith("200")){
					// Reloads before saving, so the write carries the stored state plus the new
					// waitState.
					appdata.get_config();
					appdata.set_waitState(1);
					appdata.set_config();
					callstate.setText("请等待回拨来电, 来电将自动接听");
				}else{
					showToast("回拨请求失败");
					finish();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showToast("网络不通或服务器没有响应");
				finish();
			}
		});
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
