/*
 * Stand-in for the Sina Weibo SDK's entry point (no registry serves the SDK): the API address, the
 * app key and redirect address, the sign-in page, and the token it hands back.
 */
package com.weibo.net;

import android.net.Uri;

public class Weibo {
	public static final String SERVER = "http://api.weibo.com/2/";
	public static final String AUTHORIZE_URL = "http://api.weibo.com/oauth2/authorize";

	private static Weibo instance;
	private static String appKey;
	private String redirectUrl;
	private String accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public static String getAppKey() {
		return appKey;
	}

	public void setupConsumerConfig(String key, String redirect) {
		appKey = key;
		redirectUrl = redirect;
	}

	/** The sign-in page, which sends the browser to the redirect address with the token. */
	public String getAuthorizeUrl() {
		return AUTHORIZE_URL + "?client_id=" + appKey + "&response_type=token&display=mobile&redirect_uri="
				+ Uri.encode(redirectUrl);
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}
}
