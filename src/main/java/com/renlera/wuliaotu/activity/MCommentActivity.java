/*
 * Shows the signed-in user's comments as a scrolling list of the pictures they commented on, with
 * a back button and a refresh button. onCreate reads the screen size, binds the views and starts
 * LoadMineCommentListTask, whose result replaces commentList and is handed to LvShomeAdapter. Each
 * row loads an avatar and a picture through AsyncImageLoader into two static soft-reference
 * caches, tagging each image view with its URL so a late callback can find the matching view. Like
 * and dislike taps run UpTask or DownTask, which on success raise the count on the shared
 * commentList entry and redraw the list.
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MCommentActivity extends Activity implements OnClickListener {

	/**
	 * Written in onCreate from the default display's metrics; being static, they hold whatever the
	 * most recently created instance measured.
	 */
	protected static int mScreenWidth;
	protected static int mScreenHeight;
	private Button btnLeft, btnRight;
	private View progress;
	private ListView lvShome;
	/**
	 * Replaced as a whole on each successful load; UpTask and DownTask index this field by row
	 * position, so it must be the same list the adapter is showing.
	 */
	List<CommentBean> commentList = new ArrayList<CommentBean>();
	LvShomeAdapter lvShomeAdapter;
	private TextView tvTittle, tvLoadMsg;
	private ProgressBar progressBar;
	/**
	 * Picture drawables keyed by picture URL plus "!middle.jpg"; static so cached images outlive a
	 * single activity instance, and soft references let the VM reclaim them under memory pressure.
	 * imageCache2 plays the same part for avatars, keyed by the full avatar URL.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize = 15;
	public static Map<String, SoftReference<Drawable>> imageCache2 = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize2 = 15;
	/**
	 * The width in pixels that picture heights are scaled against in getView.
	 */
	int itemWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_pic_list_layout);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
		mScreenHeight = metric.heightPixels; // 屏幕高度（像素）

		Display display = getWindowManager().getDefaultDisplay();
		// Eighty pixels are taken off the display width; a 720-pixel-wide display gives an
		// itemWidth of 640.
		itemWidth = display.getWidth() - 80;

		findView();
		// The list request only starts when a connection is present. Otherwise a toast is shown
		// and the progress view stays visible until refresh loads the list.
		if (NetUtil.checkNet(MCommentActivity.this)) {
			new LoadMineCommentListTask().execute();
		} else {
			Toast.makeText(MCommentActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG)
					.show();
		}
		// Each static cache is recreated only when it has been set to null, so drawables cached by
		// earlier instances are kept.
		if (imageCache == null) {
			imageCache = new HashMap<String, SoftReference<Drawable>>();
		}
		if (imageCache2 == null) {
			imageCache2 = new HashMap<String, SoftReference<Drawable>>();
		}
	}

	/**
	 * Must run before any load finishes, because onPostExecute writes to progress, tvLoadMsg,
	 * progressBar and lvShome.
	 */
	private void findView() {

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText("刷新");
		btnRight.setOnClickListener(this);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("我评论的");
		progress = findViewById(R.id.progress);
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		progressBar = (ProgressBar) progress.findViewById(R.id.progress_bar);
		lvShome = (ListView) findViewById(R.id.lvShome);


	}

	/**
	 * The refresh button builds a new task on every tap, since an AsyncTask instance can execute
	 * only once; overlapping loads are possible, and whichever finishes last sets the list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			new LoadMineCommentListTask().execute();
			break;
		}
	}
	
	/**
	 * Sends plain text through ACTION_SEND wrapped in a chooser, using the subject both as the
	 * extra and as the chooser title.
	 */
	public static void shareText(Context context, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, subject));
	}

	/**
	 * Fetches the user's comments newest first ("addTime", descending). A null result, from a
	 * SystemException, shows the no-data message.
	 */
	class LoadMineCommentListTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Stays null when the call throws SystemException, and onPostExecute treats null as
			// having no data.
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(MCommentActivity.this)));
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));
				object = new BusinessHelper().call("comment", "mine",
						parameters);

			} catch (SystemException se) {
				se.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {

					// Only status 1 counts as success; any other status, or a missing key raising
					// JSONException, puts the no-data text in place and hides just the spinner, so
					// the progress panel stays on screen.
					if (result.getInt("status") == 1) {
						commentList = CommentBean.constractList(result
								.getJSONArray("pics"));
						
						// The adapter is built only once. A later load hands it the new
						// commentList.
						if (lvShomeAdapter == null) {
							lvShomeAdapter = new LvShomeAdapter(
									MCommentActivity.this, commentList);
						} else {
							lvShomeAdapter.commentList = commentList;
						}

						// Set again on every load, even when the adapter is reused, because its
						// list was swapped without notifyDataSetChanged and resetting the adapter
						// makes the ListView read it afresh.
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
	 * Renders one row per CommentBean from the PicBean it refers to; rows are disabled as a whole,
	 * so only the inner views with listeners react to taps.
	 */
	private class LvShomeAdapter extends BaseAdapter {

		private Context mContext;
		private List<CommentBean> commentList;

		public LvShomeAdapter(Context mContext, List<CommentBean> commentList) {
			super();
			this.mContext = mContext;
			this.commentList = commentList;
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
		 * indexOf matches by equals; UpTask passes the same object it took from the list, so it is
		 * found, but a bean absent from the list gives -1 and set then throws
		 * IndexOutOfBoundsException.
		 */
		public void changeUpCount(CommentBean commentBean) {
			commentList.set(commentList.indexOf(commentBean), commentBean);
		}
		
		public void changeDownCount(CommentBean commentBean) {
			commentList.set(commentList.indexOf(commentBean), commentBean);
		}
		
		/**
		 * Shared by all rows and reassigned on each up or down tap to the floating text inside the
		 * tapped frame.
		 */
		private TextView tv_text;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A fresh row is inflated and its children looked up once, with the holder stored in
			// the view's tag; recycled rows take the holder back from the tag instead of searching
			// again.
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

				viewHolder.discuss = (TextView) convertView
						.findViewById(R.id.discuss);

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

				

				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			

			final CommentBean commentBean = commentList.get(position);
			final PicBean picBean = commentBean.getPic();
			// Appending "" turns each value into a string, so a like count of 3 shows as "3" and a
			// null field shows as "null".
			viewHolder.content.setText(picBean.getContent() + "");
			viewHolder.commentSize.setText(picBean.getCommentSize() + "");
			viewHolder.favoriteSize.setText(picBean.getFavoriteSize() + "");
			viewHolder.likeSize.setText(picBean.getLikeSize() + "");
			viewHolder.dislikeSize.setText(picBean.getDislikeSize() + "");
			viewHolder.addTime.setText(picBean.getAddTime() + "");

			viewHolder.nickname.setText(picBean.getUser().getNickname() + "");

			// The tag must equal the URL given to the loader below, because the callback finds its
			// target through lvShome.findViewWithTag; a recycled row that has been retagged for
			// another user will not receive this image.
			viewHolder.photo.setTag("http://avatar.app.example/" 
					+ picBean.getUser().getPhoto());
			// A non-null return is shown at once; otherwise the view is cleared so a recycled row
			// does not keep the previous user's avatar until the callback supplies this one.
			Drawable cacheDrawable2 = AsyncImageLoader.getInstance()
					.loadSoftDrawable(MCommentActivity.imageCache2,
							MCommentActivity.maxSize2,
							"http://avatar.app.example/"
									+ picBean.getUser().getPhoto(),
							new ImageCallback() {
								@Override
								public void imageLoaded(
										Drawable imageDrawable,
										String imageUrl) {
									ImageView imageView = (ImageView) lvShome
											.findViewWithTag(imageUrl);
									if (imageView != null) {
										if (imageDrawable != null) {
											imageView.setImageDrawable(imageDrawable);
											// Redraws the list so the rows bind again once the
											// image has arrived.
											notifyDataSetChanged();
										} else {
											imageView.setImageDrawable(null);
										}
									}
								}
							});
			if (cacheDrawable2 != null) {
				viewHolder.photo.setImageDrawable(cacheDrawable2);

			} else {
				viewHolder.photo.setImageDrawable(null);
			}
			
			int MyWidth = picBean.getWidth();
			int MyHeight = picBean.getHeight();
			// scale the picture height to the item width, keeping its aspect ratio; a picture
			// without a width keeps its own height
			int realHeight = MyWidth > 0 ? itemWidth * MyHeight / MyWidth
					: LayoutParams.WRAP_CONTENT;

			
			// With itemWidth 640 and a 400 by 300 picture, realHeight is 640*300/400 = 480 pixels;
			// the multiplication comes first, so integer division only truncates the final result.
			viewHolder.img.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, realHeight));
			// The same suffixed URL serves as tag, cache key and download address, so all three
			// have to stay identical for the callback to find this view.
			viewHolder.img.setTag(picBean.getImg() + "!middle.jpg");
			Drawable cacheDrawable = AsyncImageLoader.getInstance()
					.loadSoftDrawable(MCommentActivity.imageCache,
							MCommentActivity.maxSize,
							picBean.getImg() + "!middle.jpg",
							new ImageCallback() {
								@Override
								public void imageLoaded(
										Drawable imageDrawable,
										String imageUrl) {
									ImageView imageView = (ImageView) lvShome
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
				viewHolder.img.setImageDrawable(cacheDrawable);

			} else {
				viewHolder.img.setImageDrawable(null);
			}
			
			
			
			// Opens PicDetialActivity with the PicBean under "picBean", which requires PicBean to
			// be Serializable or Parcelable for putExtra to accept it.
			viewHolder.img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							PicDetialActivity.class);
					intent.putExtra("picBean", picBean);
					startActivity(intent);
				}
			});
			
			viewHolder.llShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					shareText(MCommentActivity.this, "分享", "无聊图，打发无聊时间的神器，立刻下载 http://www.funpics.example/download 。每天超多无聊图，不再一个一个网站看了。");
				}
			});

			// Opens CommentActivity with the picture id passed as a string under "picID".
			viewHolder.llComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MCommentActivity.this,
							CommentActivity.class);
					intent.putExtra("picID", picBean.getId() + "");

					startActivity(intent);
				}
			});
			viewHolder.llFavourite.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Toast.makeText(MCommentActivity.this, "已收藏", Toast.LENGTH_LONG).show();
				}
			});

			// Login is checked before network; a user who is not logged in is sent to
			// LoginActivity and no request is made.
			viewHolder.llUp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_text = (TextView) v.findViewById(R.id.tv_text);
					if (SharedPref.checkLogin(MCommentActivity.this)) {
						if (NetUtil.checkNet(MCommentActivity.this)) {
							// position is the row index at bind time; UpTask uses it to find the
							// entry to update once the request returns.
							new UpTask(picBean.getId() + "", position).execute();
							tv_text.setVisibility(View.VISIBLE);
							
							// The frame's text rises 50 pixels while fading from fully opaque to
							// transparent over one second.
							TranslateAnimation tAnimation = new TranslateAnimation(0, 0, 0, -50);  
							AlphaAnimation aAnimation = new AlphaAnimation(1, 0);
							AnimationSet _AnimationSet = new AnimationSet(true);      
							_AnimationSet.addAnimation(tAnimation);     
							_AnimationSet.addAnimation(aAnimation);  
							
							_AnimationSet.setFillBefore(false);     
							// Keeps the end state after the animation, so the text stays moved up
							// and invisible rather than snapping back into view.
							_AnimationSet.setFillAfter(true);   
							_AnimationSet.setDuration(1000);   
							
							tv_text.setAnimation(_AnimationSet);  
							
						} else {
							Toast.makeText(MCommentActivity.this,
									R.string.NoSignalException, Toast.LENGTH_LONG).show();
						}
					} else {

						Intent intent = new Intent(MCommentActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}

				}

			});
			// Follows the same login, network and animation steps as the up button, but runs
			// DownTask to record a dislike.
			viewHolder.llDown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_text = (TextView) v.findViewById(R.id.tv_text);
					if (SharedPref.checkLogin(MCommentActivity.this)) {
						if (NetUtil.checkNet(MCommentActivity.this)) {
							new DownTask(picBean.getId() + "", position).execute();
							tv_text.setVisibility(View.VISIBLE);
							
							TranslateAnimation tAnimation = new TranslateAnimation(0, 0, 0, -50);  
							AlphaAnimation aAnimation = new AlphaAnimation(1, 0);
							AnimationSet _AnimationSet = new AnimationSet(true);      
							_AnimationSet.addAnimation(tAnimation);     
							_AnimationSet.addAnimation(aAnimation);  
							
							_AnimationSet.setFillBefore(false);     
							_AnimationSet.setFillAfter(true);   
							_AnimationSet.setDuration(1000);   
							
							tv_text.setAnimation(_AnimationSet);  
							
						} else {
							Toast.makeText(MCommentActivity.this,
									R.string.NoSignalException, Toast.LENGTH_LONG).show();
						}
					} else {

						Intent intent = new Intent(MCommentActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}

				}

			});

			return convertView;
		}

		/**
		 * Returning false for every position makes whole rows unclickable, leaving taps to the
		 * picture and button views inside them.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		class ViewHolder {
			TextView content, commentSize, favoriteSize, likeSize, dislikeSize, addTime,
					discuss, nickname;
			
			LinearLayout llShare, llComment, llFavourite;
			FrameLayout llUp, llDown;
			ImageView img, photo;
		}

	}

	/**
	 * Posts a "pic"/"like" request with the token and picture id, and on success raises the local
	 * like count instead of fetching the list again. A failed status shows the server's "msg"; a
	 * null result or a JSONException changes nothing.
	 */
	class UpTask extends AsyncTask<Void, Void, JSONObject> {
		private String id;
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
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(MCommentActivity.this)));
				parameters.add(new PostParameter("id", id));
				object = new BusinessHelper().call("pic", "like",
						parameters);

			} catch (SystemException se) {
				se.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {

				Log.i("result", result + "");
				try {
					if (result.getInt("status") == 1) {
						// This indexes the activity's list, which is the same object the adapter
						// is handed on each load.
						CommentBean cb=commentList.get(postion);
						PicBean pb=cb.getPic();
						// The bean is changed in place, so a like count of 7 becomes 8 on the
						// object already in the list; changeUpCount stores that same object back
						// and the redraw shows 8.
						int temp=pb.getLikeSize();
						pb.setLikeSize(temp+1);
						cb.setPic(pb);
						lvShomeAdapter.changeUpCount(cb);
						lvShomeAdapter.notifyDataSetChanged();
					} else {
						// If "msg" is missing, getString throws JSONException, which is caught
						// silently, so no toast appears.
						String msg = result.getString("msg");
						Toast.makeText(MCommentActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
				}

			}
		}

	}

	/**
	 * Mirrors UpTask against the "pic"/"dislike" request, raising the dislike count instead of the
	 * like count.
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
						.getToken(MCommentActivity.this)));
				parameters.add(new PostParameter("id", id));
				object = new BusinessHelper().call("pic", "dislike",
						parameters);

			} catch (SystemException se) {
				se.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {

				Log.i("result", result + "");
				try {
					if (result.getInt("status") == 1) {
						CommentBean cb=commentList.get(postion);
						PicBean pb=cb.getPic();
						// A dislike count of 2 becomes 3 on the object already held in
						// commentList, and the following redraw shows the new value.
						int temp=pb.getDislikeSize();
						pb.setDislikeSize(temp+1);
						cb.setPic(pb);
						lvShomeAdapter.changeDownCount(cb);
						lvShomeAdapter.notifyDataSetChanged();
					} else {
						String msg = result.getString("msg");
						Toast.makeText(MCommentActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
				}

			}
		}

	}

}
