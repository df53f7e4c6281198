/*
 * Stand-in for Vitamio's library check. Vitamio unpacks its native ARM decoders on first use; the
 * stand-in plays through android.media.MediaPlayer, so there is nothing to unpack and it is ready.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
