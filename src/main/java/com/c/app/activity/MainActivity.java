/*
 * Loads the welcome and home data on a worker thread behind a loading dialog, then builds the
 * pager only once both have parsed. The thread just fills the two static fields and sends a
 * message. The handler runs on the main thread, closes the dialog, and then either builds the
 * pages from mainHomeData or toasts a failure, which leaves the pager without an adapter.
 */
package com.c.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.Ccpxapp.android.app.R;
import com.c.app.entity.HomeEntity;
import com.c.app.entity.WelcomeEntity;
import com.c.app.fragment.PicDetailFragment;
import com.c.app.fragment.PublishGYFragment;
import com.check.library.manager.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * The start: loads the welcome and home data, then pages through a supply list per category, the
 * job, link and news lists and the publish form.
 */
public class MainActivity extends FragmentActivity {
	// This app has no sign-in, so entries are published with an empty user id.
	public static String UID = "";
	/**
	 * Written by the worker thread. initPages reads it only after message 0, so there it is
	 * non-null and has a non-null publish_sell.
	 */
	public static HomeEntity mainHomeData;
	public static WelcomeEntity base_Wel_Entity;
	private ViewPager pager;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Util.cancelLoadingDialog();
			// 0 means both answers parsed with the lists initPages needs. Anything else sends 3,
			// including a failed post, which gives an empty answer and so a null entity.
			if (msg.what == 0)
				initPages();
			else
				Util.Toasts("加载失败");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		pager = findViewById(R.id.main_pager);
		Util.showLoadingDialog(this, "正在加载中...", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = getString(R.string.baseposturl);
				List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				// Both posts share the same empty parameter list and differ only in action. They
				// run one after the other on this thread.
				base_Wel_Entity = (WelcomeEntity) Util.parsonHttp(
						Util.commonHttpPost(url, param, "welcome"), WelcomeEntity.class);
				mainHomeData = (HomeEntity) Util.parsonHttp(
						Util.commonHttpPost(url, param, "home"), HomeEntity.class);
				boolean loaded = base_Wel_Entity != null && base_Wel_Entity.list != null
						&& mainHomeData != null && mainHomeData.list != null
						&& mainHomeData.list.publish_sell != null;
				handler.sendEmptyMessage(loaded ? 0 : 3);
			}
		}).start();
	}

	private void initPages() {
		final List<Fragment> pages = new ArrayList<Fragment>();
		// One supply page per category, in the server's order, keyed by its cid. With two
		// categories these are pages 0 and 1, so the job, link and news pages land at 2, 3 and 4
		// and the form at 5.
		for (HomeEntity.Category category : mainHomeData.list.publish_sell)
			pages.add(PicDetailFragment.newInstance("supply", category.cid + "", pager, this));
		for (String action : new String[] { "job", "link", "news" })
			pages.add(PicDetailFragment.newInstance(action, "1", pager, this));
		pages.add(PublishGYFragment.newInstance(this));
		// All fragments are made up front and handed out by position, so getItem returns the same
		// instance each time rather than building a new one.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public Fragment getItem(int position) {
				return pages.get(position);
			}
		});
	}
}
