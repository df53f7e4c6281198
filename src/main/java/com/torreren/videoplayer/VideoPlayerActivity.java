/*
 * Plays one video, chosen by the starting intent, under a popup control bar that holds the title,
 * a seek bar, elapsed and total time, and five buttons, laid over the VideoView. myHandler drives
 * the bar. PROGRESS_CHANGED reposts itself every 100 ms to refresh the seek, buffer and time
 * fields, while HIDE_CONTROLER messages, posted with a delay and removed by cancelDelayHide,
 * shrink the popup to zero size. The buttons open list, comment and share screens under request
 * code 0, toggle play and pause, and add or remove a favorite through POST requests whose replies
 * update scid. onPause stores the position under a per-program preference key and onResume seeks
 * back to it, while the static playList supplies the next item on completion.
 */
package com.torreren.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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

import io.vov.vitamio.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.apache.http.protocol.HTTP;

/**
 * 视频播放器
 */
public class VideoPlayerActivity extends Activity {

    private static final String TAG = "VideoPlayerActivity";

    /**
     * True when the source came from intent data or a chosen URL. While it is true the progress
     * message draws the buffered share as secondary progress. It is cleared on error, on
     * completion and when a playlist entry is picked.
     */
    private boolean isOnline = false;
    // 标示已经更改了播放视频
    private boolean isChangedVideo = false;

    /**
     * Static, so it outlives any one activity instance. onCompletion and onActivityResult index
     * into it through position, and onDestroy empties it.
     */
    public static LinkedList<MovieInfo> playList = new LinkedList<MovieInfo>();
    private Uri videoListUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * The package's own VideoView class, which offers setVideoScale and a size-change hook used
     * below.
     */
    private VideoView vv = null;

    // 进度条
    private SeekBar seekBar = null;

    // 显示持续时间
    private TextView durationTextView = null;

    // 已经播放时间
    private TextView playedTextView = null;

    private GestureDetector mGestureDetector = null;
    private Uri uri = null;
    /**
     * Popup buttons: bn1 opens the program or history list, bn2 toggles the favorite, bn3 plays or
     * pauses, bn4 shares and bn5 comments.
     */
    private ImageButton bn1 = null;
    private ImageButton bn2 = null;
    private ImageButton bn3 = null;
    private ImageButton bn4 = null;
    private ImageButton bn5 = null;
    /**
     * Sits in the main layout, not the popup, so it stays usable while the popup is collapsed.
     */
    private ImageButton finish = null;

    // 当前播放的影片地址
    private String url = null;
    private String programId = null;
    private String name = null;
    private String customerId = null;
    /**
     * "-1" means the program is not a favorite. Any other value is the id the server returned, and
     * it is used to delete the favorite.
     */
    private String scid = null; // 收藏信息的ID
    /**
     * The code compares it with "liveVideo" and "video". Live streams get no duration, no seeking
     * display and no pause from bn3.
     */
    private String type = null;
    /**
     * Position in milliseconds. Zero means nothing is held in memory, so onResume falls back to
     * the saved preference.
     */
    private int playedTime;

    private TextView loadTextView = null;
    private ProgressBar progressBar = null;
    /**
     * Loading overlay holding loadTextView and progressBar. onPrepared sets it to GONE.
     */
    private LinearLayout layout = null;

    private LinearLayout extra = null;
    private View extralView = null;
    /**
     * Control bar window. It is created without a size and is resized with update() rather than
     * being dismissed and shown again.
     */
    private PopupWindow extralWindow = null;

    /**
     * Tracks whether the popup is at full screen size. hideController clears it and showController
     * sets it.
     */
    private boolean isControllerShow = true;
    private boolean isPaused = false;
    private boolean isFullScreen = false;

    private static boolean backFromAD = false;
    /**
     * Index into playList of the item now playing. onCreate sets it to -1, so the first completion
     * moves it to 0.
     */
    private static int position = 0;

    private static final int PROGRESS_CHANGED = 0;
    private static final int HIDE_CONTROLER = 1;

    private static final int SCREEN_FULL = 0;
    private static final int SCREEN_DEFAULT = 1;

    /**
     * Delay in milliseconds before a HIDE_CONTROLER message collapses the controller.
     */
    private static final int TIME = 5000;

    private static int screenWidth = 0;
    /**
     * Filled by getScreenSize and used both as the popup size in showController and as the bounds
     * in setVideoScale.
     */
    private static int screenHeight = 0;
    private SharedPreferences preferences;

    /**
     * External storage root path, read once when the class loads.
     */
    public static String SCREEN_SHOTS_LOCATION = Environment.getExternalStorageDirectory().getPath();

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.d("OnCreate", getIntent().toString());

        setContentView(R.layout.videomain);

        TelephonyManager mTelephonyMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        String model = android.os.Build.MODEL;
        System.out.println(model);
        preferences = getSharedPreferences("torreren", MODE_PRIVATE);
        layout = (LinearLayout)findViewById(R.id.layout4);
        finish = (ImageButton) findViewById(R.id.button1);
        loadTextView = (TextView) findViewById(R.id.load);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        url = getIntent().getStringExtra("url");
        programId = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        customerId = getIntent().getStringExtra("customerId");
        type = getIntent().getStringExtra("type");
        scid = getIntent().getStringExtra("scid");
        // With no usable url extra, a fixed default stream is played.
        if (url == null || url.trim().equals("")) {
            url = "http://203.0.113.20/webmedia/sdtv/redianxiu/0605/1_1.mp4";
        } else if (url.endsWith(".mp4") || url.endsWith(".mp3")) {
            url = url.replace("rtsp:", "http:");
        }
        position = -1;
        String shortName = name;
        // The name extra is required here, because name.length() dereferences it.
        if (name.length() > 12) {
            shortName = name.substring(0, 12) + "...";
        }

        String loadingName = name;
        // Names longer than 8 characters are cut for the loading text, so a 10-character name
        // shows its first 8 characters plus "...".
        if (name.length() > 8) {
            loadingName = name.substring(0, 8) + "...";
        }

        loadTextView.setText(String.format("%s", "正在加载：" + loadingName));

        finish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops playback and returns RESULT_OK with an empty intent. The saved position
                // and the server visit record are left untouched.
                vv.stopPlayback();

                Intent mIntent = new Intent();
                VideoPlayerActivity.this.setResult(RESULT_OK, mIntent);
                finish();
            }
        });

        extralView = getLayoutInflater().inflate(R.layout.extral, null);
        extralWindow = new PopupWindow(extralView);

        durationTextView = (TextView) extralView.findViewById(R.id.duration);
        playedTextView = (TextView) extralView.findViewById(R.id.has_played);

        TextView title = (TextView) extralView.findViewById(R.id.title);
        title.setText(String.format("%s", name));
        // The SDK string is parsed as an int. On API level 10 and below the title is forced to one
        // line with an end ellipsis.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) <= 10) {
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
        }

        extra = (LinearLayout) extralView.findViewById(R.id.extra);
        ImageButton backButton = (ImageButton) extralView.findViewById(R.id.back);
        // Back clears the saved position, closes the popup and any open VideoListActivity, reports
        // the visit, and then finishes with a result.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                // The saved position is reset so the next open of this video does not resume at
                // its offset.
                editor.putInt("playedTime" + programId, 0);
                editor.commit();

                if (extralWindow != null && extralWindow.isShowing()) {
                    extralWindow.dismiss();
                }

                // Closes the list screen too, so that going back does not land on it.
                if (VideoListActivity.instance != null) {
                    VideoListActivity.instance.finish();
                }

                vv.stopPlayback();

                //退出时更新最后访问记录
                List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
                // The cls value selects the server action. This request updates the customer's
                // last visit for this program.
                postData.add(new BasicNameValuePair("cls", "CustomerVisit_updateLastVisit"));
                postData.add(new BasicNameValuePair("customerId", customerId));
                postData.add(new BasicNameValuePair("contentType", type));
                postData.add(new BasicNameValuePair("programId", programId));
                postData.add(new BasicNameValuePair("is_plus_pv", "false"));


                HttpConnection conn = new HttpConnection();

                String url = "http://s.media.example/ajax/DealRequest.do";

                // The reply is ignored, and the activity finishes right after posting without
                // waiting for it.
                conn.post(url, postData, new HttpConnection.CallbackListener() {
                    @Override
                    public void callBack(String reponse) {

                    }
                });


                Intent mIntent = new Intent();
                mIntent.putExtra("result", "My name is testuser");
                VideoPlayerActivity.this.setResult(RESULT_OK, mIntent);
                finish();
            }
        });

        // A tap on the loading overlay collapses the controller and drops any pending hide.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDelayHide();
                hideController();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
        extra.setFocusable(true);
        extra.setClickable(true);
        // Reacts only while the popup is showing. A tap on its extra area collapses it.
        extra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (extralWindow != null && extralWindow.isShowing()) {
                    cancelDelayHide();
                    hideController();
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        });

        bn1 = (ImageButton) extralView.findViewById(R.id.button1);
        bn2 = (ImageButton) extralView.findViewById(R.id.button2);
        bn3 = (ImageButton) extralView.findViewById(R.id.button3);
        bn4 = (ImageButton) extralView.findViewById(R.id.button4);
        bn5 = (ImageButton) extralView.findViewById(R.id.button5);

        vv = (VideoView) findViewById(R.id.vv);

        // Runs once, when the main queue first goes idle after layout, because showAtLocation
        // needs vv attached to a window. Returning false removes the handler. The
        // hideControllerDelay and cancelDelayHide pair cancel each other out, so one
        // HIDE_CONTROLER stays pending, TIME ms away. beginhideController shrinks the popup but
        // leaves isControllerShow true.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                if (extralWindow != null && vv.isShown()) {
                    extralWindow.showAtLocation(vv, Gravity.TOP|Gravity.LEFT, 0, 0);
                }
                beginhideController();
                hideControllerDelay();
                cancelDelayHide();
                myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
                return false;
            }
        });

        vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                // On error the loading text becomes a timeout notice, and isOnline is cleared so
                // the buffer bar reads zero.
                vv.stopPlayback();
                isOnline = false;
                progressBar.setVisibility(View.INVISIBLE);
                loadTextView.setText(String.format("%s", "加载超时，请返回重试！"));
                return false;
            }
        });

        // The favorite icon follows scid: "-1" shows the add state and anything else shows the
        // added state.
        if ("-1".equals(scid)) {
            bn2.setImageResource(R.drawable.scb);
        } else {
            bn2.setImageResource(R.drawable.yscb);
        }

        if ("liveVideo".equals(type)) {
            bn1.setImageResource(R.drawable.jmdb);
        } else {
            bn1.setImageResource(R.drawable.wqjmb);
        }

        // 设置url播放
        uri = getIntent().getData();

        // Intent data, when present, is given to the view as a URI and marks the source online.
        // The setVideoPath(url) call further down is made after this one.
        if (uri != null) {
            vv.stopPlayback();
            vv.setVideoURI(uri);
            isOnline = true;
            bn3.setImageResource(R.drawable.pause);
        } else {
            bn3.setImageResource(R.drawable.play);
        }

        // Whenever the video size changes, the view is rescaled to fit the screen with its aspect
        // kept.
        vv.setMySizeChangeLinstener(new VideoView.MySizeChangeLinstener() {

            @Override
            public void doMyThings() {
                setVideoScale(SCREEN_DEFAULT);
            }
        });

        // 节目单或往期节目
        bn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.setClass(VideoPlayerActivity.this, VideoListActivity.class);
                Bundle myBundle = new Bundle();
                if ("liveVideo".equals(type)) {
                    myBundle.putString("name", VideoPlayerActivity.this.name);
                    myBundle.putString("function", "program");
                    myBundle.putString("id", programId);
                    myBundle.putString("customerId", customerId);
                    myBundle.putString("type", type);

                    myIntent.putExtras(myBundle);
                    startActivityForResult(myIntent, 0);
                } else {
                    myBundle.putString("name", "往期节目");
                    myBundle.putString("function", "history_program");
                    myBundle.putString("id", programId);
                    myBundle.putString("customerId", customerId);
                    myBundle.putString("type", type);

                    myIntent.putExtras(myBundle);
                    startActivityForResult(myIntent, 0);
                }
                hideController();
                cancelDelayHide();
            }
        });

        // 评论
        bn5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.setClass(VideoPlayerActivity.this, CommentActivity.class);
                Bundle myBundle = new Bundle();
                myBundle.putString("name", "评论");
                myBundle.putString("function", "comment");
                myBundle.putString("id", programId);
                myBundle.putString("customerId", customerId);
                myBundle.putString("type", type);

                myIntent.putExtras(myBundle);
                startActivityForResult(myIntent, 0);
                hideController();
                cancelDelayHide();
            }
        });

        // 分享
        bn4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.setClass(VideoPlayerActivity.this, ShowVideoActivity.class);

                Bundle myBundle = new Bundle();
                myBundle.putString("name", "分享");
                myBundle.putString("programname", VideoPlayerActivity.this.name);
                myBundle.putString("function", "share");
                myBundle.putString("customerId", customerId);
                myBundle.putString("id", programId);
                myBundle.putString("type", type);

                myIntent.putExtras(myBundle);
                startActivityForResult(myIntent, 0);
                hideController();
                cancelDelayHide();
            }
        });

        // Pausing happens only for type "video". isPaused flips on every click, and when it was
        // true the view is restarted and a hide is scheduled.
        bn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelDelayHide();
                if (isPaused) {
                    // 开始播放，设置按钮为暂停
                    vv.start();
                    bn3.setImageResource(R.drawable.pause);
                    hideController();
                    hideControllerDelay();
                } else {
                    // 只有点播的视频能够暂停
                    if("video".equals(type)) {
                        vv.pause();
                        // 暂停播放,设置按钮为播放
                        bn3.setImageResource(R.drawable.play);
                    }
                }

                isPaused = !isPaused;
            }

        });

        // 收藏
        bn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               if ("-1".equals(scid)) {
                    List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
                   postData.add(new BasicNameValuePair("cls", "Collection_add"));
                   postData.add(new BasicNameValuePair("customerId", customerId));
                   postData.add(new BasicNameValuePair("programType", type));
                   postData.add(new BasicNameValuePair("programId", programId));
                   postData.add(new BasicNameValuePair("is_plus_pv", "false"));


                   HttpConnection conn = new HttpConnection();

                    String url = "http://s.media.example/ajax/DealRequest.do";

                     conn.post(url, postData, new HttpConnection.CallbackListener() {
                       @Override
                       public void callBack(String response) {
                           // The reply text "fail" marks a failed request. Any other reply is
                           // parsed, and code 100 means success.
                           if (response != "fail") {
                               Map<String, String> returnmap = new HashMap<String, String>();
                               try {
                                   // 返回收藏的id
                                   returnmap = PullParseService.getScDatas(response);
                                   if (returnmap.get("code") == null) {
                                       Toast.makeText(VideoPlayerActivity.this, "服务器连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                   } else if (Integer.parseInt(returnmap.get("code")) == 100) {
                                       // The new collection id becomes scid, so the next click
                                       // takes the delete branch.
                                       scid = returnmap.get("customerCollectionId");
                                       final Toast toast = Toast.makeText(getApplicationContext(),
                                               "收藏成功", Toast.LENGTH_SHORT);
                                       toast.setGravity(vv.getTop(), 0, 20);
                                       toast.show();
                                       bn2.setImageResource(R.drawable.yscb);
                                   } else {
                                       Toast.makeText(VideoPlayerActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                                   }
                               } catch (Exception e) {
                                   // A parse failure, including a non-numeric code, is reported
                                   // the same way as a refused add.
                                   Toast.makeText(VideoPlayerActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                                   e.printStackTrace();
                               }

                           } else {
                               Toast.makeText(VideoPlayerActivity.this, "服务器连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                           }
                       }
                   });

               } else {
                   List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
                   postData.add(new BasicNameValuePair("cls", "Collection_delete"));
                   // Deletes by the stored collection id. On success scid returns to "-1", so the
                   // next click adds again.
                   postData.add(new BasicNameValuePair("customerCollectionIds", scid));
                   postData.add(new BasicNameValuePair("is_plus_pv", "false"));

                   HttpConnection conn = new HttpConnection();

                   String url = "http://s.media.example/ajax/DealRequest.do";

                   conn.post(url, postData, new HttpConnection.CallbackListener() {
                       @Override
                       public void callBack(String response) {
                           if (response != "fail") {
                               Map<String, String> returnmap = new HashMap<String, String>();
                               try {
                                   returnmap = PullParseService.getScDatas(response);
                                   if (returnmap.get("code") == null) {
                                       Toast.makeText(VideoPlayerActivity.this, "服务器连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                   } else if (Integer.parseInt(returnmap.get("code")) == 100) {
                                       scid = "-1";
                                       final Toast toast = Toast.makeText(getApplicationContext(),
                                               "取消收藏", Toast.LENGTH_SHORT);
                                       toast.setGravity(vv.getTop(), 0, 20);
                                       toast.show();

                                       bn2.setImageResource(R.drawable.scb);

                                   } else {
                                       Toast.makeText(VideoPlayerActivity.this, "取消收藏失败", Toast.LENGTH_LONG).show();
                                   }
                               } catch (Exception e) {
                                   Toast.makeText(VideoPlayerActivity.this, "取消收藏失败", Toast.LENGTH_LONG).show();
                                   e.printStackTrace();
                               }

                           } else {
                               Toast.makeText(VideoPlayerActivity.this, "服务器连接异常，请稍后再试", Toast.LENGTH_LONG).show();
                           }
                       }
                   });

               }
            }

        });
        
        // Its max is set to the duration in ms in onPrepared, so progress values are positions in
        // ms. Only user drags seek. Touching the bar holds the hide timer, and releasing the bar
        // restarts it at TIME.
        seekBar = (SeekBar) extralView.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                if (fromUser) {
                    vv.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                myHandler.removeMessages(HIDE_CONTROLER);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
            }
        });

        // 获取屏幕宽高
        getScreenSize();

        // Double tap switches between full and default scale. Single tap shows the controller or
        // hides it. Long press toggles pause for any type, and it shows the controller while
        // paused.
        mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isFullScreen) {
                    setVideoScale(SCREEN_DEFAULT);
                } else {
                    setVideoScale(SCREEN_FULL);
                }

                isFullScreen = !isFullScreen;
                Log.d(TAG, "onDoubleTap");
                // Calling showController again resizes the popup to the current screen size after
                // the scale change.
                if (isControllerShow) {
                    showController();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                System.out.println(getCurrentFocus());
                if (!isControllerShow) {
                    showController();
                    hideControllerDelay();
                } else {
                    cancelDelayHide();
                    hideController();
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

                if (isPaused) {
                    // 开始播放，设置按钮为暂停
                    vv.start();
                    bn3.setImageResource(R.drawable.pause);
                    cancelDelayHide();
                    hideControllerDelay();
                } else {
                    vv.pause();
                    // 暂停播放,设置按钮为播放
                    bn3.setImageResource(R.drawable.play);
                    cancelDelayHide();
                    showController();
                }

                isPaused = !isPaused;
            }
        });

        // 播放指定地址
        vv.setVideoPath(url);

        // Total time comes from the duration in ms: 3725000 becomes 3725 s, which is shown as
        // 01:02:05. The progress loop starts here, and the first automatic hide waits 50000 ms
        // instead of TIME.
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                if ("liveVideo".equals(type)) {
                    // 直播
                    durationTextView.setText("--:--:--");
                } else {
                    // 设置持续时间
                    int duration = vv.getDuration();
                    Log.d("onCompletion", "" + duration);
                    seekBar.setMax(duration);

                    duration = duration / 1000;
                    int hour = duration / (60 * 60);
                    int minute = (duration / 60) % 60;
                    int second = duration % 60;
                    durationTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                }

                // 设置按钮图片
                bn3.setImageResource(R.drawable.pause);
                showController();

                // Starts the self-repeating progress refresh in myHandler.
                myHandler.sendEmptyMessage(PROGRESS_CHANGED);
                layout.setVisibility(View.GONE);
                myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 50000);

                vv.start();

            }
        });

        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                // position was -1 at start, so the first completion tries index 0. With 3 entries,
                // finishing index 2 moves position to 3, which is not below 3, so the activity
                // ends.
                int max = playList.size();

                isOnline = false;
                position++;
                if (position < max) {
                    // 播放列表中的下一个
                    mp.stop();
                    // The next item loads through setVideoPath, and the prepare listener starts
                    // it.
                    vv.setVideoPath(playList.get(position).path);
                } else {
                    //播放完毕
                    vv.stopPlayback();
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 returns either a playlist index in "CHOOSE" (-1 when absent) or a stream
        // address in "CHOOSE_URL"; onResume then plays the new source from its start.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            vv.stopPlayback();
            // -1 is the default when "CHOOSE" is missing, which sends control to the URL branch.
            // Any other value must be a valid playList index.
            int result = data.getIntExtra("CHOOSE", -1);
            if (result != -1) {
                isOnline = false;
                // isChangedVideo makes the onResume that follows start from the beginning instead
                // of seeking to the saved position.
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

    /**
     * Created on the UI thread, so its messages run there and can touch views directly.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case PROGRESS_CHANGED:
                if (isOnline) {
                    int bufferPercentage = vv.getBufferPercentage();
                    // The buffer percent is scaled to the bar's ms range: 40% of a 600000 max
                    // gives 240000.
                    seekBar.setSecondaryProgress(bufferPercentage * seekBar.getMax() / 100);
                } else {
                    seekBar.setSecondaryProgress(0);
                }

                if ("liveVideo".equals(type)) {
                    // 直播
                    playedTextView.setText("00:00:00");
                } else {
                    // Position in ms feeds both the bar and the label. 65000 shows as "00:01:05/",
                    // and the trailing slash sits before the total-time field.
                    int i = vv.getCurrentPosition();
                    seekBar.setProgress(i);
                    i = i / 1000;

                    int hour = i / (60 * 60);
                    int minute = (i / 60) % 60;
                    int second = i % 60;

                    playedTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second)
                            + "/");
                }
                // Reposts itself every 100 ms. The loop stops only when onDestroy removes the
                // pending message.
                sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
                break;

            case HIDE_CONTROLER:
                hideController();
                break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches go to the gesture detector first. The default handling runs only when no gesture
        // consumed the event.
        boolean result = mGestureDetector.onTouchEvent(event);

        if (!result) {
            result = super.onTouchEvent(event);
        }

        return result;
    }

    /**
     * 横竖屏切换的时候调用
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a rotation the screen size is read again, and a visible controller is hidden and
        // shown to take the new size, with the hide timer restarted.
        getScreenSize();

        if (isControllerShow) {
        	cancelDelayHide();
            hideController();
            showController();
            hideControllerDelay();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {

        // The position is taken before pausing. A zero position is not written, so an earlier
        // saved value survives.
        playedTime = vv.getCurrentPosition(); // 记录本次播放的视频以及已经播放的时间，然后用到下次播放时接着播放
        vv.pause();
        if (playedTime != 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("playedTime" + programId, playedTime);
            editor.commit();
        }
        bn3.setImageResource(R.drawable.play);
        super.onPause();
    }

    @Override
    protected void onResume() {

        // A value of 0 in the field means no position was kept in memory, so the last saved one is
        // read. Each video keeps its own "playedTime" key, named with its id.
        if (playedTime == 0) {
            playedTime = preferences.getInt("playedTime" + programId, 0);
        }

        // type must be non-null here. A switched video or any non-"video" type starts without
        // seeking.
        if (isChangedVideo || (!type.equals("video"))) {
            // 如果更换了电影就直接播放
            vv.start();
            bn3.setImageResource(R.drawable.pause);
            isChangedVideo = false;
        } else {
            // Resumes the same video at the remembered ms offset.
            vv.seekTo(playedTime);
            vv.start();
        }

        if(vv.isPlaying()) {
            bn3.setImageResource(R.drawable.pause);
            hideControllerDelay();
        }


        Log.d("REQUEST", "NEW AD !");

        // Forces landscape whenever the activity resumes in another orientation.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        if (extralWindow.isShowing()) {
            extralWindow.dismiss();
        }

        // Removing both codes stops the 100 ms progress loop and any pending hide, before the
        // views go away.
        myHandler.removeMessages(PROGRESS_CHANGED);
        myHandler.removeMessages(HIDE_CONTROLER);

        if(vv.isPlaying()) {
            vv.stopPlayback();
        }

        // Empties the static list shared with other screens, so it starts empty the next time.
        playList.clear();
        super.onDestroy();
    }

    // 获取屏幕宽高
    private void getScreenSize() {
        // Screen size is read in pixels from the default display.
        Display display = getWindowManager().getDefaultDisplay();

        screenHeight = display.getHeight();
        screenWidth = display.getWidth();

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
    }

    private void hideController() {
        System.out.println("hideController");

        // Shrinking the popup to 0x0 keeps it attached to the window, so showController can
        // restore it with update() alone.
        extralWindow.update(0, 0, 0, 0);
        isControllerShow = false;
    }

    /**
     * Same collapse as hideController, but isControllerShow is left unchanged.
     */
    private void beginhideController() {
        extralWindow.update(0, 0, 0, 0);
    }

    private void hideControllerDelay() {
        myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
    }

    private void showController() {
        System.out.println("screenWidth:" + screenWidth + "   screenHeight: " + screenHeight);
        // The popup covers the whole screen when shown, using the size from the last getScreenSize
        // call.
        extralWindow.update(0, 0, screenWidth, screenHeight);
        isControllerShow = true;
    }

    private void cancelDelayHide() {
        myHandler.removeMessages(HIDE_CONTROLER);
    }

    /**  
    * 设置屏幕的宽和高
    */
    private void setVideoScale(int flag) {

        vv.getLayoutParams();

        switch (flag) {
        case SCREEN_FULL:
            Log.d(TAG, "screenWidth: " + screenWidth + " screenHeight: " + screenHeight);
            // 不设置就能全屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            break;

        case SCREEN_DEFAULT:
            int videoWidth = vv.getVideoWidth();
            int videoHeight = vv.getVideoHeight();
            int mWidth = screenWidth;
            int mHeight = screenHeight;
            // An unknown size (zero or less) leaves the full screen size unchanged.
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
     * 本地视频获取
     */
    private void getVideoFile(final LinkedList<MovieInfo> list, File file) {

        file.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {

                String tmp = file.getName();
                // The extension starts at the first dot, so "clip.final.mp4" gives ".final.mp4",
                // which does not match. Names with a dot are never treated as folders to descend
                // into.
                int point = tmp.indexOf('.');
                if (point != -1) {
                    String str = tmp.substring(point);
                    if (str.equalsIgnoreCase(".mp4")
                            || str.equalsIgnoreCase(".3gp")) {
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

    // 视频实体
    public class MovieInfo {

        String displayName;
        String path;

    }

    /**
     * 发出Http POST请求
     */
    public InputStream doPost(String url, List<BasicNameValuePair> postData)
            throws ClientProtocolException, IOException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        UrlEncodedFormEntity ent = new UrlEncodedFormEntity(postData, HTTP.UTF_8);
        httpPost.setEntity(ent);
        HttpResponse response = httpClient.execute(httpPost);
        // The body is kept in memory, so the text read below for the log leaves the returned
        // stream whole.
        HttpEntity entity = new BufferedHttpEntity(response.getEntity());
        response.setEntity(entity);
        InputStream in = entity.getContent();

        // Reads the body for logging. Its returned text is not used here.
        getResponseText(response);

        return in;
    }

    /**
     * Reads every line and joins them without separators, so a body "a\nb" returns "ab". The
     * reader uses the platform charset, and the method returns null if reading throws.
     */
    public static String getResponseText(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        String reuslt = null;
        try {
            InputStream in = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer strBuffer = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                strBuffer.append(line);
            }
            reuslt = strBuffer.toString();
            System.out.println("reuslt---->" + reuslt);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return reuslt;
    }

}
