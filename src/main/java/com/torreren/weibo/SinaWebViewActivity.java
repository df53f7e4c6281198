package com.torreren.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weibo.net.Weibo;

import io.vov.vitamio.R;

/**
 * Sina Weibo sign-in: the provider's authorize page in a WebView. When it sends the browser to the
 * redirect address, the token goes to Weibo.getInstance() and the compose screen opens.
 */
public class SinaWebViewActivity extends Activity {
	public static SinaWebViewActivity instance = null;
	private static final String APP_KEY = "torreren";
	private static final String REDIRECT_URL = "http://www.torreren.example/weibo/sina";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.webpage);
		final Weibo weibo = Weibo.getInstance();
		weibo.setupConsumerConfig(APP_KEY, REDIRECT_URL);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The token comes in the redirect address's fragment.
				if (url.startsWith(REDIRECT_URL)) {
					view.stopLoading();
					weibo.setAccessToken(Uri.parse(url.replace('#', '?')).getQueryParameter("access_token"));
					startActivity(new Intent(getIntent()).setClassName(SinaWebViewActivity.this,
							getIntent().getStringExtra("compose")));
				}
			}
		});
		webView.loadUrl(weibo.getAuthorizeUrl());
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
