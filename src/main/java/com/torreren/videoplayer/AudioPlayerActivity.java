/*
 * Plays one audio stream full-screen through a VideoView, with a popup control layer holding the
 * title, time labels, seek bar, favourite, play/pause, share and back buttons, plus a WebView
 * whose script functions playAudio/stopAudio are called alongside the player. onCreate reads the
 * intent extras and wires every listener; onPrepared starts playback and the handler's 100 ms
 * progress loop; onCompletion advances through the static playList. The played position is kept in
 * SharedPreferences under "audioplayedTime"+programId: onPause writes it, onResume seeks back to
 * it for type "audio", and the back button resets it to 0.
 */
package com.torreren.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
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

import io.vov.vitamio.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/*播放音频的类，本类提供收藏和分享*/
public class AudioPlayerActivity extends Activity {
	private static final String TAG = "AudioPlayerActivity";
	/**
	 * Flags for setVideoScale: SCREEN_DEFAULT fits the video's aspect ratio to the screen,
	 * SCREEN_FULL only sets the fullscreen window flag.
	 */
	private static final int SCREEN_DEFAULT = 1;
	private static final int SCREEN_FULL = 0;
	/**
	 * What codes for myHandler: PROGRESS_CHANGED reschedules itself, while HIDE_CONTROLER reaches
	 * a case that does nothing.
	 */
	private static final int PROGRESS_CHANGED = 0;
	private static final int HIDE_CONTROLER = 1;
	private SharedPreferences preferences;
	/**
	 * Position in milliseconds. 0 means nothing is known yet, so onResume reloads it from
	 * preferences and onPause skips writing it.
	 */
	private int audioplayedTime;
	/**
	 * True only when the source came from the intent's data URI or a chosen URL; only then does
	 * the handler draw the buffer percentage as secondary progress.
	 */
	private boolean isOnline = false;
	/**
	 * Static, so it outlives this instance; onCompletion walks it in order and onDestroy clears
	 * it.
	 */
	public static LinkedList<MovieInfo> playList = new LinkedList<MovieInfo>();
	/**
	 * Index into playList. onCreate sets it to -1 so the first increment in onCompletion lands on
	 * index 0.
	 */
	private static int position;
	/**
	 * Set when onActivityResult switches the source, so the next onResume skips seeking to the
	 * saved position once and then clears it.
	 */
	private boolean isChangedVideo = false;// 切换播放列表标记
	/**
	 * Delay in milliseconds before HIDE_CONTROLER is posted after a seek-bar drag ends.
	 */
	private static final int TIME = 10000;// 10s
	private VideoView vv = null;
	private SeekBar seekBar = null;
	private TextView durationTextView = null;
	private TextView playedTextView = null;

	private GestureDetector mGestureDetector = null;
	private AudioManager mAudioManager = null;
	/**
	 * Filled by getScreenSize in onCreate and used as the popup size in showController and as the
	 * bounds in setVideoScale.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private Uri uri = null;

	private ImageButton bn2 = null;//收藏
	private ImageButton bn3 = null;//播放暂停
	private ImageButton bn4 = null;//分享
	private ImageButton finish = null;
	private String url = null;
	private String programId = null;
	private String name = null;//名字
	private String loadingName=null;//名字
	private String customerId = null;
	/**
	 * "-1" means the program is not in the favourites; any other value is the collection id sent
	 * when removing it.
	 */
	private String scid = null;
	private String type = null;// 类型，视频，音频
	private TextView loadTextView = null;//显示加载进度
	private ProgressBar progressBar = null;
	private LinearLayout layout = null;
	private AbsoluteLayout ablayout=null;
	private View extralView = null;
	/**
	 * Shown at vv's top-left once the main queue is idle; showController resizes it to the whole
	 * screen and beginhideController shrinks it to zero size.
	 */
	private PopupWindow extralWindow = null;// 展示控制层窗口
	/**
	 * Only ever assigned true in this class, so onPrepared and onDoubleTap re-show the controller
	 * each time they run.
	 */
	private boolean isControllerShow = true;
	/**
	 * Toggled only by the play/pause button; onPause pauses the player without changing it.
	 */
	private boolean isPaused = false;
	private boolean isFullScreen = false;// 是否全屏

	//音频处理
	private WebView webView=null;

	/**
	 * No-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage may touch views.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:// 改变进度条
				// The seek bar's max is the duration in milliseconds (set in onPrepared), so the
				// position maps straight onto progress.
				int i = vv.getCurrentPosition();
				seekBar.setProgress(i);
				if (isOnline) {
					int j = vv.getBufferPercentage();
					// Percentage scaled to the bar's range, e.g. max 240000 and 50 % buffered
					// gives 120000.
					seekBar.setSecondaryProgress((seekBar.getMax())
							* j / 100);
				} else {
					seekBar.setSecondaryProgress(0);
				}

				// Example: 3725000 ms gives i=3725, minute=62, hour=1, second=5, then minute=2,
				// shown as "01:02:05/".
				i /= 1000;
				int minute = i / 60;
				int hour = minute / 60;
				int second = i % 60;
				minute %= 60;
				playedTextView.setText(String.format("%02d:%02d:%02d", hour,
						minute, second)+"/");
				// Keeps the loop running every 100 ms until onDestroy removes pending
				// PROGRESS_CHANGED messages.
				sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
				break;
			case HIDE_CONTROLER:// 隐藏控制层
				break;
			}

			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hide the status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Log.d("OnCreate", getIntent().toString());
		// Comes after requestWindowFeature, which must be called before content is added to the
		// window.
		setContentView(R.layout.audioindex);
		layout=(LinearLayout)findViewById(R.id.layout4);
		finish=(ImageButton)findViewById(R.id.button1);
		loadTextView=(TextView)findViewById(R.id.load);
		progressBar=(ProgressBar)findViewById(R.id.progressBar1);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		programId = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		customerId = intent.getStringExtra("customerId");
		type = intent.getStringExtra("type");
		scid = intent.getStringExtra("scid");
		// Reset on each creation because the field is static and may hold a previous instance's
		// index.
		position=-1;
		
		preferences = getSharedPreferences("torreren", MODE_PRIVATE);
		// The key includes programId, so each program resumes from its own saved position.
		audioplayedTime=preferences.getInt("audioplayedTime" + programId, 0);
		System.out.println(":::::::::::::::::::"+audioplayedTime);
		// The control layer is a separate layout hosted in a PopupWindow; its views are looked up
		// on extralView, not on the activity.
		extralView = getLayoutInflater().inflate(R.layout.audio, null);
		extralWindow = new PopupWindow(extralView);
		durationTextView = (TextView)extralView.findViewById(R.id.audioduration);
		playedTextView = (TextView)extralView.findViewById(R.id.audiohas_played);
		TextView title=(TextView) extralView.findViewById(R.id.audiotitle);
		// Names over 9 characters are cut for the loading text, e.g. a 12-character name shows its
		// first 9 plus "...".
		if(name.length()>9)
			loadingName=name.substring(0, 9)+"...";
		else
			loadingName=name;
		loadTextView.setText(String.format("%s", "正在加载："+loadingName));
		title.setText(String.format("%s", name));
		webView=(WebView)extralView.findViewById(R.id.webView3);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/html/bb.html");//加载本地资源
		//alert 提示框
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Script alerts become toasts and are confirmed at once, so the page's script is
				// not held waiting on a dialog.
				Toast.makeText(AudioPlayerActivity.this, message,Toast.LENGTH_SHORT).show();
				result.confirm();
				return true;
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				// The dialog cannot be cancelled, so the JsResult is settled by exactly one of its
				// two buttons.
				AlertDialog.Builder b = new AlertDialog.Builder(
						AudioPlayerActivity.this);
				b.setTitle("提示：");
				b.setMessage(message);
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				b.setNeutralButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				b.setCancelable(false);
				b.create();
				b.show();
				return true;
			}

			@Override
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
			{
				// Each time the page's database outgrows its quota, the quota is raised to twice
				// the estimated size.
				quotaUpdater.updateQuota(estimatedSize * 2);
			}
		});		
		finish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ImageButton backButton = (ImageButton)extralView.findViewById(R.id.audioback);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears this program's saved position so the next opening starts from the
				// beginning, then reports the visit without counting a page view and ignores the
				// reply.
				SharedPreferences.Editor editor = preferences.edit();
			    editor.putInt("audioplayedTime" + programId, 0);
			    editor.commit();
				List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
				postData.add(new BasicNameValuePair("cls", "CustomerVisit_updateLastVisit"));
				postData.add(new BasicNameValuePair("customerId", customerId));
				postData.add(new BasicNameValuePair("contentType", type));
				postData.add(new BasicNameValuePair("programId", programId));
				postData.add(new BasicNameValuePair("is_plus_pv", "false"));
				HttpConnection httpConn = new HttpConnection();
				httpConn
						.post("http://s.media.example/ajax/DealRequest.do", postData,
								new HttpConnection.CallbackListener() {

									public void callBack(String v) {

									}
								});
				if (extralWindow != null && extralWindow.isShowing()) {
					extralWindow.dismiss();
				}
				// 返回videoListActivity,关闭
				if (VideoListActivity.instance != null) {
					VideoListActivity.instance.finish();
				}
				// Stopped first, so onPause finds no position to save over the cleared one.
				vv.stopPlayback();
				AudioPlayerActivity.this.finish();
			}
		});
		
		// Tapping the loading layout collapses the controller and re-applies fullscreen.
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				cancelDelayHide();
				hideController();
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);	
			}
		});
		
		bn2 = (ImageButton)extralView.findViewById(R.id.sc);
		bn3 = (ImageButton)extralView.findViewById(R.id.pause);
		bn4 = (ImageButton)extralView.findViewById(R.id.fx);
		

		vv = (VideoView)findViewById(R.id.vv);
		
		// Returning false removes this idle handler after one run; if vv is not shown at that
		// moment, the popup is never shown from here.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			public boolean queueIdle() {
				if (extralWindow != null && vv.isShown()) {
					extralWindow.showAtLocation(vv, Gravity.TOP
							| Gravity.LEFT, 0, 0);
				}
				return false;
			}
		});
		// On error, stops playback, clears the online flag and turns the loading area into a
		// timeout message.
		vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			public boolean onError(MediaPlayer mp, int what, int extra) {
				vv.stopPlayback();
				isOnline = false;
				progressBar.setVisibility(View.INVISIBLE);
				loadTextView.setText(String.format("%s","加载超时，请返回重试！" ));
				return false;
			}
		});
		if ("-1".equals(scid)) {
			bn2.setImageResource(R.drawable.audiosc);
		} else {
			bn2.setImageResource(R.drawable.audioysc);
		}
		// A data URI in the intent is treated as an online source, which enables the buffer
		// display; otherwise the play/pause icon depends on type.
		uri = this.getIntent().getData();
		if (uri != null) {
			vv.stopPlayback();
			vv.setVideoURI(uri);
			isOnline = true;
			bn3.setImageResource(R.drawable.pause);
		} else if ("audio".equals(type)){
			bn3.setImageResource(R.drawable.play);
		}else{
			bn3.setImageResource(R.drawable.pause);
		}
		// 分享
		bn4.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
                intent.setClass(AudioPlayerActivity.this, ShowAudioActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", "分享");
                bundle.putString("programname",name);
                bundle.putString("function", "share");	
                bundle.putString("customerId",customerId);
                bundle.putString("id",programId);
    			bundle.putString("type", type);
                intent.putExtras(bundle);
                // Request code 5 is the one onActivityResult uses to restart the web audio after
                // sharing.
                AudioPlayerActivity.this.startActivityForResult(intent, 5);
				// 分享时暂停网页中的音频
				webView.loadUrl("javascript:stopAudio()");	
				hideController();
				cancelDelayHide();
			}
		});
		// 播放暂停
		bn3.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				cancelDelayHide();
				
				// Resume starts both the player and the web audio; pause stops both but switches
				// to the play icon only for type "audio". The flag flips after either branch.
				if (isPaused) {
					vv.start();
					webView.loadUrl("javascript:playAudio()");
					bn3.setImageResource(R.drawable.pause);
					hideController();
					hideControllerDelay();
				} else {
					vv.pause();
					webView.loadUrl("javascript:stopAudio()");
					if ("audio".equals(type)){
						bn3.setImageResource(R.drawable.play);
					}
				}
				isPaused = !isPaused;
			}
		});
		//收藏，取消收藏音频
		bn2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The same button adds or removes the favourite depending on whether scid is still
				// "-1".
				if ("-1".equals(scid)) {
					// 收藏
					List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
					postData.add(new BasicNameValuePair("cls", "Collection_add"));
					postData.add(new BasicNameValuePair("customerId",
							customerId));
					postData.add(new BasicNameValuePair("programType", type));
					postData.add(new BasicNameValuePair("programId", programId));
					postData.add(new BasicNameValuePair("is_plus_pv", "false"));
					HttpConnection httpConn = new HttpConnection();
					httpConn
							.post("http://s.media.example/ajax/DealRequest.do", postData,
									new HttpConnection.CallbackListener() {

										public void callBack(String v) {
											if (v != "fail") {
												try {
													Map<String, String> returnmap = PullParseService.getScDatas(v);
													String code = returnmap.get("code");
													if (code == null) {
														Toast.makeText(
																AudioPlayerActivity.this,
																"服务器连接异常，请稍后再试",
																Toast.LENGTH_SHORT)
																.show();
													} else if (Integer
															.parseInt(code) == 100) {
														// The returned customerCollectionId replaces scid.
														scid = returnmap.get("customerCollectionId");
														Toast toast = Toast.makeText(
																getApplicationContext(),
																"收藏成功",
																Toast.LENGTH_SHORT);
														toast.setGravity(
																vv.getTop(), 0, 20);
														toast.show();
														bn2.setImageResource(R.drawable.audioysc);
													} else {
														Toast toast = Toast.makeText(
																AudioPlayerActivity.this,
																"收藏失败",
																Toast.LENGTH_SHORT);														
														toast.show();
													}
												} catch (Exception e) {
													Toast toast = Toast
															.makeText(
																	AudioPlayerActivity.this,
																	"收藏失败",
																	Toast.LENGTH_SHORT);																	
													toast.show();
													e.printStackTrace();
												}
											} else {
												Toast toast = Toast.makeText(
														AudioPlayerActivity.this,
														"服务器连接异常，请稍后再试",
														Toast.LENGTH_SHORT);														
												toast.show();
											}
										}
									});
				} else {
					// 取消收藏
					List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
					postData.add(new BasicNameValuePair("cls", "Collection_delete"));

					postData.add(new BasicNameValuePair("customerCollectionIds", scid));
					postData.add(new BasicNameValuePair("is_plus_pv", "false"));

					HttpConnection httpConn = new HttpConnection();
					httpConn
							.post("http://s.media.example/ajax/DealRequest.do", postData,
									new HttpConnection.CallbackListener() {

										public void callBack(String v) {
											if (v != "fail") {
												try {
													Map<String, String> returnmap = PullParseService.getScDatas(v);
													String code = returnmap.get("code");
													// scid goes back to "-1" only on success, so the
													// next click then sends an add request.
													if (code == null) {
														Toast toast=Toast.makeText(
																AudioPlayerActivity.this,
																"服务器连接异常，请稍后再试",
																Toast.LENGTH_SHORT);
														toast.show();
													} else if (Integer.parseInt(code) == 100) {
														Toast toast = Toast.makeText(
																getApplicationContext(),
																"取消收藏成功",
																Toast.LENGTH_SHORT);
														toast.setGravity(vv.getTop(), 0,
																20);
														toast.show();
														bn2.setImageResource(R.drawable.audiosc);
														scid = "-1";
													} else {
														Toast toast=Toast.makeText(
																AudioPlayerActivity.this,
																"取消收藏失败",
																Toast.LENGTH_LONG);

														toast.show();
													}
												} catch (Exception e) {
													Toast toast=Toast.makeText(
															AudioPlayerActivity.this,
															"取消收藏失败",
															Toast.LENGTH_LONG);															
													toast.show();
													e.printStackTrace();
												}
											} else {
												Toast toast=Toast.makeText(
														AudioPlayerActivity.this,
														"服务器连接异常，请稍后再试",
														Toast.LENGTH_LONG);														
												toast.show();
											}
										}
									});
				}
			}

		});
		// 播放窗口 时间显示
		seekBar = (SeekBar) extralView.findViewById(R.id.seekbar);
		// Progress is in milliseconds. Only user drags seek, so the handler's own setProgress
		// calls, which arrive with fromUser false, do not feed back into vv.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				if (fromUser) {
					vv.seekTo(progress);
				}
			}

			public void onStartTrackingTouch(SeekBar seekbar) {
				myHandler.removeMessages(HIDE_CONTROLER);
			}

			public void onStopTrackingTouch(SeekBar seekbar) {
				myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
			}
		});
		// 获取屏幕大小
		getScreenSize();
		// Double tap toggles between SCREEN_DEFAULT and SCREEN_FULL. The detector only sees events
		// that onTouchEvent passes to it.
		mGestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					// 双击全屏播放
					public boolean onDoubleTap(MotionEvent e) {
						if (isFullScreen) {
							setVideoScale(SCREEN_DEFAULT);
						} else {
							setVideoScale(SCREEN_FULL);
						}
						isFullScreen = !isFullScreen;
						Log.d(TAG, "onDoubleTap");
						if (isControllerShow) {
							showController();
						}
						return true;
					}

					// 单击
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}
				});
		// Preparation is asynchronous; playback begins in the OnPreparedListener set below.
		vv.setVideoPath(url);

		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			// Runs for each source that finishes preparing, including the next playList entry set
			// in onCompletion, so the seek-bar max and duration text are refreshed for each one.
			public void onPrepared(MediaPlayer arg0) {
				setVideoScale(SCREEN_DEFAULT);
				isFullScreen = false;
				if (isControllerShow) {
					showController();
				}
				int i = vv.getDuration();
				Log.d("onCompletion", "" + i);
				seekBar.setMax(i);
				// Example: a 125000 ms duration becomes "00:02:05"; "liveAudio" shows a
				// placeholder because a live stream has no fixed length.
				i /= 1000;
				int minute = i / 60;
				int hour = minute / 60;
				int second = i % 60;
				minute %= 60;
				
				if ("liveAudio".equals(type)){
					durationTextView.setText("--:--:--");
				}else{
					durationTextView.setText(String.format("%02d:%02d:%02d", hour,
							minute, second));
				}
				vv.start();
				bn3.setImageResource(R.drawable.pause);
				hideControllerDelay();
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);// 更改进度
				// The loading overlay is hidden only once the stream is prepared, so it stays up
				// during buffering or after an error.
				layout.setVisibility(View.GONE);
			}
		});
		//播放列表 
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer arg0) {
				
				// With an empty playList, the increment from -1 gives 0, which is not below 0, so
				// the activity finishes.
				int n = playList.size();
                isOnline = false;
                position++;
                if (position < n) {
                	arg0.stop();
                	vv.setVideoPath(playList.get(position).path);
                }
                else{
                	vv.stopPlayback();
                	finish();
                }
			}
		});
	}
	
	/**
	 * Request 0 with RESULT_OK switches the source: a CHOOSE index picks a local playList entry,
	 * otherwise CHOOSE_URL is played as an online source. Both set isChangedVideo so onResume does
	 * not seek the new source to the old position.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        if (requestCode == 0 && resultCode == RESULT_OK) {
        	vv.stopPlayback();
            int result = data.getIntExtra("CHOOSE", -1);
            Log.d("RESULT", "" + result);
            if (result != -1) {
            	isOnline = false;
            	isChangedVideo = true;
                vv.setVideoPath(playList.get(result).path);
                position = result;
            }
            else {
            	String url = data.getStringExtra("CHOOSE_URL");
                if (url != null) {
                	vv.setVideoPath(url);
                	isOnline = true;
                	isChangedVideo = true;
                }
            }
        }else{
        	// Any other result reaches super, and request 5, the share screen, also restarts the
        	// web audio.
        	if(requestCode==5){
        		//分享返回
        		webView.loadUrl("javascript:playAudio()");//分享后继续播放音频
        	}
        	super.onActivityResult(requestCode, resultCode, data);
        }
    } 
	
	// 手势操作
	public boolean onTouchEvent(MotionEvent event) {
		// Events the gesture detector does not consume fall back to the default Activity handling.
		boolean result = mGestureDetector.onTouchEvent(event);

		if (!result) {
			if (event.getAction() == MotionEvent.ACTION_UP)// 点击上传时
			{

			}
			result = super.onTouchEvent(event);

		}

		return result;
	}

	// 配置变化时调用
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onPause() {
		// The position is read before pausing; a 0 position is not written, so a value saved
		// earlier is kept.
		audioplayedTime = vv.getCurrentPosition();
		vv.pause();
		if("audio".equals(type)){
			bn3.setImageResource(R.drawable.play);
		    }
		if(audioplayedTime != 0){
			   SharedPreferences.Editor editor = preferences.edit();
		       editor.putInt("audioplayedTime" + programId, audioplayedTime);
		       editor.commit();
		}
		
		super.onPause();

	}

	// 获取audioplayedTime时间
	protected void onResume() {
		// Only when nothing is held in memory is the saved value read, e.g. after the activity was
		// recreated.
		if(audioplayedTime == 0){
			audioplayedTime = preferences.getInt("audioplayedTime" + programId, 0);
			System.out.println("----------------------"+audioplayedTime);
		}
		
		// Consumes isChangedVideo once: after a source switch this resume leaves the new source
		// alone and clears the flag.
		if (!isChangedVideo&& type.equals("audio")) {
			//do not change video source
				vv.seekTo(audioplayedTime);
				vv.start();

		} else {
			isChangedVideo = false;
		}

		// Restores the pause icon whenever the player is running after resume.
		if(vv.isPlaying()){
			bn3.setImageResource(R.drawable.pause);
			hideControllerDelay();
		}

		Log.d("REQUEST", "NEW AD !");
		super.onResume();
	}

	protected void onDestroy() {
		// Dismiss the popup window

		if (extralWindow.isShowing()) {
			extralWindow.dismiss();
		}
		myHandler.removeMessages(PROGRESS_CHANGED);
		myHandler.removeMessages(HIDE_CONTROLER);

		if (vv.isPlaying()) {
			vv.stopPlayback();
		}
		playList.clear();
		super.onDestroy();
	}

	// 获取屏幕大小
	private void getScreenSize() {
		 Display display = getWindowManager().getDefaultDisplay();
	        // Display size in pixels, stored in the static fields that size the popup and the
	        // video.
	        screenHeight=display.getHeight();
	        screenWidth=display.getWidth();
	        Rect rect= new Rect();
	        View view = getWindow().getDecorView();
	         view.getWindowVisibleDisplayFrame(rect);
	}

	// 隐藏播放控制层
	private void hideController() {
	}
	private void beginhideController() {
		// Shrinks the popup to zero size instead of dismissing it, so showController can bring it
		// back with update alone.
		extralWindow.update(0, 0, 0, 0);
	}
	private void hideControllerDelay() {
	}

	// 显示播放控制层
	private void showController() {
		System.out.println("screenWidth:"+screenWidth+"   screenHeight: "+screenHeight);
		// Covers the whole screen from the origin and marks the controller as shown.
		extralWindow.update(0, 0, screenWidth, screenHeight);
		isControllerShow = true;
	}

	private void cancelDelayHide() {
	}

	private void setVideoScale(int flag) {
		vv.getLayoutParams();

		switch (flag) {
		case SCREEN_DEFAULT:// 按视频比例适应屏幕
			int videoWidth = vv.getVideoWidth();
			int videoHeight = vv.getVideoHeight();
			int mWidth = screenWidth;
			int mHeight = screenHeight;
			if (videoWidth > 0 && videoHeight > 0) {
				// Fits the video inside the screen keeping its ratio. Example: screen 1280x720,
				// video 640x480: 640*720=460800 < 1280*480=614400, so mWidth=720*640/480=960,
				// giving 960x720. An unknown (zero) video size keeps the full screen size.
				if (videoWidth * mHeight > mWidth * videoHeight) {
					mHeight = mWidth * videoHeight / videoWidth;
				} else if (videoWidth * mHeight < mWidth * videoHeight) {
					mWidth = mHeight * videoWidth / videoHeight;
				}
			}
			vv.setVideoScale(mWidth, mHeight);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		// Full mode only sets the fullscreen window flag; the video size is left as it was.
		case SCREEN_FULL:
			Log.d(TAG, "screenWidth: "+screenWidth+" screenHeight: "+screenHeight);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏通知和标题
			break;
		}

	}

	/**
	 * One playList entry; onCompletion and onActivityResult pass its path to setVideoPath.
	 */
	public class MovieInfo {
		String displayName = null;
		String path = null;
	}
	
	/**
	 * Sends a blocking, UTF-8 form-encoded POST and returns the body as a stream. The body is
	 * buffered in memory so getResponseText can read it and the returned stream still holds the
	 * content.
	 */
	public InputStream doPost(String url, List<BasicNameValuePair> postData)throws ClientProtocolException, IOException {
		DefaultHttpClient client = new DefaultHttpClient();//HTTP客户端的默认实现
		HttpPost httpPost = new HttpPost(url);//POST请求方式 
		UrlEncodedFormEntity ufEntity = new UrlEncodedFormEntity(postData,
				"UTF-8");//参数集合和编码, 将参数按照UTF-8标准转换成字节，是URL数据类型。  
		httpPost.setEntity(ufEntity);
		HttpResponse response = client.execute(httpPost);//实现这个接口返回响应
		HttpEntity entity = new BufferedHttpEntity(response.getEntity());// 返回响应内容的实体，留在内存里，日志读过后仍可返回
		response.setEntity(entity);
		InputStream inputStream = entity.getContent();//获取请求中的文件输入流，
		getResponseText(response);	//将请求返回结果显示到后台
		return inputStream;//以输入流的方式返回
	}
	
	// 将请求返回结果显示到后台
	public static String getResponseText(HttpResponse response) {
		String reuslt = null;//响应结果
		HttpEntity entity = response.getEntity();
		try {
			InputStream is = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));//读取数据第一步   
			StringBuffer sb = new StringBuffer();
			String text;

			while ((text = reader.readLine()) != null) {//如果不为空
				sb.append(text);
			}

			reuslt = sb.toString();//响应结果
			System.out.println("reuslt---->" + reuslt);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return reuslt;

	}

}
