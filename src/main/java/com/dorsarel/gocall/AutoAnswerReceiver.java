/*
 * Handles incoming call broadcasts using the shared AstgogooApp settings, which get_config reloads
 * first. While the wait state is 1, it records the incoming number as the callback callee and
 * starts AutoAnswerIntentService. Otherwise, once the phone is idle, it clears the direct-PSTN
 * choice made in DialselectActivity and sends the outcall service broadcast.
 */
package com.dorsarel.gocall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class AutoAnswerReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    // This is null when the broadcast carries no number, and set_callback_callee then receives
	    // null.
	    String outCall = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
	    
	    AstgogooApp appdata=(AstgogooApp)context.getApplicationContext();
		appdata.get_config();
		
		Log.i("gogo",".................AutoAnswerReceiver waitState():"+appdata.get_waitState());
		if (appdata.get_waitState()==1){
		    //PSTN开始呼叫
			appdata.set_pstn_start_flag(0);  //记录呼叫中
			appdata.set_callback_callee(outCall);  //记录PSTN呼叫的目的号码,控制服务停止
			Intent service_intent =new Intent(context,AutoAnswerIntentService.class);
	        context.startService(service_intent);

		}else{
			//呼叫结束状态复位
			TelephonyManager telephony = (TelephonyManager) context
			.getSystemService(Context.TELEPHONY_SERVICE); 
			
			// The reset is saved only when both tests hold, so a busy line keeps select_pstn at 1
			// until a later idle broadcast.
			if ((appdata.get_select_pstn()==1)  
			   && ( telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE )
			  ){
				appdata.set_select_pstn(0);  
				appdata.set_config();
				Log.i("gogo", "CALL_STATE_IDLE : set_select_pstn:0");
			}
			//回拨呼叫已经离开
			if ( telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE ){
				Intent broadcastIntent = new Intent("com.dorsarel.gocall.outcall.service.broadcast");	             
	            context.sendBroadcast(broadcastIntent); 
			}
		}
	}
	
 }
