/*
 * Runs one shell command through su and reports success by its exit code, blocking until the su
 * process exits; any failure, including a missing su binary, returns false.
 */
package com.dorsarel.gocall;

import android.util.Log;

import java.io.DataOutputStream;

public class SystemManager {

	//以 root 权限执行命令, 成功返回 true
	public static boolean RootCommand(String command){
		try{
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\nexit\n");
			os.flush();
			return process.waitFor() == 0;
		}catch(Exception e){
			Log.i("gogo", "RootCommand:" + e);
			return false;
		}
	}
}
