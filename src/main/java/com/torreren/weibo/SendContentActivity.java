/*
 * Builds a share message for a program from the launching Intent's extras and lets the user edit
 * it in a box capped at 128 characters. It then posts the message through a TAPI client, using the
 * OAuthV2 credentials passed in as the "oauth" extra. onCreate composes the default text from the
 * program type and name, and picks a share link that is appended only when send is pressed. The
 * send handler makes the network call on a background thread, stores the reply in the response
 * field, and then judges it on the main thread. On success it finishes any open ShouQuanActivity
 * and ShowActivity and then itself, as the close button does.
 */
package com.torreren.weibo;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;

import io.vov.vitamio.R;

public class SendContentActivity extends Activity {
	private TextView title = null;
	private static final String TAG = "SendContent";
	private ImageButton back;
	private TextView length;

	private EditText content;
	public static final int RESULT_CODE = 2;
	private String weibocontent;
	private OAuthV2 oAuth;
	String response;
	TAPI tAPI;
	UserAPI userAPI;

	/**
	 * The cap applies only to the editable text; the share link appended on send is not counted,
	 * so the posted string can be longer than 128 characters.
	 */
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
		this.title = (TextView) this.findViewById(R.id.title);
		this.title.setText(String.format("%s", "分享到腾讯微博"));
		customerId = getIntent().getStringExtra("customerId");
		programId = getIntent().getStringExtra("programId");
		programType = getIntent().getStringExtra("programType");
		String sendcontent;
		name = getIntent().getStringExtra("name");
		// A missing "name" extra falls back to a fixed name, so the message never reads "null".
		if (name == null) {
			name = "山东网络台";
		}

		// "book" gives the reading phrasing, "liveVideo" or "video" the watching phrasing, and any
		// other type, null included, the listening phrasing. equals is called on the literal, so a
		// null programType takes the last branch without failing.
		if ("book".equals(programType)) {
			sendcontent = "我正在#山东网络台#阅读《" + name + "》，想与你分享！";
		} else if ("liveVideo".equals(programType)
				|| "video".equals(programType)) {
			sendcontent = "我正在#山东网络台#观看《" + name + "》，想与你分享！";
		} else {
			sendcontent = "我正在#山东网络台#收听《" + name + "》，想与你分享！";
		}

		// The program-specific link needs both id and type; if either extra is missing, the
		// generic index link is used instead.
		if (programId != null && programType != null) {
			shareurl = "http://s.tvshare.example/wapts/su.jsp?pId=" + programId
					+ "&pt=" + programType;
		} else {
			shareurl = "http://s.tvshare.example/wapts/jsp/index/index.jsp";
		}
		// The credentials must arrive as a Serializable under "oauth"; they are only read here and
		// handed to tAPI.add on send.
		this.oAuth = (OAuthV2) this.getIntent().getExtras()
				.getSerializable("oauth");
		ImageButton iButton = (ImageButton) findViewById(R.id.close);
		ImageButton share = (ImageButton) findViewById(R.id.send);

		iButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The other screens of this share flow publish themselves through static instance
				// fields, so closing here dismisses the whole flow at once.
				if (ShouQuanActivity.instance != null)
					ShouQuanActivity.instance.finish();
				if (ShowActivity.instance != null)
					ShowActivity.instance.finish();
				SendContentActivity.this.finish();
			}
		});

		this.length = (TextView) this.findViewById(R.id.length);
		this.content = (EditText) this.findViewById(R.id.editText1);
		this.content.setText(sendcontent);
		// weibocontent is read here only to place the cursor after the default text; it is rebuilt
		// from the box on each send.
		this.weibocontent = this.content.getEditableText().toString();
		this.content.setSelection(this.weibocontent.length());
		// "%2d" pads counts below 10 with a leading space, e.g. 7 shows as " 7".
		this.length.setText(String.format("%2d", this.content
				.getEditableText().length()));
		this.content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Over-long input is cut to its first 128 characters and written back; e.g.
				// pasting up to 130 characters keeps indices 0 to 127.
				if (SendContentActivity.this.content.getEditableText().length() > MAX_LENGTH) {
					SendContentActivity.this.weibocontent = SendContentActivity.this.content
							.getEditableText().toString();
					SendContentActivity.this.weibocontent = SendContentActivity.this.weibocontent
							.substring(0, MAX_LENGTH);
					SendContentActivity.this.content
							.setSelection(SendContentActivity.this.weibocontent
									.length());
					Toast.makeText(SendContentActivity.this, "分享内容最多输入128个字",
							Toast.LENGTH_LONG).show();
					// setText fires this watcher again; the length is then exactly 128, so that
					// nested call takes the else branch and refreshes the counter.
					SendContentActivity.this.content
							.setText(SendContentActivity.this.weibocontent);
				} else {
					ColorStateList csl = SendContentActivity.this
							.getBaseContext().getResources()
							.getColorStateList(R.color.my_color);
					SendContentActivity.this.length.setTextColor(csl);
					SendContentActivity.this.length
							.setText(String.format(
									"%2d",
									SendContentActivity.this.content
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
				// An empty box is rejected with a prompt and nothing is sent.
				if (SendContentActivity.this.content.getEditableText().length() == 0) {
					Toast.makeText(SendContentActivity.this, "请输入分享内容！",
							Toast.LENGTH_LONG).show();

				} else {
					SendContentActivity.this.weibocontent = SendContentActivity.this.content
							.getEditableText().toString();
					// The link is joined straight onto the text, with no separator.
					SendContentActivity.this.weibocontent = SendContentActivity.this.weibocontent
							+ shareurl;
					System.out.println("weibocontent"
							+ SendContentActivity.this.weibocontent);
					SendContentActivity.this.tAPI = new TAPI("2.a");
					// add waits for the network, which Android refuses on the main thread: it runs on a
					// thread of its own, and the reply is shown back on the main thread.
					new Thread() {
						@Override
						public void run() {
							try {
								SendContentActivity.this.response = SendContentActivity.this.tAPI
										.add(SendContentActivity.this.oAuth, "json",
												SendContentActivity.this.weibocontent,
												"127.0.0.1");
							} catch (Exception e) {
								// A thrown call leaves response unchanged, so on a first attempt
								// the check below sees null and reports failure.
								e.printStackTrace();
							}
							// The connection is shut down whether or not add threw, before the
							// outcome is shown.
							SendContentActivity.this.tAPI.shutdownConnection();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A successful post answers with "msg":"ok" in the JSON reply
									if (SendContentActivity.this.response != null
											&& SendContentActivity.this.response
													.contains("\"msg\":\"ok\"")) {
										Toast.makeText(SendContentActivity.this, "分享成功",
												Toast.LENGTH_LONG).show();
										if (ShouQuanActivity.instance != null)
											ShouQuanActivity.instance.finish();
										if (ShowActivity.instance != null)
											ShowActivity.instance.finish();
										SendContentActivity.this.finish();
									} else {
										Toast.makeText(SendContentActivity.this,
												"分享失败，稍后重试", Toast.LENGTH_LONG).show();
									}
								}
							});
						}
					}.start();
				}
			}
		});
	}
}
