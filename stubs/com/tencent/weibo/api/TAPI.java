/*
 * Stand-in for the Tencent Weibo SDK's status API (no registry serves the SDK): add posts a status
 * to the provider's t/add address and returns its JSON reply. It posts through the Sina stand-in's
 * HTTP helper.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.ArrayList;
import java.util.List;

import com.weibo.net.Utility;

import org.apache.http.message.BasicNameValuePair;

public class TAPI {
	public static final String ADD_URL = "http://open.t.qq.com/api/t/add";

	private final String oauthVersion;

	public TAPI(String oauthVersion) {
		this.oauthVersion = oauthVersion;
	}

	public String add(OAuthV2 oAuth, String format, String content, String clientip) throws Exception {
		final List<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
		form.add(new BasicNameValuePair("format", format));
		form.add(new BasicNameValuePair("content", content));
		form.add(new BasicNameValuePair("clientip", clientip));
		form.add(new BasicNameValuePair("oauth_consumer_key", oAuth.getClientId()));
		form.add(new BasicNameValuePair("access_token", oAuth.getAccessToken()));
		form.add(new BasicNameValuePair("openid", oAuth.getOpenid()));
		form.add(new BasicNameValuePair("oauth_version", oauthVersion));
		return Utility.post(ADD_URL, form, null);
	}

	/** Each request opens and closes its own connection, so nothing is left to shut. */
	public void shutdownConnection() {
	}
}
