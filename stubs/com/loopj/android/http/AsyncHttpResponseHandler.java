// Stand-in for android-async-http's AsyncHttpResponseHandler: the two callbacks that the app overrides.
package com.loopj.android.http;

public class AsyncHttpResponseHandler {

	//2xx reply, on the main thread
	public void onSuccess(String content) {
	}

	//no reply or another status, on the main thread; content is the body, if any
	public void onFailure(Throwable error, String content) {
	}
}
