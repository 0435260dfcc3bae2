/*
 * Shows a paged feed of pictures from the server's pic search, caches it in a local database, and
 * lets the user like, dislike, favourite, comment on or share each picture. Each load runs in an
 * AsyncTask whose onPostExecute writes the fetched pictures into DataBaseAdapter and then replaces
 * picAdapterList with everything the database holds, so after a load the list shows the stored
 * rows rather than only the last page. The begin field and its copy in SharedPref carry the next
 * page number between loads and between launches. The like, dislike and favourite tasks find their
 * row again by picture id, update the bean, the database and the adapter list together, and then
 * redraw.
 */
package com.renlera.wuliaotu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.SystemException;
import com.renlera.wuliaotu.bean.PicBean;
import com.renlera.wuliaotu.db.DataBaseAdapter;
import com.renlera.wuliaotu.helper.BusinessHelper;
import com.renlera.wuliaotu.internet.PostParameter;
import com.renlera.wuliaotu.util.AsyncImageLoader;
import com.renlera.wuliaotu.util.BitmapManager;
import com.renlera.wuliaotu.util.NetUtil;
import com.renlera.wuliaotu.util.SharedPref;
import com.renlera.wuliaotu.util.ZYNRefreshListView;
import com.renlera.wuliaotu.util.ZYNRefreshListView.IXListViewListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the refresh and load-more callbacks of ZYNRefreshListView and the title bar's
 * right-button clicks; taps inside rows are handled by listeners the adapter sets.
 */
public class SHomeActivity extends Activity implements
		AdapterView.OnItemClickListener, IXListViewListener, OnClickListener {
	private TextView tvTittle;
	LvShomeAdapter lvShomeAdapter;
	private ZYNRefreshListView lvShome;
	/**
	 * Pictures parsed from the latest server reply; each successful load replaces this list.
	 */
	List<PicBean> picList = new ArrayList<PicBean>();
	/**
	 * Rows the adapter shows. Load tasks assign a fresh list from the database to this field, and
	 * the adapter reads the field on every call, so it sees the new list.
	 */
	List<PicBean> picAdapterList = new ArrayList<PicBean>();
	private DataBaseAdapter dataBaseAdapter;
	Time localTime = new Time();
	/**
	 * Screen size in pixels, written on every onCreate and shared statically.
	 */
	protected static int mScreenWidth, mScreenHeight;
	/**
	 * Soft-reference caches keyed by URL: imageCache holds pictures and imageCache2 holds avatars.
	 * Each maxSize value is passed to AsyncImageLoader with its cache. Because they are static,
	 * they outlive the activity.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize = 15;
	public static Map<String, SoftReference<Drawable>> imageCache2 = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize2 = 15;
	/**
	 * Screen width in pixels; getView scales each picture to this width.
	 */
	int itemWidth;
	private String clickCount;
	private ProgressBar titleProgressBar;
	/**
	 * addTime of the last picture in the latest load; onLoadMore passes it as the end time.
	 */
	private String webDate;
	private ProgressBar progressBar;
	private View progress;
	private TextView tvLoadMsg;
	/**
	 * Counts load-more requests; onRefresh resets it to 1.
	 */
	private int totalPage = 1;
	/**
	 * Page count from the last successful reply, handed to setDateLoadMore.
	 */
	private int webTotalPage = 1;
	/**
	 * Intent extra that selects the startup path in onCreate.
	 */
	private String booleanRefresh;
	/**
	 * Next page to request. A LoadHomeListTask sets it to its own page when the task is built, and
	 * to that page plus one when the load succeeds.
	 */
	private int begin = 1;
	private Button btnLeft;
	private Button btnRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shome_layout);
		booleanRefresh = getIntent().getStringExtra("booeanRefresh");
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		Display display = getWindowManager().getDefaultDisplay();
		// itemWidth is read from the same display again, through getWidth.
		itemWidth = display.getWidth();
		dataBaseAdapter = new DataBaseAdapter(this);
		// The database is opened before the branches below read it and before the load tasks write
		// to it.
		dataBaseAdapter.open();
		findView();
		// With a value of "1", the list scrolls to the top and shows the refreshing header, and the
		// launch branches below are skipped.
		if (booleanRefresh.equals("1")) {
			lvShome.setSelection(0);
			lvShome.state = ZYNRefreshListView.REFRESHING;
			lvShome.changeHeaderViewByState();
			lvShome.headHandler.sendEmptyMessage(0);
			if (NetUtil.checkNet(SHomeActivity.this)) {
				new LoadHomeListTask("", "", 1).execute();
			} else {
				Toast.makeText(SHomeActivity.this, R.string.NoSignalException,
						Toast.LENGTH_LONG).show();
			}
		} else if (SharedPref.isFistLogin(this)) {
			// On the first launch nothing is cached, so the loader stays visible until the network
			// load finishes. Paging starts from page 1. Without a network the next launch is a first
			// launch again.
			SharedPref.setBegin(this, "1");
			if (NetUtil.checkNet(SHomeActivity.this)) {
				new LoadHomeListTask("", "", 1).execute();
				SharedPref.setFistLogined(this);
			} else {
				Toast.makeText(SHomeActivity.this, R.string.NoSignalException,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// A later launch shows the cached rows at once and fetches the last loaded page again.
			// With a saved begin of "3" it asks for page 2, and success stores 3 again.
			progress.setVisibility(View.GONE);
			picAdapterList = dataBaseAdapter.findAllChildCategories();
			int beginShare = Integer.parseInt(SharedPref.getBegin(this) + "");
			new LoadHomeListTask("", "", beginShare - 1).execute();
		}

		// The static caches are recreated if other code has set them to null.
		if (imageCache == null) {
			imageCache = new HashMap<String, SoftReference<Drawable>>();
		}
		if (imageCache2 == null) {
			imageCache2 = new HashMap<String, SoftReference<Drawable>>();
		}
	}

	/**
	 * Binds the title bar, the loader and the list. It must run before any branch in onCreate
	 * touches lvShome or progress.
	 */
	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.INVISIBLE);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText("刷新");
		btnRight.setOnClickListener(this);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("首页");
		titleProgressBar = (ProgressBar) findViewById(R.id.titleProgressBar);
		progress = findViewById(R.id.progress);
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		progressBar = (ProgressBar) progress.findViewById(R.id.progress_bar);
		lvShome = (ZYNRefreshListView) findViewById(R.id.lvShome);
		// The adapter is created only once per activity instance.
		if (lvShomeAdapter == null) {
			lvShomeAdapter = new LvShomeAdapter(this);
		}
		lvShome.setAdapter(lvShomeAdapter, lvShome);
		// Restores the scroll position held in ZYNRefreshListView's static scrollPos and
		// scrollTop.
		lvShome.setSelectionFromTop(ZYNRefreshListView.scrollPos, ZYNRefreshListView.scrollTop);
		lvShome.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		// The right button puts the list into the same refreshing header state as the refresh
		// branch of onCreate and swaps itself for the title spinner; onRefresh swaps them back.
		switch (v.getId()) {
		case R.id.btnRight:
			lvShome.setSelection(0);
			lvShome.state = ZYNRefreshListView.REFRESHING;
			lvShome.changeHeaderViewByState();
			lvShome.headHandler.sendEmptyMessage(0);
			btnRight.setVisibility(View.GONE);
			titleProgressBar.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Draws each row from picAdapterList and connects the row's buttons to the network tasks,
	 * passing the picture's id.
	 */
	private class LvShomeAdapter extends BaseAdapter {
		private TextView tv_text;
		private Context mContext;
		private BitmapManager bmpManager;

		class ViewHolder {
			TextView content;
			TextView commentSize;
			TextView favoriteSize;
			TextView likeSize;
			TextView dislikeSize;
			TextView addTime;
			TextView nickname;

			ImageView img;
			ImageView ivFavourite;
			ImageView ivGif;
			ImageView photo;

			LinearLayout llShare;
			LinearLayout llComment;
			LinearLayout llFavourite;

			FrameLayout llUp;
			FrameLayout llDown;

			FrameLayout flImg;
		}

		/**
		 * Every row reports itself disabled, so a tap on a whole row does nothing; each action
		 * comes from the child listeners set in getView.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * The BitmapManager is seeded with the loading placeholder drawable.
		 */
		public LvShomeAdapter(Context context) {
			mContext = context;
			bmpManager = new BitmapManager(BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.widget_dface_loading));
		}

		@Override
		public int getCount() {
			return picAdapterList.size();
		}

		@Override
		public Object getItem(int position) {
			return picAdapterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Writes the bean back at its own index. Callers pass a bean that findPic took from this
		 * same list, so indexOf finds it.
		 */
		public void changeUpCount(PicBean picBean) {
			picAdapterList.set(picAdapterList.indexOf(picBean), picBean);

		}

		public void changeDownCount(PicBean picBean) {
			picAdapterList.set(picAdapterList.indexOf(picBean), picBean);

		}

		/**
		 * Same write-back as changeUpCount; the caller has already changed the bean.
		 */
		public void changeFavoriteCount(PicBean picBean) {
			picAdapterList.set(picAdapterList.indexOf(picBean), picBean);

		}

		public void changeFavoriteStatus(PicBean picBean) {
			picAdapterList.set(picAdapterList.indexOf(picBean), picBean);

		}

		@Override
		public View getView(final int position, View convertView,
                            ViewGroup parent) {
			// Rows are recycled. A new row inflates the layout and stores its child views in a
			// ViewHolder tag; a reused row takes them from that tag.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.lv_shome_items, null);
				viewHolder = new ViewHolder();
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				viewHolder.commentSize = (TextView) convertView
						.findViewById(R.id.commentSize);
				viewHolder.favoriteSize = (TextView) convertView
						.findViewById(R.id.favoriteSize);
				viewHolder.likeSize = (TextView) convertView
						.findViewById(R.id.likeSize);
				viewHolder.dislikeSize = (TextView) convertView
						.findViewById(R.id.dislikeSize);
				viewHolder.addTime = (TextView) convertView
						.findViewById(R.id.addTime);
				viewHolder.nickname = (TextView) convertView
						.findViewById(R.id.nickname);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
				viewHolder.ivFavourite = (ImageView) convertView
						.findViewById(R.id.ivFavourite);
				viewHolder.photo = (ImageView) convertView
						.findViewById(R.id.photo);
				viewHolder.llShare = (LinearLayout) convertView
						.findViewById(R.id.llShare);
				viewHolder.llComment = (LinearLayout) convertView
						.findViewById(R.id.llComment);
				viewHolder.llFavourite = (LinearLayout) convertView
						.findViewById(R.id.llFavourite);
				viewHolder.llUp = (FrameLayout) convertView
						.findViewById(R.id.llUp);
				viewHolder.llDown = (FrameLayout) convertView
						.findViewById(R.id.llDown);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final PicBean picBean = picAdapterList.get(position);
			// The "" + prefix turns numbers into text, and a null value shows as the text null.
			viewHolder.content.setText("" + picBean.getContent());
			viewHolder.commentSize.setText("" + picBean.getCommentSize());
			viewHolder.favoriteSize.setText("" + picBean.getFavoriteSize());
			viewHolder.likeSize.setText("" + picBean.getLikeSize());
			viewHolder.dislikeSize.setText("" + picBean.getDislikeSize());
			viewHolder.addTime.setText("" + picBean.getAddTime());
			// The favourite icon follows isfavorite: "1" shows the pressed icon, any other value
			// the normal one.
			if (picBean.getIsfavorite().equals("1")) {
				viewHolder.ivFavourite
						.setBackgroundResource(R.drawable.shome_items_favourite_pressed);
			} else {
				viewHolder.ivFavourite
						.setBackgroundResource(R.drawable.shome_items_favourite_normal);
			}

			viewHolder.nickname.setText(picBean.getUser().getNickname() + "");
			// The avatar view is tagged with its URL so the load callback can find it. If the row
			// has since been reused for another user, findViewWithTag finds nothing and the image
			// is not applied.
			viewHolder.photo.setTag("http://avatar.images.example/"
					+ picBean.getUser().getPhoto());
			Drawable cacheDrawable2 = AsyncImageLoader.getInstance()
					.loadSoftDrawable(imageCache2, maxSize2,
							"http://avatar.images.example/" + picBean.getUser().getPhoto(),
							new AsyncImageLoader.ImageCallback() {
								// Runs when the download ends. It sets the image and redraws the
								// list, or clears the view when the drawable is null.
								public void imageLoaded(
										Drawable imageDrawable, String imageUrl) {
									ImageView imageView = (ImageView) lvShome
											.findViewWithTag(imageUrl);
									if (imageView != null) {
										if (imageDrawable != null) {
											imageView.setImageDrawable(imageDrawable);
											LvShomeAdapter.this.notifyDataSetChanged();
										} else {
											imageView.setImageDrawable(null);
										}

									}
								}
							});
			// A drawable returned at once is drawn. A null return clears the view, so a recycled
			// row shows no image left over from its earlier picture.
			if (cacheDrawable2 != null) {
				viewHolder.photo.setImageDrawable(cacheDrawable2);
			} else {
				viewHolder.photo.setImageDrawable(null);
			}

			// The picture keeps its aspect ratio at full width: a 400 by 300 picture on a 1080
			// pixel wide screen gets a height of 300 * 1080 / 400 = 810.
			int MyWidth = picBean.getWidth();
			int MyHeight = picBean.getHeight();
			int realHeight = (int) ((float) MyHeight * itemWidth / MyWidth);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, realHeight);
			viewHolder.img.setLayoutParams(lp);

			// The "!middle.jpg" suffix is part of both the tag and the cache key, so the
			// callback's imageUrl matches the tag.
			viewHolder.img.setTag(picBean.getImg() + "!middle.jpg");
			Drawable cacheDrawable = AsyncImageLoader.getInstance()
					.loadSoftDrawable(
							imageCache,
							maxSize,
							picBean.getImg() + "!middle.jpg",
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(
										Drawable imageDrawable, String imageUrl) {
									ImageView imageView = (ImageView) lvShome
											.findViewWithTag(imageUrl);
									if (imageView != null) {

										if (imageDrawable != null) {
											imageView.setImageDrawable(imageDrawable);
											LvShomeAdapter.this.notifyDataSetChanged();
										} else {
											imageView.setImageDrawable(null);
										}

									}
								}
							});
			if (cacheDrawable != null) {
				viewHolder.img.setImageDrawable(cacheDrawable);
			} else {
				viewHolder.img.setImageDrawable(null);
			}
			// The avatar opens HInfoActivity with the user's id as a string extra.
			viewHolder.photo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(SHomeActivity.this,
							HInfoActivity.class);
					intent.putExtra("userID", picBean.getUser().getId() + "");
					startActivity(intent);
				}
			});
			// The picture and the comment area both open PicDetialActivity with the whole bean,
			// but only while a network is available.
			viewHolder.img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					if (NetUtil.checkNet(SHomeActivity.this)) {
						Intent intent = new Intent(SHomeActivity.this,
								PicDetialActivity.class);
						intent.putExtra("picBean", picBean);
						startActivity(intent);
					} else {
						Toast.makeText(SHomeActivity.this,
								R.string.NoSignalException, Toast.LENGTH_LONG)
								.show();
					}

				}
			});
			// Sharing sends fixed text through the system chooser, not this picture.
			viewHolder.llShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					shareText(SHomeActivity.this, "分享",
							"无聊图，打发无聊时间的神器，立刻下载 http://www.funpics.example/download 。每天超多无聊图，不再一个一个网站看了。");
				}
			});
			viewHolder.llComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (NetUtil.checkNet(SHomeActivity.this)) {
						Intent intent = new Intent(SHomeActivity.this,
								PicDetialActivity.class);
						intent.putExtra("picBean", picBean);
						startActivity(intent);
					} else {
						Toast.makeText(SHomeActivity.this,
								R.string.NoSignalException, Toast.LENGTH_LONG)
								.show();
					}

				}
			});
			// The listener is chosen when the row is bound: a favourited picture gets the delete
			// task, any other picture gets the save task. Both require a login; without one,
			// LoginActivity opens.
			if (picBean.getIsfavorite().equals("1")) {
				viewHolder.llFavourite.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (SharedPref.checkLogin(SHomeActivity.this)) {
							if (NetUtil.checkNet(SHomeActivity.this)) {
								// The task applies its result to the row that shows this picture
								// when it finishes.
								new DeleteFavouriteTask(picBean.getId() + "",
										position).execute();
							} else {
								Toast.makeText(SHomeActivity.this,
										R.string.NoSignalException,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Intent intent = new Intent(SHomeActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					}
				});
			} else {
				viewHolder.llFavourite.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (SharedPref.checkLogin(SHomeActivity.this)) {
							if (NetUtil.checkNet(SHomeActivity.this)) {
								new FavouriteTask(picBean.getId() + "",
										position).execute();
							} else {
								Toast.makeText(SHomeActivity.this,
										R.string.NoSignalException,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Intent intent = new Intent(SHomeActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					}
				});
			}
			// Up and down make no login or network check here. A reply whose status is not 1 is
			// shown as a toast. The label floats 50 pixels up while it fades over one second, and
			// fillAfter holds it in that faded end state.
			viewHolder.llUp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// tv_text is the label inside the tapped button. It is kept in an adapter
					// field that all rows share.
					tv_text = (TextView) view.findViewById(R.id.tv_text);
					new UpTask(picBean.getId() + "", position).execute();
					tv_text.setVisibility(View.VISIBLE);
					TranslateAnimation tAnimation = new TranslateAnimation(
							0.0f, 0.0f, 0.0f, -50.0f);
					AlphaAnimation aAnimation = new AlphaAnimation(1, 0);
					AnimationSet animationset = new AnimationSet(true);
					animationset.addAnimation(tAnimation);
					animationset.addAnimation(aAnimation);
					animationset.setFillBefore(false);
					animationset.setFillAfter(true);
					animationset.setDuration(1000);
					tv_text.setAnimation(animationset);
				}
			});
			// Same as llUp, but with the dislike task.
			viewHolder.llDown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					tv_text = (TextView) view.findViewById(R.id.tv_text);
					new DownTask(picBean.getId() + "", position).execute();
					tv_text.setVisibility(View.VISIBLE);
					TranslateAnimation tAnimation = new TranslateAnimation(
							0.0f, 0.0f, 0.0f, -50.0f);
					AlphaAnimation aAnimation = new AlphaAnimation(1, 0);
					AnimationSet animationset = new AnimationSet(true);
					animationset.addAnimation(tAnimation);
					animationset.addAnimation(aAnimation);
					animationset.setFillBefore(false);
					animationset.setFillAfter(true);
					animationset.setDuration(1000);
					tv_text.setAnimation(animationset);
				}
			});
			return convertView;
		}
	}

	/**
	 * The row now showing this picture, or null when a reload has dropped it.
	 */
	private PicBean findPic(String id) {
		// Ids are compared as strings, bean.getId() + "" against the id the task was given; the
		// first match is returned.
		for (PicBean bean : picAdapterList) {
			if (id.equals(bean.getId() + "")) {
				return bean;
			}
		}
		return null;
	}

	/**
	 * Wraps a plain-text ACTION_SEND in a chooser titled with title, started from the given
	 * context.
	 */
	public static void shareText(Context context, String title, String content) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_SUBJECT, title);
		it.putExtra(Intent.EXTRA_TEXT, content);
		context.startActivity(Intent.createChooser(it, title));
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Opens PicDetialActivity without a picture extra.
		Intent intent = new Intent(SHomeActivity.this, PicDetialActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Starts again from page 1. It calls closeTab on the database, resets both counters and
		// begins a load stamped with the current time as year-month-day hour:minute:second. The
		// header is completed and the title button restored right away, while the load still runs.
		dataBaseAdapter.closeTab();
		totalPage = 1;
		begin = 1;
		localTime.setToNow();
		String date = localTime.format("%Y-%m-%d %H:%M:%S");
		// The date becomes the task's startAddtime, which LoadHomeListTask does not add to its
		// request.
		new LoadHomeListTask(date, "", 1).execute();
		lvShome.onRefreshComplete();
		titleProgressBar.setVisibility(View.GONE);
		btnRight.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadMore() {
		// Requests the page held in begin, which the last successful load set to its own page plus
		// one, with webDate as the end time.
		totalPage = totalPage + 1;
		Log.i("totalPage==", totalPage + "");
		new LoadHomeListTask("", webDate, begin).execute();
	}

	/**
	 * Fetches one page of 50 pictures ordered by addTime, newest first, and merges it into the
	 * database and the list.
	 */
	class LoadHomeListTask extends AsyncTask<Void, Void, JSONObject> {
		private String startAddtime;
		private String endAddtime;
		private int beginShare;

		/**
		 * Each task asks for its own page, beginShare, and on success sets the next page to the
		 * one after it.
		 */
		public LoadHomeListTask(String startAddtime, String endAddtime,
                                int beginShare) {
			super();
			this.startAddtime = startAddtime;
			this.endAddtime = endAddtime;
			this.beginShare = beginShare;
			// begin is set at once, so a load-more started before this task finishes asks for this
			// same page.
			begin = beginShare;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// Only order, direction, page size and page are sent; the two time fields are
				// stored in the task but not sent.
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));
				parameters.add(new PostParameter("query.pagesize", 50));
				parameters.add(new PostParameter("query.begin", beginShare));
				// A SystemException leaves result null, which onPostExecute treats as having no
				// data.
				result = new BusinessHelper().call("pic", "search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("result", result + "");
				try {
					// status is read as an int and compared as text; only 1 counts as success.
					String status = result.getInt("status") + "";
					if (status.equals("1")) {
						// The old list is emptied before the field is replaced with the parsed
						// one.
						picList.clear();
						picList = PicBean.constractList(result
								.getJSONArray("pics"));
						// Each picture is stored through bantchCategories, and webDate takes the
						// addTime of the last picture in the reply.
						for (int i = 0; i < picList.size(); i++) {
							dataBaseAdapter.bantchCategories(picList.get(i));
							if (i == picList.size() - 1) {
								webDate = picList.get(i).getAddTime();
							}
						}
						// The list is rebuilt from the database, so it shows every stored row, not
						// only this page.
						picAdapterList.clear();
						picAdapterList = dataBaseAdapter
								.findAllChildCategories();
						lvShomeAdapter.notifyDataSetChanged();
						// The next page is this page plus one, saved so the next launch can
						// resume: page 1 gives begin 2.
						begin = beginShare + 1;
						SharedPref.setBegin(SHomeActivity.this, begin + "");

						// The page count from the reply is handed to the list through
						// setDateLoadMore.
						webTotalPage = result.getInt("totalPage");
						lvShome.setDateLoadMore(webTotalPage);
						Log.i("webTotalPage==", webTotalPage + "");
						// The first-launch loader is hidden only after a successful load.
						progress.setVisibility(View.GONE);
					} else {
						Toast.makeText(SHomeActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {

				} catch (SystemException e) {
					e.printStackTrace();
				}
			} else {
				// A null reply turns the loader into a no-data message and hides its spinner.
				tvLoadMsg.setText("暂时没有数据！");
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Works like LoadHomeListTask but asks for 30 pictures between startAddtime and endAddtime, at
	 * the page in begin rather than at a page of its own.
	 */
	class LoadHomeTwoListTask extends AsyncTask<Void, Void, JSONObject> {
		private String startAddtime;
		private String endAddtime;

		public LoadHomeTwoListTask(String startAddtime, String endAddtime) {
			super();
			this.startAddtime = startAddtime;
			this.endAddtime = endAddtime;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));
				parameters.add(new PostParameter("startAddtime", startAddtime));
				parameters.add(new PostParameter("endAddtime", endAddtime));
				parameters.add(new PostParameter("query.pagesize", 30));
				// begin is read on the background thread at the time of the call.
				parameters.add(new PostParameter("query.begin", begin));
				result = new BusinessHelper().call("pic", "search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("result", result + "");
				try {
					String status = result.getInt("status") + "";
					if (status.equals("1")) {
						picList.clear();
						picList = PicBean.constractList(result
								.getJSONArray("pics"));
						// Pictures are stored from last to first; webDate still comes from the
						// last picture, on the first pass.
						for (int i = picList.size() - 1; i >= 0; i--) {
							dataBaseAdapter.bantchCategories(picList.get(i));
							if (i == picList.size() - 1) {
								webDate = picList.get(i).getAddTime();
							}
						}
						picAdapterList.clear();
						picAdapterList = dataBaseAdapter
								.findAllChildCategories();
						lvShomeAdapter.notifyDataSetChanged();
						// begin moves on by one but is not saved to SharedPref.
						begin = begin + 1;
						webTotalPage = result.getInt("totalPage");
						lvShome.setDateLoadMore(webTotalPage);
						Log.i("webTotalPage==", webTotalPage + "");
					} else {
						// Here a non-success status shows the no-data text instead of a toast.
						tvLoadMsg.setText("暂时没有数据！");
						progressBar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {

				} catch (SystemException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends a like for one picture with the saved access token; on success it adds one to the
	 * row's like count.
	 */
	class UpTask extends AsyncTask<Void, Void, JSONObject> {
		private String id;
		private int postion;

		public UpTask(String id, int postion) {
			super();
			this.id = id;
			this.postion = postion;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(SHomeActivity.this)));
				parameters.add(new PostParameter("id", id));
				result = new BusinessHelper().call("pic", "like", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("result", result + "");
				try {
					String status = result.getInt("status") + "";
					if (status.equals("1")) {
						// The row is looked up by the picture's id, as a reload in between may have
						// moved or dropped it.
						PicBean pb = findPic(id);
						if (pb == null) {
							return;
						}
						// The count is updated in the bean, the database and the adapter list, in
						// that order, before the redraw.
						int temp = pb.getLikeSize();
						pb.setLikeSize(temp + 1);
						dataBaseAdapter.updateUpCategories(pb);
						lvShomeAdapter.changeUpCount(pb);
						lvShomeAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(SHomeActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {

				}
			}
		}
	}

	/**
	 * Sends a dislike for one picture with the saved access token; on success it adds one to the
	 * row's dislike count.
	 */
	class DownTask extends AsyncTask<Void, Void, JSONObject> {
		private String id;
		private int postion;

		public DownTask(String id, int postion) {
			super();
			this.id = id;
			this.postion = postion;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(SHomeActivity.this)));
				parameters.add(new PostParameter("id", id));
				result = new BusinessHelper()
						.call("pic", "dislike", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Here the null check sits inside the try, so a null reply changes nothing.
			try {
				if (result != null) {
					String status = result.getInt("status") + "";
					if (status.equals("1")) {
						// The same lookup as UpTask applies. Only the dislike count changes.
						PicBean pb = findPic(id);
						if (pb == null) {
							return;
						}
						int temp = pb.getDislikeSize();
						pb.setDislikeSize(temp + 1);
						dataBaseAdapter.updateDownCategories(pb);
						lvShomeAdapter.changeDownCount(pb);
						lvShomeAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(SHomeActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				}
			} catch (JSONException e) {

			}
		}
	}

	/**
	 * Saves the picture as a favourite. On success the row's favourite count rises by one and
	 * isfavorite becomes "1", so the next bind gives the row the delete listener.
	 */
	class FavouriteTask extends AsyncTask<Void, Void, JSONObject> {
		private String id;
		private int postion;

		public FavouriteTask(String id, int postion) {
			super();
			this.id = id;
			this.postion = postion;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(SHomeActivity.this)));
				parameters.add(new PostParameter("favorite.pic.id", id));
				result = new BusinessHelper()
						.call("favorite", "save", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("result", result + "");
				try {
					String status = result.getInt("status") + "";
					if (status.equals("1")) {
						PicBean pb = findPic(id);
						if (pb != null) {
							int temp = pb.getFavoriteSize();
							pb.setFavoriteSize(temp + 1);
							pb.setIsfavorite("1");
							dataBaseAdapter.updateFavoriteCategories(pb);
							dataBaseAdapter.updateIsFavoriteCategories(pb);
							lvShomeAdapter.changeFavoriteCount(pb);
							lvShomeAdapter.changeFavoriteStatus(pb);
							lvShomeAdapter.notifyDataSetChanged();
						}
						// The success toast is shown even when the row is no longer in the list.
						Toast.makeText(SHomeActivity.this, "收藏成功",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(SHomeActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {

				}
			}
		}
	}

	/**
	 * Removes the favourite. On success the row's favourite count drops by one and isfavorite
	 * becomes "0", so the next bind gives the row the save listener again.
	 */
	class DeleteFavouriteTask extends AsyncTask<Void, Void, JSONObject> {
		private String id;
		private int postion;

		public DeleteFavouriteTask(String id, int postion) {
			super();
			this.id = id;
			this.postion = postion;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(SHomeActivity.this)));
				parameters.add(new PostParameter("favorite.pic.id", id));
				result = new BusinessHelper().call("favorite", "delete",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("result", result + "");
				try {
					String status = result.getInt("status") + "";
					if (status.equals("1")) {
						PicBean pb = findPic(id);
						if (pb != null) {
							int temp = pb.getFavoriteSize();
							pb.setFavoriteSize(temp - 1);
							pb.setIsfavorite("0");
							dataBaseAdapter.updateFavoriteCategories(pb);
							dataBaseAdapter.updateIsFavoriteCategories(pb);
							lvShomeAdapter.changeFavoriteCount(pb);
							lvShomeAdapter.changeFavoriteStatus(pb);
							lvShomeAdapter.notifyDataSetChanged();
						}
						Toast.makeText(SHomeActivity.this, "取消收藏成功",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(SHomeActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {

				}
			}
		}
	}

}
