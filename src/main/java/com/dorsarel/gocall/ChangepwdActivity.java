/*
 * Screen for changing the password. The button handler checks that the two new-password fields
 * match and that the current and new passwords are not empty. action_changepwd then sends a GET to
 * call.php on the stored server. On a reply carrying 200 it stores the balance and expiry, saves
 * the new password, opens LoginActivity and closes this screen. Other replies, and network
 * failures, only show a toast.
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

public class ChangepwdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changpwd);
        final Button btnchangepwd=(Button)findViewById(R.id.btnchangepwd);
        final AstgogooApp appdata=(AstgogooApp)getApplicationContext();
		appdata.get_config();
    	
        btnchangepwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
 
				EditText cur_password_edit = (EditText)findViewById(R.id.cur_password);
				EditText new_password_edit = (EditText)findViewById(R.id.new_password);
				EditText renew_password_edit = (EditText)findViewById(R.id.renew_password);
				 
				
				String cur_password = cur_password_edit.getText().toString().trim();
				String new_password = new_password_edit.getText().toString().trim();
				String renew_password = renew_password_edit.getText().toString().trim();
				//确认密码不同!
				if (!new_password.equals(renew_password)){
					String app_caption_inputpwderr = getApplicationContext().getResources().getString(R.string.app_caption_inputpwderr) ;
					showToast(app_caption_inputpwderr);
				}else{
					btnchangepwd.setEnabled(false);
					if (cur_password.equals("") || new_password.equals("")){
						showToast( getApplicationContext().getResources().getString(R.string.app_caption_inputerr) );
					}else{
						// The request is asynchronous, and its result arrives later in the handler
						// callbacks.
						action_changepwd(appdata,ChangepwdActivity.this,new_password,cur_password);
					}
					btnchangepwd.setEnabled(true);
				}
			}
        });
    }

    @Override
    protected void onRestart() {
    	
    	super.onRestart();
    }
    
    public void showToast(String msg) {
	    Toast.makeText(this, msg, Toast.LENGTH_SHORT)
			.show();
	}
    
    public void action_changepwd(final AstgogooApp appdata,final Activity mActivity,final String newpwd,String oldpwd) {

    	final String username = appdata.get_username();
    	String userpwd = appdata.get_userpwd();
    	// The server gets the MD5 of the stored password, while the new and old passwords go as
    	// typed, URL-encoded.
    	String md5userpwd = appdata.MD5(userpwd);
    	
    	// If any value is empty, no request is sent and the user gets no message.
    	if (username.equals("") || userpwd.equals("") || newpwd.equals("") || oldpwd.equals("") )
    	{
    		
    	}else{
    	
	    	StringBuilder builder = new StringBuilder();
	    	
			String jiefei = "astgojifei";
	    	// The request key is the MD5 of a fixed prefix followed by the username, so it differs
	    	// for each user.
	    	String key=appdata.MD5(jiefei+username);
			
	    	
		    builder.append(appdata.get_server())
		    .append("/call.php?action=jiefei&key=").append(key)
		    .append("&cmd=changepwd&username=").append(Uri.encode(username))
		    .append("&userpwd=").append(md5userpwd)
		    .append("&newpwd=").append(Uri.encode(newpwd))
		    .append("&oldpwd=").append(Uri.encode(oldpwd));
		    
			String post_url = builder.toString();
			// Only the server base and script path are logged, never the full URL with its
			// credentials.
			Log.i("gogo", "action_changepwd:post_url>" + appdata.get_server() + "/call.php");
			
			int wapnet = 0;
	    	// The client takes 1 or 0 from network_wap through set_network_wap.
	    	if (appdata.network_wap()){
	    		wapnet = 1;
	    	}
	    	
	    	AsyncHttpClient client = new AsyncHttpClient();  //应该使用单例
	    	client.set_network_wap(wapnet);
	    	
			client.get(post_url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					System.out.println(response);
					Log.i("gogo", "action_changepwd:response>" + response); 
					
					// The reply is comma-separated, in the order status, balance, expiry date.
					String[] stringArr = response.trim().split(",");
	
					int length = stringArr.length;
					
					String res = "";
					if (length>0){
						res = stringArr[0].trim();
					}
	
					// A non-digit first character makes the parse throw, and that character is
					// dropped. For example, "x200" becomes "200", while "200" is kept as is.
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
	
					// A 200 found after the first position also counts as success, e.g. "OK200"
					// gives an indexOf of 2.
					if (res.equals("200") || res.indexOf("200")>0 )
					{
						
						if (length>1){
							appdata.set_balance(stringArr[1].toString());
						}
						
						if (length>2){
							appdata.set_expireddate(stringArr[2].toString());
						}
						
						String app_caption_changepwdok = getApplicationContext().getResources().getString(R.string.app_caption_changepwdok) ;
						showToast(app_caption_changepwdok);

						
						// The new password is stored before set_config, so LoginActivity reads the
						// updated value.
						appdata.set_userpwd(newpwd);
						appdata.set_config();
						
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		    	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	        startActivity(intent);
						
						// mActivity is this screen, passed in by the button handler.
						mActivity.finish();
						
					}
					else
					{
						String app_caption_changepwderr = getApplicationContext().getResources().getString(R.string.app_caption_changepwderr) ;
						showToast(app_caption_changepwderr);
					}
					
				}
	
				@Override
				public void onFailure(Throwable error, String content) {
					Log.i("gogo", "action_changepwd:onFailure");
					showToast(getApplicationContext().getResources().getString(R.string.app_caption_inputerr));
					super.onFailure(error, content);
				}
			});
    	}
    }

	  
}
