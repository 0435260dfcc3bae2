/*
 * Shows the favourite pictures returned for the stored access token in a list, and lets the user
 * open, share, comment on, like or dislike each one. onCreate measures the screen and binds the
 * header views. When the network is available it starts LoadMineFavouriteListTask, and the refresh
 * button starts that task again. The task hands the parsed list to LvShomeAdapter. The adapter
 * builds each row and loads avatars and main pictures through AsyncImageLoader into two static
 * soft-reference caches. UpTask and DownTask send one vote for a row and, on success, raise that
 * row's count in picList in place and redraw the list.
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

public class MFavouriteActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener {
	/**
	 * Screen size in pixels, written in onCreate from the default display's metrics. The field is
	 * static, so the last instance created sets it.
	 */
	protected static int mScreenHeight;
	protected static int mScreenWidth;
	private Button btnLeft;
	private Button btnRight;
	private ListView lvShome;
	private TextView tvTittle;
	private View progress;
	private TextView tvLoadMsg;
	private ProgressBar progressBar;
	/**
	 * Display width minus 80 pixels. getView scales each main picture's height against this width.
	 */
	int itemWidth;
	LvShomeAdapter lvShomeAdapter;
	/**
	 * Soft-reference cache of main pictures keyed by their "!middle.jpg" URL, passed with maxSize
	 * to AsyncImageLoader. Being static, it is shared by every instance of this activity.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize = 15;
	/**
	 * Same kind of cache as imageCache, but for avatars, keyed by avatar URL and passed with
	 * maxSize2.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache2 = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize2 = 15;
	List<PicBean> HistoryList = new ArrayList<PicBean>();
	/**
	 * List from the last successful load. After a load the adapter holds this same list, so UpTask
	 * and DownTask can index it by the row position that was clicked.
	 */
	List<PicBean> picList = new ArrayList<PicBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_pic_list_layout);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		mScreenWidth = mDisplayMetrics.widthPixels;
		mScreenHeight = mDisplayMetrics.heightPixels;
		Display display = getWindowManager().getDefaultDisplay();
		itemWidth = display.getWidth() - 80;
		// Views must be bound before the list task is started, because its onPostExecute writes to
		// lvShome, progress and tvLoadMsg.
		findView();
		// Without a connection the list is not requested. The user can retry with the refresh
		// button, which starts the task without checking the network.
		if(NetUtil.checkNet(this)){
			new LoadMineFavouriteListTask().execute();
		}else{
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
		}
		// The static caches are built at class load. These checks only rebuild one if it has been
		// set to null.
		if (imageCache == null)
			imageCache = new HashMap<String, SoftReference<Drawable>>();
		if (imageCache2 == null)
			imageCache2 = new HashMap<String, SoftReference<Drawable>>();
	}

	/**
	 * Wires both header buttons to onClick and the list to onItemClick. tvLoadMsg and the spinner
	 * are looked up inside the progress view, because hiding that view hides both of them.
	 */
	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText("刷新");
		btnRight.setOnClickListener(this);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("我收藏的");
		progress = findViewById(R.id.progress);
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		progressBar = (ProgressBar) progress.findViewById(R.id.progress_bar);
		lvShome = (ListView) findViewById(R.id.lvShome);
		lvShome.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The left button closes the screen. The right one reloads, and the current rows stay
		// visible until onPostExecute swaps in the new list.
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			new LoadMineFavouriteListTask().execute();
			break;
		default:
			break;
		}
	
	}
	
	/**
	 * Sends plain text through the system chooser. subject serves as both the chooser title
	 * and the subject, and text is the body.
	 */
	public static void shareText(Context context, String subject,
			String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, subject));
	}
	/**
	 * Fetches the favourites in the background and swaps them into the list on the UI thread.
	 * onPreExecute does nothing, so the progress view keeps whatever state it was left in.
	 */
	class LoadMineFavouriteListTask extends
			AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jsonObject = null;
			try {
				List<PostParameter> parameterList = new ArrayList<PostParameter>();
				parameterList.add(new PostParameter("accessToken",
						SharedPref.getToken(MFavouriteActivity.this)));
				parameterList.add(new PostParameter("query.order", "addTime"));
				parameterList.add(new PostParameter("query.desc", "true"));
				// Favourites are requested newest first by addTime. A SystemException leaves
				// jsonObject null, and onPostExecute then shows the no-data message.
				jsonObject = new BusinessHelper().call("favorite",
						"mine", parameterList);
			} catch (SystemException systemException) {
				systemException.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// A status of 1 means success. Any other value, like a failed request or an
					// unreadable reply, leaves the list empty and replaces the spinner with a
					// no-data message.
					if (result.getInt("status") == 1) {
						// The activity's picList is replaced here and handed to the adapter, so
						// both refer to the same list. The vote tasks depend on this sharing.
						picList = PicBean.constractList(result.getJSONArray("pics"));
						// The adapter is created only on the first successful load. A later load
						// hands it the new picList.
						if (lvShomeAdapter == null) {
							lvShomeAdapter = new LvShomeAdapter(MFavouriteActivity.this, picList);
						} else {
							lvShomeAdapter.picList = picList;
						}
						// setAdapter runs on both paths so the list view reads the count and rows
						// again after the list has been swapped.
						lvShome.setAdapter(lvShomeAdapter);
						// Only success hides the whole progress block. The failure paths hide just
						// the spinner, so the no-data message stays on screen.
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
	 * Sends a dislike for one picture id. postion is the row index in picList captured when the
	 * button was clicked. A null result, meaning the call failed, shows nothing, and a reply
	 * missing status or msg changes nothing.
	 */
	class DownTask extends AsyncTask<Void, Void, JSONObject> {
		private String id;
		private int postion;
		
		public DownTask(String id, int postion){
			this.id = id;
			this.postion = postion;
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jsonObject = null;
			try {
				List<PostParameter> parameterList = new ArrayList<PostParameter>();
				parameterList.add(new PostParameter("accessToken", SharedPref.getToken(MFavouriteActivity.this)));
				parameterList.add(new PostParameter("id",id));
				jsonObject = new BusinessHelper().call("pic", "dislike",parameterList);
			} catch (SystemException systemException) {
				systemException.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("result", result + "");
				try {
					if (result.getInt("status") == 1) {
						// The count is raised locally instead of reloading the list. For example,
						// if row 3 shows 7 dislikes, it shows 8 after the redraw.
						PicBean pb = picList.get(postion);
						int temp = pb.getDislikeSize();
						pb.setDislikeSize(temp+1);
						// pb was taken from picList and changed in place, so this stores it back
						// at the index indexOf reports. The visible update comes from
						// notifyDataSetChanged.
						lvShomeAdapter.changeDownCount(pb);
						lvShomeAdapter.notifyDataSetChanged();
					} else {
						// Any status other than 1 shows the server's msg text as a toast.
						Toast.makeText(MFavouriteActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {

				} 
			}
		}
	}
		/**
		 * Mirrors DownTask, but calls "like" and raises likeSize for the row at postion.
		 */
		class UpTask extends AsyncTask<Void, Void, JSONObject> {
			private String id;
			private int postion;
			
			public UpTask(String id, int postion){
				this.id = id;
				this.postion = postion;
			}
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				JSONObject jsonObject = null;
				try {
					List<PostParameter> parameterList = new ArrayList<PostParameter>();
					parameterList.add(new PostParameter("accessToken", SharedPref.getToken(MFavouriteActivity.this)));
					parameterList.add(new PostParameter("id",id));
					jsonObject = new BusinessHelper().call("pic", "like",parameterList);
				} catch (SystemException systemException) {
					systemException.printStackTrace();
				}
				return jsonObject;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					Log.i("result", result + "");
					try {
						if (result.getInt("status") == 1) {
							PicBean pb = picList.get(postion);
							int temp =pb.getLikeSize();
							pb.setLikeSize(temp+1);
							lvShomeAdapter.changeUpCount(pb);
							lvShomeAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(MFavouriteActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {

					} 
				}
			}
		}	
	/**
	 * Binds PicBean rows into the lv_shome_items layout and attaches the per-row image loading and
	 * button handlers.
	 */
	private class LvShomeAdapter extends BaseAdapter {
		private Context mContext;
		private List<PicBean> picList;
		/**
		 * Label of the vote button clicked most recently, shared by all rows. Each click handler
		 * sets it before animating it.
		 */
		private TextView tv_text;
		public LvShomeAdapter(Context context, List<PicBean> picList) {
			this.mContext = context;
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
		/**
		 * Writes the already changed bean back at the index indexOf finds. The list content stays
		 * the same, and the caller redraws.
		 */
		public void changeUpCount(PicBean picBean) {
			picList.set(picList.indexOf(picBean), picBean);
		}
		public void changeDownCount(PicBean picBean) {
			picList.set(picList.indexOf(picBean), picBean);
		}
		/**
		 * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
		 * lookups.
		 */
		class ViewHolder {
			TextView content;// 分享文字
			TextView commentSize;
			TextView favoriteSize;
			TextView likeSize;// 呐喊
			TextView dislikeSize;// 无奈
			TextView addTime;// 时间
			TextView nickname;

			ImageView img;// 主图片
			ImageView photo;// 分享者头像

			FrameLayout llUp;// 呐喊 按钮
			FrameLayout llDown;// 无奈 按钮
			LinearLayout llShare;// 分享 按钮
			LinearLayout llComment;// 评论 按钮
			LinearLayout llFavourite;// 收藏按钮
			ImageView ivFavourite;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_shome_items, null);
				vh = new ViewHolder();
				vh.content = (TextView) convertView.findViewById(R.id.content);
				vh.commentSize = (TextView) convertView.findViewById(R.id.commentSize);
				vh.favoriteSize = (TextView) convertView.findViewById(R.id.favoriteSize);
				vh.likeSize = (TextView) convertView.findViewById(R.id.likeSize);
				vh.dislikeSize = (TextView) convertView.findViewById(R.id.dislikeSize);
				vh.addTime = (TextView) convertView.findViewById(R.id.addTime);
				vh.nickname = (TextView) convertView.findViewById(R.id.nickname);
				vh.img = (ImageView) convertView.findViewById(R.id.img);
				vh.photo = (ImageView) convertView.findViewById(R.id.photo);
				vh.llShare = (LinearLayout) convertView.findViewById(R.id.llShare);
				vh.llComment = (LinearLayout) convertView.findViewById(R.id.llComment);
				vh.llFavourite = (LinearLayout) convertView.findViewById(R.id.llFavourite);
				vh.llUp = (FrameLayout) convertView.findViewById(R.id.llUp);
				vh.llDown = (FrameLayout) convertView.findViewById(R.id.llDown);
				vh.ivFavourite = (ImageView) convertView.findViewById(R.id.ivFavourite);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The bean and position are final, so each click handler captures the picture bound in
			// this call.
			final PicBean picBean = picList.get(position);
			vh.content.setText("" + picBean.getContent());
			vh.commentSize.setText("" + picBean.getCommentSize());
			vh.favoriteSize.setText("" + picBean.getFavoriteSize());
			vh.likeSize.setText("" + picBean.getLikeSize());
			vh.dislikeSize.setText("" + picBean.getDislikeSize());
			vh.addTime.setText("" + picBean.getAddTime());
			// Every row on this screen is a favourite, so the icon always uses the pressed
			// drawable.
			vh.ivFavourite.setBackgroundResource(R.drawable.shome_items_favourite_pressed);
			vh.nickname.setText(""+picBean.getUser().getNickname());
			// -------------------------------------------------加载头像
			vh.photo.setTag("http://avatar.sample-host.example/"+ picBean.getUser().getPhoto());
			Drawable cacheDrawable2 = AsyncImageLoader.getInstance().loadSoftDrawable(imageCache2, maxSize2,"http://avatar.sample-host.example/"+ picBean.getUser().getPhoto(), new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageView = (ImageView) lvShome.findViewWithTag(imageUrl);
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
			// A drawable returned at once is shown directly. Otherwise the view is cleared, so a
			// recycled row does not show the previous avatar until imageLoaded supplies one.
			if (cacheDrawable2 != null) {
				vh.photo.setImageDrawable(cacheDrawable2);
			} else {
				vh.photo.setImageDrawable(null);
			}
			// ----------------------------------------------加载主图
			// -------计算图片等比的宽高
			int MyWidth = picBean.getWidth();// 图片真实的宽
			int MyHeight = picBean.getHeight();// 图片真实的高
			// Worked example: on a 480-pixel-wide display itemWidth is 400, so an 800x600 picture
			// gets 400 * 600 / 800 = 300 pixels of height. Multiplying before dividing keeps
			// integer precision. A picture without a width keeps its own height.
			int realHeight = MyWidth > 0 ? itemWidth * MyHeight / MyWidth
					: LinearLayout.LayoutParams.WRAP_CONTENT;
			vh.img.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, realHeight));
			// The same "!middle.jpg" string is used as the view tag, the cache key and the URL
			// looked up in the callback. All three have to stay identical for a loaded image to
			// reach its row.
			vh.img.setTag(picBean.getImg() + "!middle.jpg");// 将Url与界面上的单个View方便查找
			Drawable cacheDrawable = AsyncImageLoader.getInstance().loadSoftDrawable(imageCache, maxSize,picBean.getImg() + "!middle.jpg", new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageView = (ImageView) lvShome.findViewWithTag(imageUrl);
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
			// As with the avatar, the view is cleared when there is no immediate drawable, so an
			// old picture never lingers in a recycled row.
			if (cacheDrawable != null) {
				vh.img.setImageDrawable(cacheDrawable);
			} else {
				vh.img.setImageDrawable(null);
			}
			// Opens the detail screen with this bean as an extra. For that putExtra call to
			// compile, PicBean must be Serializable or Parcelable.
			vh.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MFavouriteActivity.this,PicDetialActivity.class);
					intent.putExtra("picBean", picBean);
					startActivity(intent);
				}
			});
			vh.llShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shares a fixed text about the app, not this picture or its link.
					MFavouriteActivity.shareText(MFavouriteActivity.this,"分享","无聊图，打发无聊时间的神器，立刻下载 http://www.sample-host.example/download 。每天超多无聊图，不再一个一个网站看了。");
				}
			});
			vh.llComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MFavouriteActivity.this,CommentActivity.class);
					// The picture id is passed as a string under the key "picID".
					intent.putExtra("picID", ""+ picBean.getId());
					startActivity(intent);
				}
			});

			vh.llFavourite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every picture here is already a favourite, so the button only shows a toast
					// and sends no request.
					Toast.makeText(MFavouriteActivity.this,"已收藏",Toast.LENGTH_LONG).show();

				}
			});

			vh.llUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label is found inside the clicked button, so the animation plays on that
					// button's own label.
					tv_text = (TextView) v.findViewById(R.id.tv_text);
					// A user who is not logged in is sent to the login screen. A user with no
					// network gets a toast. Only when both checks pass is the vote sent and the
					// label floated 50 pixels up while it fades out over 1000 ms. setFillAfter
					// keeps the label faded at the end.
					if (SharedPref.checkLogin(MFavouriteActivity.this)) {
						if(NetUtil.checkNet(MFavouriteActivity.this)){
							// The captured position is what UpTask later uses to index picList
							// when the like succeeds.
							new UpTask(""+picBean.getId(),position).execute();
							tv_text.setVisibility(View.VISIBLE);
							TranslateAnimation tAnimation = new TranslateAnimation(0, 0, 0, -50);
							AlphaAnimation aAnimation = new AlphaAnimation(1.0f, 0.0f);
							AnimationSet _AnimationSet = new AnimationSet(true);
							_AnimationSet.addAnimation(tAnimation);
							_AnimationSet.addAnimation(aAnimation);
							_AnimationSet.setFillBefore(false);
							_AnimationSet.setFillAfter(true);
							_AnimationSet.setDuration(1000);
							tv_text.setAnimation(_AnimationSet);
						}else{
							Toast.makeText(MFavouriteActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
						}
					}else{
						Intent intent = new Intent(MFavouriteActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				}
			});

			// Same flow as the up button, but it starts DownTask and animates the label inside
			// llDown.
			vh.llDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_text = (TextView) v.findViewById(R.id.tv_text);
					if (SharedPref.checkLogin(MFavouriteActivity.this)) {
						if(NetUtil.checkNet(MFavouriteActivity.this)){
							new DownTask(""+picBean.getId(),position).execute();
							tv_text.setVisibility(View.VISIBLE);
							TranslateAnimation tAnimation = new TranslateAnimation(0, 0, 0, -50);
							AlphaAnimation aAnimation = new AlphaAnimation(1.0f, 0.0f);
							AnimationSet _AnimationSet = new AnimationSet(true);
							_AnimationSet.addAnimation(tAnimation);
							_AnimationSet.addAnimation(aAnimation);
							_AnimationSet.setFillBefore(false);
							_AnimationSet.setFillAfter(true);
							_AnimationSet.setDuration(1000);
							tv_text.setAnimation(_AnimationSet);
						}else{
							Toast.makeText(MFavouriteActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
						}
					}else{
						Intent intent = new Intent(MFavouriteActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				}
			});

			return convertView;
		}

		/**
		 * Returning false makes no row selectable or clickable as a list item. Rows respond only
		 * through the listeners set on their child views in getView.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the detail screen with no picBean extra, unlike the image click in getView, which
		// passes the bean.
		Intent intent = new Intent(MFavouriteActivity.this,PicDetialActivity.class);
		startActivity(intent);
	}
}
