/*
 * Stand-in for the Sina Weibo SDK's HTTP helper (no registry serves the SDK): posts a form with
 * the authorization header set last, and turns an error reply into a WeiboException. The Tencent
 * stand-in posts through it too. Like Android, it refuses to post from the main thread.
 */
package com.weibo.net;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
	public static final String HTTPMETHOD_POST = "POST";

	private static Oauth2AccessTokenHeader authorization;

	public static void setAuthorization(Oauth2AccessTokenHeader header) {
		authorization = header;
	}

	public static String openUrl(String url, WeiboParameters params) throws IOException, WeiboException {
		String body = post(url, params.pairs, authorization == null ? null : authorization.getHeader());
		try {
			JSONObject reply = new JSONObject(body);
			if (reply.has("error_code")) {
				throw new WeiboException(reply.getString("error"), reply.getInt("error_code"));
			}
			return body;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** Posts the form and returns the reply's body, an error reply's too. */
	public static String post(String url, List<BasicNameValuePair> form, String authorizationHeader) throws IOException {
		// Android refuses network use on the main thread; the JVM's sockets under Robolectric do not.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new NetworkOnMainThreadException();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		if (authorizationHeader != null) {
			conn.setRequestProperty("Authorization", authorizationHeader);
		}
		try (OutputStream out = conn.getOutputStream()) {
			out.write(URLEncodedUtils.format(form, "UTF-8").getBytes("UTF-8"));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
		}
		return body.toString("UTF-8");
	}
}
