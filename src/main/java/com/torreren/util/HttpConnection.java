/*
 * Sends a form as a UTF-8 url-encoded POST on a new background thread. The reply body, or the text
 * "fail" on any caught exception or any status other than 200, goes to the listener through a
 * Handler on the main looper. post is the entry point, and send does the blocking work.
 */
package com.torreren.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts a form off the main thread and hands the reply text to the listener on the main thread.
 * Any failure is reported as the literal "fail", which the callers compare against.
 */
public class HttpConnection {

	public interface CallbackListener {
		void callBack(String result);
	}

	/**
	 * Bound to the main looper, so callBack runs on the UI thread whichever thread called post.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void post(final String url, final List<BasicNameValuePair> postData, final CallbackListener listener) {
		new Thread() {
			@Override
			public void run() {
				final String result = send(url, postData);
				handler.post(new Runnable() {
					public void run() {
						listener.callBack(result);
					}
				});
			}
		}.start();
	}

	private static String send(String url, List<BasicNameValuePair> postData) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// The pairs become a body such as cls=Program_list&function=program, percent-encoded
			// as UTF-8.
			out.write(URLEncodedUtils.format(postData, "UTF-8").getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "fail";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "fail";
		}
	}
}
