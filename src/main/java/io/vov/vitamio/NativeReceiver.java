/*
 * Broadcast receiver that only logs the message extra of broadcasts carrying the vitamio POST
 * action.
 */
package io.vov.vitamio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.vov.utils.Log;

public class NativeReceiver extends BroadcastReceiver {
	private static final String ACTION_POST_MSG = "io.vov.vitamio.action.POST";
	private static final String EXTRA_MSG = "io.vov.vitamio.extra.MSG";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ACTION_POST_MSG)) {
			// getStringExtra returns null when the extra is missing.
			String msg = intent.getStringExtra(EXTRA_MSG);
			Log.d("RECEIVED %s %s", intent.getAction(), msg);
		}
	}
}
