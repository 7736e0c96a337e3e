/*
 * Drives the app end to end under Robolectric against the loopback server that StandIn.main starts
 * on port 8765 before each test. Work done on worker threads is awaited with waitFor, which
 * alternates running the paused main looper with sleeping. The list helpers count positions as
 * XListView does, with the header at 0. Gestures are real MotionEvents sent through
 * dispatchTouchEvent, so XListView's own touch handling decides what happens.
 */
package com.c.app.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.Ccpxapp.android.app.R;
import com.c.app.activity.*;
import com.c.app.entity.NewsEntity;
import com.check.library.manager.Util;
import com.check.library.widget.IxListView.XListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandIn;

/** The app, run from MainActivity against the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	MainActivity main;
	ViewPager pager;

	@Before
	public void startServer() throws Exception {
		// StandIn.main reads its data afresh and binds a new server, so entries published in one
		// test are gone in the next.
		StandIn.main(new String[0]);
	}

	@After
	public void stopServer() {
		StandIn.server.stop(0);
		Util.cancelLoadingDialog(); // one left by a failed test would break the next
	}

	/**
	 * Up to 300 rounds of 20 ms. Each round runs the main-looper tasks due in that time, then
	 * sleeps so worker threads get real time. That is about six seconds in all before the final
	 * assertion fails.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	void startMain() throws InterruptedException {
		// setup() runs create through resume, which starts the load. The adapter is only set once
		// the handler has run initPages.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		pager = main.findViewById(R.id.main_pager);
		waitFor(() -> pager.getAdapter() != null);
	}

	Fragment page(int position) {
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
	}

	/** Turns to a list page; one turned away from lost its view and loads anew. */
	PicDetailFragment showList(int position) throws InterruptedException {
		PicDetailFragment f = (PicDetailFragment) page(position);
		// A fragment with no view was either never shown or lost its view to the pager, and will
		// load again, so its old adapter must be replaced before the page counts. For a fragment
		// that still has a view, any adapter will do.
		Object shown = f.getView() == null ? f.adapter : null;
		pager.setCurrentItem(position, false);
		// row(f, 1) is the first entry row, so this also waits until one is laid out.
		waitFor(() -> f.getView() != null && f.adapter != null && f.adapter != shown && row(f, 1) != null);
		return f;
	}

	static XListView list(PicDetailFragment f) {
		return f.getView().findViewById(R.id.list_list);
	}

	/** Position 0 is the pull-to-refresh header. */
	static View row(PicDetailFragment f, int position) {
		// getChildAt counts visible children only, so the first visible position is subtracted.
		return list(f).getChildAt(position - list(f).getFirstVisiblePosition());
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String row(View row) {
		return text(row, R.id.item_content_title) + " " + text(row, R.id.item_content_des);
	}

	static void pull(XListView list, int distance) {
		// These are the MotionEvent codes 0, 2 and 1. With distance 300 the y values run 150, 210,
		// 270, 330, 390, 450 and stay at 450 for the up. XListView thus gets five moves of 60,
		// which halve to a 150-pixel pull, past its threshold of 60 at density 1.
		int[] actions = { 0, 2, 2, 2, 2, 2, 1 }; // down, moves, up
		for (int i = 0; i < actions.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], 100,
					150 + distance * Math.min(i, 5) / 5, 0));
	}

	/** Pulls a list down and waits for page 1 in place of its rows. */
	static void refresh(PicDetailFragment f) throws InterruptedException {
		// The fragment is expected to swap in a new adapter on refresh, so a changed reference
		// marks page 1 as loaded.
		Object before = f.adapter;
		pull(list(f), 300);
		waitFor(() -> f.adapter != before);
	}

	@Test
	public void startShowsAListPerCategoryThenTheOtherListsAndThePublishForm() throws Exception {
		// With the server down both posts fail, so the failure toast shows and the pager gets no
		// adapter.
		StandIn.server.stop(0);
		MainActivity failed = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForToast("加载失败");
		assertNull(((ViewPager) failed.findViewById(R.id.main_pager)).getAdapter());

		StandIn.main(new String[0]);
		startMain();
		String pages = "";
		// Pages 0 and 1 are the two seeded categories; the other lists always ask with resId 1.
		for (int i = 0; i < 5; i++)
			pages += page(i).getArguments().getString("action") + page(i).getArguments().getString("resId") + " ";
		assertEquals("supply1 supply2 job1 link1 news1 ", pages);
		assertTrue(page(5) instanceof PublishGYFragment);
	}

	@Test
	public void listRowsShowWhatTheirKindShowsWithTheWelcomeImages() throws Exception {
		startMain();
		PicDetailFragment supply = showList(0);
		View withThumb = row(supply, 1);
		waitFor(() -> ((ImageView) withThumb.findViewById(R.id.item_content_icon)).getDrawable() != null
				&& ((ImageView) withThumb.findViewById(R.id.item_content_next)).getDrawable() != null
				&& ((ImageView) withThumb.findViewById(R.id.item_content_bg)).getDrawable() != null);
		assertEquals("螺纹钢HRB400 现货充足，可送货上门", row(withThumb));
		assertEquals(View.VISIBLE, withThumb.findViewById(R.id.item_content_icon).getVisibility());
		assertEquals(View.GONE, row(supply, 2).findViewById(R.id.item_content_icon).getVisibility());
		assertEquals("建材行业协会 http://127.0.0.1:8765/", row(row(showList(3), 1)));
		assertEquals("建材周报1 第1期价格行情", row(row(showList(4), 1)));
	}

	@Test
	public void pullingDownReloadsPageOneInPlaceOfTheRows() throws Exception {
		startMain();
		PicDetailFragment news = showList(4);
		refresh(news);
		assertEquals(10, news.adapter.getCount());
	}

	@Test
	public void pullingUpOrTappingTheFooterAppendsTheNextPageAndAFailedPageIsAskedAgain() throws Exception {
		startMain();
		PicDetailFragment news = showList(4);
		XListView list = list(news);
		// setSelection and the wait bring the footer onto the screen, which the pull up needs.
		list.setSelection(list.getCount() - 2);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		pull(list, -300);
		// 0 is SCROLL_STATE_IDLE. Calling the list's scroll listener directly mimics the list
		// settling at the end while page 2 is loading.
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener").onScrollStateChanged(list, 0);
		assertEquals(2, news.page); // coming to rest at the end while the page loads asks no more
		waitFor(() -> news.adapter.getCount() == 11);
		assertEquals("建材周报11", ((NewsEntity.Newslist) news.adapter.getItem(10)).title);

		// With 11 rows loaded there is no third page. The refused page, and the failed send below,
		// both leave page at 2, so the same page is asked for again.
		list.mFooterView.performClick();
		waitForToast("没有更多了");
		assertEquals(2, news.page);
		StandIn.server.stop(0);
		list.mFooterView.performClick();
		waitForToast("加载失败");
		assertEquals(2, news.page);
		assertEquals(11, news.adapter.getCount());
	}

	/**
	 * Clicks go through performItemClick, so position 1 is the first entry row. The started intent
	 * is read from the shadow without running the new activity.
	 */
	Intent open(int page, int position) {
		list((PicDetailFragment) page(page)).performItemClick(null, position, 0);
		return shadowOf(main).getNextStartedActivity();
	}

	String opened(int page, int position) {
		Intent i = open(page, position);
		if (i.getComponent() == null)
			return i.getAction() + " " + i.getData();
		// getShortClassName shortens a name only when it starts with the app's own package, which
		// the activity's class does not, so the full class name comes back.
		return i.getComponent().getShortClassName() + " " + i.getStringExtra("action") + " "
				+ i.getStringExtra("id") + " " + i.getStringExtra("cid");
	}

	@Test
	public void tappingARowOpensTheDetailScreenOrTheLink() throws Exception {
		startMain();
		showList(0);
		assertEquals("com.c.app.activity.NeiWenActivity supply 1 1", opened(0, 1));
		showList(2);
		assertEquals("com.c.app.activity.NeiWenActivity job 4 1", opened(2, 1));
		showList(3);
		// A link row with a linkurl is expected to open it with ACTION_VIEW. The second link row
		// has no linkurl and opens the detail screen.
		assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:8765/", opened(3, 1));
		assertEquals("com.c.app.activity.NeiWenActivity link 7 null", opened(3, 2));
		showList(4);
		assertEquals("com.c.app.activity.NeiWenActivity news 8 null", opened(4, 1));
	}

	@Test
	public void detailShowsTheEntryOrToastsAFailure() throws Exception {
		startMain();
		showList(4);
		View detail = Robolectric.buildActivity(NeiWenActivity.class, open(4, 1)).setup().get()
				.findViewById(android.R.id.content);
		// Content is the last thing the handler sets, so once it is filled the title is too.
		waitFor(() -> text(detail, R.id.neiwen_content).length() > 0);
		assertEquals("建材周报1 第1期价格行情", text(detail, R.id.neiwen_title) + " " + text(detail, R.id.neiwen_content));

		// 999 matches no entry, so the answer is a failure and the activity only toasts.
		Robolectric.buildActivity(NeiWenActivity.class, new Intent().putExtra("id", "999")).setup();
		waitForToast("加载失败");
	}

	View showForm() throws InterruptedException {
		pager.setCurrentItem(5, false);
		waitFor(() -> page(5).getView() != null);
		return page(5).getView();
	}

	static void type(View form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	@Test
	public void publishedEntryAppearsInItsCategorysSupplyList() throws Exception {
		startMain();
		View form = showForm();
		Spinner spinner = form.findViewById(R.id.gongying_fenlei_spinner);
		assertEquals("钢材 水泥", spinner.getItemAtPosition(0) + " " + spinner.getItemAtPosition(1));
		spinner.setSelection(1);
		type(form, R.id.gongying_title, "新到水泥 P.O 42.5+");
		// The '&' checks that form values reach the server encoded rather than splitting the body.
		type(form, R.id.gongying_des, "量大从优 & 送货上门");
		int[] fields = { R.id.gongying_pinpai, R.id.gongying_key1, R.id.gongying_value1, R.id.gongying_key2,
				R.id.gongying_value2, R.id.gongying_key3, R.id.gongying_value3, R.id.gongying_conditions2,
				R.id.gongying_conditions3, R.id.gongying_conditions4, R.id.gongying_maxdate };
		for (int id : fields)
			type(form, id, "1");
		// The unit typed here is expected to appear in the price and quantity labels.
		type(form, R.id.gongying_conditions1, "吨");
		assertEquals("元/吨 吨 吨", text(form, R.id.gongying_conditions2_t) + " "
				+ text(form, R.id.gongying_conditions3_t) + " " + text(form, R.id.gongying_conditions4_t));
		form.findViewById(R.id.gongying_submit).performClick();
		waitForToast("发送成功");

		PicDetailFragment cement = showList(1);
		// A refresh is needed because this page may have loaded before the publish; the new entry
		// is expected as the first row.
		refresh(cement);
		assertEquals("新到水泥 P.O 42.5+ 量大从优 & 送货上门", row(row(cement, 1)));
	}

	@Test
	public void publishNeedsATitleAndADescriptionAndToastsAFailedSend() throws Exception {
		startMain();
		View form = showForm();
		type(form, R.id.gongying_conditions1, "吨");
		// Setting and then clearing the unit checks that the label falls back to its default.
		type(form, R.id.gongying_conditions1, "");
		assertEquals("元/单位", text(form, R.id.gongying_conditions2_t));
		Object loading = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.gongying_submit).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		type(form, R.id.gongying_title, "标题");
		form.findViewById(R.id.gongying_submit).performClick();
		assertEquals("请输入详细说明", ShadowToast.getTextOfLatestToast());
		// The latest dialog is unchanged, which shows that neither refused submit opened a loading
		// dialog or sent anything.
		assertSame(loading, ShadowDialog.getLatestDialog());

		StandIn.server.stop(0);
		type(form, R.id.gongying_des, "说明");
		form.findViewById(R.id.gongying_submit).performClick();
		waitForToast("发送失败");
	}
}
