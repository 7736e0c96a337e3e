/*
 * Shows one entry's title and content. A worker thread posts the "show" action with the id extra,
 * and the handler fills the two views or toasts a failure.
 */
package com.c.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.Ccpxapp.android.app.R;
import com.c.app.entity.AboutUsEntity;
import com.check.library.manager.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/** The detail screen: the title and content of the entry with the "id" extra. */
public class NeiWenActivity extends Activity {
	private TextView titleT, contentT;
	protected AboutUsEntity data;
	/**
	 * Runs on the main thread, so the views are only touched here. Message 0 is sent only after
	 * data was assigned and checked.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Util.cancelLoadingDialog();
			if (msg.what == 0) {
				titleT.setText(data.list.title);
				contentT.setText(data.list.content);
			} else {
				Util.Toasts("加载失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neiwen);
		titleT = findViewById(R.id.neiwen_title);
		contentT = findViewById(R.id.neiwen_content);
		final String id = getIntent().getStringExtra("id");
		Util.showLoadingDialog(this, "正在加载中...", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				param.add(new BasicNameValuePair("id", id));
				data = (AboutUsEntity) Util.parsonHttp(
						Util.commonHttpPost(getString(R.string.baseposturl), param, "show"),
						AboutUsEntity.class);
				// A parsed answer whose code is not "1", or whose list is null, also counts as
				// failed, so the handler never reads a missing title. The test expects an unknown
				// id to end this way.
				boolean loaded = data != null && "1".equals(data.getCode()) && data.list != null;
				handler.sendEmptyMessage(loaded ? 0 : 3);
			}
		}).start();
	}
}
