/* Stand-in for the Sina Weibo SDK's error: the provider's error text and code. */
package com.weibo.net;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int statusCode;

	public WeiboException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
