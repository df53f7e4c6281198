package com.torreren.weibo;

import android.app.Activity;

/** The share chooser of an audio programme. */
public class ShowAudioActivity extends ShowActivity {

	@Override
	protected Class<? extends Activity> sinaScreen() {
		return SendSinaAudioContentActivity.class;
	}
}
