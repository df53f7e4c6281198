/*
 * Stand-in for the Tencent Weibo SDK's OAuth 2 credentials (no registry serves the SDK): the app's
 * client id and redirect address, and the token and openid that the sign-in page hands back.
 */
package com.tencent.weibo.oauthv2;

import android.net.Uri;

import java.io.Serializable;

public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String AUTHORIZE_URL = "http://open.t.qq.com/cgi-bin/oauth2/authorize";

	private final String clientId;
	private final String redirectUri;
	private String accessToken;
	private String openid;

	public OAuthV2(String clientId, String redirectUri) {
		this.clientId = clientId;
		this.redirectUri = redirectUri;
	}

	/** The sign-in page, which sends the browser to the redirect address with the token. */
	public String getAuthorizeUrl() {
		return AUTHORIZE_URL + "?client_id=" + clientId + "&response_type=token&redirect_uri="
				+ Uri.encode(redirectUri);
	}

	public String getClientId() {
		return clientId;
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
