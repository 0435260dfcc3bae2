/*
 * Shows the signed-in user's own published pictures in a list, fetched from the server by
 * LoadMinePublishedListTask when the screen opens with a network and again from the right-hand
 * button. LvShomeAdapter binds each row and loads its avatar and picture through AsyncImageLoader
 * into two static soft-reference caches; when an image arrives, the callback finds its ImageView
 * again by the URL tag set during binding. Each row's like, dislike and favourite buttons check
 * login and network, then start UpTask, DownTask or FavouriteTask. Each task posts the access
 * token and picture id through BusinessHelper and, on status 1, updates the PicBean at the row's
 * position and refreshes the adapter. After a load, the activity's picList and the adapter's
 * picList are the same list, so a position captured in getView indexes both.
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

public class MPublishedActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private Button btnLeft, btnRight;
	private TextView tvTittle;
	/**
	 * Static, so every instance writes the same pair; onCreate sets them from the default
	 * display's size in pixels.
	 */
	protected static int mScreenWidth;
	protected static int mScreenHeight;
	/**
	 * Null until the first successful load creates it; the up, down and favourite tasks call into
	 * it and start only from rows it has bound.
	 */
	LvShomeAdapter lvShomeAdapter;
	private ListView lvShome;
	private View progress;
	private TextView tvLoadMsg;
	private ProgressBar progressBar;
	List<PicBean> HistoryList = new ArrayList<PicBean>();
	/**
	 * Picture drawables keyed by picture URL plus "!middle.jpg"; static, so it is shared by every
	 * instance, and maxSize is passed with it to loadSoftDrawable.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize = 15;// 个数
	/**
	 * Avatar drawables keyed by the avatar URL, passed to loadSoftDrawable together with maxSize2.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache2 = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize2 = 15;// 个数
	/**
	 * Replaced by a new list from the "pics" array on each successful load; the tasks index it
	 * with the position captured when a row was bound.
	 */
	List<PicBean> picList = new ArrayList<PicBean>();
	/**
	 * Set in onCreate and used by getView to scale each picture's height to this width.
	 */
	int itemWidth;// 每个item的宽度,用于计算img的高度
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_pic_list_layout);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		Display display = getWindowManager().getDefaultDisplay();
		// Display width minus 80 pixels, so a 720-pixel-wide display gives 640.
		itemWidth = (display.getWidth() - 80);
		// findView must run before any load starts, because the load task's onPostExecute writes
		// to lvShome, progress, tvLoadMsg and progressBar.
		findView();
		// Without a network only a toast appears, and the loading view keeps its spinner, because
		// only the load task hides it.
		if (NetUtil.checkNet(MPublishedActivity.this)) {
			new LoadMinePublishedListTask().execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG)
					.show();
		}

		// The static caches are created by their initialisers; these checks rebuild either one if
		// it has been set to null.
		if (imageCache == null) {
			imageCache = new HashMap<String, SoftReference<Drawable>>();
		}
		if (imageCache2 == null) {
			imageCache2 = new HashMap<String, SoftReference<Drawable>>();
		}
	}

	/**
	 * 查找控件，实例
	 */
	private void findView() {
		btnLeft = (Button) this.findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);

		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText("刷新");
		btnRight.setOnClickListener(this);

		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("我发布的");

		// tvLoadMsg and progressBar are looked up inside the progress container, so hiding the
		// container hides both.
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
			finish();
			break;
		// A refresh reuses the adapter made by the first successful load and hands it the new
		// list; a failed refresh shows the empty-data message.
		case R.id.btnRight:
			new LoadMinePublishedListTask().execute();
			break;
		}
	}

	/**
	 * 分享
	 */
	public static void shareText(Context context, String title, String text) {
		// Builds a plain-text ACTION_SEND with the title as subject and chooser heading; the
		// context must be able to start activities.
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(shareIntent, title));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Unlike the picture's click handler in getView, this intent carries no picBean extra.
		Intent intent = new Intent(MPublishedActivity.this,
				PicDetialActivity.class);
		startActivity(intent);
	}

	/**
	 * 异步任务框架：赞
	 * 
	 */
	class UpTask extends AsyncTask<Void, Void, JSONObject> {

		private String id;
		/**
		 * Index into picList captured when the row was bound.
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

			JSONObject object = null;
			try {

				// The like request sends the stored access token and the picture id to the
				// pic/like action.
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(MPublishedActivity.this)));
				parameters.add(new PostParameter("id", id));

				BusinessHelper helper = new BusinessHelper();
				object = helper.call("pic", "like", parameters);

			} catch (SystemException e) {
				// A SystemException leaves object null, and onPostExecute then does nothing.
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("result", "" + result);
				try {
					// 判断status
					int status = result.getInt("status");
					// Status 1 raises the local like count by one instead of reloading, so 12
					// becomes 13; notifyDataSetChanged rebinds the rows to show it.
					if (status == 1) {
						PicBean pb = picList.get(postion);
						int temp = pb.getLikeSize();
						pb.setLikeSize(temp + 1);
						lvShomeAdapter.changeUpCount(pb);
						lvShomeAdapter.notifyDataSetChanged();
					} else {
						// Any other status shows the server's msg; a reply without status or msg
						// falls into the empty catch and is dropped.
						String msg = result.getString("msg");
						Toast.makeText(MPublishedActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
				}
			}
		}

	}

	/**
	 * 异步任务框架：踩
	 * 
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
						.getToken(MPublishedActivity.this)));
				parameters.add(new PostParameter("id", id));

				BusinessHelper helper = new BusinessHelper();
				// Mirrors UpTask against the pic/dislike action; success raises the dislike count
				// by one in the same way.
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
				Log.i("result", "" + result);
				try {
					// 判断status
					int status = result.getInt("status");
					if (status == 1) {
						PicBean pb = picList.get(postion);
						int temp = pb.getDislikeSize();
						pb.setDislikeSize(temp + 1);
						lvShomeAdapter.changeDownCount(pb);
						lvShomeAdapter.notifyDataSetChanged();
					} else {
						String msg = result.getString("msg");
						Toast.makeText(MPublishedActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
				}
			}
		}

	}

	/**
	 * 异步任务框架：收藏
	 * 
	 */
	class FavouriteTask extends AsyncTask<Void, Void, JSONObject> {

		private String id;
		private int postion;

		public FavouriteTask(String id, int postion) {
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
						.getToken(MPublishedActivity.this)));
				// The favourite request names the picture under "favorite.pic.id" and posts to the
				// favorite/save action.
				parameters.add(new PostParameter("favorite.pic.id", id));

				BusinessHelper helper = new BusinessHelper();
				object = helper.call("favorite", "save", parameters);

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					int status = result.getInt("status");
					if (status == 1) {
						// Setting the flag to "1" is what makes getView draw the pressed favourite
						// icon at the next rebind.
						picList.get(postion).setIsfavorite("1");
						Toast.makeText(MPublishedActivity.this, "收藏成功",
								Toast.LENGTH_LONG).show();
					} else {
						String msg = result.getString("msg");
						Toast.makeText(MPublishedActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
			}
			// getView sets the icon from the favourite flag, so a failed attempt loses its
			// pressed icon here.
			lvShomeAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 异步任务框架 载入我发布的列表
	 * 
	 */
	class LoadMinePublishedListTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			JSONObject object = null;
			try {

				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(MPublishedActivity.this)));
				// Asks the pic/mine action for the user's pictures sorted by addTime in descending
				// order, newest first.
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));

				BusinessHelper helper = new BusinessHelper();
				object = helper.call("pic", "mine", parameters);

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
					// 判断status
					int status = result.getInt("status");
					// On success the list comes from the pics array and the loading view is
					// hidden; on any other status, a failed request or an unreadable reply the
					// spinner is hidden and an empty-data message stays in its place.
					if (status == 1) {
						picList = PicBean
								.constractList(result.getJSONArray("pics"));
						// The adapter is created only once; later loads hand it the new picList.
						if (lvShomeAdapter == null) {
							lvShomeAdapter = new LvShomeAdapter(
									MPublishedActivity.this, picList);
						} else {
							lvShomeAdapter.picList = picList;
						}
						// setAdapter runs on every successful load, so the list rebinds all rows
						// against the new data.
						lvShome.setAdapter(lvShomeAdapter);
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
	 * Binds PicBean rows and wires each row's buttons; its picList is swapped in by the load task
	 * rather than rebuilt.
	 */
	private class LvShomeAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * After each load this is the same list object as the activity's picList.
		 */
		private List<PicBean> picList;
		private TextView tv_text;

		public LvShomeAdapter(Context context, List<PicBean> picList) {
			this.mContext = context;
			this.picList = picList;
		}

		@Override
		public boolean isEnabled(int i) {
			// Every row is reported as disabled, so taps are handled by the listeners that getView
			// puts on each row's children.
			return false;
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
			// Ids are positions, so they change whenever a load replaces the list.
			return position;
		}

		public void changeUpCount(PicBean picBean) {
			// The bean passed in is already in the list, so this writes it back into the slot
			// indexOf finds; an index of -1 would make set throw.
			picList.set(picList.indexOf(picBean), picBean);
		}

		public void changeDownCount(PicBean picBean) {
			picList.set(picList.indexOf(picBean), picBean);
		}

		public void changeFavouriteIcon(PicBean picBean) {

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Fresh rows are inflated and their children cached in a ViewHolder; recycled rows
			// reuse the holder from the tag, and every listener below is set again for the current
			// position.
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

			final PicBean picBean = picList.get(position);
			// The "" + concatenation turns a null value into the text "null" instead of failing.
			viewHolder.content.setText("" + picBean.getContent());
			viewHolder.commentSize.setText("" + picBean.getCommentSize());
			viewHolder.favoriteSize.setText("" + picBean.getFavoriteSize());
			viewHolder.likeSize.setText("" + picBean.getLikeSize());
			viewHolder.dislikeSize.setText("" + picBean.getDislikeSize());
			viewHolder.addTime.setText("" + picBean.getAddTime());
			// The flag must not be null here; only "1" selects the pressed icon.
			if (picBean.getIsfavorite().equals("1")) {
				viewHolder.ivFavourite
						.setBackgroundResource(R.drawable.shome_items_favourite_pressed);
			} else {
				viewHolder.ivFavourite
						.setBackgroundResource(R.drawable.shome_items_favourite_normal);
			}
			viewHolder.nickname.setText(picBean.getUser().getNickname() + "");

			// The avatar view is tagged with its URL before loading, so the callback can find it
			// with findViewWithTag; a recycled row tagged for another user does not match, and a
			// late image skips it.
			viewHolder.photo.setTag("http://avatar.funpics.example/"
					+ picBean.getUser().getPhoto());
			Drawable cacheDrawable2 = AsyncImageLoader.getInstance()
					.loadSoftDrawable(MPublishedActivity.imageCache2,
							MPublishedActivity.maxSize2,
							"http://avatar.funpics.example/" + picBean.getUser().getPhoto(),
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(
										Drawable imageDrawable, String imageUrl) {
									// The lookup searches the whole list by tag, because the
									// holder's view may already show another row; after setting
									// the image, the adapter rebinds.
									ImageView imageView = (ImageView) lvShome
											.findViewWithTag(imageUrl);
									if (imageView != null) {
										if (imageDrawable != null) {// 获取成功
											imageView.setImageDrawable(imageDrawable);
											LvShomeAdapter.this
													.notifyDataSetChanged();
										} else {
											imageView.setImageDrawable(null);
										}
									}

								}
							});
			// A non-null return is shown at once; on null the view is cleared, so a recycled row
			// does not keep the previous avatar while the callback is pending.
			if (cacheDrawable2 != null) {
				viewHolder.photo.setImageDrawable(cacheDrawable2);
			} else {
				viewHolder.photo.setImageDrawable(null);
			}

			int MyWidth = picBean.getWidth();
			int MyHeight = picBean.getHeight();
			// Row height scales the picture's height to itemWidth, keeping its aspect ratio: a
			// 400x300 picture with itemWidth 640 gets 300*640/400 = 480 pixels. Integer division
			// truncates, and a picture without a width keeps its own height.
			int realHeight = MyWidth > 0 ? (MyHeight * itemWidth) / MyWidth
					: LinearLayout.LayoutParams.WRAP_CONTENT;
			viewHolder.img.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, realHeight));
			// The tag is the same string passed as the cache key below, which is the imageUrl the
			// callback matches.
			viewHolder.img.setTag(picBean.getImg() + "!middle.jpg");
			Drawable cacheDrawable = AsyncImageLoader.getInstance()
					.loadSoftDrawable(MPublishedActivity.imageCache,
							MPublishedActivity.maxSize,
							picBean.getImg() + "!middle.jpg",
							new AsyncImageLoader.ImageCallback() {

								@Override
								public void imageLoaded(
										Drawable imageDrawable, String imageUrl) {
									ImageView imageView = (ImageView) lvShome
											.findViewWithTag(imageUrl);
									if (imageView != null) {
										if (imageDrawable != null) {// 获取成功
											imageView.setImageDrawable(imageDrawable);
											LvShomeAdapter.this
													.notifyDataSetChanged();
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

			// putExtra takes the bean itself, so PicBean is Serializable or Parcelable.
			viewHolder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MPublishedActivity.this,
							PicDetialActivity.class);
					intent.putExtra("picBean", picBean);
					startActivity(intent);
				}
			});

			viewHolder.llShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareText(MPublishedActivity.this, "分享",
							"无聊图，打发无聊时间的神器，立刻下载 http://www.funpics.example/download 。每天超多无聊图，不再一个一个网站看了。");
				}
			});

			viewHolder.llComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(MPublishedActivity.this,
							CommentActivity.class);
					// The comment screen gets the picture id as a string under "picID".
					intent.putExtra("picID", picBean.getId() + "");
					startActivity(intent);
				}
			});

			viewHolder.llFavourite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the clicked favourite area in the activity's view field.
					view = v;
					ImageView ivFavourite = (ImageView) v
							.findViewById(R.id.ivFavourite);
					// The icon switches to its pressed state before the login and network checks;
					// getView sets it from the favourite flag again at the next rebind, which the
					// favourite task makes when it ends.
					ivFavourite
							.setBackgroundResource(R.drawable.shome_items_favourite_pressed);
					if (SharedPref.checkLogin(MPublishedActivity.this)) {
						if (NetUtil.checkNet(MPublishedActivity.this)) {

							// position is the final value captured when this row was bound, and
							// the task uses it to index picList.
							new FavouriteTask(picBean.getId() + "", position)
									.execute();
						} else {
							Toast.makeText(MPublishedActivity.this,
									R.string.NoSignalException,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Intent intent = new Intent(MPublishedActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			});

			viewHolder.llUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// tv_text is one adapter field, so each up or down click overwrites it with
					// that row's overlay label.
					tv_text = (TextView) v.findViewById(R.id.tv_text);
					if (SharedPref.checkLogin(MPublishedActivity.this)) {
						if (NetUtil.checkNet(MPublishedActivity.this)) {
							// Without login, the LoginActivity opens and no task starts; with
							// login and a network, the request starts before the animation.
							new UpTask(picBean.getId() + "", position)
									.execute();
							tv_text.setVisibility(View.VISIBLE);
							TranslateAnimation tAnimation = new TranslateAnimation(
									0, 0, 0, -50);
							AlphaAnimation aAnimation = new AlphaAnimation(1f,
									0f);
							// The label rises 50 pixels and fades to transparent over 1000 ms;
							// setFillAfter keeps that end state, so the label stays unseen though
							// marked VISIBLE.
							AnimationSet _AnimationSet = new AnimationSet(true);
							_AnimationSet.addAnimation(tAnimation);
							_AnimationSet.addAnimation(aAnimation);
							_AnimationSet.setFillBefore(false);
							_AnimationSet.setFillAfter(true);
							_AnimationSet.setDuration(1000);
							tv_text.setAnimation(_AnimationSet);
						} else {
							Toast.makeText(MPublishedActivity.this,
									R.string.NoSignalException,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Intent intent = new Intent(MPublishedActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			});

			viewHolder.llDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_text = (TextView) v.findViewById(R.id.tv_text);
					if (SharedPref.checkLogin(MPublishedActivity.this)) {
						if (NetUtil.checkNet(MPublishedActivity.this)) {
							// Same flow as the up button, starting DownTask and the same
							// rise-and-fade animation on this row's label.
							new DownTask(picBean.getId() + "", position)
									.execute();
							tv_text.setVisibility(View.VISIBLE);
							TranslateAnimation tAnimation = new TranslateAnimation(
									0, 0, 0, -50);
							AlphaAnimation aAnimation = new AlphaAnimation(1f,
									0f);
							AnimationSet _AnimationSet = new AnimationSet(true);
							_AnimationSet.addAnimation(tAnimation);
							_AnimationSet.addAnimation(aAnimation);
							_AnimationSet.setFillBefore(false);
							_AnimationSet.setFillAfter(true);
							_AnimationSet.setDuration(1000);
							tv_text.setAnimation(_AnimationSet);

						} else {
							Toast.makeText(MPublishedActivity.this,
									R.string.NoSignalException,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Intent intent = new Intent(MPublishedActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}

				}
			});

			return convertView;
		}

		/**
		 * Holds a row's child views, found once when the row is inflated and reused at every
		 * rebind.
		 */
		class ViewHolder {
			TextView content;
			TextView commentSize;
			TextView favoriteSize;
			TextView likeSize;
			TextView dislikeSize;
			TextView addTime;
			TextView nickname;
			ImageView img;
			ImageView photo;
			ImageView ivFavourite;
			LinearLayout llShare;
			LinearLayout llComment;
			LinearLayout llFavourite;
			FrameLayout llUp, llDown;
		}
	}

}
