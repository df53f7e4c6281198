package com.torreren.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.weibo.oauthv2.OAuthV2;

import io.vov.vitamio.R;

/**
 * Tencent Weibo sign-in: the provider's authorize page in a WebView. When it sends the browser to
 * the redirect address, the token is read from it and the compose screen opens with it in "oauth".
 */
public class ShouQuanActivity extends Activity {
	public static ShouQuanActivity instance = null;
	private static final String CLIENT_ID = "torreren";
	private static final String REDIRECT_URI = "http://www.torreren.example/weibo/tencent";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.webpage);
		final OAuthV2 oAuth = new OAuthV2(CLIENT_ID, REDIRECT_URI);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The token and openid come in the redirect address's fragment.
				if (url.startsWith(REDIRECT_URI)) {
					view.stopLoading();
					Uri reply = Uri.parse(url.replace('#', '?'));
					oAuth.setAccessToken(reply.getQueryParameter("access_token"));
					oAuth.setOpenid(reply.getQueryParameter("openid"));
					Intent compose = new Intent(getIntent()).setClassName(ShouQuanActivity.this,
							getIntent().getStringExtra("compose"));
					compose.putExtra("oauth", oAuth);
					startActivity(compose);
				}
			}
		});
		webView.loadUrl(oAuth.getAuthorizeUrl());
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
