/*
 * Shows the pictures that another user has favourited, fetched from the server for the userID
 * passed in the launching intent. onCreate reads that id, works out the row width from the screen,
 * binds the views and, if the network check passes, starts LoadMineFavouriteListTask; the refresh
 * button starts the same task again. The task's result replaces picList, which LvShomeAdapter
 * renders row by row. Avatars and pictures load through AsyncImageLoader into two static
 * soft-reference caches. Like and dislike taps start UpTask or DownTask, which add one to the
 * counter on the PicBean at that position and redraw the list only when the server answers with
 * status 1.
 */
package com.renlera.wuliaotu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.SystemException;
import com.renlera.wuliaotu.bean.PicBean;
import com.renlera.wuliaotu.helper.BusinessHelper;
import com.renlera.wuliaotu.internet.PostParameter;
import com.renlera.wuliaotu.util.AsyncImageLoader;
import com.renlera.wuliaotu.util.NetUtil;
import com.renlera.wuliaotu.util.SharedPref;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the title-bar buttons and for list items, so onClick tells
 * the buttons apart by view id.
 */
public class HFavouriteActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView lvShome;

	private View progress;
	private ProgressBar progressBar;
	private TextView tvLoadMsg;// 没有数据

	private Button btnRight, btnLeft;
	private TextView tvTittle;

	LvShomeAdapter lvShomeAdapter;
	List<PicBean> HistoryList = new ArrayList<PicBean>();
	/**
	 * Holds the favourites currently shown and is replaced whole on each successful load. UpTask
	 * and DownTask look up the tapped row in this list by the position captured at click time.
	 */
	List<PicBean> picList = new ArrayList<PicBean>();

	/**
	 * Static, so cached picture drawables outlive one activity instance and are shared with any
	 * other instance. The map and maxSize are passed together to the loader on every lookup.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize = 15;
	/**
	 * Row width in pixels used to scale picture heights. It is set in onCreate before any row is
	 * built.
	 */
	int itemWidth;

	/**
	 * A separate static cache for avatar drawables, keyed by the full avatar URL, so avatars and
	 * pictures do not share one map.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache2 = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize2 = 15;
	/**
	 * Static and overwritten by every onCreate, so it always holds the metrics read by the latest
	 * instance.
	 */
	protected static int mScreenWidth;
	protected static int mScreenHeight;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_pic_list_layout);

		// Read before the load task can start, because doInBackground sends it as query.userId. A
		// missing extra gives null, which is passed on unchanged.
		userID = getIntent().getStringExtra("userID");

		// 获取屏幕宽度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;

		Display display = getWindowManager().getDefaultDisplay();

		// For example, a 720-pixel-wide screen gives itemWidth 640, the figure used in the height
		// example in getView.
		itemWidth = display.getWidth() - 80;

		// Must run before the load task finishes, because onPostExecute writes to lvShome,
		// progress, tvLoadMsg and progressBar.
		findView();

		// Without a network connection no task runs, so the progress view stays as the layout
		// defines it and only a toast is shown.
		if (NetUtil.checkNet(HFavouriteActivity.this)) {
			// 加载无聊图
			LoadMineFavouriteListTask loadMineFavouriteListTask = new LoadMineFavouriteListTask();
			loadMineFavouriteListTask.execute();
		} else {
			Toast.makeText(HFavouriteActivity.this, R.string.NoSignalException,
					Toast.LENGTH_LONG).show();
		}

		// The static caches are created where they are declared. These checks re-create either map
		// only if it has been set to null.
		if (imageCache == null) {
			imageCache = new HashMap<String, SoftReference<Drawable>>();
		}

		if (imageCache2 == null) {
			imageCache2 = new HashMap<String, SoftReference<Drawable>>();
		}
	}

	private String userID;

	/**
	 * Binds the title bar, the progress panel and the list. The right button becomes a refresh
	 * button and the title reads "他收藏的". tvLoadMsg and progressBar are children of progress, so
	 * hiding progress removes both, while hiding only progressBar leaves the message visible.
	 */
	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText("刷新");
		btnRight.setOnClickListener(this);

		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("他收藏的");

		progress = findViewById(R.id.progress);
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		progressBar = (ProgressBar) progress.findViewById(R.id.progress_bar);

		lvShome = (ListView) findViewById(R.id.lvShome);

		lvShome.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			// 退出
			finish();
			break;

		case R.id.btnRight:
			// 刷新
			new LoadMineFavouriteListTask().execute();
			break;

		default:
			break;
		}
	}

	/**
	 * 分享功能
	 * 
	 * @param context
	 * @param msgTitle
	 *            消息标题
	 * @param msgText
	 *            消息内容
	 */
	public static void shareText(Context context, String msgTitle,
			String msgText) {
		// The chooser wraps the send intent so the user picks a target every time. msgTitle serves
		// both as the chooser title and as the subject extra.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain"); // 纯文本

		// 设置分享列表的标题，并且每次都显示分享列表
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		context.startActivity(Intent.createChooser(intent, msgTitle));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the detail screen with no picture attached. The picture tap in getView is the path
		// that passes a picBean.
		Intent intent = new Intent(HFavouriteActivity.this,
				PicDetialActivity.class);
		startActivity(intent);

	}

	/**
	 * 加载他收藏的无聊图
	 * 
	 * @see AsyncTask#doInBackground(Params[])
	 */
	class LoadMineFavouriteListTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Runs off the UI thread and makes the favorite/search call through BusinessHelper, with
		 * the user id as its only parameter.
		 */
		@Override
		protected JSONObject doInBackground(Void... params) {
			// On SystemException this stays null. onPostExecute then shows the empty message.
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.userId", userID));

				BusinessHelper helper = new BusinessHelper();
				object = helper.call("favorite", "search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// Only status 1 fills the list. Any other status, a failed request or an
					// unreadable reply hides the spinner and shows the empty message instead.
					if (result.getInt("status") == 1) {
						// 保存数据
						picList = PicBean.constractList(result
								.getJSONArray("pics"));

						// The adapter is created only once. A later result hands it the new list
						// and rebinds it through setAdapter.
						if (lvShomeAdapter == null) {
							lvShomeAdapter = new LvShomeAdapter(
									HFavouriteActivity.this, picList);
						} else {
							// LvShomeAdapter is an inner class, so its private list field can be
							// swapped directly. setAdapter below then rebinds the list so the new
							// rows are drawn.
							lvShomeAdapter.picList = picList;
						}

						lvShome.setAdapter(lvShomeAdapter);
						// Hiding the whole panel removes both the spinner and the message once
						// data is shown.
						progress.setVisibility(View.GONE);
					} else {
						tvLoadMsg.setText("暂时没有数据！");
						progressBar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					tvLoadMsg.setText("暂时没有数据！");
					progressBar.setVisibility(View.GONE);
				} catch (SystemException e) {
					e.printStackTrace();
					tvLoadMsg.setText("暂时没有数据！");
					progressBar.setVisibility(View.GONE);
				}
			} else {
				tvLoadMsg.setText("暂时没有数据！");
				progressBar.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Builds one row per PicBean. It keeps its own reference to the list, and onPostExecute swaps
	 * that reference when a new load arrives.
	 */
	private class LvShomeAdapter extends BaseAdapter {

		private Context mContext;
		private List<PicBean> picList;

		/**
		 * 构造函数
		 * 
		 * @param context
		 * @param picList
		 */
		public LvShomeAdapter(Context context, List<PicBean> picList) {
			mContext = context;
			this.picList = picList;
		}

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object getItem(int position) {
			return picList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Returning false disables the rows themselves as list items. Taps are instead handled
			// by the listeners that getView attaches to each row's child views.
			return false;
		}

		/**
		 * Finds the bean with indexOf and writes it back at the same index. UpTask passes the bean
		 * it took from picList, so the list keeps that object with its raised count. If the bean
		 * were absent, indexOf would give -1 and set would throw IndexOutOfBoundsException.
		 */
		public void changeUpCount(PicBean picBean) {
			int index = picList.indexOf(picBean);
			picList.set(index, picBean);
		}

		public void changeDownCount(PicBean picBean) {
			int index = picList.indexOf(picBean);
			picList.set(index, picBean);
		}

		/**
		 * Shared by all rows. Each up or down tap stores the floating label of the tapped frame
		 * here before animating it.
		 */
		private TextView tv_text;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;

			// Inflates and looks up the child views only for a new row. A recycled row gets its
			// ViewHolder back from the tag instead.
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

				viewHolder.ivFavourite = (ImageView) convertView
						.findViewById(R.id.ivFavourite);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 获取数据
			final PicBean picBean = picList.get(position);

			// Prefixing "" turns numbers into text, and a null content appears as the word "null".
			viewHolder.content.setText("" + picBean.getContent());
			viewHolder.commentSize.setText("" + picBean.getCommentSize());
			viewHolder.favoriteSize.setText("" + picBean.getFavoriteSize());
			viewHolder.likeSize.setText("" + picBean.getLikeSize());
			viewHolder.dislikeSize.setText("" + picBean.getDislikeSize());
			viewHolder.addTime.setText("" + picBean.getAddTime());
			// Every row uses the pressed favourite icon, since each picture listed here is already
			// a favourite.
			viewHolder.ivFavourite
					.setBackgroundResource(R.drawable.shome_items_favourite_pressed);
			viewHolder.nickname.setText(picBean.getUser().getNickname() + "");

			// 从网络组装用户头像
			viewHolder.photo.setTag("http://avatar.funpics.example/"
					+ picBean.getUser().getPhoto());
			// A non-null return is a cached drawable used at once below. A null return leaves the
			// view blank until the callback finds the row by its tag.
			Drawable cacheDrawable2 = AsyncImageLoader.getInstance()
					.loadSoftDrawable(imageCache2, maxSize2,
							"http://avatar.funpics.example/"
									+ picBean.getUser().getPhoto(),
							new AsyncImageLoader.ImageCallback() {
								// 请参见实现：如果第一次加载url时下面方法会执行
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									ImageView imageView = (ImageView) lvShome
											.findViewWithTag(imageUrl);
									if (imageView != null) {
										if (imageDrawable != null) {// 加载成功
											imageView.setImageDrawable(imageDrawable);
											// Redrawing the list calls getView again, and this
											// time the drawable is found in the cache.
											notifyDataSetChanged();
										} else {
											imageView.setImageDrawable(null);
										}
									}
								}
							});

			// Clearing the drawable on a cache miss stops a recycled row from briefly showing the
			// previous row's image.
			if (cacheDrawable2 != null) {
				// 用户使用软引用加载的图片
				viewHolder.photo.setImageDrawable(cacheDrawable2);
			} else {
				// 解决ListView因为图片错位问题
				viewHolder.photo.setImageDrawable(null);
			}

			// 按图片宽高比例计算显示高度
			int MyWidth = picBean.getWidth();
			int MyHeight = picBean.getHeight();
			// Scales the image height to the row width, keeping the picture's aspect ratio.
			// Integer division truncates. For example, itemWidth 640 and a 400x300 picture give
			// 640 * 300 / 400 = 480. A picture without a width keeps its own height.
			int realHeight = MyWidth > 0 ? (itemWidth * MyHeight) / MyWidth
					: LinearLayout.LayoutParams.WRAP_CONTENT;
			viewHolder.img.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, realHeight));

			// The tag and the loader key must be the same string, including the !middle.jpg
			// suffix, or the callback will not find this view.
			viewHolder.img.setTag(picBean.getImg() + "!middle.jpg");
			Drawable cacheDrawable = AsyncImageLoader.getInstance()
					.loadSoftDrawable(imageCache, maxSize,
							picBean.getImg() + "!middle.jpg",
							new AsyncImageLoader.ImageCallback() {
								// 请参见实现：如果第一次加载url时下面方法会执行
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									ImageView imageView = (ImageView) lvShome
											.findViewWithTag(imageUrl);
									if (imageView != null) {
										if (imageDrawable != null) {// 加载成功
											imageView.setImageDrawable(imageDrawable);
											notifyDataSetChanged();
										} else {
											imageView.setImageDrawable(null);
										}
									}
								}
							});

			if (cacheDrawable != null) {
				// 用户使用软引用加载的图片
				viewHolder.img.setImageDrawable(cacheDrawable);
			} else {
				// 解决ListView因为图片错位问题
				viewHolder.img.setImageDrawable(null);
			}

			// putExtra with a PicBean compiles only because PicBean is Serializable or Parcelable,
			// so the detail screen receives a copy of the row's data.
			viewHolder.img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到大图
					Intent intent = new Intent(HFavouriteActivity.this,
							PicDetialActivity.class);
					intent.putExtra("picBean", picBean);
					startActivity(intent);

				}
			});

			// 分享图片 点击转发
			viewHolder.llShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shares a fixed promotional text, not the picture in the row.
					shareText(HFavouriteActivity.this,
							"分享",
							"无聊图，打发无聊时间的神器，立刻下载 http://www.funpics.example/download 。"
									+ "每天超多无聊图，不再一个一个网站看了。");
				}
			});
			// 评论
			viewHolder.llComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HFavouriteActivity.this,
							CommentActivity.class);
					intent.putExtra("picID", picBean.getId() + "");
					startActivity(intent);
				}
			});
			// 收藏
			viewHolder.llFavourite.setOnClickListener(new View.OnClickListener() {

				// A favourite tap only shows the "已收藏" toast and sends no request.
				@Override
				public void onClick(View v) {
					// 已经收藏
					Toast.makeText(HFavouriteActivity.this, "已收藏",
							Toast.LENGTH_LONG).show();
				}
			});
			// 点好
			viewHolder.llUp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The label is looked up inside the tapped frame, so each row animates its own
					// label.
					tv_text = (TextView) v.findViewById(R.id.tv_text);

					// 判断登陆不登陆,登陆了提交点好、未登录跳转登陆注册界面
					if (SharedPref.checkLogin(HFavouriteActivity.this)) {
						if (NetUtil.checkNet(HFavouriteActivity.this)) {

							// position is the final parameter of getView, so the task later
							// updates picList.get(position) for the row that was tapped.
							UpTask upTask = new UpTask(picBean.getId() + "",
									position);
							upTask.execute();

							// The label appears and animates at once, before the server answers.
							// Over 1000 ms it moves 50 px up and fades from 1 to 0, and
							// setFillAfter keeps it in the faded end state.
							tv_text.setVisibility(View.VISIBLE);
							TranslateAnimation tAnimation = new TranslateAnimation(
									0, 0, 0, -50);
							AlphaAnimation aAnimation = new AlphaAnimation(1, 0);

							AnimationSet animationSet = new AnimationSet(true);
							animationSet.addAnimation(tAnimation);
							animationSet.addAnimation(aAnimation);
							animationSet.setFillBefore(false);
							animationSet.setFillAfter(true);
							animationSet.setDuration(1000);
							tv_text.setAnimation(animationSet);
						} else {
							Toast.makeText(HFavouriteActivity.this,
									R.string.NoSignalException,
									Toast.LENGTH_LONG).show();
						}
					} else {
						// 跳转到登陆界面
						Intent intent = new Intent(HFavouriteActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			});
			// 点糟
			viewHolder.llDown.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_text = (TextView) v.findViewById(R.id.tv_text);

					// 判断登陆不登陆
					if (SharedPref.checkLogin(HFavouriteActivity.this)) {
						if (NetUtil.checkNet(HFavouriteActivity.this)) {

							// Mirrors the like path, but sends the picture id to DownTask for a
							// dislike.
							DownTask downTask = new DownTask(picBean.getId()
									+ "", position);
							downTask.execute();

							tv_text.setVisibility(View.VISIBLE);
							TranslateAnimation tAnimation = new TranslateAnimation(
									0, 0, 0, -50);
							AlphaAnimation aAnimation = new AlphaAnimation(1, 0);

							AnimationSet animationSet = new AnimationSet(true);
							animationSet.addAnimation(tAnimation);
							animationSet.addAnimation(aAnimation);
							animationSet.setFillBefore(false);
							animationSet.setFillAfter(true);
							animationSet.setDuration(1000);
							tv_text.setAnimation(animationSet);
						} else {
							Toast.makeText(HFavouriteActivity.this,
									R.string.NoSignalException,
									Toast.LENGTH_LONG).show();
						}
					} else {
						// 跳转到登陆界面
						Intent intent = new Intent(HFavouriteActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			});

			return convertView;
		}

		/**
		 * Holds the child views looked up once per inflated row, so recycled rows skip
		 * findViewById.
		 */
		class ViewHolder {
			// 内容
			TextView content;
			// 评论数
			TextView commentSize;
			// 收藏数
			TextView favoriteSize;
			// 赞数
			TextView likeSize;
			// 踩数
			TextView dislikeSize;

			// 用户昵称
			TextView nickname;

			// 用户头像
			ImageView photo;

			// 图片
			ImageView img;

			// 分享/评论/收藏
			LinearLayout llShare, llComment, llFavourite;
			// 点好/点糟
			FrameLayout llUp, llDown;

			// 已经收藏?
			ImageView ivFavourite;

			// 添加时间
			TextView addTime;

		}
	}

	/**
	 * 上传点好数据
	 * 
	 * @see AsyncTask#doInBackground(Params[])
	 */
	class UpTask extends AsyncTask<Void, Void, JSONObject> {

		private String id;
		/**
		 * Row index in picList at click time, used to find the bean whose counter is raised.
		 */
		private int postion;

		public UpTask(String id, int postion) {
			this.id = id;
			this.postion = postion;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Stays null if the call throws SystemException, and onPostExecute then does nothing.
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// Sends the stored access token with the picture id to the pic/like call.
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(HFavouriteActivity.this)));
				parameters.add(new PostParameter("id", id));

				BusinessHelper helper = new BusinessHelper();
				object = helper.call("pic", "like", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("result", result + "");
				try {
					// On status 1 the local count is raised by one rather than read back from the
					// server; for example, likeSize 5 becomes 6 and the list is redrawn.
					if (result.getInt("status") == 1) {
						// 改变赞的数量
						PicBean pb = picList.get(postion);

						int temp = pb.getLikeSize();
						pb.setLikeSize(temp + 1);

						lvShomeAdapter.changeUpCount(pb);
						lvShomeAdapter.notifyDataSetChanged();
					} else {
						// Any other status shows the server's msg text, and a JSONException leaves
						// the screen unchanged.
						Toast.makeText(HFavouriteActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
				}
			}
		}

	}

	/**
	 * 上传点糟数据
	 * 
	 * @see AsyncTask#doInBackground(Params[])
	 */
	class DownTask extends AsyncTask<Void, Void, JSONObject> {

		private String id;
		private int postion;

		public DownTask(String id, int postion) {
			this.id = id;
			this.postion = postion;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(HFavouriteActivity.this)));
				parameters.add(new PostParameter("id", id));

				BusinessHelper helper = new BusinessHelper();
				// Same request as UpTask, but it calls pic/dislike.
				object = helper.call("pic", "dislike", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("result", result + "");
				try {
					// On status 1 dislikeSize is raised by one locally; for example, 2 becomes 3.
					if (result.getInt("status") == 1) {
						// 改变踩的数量
						PicBean pb = picList.get(postion);

						int temp = pb.getDislikeSize();
						pb.setDislikeSize(temp + 1);

						lvShomeAdapter.changeDownCount(pb);
						lvShomeAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(HFavouriteActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
				}
			}
		}

	}

}
