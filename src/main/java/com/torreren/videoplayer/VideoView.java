package com.torreren.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The players' video view: a SurfaceView showing an android.media.MediaPlayer. The player opens as
 * soon as a path or URI is set, and the surface is attached whenever there is one, so audio plays
 * without it. start and seekTo called before the player is prepared take effect once it is.
 */
public class VideoView extends SurfaceView {

	/** Told when the video's size is known, so the screen can fit the view to it. */
	public interface MySizeChangeLinstener {
		void doMyThings();
	}

	protected MediaPlayer player;
	private SurfaceHolder holder;
	private boolean prepared;
	private boolean startWhenPrepared; // asked to play, as soon as it can
	private int seekWhenPrepared = -1;
	private int bufferPercentage;
	private int videoWidth;
	private int videoHeight;

	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MySizeChangeLinstener sizeChangeLinstener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder created) {
				holder = created;
				if (player != null) {
					player.setDisplay(holder);
				}
			}

			public void surfaceChanged(SurfaceHolder changed, int format, int width, int height) {
			}

			public void surfaceDestroyed(SurfaceHolder destroyed) {
				holder = null;
				if (player != null) {
					player.setDisplay(null);
				}
			}
		});
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	/** Opens the address; a view that was asked to play goes on playing it once it is prepared. */
	public void setVideoURI(Uri uri) {
		release();
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mp);
				}
				if (seekWhenPrepared >= 0) {
					seekTo(seekWhenPrepared);
				}
				if (startWhenPrepared) {
					start();
				}
			}
		});
		player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				videoWidth = width;
				videoHeight = height;
				if (width > 0 && height > 0 && sizeChangeLinstener != null) {
					sizeChangeLinstener.doMyThings();
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(mp);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				prepared = false;
				return onErrorListener != null && onErrorListener.onError(mp, what, extra);
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				bufferPercentage = percent;
			}
		});
		try {
			player.setDataSource(getContext(), uri);
			if (holder != null) {
				player.setDisplay(holder);
			}
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			if (onErrorListener != null) {
				onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setMySizeChangeLinstener(MySizeChangeLinstener listener) {
		sizeChangeLinstener = listener;
	}

	public void start() {
		if (prepared) {
			player.start();
		}
		startWhenPrepared = true;
	}

	public void pause() {
		if (prepared && player.isPlaying()) {
			player.pause();
		}
		startWhenPrepared = false;
	}

	public void seekTo(int msec) {
		if (prepared) {
			player.seekTo(msec);
			seekWhenPrepared = -1;
		} else {
			seekWhenPrepared = msec;
		}
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	public int getDuration() {
		return prepared ? player.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	public int getBufferPercentage() {
		return player != null ? bufferPercentage : 0;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	/** Sizes the view to the fitted video size the screen worked out. */
	public void setVideoScale(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	public void stopPlayback() {
		release();
		startWhenPrepared = false;
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
		seekWhenPrepared = -1;
		bufferPercentage = 0;
	}
}
