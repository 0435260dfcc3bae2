/*
 * Shows one picture post, passed in through the Intent as a serialized PicBean: its text,
 * counters, author avatar and either a static image or an animated GIF, placed as the header of a
 * ListView of comments. The comments are fetched by LoadCommentListTask, which replaces
 * commentList and notifies LvCommontListAdapter. Favourite, like and dislike taps first check
 * login and network, then each runs a small AsyncTask against BusinessHelper; users who are not
 * logged in are sent to LoginActivity instead. Images go through AsyncImageLoader with two static
 * soft-reference caches shared by every instance: one for the main picture and the comment
 * avatars, one for the post author's avatar. Posting a comment from the title-bar button returns
 * through onActivityResult, which reloads the list.
 */
package com.renlera.wuliaotu.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ant.liao.GifView;
import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.SystemException;
import com.renlera.wuliaotu.bean.CommentBean;
import com.renlera.wuliaotu.bean.PicBean;
import com.renlera.wuliaotu.helper.BusinessHelper;
import com.renlera.wuliaotu.internet.PostParameter;
import com.renlera.wuliaotu.util.AsyncImageLoader;
import com.renlera.wuliaotu.util.AsyncImageLoader.ImageCallback;
import com.renlera.wuliaotu.util.NetUtil;
import com.renlera.wuliaotu.util.SharedPref;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PicDetialActivity extends Activity implements OnClickListener {
	/**
	 * Pairs the title-bar button's startActivityForResult with onActivityResult, which reloads the
	 * comments only for this code and RESULT_OK.
	 */
	public static final int COMMENT_POST_REQUESTCODE = 1;

	/**
	 * Backing data for LvCommontListAdapter. LoadCommentListTask replaces it with a new list
	 * rather than editing it, and the adapter reads the field on every call, so a reassignment
	 * plus notifyDataSetChanged is enough to refresh the rows.
	 */
	List<CommentBean> commentList = new ArrayList<CommentBean>();

	private ListView lvComment;
	/**
	 * Static, so cached main pictures and comment avatars outlive this activity and are shared
	 * across instances. maxSize is passed to the loader with it as the limit argument.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize = 15;
	private Button btnLeft;
	private TextView tvTittle, nickname;
	private Button btnRight;
	private ProgressDialog pd;
	LvCommontListAdapter lvCommmentAdapter;
	private TextView content, commentSize, favoriteSize, likeSize, dislikeSize, addTime;
	/**
	 * Stream opened by downloadRun on its worker thread and kept in a field so onDestroy can close
	 * it.
	 */
	private InputStream is;
	/**
	 * The post received from the Intent; every header widget and every request in this class reads
	 * from it.
	 */
	private PicBean pb;
	/**
	 * Filled only by LoadPicDetialTask from a pic/view response.
	 */
	PicBean picBean;
	private String picID;
	private FrameLayout llUp, llDown;
	private LinearLayout llFavourite;
	private LinearLayout llComment;
	private LinearLayout llShare;
	private View picHead;
	private ImageView ivFavourite, ivimg, photo;
	private GifView gifimg;
	/**
	 * Display width minus 80 pixels. It is used as the GIF width and as the base for the scaled
	 * image heights.
	 */
	int itemWidth;
	public static int maxSize2 = 15;
	/**
	 * Separate cache and limit used only for the post author's avatar in fillData.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache2 = new HashMap<String, SoftReference<Drawable>>();
	private TextView tv_Text_Up, tv_Text_Down;
	protected static int mScreenWidth, mScreenHeight;
	/**
	 * Built with + "" so a null image address becomes the text "null" rather than throwing here.
	 */
	private String gifString;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bored_detial_layout);
		// Precondition: the caller must put a PicBean under "picBean". Without it pb is null and
		// the next line throws.
		pb = (PicBean) getIntent().getSerializableExtra("picBean");
		gifString = pb.getImg() + "";
		picID = pb.getId() + "";
		// 获得手机的像素信息
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;

		Display display = getWindowManager().getDefaultDisplay();
		// Example: a 720-pixel-wide display gives itemWidth 640.
		itemWidth = display.getWidth() - 80;

		// The comment load can start before findView, because onPostExecute is posted to the main
		// thread and runs only after onCreate has returned and the adapter exists.
		if (NetUtil.checkNet(this)) {
			new LoadCommentListTask().execute();

		} else {
			// Without a connection only a toast is shown; the header is still filled from pb
			// below.
			Toast.makeText(this, R.string.NoSignalException,
					Toast.LENGTH_SHORT).show();
		}
		findView();
		fillData();
		// Both caches are created at declaration, so these checks rebuild them only if something
		// has set the static fields to null.
		if (PicDetialActivity.imageCache == null) {
			imageCache = new HashMap<String, SoftReference<Drawable>>();
		}
		if (PicDetialActivity.imageCache2 == null) {
			imageCache2 = new HashMap<String, SoftReference<Drawable>>();
		}

	}

	/**
	 * Must run before fillData, which writes into every field assigned here. Title-bar controls
	 * come from the activity layout; the rest come from the inflated header.
	 */
	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText("评论");
		btnRight.setOnClickListener(this);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("详情");
		lvComment = (ListView) findViewById(R.id.lvBoredDetialComment);
		picHead = LayoutInflater.from(this).inflate(R.layout.bored_header, null);
		// The header is added before setAdapter, which older platform versions require.
		lvComment.addHeaderView(picHead);
		if (lvCommmentAdapter == null) {
			lvCommmentAdapter = new LvCommontListAdapter(this);
		}

		lvComment.setAdapter(lvCommmentAdapter);
		// These widgets live in the header view, so they are looked up on picHead and not on the
		// activity.
		content = (TextView) picHead.findViewById(R.id.content);
		commentSize = (TextView) picHead.findViewById(R.id.commentSize);
		favoriteSize = (TextView) picHead.findViewById(R.id.favoriteSize);
		likeSize = (TextView) picHead.findViewById(R.id.likeSize);
		dislikeSize = (TextView) picHead.findViewById(R.id.dislikeSize);
		addTime = (TextView) picHead.findViewById(R.id.addTime);
		nickname = (TextView) picHead.findViewById(R.id.nickname);
		 gifimg = (GifView) picHead.findViewById(R.id.gifimg);
		ivimg = (ImageView) picHead.findViewById(R.id.ivimg);
		ivFavourite = (ImageView) picHead.findViewById(R.id.ivFavourite);
		photo = (ImageView) picHead.findViewById(R.id.photo);
		llShare = (LinearLayout) picHead.findViewById(R.id.llShare);
		llComment = (LinearLayout) picHead.findViewById(R.id.llComment);
		llFavourite = (LinearLayout) picHead.findViewById(R.id.llFavourite);
		llUp = (FrameLayout) picHead.findViewById(R.id.llUp);
		llDown = (FrameLayout) picHead.findViewById(R.id.llDown);
		tv_Text_Up = (TextView) picHead.findViewById(R.id.tv_Text_Up);
		tv_Text_Down = (TextView) picHead.findViewById(R.id.tv_Text_Down);

	}

	/**
	 * Copies pb into the header widgets, picks the GIF or static-image path, loads the avatars and
	 * installs the click handlers for the header actions.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void fillData() {
		content.setText("" + pb.getContent());
		commentSize.setText(pb.getCommentSize() + "");
		favoriteSize.setText(pb.getFavoriteSize() + "");
		likeSize.setText(pb.getLikeSize() + "");
		dislikeSize.setText(pb.getDislikeSize() + "");
		addTime.setText("" + pb.getAddTime());
		nickname.setText(pb.getUser().getNickname() + "");

		// The favourite state is a string compared with "1"; any other value shows the normal
		// icon, and a null value would throw.
		if (pb.getIsfavorite().equals("1")) {

			ivFavourite.setBackgroundResource(R.drawable.shome_items_favourite_pressed);
		} else {

			ivFavourite.setBackgroundResource(R.drawable.shome_items_favourite_normal);
		}
		// The tag is set to exactly the URL requested below, so the load callback can find this
		// view by tag; a view whose tag has since changed is left untouched.
		photo.setTag("http://avatar.picsite.example/"
				+ pb.getUser().getPhoto());

		// The returned drawable is applied at once below. The callback handles a drawable that
		// arrives later and sets null when none is delivered.
		Drawable cacheDrawable2 = AsyncImageLoader.getInstance().loadSoftDrawable(
				imageCache2, maxSize2,
				"http://avatar.picsite.example/"
						+ pb.getUser().getPhoto(),
				new ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// findViewWithTag also checks the view it is called on, so this returns
						// photo itself while its tag still matches imageUrl.
						ImageView imageView = (ImageView) photo
								.findViewWithTag(imageUrl);
						if (imageView != null) {
							if (imageDrawable != null) {
								imageView.setImageDrawable(imageDrawable);
							} else {
								imageView.setImageDrawable(null);
							}

						}
					}
				});

		if (cacheDrawable2 != null) {
			photo.setImageDrawable(cacheDrawable2);
		} else {
			photo.setImageDrawable(null);
		}
		// 判断完析GIF地址
		if ((gifString.substring(gifString.length() - 3, gifString.length()))
					.equals("gif")) {
				gifimg.setVisibility(View.VISIBLE);
				ivimg.setVisibility(View.GONE);
				 int MyWidth = pb.getWidth();
				 int MyHeight = pb.getHeight();
				 // The height is scaled to keep the picture's aspect ratio; a picture without a
				 // width keeps its own height. Integer division truncates: with itemWidth 640 and a
				 // 400x300 picture, the result is 640*300/400 = 480.
				 int realHeight = MyWidth > 0 ? itemWidth * MyHeight / MyWidth
						 : LinearLayout.LayoutParams.WRAP_CONTENT;
				 // Fixes the GIF's width to itemWidth, so it matches the width used for
				 // realHeight.
				 gifimg.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,
				 realHeight));
				// The GIF is read from the network on a worker thread, because network access on
				// the main thread is not allowed.
				new Thread(downloadRun).start();
			} else {
				ivimg.setVisibility(View.VISIBLE);
				gifimg.setVisibility(View.GONE);
				 int MyWidth = pb.getWidth();
				 int MyHeight = pb.getHeight();
				 int realHeight = MyWidth > 0 ? itemWidth * MyHeight / MyWidth
						 : LinearLayout.LayoutParams.WRAP_CONTENT;
				 // The width fills the parent while the height is derived from itemWidth, the same
				 // scaling as in the GIF branch.
				 ivimg.setLayoutParams(new LinearLayout.LayoutParams(
				 LinearLayout.LayoutParams.MATCH_PARENT, realHeight));
				// The tag must equal the URL passed to the loader below, suffix included, or the
				// callback will not find ivimg.
				ivimg.setTag(pb.getImg() + "!middle.jpg");
				Drawable cacheDrawable = AsyncImageLoader.getInstance().loadSoftDrawable(
						imageCache, maxSize,
						pb.getImg() + "!middle.jpg", new ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageView = (ImageView) ivimg
										.findViewWithTag(imageUrl);
								if (imageView != null) {
									if (imageDrawable != null) {
										imageView.setImageDrawable(imageDrawable);
									} else {
										imageView.setImageDrawable(null);
									}

								}
							}
						});
				if (cacheDrawable != null) {
					ivimg.setImageDrawable(cacheDrawable);
				} else {
					ivimg.setImageDrawable(null);
				}
			}

		// Opens the author's profile screen and passes the user id as a string under "userID".
		photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PicDetialActivity.this,
						HInfoActivity.class);
				intent.putExtra("userID", pb.getUser().getId() + "");
				startActivity(intent);
			}
		});
		// Only the static image opens the large view; gifimg gets no click listener. The suffixed
		// address and the original size are passed along.
		ivimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PicDetialActivity.this,
						PicBigActivity.class);
				intent.putExtra("picAddress", pb.getImg() + "!middle.jpg");
				intent.putExtra("picH", pb.getHeight());
				intent.putExtra("picW", pb.getWidth());
				startActivity(intent);
			}
		});
		llShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the system share sheet with fixed promotional text; nothing about this
				// post is included.
				shareText(
						PicDetialActivity.this,
						"分享",
						"无聊图，打发无聊时间的神器，立刻下载 http://www.picapp.example/download 。"
								+ "每天超多无聊图，不再一个一个网站看了。");

			}

		});
		// Uses startActivity, not startActivityForResult, so returning from this path does not
		// reload the comments.
		llComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (SharedPref.checkLogin(PicDetialActivity.this)) {
					if (NetUtil.checkNet(PicDetialActivity.this)) {
						Intent intent = new Intent(PicDetialActivity.this,
								CommentAddActivity.class);
						intent.putExtra("picID", picID);
						startActivity(intent);
					} else {
						Toast.makeText(PicDetialActivity.this,
								R.string.NoSignalException, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Intent intent = new Intent(PicDetialActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}

		});
		// Guarded like the other actions: not logged in opens LoginActivity, no network shows a
		// toast, otherwise the favourite request is sent.
		llFavourite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				if (SharedPref.checkLogin(PicDetialActivity.this)) {
					if (NetUtil.checkNet(PicDetialActivity.this)) {
						new FavouriteTask(pb.getId() + "").execute();
					} else {
						Toast.makeText(PicDetialActivity.this,
								R.string.NoSignalException, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Intent intent = new Intent(PicDetialActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		llUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (SharedPref.checkLogin(PicDetialActivity.this)) {
					if (NetUtil.checkNet(PicDetialActivity.this)) {
						// The request is sent and the floating label is animated at once, without
						// waiting for the server; a failure shows up later only as a toast from
						// UpTask.
						new UpTask(pb.getId() + "").execute();
						
						tv_Text_Up.setVisibility(View.VISIBLE);
						// The label rises 50 pixels while fading from opaque to invisible over
						// 1000 ms, and setFillAfter keeps it at that invisible end state.
						TranslateAnimation tAnimation = new TranslateAnimation(
								0, 0, 0, -50);
						AlphaAnimation aAnimation = new AlphaAnimation(1, 0);
						AnimationSet _AnimationSet = new AnimationSet(true);
						_AnimationSet.addAnimation(tAnimation);
						_AnimationSet.addAnimation(aAnimation);
						_AnimationSet.setFillBefore(false);
						_AnimationSet.setFillAfter(true);
						_AnimationSet.setDuration(1000);
						tv_Text_Up.setAnimation(_AnimationSet);
					} else {
						Toast.makeText(PicDetialActivity.this,
								R.string.NoSignalException, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Intent intent = new Intent(PicDetialActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}

			}

		});
		// Mirrors llUp, with DownTask and the down label.
		llDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (SharedPref.checkLogin(PicDetialActivity.this)) {
					if (NetUtil.checkNet(PicDetialActivity.this)) {
						new DownTask(pb.getId() + "").execute();
						
						tv_Text_Down.setVisibility(View.VISIBLE);
						TranslateAnimation tAnimation = new TranslateAnimation(
								0, 0, 0, -50);
						AlphaAnimation aAnimation = new AlphaAnimation(1, 0);
						AnimationSet _AnimationSet = new AnimationSet(true);
						_AnimationSet.addAnimation(tAnimation);
						_AnimationSet.addAnimation(aAnimation);
						_AnimationSet.setFillBefore(false);
						_AnimationSet.setFillAfter(true);
						_AnimationSet.setDuration(1000);
						tv_Text_Down.setAnimation(_AnimationSet);
					} else {
						Toast.makeText(PicDetialActivity.this,
								R.string.NoSignalException, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Intent intent = new Intent(PicDetialActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}

		});

	}
	/**
	 * Runs on a plain thread started by fillData. It opens the GIF address, sizes the GifView with
	 * the same scaled height as its layout and hands it the stream. Any exception is logged, and a
	 * failure toast is posted through runOnUiThread because a toast must be shown from the main
	 * thread.
	 */
	Runnable downloadRun = new Runnable() {

		@SuppressWarnings("resource")
		public void run() {
			try {

				is = new URL(pb.getImg() + "").openStream();
				gifimg.setGifImageType(GifView.GifImageType.COVER);
				 int MyWidth = pb.getWidth();
				 int MyHeight = pb.getHeight();
				 // Same scaling as in fillData: with itemWidth 640 and a 400x300 GIF, the shown
				 // height is 480.
				 int realHeight = MyWidth > 0 ? itemWidth * MyHeight / MyWidth
						 : LinearLayout.LayoutParams.WRAP_CONTENT;
				 gifimg.setShowDimension(itemWidth, realHeight);
				gifimg.setGifImage(is);
			} catch (Exception e) {
				Log.i("炸异常了", "如题");
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(PicDetialActivity.this, "图片加载失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};

	/**
	 * Sends plain text through ACTION_SEND wrapped in a chooser; the title is used both as the
	 * subject extra and as the chooser heading.
	 */
	public static void shareText(Context context, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, title));
	}

	/**
	 * Handles only the two title-bar buttons registered in findView; clicks on any other id are
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			if (SharedPref.checkLogin(this)) {
				if (NetUtil.checkNet(this)) {
					Intent intent = new Intent(this, CommentAddActivity.class);
					intent.putExtra("picID", picID);

					// Started for a result so that a successful post triggers the reload in
					// onActivityResult.
					startActivityForResult(intent, COMMENT_POST_REQUESTCODE);
				} else {
					Toast.makeText(this, R.string.NoSignalException,
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}

			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == COMMENT_POST_REQUESTCODE) {
			if (resultCode == RESULT_OK) {
				// The progress dialog is created once and reused on later posts;
				// LoadCommentListTask dismisses it when it finishes.
				if (pd == null) {
					pd = new ProgressDialog(this);
					pd.setMessage("正在加载...");
				}
				pd.show();
				new LoadCommentListTask().execute();
			}
		}
	}

	/**
	 * Fetches enabled comments for picID through comment/search. On a SystemException the result
	 * stays null and onPostExecute changes nothing except dismissing the dialog.
	 */
	class LoadCommentListTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.picId", picID));
				parameters.add(new PostParameter("query.enabled", "true"));
				result = new BusinessHelper().call("comment", "search",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i("resultdddd", result + "");
			// pd is null on the first load from onCreate, because it is created only in
			// onActivityResult.
			if (pd != null) {
				pd.dismiss();
			}
			try {
				if (result != null) {

					// Status 1 replaces the list; any other status is treated as having no
					// comments and shows a hint toast. A JSONException, such as a missing "status"
					// key, is swallowed and leaves the list as it was.
					if (result.getInt("status") == 1) {
						commentList = CommentBean.constractList(result
								.getJSONArray("comments"));
						Log.i("commentList", commentList + "");
						lvCommmentAdapter.notifyDataSetChanged();

					} else {
						Toast.makeText(PicDetialActivity.this,
								"暂时还没有评论哦，赶紧点击右上角抢沙发!", Toast.LENGTH_SHORT)
								.show();

					}
				}
			} catch (JSONException e) {
			} catch (SystemException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Binds commentList rows. Positions here exclude the ListView header, so position 0 is the
	 * first comment.
	 */
	private class LvCommontListAdapter extends BaseAdapter {
		private Context mContext;

		public LvCommontListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return commentList.size();

		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returning false makes rows non-selectable as list items; avatar taps still work because
		 * their listener is on the ImageView itself.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.lv_comment_items_one, null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView
						.findViewById(R.id.content);

				holder.floor = (TextView) convertView.findViewById(R.id.floor);
				holder.addTime = (TextView) convertView
						.findViewById(R.id.addTime);
				holder.nickname = (TextView) convertView
						.findViewById(R.id.nickname);

				holder.ivAvatar = (ImageView) convertView
						.findViewById(R.id.ivAvatar);
				holder.llCommentItems = (LinearLayout) convertView
						.findViewById(R.id.llCommentItems);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final CommentBean commentBean = commentList.get(position);
			// Floor label is one-based: position 0 shows "1L", position 4 shows "5L".
			holder.floor.setText((position + 1) + "L");
			holder.addTime.setText(commentBean.getAddTime() + "");
			holder.nickname.setText(commentBean.getUser().getNickname() + "");
			holder.content.setText(commentBean.getContent() + "");
			// Alternating backgrounds: even positions are white and odd positions are a warm
			// off-white.
			if (position % 2 == 0) {
				holder.llCommentItems.setBackgroundColor(Color.rgb(255, 255,
						255));
			} else {
				holder.llCommentItems.setBackgroundColor(Color.rgb(251, 248,
						243));
			}
			// Recycled rows get a new tag on each bind, so a late callback for a URL the row no
			// longer shows does not find it.
			holder.ivAvatar.setTag("http://avatar.picsite.example/"
					+ commentBean.getUser().getPhoto());

			Drawable cacheDrawable = AsyncImageLoader.getInstance().loadSoftDrawable(
					imageCache, maxSize,
					"http://avatar.picsite.example/"
							+ commentBean.getUser().getPhoto(), new ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// The whole list is searched by tag, and only the first match is set
							// directly. notifyDataSetChanged then rebinds every visible row, and
							// each row calls loadSoftDrawable again for its own avatar.
							ImageView imageView = (ImageView) lvComment
									.findViewWithTag(imageUrl);
							if (imageView != null) {
								if (imageDrawable != null) {
									imageView.setImageDrawable(imageDrawable);
									notifyDataSetChanged();
								} else {
									imageView.setImageDrawable(null);
								}

							}
						}
					});
			if (cacheDrawable != null) {
				holder.ivAvatar.setImageDrawable(cacheDrawable);
			} else {
				holder.ivAvatar.setImageDrawable(null);
			}
			// The listener is reset on each bind, so a recycled row opens the profile of the
			// comment it currently shows, through the captured commentBean.
			holder.ivAvatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(PicDetialActivity.this,
							HInfoActivity.class);
					intent.putExtra("userID", commentBean.getUser().getId() + "");
					startActivity(intent);
				}
			});

			return convertView;

		}

		class ViewHolder {
			TextView content, floor, addTime, nickname;
			LinearLayout llCommentItems;
			ImageView ivAvatar;

		}

	}

	/**
	 * Requests pic/view for picID. On status 1 it parses the "pic" object into picBean with
	 * fastjson; otherwise it toasts the server's "msg". The parsed bean is not applied to any view
	 * here.
	 */
	class LoadPicDetialTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("id", picID));
				result = new BusinessHelper().call("pic", "view", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					Log.i("picresult", result + "");
					if (result.getInt("status") == 1) {

						picBean = JSON.parseObject(
								result.getJSONObject("pic").toString(),
								PicBean.class);

					} else {
						Toast.makeText(PicDetialActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Saves the post as a favourite with the stored access token. It toasts a success message on
	 * status 1 and the server's "msg" otherwise, and stays silent if the request failed or the
	 * JSON was malformed.
	 */
	class FavouriteTask extends AsyncTask<Void, Void, JSONObject> {
		private String id;

		public FavouriteTask(String id) {
			this.id = id;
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
						.getToken(PicDetialActivity.this)));
				parameters.add(new PostParameter("favorite.pic.id", id));
				result = new BusinessHelper().call("favorite", "save",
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
					if (result.getInt("status") == 1) {
						Toast.makeText(PicDetialActivity.this, "收藏成功",
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(PicDetialActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
				}
			}

		}

	}

	/**
	 * Sends pic/like with the access token and post id. It is silent on status 1 and toasts the
	 * server's "msg" otherwise; the header counters are left as they were.
	 */
	class UpTask extends AsyncTask<Void, Void, JSONObject> {
		private String id;

		public UpTask(String id) {
			this.id = id;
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
						.getToken(PicDetialActivity.this)));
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
					if (result.getInt("status") != 1) {
						Toast.makeText(PicDetialActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
				}
			}

		}

	}

	/**
	 * Same flow as UpTask but calls pic/dislike, and it does not log the response.
	 */
	class DownTask extends AsyncTask<Void, Void, JSONObject> {
		private String id;

		public DownTask(String id) {
			this.id = id;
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
						.getToken(PicDetialActivity.this)));
				parameters.add(new PostParameter("id", id));
				result = new BusinessHelper().call("pic", "dislike", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") != 1) {
						Toast.makeText(PicDetialActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
				}
			}

		}

	}

	/**
	 * Dismisses the dialog so it does not outlive its window, and closes the GIF stream if
	 * downloadRun opened one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pd != null) {
			pd.dismiss();
		}
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
