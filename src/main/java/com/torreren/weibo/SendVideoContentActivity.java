/*
 * Lets the user edit a prefilled share message about a video and post it, with a link appended,
 * through the Tencent Weibo TAPI, using an OAuthV2 object passed in the intent extras. onCreate
 * builds the default text and link from the intent, caps the length with a text watcher, and wires
 * the close and send buttons. Sending runs TAPI.add on a new thread and stores the reply in the
 * response field. It then returns to the UI thread and judges success by looking for an ok message
 * in that reply. On success it closes this screen along with any ShouQuanActivity and ShowActivity
 * instances.
 */
package com.torreren.weibo;

import android.app.Activity;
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

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;

import io.vov.vitamio.R;

public class SendVideoContentActivity extends Activity{

    public static final int RESULT_CODE = 2;
    private static final String TAG = "SendContent";
    private ImageButton back;
    private EditText content;
    private TextView length;
    private TextView title = null;
    private String weibocontent;
    /**
     * Limit on the typed text only; the link added on send is not counted.
     */
    final int MAX_LENGTH = 128;
    private String shareurl ;
    private String programId = null ;
    private String programType = null ;
    private String name = null ; //视频名称
    private String customerId = null ;
    //腾讯微博api接口。
    private OAuthV2 oAuth;
    /**
     * Created anew on each send and shut down after the call.
     */
    TAPI tAPI;
    // 用户API
    UserAPI userAPI;
    /**
     * Written by the worker thread and read afterwards by the Runnable it posts to the UI thread.
     */
    String response;
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        setContentView(R.layout.sendvideocontent);  
        
        title = (TextView) findViewById(R.id.title);
        title.setText(String.format("%s", "分享到腾讯微博"));
        customerId = getIntent().getStringExtra("customerId");
        programId = getIntent().getStringExtra("programId");
        programType = getIntent().getStringExtra("programType");
        name = getIntent().getStringExtra("name");
        System.out.println(customerId+":: "+programId+":: "+programType);
        if (name == null ){
        	name = "示例电视台";
        }
        String sendcontent = "我正在#示例电视台#观看《" + name +"》，想与你分享！";
        // Both programId and programType are needed for the program-specific link; otherwise the
        // generic index page is used.
        if ( programId !=null && programType != null ){
        	shareurl =  "http://share.example/wapts/su.jsp?pId="+programId+"&pt=" + programType;
        }else {
        	shareurl =  "http://share.example/wapts/jsp/index/index.jsp";
        }
        // getExtras() must be non-null and must hold the OAuthV2 under "oauth". Every send uses
        // this token.
        oAuth = (OAuthV2) getIntent().getExtras().getSerializable("oauth");  //腾讯授权。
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
        // The cursor goes after the prefilled text, and %2d pads short counts, so 7 characters
        // shows as " 7".
        content.setSelection(weibocontent.length());
        length.setText(String.format("%2d",content.getEditableText().length()));
        
        content.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Above 128 characters, the text is cut to its first 128. The setText call runs
				// this watcher again, and with the length now at the limit the else branch updates
				// the counter.
				if (content.getEditableText().length() > MAX_LENGTH) {
					weibocontent = content.getEditableText().toString();
					weibocontent = weibocontent.substring(0,MAX_LENGTH);
					content.setSelection(weibocontent.length());
					Toast.makeText(SendVideoContentActivity.this,"分享内容最多输入"+MAX_LENGTH+"个字",Toast.LENGTH_LONG).show();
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
        		// Empty text only shows a toast; no thread is started.
        		if (content.getEditableText().length()==0){
        			Toast.makeText(SendVideoContentActivity.this, "请输入分享内容！", Toast.LENGTH_LONG).show();
        		} else {
        			weibocontent = content.getEditableText().toString();
        			// The link is appended with no separator after the user's text.
        			weibocontent = weibocontent+shareurl;
        			System.out.println("weibocontent"+weibocontent);
        	        tAPI = new TAPI("2.a");
        			// add waits for the network, which Android refuses on the main thread: it runs on a
        			// thread of its own, and the reply is shown back on the main thread.
        			new Thread() {
        				@Override
        				public void run() {
        					try {
								// This call waits for the reply on its own thread. An exception leaves
								// response as it was, which on a first attempt is null and ends in the
								// failure toast.
								response = tAPI.add(oAuth, "json", weibocontent, "127.0.0.1");
							} catch (Exception e) {
								e.printStackTrace();
							}
        					// The connection is shut down whether add succeeded or threw, before
        					// the result is shown.
        					tAPI.shutdownConnection();
        					runOnUiThread(new Runnable() {
        						@Override
        						public void run() {
        							// Success needs the reply to contain the exact text
        							// "msg":"ok". Any other reply shows the failure toast and
        							// keeps the screen open for another try.
        							if  (response != null && response.contains("\"msg\":\"ok\"") ) {
        								Toast.makeText(SendVideoContentActivity.this, "分享成功", Toast.LENGTH_LONG).show();
        								// On success, the static ShouQuanActivity and ShowActivity
        								// instances are finished when set, and then this activity.
        								if (ShouQuanActivity.instance != null){
        									ShouQuanActivity.instance.finish();
        								}
        								if (ShowActivity.instance != null){
        									ShowActivity.instance.finish();
        								}
        								finish();
        							}
        							 else {
        								 Toast.makeText(SendVideoContentActivity.this, "分享失败，稍后重试", Toast.LENGTH_LONG).show();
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
