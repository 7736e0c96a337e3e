/*
 * Grows a header or stretches a footer while the finger drags past either end of the list. On
 * release it calls the listener's onRefresh or onLoadMore once the drag has passed mPullDistance.
 * mRefreshing and mLoading stay set until the owner calls stopRefresh or stopLoadMore; while set,
 * they keep the busy hint showing and block a second start. The listener must be set before either
 * pull is enabled, since both callbacks are invoked without a null check.
 */
package com.check.library.widget.IxListView;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Ccpxapp.android.app.R;

/**
 * A ListView whose header is pulled down to refresh and whose footer is pulled up, or tapped, to
 * load more.
 */
public class XListView extends ListView {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public View mFooterView;
	private View mHeaderView;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	private ProgressBar mFooterBar;
	private IXListViewListener mListener;
	private boolean mRefreshEnable, mLoadEnable, mRefreshing, mLoading, mPulled;
	private int mHeaderHeight, mFooterPull, mPullDistance;
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels; at density 2 a pull must exceed 120 pixels.
		mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderView = inflate(context, R.layout.xlistview_header, null);
		mHeaderHint = mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = mHeaderView.findViewById(R.id.xlistview_header_time);
		// Height 0 hides the header until a pull. It sits at position 0 and is added as not
		// selectable, so clicks on it are not reported as row clicks.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);
		mFooterView = inflate(context, R.layout.xlistview_footer, null);
		mFooterBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Tapping the footer loads more, the same as a long enough pull up.
		mFooterView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setRefreshTime() {
		mHeaderTime.setText("最后更新: " + DateFormat.format("MM-dd kk:mm", System.currentTimeMillis()));
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterBar.setVisibility(GONE);
		setFooterPull(0);
	}

	/**
	 * A pull takes the moves from the list, which then neither scrolls nor takes the gesture for
	 * a tap; on release it refreshes or loads more when pulled far enough.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture whose down went to the footer comes here from its first taken move.
		float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
		mLastY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Half the finger's travel goes to the header, so a 300-pixel drag down opens it by
			// 150. Once it is open, upward moves shrink it before the list can scroll.
			if (mRefreshEnable && getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)) {
				setHeaderHeight(mHeaderHeight + (int) (deltaY / 2));
			} else if (mLoadEnable && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// Upward moves give a negative deltaY, so subtracting half of it grows the footer
				// pull.
				setFooterPull(mFooterPull - (int) (deltaY / 2));
			} else {
				break;
			}
			mPulled = true;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A gesture with no pull goes on to the list as a normal tap, scroll or fling.
			if (!mPulled)
				break;
			mPulled = false;
			// While a refresh runs, the header stays open at mPullDistance, and releasing another
			// pull past it starts nothing new.
			if (mHeaderHeight > mPullDistance && !mRefreshing) {
				mRefreshing = true;
				mHeaderHint.setText("正在刷新...");
				mListener.onRefresh();
			}
			setHeaderHeight(mRefreshing ? mPullDistance : 0);
			// startLoadMore resets the pull to 0 itself, so either branch collapses the footer.
			if (mFooterPull > mPullDistance)
				startLoadMore();
			else
				setFooterPull(0);
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		// Clamping at 0 keeps a drag up past closed from giving a negative height.
		mHeaderHeight = Math.max(height, 0);
		mHeaderView.getLayoutParams().height = mHeaderHeight;
		mHeaderView.requestLayout();
		// The busy hint set when a refresh starts stays until stopRefresh.
		if (!mRefreshing)
			mHeaderHint.setText(mHeaderHeight > mPullDistance ? "松开刷新数据" : "下拉刷新");
	}

	private void setFooterPull(int pull) {
		mFooterPull = Math.max(pull, 0);
		// Bottom padding stretches the footer without touching its layout params.
		mFooterView.setPadding(0, 0, 0, mFooterPull);
		if (!mLoading)
			mFooterHint.setText(mFooterPull > mPullDistance ? "松开载入更多" : "查看更多");
	}

	public void startLoadMore() {
		// Also blocks a second request while one is out. With loading disabled the footer is
		// hidden anyway.
		if (!mLoadEnable || mLoading)
			return;
		mLoading = true;
		setFooterPull(0);
		mFooterBar.setVisibility(VISIBLE);
		mFooterHint.setText("正在加载...");
		mListener.onLoadMore();
	}
}
