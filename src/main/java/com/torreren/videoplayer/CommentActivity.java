/*
 * Lets the user write a comment of up to 128 characters on a program and posts it with the
 * customerId, id and type extras. A TextWatcher keeps the character counter current and cuts
 * longer text back to 128. The submit button refuses empty text, then sends a Commit_add request
 * whose callback parses the reply, shows a toast and closes the screen on most outcomes.
 */
package com.torreren.videoplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.util.HttpConnection;
import com.torreren.util.PullParseService;

import io.vov.vitamio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class CommentActivity extends Activity {
	public static final int RESULT_CODE = 2;
	private String programId = null;
	private String programType = null;
	private String customerId = null;
	private View controlView;
	/**
	 * Holds the text being cut to length or submitted.
	 */
	private String commitcontent;

	private EditText content;
	/**
	 * The limit counts characters, not bytes.
	 */
	final int MAX_LENGTH = 128;
	private TextView length;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Activity上面的标题
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(R.layout.comment);
		customerId = this.getIntent().getStringExtra("customerId");
		programId = this.getIntent().getStringExtra("id");
		programType = this.getIntent().getStringExtra("type");

		ImageButton iButton = (ImageButton) findViewById(R.id.close);
		ImageButton comment = (ImageButton) findViewById(R.id.comment);
		iButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				CommentActivity.this.finish();
			}
		});

		length = (TextView) findViewById(R.id.length);
		content = (EditText) findViewById(R.id.editText);
		// The editor starts with any text the layout supplies, the cursor goes to its end, and
		// "%2d" pads the counter to two places, so 0 shows as " 0".
		commitcontent = content.getEditableText().toString();
		content.setSelection(commitcontent.length());
		length.setText(String.format("%2d", content.getEditableText().length()));
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Pasting text that makes 130 characters keeps the first 128. setText fires this
				// listener again, and at 128 characters the else branch updates the counter.
				if (content.getEditableText().length() > MAX_LENGTH) {
					commitcontent = content.getEditableText().toString();
					commitcontent = commitcontent.substring(0, MAX_LENGTH);
					content.setSelection(commitcontent.length());
					Toast.makeText(CommentActivity.this, "点评内容最多输入128个字", Toast.LENGTH_LONG).show();
					content.setText(commitcontent);
				} else {
					ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.my_color);
					length.setTextColor(csl);
					// "%02d" pads with a zero, so 5 characters show as "05".
					length.setText(String.format("%02d", content.getEditableText().length()));
				}
			}

		});
		comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Only an empty editor is refused; text of spaces alone is sent.
				if (content.getEditableText().length() == 0) {
					Toast.makeText(CommentActivity.this, "请输入点评内容！", Toast.LENGTH_LONG).show();
				} else {
					commitcontent = content.getEditableText().toString();
					comment();
				}
			}

			private void comment() {

				List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
				postData.add(new BasicNameValuePair("cls", "Commit_add"));
				postData.add(new BasicNameValuePair("customerId", customerId));
				postData.add(new BasicNameValuePair("programType", programType));
				postData.add(new BasicNameValuePair("programId", programId));
				postData.add(new BasicNameValuePair("content", commitcontent));
				postData.add(new BasicNameValuePair("is_plus_pv", "false"));
				HttpConnection con = new HttpConnection();
				con.post("http://s.service.example/ajax/DealRequest.do", postData, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String result) {
						if (result != "fail") {
							Map<String, String> returnmap = new HashMap<String, String>();
							try {
								// Code 100 shows success and closes; any other code closes before
								// its toast; a parse error or non-numeric code only shows a toast
								// and keeps the screen open.
								returnmap = PullParseService.getWeiboDatas(result);
								if (returnmap.get("code") == null) {
									Toast.makeText(CommentActivity.this, "服务器连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
								} else if (Integer.parseInt(returnmap.get("code")) == 100) {
									Toast.makeText(CommentActivity.this, "点评成功", Toast.LENGTH_SHORT).show();
									CommentActivity.this.finish();
								} else {
									CommentActivity.this.finish();
									Toast.makeText(CommentActivity.this, "服务器连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Toast.makeText(CommentActivity.this, "服务器连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						} else {
							Toast.makeText(CommentActivity.this, "服务器连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
							CommentActivity.this.finish();
						}
					}
				});
			}

		});

	}

}
