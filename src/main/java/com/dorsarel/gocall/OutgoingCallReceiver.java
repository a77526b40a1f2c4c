/*
 * Intercepts outgoing calls and, unless the call mode lets them through, cancels them, stores the
 * number and opens the screen for that mode.
 */
package com.dorsarel.gocall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OutgoingCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AstgogooApp appdata = (AstgogooApp) context.getApplicationContext();
		appdata.get_config();

		//普通电话, 或刚在 DialselectActivity 选了普通电话: 放行
		if (appdata.get_callType() == 0 || appdata.get_select_pstn() == 1){
			return;
		}
		// The result data holds the number as earlier receivers of the ordered broadcast left it;
		// the extra is the fallback when it is null.
		String number = getResultData();
		if (number == null){
			number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		}
		setResultData(null); //取消本次呼叫
		Log.i("gogo", "OutgoingCallReceiver callee:" + number);

		appdata.set_callee(number);
		Class<?> next = DialselectActivity.class;
		// callType 1 goes straight to the callback screen with a request pending; any other
		// non-zero type opens the choice screen.
		if (appdata.get_callType() == 1){
			appdata.set_submit(1);
			next = OutgoingCallActivity.class;
		}
		// Saved before the next screen starts, because that screen reloads config to find callee
		// and submit.
		appdata.set_config();

		Intent i = new Intent(context, next);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
