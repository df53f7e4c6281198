/* Stand-in for the Sina Weibo SDK's OAuth 2 header: the signed-in token of Weibo.getInstance(). */
package com.weibo.net;

public class Oauth2AccessTokenHeader {

	public String getHeader() {
		return "OAuth2 " + Weibo.getInstance().getAccessToken();
	}
}
