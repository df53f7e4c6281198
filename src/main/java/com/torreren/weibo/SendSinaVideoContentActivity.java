/*
 * Lets the user edit a prefilled share message about a video and post it, with a link appended, as
 * a status through the Weibo statuses/update.json endpoint. onCreate builds the default text from
 * the intent's name and picks the link from programId and programType. It also wires the close
 * button, the send button and a text watcher that caps the length. The send handler passes the
 * text to update, which queues an asynchronous POST with this activity as the listener. The
 * outcome comes back through onComplete, onIOException or onError, each of which shows a toast on
 * the UI thread.
 */
package com.torreren.weibo;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class SendSinaVideoContentActivity extends Activity implements AsyncWeiboRunner.RequestListener{

    public static final int RESULT_CODE = 2;
    private static final String TAG = "SendContent";
    private ImageButton back;
    private Button mSend;
    private EditText content;
    private TextView length;
    private TextView title = null;
    private String weibocontent;
    /**
     * Limit on the typed text, enforced by the watcher; the link appended on send is not counted
     * against it.
     */
    final int MAX_LENGTH = 128;
    /**
     * Link appended to the message on send; it is chosen once in onCreate from the intent extras.
     */
    private String shareurl ;
    private String programId = null ;
    private String programType = null ;
    private String name = null ;  //视频名称
    private String customerId = null ;
    Weibo mWeibo ;
    TAPI tAPI;
    // 用户API
    UserAPI userAPI;
    String response;
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        setContentView(R.layout.sendvideocontent);  
        
        setContentView(R.layout.sendcontent); 
        // Finishes any ShowActivity held in the static reference before this screen is set up.
        if (ShowActivity.instance != null){
        	ShowActivity.instance.finish();
        }
        
        title = (TextView) findViewById(R.id.title);
        title.setText(String.format("%s", "分享到新浪微博"));
        customerId = getIntent().getStringExtra("customerId");
        programId = getIntent().getStringExtra("programId");
        programType = getIntent().getStringExtra("programType");
        name = getIntent().getStringExtra("name");
        
        if (name == null ){
        	name = "示例电视台";
        }
        String sendcontent = "我正在#示例电视台#观看《" + name +"》，想与你分享！";
        // The program-specific link needs both programId and programType; if either is missing,
        // the generic index page is used.
        if ( programId !=null && programType != null ){
        	shareurl =  "http://share.example/wapts/su.jsp?pId="+programId+"&pt=" + programType;
        }else {
        	shareurl =  "http://share.example/sdmp/wapts/jsp/index/index.jsp";
        }
        mWeibo = Weibo.getInstance();
        
        ImageButton  iButton = (ImageButton) findViewById(R.id.close);    //返回按钮
        ImageButton  share = (ImageButton) findViewById(R.id.send);    //分享按钮
        
        iButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				 finish();	
			}
		});
        
        
        
        length = (TextView) findViewById(R.id.length);
        content = (EditText) findViewById(R.id.editText1);
        content.setText(sendcontent);
        weibocontent = content.getEditableText().toString();
        // The cursor is placed after the prefilled text, and the counter uses %2d, so a
        // 9-character text shows as " 9" and 128 shows as "128".
        content.setSelection(weibocontent.length());
        length.setText(String.format("%2d",content.getEditableText().length()));
        
        content.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Over the limit, the text is cut to its first MAX_LENGTH characters, so pasting
				// up to 130 characters keeps characters 0 to 127. setText fires this watcher again
				// with 128 characters, which takes the else branch and refreshes the counter.
				if (content.getEditableText().length() > MAX_LENGTH) {
					weibocontent = content.getEditableText().toString();
					weibocontent = weibocontent.substring(0,MAX_LENGTH);
					content.setSelection(weibocontent.length());
					Toast.makeText(SendSinaVideoContentActivity.this,"分享内容最多输入"+MAX_LENGTH+"个字",Toast.LENGTH_LONG).show();
					content.setText(weibocontent);
				}else {
					ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.my_color);
					length.setTextColor(csl);
					length.setText(String.format("%2d",content.getEditableText().length()));    //设置截取的字数。
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void afterTextChanged(Editable arg0) {

			}
		});
        
        share.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0) {
        		// Empty text is refused with a toast, and nothing is sent.
        		if (content.getEditableText().length()==0){
        			Toast.makeText(SendSinaVideoContentActivity.this, "请输入分享内容", Toast.LENGTH_SHORT).show();
        		} else {
        			weibocontent = content.getEditableText().toString();
        			// The link is joined straight onto the text with no separator, so the posted
        			// status is longer than the typed text.
        			weibocontent = weibocontent+shareurl;
        			System.out.println("weibocontent"+weibocontent);
        			try {
						// Empty lon and lat leave the location out. The checked exceptions are
						// only printed here; network results arrive later through the listener
						// methods.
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
     * Builds the POST parameters and hands them to AsyncWeiboRunner, then returns an empty string
     * at once. The post's result is delivered to this activity's RequestListener methods, not
     * returned here. lon and lat are added only when non-empty.
     */
    private String update(final Weibo weibo, String source, String status,
            String lon, String lat) throws MalformedURLException, IOException,
            WeiboException {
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
        // The authorization header is set on Utility before the request is issued.
        Utility.setAuthorization(new Oauth2AccessTokenHeader());
        weiboRunner.request(this, url, bundle, Utility.HTTPMETHOD_POST, this);
        return rlt;
    }

	/**
	 * Shows the success toast through runOnUiThread and closes the screen; the response body is
	 * not inspected.
	 */
	@Override
	public void onComplete(String response) {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
		        Toast.makeText(SendSinaVideoContentActivity.this, "分享成功", Toast.LENGTH_LONG).show();
			}
		});
        finish();
	}

	/**
	 * Shows the exception message in a failure toast on the UI thread and leaves the screen open,
	 * so the text can be sent again.
	 */
	@Override
	public void onIOException(final IOException e) {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(SendSinaVideoContentActivity.this, String.format("分享失败:%s", e.getMessage()), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Same handling as an IOException: a failure toast with the message, and the screen stays
	 * open.
	 */
	@Override
	public void onError(final WeiboException e) {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
		        Toast.makeText(SendSinaVideoContentActivity.this, String.format("分享失败:%s",e.getMessage()), Toast.LENGTH_LONG).show();
			}
		});
	}  

}
