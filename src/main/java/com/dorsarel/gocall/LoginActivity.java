/*
 * Shows the login form, fills it from the shared AstgogooApp settings, and sends the login request
 * to the server's call.php, storing the returned account fields back into those settings. onCreate
 * reads the settings, sets the login state to "close" and copies two lines of the config resource
 * into appdata. It then wires the login button, which calls the static action_userlogin. That
 * method's asynchronous handler either sets the state to "online", persists the settings and
 * finishes the activity, or restores the button and shows an error. When save-password is on,
 * onCreate presses the button itself for an automatic login.
 */
package com.dorsarel.gocall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class LoginActivity extends Activity {
	
    @Override
    protected void onDestroy() {
        super.onDestroy();  
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.login);		

		final Button btnLogin = (Button) findViewById(R.id.btnLogin);		
		EditText username_edit = (EditText) findViewById(R.id.username);
		EditText password_edit = (EditText)findViewById(R.id.password);
		final CheckBox save_password = (CheckBox)findViewById(R.id.checkBox_savepassword);

       // All settings live in the application object; get_config is called before any getter
       // below, as onStart and onRestart also do.
       final AstgogooApp appdata = (AstgogooApp) getApplicationContext();		
		appdata.get_config();		
		
		save_password.setChecked(false);
		if(appdata.get_save_password()==1){
			save_password.setChecked(true);
		}
		
		username_edit.setText(appdata.get_username());
		password_edit.setText(appdata.get_userpwd());
		
		// The state "close" is persisted at once; it stays "close" if the user leaves this screen
		// without a successful login, and MainActivity.onRestart then finishes itself.
		appdata.set_loginState("close"); //清除当前状态
		appdata.set_config();
		
		// Puts air_acctname and air_bindmd5 into appdata so that action_userlogin can add them to
		// the request URL.
		get_air_data(appdata);

		btnLogin.setEnabled(true);
		// 使用Button登录按钮
		btnLogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view){
				
                // The fields are looked up again because the ones in onCreate are local and not
                // final.
                EditText username_edit = (EditText) findViewById(R.id.username);
        		EditText password_edit = (EditText)findViewById(R.id.password);

				String username = username_edit.getText().toString().trim();
				String userpwd = password_edit.getText().toString().trim();
				
				appdata.set_username(username);
				appdata.set_userpwd(userpwd);				
			
				// The request is sent only when both trimmed fields are non-empty; otherwise the
				// click just stores the values in appdata.
				if(!(username.equals("") || userpwd.equals(""))){
													
			    	// The button stays disabled with the logging-in caption until the response
			    	// handler re-enables it on an error; on success the activity finishes instead.
			    	btnLogin.setEnabled(false);
			    	String caption_logining =  getApplicationContext().
			    			getResources().getString(R.string.caption_logining);
			    	btnLogin.setText(caption_logining);
			
			    	LoginActivity.action_userlogin(appdata,LoginActivity.this);

			    	// The flag is set after the request starts but before its response arrives, so
			    	// the set_config call on success persists it together with the returned
			    	// account data.
			    	if(save_password.isChecked()){
			    		appdata.set_save_password(1);
			    	}else{
			    		appdata.set_save_password(0);
			    	}			    	
				}
				
			}
		});
		//如果保存密码 自动登录
		if(appdata.get_save_password()==1){
			// performClick must run after the listener is set; because the fields are already
			// filled, a stored username and password start the login without user input.
			btnLogin.performClick();
		}
		TextView registerScreen = (TextView) findViewById(R.id.link_to_register);
		TextView link_to_cardpay = (TextView) findViewById(R.id.link_to_cardpay);

		registerScreen.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Opening registration finishes this activity and sets the state to "offline", so
				// a restarting MainActivity opens LoginActivity again instead of finishing.
				Intent i = new Intent(getApplicationContext(),RegisterActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
				appdata.set_loginState("offline");
			}
		});
		
        link_to_cardpay.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
            	
		    	// The payment page is opened in an external viewer at the configured server
		    	// address plus /pay.php.
		    	String  http_url = appdata.get_server() + "/pay.php";
		    		    
		        Uri uri = Uri.parse(http_url);
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(intent); 				
			}
		});
		
	}
	
	@Override
	protected void onStart() {
		// get_config runs before super.onStart, so the stored settings are read each time the
		// screen becomes visible.
		AstgogooApp appdata = (AstgogooApp) getApplicationContext();
	  	 appdata.get_config();		
		super.onStart();		
	}
	
	
	@Override
	protected void onRestart() {		
	AstgogooApp appdata = (AstgogooApp) getApplicationContext();
  	 appdata.get_config();		 
  	// Applies the config resource lines again on top of what get_config read, as onCreate does.
  	get_air_data(appdata);
	super.onRestart();		
	}
	
	
	@Override
	public void closeOptionsMenu() {
			super.closeOptionsMenu();
	}

	//from raw 读取
	public String readFromRaw(int fileInRaw) {
		// Reads the whole resource into one buffer sized by available() and decodes it as GBK; any
		// exception is printed, and the method then returns "" if decoding had not been reached.
		String res = "";
		try {
			InputStream in = getResources().openRawResource(fileInRaw);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			res = EncodingUtils.getString(buffer, "GBK");
			in.close();
			 
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return res;
	}
	
	//从配置文件读取 air_acctname 和 air_bindmd5
	public int get_air_data(AstgogooApp appdata){
		// The resource is the config entry under R.drawable, opened through openRawResource. Lines
		// are split on CR LF: for "abc\r\ndef", "abc" becomes air_acctname and "def" becomes
		// air_bindmd5. A blank line keeps the stored value, and lines after the second are
		// ignored.
		String res = readFromRaw(R.drawable.config);
		try{
			String[] stringArr = res.trim().split("\r\n");
			
			int length = stringArr.length;
			
			Log.i("gogo","config lines:"+String.valueOf(length));
			
			if(length>=1){
				String air_acctname = stringArr[0].trim();
				if(air_acctname!=null && !air_acctname.equals("")){
					Log.i("gogo","air_acctname:"+air_acctname);
					appdata.set_air_acctname(air_acctname);
					appdata.set_config();
				}
			}
			if(length>=2){
				String air_bindmd5 = stringArr[1].trim();
				if(air_bindmd5!=null && !air_bindmd5.equals("")){
					Log.i("gogo","air_bindmd5:"+air_bindmd5);
					appdata.set_air_bindmd5(air_bindmd5);
					appdata.set_config();
				}
			}					
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	//gogocall 登录
	public static int action_userlogin(final AstgogooApp appdata,final Activity mActivity ){


		
    	String air_bindmd5  = appdata.get_air_bindmd5();
    	String air_acctname = appdata.get_air_acctname();
    	
		String username = appdata.get_username();
		String userpwd = appdata.get_userpwd();
		
		String md5userpwd = appdata.MD5(userpwd);
		// key is the MD5 of a fixed prefix followed by the username; the password is sent only as
		// its MD5.
		String key = appdata.MD5("KEY_SALT_PLACEHOLDER"+username);
		
    	// Only the username is URL-encoded; the MD5 values, air_bindmd5 and air_acctname are
    	// appended as stored.
    	String  post_url = appdata.get_server() + "/call.php?action=jiefei&key="+key+
    			           "&cmd=userlogin&username="+Uri.encode(username)+"&userpwd="+md5userpwd+
    			           "&air_bindmd5="+air_bindmd5+"&air_acctname="+air_acctname;
    	
    	// wapnet is 1 when appdata reports a WAP connection and 0 otherwise; it is passed to the
    	// client before the request.
    	int wapnet = 0;
    	if(appdata.network_wap()){
    		wapnet = 1;
    	}
		AsyncHttpClient client =new AsyncHttpClient();
	    client.set_network_wap(wapnet);    
		client.get(post_url, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(String response) {
					
					System.out.println(response);
					
				 	// The reply is comma-separated: field 0 is a status code and fields 1 to 12
				 	// carry account data.
				 	String[] stringArr = response.trim().split(",");
				 	int length = stringArr.length;
				 	String res ="";
				 	if(length>0){
				 		res = stringArr[0].trim();				  		
				 	} 		
					// A first character that is not a digit is dropped, e.g. "x200" becomes "200";
					// a leading "-" is also dropped, because Integer.valueOf("-") throws.
					if(res.length()>0){
						String fres = res.substring(0, 1);
						try{			  					  	
							Integer.valueOf(fres);
						}catch(Exception e){
							res = res.substring(1).trim();//首字符非数字时去掉
						}
					}	
					
				 	// Success is an exact "200" or a "200" found after the first position: "1200"
				 	// counts, but "2001" does not.
				 	if(res.equalsIgnoreCase("200")|| res.indexOf("200")>0){
			    		
				  		appdata.set_loginState("online");
				 		// Each field is stored only when the reply contains it, so a shorter reply
				 		// keeps the later settings; for "200,12.5" only the balance changes.
				 		if(length>1) appdata.set_balance(stringArr[1].toString());
						if(length>2) appdata.set_expireddate(stringArr[2].toString());
						if(length>3) appdata.set_bindtel(stringArr[3].toString());
						if(length>4) appdata.set_ratename(stringArr[4].toString());		
						if(length>5) appdata.set_recommendbalance(stringArr[5].toString());	
						
						if(length>6) appdata.set_air_gift(stringArr[6].toString());	
						if(length>7) appdata.set_service(stringArr[7].toString());	
						if(length>8) appdata.set_newffers(stringArr[8].toString());	
						if(length>9) appdata.set_air_help(stringArr[9].toString());	
						if(length>10) appdata.set_air_homepage(stringArr[10].toString());	
						if(length>11) appdata.set_air_gotowap(stringArr[11].toString());	
						
						if(length>12) appdata.set_acctname(stringArr[12].toString());
						//设置下载链接
						appdata.set_downurl(appdata.get_air_homepage()); 						
						appdata.set_config(); 
						
						mActivity.finish();
					}else{
							    		
			    		String errtext = "";		    		
				    	String getres = res.trim();
				    	
				    	// Codes 404, 403 and 401 get fixed messages (bound phone or account not
				    	// found, wrong password, login restricted); any other code uses
				    	// app_caption_loginerr.
				    	if(getres.equalsIgnoreCase("404")){
				    		errtext = "绑定电话或账户不存在";
				    	}else if(getres.equalsIgnoreCase("403")){
				    		errtext = "密码错误";
				    	}else if(getres.equalsIgnoreCase("401")){
				    		errtext = "账户被限制登录";
				    	}else{				    		 

				    		errtext = mActivity.getApplicationContext().getResources().
					    			   getString(R.string.app_caption_loginerr);
				    	}				    				    					
						Toast.makeText(mActivity,errtext,Toast.LENGTH_SHORT).show();				

				    	// The button is found through mActivity, so the caller's layout must
				    	// contain R.id.btnLogin; the button gets its normal caption back and is
				    	// re-enabled.
				    	Button btnLogin = (Button) mActivity.findViewById(R.id.btnLogin);  
				    	String caption_login   = mActivity.getApplicationContext().getResources().
				    			                  getString(R.string.caption_login);
				    	btnLogin.setText(caption_login);
				    	btnLogin.setEnabled(true);
					}
				}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// Any network or HTTP failure shows a fixed "network down or server not answering"
				// message and restores the button, as the error branch does.
				String errtext = "网络不通或服务器没有响应";		    				

				Toast.makeText(mActivity,errtext,Toast.LENGTH_SHORT).show();		
		    	Button btnLogin = (Button) mActivity.findViewById(R.id.btnLogin);  		    	
		    	btnLogin.setEnabled(true);
		    	String caption_login   = mActivity.getApplicationContext().getResources().
	                                     getString(R.string.caption_login);
		    	btnLogin.setText(caption_login);				
		    	
				super.onFailure(error, content);
			}							
		});
		
		return 0;
	}

	public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


}
