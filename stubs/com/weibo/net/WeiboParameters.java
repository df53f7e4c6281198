/* Stand-in for the Sina Weibo SDK's request parameters (no registry serves the SDK). */
package com.weibo.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class WeiboParameters {
	final List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

	public void add(String key, String value) {
		pairs.add(new BasicNameValuePair(key, value));
	}
}
