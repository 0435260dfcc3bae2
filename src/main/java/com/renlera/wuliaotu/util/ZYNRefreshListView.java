package com.renlera.wuliaotu.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlera.wuliaotu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的ListView。头部是refresh_head，底部是refresh_load_more。
 */
public class ZYNRefreshListView extends ListView implements OnScrollListener {
	// 头部的状态
	public final static int RELEASE_To_REFRESH = 0;
	public final static int PULL_To_REFRESH = 1;
	public final static int REFRESHING = 2;
	/**
	 * During a drag, state moves from DONE to PULL_To_REFRESH to RELEASE_To_REFRESH. On release it
	 * becomes REFRESHING and stays there until onRefreshComplete.
	 */
	public final static int DONE = 3;
	// 手指移动的距离与头部下拉的距离之比
	private final static int RATIO = 3;

	/**
	 * 列表的位置。静态保存，界面重新创建时回到上次的位置
	 */
	public static int scrollPos = 0;
	/**
	 * Static, so every instance of this list shares it.
	 */
	public static int scrollTop = 0;

	public int state = DONE;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headContentHeight;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	// 本次触摸是否记录了起点，是否从“松开刷新”退回“下拉刷新”
	private boolean isRecored;
	private boolean isBack;
	private int startY;
	private int firstItemIndex;

	private View footView;
	private ProgressBar footProgress;
	private TextView footText;
	// 已加载的页数和服务器的总页数
	private int loadedPage = 0;
	private int totalPage = 0;
	private boolean isLoading;

	private IXListViewListener mListViewListener;

	/**
	 * 消息0：开始刷新，回调监听的onRefresh()
	 */
	public Handler headHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// loadedPage goes back to 0 before onRefresh, so the first setDateLoadMore after a
				// refresh counts as page 1.
				loadedPage = 0;
				isLoading = false;
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			}
		}
	};

	public ZYNRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public ZYNRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZYNRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(R.layout.refresh_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		setLastUpdated();
		// The header is not laid out yet, so it is measured by hand to learn its height.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// A negative top padding equal to the height hides the header until it is pulled.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Not selectable, so taps on the header do nothing.
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.refresh_load_more, null);
		footProgress = (ProgressBar) footView.findViewById(R.id.listview_foot_progress);
		footText = (TextView) footView.findViewById(R.id.listview_foot_text);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footView, null, false);
		// totalPage is 0 here, so the footer starts hidden.
		changeFootView();

		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		setOnScrollListener(this);
		changeHeaderViewByState();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 设置适配器，并在列表滚动时记下它的位置（scrollPos、scrollTop）
	 */
	public void setAdapter(ListAdapter adapter, ListView listView) {
		super.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		// 还没有布局时不记录，免得把保存的位置清零
		if (view.getChildCount() > 0) {
			scrollPos = firstVisibleItem;
			scrollTop = view.getChildAt(0).getTop();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && !isLoading
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// getCount includes the header and footer rows, so this fires when the footer is
			// visible. loadMore returns at once when no page is left.
			loadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull only starts when the first row is at the top; otherwise the touch just
			// scrolls the list.
			if (firstItemIndex == 0) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// Recording can also start mid-gesture, once the list has scrolled back to the top.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			// Moves during a refresh are ignored, so the header stays open.
			if (isRecored && state != REFRESHING) {
				// Finger distance is divided by RATIO. With a 60 px header, the drag must reach
				// 180 px to show "release to refresh".
				int offset = (tempY - startY) / RATIO;
				int oldState = state;
				if (offset >= headContentHeight) {
					state = RELEASE_To_REFRESH;
				} else if (offset > 0) {
					state = PULL_To_REFRESH;
				} else {
					state = DONE;
				}
				if (state != oldState) {
					// Set only when falling back from RELEASE_To_REFRESH, so the arrow turns back
					// once.
					isBack = oldState == RELEASE_To_REFRESH;
					changeHeaderViewByState();
				}
				if (state != DONE) {
					// 头部跟着手指下拉
					headView.setPadding(0, offset - headContentHeight, 0, 0);
					// Keeps the first row, the header, at the top while its padding changes.
					setSelection(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released too early: the header collapses and no refresh happens.
			if (state == PULL_To_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			} else if (state == RELEASE_To_REFRESH) {
				// 松开刷新
				state = REFRESHING;
				changeHeaderViewByState();
				// Sent as a message, so onRefresh runs after this touch event has been handled.
				headHandler.sendEmptyMessage(0);
			}
			isRecored = false;
			isBack = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 按state显示头部：下拉刷新、松开刷新、正在刷新（转圈）、完成（最近更新时间）
	 */
	public void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			break;
		case PULL_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			break;
		case REFRESHING:
			// Zero padding shows the whole header while refreshing.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 刷新完成：收起头部，记下更新时间
	 */
	public void onRefreshComplete() {
		state = DONE;
		setLastUpdated();
		changeHeaderViewByState();
	}

	/**
	 * 一页数据加载完成。还有下一页时显示“加载更多”
	 */
	public void setDateLoadMore(int totalPage) {
		this.totalPage = totalPage;
		// Counts one more page each time a load finishes; totalPage may change on every call.
		loadedPage++;
		isLoading = false;
		changeFootView();
	}

	private void loadMore() {
		// With no pages left or no listener, nothing loads and isLoading stays as it is.
		if (loadedPage >= totalPage || mListViewListener == null) {
			return;
		}
		// Set before the callback, so idle scrolls at the bottom do not call loadMore again until
		// setDateLoadMore.
		isLoading = true;
		changeFootView();
		mListViewListener.onLoadMore();
	}

	private void changeFootView() {
		// The footer is hidden once every page is loaded, for example loadedPage 3 of totalPage 3.
		if (loadedPage < totalPage) {
			footText.setVisibility(View.VISIBLE);
			footText.setText(isLoading ? R.string.more_data : R.string.load_more);
			footProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		} else {
			footText.setVisibility(View.GONE);
			footProgress.setVisibility(View.GONE);
		}
	}

	private void setLastUpdated() {
		lastUpdatedTextView.setText(getContext().getString(R.string.pull_to_refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	// 测量头部的高度
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		// An UNSPECIFIED height lets a wrap_content header take its full natural height.
		int childHeightSpec = p.height > 0 ? MeasureSpec.makeMeasureSpec(p.height,
				MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
