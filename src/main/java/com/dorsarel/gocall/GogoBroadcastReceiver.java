/*
 * On BOOT_COMPLETED, reloads settings and checks loginState. When it is online, only a long toast
 * with the app name is shown. Any other state launches MainActivity with FLAG_ACTIVITY_NEW_TASK,
 * which Android requires when starting an activity from a receiver context.
 */
package com.dorsarel.gocall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class GogoBroadcastReceiver extends BroadcastReceiver {
	static final String action_boot = "android.intent.action.BOOT_COMPLETED";
	  @Override
	  public void onReceive(Context context, Intent intent) {
		
		// Broadcasts with any other action are ignored.
		if (intent.getAction().equals(action_boot)){
		  AstgogooApp appdata=(AstgogooApp)context.getApplicationContext();
		  appdata.get_config();
		  
		  if (appdata.get_loginState().equals("online")){
			String app_name="Dorsarel for "+context.getResources().getString(R.string.app_name);
			Toast.makeText(context, app_name, Toast.LENGTH_LONG).show() ;
		  }else{
		    Intent bootStartIntent=new Intent(context,MainActivity.class);
		    bootStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(bootStartIntent);
		  }
		}
	  }
  }
