/*
 * Asks the portal, through HttpConnection, for a programme list built from the intent's function,
 * id, customerId and type extras. Once the reply's code is "100" it shows each entry's name, and a
 * tap finishes the screen with RESULT_OK and that entry's url. A failed, non-100 or unparsable
 * reply shows a toast and leaves the list empty.
 */
package com.torreren.videoplayer;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.torreren.util.HttpConnection;
import com.torreren.util.PullParseService;

import io.vov.vitamio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * The programme list: the schedule ("program") or the past programmes ("history_program") of a
 * programme, from the portal. A tap returns the chosen address in CHOOSE_URL.
 */
public class VideoListActivity extends ListActivity {
	public static VideoListActivity instance = null;
	private List<Map<String, String>> programs = new ArrayList<Map<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static instance is cleared in onDestroy only while it still points here, so an older
		// screen closing late does not clear a newer one.
		instance = this;
		setContentView(R.layout.list);
		setTitle(getIntent().getStringExtra("name"));

		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Program_list"));
		postData.add(new BasicNameValuePair("function", getIntent().getStringExtra("function")));
		postData.add(new BasicNameValuePair("programId", getIntent().getStringExtra("id")));
		postData.add(new BasicNameValuePair("customerId", getIntent().getStringExtra("customerId")));
		postData.add(new BasicNameValuePair("type", getIntent().getStringExtra("type")));
		postData.add(new BasicNameValuePair("is_plus_pv", "false"));
		new HttpConnection().post("http://s.media.example/ajax/DealRequest.do", postData, new HttpConnection.CallbackListener() {
			public void callBack(String result) {
				try {
					if (result != "fail" && "100".equals(PullParseService.getScDatas(result).get("code"))) {
						// programs is replaced before the adapter is set, so list positions index
						// the same list that onListItemClick reads.
						programs = PullParseService.getProgramList(result);
						setListAdapter(new SimpleAdapter(VideoListActivity.this, programs, android.R.layout.simple_list_item_1,
								new String[] { "name" }, new int[] { android.R.id.text1 }));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on "fail", on a code other than "100" or on a parse exception; the early
				// return skips it on success.
				Toast.makeText(VideoListActivity.this, "服务器连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("CHOOSE_URL", programs.get(position).get("url")));
		finish();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
