/*
 * Plays an audio stream from the url extra in a Vitamio VideoView. A full-screen PopupWindow laid
 * over the player carries the title, a WebView page, the play/pause, favourite and share buttons,
 * and a disabled seek bar. onCreate reads the url, id, name, customerId, type and scid extras,
 * wires the buttons, starts playback and shows the popup once the player view is on screen. The
 * favourite button and its server callbacks share scid: "-1" means not collected, and any other
 * value is the collection id to delete. Player callbacks load the WebView page, hide layout once
 * playing and close the activity on error, while onDestroy dismisses the popup, drops queued
 * messages and empties the static playList.
 */
package com.torreren.videoplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.util.HttpConnection;
import com.torreren.util.PullParseService;
import com.torreren.weibo.ShowAudioActivity;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.R;
import io.vov.vitamio.widget.MediaController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class AudioViewDemo extends Activity
{
	private static final String TAG = "AudioViewDemo";

	// 判断加载网络播放器还是本地播放器
	private boolean isOnline = false;
	private boolean isChangedVideo = false;
	/**
	 * Static, so every instance shares them; showController and getScreenSize fill them from the
	 * default display, and setVideoScale reads them.
	 */
	private static int screenWidth = 0, screenHeight = 0;
	// 视频控件
	private io.vov.vitamio.widget.VideoView vv = null;
	private SeekBar seekBar = null;
	private TextView durationTextView = null;
	private TextView playedTextView = null;
	private GestureDetector mGestureDetector = null;
	/**
	 * Static, so the list outlives any one activity instance; onDestroy empties it.
	 */
	public static LinkedList<MovieInfo> playList = new LinkedList<AudioViewDemo.MovieInfo>();
	private AudioManager mAudioManager = null;
	private Uri uri = null;
	// 收藏，暂停，分享按钮
	private ImageButton bn2 = null, bn3 = null, bn4 = null;
	private ImageButton finish = null;
	// 接收视频传递过来的播放地址
	private String url = null;
	/**
	 * Static and reset to -1 on every onCreate.
	 */
	private static int position;
	// 视频传递过来的ID
	private String programId = null;
	// 视频传递过来的片名
	private String name = null;
	/**
	 * The name as shown in the loading text, cut to nine characters plus "..." when longer.
	 */
	private String loadingName = null;
	// 视频传递过来的用户ID
	private String customerId = null;
	/**
	 * "-1" means the program is not in the user's collection; any other value is the collection id
	 * sent to Collection_delete.
	 */
	private String scid = null;
	private String type = null;
	/**
	 * Only cleared from the handler queue in onDestroy; handleMessage has no case for it.
	 */
	private static final int HIDE_CONTROLER = 1;
	private static final int TIME = 10000;
	// 屏幕模式
	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;
	private WebView webView;

	private static final int PROGRESS_CHANGED = 0;

	private TextView loadTextView = null;
	private ProgressBar progressBar = null;
	private LinearLayout layout = null;
	private View extralView = null;
	private PopupWindow extralWindow = null;

	private boolean isControllerShow = true;
	private boolean isPaused = false;
	private boolean isFullScreen = false;
	/**
	 * Playback position in milliseconds, saved in onPause.
	 */
	private int playedTime;

	/**
	 * On PROGRESS_CHANGED it shows the buffered share as secondary progress and resets both time
	 * labels to placeholders. Multiplying before dividing keeps the integer math exact: 40%
	 * buffered with a max of 50 gives 40*50/100 = 20, where 50/100 first would give 0.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:

				if (isOnline) {
					int i = vv.getBufferPercentage();
					seekBar.setSecondaryProgress(i * seekBar.getMax() / 100);
				} else {
					seekBar.setSecondaryProgress(0);
				}
				playedTextView.setText("00:00:00");
				durationTextView.setText("--:--:--");

				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Orientation is locked before the content view is set.
		this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// When the Vitamio libraries are not ready, onCreate stops here, before any view is looked
		// up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;

		Log.d("OnCreate", getIntent().toString());
		setContentView(R.layout.audiomain);
		// 获取控件对象
		layout = (LinearLayout) findViewById(R.id.layout4);
		finish = (ImageButton) findViewById(R.id.button1);
		loadTextView = (TextView) findViewById(R.id.load);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		// 获取上一个activity传递过来的参数
		url = AudioViewDemo.this.getIntent().getStringExtra("url");
		programId = AudioViewDemo.this.getIntent().getStringExtra("id");
		name = AudioViewDemo.this.getIntent().getStringExtra("name");
		customerId = AudioViewDemo.this.getIntent().getStringExtra("customerId");
		type = AudioViewDemo.this.getIntent().getStringExtra("type");
		scid = AudioViewDemo.this.getIntent().getStringExtra("scid");

		position = -1;

		// 获取调节控件的PopupWindow及控件对象
		extralView = getLayoutInflater().inflate(R.layout.audio, null);
		extralWindow = new PopupWindow(extralView);
		durationTextView = (TextView) extralView.findViewById(R.id.audioduration);
		playedTextView = (TextView) extralView.findViewById(R.id.audiohas_played);
		TextView title = (TextView) extralView.findViewById(R.id.audiotitle);
		// The name extra must be present, since length() is called on it. A 12-character name
		// becomes its first 9 characters plus "...".
		if (name.length() > 9) {
			loadingName = name.substring(0, 9) + "...";
		} else {
			loadingName = name;
		}
		// Formatting with "%s" yields the argument unchanged.
		loadTextView.setText(String.format("%s", "正在加载：" + loadingName));
		title.setText(String.format("%s", name));
		webView = (WebView) extralView.findViewById(R.id.webView3);
		// JavaScript must be on for the playAudio() and stopAudio() calls that bn3 sends to the
		// page.
		webView.getSettings().setJavaScriptEnabled(true);

		finish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AudioViewDemo.this.finish();
			}
		});

		ImageButton backButton = (ImageButton) extralView.findViewById(R.id.audioback);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Records the last visit on the server and ignores the reply, then closes the
				// popup, the list screen and this activity.
				List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
				postData.add(new BasicNameValuePair("cls", "CustomerVisit_updateLastVisit"));
				postData.add(new BasicNameValuePair("customerId", customerId));
				postData.add(new BasicNameValuePair("contentType", type));
				postData.add(new BasicNameValuePair("programId", programId));
				postData.add(new BasicNameValuePair("is_plus_pv", "false"));
				HttpConnection con = new HttpConnection();
				con.post("http://s.service.example/ajax/DealRequest.do", postData, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String result) {
					}
				});

				// The popup is dismissed before finishing so its window does not outlive the
				// activity.
				if (extralWindow != null && extralWindow.isShowing()) {
					extralWindow.dismiss();
				}
				if (VideoListActivity.instance != null) {
					VideoListActivity.instance.finish();
				}
				AudioViewDemo.this.finish();
			}
		});

		// 视频播放页面的下面部分控制按钮
		bn2 = (ImageButton) extralView.findViewById(R.id.sc);
		bn3 = (ImageButton) extralView.findViewById(R.id.pause);
		bn4 = (ImageButton) extralView.findViewById(R.id.fx);
		vv = (io.vov.vitamio.widget.VideoView) findViewById(R.id.vv);

		// The path must be set before start() and the listeners below take effect.
		vv.setVideoPath(url);
		// A view keeps one click listener, so this one replaces the listener set on finish
		// earlier; it also stops playback and returns RESULT_OK to the caller.
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vv.stopPlayback();
				Intent mIntent = new Intent();
				AudioViewDemo.this.setResult(RESULT_OK, mIntent);
				AudioViewDemo.this.finish();
			}
		});

		// The popup needs its anchor attached to a window, which is usually not yet true in
		// onCreate, so the idle handler below tries again once the queue goes idle.
		if (extralWindow != null && vv.isShown()) {
			extralWindow.showAtLocation(vv, Gravity.LEFT | Gravity.TOP, 0, 0);
		}
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			public boolean queueIdle() {
				if (extralWindow != null && vv.isShown()) {
					extralWindow.showAtLocation(vv, Gravity.LEFT | Gravity.TOP, 0, 0);
				}
				// Returning false removes the idle handler after its single run.
				return false;
			}
		});

		// The icon reflects whether the program is already collected.
		if ("-1".equals(scid)) {
			bn2.setImageResource(R.drawable.audiosc);
		} else {
			bn2.setImageResource(R.drawable.audioysc);
		}
		bn3.setImageResource(R.drawable.pause);
		// Playback starts here, and onResume, which runs right after onCreate, calls start()
		// again.
		vv.start();
		// 点击分享由弹出分享页面
		bn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AudioViewDemo.this, ShowAudioActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", "分享");// 跳转后的网页上显示
				bundle.putString("programname", name);
				bundle.putString("function", "share");// 分享
				bundle.putString("customerId", customerId);
				bundle.putString("id", programId);
				bundle.putString("type", type);
				intent.putExtras(bundle);
				// The share screen opens with request code 5.
				startActivityForResult(intent, 5);
			}
		});
		// Each tap plays or pauses, with the page's playAudio() or stopAudio(), and flips isPaused.
		bn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 开始播放或暂停，并切换暂停标记
				if (vv.isPlaying()) {
					vv.pause();
					webView.loadUrl("javascript:stopAudio()");
					bn3.setImageResource(R.drawable.play);
				} else {
					vv.start();
					webView.loadUrl("javascript:playAudio()");
					bn3.setImageResource(R.drawable.pause);
				}
				// The flag flips on every tap, whichever branch ran.
				isPaused = !isPaused;
			}
		});
		bn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// scid decides whether this tap adds to or removes from the collection.
				if ("-1".equals(scid)) {
					// 收藏
					List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
					postData.add(new BasicNameValuePair("cls", "Collection_add"));
					postData.add(new BasicNameValuePair("customerId", customerId));
					postData.add(new BasicNameValuePair("programType", type));
					postData.add(new BasicNameValuePair("programId", programId));
					postData.add(new BasicNameValuePair("is_plus_pv", "false"));
					HttpConnection con = new HttpConnection();
					con.post("http://s.service.example/ajax/DealRequest.do", postData, new HttpConnection.CallbackListener() {
						@Override
						public void callBack(String result) {
							if (result != "fail") {
								Map<String, String> returnmap = new HashMap<String, String>();
								try {
									// A reply with no code shows the connection message, code 100
									// is success, and a non-numeric code throws
									// NumberFormatException, which lands in the catch and shows
									// the failure toast.
									returnmap = PullParseService.getScDatas(result);
									if (returnmap.get("code") == null) {
										Toast.makeText(AudioViewDemo.this, "服务器连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
									} else if (Integer.parseInt(returnmap.get("code")) == 100) {
										// scid is replaced only once the add succeeded.
										scid = returnmap.get("customerCollectionId");
										Toast toastFinish = Toast.makeText(getApplicationContext(), "收藏成功",
												Toast.LENGTH_SHORT);
										toastFinish.setGravity(vv.getTop(), 0, 20);
										toastFinish.show();
										bn2.setImageResource(R.drawable.audioysc);
									} else {
										Toast.makeText(AudioViewDemo.this, "收藏失败", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									Toast.makeText(AudioViewDemo.this, "收藏失败", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							} else {
								Toast.makeText(AudioViewDemo.this, "服务器连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					// 取消收藏
					List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
					postData.add(new BasicNameValuePair("cls", "Collection_delete"));
					// The stored collection id identifies the entry to delete.
					postData.add(new BasicNameValuePair("customerCollectionIds", scid));
					postData.add(new BasicNameValuePair("is_plus_pv", "false"));
					HttpConnection con = new HttpConnection();
					con.post("http://s.service.example/ajax/DealRequest.do", postData, new HttpConnection.CallbackListener() {
						@Override
						public void callBack(String result) {
							if (result != "fail") {
								Map<String, String> returnmap = new HashMap<String, String>();
								try {
									// Same parsing and outcomes as the add callback, but success
									// resets scid instead of replacing it.
									returnmap = PullParseService.getScDatas(result);
									if (returnmap.get("code") == null) {
										Toast.makeText(AudioViewDemo.this, "服务器连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
									} else if (Integer.parseInt(returnmap.get("code")) == 100) {
										// scid returns to "-1" only once the removal succeeded.
										scid = "-1";
										Toast toastFinish = Toast.makeText(getApplicationContext(), "取消收藏成功",
												Toast.LENGTH_SHORT);
										toastFinish.setGravity(vv.getTop(), 0, 20);
										toastFinish.show();
										bn2.setImageResource(R.drawable.audiosc);
									} else {
										Toast.makeText(AudioViewDemo.this, "取消收藏失败", Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									Toast.makeText(AudioViewDemo.this, "取消收藏失败", Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
							} else {
								Toast.makeText(AudioViewDemo.this, "服务器连接异常，请稍后再试", Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}
		});
		seekBar = (SeekBar) extralView.findViewById(R.id.seekbar);
		// The bar only shows buffering; the user cannot drag it.
		seekBar.setEnabled(false);

		vv.seekTo(0L);
		vv.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
		// Vitamio's own controller is attached alongside the popup's buttons.
		vv.setMediaController(new MediaController(this));

		// 当视频播放准备就绪时响应的监听器
		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// 时长未知，显示占位符
				durationTextView.setText("--:--:--");
				bn3.setImageResource(R.drawable.pause);
				// The page is reloaded each time the player becomes prepared.
				webView.loadUrl("file:///android_asset/html/bb.html");
				// Re-fits the popup to the whole display once playback is ready.
				showController();
			}
		});

		vv.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			public boolean onInfo(MediaPlayer mediaplayer, int what, int extra) {
				// Any info event hides the loading layout, but only if playback is running at that
				// moment; returning true marks the event handled.
				if (vv.isPlaying()) {
					layout.setVisibility(View.GONE);
				}
				return true;
			}
		});
		vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int whatError, int extra) {
				// Any player error shows a timeout toast and closes the screen.
				Toast.makeText(AudioViewDemo.this, "与服务器连接超时", Toast.LENGTH_SHORT).show();
				AudioViewDemo.this.finish();
				return false;
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		System.out.println("onConfigurationChanged");
		// The popup is resized to the display's new width and height.
		showController();
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onPause() {
		// The string round trip converts the player's position into an int number of milliseconds.
		playedTime = Integer.parseInt(vv.getCurrentPosition() + "");
		super.onPause();
	}

	@Override
	protected void onResume() {
		vv.start();
		// Resuming always restarts playback, so the button shows pause.
		bn3.setImageResource(R.drawable.pause);
		isChangedVideo = false;
		Log.d("REQUEST", "NEW AD !");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		
		if (extralWindow != null && extralWindow.isShowing()) {
			extralWindow.dismiss();
		}
		// Queued messages are removed so the handler does not update views after the activity is
		// gone.
		myHandler.removeMessages(PROGRESS_CHANGED);
		myHandler.removeMessages(HIDE_CONTROLER);
		if (vv != null && vv.isPlaying()) {
			vv.stopPlayback();
		}
		// The list is static, so it is emptied here rather than left for the next instance.
		playList.clear();

		super.onDestroy();
	}

	// 获取屏幕的尺寸
	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	}

	// 设置控制器的尺寸
	private void showController() {
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		System.out.println("screenWidth:" + screenWidth + "   screenHeight: " + screenHeight);
		// Moves the popup to the top-left corner and sizes it to the whole display, for example
		// 720x1280 in portrait.
		extralWindow.update(0, 0, screenWidth, screenHeight);
	}

	// 设置当前视频屏幕的比例
	private void setVideoScale(int flag) {
		vv.getLayoutParams();

		switch (flag) {
		case SCREEN_FULL:
			Log.d(TAG, "screenWidth: " + screenWidth + " screenHeight: " + screenHeight);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		case SCREEN_DEFAULT:
			// For SCREEN_DEFAULT the size is fitted to the video's aspect. Screen 720x1280 with a
			// 640x360 video: 640*1280 = 819200 exceeds 720*360 = 259200, so mHeight = 720*360/640
			// = 405 and mWidth stays 720. A zero video dimension leaves the screen size as is.
			int videoWidth = vv.getVideoWidth();
			int videoHeight = vv.getVideoHeight();
			int mWidth = screenWidth;
			int mHeight = screenHeight;

			if (videoWidth > 0 && videoHeight > 0) {
				if (videoWidth * mHeight > mWidth * videoHeight) {
					mHeight = mWidth * videoHeight / videoWidth;
				} else if (videoWidth * mHeight < mWidth * videoHeight) {
					mWidth = mHeight * videoWidth / videoHeight;
				}
			}

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		}

	}

	/**
	 * One playList entry: a media path and the name to show for it.
	 */
	public class MovieInfo {
		String path;
		String displayName;
	}
}
