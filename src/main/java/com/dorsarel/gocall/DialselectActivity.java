/*
 * Chooser shown before a call, with two rows: the first titled with the app name, the second with
 * the PSTN label. Opening it resets select_pstn to 0. Row 0 sets submit to 1 and opens
 * OutgoingCallActivity. Row 1 sets select_pstn to 1 and submit to 0, then dials the stored callee
 * with ACTION_CALL. Either way the screen then closes. AutoAnswerReceiver later sets select_pstn
 * back to 0 when the phone goes idle.
 */
package com.dorsarel.gocall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class DialselectActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialselect);

		ListView list = (ListView) findViewById(R.id.ListView01);

		final AstgogooApp appdata = (AstgogooApp) getApplicationContext();
		appdata.get_config();

		appdata.set_select_pstn(0); 
		appdata.set_config();
		
		/* 新建List */
		String dial_config_dorsarel = getResources().getString(R.string.app_name);
		String dial_config_pstn = getResources().getString(R.string.dial_config_pstn);
		
		// Each map is one row, and its keys match the from-array given to SimpleAdapter.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		/* 添加列表项 */
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.ic_app);
		map.put("ItemTitle", dial_config_dorsarel);
		listItem.add(map);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemImage", android.R.drawable.sym_action_call);
		map1.put("ItemTitle", dial_config_pstn);
		listItem.add(map1);

		// In each dialselectlist row, "ItemImage" binds to R.id.ItemImage and "ItemTitle" to
		// R.id.ItemTitle.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.dialselectlist, new String[] { "ItemImage",
						"ItemTitle" }, new int[] { R.id.ItemImage,
						R.id.ItemTitle });

		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(clickListener);

	}

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			final AstgogooApp appdata = (AstgogooApp) getApplicationContext();
			appdata.get_config();
			
			// Positions follow the order rows were added: 0 is the app row and 1 is the PSTN row.
			if (position == 0) {	
				appdata.set_select_pstn(0);  //方法在onCreate中设置过
				appdata.set_submit(1);
				appdata.set_config();
				
				Intent outintent = new Intent(getApplicationContext(),OutgoingCallActivity.class);	
				outintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(outintent);
				
			} else {
				appdata.set_select_pstn(1);
				appdata.set_submit(0);
				appdata.set_config();
				
				// The number is taken from the shared settings, as last loaded by get_config.
				Uri uri = Uri.parse("tel:" + appdata.get_callee());
				Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIntent);

			}
			finish();
		}

	};
}
