/*
 * Stand-in for Vitamio's MediaPlayer: the listener types and the quality constant the screens use.
 * Playback itself is android.media.MediaPlayer's, inside io.vov.vitamio.widget.VideoView.
 */
package io.vov.vitamio;

public class MediaPlayer {
	public static final int VIDEOQUALITY_HIGH = 16;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
