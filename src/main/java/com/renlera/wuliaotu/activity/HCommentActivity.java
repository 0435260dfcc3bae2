/*
 * Shows the comments one user has made, with the picture each comment belongs to; the user comes
 * from the "userID" intent extra. onCreate measures the screen and, when the network is up, starts
 * LoadMineCommentListTask, whose onPostExecute fills commentList and hands it to LvShomeAdapter;
 * the refresh button runs the same task again. Each row loads its avatar and picture through
 * AsyncImageLoader into two static soft-reference caches, and finds its ImageView again by the URL
 * set as its tag. Like and dislike taps start UpTask or DownTask, which on success raise the count
 * in commentList and redraw the list.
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

public class HCommentActivity extends Activity implements OnClickListener{
	
	/**
	 * Filled from the default display's metrics in onCreate.
	 */
	protected static int mScreenWidth;
	protected static int mScreenHeight;
	/**
	 * Picture cache, keyed by the picture URL with the "!middle.jpg" suffix. Being static, it
	 * outlives one activity instance and is shared by every instance of this class. It is passed
	 * to loadSoftDrawable together with maxSize.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize = 15;
	/**
	 * Avatar cache, keyed by the full avatar URL, passed to loadSoftDrawable with maxSize2 in the
	 * same way.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache2 = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize2 = 15; 
	/**
	 * Replaced as a whole by each successful load. UpTask and DownTask index into it by row
	 * position, so it must be the list the adapter shows.
	 */
	List<CommentBean> commentList = new ArrayList<CommentBean>();
	private String userID;
	private View progress;
	private ProgressBar progressBar;
	private TextView tvTittle;
	private Button btnLeft;
	private Button btnRight;
	private TextView tvLoadMsg;
	LvShomeAdapter lvShomeAdapter;
	private ListView lvShome;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_pic_list_layout);
		// May be null when the starter adds no extra; it is sent unchanged as the query.userId
		// parameter.
		userID = getIntent().getStringExtra("userID");
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		Display display = getWindowManager().getDefaultDisplay();
		// Row picture width in pixels: the display width less 80, so a width of 480 gives 400. It
		// must be set before the adapter binds any row, because getView scales each picture's
		// height with it.
		itemWidth = display.getWidth()-80;
		// Views are looked up before the task can finish, since onPostExecute writes to lvShome,
		// progress and tvLoadMsg.
		findView();
		// Without a network no task runs and a toast is shown, so the progress panel is left
		// untouched until refresh is tapped.
		if(NetUtil.checkNet(HCommentActivity.this))
			new LoadMineCommentListTask().execute();
		else
			Toast.makeText(HCommentActivity.this, R.string.NoSignalException,
					Toast.LENGTH_LONG).show();
		// The caches are also created in their declarations, so these checks only rebuild one that
		// has been set to null.
		if (null == imageCache) {
			imageCache = new HashMap<String, SoftReference<Drawable>>();
		}
		if (null == imageCache2) {
			imageCache2 = new HashMap<String, SoftReference<Drawable>>();
		}
	}

	/**
	 * Collects the header buttons, title, progress panel and list; both buttons are routed to
	 * onClick.
	 */
	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText("刷新");
        btnRight.setOnClickListener(this);
        tvTittle = (TextView)findViewById(R.id.tvTittle);
        tvTittle.setText("他评论的");
        progress= findViewById(R.id.progress);
        // tvLoadMsg and progressBar live inside the progress panel. The failure paths hide only
        // the bar and keep the panel visible so it can show the message.
        tvLoadMsg = (TextView)progress.findViewById(R.id.tvLoadMsg);
        progressBar= (ProgressBar)progress.findViewById(R.id.progress_bar);
        lvShome = (ListView) findViewById(R.id.lvShome);
	}

    /**
     * Fetches the user's comments off the UI thread and shows them on it; each run replaces the
     * list.
     */
    class LoadMineCommentListTask extends AsyncTask<Void, Void, JSONObject> {

		public LoadMineCommentListTask() {
			super();
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.userId",userID));
				object = new BusinessHelper().call("comment", "search",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null result means the request threw SystemException. The empty message is shown
			// then, as for an unreadable reply.
			if (result != null) {
				try {
					// Only status 1 counts as success. Any other value, or a missing status key,
					// which throws JSONException, ends in the same empty message.
					if (result.getInt("status") == 1) {
						// constractList can throw SystemException, which is caught below and shows
						// the same empty message.
						commentList = CommentBean.constractList(result.getJSONArray("comments"));
						// The adapter is built only once. On a later load it is handed the new
						// commentList.
						if(lvShomeAdapter==null)
							lvShomeAdapter = new LvShomeAdapter(HCommentActivity.this,commentList);
						else
							lvShomeAdapter.commentList = commentList;
						// setAdapter is called on every load, so the list redraws with the new
						// data even when the adapter is reused.
						lvShome.setAdapter(lvShomeAdapter);
						// On success the whole progress panel is hidden, and the message with it.
						progress.setVisibility(View.GONE);
					}else{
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
			}else{
				tvLoadMsg.setText("暂时没有数据！");
				progressBar.setVisibility(View.GONE);
			}
		}
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			this.finish();
			break;
		case R.id.btnRight:
			// Unlike onCreate, no network check is made here; a request that throws
			// SystemException ends in the empty message. Each tap starts a new task, and whichever
			// finishes last sets the list.
			new LoadMineCommentListTask().execute();
			break;
		}
	}
	
	/**
	 * Set once in onCreate and read in getView for every row.
	 */
	int itemWidth;
	/**
	 * Binds one CommentBean per row, showing its picture's text, counters, author, avatar and
	 * image, and wiring the row's action buttons.
	 */
	private class LvShomeAdapter extends BaseAdapter {
   	 private List<CommentBean> commentList = new ArrayList<CommentBean>();
   	 private Context mContext;
   	 private TextView tv_text;
   	 /**
   	  * Whole rows never take list clicks; taps reach only the child views that getView gives
   	  * listeners.
   	  */
   	 public boolean isEnabled(int position) {
            return false;
        }
   	 public LvShomeAdapter(Context context,List<CommentBean> commentList) {
   		 this.mContext = context;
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
			 * Puts the bean back at the index that equals finds for it. The tasks pass the very
			 * object already stored there, so the list keeps the same contents and the change
			 * lives in the bean itself.
			 */
			public void changeUpCount(CommentBean commentBean){
				commentList.set(commentList.indexOf(commentBean), commentBean);
			}
			public void changeDownCount(CommentBean commentBean){
				commentList.set(commentList.indexOf(commentBean), commentBean);
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// A new row is inflated only when none is recycled. Its child views are stored in
				// a ViewHolder tag so later binds skip findViewById.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_shome_items, null);
					viewHolder = new ViewHolder();
					viewHolder.content = (TextView)convertView.findViewById(R.id.content);
					viewHolder.commentSize = (TextView)convertView.findViewById(R.id.commentSize);
					viewHolder.favoriteSize = (TextView)convertView.findViewById(R.id.favoriteSize);
					viewHolder.likeSize = (TextView)convertView.findViewById(R.id.likeSize);
					viewHolder.dislikeSize = (TextView)convertView.findViewById(R.id.dislikeSize);
					viewHolder.addTime = (TextView)convertView.findViewById(R.id.addTime);
					viewHolder.discuss = (TextView)convertView.findViewById(R.id.discuss);
					viewHolder.nickname = (TextView)convertView.findViewById(R.id.nickname);
					viewHolder.img = (ImageView)convertView.findViewById(R.id.img);
					viewHolder.photo = (ImageView)convertView.findViewById(R.id.photo);
					viewHolder.llShare = (LinearLayout)convertView.findViewById(R.id.llShare);
					viewHolder.llComment = (LinearLayout)convertView.findViewById(R.id.llComment);
					viewHolder.llFavourite = (LinearLayout)convertView.findViewById(R.id.llFavourite);
					viewHolder.llUp = (FrameLayout)convertView.findViewById(R.id.llUp);
					viewHolder.llDown = (FrameLayout)convertView.findViewById(R.id.llDown);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder) convertView.getTag();
				}
				CommentBean commentBean = commentList.get(position);
				// Every field shown comes from the picture, not from the comment itself. It is
				// final so the click listeners below can use it.
				final PicBean picBean = commentBean.getPic();
				
				// Appending "" turns each value into a String, so a null content shows as the word
				// null.
				viewHolder.content.setText(picBean.getContent()+"");
				viewHolder.commentSize.setText(picBean.getCommentSize()+"");
				viewHolder.favoriteSize.setText(picBean.getFavoriteSize()+"");
				viewHolder.likeSize.setText(picBean.getLikeSize()+"");
				viewHolder.dislikeSize.setText(picBean.getDislikeSize()+"");
				viewHolder.addTime.setText(picBean.getAddTime()+"");
				viewHolder.nickname.setText(picBean.getUser().getNickname()+"");
				// The URL tag lets the loader callback find this exact ImageView later. A recycled
				// row gets a new tag here, so a late image for its old URL is not put into this
				// row.
				viewHolder.photo.setTag("http://avatar.photo-host.example/"+picBean.getUser().getPhoto());
				Drawable cacheDrawable2 = AsyncImageLoader.getInstance().loadSoftDrawable(imageCache2,maxSize2,"http://avatar.photo-host.example/" + picBean.getUser().getPhoto(),new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,String imageUrl) {
						// Looks the view up in the whole list rather than this row, since by now
						// the row may show another item.
						ImageView imageView = (ImageView) lvShome.findViewWithTag(imageUrl);
						if (imageView != null) {
							if (imageDrawable != null) {
								imageView.setImageDrawable(imageDrawable);
								// Makes the list rebind its visible rows.
								notifyDataSetChanged();
							} else {
								imageView.setImageDrawable(null);
							}
						}
					}
				});
				if (cacheDrawable2 != null) {
					viewHolder.photo.setImageDrawable(cacheDrawable2);
				}else {
					// Clearing the avatar keeps a recycled row from showing the previous item's
					// image until the callback sets this one.
					viewHolder.photo.setImageDrawable(null);
				}
				
				// scale the image height to the item width, keeping the aspect ratio
				int MyWidth=picBean.getWidth();
		        int MyHeight=picBean.getHeight(); 
		        // realHeight keeps the picture's aspect ratio at the item width, in integer
		        // pixels. Example: itemWidth 400 with a picture of 800x600 gives 400*600/800 =
		        // 300. A picture without a width keeps its own height, and a large width times
		        // height product can overflow int.
		        int realHeight =MyWidth>0?(itemWidth*MyHeight)/MyWidth:LinearLayout.LayoutParams.WRAP_CONTENT;
		        // The width is FILL_PARENT with the computed height; with WRAP_CONTENT the view
		        // takes its height from its drawable.
		        viewHolder.img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, realHeight));
				// The picture is requested in the "!middle.jpg" form. The same string serves as
				// tag and cache key, so the callback can find this view.
				viewHolder.img.setTag(picBean.getImg()+"!middle.jpg");
				Drawable cacheDrawable = AsyncImageLoader.getInstance().loadSoftDrawable(imageCache,maxSize,picBean.getImg()+"!middle.jpg",new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,String imageUrl) {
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
				if (cacheDrawable != null) {
					viewHolder.img.setImageDrawable(cacheDrawable);
				}else {
					viewHolder.img.setImageDrawable(null);
				}
				// Listeners are set again on every bind, because a recycled row still holds those
				// of the item it showed before.
				viewHolder.img.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,PicDetialActivity.class);
						// Opens the picture detail screen with the whole PicBean as the extra.
						intent.putExtra("picBean", picBean);
						startActivity(intent);
					}
				});
		        viewHolder.llShare.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The share text is fixed and names the app, not the picture that was
							// tapped.
							shareText(mContext,"分享","无聊图，打发无聊时间的神器，立刻下载 http://www.app-download.example/download 。每天超多无聊图，不再一个一个网站看了。");
						}
					});
		        viewHolder.llComment.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,CommentActivity.class);
							// CommentActivity receives the picture id as a String.
							intent.putExtra("picID", picBean.getId()+"");
							startActivity(intent);
						}
					});
		        viewHolder.llFavourite.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only shows a toast; no request is sent and favoriteSize does not
							// change.
							Toast.makeText(mContext, "已收藏", Toast.LENGTH_LONG).show();
						}
					});
		        viewHolder.llUp.setOnClickListener(new OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	// tv_text is the label inside the tapped button. It is kept in an
			            	// adapter field, so each tap overwrites the one before.
			            	tv_text = (TextView)v.findViewById(R.id.tv_text);
			            	// A user who is not logged in is sent to LoginActivity instead of
			            	// sending the like; with no network a toast is shown.
			            	if(SharedPref.checkLogin(mContext)){
			            		if(NetUtil.checkNet(mContext)){
			            			 // position is the row index at bind time; UpTask uses it to
			            			 // find the bean in commentList when the reply comes.
			            			 new UpTask(picBean.getId()+"",position).execute();
				            		 tv_text.setVisibility(View.VISIBLE);
				                	 // The label rises 50 pixels and fades to clear over one
				                	 // second, and fillAfter keeps it in that end state.
				                	 TranslateAnimation tAnimation = new TranslateAnimation(0, 0, 0, -50);
				                     AlphaAnimation aAnimation = new AlphaAnimation(1, 0);
				                     AnimationSet _AnimationSet = new AnimationSet(true);
				                     _AnimationSet.addAnimation(tAnimation);
				                     _AnimationSet.addAnimation(aAnimation);
				                     _AnimationSet.setFillBefore(false);
				                     _AnimationSet.setFillAfter(true);
				                     _AnimationSet.setDuration(1000);
				                     tv_text.setAnimation(_AnimationSet);
			            		}else{
			            			 Toast.makeText(mContext, R.string.NoSignalException,
					         		   			Toast.LENGTH_LONG).show();
			            		}
			            	}else{
				            	Intent intent = new Intent(mContext, LoginActivity.class);
								startActivity(intent);
			            	}
			            }
		        });
		        viewHolder.llDown.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		
		            	// Same steps as llUp, but it starts DownTask.
		            	tv_text = (TextView)v.findViewById(R.id.tv_text);
		            	if(SharedPref.checkLogin(mContext)){
			            	if(NetUtil.checkNet(mContext)){
	            			 new DownTask(picBean.getId()+"",position).execute();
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
			            	}else{
			            		 Toast.makeText(mContext, R.string.NoSignalException,
				         		   			Toast.LENGTH_LONG).show();
			            	}
		            	}else{
			            	 Intent intent = new Intent(mContext, LoginActivity.class);
			             	 // Started through mContext, which is this activity, because the
			             	 // adapter is created with HCommentActivity.this.
			             	 mContext.startActivity(intent);
		            	}
		            }
	        	});
		        return convertView;
		    }
	}
	
	    /**
	     * Holds the child views of one lv_shome_items row and is kept as the row's tag.
	     */
	    static class ViewHolder{
	    	TextView content;
	    	TextView commentSize;
	    	TextView favoriteSize;
	    	TextView likeSize;
	    	TextView dislikeSize;
	    	TextView addTime;
	    	TextView nickname;
	    	TextView discuss;
	    	ImageView img;
	    	ImageView photo;
	    	LinearLayout llShare;
	    	LinearLayout llComment;
	    	LinearLayout llFavourite;
	    	FrameLayout llUp ;
	    	FrameLayout llDown;
	    }
	    
	    /**
	     * Sends a like for one picture and, on status 1, raises that row's like count by one
	     * locally instead of reloading.
	     */
	    class UpTask extends AsyncTask<Void, Void, JSONObject> {
			private String id;
			private int postion;
			public UpTask(String id,int postion) {
				super();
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
					// The stored access token identifies the user; this task only starts after
					// checkLogin passed in the click handler.
					parameters.add(new PostParameter("accessToken", SharedPref.getToken(HCommentActivity.this)));
					parameters.add(new PostParameter("id", id+""));
					object = new BusinessHelper().call("pic", "like",
							parameters);
				} catch (SystemException e) {
					e.printStackTrace();
				}
				return object;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// A null result, caused by SystemException, shows nothing and leaves the count as
				// it was.
				if (result != null) {
					Log.i("result", result+"");
					try {
						if (result.getInt("status") == 1) {
							// Reads the activity's commentList, which is the same list object the
							// adapter holds after each load.
							CommentBean cb = commentList.get(postion);
							PicBean pb = cb.getPic();
							// For example, a like count of 7 becomes 8 once the server answers
							// with status 1.
							int temp = pb.getLikeSize();
							pb.setLikeSize(temp+1);
							cb.setPic(pb);
							lvShomeAdapter.changeUpCount(cb);
							lvShomeAdapter.notifyDataSetChanged();
						}else{
							// Any other status shows the server's msg text. A missing msg or
							// status throws JSONException, which is ignored.
							Toast.makeText(HCommentActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
					}
				}
			}
		   }
	    /**
	     * Works the same way as UpTask, but makes the dislike call and raises the dislike count.
	     */
	    class DownTask extends AsyncTask<Void, Void, JSONObject> {
			private String id;
			private int postion;
			public DownTask(String id,int postion) {
				super();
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
					parameters.add(new PostParameter("accessToken", SharedPref.getToken(HCommentActivity.this)));
					parameters.add(new PostParameter("id", id+""));
					object = new BusinessHelper().call("pic", "dislike",
							parameters);
				} catch (SystemException e) {
					e.printStackTrace();
				}
				return object;
			}
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					Log.i("result", result+"");
					try {
						if (result.getInt("status") == 1) {
							CommentBean cb = commentList.get(postion);
							PicBean pb = cb.getPic();
							int temp = pb.getDislikeSize();
							// For example, 3 dislikes become 4.
							pb.setDislikeSize(temp+1);
							cb.setPic(pb);
							lvShomeAdapter.changeDownCount(cb);
							lvShomeAdapter.notifyDataSetChanged();
						}else{
							Toast.makeText(HCommentActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
					}
				}
			}
	  }
	/**
	 * Opens the system chooser for a plain-text ACTION_SEND; subject serves as both the chooser
	 * title and EXTRA_SUBJECT.
	 */
	public static void shareText(Context context,String subject,String content){

	       Intent shareIntent = new Intent(); 
	       shareIntent.setAction(Intent.ACTION_SEND);   
	       shareIntent.setType("text/plain"); 
	       shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	       shareIntent.putExtra(Intent.EXTRA_TEXT, content); 
	       context.startActivity(Intent.createChooser(shareIntent, subject)); 
	}

}
