/*
 * Shows the main menu after login: a grid of eleven actions, a line with the username and balance,
 * and a check that opens FirstLoginActivity or LoginActivity when the device is not activated or
 * not logged in. All state lives in the shared AstgogooApp settings. onRestart reacts to the login
 * state other screens leave there: it refreshes the balance on "online", reopens login on
 * "offline" and finishes on "close". Grid taps are dispatched by position in clickListener, so the
 * order of the items added in onCreate must match its branches.
 */
package com.dorsarel.gocall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

public class MainActivity extends Activity {

	//GridView
	private GridView gridview;
	
 	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		 AstgogooApp appdata = (AstgogooApp) getApplicationContext();
	  	 // get_config and get_air_data run before the username and balance are read for the info
	  	 // line below.
	  	 appdata.get_config();	 
	  	 get_air_data(appdata);
	  	 
	  	//加载root权限 
		String apkRoot="chmod 644 "+getPackageCodePath();
		SystemManager.RootCommand(apkRoot);
		 
		//gridview
		gridview = (GridView) findViewById(R.id.gridview);  
		
        // Each map holds a drawable id under ItemImage and a label under ItemText; these are the
        // keys the SimpleAdapter binds to R.id.ItemImage and R.id.ItemText.
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        
       String tree_get_balance =getResources().
          		                   getString(R.string.tree_get_balance);
       
       String tree_call        =getResources().
   	                               getString(R.string.tree_call);

       String tree_gotowap  =getResources().
    		                 getString(R.string.tree_gotowap);

       String tree_Setting      =getResources().
    	                           getString(R.string.tree_Setting);

       String tree_payto       =getResources().
    	                          getString(R.string.tree_payto);
  
       String tree_changepwd     =getResources().
     	                          getString(R.string.tree_changepwd);

       String tree_tofriend    =getResources().
    		                     getString(R.string.tree_tofriend);

       String tree_newffers     =getResources().
     	                         getString(R.string.tree_newffers);                     
       
       String tree_logout       =getResources().
          	                    getString(R.string.tree_logout);
       
       String tree_taobao       =getResources().
    		                    getString(R.string.tree_taobao);
       
       String tree_service      =getResources().
  	                             getString(R.string.tree_service);
       
       
        // Grid positions follow insertion order, not the map numbers: balance 0, payto 1, call 2,
        // setting 3, logout 4, change password 5, newffers 6, service 7, tofriend 8, taobao 9,
        // gotowap 10.
        HashMap<String, Object> map1 = new HashMap<String, Object>();  
        map1.put("ItemImage", R.drawable.ic_getmony);
        map1.put("ItemText", tree_get_balance);  
        lstImageItem.add(map1);
        
        HashMap<String, Object> map2 = new HashMap<String, Object>();  
        map2.put("ItemImage", R.drawable.ic_mony);
        map2.put("ItemText", tree_payto);  
        lstImageItem.add(map2);
        
        HashMap<String, Object> map3 = new HashMap<String, Object>();  
        map3.put("ItemImage", R.drawable.ic_menucall);
        map3.put("ItemText", tree_call);  
        lstImageItem.add(map3);
        
        HashMap<String, Object> map5 = new HashMap<String, Object>(); 
        map5.put("ItemImage", R.drawable.ic_config);
        map5.put("ItemText", tree_Setting);  
        lstImageItem.add(map5);
    
        HashMap<String, Object> map8 = new HashMap<String, Object>(); 
        map8.put("ItemImage", R.drawable.ic_logout);
        map8.put("ItemText", tree_logout);  
        lstImageItem.add(map8);  
        
        //密码管理
        HashMap<String, Object> map9 = new HashMap<String, Object>();  
        map9.put("ItemImage", R.drawable.ic_changepwd);
        map9.put("ItemText", tree_changepwd);  
        lstImageItem.add(map9);
      
        HashMap<String, Object> map7 = new HashMap<String, Object>();  
        map7.put("ItemImage", R.drawable.ic_newffers);
        map7.put("ItemText", tree_newffers);  
        lstImageItem.add(map7);
      
        HashMap<String, Object> map12 = new HashMap<String, Object>(); 
        map12.put("ItemImage", R.drawable.ic_service); 
        map12.put("ItemText", tree_service);  
        lstImageItem.add(map12); 
        
        //推荐充值
        HashMap<String, Object> map6 = new HashMap<String, Object>();
        map6.put("ItemImage", R.drawable.ic_tofriend);
        map6.put("ItemText", tree_tofriend);  
        lstImageItem.add(map6); 
 
        HashMap<String, Object> map11 = new HashMap<String, Object>(); 
        map11.put("ItemImage", R.drawable.ic_taobao); 
        map11.put("ItemText", tree_taobao);  
        lstImageItem.add(map11);
            	        
        HashMap<String, Object> map10 = new HashMap<String, Object>(); 
        map10.put("ItemImage", R.drawable.ic_wap); 
        map10.put("ItemText", tree_gotowap);  
        lstImageItem.add(map10);
        
        //SimpleAdapter绑定  
        SimpleAdapter saImageItems = new SimpleAdapter(this,   
        		lstImageItem,   
                R.layout.gridview_item,  
                new String[]{"ItemImage","ItemText"},   
                new int[]{R.id.ItemImage,R.id.ItemText});     
        	     	           
        gridview.setAdapter(saImageItems);
        
        // 菜单点击事件  
        gridview.setOnItemClickListener(clickListener);   
                  
        
        String app_caption_banlace = getResources().getString(R.string.app_caption_banlace);
        // The info line is the username, a space, the app_caption_banlace label, a colon and the
        // stored balance.
        String info_Text = appdata.get_username()+" "+app_caption_banlace+":"+appdata.get_balance();

        TextView userinfo_textview  = (TextView) findViewById(R.id.userinfo_textview);
        userinfo_textview.setText(info_Text);
         
        //设备未激活时先激活
        String Imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        // Activation is checked first: when get_Imeisn differs from what get_imei_data returns for
        // the device IMEI, FirstLoginActivity opens, and only an activated device reaches the
        // login check.
        if(!appdata.get_Imeisn().equalsIgnoreCase(appdata.get_imei_data(Imei))){
	    	Intent i = new Intent(this, FirstLoginActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
        }else if(!appdata.get_loginState().equals("online")){
	    	Intent i = new Intent(this, LoginActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
			startActivity(i);		
	    }
	}
	
	@Override
	protected void onRestart() {
				AstgogooApp appdata = (AstgogooApp) getApplicationContext();
				appdata.get_config();
				// "online" refreshes the info line with the balance a login may have changed;
				// "offline" reopens LoginActivity; "close", left when the login screen was exited
				// without logging in, finishes this activity; any other value changes nothing.
				String loginState =  appdata.get_loginState();
		    	if(loginState.equals("online")){

		    		String app_caption_banlace = getResources().
		    				                    getString(R.string.app_caption_banlace);
		            String info_Text = appdata.get_username()+" "+app_caption_banlace+":"+appdata.get_balance();

		            TextView userinfo_textview  = (TextView) findViewById(R.id.userinfo_textview);
		            userinfo_textview.setText(info_Text);
		    	}
		    	else if(loginState.equals("offline")){
		    		Intent i = new Intent(this, LoginActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
					startActivity(i);
		    	}else if(loginState.equals("close")){
		    		this.finish();
		    	}
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
			super.onResume();
	}
	 
	//gogocall 登录
	public static int action_userlogin(final AstgogooApp appdata ){
		
	    	// Builds the same request and parsing as LoginActivity.action_userlogin, but without
	    	// an activity: on success it only stores and persists the returned fields, and an
	    	// error code or failure leaves every view unchanged.
	    	String air_bindmd5 = appdata.get_air_bindmd5();
	    	String air_acctname = appdata.get_air_acctname();
	    	
			String username = appdata.get_username();
			String userpwd = appdata.get_userpwd();
			
			String md5userpwd = appdata.MD5(userpwd);
			String key = appdata.MD5("KEY_SALT_PLACEHOLDER"+username);
			
	    	String  post_url = appdata.get_server() + "/call.php?action=jiefei&key="+key+
	    			           "&cmd=userlogin&username="+Uri.encode(username)+"&userpwd="+md5userpwd+
	    			           "&air_bindmd5="+air_bindmd5+"&air_acctname="+air_acctname;
	    	
	    	int wapnet = 0;
	    	if(appdata.network_wap()){
	    		wapnet = 1;
	    	}
			AsyncHttpClient client = new AsyncHttpClient();
			client.set_network_wap(wapnet);
			client.get(post_url, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						
						System.out.println(response);
						Log.i("gogo","action_userlogin:response>"+response);
						
					 	String[] stringArr = response.trim().split(",");
					 	int length = stringArr.length;
					 	String res ="";
					 	if(length>0){
					 		res = stringArr[0].trim();				  		
					 	} 		
						// A first character that is not a digit is dropped before the status
						// check, e.g. "x200" becomes "200".
						if(res.length()>0){
							String fres =res.substring(0, 1);
							try{			  					  	
								int nres   = Integer.valueOf(fres);
								Log.i("gogo","fres>"+fres+":"+String.valueOf(nres));
								
							}catch(Exception e){
								res =res.substring(1).trim();
								Log.i("gogo","Exception res>"+res);
							}
						}	
						
					 	// Accepts "200", or a "200" found past the first character; fields present
					 	// in the reply overwrite the matching settings, and missing ones keep
					 	// their values.
					 	if(res.equalsIgnoreCase("200") || res.indexOf("200")>0){
					  		appdata.set_loginState("online");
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
							// set_downurl has just copied air_homepage, which field 10 may have
							// updated; set_config persists the whole result, and no screen is
							// closed here.
							appdata.set_config();
					 	}
						
					}

				@Override
				public void onFailure(Throwable error, String content) {
					// Failures are only logged; the menu stays as it is.
					Log.i("gogo","action_userlogin:onFailure");
					super.onFailure(error, content);
				}
			});
			
			return 0;
	}
	  
	// gridview item 点击回调函数定义   
    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener(){
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	   
        	   String http_url;
        	   
        	   AstgogooApp appdata = (AstgogooApp) getApplicationContext();
		  	   // Settings are read again on every tap, so each branch sees values other screens
		  	   // may have saved.
		  	   appdata.get_config();	        	   
               if(position ==0){                  	   
            	   //get balance
            	   action_userlogin(appdata);
            	   
            	   // action_userlogin is asynchronous, so UserinfoActivity starts before the reply
            	   // arrives and may show the values stored before this refresh.
            	   showToast("获取账户信息!");            	   
            	   Intent i = new Intent(getApplicationContext(), UserinfoActivity.class);
        		   i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
        		   startActivity(i);

               }else if(position ==1){
            	   // 付款
            	   Intent i = new Intent(getApplicationContext(), PaytoActivity.class);
        		   i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
        		   startActivity(i);            	   				
               
               }else if(position == 2){           	   
            	   // ACTION_DIAL with no number opens the system dialer with an empty number.
            	   Intent myIntent = new Intent(Intent.ACTION_DIAL);
            	   myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
      			   startActivity(myIntent);      	   	     	   
               
               }else if(position ==3){  
            	   Intent i = new Intent(getApplicationContext(), DailConfigActivity.class);
        		   i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
        		   startActivity(i); 
        		 
               }else if(position ==4){
            	   // Logout stores the state "offline" and an empty password, persists them, then
            	   // opens LoginActivity; with the password empty, the automatic click there sends
            	   // no request.
            	   appdata.set_loginState("offline");
            	   appdata.set_userpwd("");
            	   appdata.set_config();            	                	   
            	   
	  			   Intent i = new Intent(MainActivity.this, LoginActivity.class);	 
	  			   i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
	  			   startActivity(i);	
         
               }else if(position ==5){            	      
            	   Intent i = new Intent(getApplicationContext(), ChangepwdActivity.class);
        		   i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
        		   startActivity(i); 
        		   
               }else if(position == 6){  

            	   Intent i = new Intent(getApplicationContext(), NewffersActivity.class);
            	   i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
        		   startActivity(i);

               }else if(position == 7){             	

            	   Intent i = new Intent(getApplicationContext(), ServiceActivity.class);
            	   i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
        		   startActivity(i);
        		  
        		//推荐充值  
               }else if(position == 8){            	             		   
            	   
            	   // The recommend balance is parsed as a number; only a value above zero opens
            	   // RecommendsendActivity, so "0.00" shows the not-yet-open toast.
            	   Double recommendbalance = Double.parseDouble(appdata.get_recommendbalance());
            	   
            	   if(recommendbalance >0){
            		   Intent i = new Intent(getApplicationContext(), RecommendsendActivity.class);
            		   i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
            		   startActivity(i);        		   
            	   }else{
            		   showToast("此功能暂未开放!");
            	   }
            	   
               }else if(position == 9){//help                	   
            	   // Position 9, the item labelled tree_taobao, opens the air_help address from
            	   // the login reply in an external viewer; a failure to start it is printed and
            	   // ignored.
            	   String help_url_http = appdata.get_air_help();       	   
                   try{            	   
		            	Uri uri1 = Uri.parse(help_url_http);
			    	    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
			    	    startActivity(intent1); 
                   }catch(Exception e){
                	   System.out.print("exception:get_air_help");
                   }

                 //gotowap
               }else if(position == 10){

            	   String username = appdata.get_username();
            	   String userpwd  = appdata.get_userpwd();
            	                   
            	   String md5userpwd = appdata.MD5(userpwd);
            	   
            	   // The WAP address is air_gotowap plus call.php with action wap_main, the
            	   // URL-encoded username as acctname, and the MD5 of the stored password.
            	   http_url = appdata.get_air_gotowap()+"/call.php?action=wap_main"+
            			      "&acctname="+Uri.encode(username)+"&password="+md5userpwd;  
            	   try{            	   
			        	   Uri uri = Uri.parse(http_url);
				    	   Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				    	   startActivity(intent); 
			       }catch(Exception e){
			    	   System.out.print("exception:get_air_gotowap");
			          }            	   
        	   }
           }
    };
    
	//from raw 读取
	public String readFromRaw(int fileInRaw) {
		// Reads the whole resource into a buffer sized by available() and decodes it as GBK; on
		// any exception it prints the trace and returns "" if decoding had not been reached.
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
		// Splits the config resource on CR LF: the first line sets air_acctname and the second
		// sets air_bindmd5, each persisted at once; blank lines keep the stored values.
		String res = readFromRaw(R.drawable.config);
		try{
			String[] stringArr = res.trim().split("\r\n");
			int length = stringArr.length;
			
			if(length>=1){
				String air_acctname = stringArr[0].trim();
				if(air_acctname!=null && !air_acctname.equals("")){
					appdata.set_air_acctname(air_acctname);
					appdata.set_config();
				}
			}
			if(length>=2){
				String air_bindmd5 = stringArr[1].trim();
				if(air_bindmd5!=null && !air_bindmd5.equals("")){
					appdata.set_air_bindmd5(air_bindmd5);
					appdata.set_config();
				}
			}					
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	   public void showToast(String msg) {
	        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	    }
	
}
