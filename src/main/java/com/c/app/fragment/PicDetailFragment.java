/*
 * Shows a pageable list of entries fetched from the server for a given action and id, and opens an
 * entry's detail screen or web link when tapped. onCreateView reads the arguments, wires the
 * XListView in initView, then starts the first request through initData. initData posts the
 * current page on a worker thread and passes the outcome to the main thread through handler. Page
 * 1 replaces the list and builds a new adapter; later pages append to the list. onRefresh resets
 * page and onLoadMore advances it, while failed requests step it back to no lower than 1. page,
 * newsData and listData are shared between the worker thread and the main thread.
 */
package com.c.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Ccpxapp.android.app.R;
import com.c.app.activity.MainActivity;
import com.c.app.activity.NeiWenActivity;
import com.c.app.adapter.ViewPagerAdapter;
import com.c.app.entity.NewsEntity;
import com.check.library.application.ThisApplication;
import com.check.library.manager.Util;
import com.check.library.widget.IxListView.XListView;
import com.cnjzgcw.app.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PicDetailFragment extends Fragment implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	private static final String ARG_ACTION = "action";
	private static final String ARG_ID = "resId";
	private TextView footerText;
	private ProgressBar footerProgressBar;
	private XListView listView;
	private Activity mActivity;
	private MyViewPager mPager;
	private List<NewsEntity.Newslist> listData;
	private View footerView;
	/**
	 * Page number sent with each request. It is raised before a load-more request and lowered
	 * again when that request fails.
	 */
	int page = 1; // 当前是第一页
	private String action;
	private String id;
	private View loadingView;
	/**
	 * Holds the most recently parsed response. It is overwritten by each request and read later by
	 * handleMessage case 0.
	 */
	protected NewsEntity newsData;
	ListAdapter adapter = null;
	/**
	 * Built with the no-argument constructor, so it is tied to the thread that creates the
	 * fragment, the main thread, where every list and adapter change happens. Every message first
	 * stops the refresh and load-more indicators and closes the loading dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			listView.stopLoadMore();
			listView.stopRefresh();
			Util.cancelLoadingDialog();
			switch (msg.what) {
			// A later page arrived: its items are appended to the list the adapter already holds.
			case 0:
				listData.addAll(newsData.list);
				adapter.notifyDataSetChanged();
				break;
			// The page-1 path sends this with no obj, so it only clears the indicators. A server
			// message comes with obj set and is toasted.
			case 1:
				if (msg != null && msg.obj != null)
					Util.Toasts(msg.obj + "");
				break;

			default:
				Util.Toasts("加载失败");
				break;
			}
		}
	};

	public static PicDetailFragment newInstance(String action, String resId,
			ViewPager viewPager, Context context) { // 主实例返回创建对象
		// action and resId are passed to the constructor and also stored in the arguments, so the
		// no-argument constructor used when the system recreates the fragment still gets them back
		// in onCreateView.
		final PicDetailFragment f = new PicDetailFragment(action, resId,
				viewPager, context);
		final Bundle args = new Bundle();
		args.putString(ARG_ID, resId);
		args.putString(ARG_ACTION, action);

		f.setArguments(args);
		return f;
	}

	public PicDetailFragment() {
		super();
	}

	/**
	 * Sets action and id directly. If arguments are present, onCreateView overwrites both values
	 * from them.
	 */
	public PicDetailFragment(String action, String id, ViewPager viewPager,
			Context context) {
		super();
		this.action = action;
		this.id = id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bun = getArguments();
		if (bun != null) {
			action = bun.getString(ARG_ACTION);
			id = bun.getString(ARG_ID);
		}
		View v = inflater.inflate(R.layout.fragment_list, container, false);
		listView = v.findViewById(R.id.list_list);
		// A new list is created before initData runs, because the page-1 runnable clears and
		// refills this same list and hands it to the adapter.
		listData = new ArrayList<NewsEntity.Newslist>();
		initView();
		initData();
		return v;
	}

	private void initPager() {
		List<View> viewList = new ArrayList<View>();
		for (int i = 0; i < 4; i++) {
			ImageView Imag = new ImageView(getActivity());
			Imag.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			Imag.setImageResource(R.drawable.ic_launcher);
			viewList.add(Imag);
		}
		mPager = new MyViewPager(getActivity());
		mPager.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 150));
		mPager.setAdapter(new ViewPagerAdapter(getActivity(), viewList));
		mPager.setOnPageChangeListener(new PageChange());
	}

	class Myadapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return false;
		}

		@Override
		public int getCount() {
			return 0;
		}
	}

	class PageChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		};

		@Override
		public void onPageScrollStateChanged(int state) {
		};

		@Override
		public void onPageSelected(int position) {
			Toast.makeText(getActivity(), "当前选择--" + position, 1000).show();
		};

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initData() {
		Util.showLoadingDialog(getActivity(), "正在加载中...", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The action "link" is sent as "getlink"; any other action, for example "supply",
				// is sent unchanged.
				String curAction = "link".equals(action) ? "getlink" : action;
				List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				param.add(new BasicNameValuePair("id", id));
				param.add(new BasicNameValuePair("page", page + ""));
				String result = Util.commonHttpPost(
						getString(R.string.baseposturl), param, curAction);
				// An empty response steps the page back and sends 3, which shows the generic
				// failure toast. Example: failing on page 3 leaves page at 2, while failing on
				// page 1 keeps it at 1 because 0 < 1.
				if (result.trim().length() == 0) {
					page = page - 1 < 1 ? 1 : page - 1;
					handler.sendEmptyMessage(3);
				} else {
					newsData = (NewsEntity) Util.parsonHttp(result, NewsEntity.class);
					// A response code of "1" means success.
					if (newsData != null && ("1").equals(newsData.getCode())) {
						if (page == 1) {
							// Posted to the main thread so that the list and the new adapter are
							// replaced there. It then sends 1 to clear the indicators.
							handler.post(new Runnable() {
								public void run() {
									listData.clear();
									listData.addAll(newsData.list);
									adapter = new ListAdapter(listData,
											getActivity());
									listView.setAdapter(adapter);
									handler.sendEmptyMessage(1);
								}
							});
						} else {
							handler.sendEmptyMessage(0);
						}
					} else {
						// For any other code, or a response that could not be parsed, the page is
						// stepped back. Code "0" carries the server's message to the toast;
						// everything else gets the generic failure.
						page = page - 1 < 1 ? 1 : page - 1;
						if (newsData != null && ("0").equals(newsData.getCode())) {
							Message msg = handler.obtainMessage();
							msg.obj = newsData.getMsg();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(3);
						}
					}
				}
			}
		}).start();

	}

	protected void initView() {
		listView.setTag(action + id);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// The footer's progress bar and hint text are looked up from the XListView's own
		// mFooterView.
		footerView = listView.mFooterView;
		footerProgressBar = footerView
				.findViewById(R.id.xlistview_footer_progressbar);
		footerText = footerView
				.findViewById(R.id.xlistview_footer_hint_textview);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Reaching the last position and coming to rest also triggers load-more, in
				// addition to pulling up, unless a load is still running.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					listView.startLoadMore();
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
	}

	// 点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		NewsEntity.Newslist obj = (NewsEntity.Newslist) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("action", action);
		// Supply and job entries open the detail activity with the item id and, as "cid", this
		// fragment's id.
		if ("supply".equals(action) || "job".equals(action)) {
			intent.setClass(getActivity(), NeiWenActivity.class);
			intent.putExtra("id", "" + obj.id);
			intent.putExtra("cid", id);
		} else if (action.indexOf("link") >= 0) {
			if (obj.linkurl != null) {
				intent.setData(Uri.parse(obj.linkurl));
				intent.setAction(Intent.ACTION_VIEW);
			} else {
				intent.setClass(getActivity(), NeiWenActivity.class);
				intent.putExtra("id", "" + obj.id);
			}
		} else {
			intent.setClass(getActivity(), NeiWenActivity.class);
			intent.putExtra("id", "" + obj.id);
		}
		startActivity(intent);
		Util.activity_In(getActivity());
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes initData take the replace path instead of the append path.
		page = 1;
		listView.setRefreshTime();
		initData();
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request; initData steps it back if the request fails.
		page++;
		initData();
	}

	/**
	 * Caches the five child views of a row, stored as the row's tag so that recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		private ImageView bg;
		private ImageView img;
		private TextView title, des;
		private ImageView next;
	}

	/**
	 * Keeps a reference to the fragment's own list, so the items appended in handleMessage show up
	 * after notifyDataSetChanged. getItemId returns the position.
	 */
	class ListAdapter extends BaseAdapter {
		private List<NewsEntity.Newslist> listData;
		private Context context;

		public ListAdapter(List<NewsEntity.Newslist> data, Context context) {
			super();
			listData = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is passed in.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.item_content_hasicon, null);
				holder.bg = convertView
						.findViewById(R.id.item_content_bg);
				holder.img = convertView
						.findViewById(R.id.item_content_icon);
				holder.next = convertView
						.findViewById(R.id.item_content_next);
				holder.title = convertView
						.findViewById(R.id.item_content_title);
				holder.des = convertView
						.findViewById(R.id.item_content_des);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NewsEntity.Newslist obj = listData.get(position);

			// Supply and link rows set the thumbnail visibility on every bind, so a recycled row
			// never keeps a thumbnail from an earlier item. An empty or null thumb hides the
			// image.
			if ("supply".equals(action)) {
				holder.title.setText(obj.title);
				holder.des.setText(obj.intro);
				ThisApplication.mImageWorker.loadImage(
						MainActivity.base_Wel_Entity.list.ui.listpic.listsign,
						holder.next);
				if (obj.thumb != null && obj.thumb.length() > 0) {
					ThisApplication.mImageWorker
							.loadImage(obj.thumb, holder.img);
					holder.img.setVisibility(View.VISIBLE);
				} else {
					holder.img.setVisibility(View.GONE);
				}
			} else if (action.indexOf("link") >= 0) {
				holder.title.setText(obj.title);
				// Link rows show the URL as the description instead of the intro.
				holder.des.setText(obj.linkurl);
				ThisApplication.mImageWorker.loadImage(
						MainActivity.base_Wel_Entity.list.ui.listpic.listsign,
						holder.next);
				if (obj.thumb != null && obj.thumb.length() > 0) {
					ThisApplication.mImageWorker
							.loadImage(obj.thumb, holder.img);
					holder.img.setVisibility(View.VISIBLE);
				} else {
					holder.img.setVisibility(View.GONE);
				}
			} else {
				holder.title.setText(obj.title);
				holder.des.setText(obj.intro);
				ThisApplication.mImageWorker.loadImage(
						MainActivity.base_Wel_Entity.list.ui.listpic.listsign,
						holder.next);
			}
			// Every row, whatever the action, gets the shared background image from MainActivity's
			// base_Wel_Entity.
			ThisApplication.mImageWorker.loadImage(
					MainActivity.base_Wel_Entity.list.ui.listpic.listbg,
					holder.bg);
			return convertView;
		}

	}
}
