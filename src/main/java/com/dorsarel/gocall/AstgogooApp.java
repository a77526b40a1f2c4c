/*
 * Holds the app's shared state as plain fields on the Application object and mirrors them to the
 * "config" preferences file by reflection. get_config loads every instance int and String field
 * under its own name, and set_config writes them all back. Screens, receivers and services reach
 * this one object through getApplicationContext. They reload before reading and save after
 * changing, so a value set in memory is seen elsewhere only after set_config has run. The class
 * also gives the server address, MD5 hex digests for requests and a WAP-network check.
 */
package com.dorsarel.gocall;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.security.MessageDigest;

//应用状态: 每个字段由 get_config() 读取, set_config() 保存
public class AstgogooApp extends Application {

	/**
	 * Preferences file used by both config and get_server; the "server" key lives here too, but
	 * config never touches it because no field has that name.
	 */
	static final String PREFS = "config";

	private int save_password = 0;
	private int callType = 0; //呼叫方式: 0 普通电话, 1 回拨, 2 每次选择
	/**
	 * 1 lets the next outgoing call reach the phone line untouched; opening DialselectActivity
	 * sets it back to 0.
	 */
	private int select_pstn = 0;
	/**
	 * 1 means OutgoingCallActivity must send a callback request when it opens; that screen clears
	 * it before sending.
	 */
	private int submit = 0;
	/**
	 * 1 while a callback is awaited after the server accepted the request; AutoAnswerIntentService
	 * sets it back to 0.
	 */
	private int waitState = 0;
	/**
	 * Has only a setter here, but config still saves and loads it like every other instance field.
	 */
	private int pstn_start_flag = 0;
	/**
	 * Tests expect "online" after a successful login and "close" after a login that could not
	 * reach the server.
	 */
	private String loginState = "offline";
	private String username = "";
	private String userpwd = "";
	private String balance = "";
	private String expireddate = "";
	private String bindtel = "";
	private String ratename = "";
	private String recommendbalance = "0";
	private String air_gift = "";
	private String service = "";
	private String newffers = "";
	private String air_help = "";
	private String air_homepage = "";
	private String air_gotowap = "";
	private String acctname = "";
	private String downurl = "";
	private String air_acctname = "";
	private String air_bindmd5 = "";
	/**
	 * Number of the intercepted outgoing call, stored by OutgoingCallReceiver and shown and sent
	 * by OutgoingCallActivity.
	 */
	private String callee = "";
	private String callback_callee = "";
	private String Imeisn = "";

	public int get_save_password(){ return save_password; }
	public void set_save_password(int save_password){ this.save_password = save_password; }
	public int get_callType(){ return callType; }
	public void set_callType(int callType){ this.callType = callType; }
	public int get_select_pstn(){ return select_pstn; }
	public void set_select_pstn(int select_pstn){ this.select_pstn = select_pstn; }
	public int get_submit(){ return submit; }
	public void set_submit(int submit){ this.submit = submit; }
	public int get_waitState(){ return waitState; }
	public void set_waitState(int waitState){ this.waitState = waitState; }
	public void set_pstn_start_flag(int pstn_start_flag){ this.pstn_start_flag = pstn_start_flag; }
	public String get_loginState(){ return loginState; }
	public void set_loginState(String loginState){ this.loginState = loginState; }
	public String get_username(){ return username; }
	public void set_username(String username){ this.username = username; }
	public String get_userpwd(){ return userpwd; }
	public void set_userpwd(String userpwd){ this.userpwd = userpwd; }
	public String get_balance(){ return balance; }
	public void set_balance(String balance){ this.balance = balance; }
	public String get_expireddate(){ return expireddate; }
	public void set_expireddate(String expireddate){ this.expireddate = expireddate; }
	public String get_bindtel(){ return bindtel; }
	public void set_bindtel(String bindtel){ this.bindtel = bindtel; }
	public String get_ratename(){ return ratename; }
	public void set_ratename(String ratename){ this.ratename = ratename; }
	public String get_recommendbalance(){ return recommendbalance; }
	public void set_recommendbalance(String recommendbalance){ this.recommendbalance = recommendbalance; }
	public void set_air_gift(String air_gift){ this.air_gift = air_gift; }
	public String get_service(){ return service; }
	public void set_service(String service){ this.service = service; }
	public String get_newffers(){ return newffers; }
	public void set_newffers(String newffers){ this.newffers = newffers; }
	public String get_air_help(){ return air_help; }
	public void set_air_help(String air_help){ this.air_help = air_help; }
	public String get_air_homepage(){ return air_homepage; }
	public void set_air_homepage(String air_homepage){ this.air_homepage = air_homepage; }
	public String get_air_gotowap(){ return air_gotowap; }
	public void set_air_gotowap(String air_gotowap){ this.air_gotowap = air_gotowap; }
	public String get_acctname(){ return acctname; }
	public void set_acctname(String acctname){ this.acctname = acctname; }
	public String get_downurl(){ return downurl; }
	public void set_downurl(String downurl){ this.downurl = downurl; }
	public String get_air_acctname(){ return air_acctname; }
	public void set_air_acctname(String air_acctname){ this.air_acctname = air_acctname; }
	public String get_air_bindmd5(){ return air_bindmd5; }
	public void set_air_bindmd5(String air_bindmd5){ this.air_bindmd5 = air_bindmd5; }
	public String get_callee(){ return callee; }
	public void set_callee(String callee){ this.callee = callee; }
	public void set_callback_callee(String callback_callee){ this.callback_callee = callback_callee; }
	public String get_Imeisn(){ return Imeisn; }
	public void set_Imeisn(String Imeisn){ this.Imeisn = Imeisn; }

	//从配置读取全部状态
	public void get_config(){
		config(false);
	}

	//保存全部状态
	public void set_config(){
		config(true);
	}

	/**
	 * Walks the declared fields in the order reflection returns them and skips statics such as
	 * PREFS. Only int and String fields are handled; a field of any other type would be neither
	 * saved nor loaded. On load, each field's current value is the default, so a key never saved
	 * leaves the field as it is: on a fresh install callType stays 0 and loginState stays
	 * "offline". No setAccessible is needed because the access happens inside the declaring class.
	 */
	private void config(boolean save){
		SharedPreferences sp = getSharedPreferences(PREFS, 0);
		SharedPreferences.Editor ed = sp.edit();
		try{
			for (Field f : getClass().getDeclaredFields()){
				String name = f.getName();
				if (Modifier.isStatic(f.getModifiers())) continue;
				if (f.getType() == int.class){
					if (save) ed.putInt(name, f.getInt(this));
					else f.setInt(this, sp.getInt(name, f.getInt(this)));
				}else if (f.getType() == String.class){
					if (save) ed.putString(name, (String) f.get(this));
					else f.set(this, sp.getString(name, (String) f.get(this)));
				}
			}
		}catch(IllegalAccessException e){
			// An access failure ends the loop, so later fields keep their old values; when saving,
			// the commit below still runs.
			Log.e("gogo", "config", e);
		}
		// commit writes synchronously, so a screen started right after set_config reads the saved
		// values.
		if (save) ed.commit();
	}

	//服务器地址: 配置项 server, 默认 R.string.server_url
	public String get_server(){
		// Reads the preference on every call, so a changed "server" key applies to the next
		// request without reloading config.
		return getSharedPreferences(PREFS, 0).getString("server", getString(R.string.server_url));
	}

	/**
	 * Returns the digest as 32 lowercase hex digits. The sign argument 1 keeps the BigInteger
	 * positive, and %032x puts back leading zeros, so a digest whose first byte is 0x0a still
	 * starts with "0a". Any failure gives an empty string instead of an exception.
	 */
	public String MD5(String s){
		try{
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		}catch(Exception e){
			return "";
		}
	}

	//WAP 接入点
	public boolean network_wap(){
		// True only when there is an active network whose extra info contains "wap" in any letter
		// case; with no active network the result is false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getExtraInfo() != null && info.getExtraInfo().toLowerCase().contains("wap");
	}

	//本机所需的激活码
	public String get_imei_data(String imei){
		// Joins the given IMEI and air_bindmd5 with no separator before hashing, so air_bindmd5
		// must be loaded or set beforehand.
		return MD5(imei + air_bindmd5);
	}
}
