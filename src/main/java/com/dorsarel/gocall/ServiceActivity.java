/*
 * Same screen as NewffersActivity, showing the stored service text instead.
 */
package com.dorsarel.gocall;

public class ServiceActivity extends NewffersActivity {

	//登录时服务器下发的客服信息
	@Override
	protected String text(AstgogooApp appdata) {
		return appdata.get_service();
	}
}
