/*
 * Tests the call path from the outgoing-call broadcast, through the choice and callback screens,
 * to the auto-answer service. A call is played as an ordered broadcast whose final result is the
 * number left for the phone line. Phone-state broadcasts play the ringing and idle line. The main
 * looper is idled after each broadcast so the receivers run before the asserts.
 */
package com.dorsarel.gocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CallPathTest extends AppTestBase {

	// places an outgoing call; returns the number that goes on to the phone line, null when cancelled
	String dial(String number) {
		// Starts as "not delivered" so a test can tell a final receiver that never ran from a
		// cancelled call, which leaves null.
		final String[] result = {"not delivered"};
		// The number is given as the initial result data, where OutgoingCallReceiver reads it
		// first.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	/**
	 * Reloads before saving, so only the two modes change.
	 */
	void call_mode(int callType, int select_pstn) {
		app.get_config();
		app.set_callType(callType);
		app.set_select_pstn(select_pstn);
		app.set_config();
	}

	void phone_state(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "4000000000"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void outgoingCallFollowsTheCallMode() {
		call_mode(0, 0);
		assertEquals("13912345678", dial("13912345678"));
		// Mode 0 passes the number unchanged and opens no screen.
		assertNull(next_started());

		call_mode(1, 0);
		// Mode 1 cancels the call, opens the callback screen and stores the callee with a request
		// pending.
		assertNull(dial("13912345678"));
		assertEquals(OutgoingCallActivity.class.getName(), next_started().getComponent().getClassName());
		app.get_config();
		assertEquals("13912345678", app.get_callee());
		assertEquals(1, app.get_submit());

		call_mode(2, 0);
		assertNull(dial("13912345679"));
		assertEquals(DialselectActivity.class.getName(), next_started().getComponent().getClassName());

		call_mode(2, 1);
		// With select_pstn 1, a call in mode 2 goes through to the line.
		assertEquals("13912345679", dial("13912345679"));
		assertNull(next_started());
	}

	@Test
	public void dialChoice() {
		call_mode(2, 1);
		app.set_callee("13912345678");
		app.set_config();
		DialselectActivity select = Robolectric.buildActivity(DialselectActivity.class).setup().get();
		app.get_config();
		// Opening the choice screen clears select_pstn, so in mode 2 the next dialled call is
		// intercepted again.
		assertEquals(0, app.get_select_pstn());
		((ListView) select.findViewById(R.id.ListView01)).performItemClick(null, 0, 0);
		assertEquals(OutgoingCallActivity.class.getName(), next_started().getComponent().getClassName());
		assertTrue(select.isFinishing());

		select = Robolectric.buildActivity(DialselectActivity.class).setup().get();
		((ListView) select.findViewById(R.id.ListView01)).performItemClick(null, 1, 1);
		// The second item places an ordinary call to the stored number, and the broadcast for that
		// call then passes through unchanged.
		Intent call = next_started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912345678", call.getDataString());
		assertEquals("13912345678", dial("13912345678"));
	}

	@Test
	public void callbackWaitsIsAnsweredAndClosesWhenTheLineIsIdle() throws Exception {
		online("zhangsan", "123456");
		app.set_callee("13912345678");
		app.set_submit(1);
		app.set_select_pstn(1);
		app.set_config();
		OutgoingCallActivity call = Robolectric.buildActivity(OutgoingCallActivity.class).setup().get();
		assertEquals("13912345678", ((TextView) call.findViewById(R.id.callee)).getText().toString());
		// waitState 1 appears in config only after the server accepts the request; by then submit
		// has been cleared.
		await(() -> {
			app.get_config();
			return app.get_waitState() == 1;
		});
		assertEquals(0, app.get_submit());

		phone_state(TelephonyManager.EXTRA_STATE_RINGING);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AutoAnswerIntentService.class.getName(), service.getComponent().getClassName());
		// The service is created and its handler is called directly on this thread.
		Robolectric.buildService(AutoAnswerIntentService.class, service).create().get().onHandleIntent(service);
		app.get_config();
		assertEquals(0, app.get_waitState());

		phone_state(TelephonyManager.EXTRA_STATE_IDLE);
		// The idle line closes the call screen and leaves select_pstn at 0.
		assertTrue(call.isFinishing());
		app.get_config();
		assertEquals(0, app.get_select_pstn());
	}

	@Test
	public void callbackRefusedCloses() throws Exception {
		online("zhangsan", "wrong");
		app.set_submit(1);
		app.set_config();
		OutgoingCallActivity call = Robolectric.buildActivity(OutgoingCallActivity.class).setup().get();
		// A wrong password makes the server refuse the callback, so the screen closes with a
		// message and no wait begins.
		await(call::isFinishing);
		assertEquals("回拨请求失败", ShadowToast.getTextOfLatestToast());
		app.get_config();
		assertEquals(0, app.get_waitState());
	}
}
