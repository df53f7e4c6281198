/*
 * Stand-in for the Sina Weibo SDK's request runner (no registry serves the SDK): the request runs
 * on a thread of its own and its outcome reaches the listener there.
 */
package com.weibo.net;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}

	public AsyncWeiboRunner(Weibo weibo) {
	}

	public void request(final Context context, final String url, final WeiboParameters params,
			final String httpMethod, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(Utility.openUrl(url, params));
				} catch (WeiboException e) {
					listener.onError(e);
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}
}
