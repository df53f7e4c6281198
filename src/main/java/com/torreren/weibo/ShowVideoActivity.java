package com.torreren.weibo;

import android.app.Activity;

/** The share chooser of a video programme. */
public class ShowVideoActivity extends ShowActivity {

	@Override
	protected Class<? extends Activity> tencentScreen() {
		return SendVideoContentActivity.class;
	}

	@Override
	protected Class<? extends Activity> sinaScreen() {
		return SendSinaVideoContentActivity.class;
	}
}
