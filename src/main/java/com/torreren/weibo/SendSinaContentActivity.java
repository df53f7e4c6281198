/*
 * Builds a share message for a program from Intent extras and lets the user edit it under a
 * 128-character cap. It posts the message to statuses/update.json on the Weibo SDK server through
 * AsyncWeiboRunner. onCreate picks a reading, watching or listening phrasing from programType,
 * chooses a share link, and wires the close, text-change and send handlers. Send appends the link
 * and calls update, which builds the POST parameters and starts the request with this activity as
 * listener. Results come back through onComplete, onIOException or onError, each of which shows a
 * toast on the main thread; onComplete also finishes any open SinaWebViewActivity and
 * ShowActivity, then this activity.
 */
package com.torreren.weibo;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import io.vov.vitamio.R;

import java.io.IOException;
import java.net.MalformedURLException;

public class SendSinaContentActivity extends Activity implements AsyncWeiboRunner.RequestListener{
	private TextView title = null;
	private static final String TAG = "SendContent";
	private ImageButton back;
	private TextView length;
	private Button mSend;

	private EditText content;
	public static final int RESULT_CODE = 2;
	private String weibocontent;
	String response;
	TAPI tAPI;
	UserAPI userAPI;
	Weibo mWeibo;

	final int MAX_LENGTH = 128;
	private String shareurl;

	private String programId = null;
	private String programType = null;
	private String name = null;
	private String customerId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sendcontent);
		// Any ShowActivity still open is finished as soon as this screen is created.
		if(ShowActivity.instance != null)
			ShowActivity.instance.finish();
		this.title = (TextView) this.findViewById(R.id.title);
		this.title.setText(String.format("%s", "分享到新浪微博"));
		customerId = getIntent().getStringExtra("customerId");
		programId = getIntent().getStringExtra("programId");
		programType = getIntent().getStringExtra("programType");
		String sendcontent;
		name = getIntent().getStringExtra("name");
		// A missing "name" extra falls back to a fixed name, so the message never reads "null".
		if (name == null) {
			name = "山东网络台";
		}

		// "book" gives the reading phrasing, "liveVideo" or "video" the watching phrasing, and
		// anything else, null included, the listening phrasing; equals on the literal keeps a null
		// type from failing.
		if ("book".equals(programType)) {
			sendcontent = "我正在#山东网络台#阅读《" + name + "》，想与你分享！";
		} else if ("liveVideo".equals(programType)
				|| "video".equals(programType)) {
			sendcontent = "我正在#山东网络台#观看《" + name + "》，想与你分享！";
		} else {
			sendcontent = "我正在#山东网络台#收听《" + name + "》，想与你分享！";
		}

		// Both id and type are needed for the program-specific link; otherwise the generic index
		// link is used.
		if (programId != null && programType != null) {
			shareurl = "http://s.tvshare.example/wapts/su.jsp?pId=" + programId
					+ "&pt=" + programType;
		} else {
			shareurl = "http://s.tvshare.example/sdmp/wapts/jsp/index/index.jsp";
		}
		// Handed to AsyncWeiboRunner in update, while Weibo.getAppKey() supplies the "source"
		// parameter.
		mWeibo = Weibo.getInstance();
		ImageButton iButton = (ImageButton) findViewById(R.id.close);
		ImageButton share = (ImageButton) findViewById(R.id.send);

		iButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closing dismisses the web view and show screens through their static instance
				// fields, then this one.
				if (SinaWebViewActivity.instance != null)
					SinaWebViewActivity.instance.finish();
				if(ShowActivity.instance != null){
					ShowActivity.instance.finish();
				}
				SendSinaContentActivity.this.finish();
			}
		});

		this.length = (TextView) this.findViewById(R.id.length);
		this.content = (EditText) this.findViewById(R.id.editText1);
		this.content.setText(sendcontent);
		this.weibocontent = this.content.getEditableText().toString();
		this.content.setSelection(this.weibocontent.length());
		// "%2d" pads counts below 10 with a leading space, e.g. 7 shows as " 7".
		this.length.setText(String.format("%2d", this.content
				.getEditableText().length()));
		this.content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Over-long input is cut to its first 128 characters and written back; e.g. 130
				// characters keep indices 0 to 127.
				if (SendSinaContentActivity.this.content.getEditableText().length() > MAX_LENGTH) {
					SendSinaContentActivity.this.weibocontent = SendSinaContentActivity.this.content
							.getEditableText().toString();
					SendSinaContentActivity.this.weibocontent = SendSinaContentActivity.this.weibocontent
							.substring(0, MAX_LENGTH);
					SendSinaContentActivity.this.content
							.setSelection(SendSinaContentActivity.this.weibocontent
									.length());
					Toast.makeText(SendSinaContentActivity.this,
							"分享内容最多输入128个字",
							Toast.LENGTH_LONG).show();
					// setText fires this watcher again with length 128, so that nested call takes
					// the else branch and refreshes the counter.
					SendSinaContentActivity.this.content
							.setText(SendSinaContentActivity.this.weibocontent);
				} else {
					ColorStateList csl = SendSinaContentActivity.this
							.getBaseContext().getResources()
							.getColorStateList(R.color.my_color);
					SendSinaContentActivity.this.length.setTextColor(csl);
					SendSinaContentActivity.this.length
							.setText(String.format(
									"%2d",
									SendSinaContentActivity.this.content
											.getEditableText().length()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty box is rejected with a short prompt and no request is made.
				if (SendSinaContentActivity.this.content.getEditableText().length() == 0) {
					Toast.makeText(SendSinaContentActivity.this,
							"请输入分享内容",
							Toast.LENGTH_SHORT).show();

				} else {
					SendSinaContentActivity.this.weibocontent = SendSinaContentActivity.this.content
							.getEditableText().toString();
					// The share link is joined straight onto the edited text with no separator,
					// and it does not count toward the 128-character cap.
					SendSinaContentActivity.this.weibocontent = SendSinaContentActivity.this.weibocontent
							+ shareurl;
					System.out.println("weibocontent"
							+ SendSinaContentActivity.this.weibocontent);
					try {
						// Empty lon and lat mean no location is sent. Exceptions thrown from here
						// are only printed; the user sees a result only through the listener
						// callbacks.
						update(mWeibo, Weibo.getAppKey(), weibocontent, "", "");
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (WeiboException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Always adds source and status; lon and lat are added only when neither null nor "", per
	 * TextUtils.isEmpty. It sets an Oauth2AccessTokenHeader as the authorization, then sends a
	 * POST to Weibo.SERVER plus "statuses/update.json", with this activity as both context and
	 * listener. The server's reply reaches onComplete rather than this method's return value.
	 */
	private String update(Weibo weibo,String source, String status, String lon, String lat) throws MalformedURLException, IOException, WeiboException {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("status", status);
        if (!TextUtils.isEmpty(lon)) {
            bundle.add("lon", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            bundle.add("lat", lat);
        }        
		String rlt = "";
		String url = Weibo.SERVER + "statuses/update.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		weiboRunner.request(this, url, bundle, "POST", this);
		return rlt;
	}
	@Override
	public void onComplete(String response) {
		// The toast is posted with runOnUiThread so it appears on the main thread, whichever
		// thread calls the listener.
		runOnUiThread(new Runnable(){

			@Override
			public void run() {				
				Toast.makeText(SendSinaContentActivity.this, "分享成功", Toast.LENGTH_LONG).show();
			}
			
		});
		
		// On success the whole share flow is dismissed: the web view screen, the show screen, then
		// this activity.
		if (SinaWebViewActivity.instance != null)
			SinaWebViewActivity.instance.finish();
		if(ShowActivity.instance != null){
			ShowActivity.instance.finish();
		}
		this.finish();
	}

	@Override
	public void onIOException(final IOException e) {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The exception message is put in the toast through %s; a null message prints as
				// "null".
				Toast.makeText(SendSinaContentActivity.this, String.format("分享失败:%s", e.getMessage()), Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onError(final WeiboException e) {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Toast.makeText(SendSinaContentActivity.this, String.format("分享失败:%s", e.getMessage()), Toast.LENGTH_LONG).show();
			}
			
		});
	}
}
