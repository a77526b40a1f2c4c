/*
 * Answers the ringing call once on a worker thread, then ends the callback wait whatever the
 * answer attempt did.
 */
package com.dorsarel.gocall;

import android.app.IntentService;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.util.Log;

//等待回拨时由 AutoAnswerReceiver 启动: 自动接听回拨来电
public class AutoAnswerIntentService extends IntentService {

	public AutoAnswerIntentService() {
		super("AutoAnswerIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AstgogooApp appdata = (AstgogooApp) getApplicationContext();

		TelecomManager telecom = (TelecomManager) getSystemService(TELECOM_SERVICE);
		try{
			telecom.acceptRingingCall();
			Log.i("gogo", "AutoAnswerIntentService: acceptRingingCall");
		}catch(SecurityException e){
			Log.i("gogo", "AutoAnswerIntentService:" + e);
		}
		// set_config writes every in-memory field, not only waitState.
		appdata.set_waitState(0);
		appdata.set_config();
	}
}
