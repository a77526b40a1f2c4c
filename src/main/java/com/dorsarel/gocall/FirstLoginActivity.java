/*
 * Unlock screen that shows the device ID in the first field and asks for a code. Opening it sets
 * loginState to close. On the button, the entered code is compared, ignoring case, with
 * get_imei_data for that ID. A match stores the code as Imeisn, sets loginState to offline and
 * closes the screen. A mismatch shows an error toast, clears Imeisn and keeps the state close.
 */
package com.dorsarel.gocall;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class FirstLoginActivity extends Activity {
	
	@Override
	  protected void onDestroy() {
	    super.onDestroy();  
	  }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.firstlogin);
		
		Button btntestimei=(Button)findViewById(R.id.btntestimei);
		final EditText imei1_edit = (EditText)findViewById(R.id.imei1);
		final EditText imei2_edit = (EditText)findViewById(R.id.imei2);
		
		final AstgogooApp appdata=(AstgogooApp)getApplicationContext();
		appdata.get_config();
		
		final String Imei = ((TelephonyManager) this.getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		imei1_edit.setText(Imei);
		imei2_edit.setText("");
		
		// The state is saved at once, so leaving the screen without a correct code leaves it
		// close.
		appdata.set_loginState("close");
		appdata.set_config();
		
		
		btntestimei.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				String Imeisn = imei2_edit.getText().toString().trim();
				
				if (Imeisn.equalsIgnoreCase(appdata.get_imei_data(Imei)) ){
			
					Log.i("gogo", "ok Imeisn");
					
					appdata.set_Imeisn(Imeisn);
					appdata.set_loginState("offline");
					appdata.set_config();
					
					finish();
					
				}else{
					showToast("输入密码错误,请重新输入!");
					appdata.set_loginState("close");
					appdata.set_Imeisn("");
					appdata.set_config();
					
					Log.i("gogo", "err Imeisn");
				}
			}
			});
	}
	
	public void showToast(String msg) {
		    Toast.makeText(this, msg, Toast.LENGTH_SHORT)
				.show();
	}

}
