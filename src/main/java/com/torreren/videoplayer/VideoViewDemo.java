/*
 * Plays one video, whose URL and program details come from the launching intent, in a Vitamio
 * VideoView, with a popup overlay that holds the title, a seek bar, time labels and five action
 * buttons. The overlay is shown or hidden by resizing the popup: showController stretches it to
 * the display size, hideController shrinks it to zero, and isControllerShow records which was done
 * last. myHandler delivers delayed HIDE_CONTROLER messages so the overlay hides itself after a
 * pause. The list, comment and share buttons start other activities with request code 0, and
 * onActivityResult switches the video from what they return. The favourite button posts add or
 * delete requests to the server and flips scid between "-1" and the returned collection id.
 */
package com.torreren.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.util.HttpConnection;
import com.torreren.util.PullParseService;
import com.torreren.weibo.ShowVideoActivity;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.R;
import io.vov.vitamio.widget.MediaController;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class VideoViewDemo extends Activity {
	/**
	 * Flags passed to setVideoScale. A double tap alternates between them.
	 */
	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;
	/**
	 * Static, and refreshed from the default display on every showController call. setVideoScale
	 * reads them, so they stay 0 until the controller has been shown once.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;

	/**
	 * Message codes for myHandler. TIME is the auto-hide delay in milliseconds.
	 */
	private static final int PROGRESS_CHANGED = 0;
	private static final int HIDE_CONTROLER = 1;
	private static final int TIME = 5000;
	private static final String TAG = "VideoViewDemo";
	private Context mContext;
	private SharedPreferences preferences;
	/**
	 * Decides whether myHandler shows the buffer percentage on the seek bar. It is set only when a
	 * URL comes back as CHOOSE_URL, and cleared on an error or a pick from playList.
	 */
	private boolean isOnline = false;
	private boolean isChangedVideo = false;
	private int playedTime;

	private Uri videoListUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

	/**
	 * Static, so it is shared by every instance of this activity. onActivityResult indexes it with
	 * the CHOOSE value and onDestroy clears it.
	 */
	public static LinkedList<MovieInfo> playList = new LinkedList<MovieInfo>();
	private SeekBar seekBar = null;
	private TextView durationTextView = null;
	private TextView playedTextView = null;
	private String path;
	private GestureDetector mGestureDetector = null;
	private Uri uri = null;

	private ImageButton bn1 = null;
	private ImageButton bn2 = null;
	private ImageButton bn3 = null;
	private ImageButton bn4 = null;
	private ImageButton bn5 = null;
	private ImageButton finish = null;
	private String url = null;
	private String programId = null;
	private String name = null;
	private String customerId = null;
	private String scid = null;
	private String type = null;

	private io.vov.vitamio.widget.VideoView vv;
	private TextView loadTextView = null;
	private ProgressBar progressBar = null;
	private LinearLayout layout = null;
	private LinearLayout extra = null;

	/**
	 * Index into playList of the video now playing. onCreate sets it to -1, meaning none was
	 * chosen from the list.
	 */
	private static int position;

	private View extralView = null;
	private PopupWindow extralWindow = null;

	/**
	 * Starts true because the idle handler shows the popup at full size before any hide message is
	 * handled.
	 */
	private boolean isControllerShow = true;
	static private boolean backFromAD = false;
	private boolean isPaused = false;
	private boolean isFullScreen = false;

	/**
	 * One playable file: the name to show and its absolute path. It is an inner class, so
	 * instances need an enclosing activity, as in getVideoFile.
	 */
	public class MovieInfo {
		String displayName;
		String path;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// If the Vitamio libraries are not ready, setup stops here and no views or listeners are
		// bound.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		// let's check the lib is available
		Log.d("OnCreate", getIntent().toString());
		setContentView(R.layout.main);
		TelephonyManager mTelephonyMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		System.out.println(Build.MODEL);
		preferences = getSharedPreferences("torreren", MODE_PRIVATE);
		layout = (LinearLayout) this.findViewById(R.id.layout4);
		finish = (ImageButton) this.findViewById(R.id.button1);
		loadTextView = (TextView) this.findViewById(R.id.load);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);
		url = getIntent().getStringExtra("url");
		programId = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		customerId = getIntent().getStringExtra("customerId");
		type = getIntent().getStringExtra("type");
		scid = getIntent().getStringExtra("scid");
		if (url == null || url.trim().length() == 0) {

			url = "http://203.0.113.10/webmedia/sdtv/redianxiu/0605/1_1.mp4";
		} else {
			if (url.endsWith(".mp4") || url.endsWith(".mp3")) {
				url = url.replace("rtsp:", "http:");
			}
		}
		position = -1;

		String shortName = name;
		if (name.length() > 12) {
			shortName = name.substring(0, 12) + "...";
		}

		// The loading label truncates the name to 8 characters plus "...". A 10-character name
		// shows its first 8 characters and then "...".
		String loadingName = name;
		if (name.length() > 8) {
			loadingName = name.substring(0, 8) + "...";
		}

		loadTextView.setText(String.format("%s", "正在加载：" + loadingName));
		finish.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View v) {
				vv.stopPlayback();

				Intent it = new Intent();
				setResult(RESULT_OK, it);
				finish();
			}
		});
		// The overlay is built from its own layout and wrapped in a PopupWindow. It is not shown
		// until the idle handler below runs.
		extralView = this.getLayoutInflater().inflate(R.layout.extral, null);
		extralWindow = new PopupWindow(extralView);
		durationTextView = (TextView) extralView.findViewById(R.id.duration);
		playedTextView = (TextView) extralView.findViewById(R.id.has_played);
		TextView title = (TextView) extralView.findViewById(R.id.title);
		title.setText(String.format("%s", name));
		extra = (LinearLayout) extralView.findViewById(R.id.extra);
		ImageButton back = (ImageButton) extralView.findViewById(R.id.back);
		// The back button resets the stored resume time for this program to 0 and closes the popup
		// and any open list activity. It then stops playback, sends a visit update whose reply is
		// ignored, and returns RESULT_OK.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("playedTime" + programId, 0);
				editor.commit();
				if (extralWindow != null && extralWindow.isShowing()) {
					extralWindow.dismiss();
				}
				if (VideoListActivity.instance != null) {
					VideoListActivity.instance.finish();
				}
				vv.stopPlayback();
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

				params.add(new BasicNameValuePair("cls", "CustomerVisit_updateLastVisit"));
				params.add(new BasicNameValuePair("customerId", customerId));
				params.add(new BasicNameValuePair("contentType", type));
				params.add(new BasicNameValuePair("programId", programId));
				params.add(new BasicNameValuePair("is_plus_pv", "false"));

				new HttpConnection().post("http://api.videoportal.example/ajax/DealRequest.do", params,
						new HttpConnection.CallbackListener() {

							@Override
							public void callBack(String v) {
							}
						});
				
				Intent it = new Intent();
				// 设置要返回的值
				it.putExtra("result", "My name is Jane Roe");
				// 设置返回的Activity的存在状态
				setResult(RESULT_OK, it);
				finish();
			}
		});

		// Tapping the loading layout hides the overlay at once and drops any pending auto-hide.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelDelayHide();
				hideController();
				VideoViewDemo.this.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		});
		extra.setFocusable(true);
		extra.setClickable(true);
		// Toggles the overlay based on the popup's showing state. hideController only shrinks the
		// popup and never dismisses it, so once shown isShowing stays true and the first branch is
		// the one taken.
		extra.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println(extralWindow != null
						&& extralWindow.isShowing());
				if (extralWindow != null && extralWindow.isShowing()) {
					cancelDelayHide();
					hideController();
					VideoViewDemo.this.getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					isControllerShow = false;
				} else if (extralWindow != null && !extralWindow.isShowing()) {
					showController();
					hideControllerDelay();

					VideoViewDemo.this.getWindow()
							.addFlags(
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
					isControllerShow = true;
				}
			}
		});

		bn1 = (ImageButton) extralView.findViewById(R.id.button1);
		bn2 = (ImageButton) extralView.findViewById(R.id.button2);

		bn3 = (ImageButton) extralView.findViewById(R.id.button3);
		bn4 = (ImageButton) extralView.findViewById(R.id.button4);
		bn5 = (ImageButton) extralView.findViewById(R.id.button5);
		vv = (io.vov.vitamio.widget.VideoView) this.findViewById(R.id.vv);
		// The path must be set before start() further down.
		vv.setVideoPath(url);

		finish.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View v) {
				vv.stopPlayback();

				Intent it = new Intent();
				setResult(RESULT_OK, it);
				finish();
			}
		});
		// showAtLocation needs the anchor view attached to a window, so this waits until the main
		// queue is idle after layout. Returning false removes the handler, so it runs once; it
		// also queues the auto-hide TIME ms later.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

			@Override
			public boolean queueIdle() {
				if (extralWindow != null && vv.isShown()) {

					extralWindow.showAtLocation(vv, Gravity.LEFT | Gravity.TOP,
							0, 0);
				}
				hideControllerDelay();
				myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
				return false;
			}
		});
		// scid "-1" means "not a favourite". The same test in bn2's click picks add or delete, so
		// the icon and the action stay in step.
		if ("-1".equals(scid)) {
			bn2.setImageResource(R.drawable.scb);
		} else {
			bn2.setImageResource(R.drawable.yscb);
		}
		// Type "liveVideo" picks both this icon and which list bn1 opens.
		if ("liveVideo".equals(type)) {
			bn1.setImageResource(R.drawable.jmdb);
		} else {
			bn1.setImageResource(R.drawable.wqjmb);
		}
		bn3.setImageResource(R.drawable.pause);
		vv.start();
		// The list activity returns its choice through onActivityResult under request code 0.
		bn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent();
				it.setClass(VideoViewDemo.this, VideoListActivity.class);

				Bundle mbundle = new Bundle();
				if ("liveVideo".equals(type)) {
					mbundle.putString("name", name);
					mbundle.putString("function", "program");
					mbundle.putString("id", programId);
					mbundle.putString("customerId", customerId);
					mbundle.putString("type", type);
					it.putExtras(mbundle);

					startActivityForResult(it, 0);
				} else {
					mbundle.putString("name", "往期节目");
					mbundle.putString("function", "history_program");
					mbundle.putString("id", programId);
					mbundle.putString("customerId", customerId);
					mbundle.putString("type", type);
					it.putExtras(mbundle);

					startActivityForResult(it, 0);
				}
				hideController();
				cancelDelayHide();
			}
		});
		// This uses the same request code 0 as the list, so a RESULT_OK from the comment screen
		// also stops playback in onActivityResult.
		bn5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent();
				it.setClass(VideoViewDemo.this, CommentActivity.class);

				Bundle mbundle = new Bundle();
				mbundle.putString("name", "评论");
				mbundle.putString("function", "comment");
				mbundle.putString("id", programId);
				mbundle.putString("customerId", customerId);
				mbundle.putString("type", type);
				it.putExtras(mbundle);

				startActivityForResult(it, 0);
				hideController();
				cancelDelayHide();
			}
		});
		// The share screen likewise uses request code 0, so its RESULT_OK also goes through
		// onActivityResult.
		bn4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(VideoViewDemo.this, ShowVideoActivity.class);

				Bundle mbundle = new Bundle();
				mbundle.putString("name", "分享");
				mbundle.putString("programname", name);
				mbundle.putString("function", "share");
				mbundle.putString("customerId", customerId);
				mbundle.putString("id", programId);
				mbundle.putString("type", type);
				it.putExtras(mbundle);

				startActivityForResult(it, 0);
				hideController();
				cancelDelayHide();
			}
		});
		// The icon shows the next action: pause while playing, play while paused. It follows
		// vv.isPlaying(), while isPaused is flipped separately on every click.
		bn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelDelayHide();
				if (vv.isPlaying()) {
					vv.pause();
					bn3.setImageResource(R.drawable.play);
				} else {
					vv.start();
					bn3.setImageResource(R.drawable.pause);
				}
				isPaused = !isPaused;
			}
		});
		bn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if ("-1".equals(scid)) {

					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

					params.add(new BasicNameValuePair("cls", "Collection_add"));
					params.add(new BasicNameValuePair("customerId", customerId));
					params.add(new BasicNameValuePair("programType", type));
					params.add(new BasicNameValuePair("programId", programId));
					params.add(new BasicNameValuePair("is_plus_pv", "false"));

					new HttpConnection().post("http://api.videoportal.example/ajax/DealRequest.do", params,
							new HttpConnection.CallbackListener() {

								@SuppressWarnings("unused")
								@Override
								public void callBack(String v) {
									// A code of 100 means success. Storing customerCollectionId in
									// scid makes the next click delete this favourite. A missing
									// code shows a connection message, and an unparsable code or a
									// parse error lands in the catch. Duration 0 is
									// Toast.LENGTH_SHORT.
									if (v != "fail") {
										Map<String, String> datasMap = new HashMap<String, String>();
										try {
											datasMap = PullParseService
													.getScDatas(v);
											if (datasMap.get("code") == null) {
												Toast.makeText(
														VideoViewDemo.this,
														"服务器连接异常，请稍后再试", 0)
														.show();
												return;
											}

											if (Integer.parseInt(datasMap
													.get("code")) == 100) {
												scid = datasMap
														.get("customerCollectionId");
												Toast t = Toast.makeText(
														getApplicationContext(),
														"收藏成功", 0);
												t.setGravity(vv.getTop(), 0, 20);
												t.show();
												bn2.setImageResource(R.drawable.yscb);
											} else {
												Toast.makeText(
														VideoViewDemo.this,
														"收藏失败", 0).show();
											}

										} catch (Exception e) {
											Toast.makeText(VideoViewDemo.this,
													"收藏失败", 0).show();
											e.printStackTrace();
										}
									} else {
										Toast.makeText(VideoViewDemo.this,
												"服务器连接异常，请稍后再试", 0).show();
									}

								}
							});
				} else {
					// Deletion sends the stored collection id. On code 100, scid goes back to "-1"
					// so the next click adds again. Duration 1 here is Toast.LENGTH_LONG.
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

					params.add(new BasicNameValuePair("cls",
							"Collection_delete"));
					params.add(new BasicNameValuePair("customerCollectionIds",
							scid));
					params.add(new BasicNameValuePair("is_plus_pv", "false"));

					new HttpConnection().post("http://api.videoportal.example/ajax/DealRequest.do", params,
							new HttpConnection.CallbackListener() {

								@SuppressWarnings("unused")
								@Override
								public void callBack(String v) {
									if (v != "fail") {
										Map<String, String> datasMap = new HashMap<String, String>();
										try {
											datasMap = PullParseService
													.getScDatas(v);
											if (datasMap.get("code") == null) {
												Toast.makeText(
														VideoViewDemo.this,
														"服务器连接异常，请稍后再试", 0)
														.show();
												return;
											}
											if (Integer.parseInt(datasMap
													.get("code")) == 100) {
												scid = "-1";
												Toast t = Toast.makeText(
														getApplicationContext(),
														"取消收藏", 0);
												t.setGravity(vv.getTop(), 0, 20);
												t.show();
												bn2.setImageResource(R.drawable.scb);
											} else {
												Toast.makeText(
														VideoViewDemo.this,
														"取消收藏失败", 1).show();
											}
										} catch (Exception e) {
											Toast.makeText(VideoViewDemo.this,
													"取消收藏失败", 1).show();
											e.printStackTrace();
										}
									} else {
										Toast.makeText(VideoViewDemo.this,
												"服务器连接异常，请稍后再试", 1).show();
									}

								}
							});

				}
			}
		});

		// Disabled so the user cannot drag it. Only the secondary (buffer) progress is set, from
		// myHandler.
		seekBar = (SeekBar) extralView.findViewById(R.id.seekbar);
		seekBar.setEnabled(false);
		
		vv.seekTo(0);
		// onTouchEvent feeds this detector. A double tap flips isFullScreen, rescales the video,
		// and shows the overlay if it is hidden.
		mGestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if (isFullScreen) {
							setVideoScale(SCREEN_DEFAULT);
						} else {
							setVideoScale(SCREEN_FULL);
						}
						isFullScreen = !isFullScreen;
						Log.d("VideoViewDemo", "onDoubleTap");
						if (!isControllerShow) {
							showController();
						}
						return true;
					}
				});
		vv.setVideoQuality(16);
		vv.setMediaController(new MediaController(this));
		vv.requestFocus();
		// Once the stream is ready, the pause icon matches the playing state. The overlay is shown
		// and a hide is queued for 3000 * 3 = 9000 ms later.
		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				durationTextView.setText("--:--:--");
				bn3.setImageResource(R.drawable.pause);
				showController();
				myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 3000 * 3);
			}
		});
		// The first info event during playback removes the loading layout.
		vv.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (vv.isPlaying()) {
					layout.setVisibility(View.GONE);
				}
				return true;
			}

		});
		// Returning false lets the back key event carry on to other handlers after finish() is
		// called.
		vv.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					vv.setVisibility(View.GONE);
					finish();
				}
				return false;
			}
		});
		// On a playback error, playback stops, buffer display is turned off, and the loading text
		// changes to a timeout message.
		vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				vv.stopPlayback();
				isOnline = false;
				progressBar.setVisibility(View.INVISIBLE);
				loadTextView.setText(String.format("%s", "加载超时，请返回重试！"));
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every child activity uses request code 0, so playback stops on any RESULT_OK. A CHOOSE
		// index plays from playList: CHOOSE=2 plays playList.get(2).path and sets position to 2.
		// Otherwise a non-null CHOOSE_URL is played as an online stream. If neither is present,
		// the video stays stopped.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			vv.stopPlayback();
			int result = data.getIntExtra("CHOOSE", -1);
			if (result != -1) {
				isOnline = false;
				isChangedVideo = true;
				vv.setVideoPath(playList.get(result).path);
				position = result;
			} else {
				String url = data.getStringExtra("CHOOSE_URL");
				if (url != null) {
					vv.setVideoPath(url);
					isOnline = true;
					isChangedVideo = true;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector gets the event first. Only when it does not consume the event does
		// a finger lift toggle the overlay, showing it with an auto-hide or hiding it at once.
		boolean result = mGestureDetector.onTouchEvent(event);

		if (!result) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!isControllerShow) {
					showController();
					hideControllerDelay();
				} else {
					cancelDelayHide();
					hideController();
				}
			}
			result = super.onTouchEvent(event);
		}

		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		System.out.println("onConfigurationChanged");
		if (isControllerShow) {
			cancelDelayHide();
			hideController();
		} else {
			showController();
			hideControllerDelay();
		}
		isControllerShow = !isControllerShow;
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed so no hide or progress tick reaches the popup after it is
		// gone. playList is cleared because it is static and would otherwise outlive this
		// instance.
		if (extralWindow != null) {
			if (extralWindow.isShowing()) {
				extralWindow.dismiss();
			}
		}
		myHandler.removeMessages(PROGRESS_CHANGED);
		myHandler.removeMessages(HIDE_CONTROLER);
		if (vv != null) {
			if (vv.isPlaying()) {
				vv.stopPlayback();
			}
		}
		playList.clear();
		super.onDestroy();
	}

	/**
	 * Created as a field on the main thread, so messages run on the UI thread and may touch views.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				if (isOnline) {
					int i = vv.getBufferPercentage();

					// The buffer percentage is scaled to the bar's range with integer maths,
					// multiplying first. With max 1000 and 45 %, 1000 * 45 / 100 = 450.
					seekBar.setSecondaryProgress(seekBar.getMax() * i / 100);
				} else {
					seekBar.setSecondaryProgress(0);
				}
				playedTextView.setText("00:00:00");

				// Each PROGRESS_CHANGED re-posts itself 100 ms later, so the tick repeats until
				// onDestroy removes it.
				sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
				break;

			case HIDE_CONTROLER: {
				hideController();
			}
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Shrinking the popup to 0×0 keeps it attached, so showController can restore it with update()
	 * without calling showAtLocation again.
	 */
	private void hideController() {
		System.out.println("hideController");
		extralWindow.update(0, 0, 0, 0);
		isControllerShow = false;
	}

	private void hideControllerDelay() {
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	/**
	 * The display size is re-read each time, so after a rotation the overlay covers the new width
	 * and height.
	 */
	private void showController() {

		WindowManager manage = getWindowManager();

		Display display = manage.getDefaultDisplay();

		screenHeight = display.getHeight();
		screenWidth = display.getWidth();

		System.out.println("screenWidth:" + screenWidth + "   screenHeight: "
				+ screenHeight);
		extralWindow.update(0, 0, screenWidth, screenHeight);

		isControllerShow = true;
	}

	/**
	 * Removes every pending HIDE_CONTROLER message, including those queued by the idle handler and
	 * onPrepared.
	 */
	private void cancelDelayHide() {
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	/**
	 * SCREEN_FULL only sets the fullscreen window flag. SCREEN_DEFAULT fits the video inside the
	 * last known screen size while keeping its aspect ratio. With a 1280×720 screen and 640×480
	 * video, 640*720 < 1280*480, so the width becomes 720*640/480 = 960 and the video is 960×720.
	 * An unknown video size (0) uses the whole screen size.
	 */
	private void setVideoScale(int flag) {

		LayoutParams lp = vv.getLayoutParams();

		switch (flag) {
		case SCREEN_FULL:
			Log.d(TAG, "screenWidth: " + screenWidth + " screenHeight: "
					+ screenHeight);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;

		case SCREEN_DEFAULT:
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
			vv.setVideoScale(mWidth, mHeight);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		default:
			break;

		}

	}

	/**
	 * Uses the filter as a visitor: matching files are added to list, and the array listFiles
	 * returns is ignored. The extension is everything from the first dot, so "a.b.mp4" yields
	 * ".b.mp4" and is skipped. Only names without a dot are checked for being a directory and
	 * searched recursively.
	 */
	private void getVideoFile(final LinkedList<MovieInfo> list, File file) {

		file.listFiles(new FileFilter() {
			public boolean accept(File file) {
				String tmp = file.getName();
				int pos = tmp.indexOf('.');
				if (pos != -1) {
					tmp = tmp.substring(pos);
					if (tmp.equalsIgnoreCase(".mp4")
							|| tmp.equalsIgnoreCase(".3gp")) {
						MovieInfo mi = new MovieInfo();
						mi.displayName = file.getName();
						mi.path = file.getAbsolutePath();
						list.add(mi);
						return true;
					}
				} else if (file.isDirectory()) {
					getVideoFile(list, file);
				}
				return false;
			}
		});

	}

}
