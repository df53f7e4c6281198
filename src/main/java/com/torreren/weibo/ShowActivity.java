package com.torreren.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.vov.vitamio.R;

/**
 * The share chooser: Tencent Weibo or Sina Weibo. Each goes through its sign-in screen, which then
 * opens the compose screen this chooser names, with programId, programType, name and customerId.
 */
public class ShowActivity extends Activity {
	public static ShowActivity instance = null;

	/** The compose screens; the video and audio choosers name their own. */
	protected Class<? extends Activity> tencentScreen() {
		return SendContentActivity.class;
	}

	protected Class<? extends Activity> sinaScreen() {
		return SendSinaContentActivity.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.show);
		findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				signIn(ShouQuanActivity.class, tencentScreen());
			}
		});
		findViewById(R.id.sina).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				signIn(SinaWebViewActivity.class, sinaScreen());
			}
		});
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void signIn(Class<? extends Activity> signInScreen, Class<? extends Activity> composeScreen) {
		Intent intent = new Intent(this, signInScreen);
		intent.putExtra("programId", getIntent().getStringExtra("id"));
		intent.putExtra("programType", getIntent().getStringExtra("type"));
		intent.putExtra("name", getIntent().getStringExtra("programname"));
		intent.putExtra("customerId", getIntent().getStringExtra("customerId"));
		intent.putExtra("compose", composeScreen.getName());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
