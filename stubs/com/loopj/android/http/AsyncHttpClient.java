// Stand-in for android-async-http's AsyncHttpClient (the served one has no set_network_wap):
// a GET on its own thread with HttpURLConnection, the handler called back on the main thread.
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class AsyncHttpClient {

	private int network_wap = 0;

	//1: through the WAP network's proxy, when one is set
	public void set_network_wap(int wap) {
		network_wap = wap;
	}

	public void get(final String url, final AsyncHttpResponseHandler handler) {
		final Handler main = new Handler(Looper.getMainLooper());
		// Each request gets a new thread here, unlike the library, which runs its requests on a
		// shared thread pool.
		new Thread(new Runnable() {
			public void run() {
				int code = 0;
				String body = null;
				Throwable error = null;
				try {
					String host = network_wap == 1 ? android.net.Proxy.getDefaultHost() : null;
					URL u = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) (host == null ? u.openConnection()
							: u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, android.net.Proxy.getDefaultPort()))));
					code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; in != null && (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					body = out.toString("UTF-8");
					conn.disconnect();
				} catch (Exception e) {
					error = e;
				}
				final int status = code;
				final String content = body;
				final Throwable failure = error != null ? error : new Exception("HTTP " + code);
				main.post(new Runnable() {
					public void run() {
						if (status / 100 == 2) {
							handler.onSuccess(content);
						} else {
							handler.onFailure(failure, content);
						}
					}
				});
			}
		}).start();
	}
}
