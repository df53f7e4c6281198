/*
 * Stand-in for Vitamio's VideoView, whose native decoders cannot run here: it hands playback on to
 * android.media.MediaPlayer through the app's own VideoView, and reports prepared, info and error
 * to Vitamio's listener types.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends com.torreren.videoplayer.VideoView {
	/** What the listeners are handed; the screens call none of its members. */
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private MediaPlayer.OnInfoListener onInfoListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setVideoURI(Uri uri) {
		super.setVideoURI(uri);
		if (player == null) {
			return; // the address could not be opened, and the error listener stopped playback
		}
		player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return onInfoListener != null && onInfoListener.onInfo(mediaPlayer, what, extra);
			}
		});
	}

	public void seekTo(long msec) {
		seekTo((int) msec);
	}

	/** Android's player decodes at the one quality the stream has: there is nothing to choose. */
	public void setVideoQuality(int quality) {
	}

	public void setMediaController(MediaController controller) {
	}

	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
		setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			public void onPrepared(android.media.MediaPlayer mp) {
				listener.onPrepared(mediaPlayer);
			}
		});
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		onInfoListener = listener;
	}

	public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
		setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return listener.onError(mediaPlayer, what, extra);
			}
		});
	}
}
