/*
 * Settings screen for how calls are placed and for the bound phone number. The radio group mirrors
 * callType (0 pstn, 1 dorsarel, 2 select) and saves each change at once with set_config. The bind
 * button sends an editbindtel request to call.php. A reply carrying 200 refreshes account fields
 * from the comma-separated reply, saves them and closes the screen. An unchanged number closes the
 * screen without any request.
 */
package com.dorsarel.gocall;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class DailConfigActivity extends Activity {

	private RadioGroup group;
	private RadioButton rb_callto_dorsarel;
	private RadioButton rb_callto_pstn;
	private RadioButton rb_callto_select;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialconfig);
		
		final AstgogooApp appdata=(AstgogooApp)getApplicationContext();
		
	    appdata.get_config();
	    
	    this.group = (RadioGroup) this.findViewById(R.id.dialconfigRadioGroup);
		this.rb_callto_dorsarel = (RadioButton) this.findViewById(R.id.dial_config_dorsarel);
		this.rb_callto_pstn = (RadioButton) this.findViewById(R.id.dial_config_pstn);
		this.rb_callto_select = (RadioButton) this.findViewById(R.id.dial_config_select);
		
		// A value other than 0, 1 or 2 leaves no button checked.
		if (appdata.get_callType()==0){
			rb_callto_pstn.setChecked(true);
		}
		if (appdata.get_callType()==1){
			rb_callto_dorsarel.setChecked(true);
		}
		if (appdata.get_callType()==2){
			rb_callto_select.setChecked(true);
		}

		final Button btn_edit_bindtel=(Button)findViewById(R.id.btn_edit_bindtel);
		final EditText bind_tel=(EditText)findViewById(R.id.bind_tel);
		// The field is pre-filled from the stored bindtel, which action_editbindtel compares
		// against to skip needless requests.
		bind_tel.setText(appdata.get_bindtel());

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Settings are reloaded inside the listener, so the write starts from the latest
				// stored values and not from the copy loaded in onCreate.
				AstgogooApp appdata=(AstgogooApp)getApplicationContext();
			    appdata.get_config();
			    
				// The button-to-value mapping lives only here: dorsarel is 1, pstn is 0 and select
				// is 2.
				if (checkedId == rb_callto_dorsarel.getId()) {
					appdata.set_callType(1);
					appdata.set_config();
					
					showToast(rb_callto_dorsarel.getText().toString());
					
				} else if (checkedId == rb_callto_pstn.getId()) {
					appdata.set_callType(0);
					appdata.set_config();
					
					showToast(rb_callto_pstn.getText().toString());
					
				}else if (checkedId == rb_callto_select.getId()) {
					appdata.set_callType(2);
					appdata.set_config();
					
					showToast(rb_callto_select.getText().toString());
					
				}
			}

		});

		btn_edit_bindtel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AstgogooApp appdata=(AstgogooApp)getApplicationContext();
		    	appdata.get_config();
		    	appdata.set_config();
				
				// The input is trimmed, so spaces typed around the stored number alone still count
				// as unchanged.
				String bindtel = bind_tel.getText().toString().trim();
				action_editbindtel(appdata,DailConfigActivity.this,bindtel);
			}
		});
	}

	    @Override
		protected void onPause() {
			super.onPause();
		}
		
		@Override
		protected void onRestart() {
			// On restart, settings are reloaded and the field is reset to the stored bindtel,
			// which throws away any unsaved edit.
			AstgogooApp appdata=(AstgogooApp)getApplicationContext();
			appdata.get_config();
			
			final EditText bind_tel=(EditText)findViewById(R.id.bind_tel);
			bind_tel.setText(appdata.get_bindtel());
		
			super.onRestart();
		}
			
		public void action_editbindtel(final AstgogooApp appdata,final Activity mActivity,String newtel) {
			// For the same number, the screen closes without contacting the server.
			if (appdata.get_bindtel().equals(newtel))
			{
				finish();
				return ;
			}
			    	
	    	String username = appdata.get_username();
	    	String userpwd = appdata.get_userpwd();
	    	String md5userpwd = appdata.MD5(userpwd);
	    	
	    	StringBuilder builder = new StringBuilder();
			
	    	String jiefei = "astgojifei";
	    	// The key uses the same scheme as in the password change: MD5 of a fixed prefix plus
	    	// the username.
	    	String key=appdata.MD5(jiefei+username);
	    	
		    builder.append(appdata.get_server())
		    .append("/call.php?action=jiefei&key=").append(key)
		    .append("&cmd=editbindtel&username=").append(Uri.encode(username))
		    .append("&userpwd=").append(md5userpwd)
		    .append("&bindtel=").append(Uri.encode(newtel));
		    
			String post_url = builder.toString();
			Log.i("gogo", "action_editbindtel:post_url>" + appdata.get_server() + "/call.php");
			
			int wapnet = 0;
	    	if (appdata.network_wap()){
	    		wapnet = 1;
	    	}
	    	
	    	AsyncHttpClient client = new AsyncHttpClient();  //应该使用单例
	    	client.set_network_wap(wapnet);
			client.get(post_url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					System.out.println(response);
					Log.i("gogo", "action_editbindtel:response>" + response); 
					
					// The reply fields are, by position: status, balance, expiry, bound number,
					// rate name, recommend balance, then gift, service, offers, help, homepage and
					// wap values. A shorter reply updates only the fields it contains.
					String[] stringArr = response.trim().split(",");

					int length = stringArr.length;
					
					String res = "";
					if (length>0){
						res = stringArr[0].trim();
					}

					// A non-digit first character is dropped, so "x200" is read as "200".
					if (res.length()>0){
					    String fres = res.substring(0,1);
						try{
							int nres = Integer.valueOf(fres);
							Log.i("gogo", "fres>" + fres +":"+String.valueOf(nres));
						}catch(Exception e){
							res = res.substring(1).trim();
							Log.i("gogo", "Exception res>" + res);
						}
					}

					if (res.equals("200") || res.indexOf("200")>0 )
					{
						if (length>1){
							appdata.set_balance(stringArr[1].toString());
						}
						if (length>2){
							appdata.set_expireddate(stringArr[2].toString());
						}
						if (length>3){
							appdata.set_bindtel(stringArr[3].toString());
						}
						if (length>4){
							appdata.set_ratename(stringArr[4].toString());
						}
						if (length>5){
							appdata.set_recommendbalance(stringArr[5].toString());
						}
						if (length>6){
							appdata.set_air_gift(stringArr[6].toString());
						}
						if (length>7){
							appdata.set_service(stringArr[7].toString());
						}
						if (length>8){
							appdata.set_newffers(stringArr[8].toString());
						}
						if (length>9){
							appdata.set_air_help(stringArr[9].toString());
						}
						if (length>10){
							appdata.set_air_homepage(stringArr[10].toString());
						}
						if (length>11){
							appdata.set_air_gotowap(stringArr[11].toString());
						}
						
						// All updated fields are saved in one set_config call before the screen
						// closes.
						appdata.set_config();
						finish();
    	                
					}
					else
					{
				
						// A 403 status, exact or after the first character, shows the
						// no-permission message. Any other status shows a general failure message.
						if (res.indexOf("403")>0 || res.equals("403")){
							showToast("您没有权限修改绑定号码");
						}else{
							showToast("修改绑定失败");
						}
					}
					
				}
	
				@Override
				public void onFailure(Throwable error, String content) {
					Log.i("gogo", "action_editbindtel:onFailure");
					// A network or HTTP failure shows a fixed no-response message and leaves the
					// stored bindtel unchanged.
					showToast("服务器没有响应");
					super.onFailure(error, content);
				}
			});
		
	    }
					
		public void showToast(String msg) {
		    Toast.makeText(this, msg, Toast.LENGTH_SHORT)
				.show();
		}

}
