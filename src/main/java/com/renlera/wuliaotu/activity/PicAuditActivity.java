/*
 * Shows pictures still awaiting audit one at a time and lets a logged-in user vote on each.
 * AuditImgTask asks the "pic"/"search" service for one unaudited picture at offset begin and
 * replaces the adapter's list with the reply. The adapter then draws that picture with its text,
 * avatar and image, loading both images through AsyncImageLoader into two static soft-reference
 * caches, and stores its id in PicID. Tapping up or down sends a like or dislike for PicID through
 * UpTask or DownTask. On success these move begin forward and start a new AuditImgTask, which is
 * what the next button does directly. picAdapterList, PicID and begin are only written on the main
 * thread, in click handlers, getView and onPostExecute.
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
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class PicAuditActivity extends Activity implements View.OnClickListener {
	private TextView tvTittle;
	private Button btnLeft, btnRight;
	private ListView lvShome;
	private View progress;
	private TextView tvLoadMsg;
	private ProgressBar progressBar;
	/**
	 * Set in onCreate from the display metrics; static, so every instance of this class and its
	 * subclasses shares the last values set.
	 */
	protected static int mScreenHeight;
	protected static int mScreenWidth;
	/**
	 * Static cache for the main pictures, keyed by image URL with the "!middle.jpg" suffix, so
	 * cached drawables are shared by every instance and outlive the activity; it is passed to
	 * loadSoftDrawable together with maxSize.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize = 15;
	/**
	 * Same kind of cache, used only for avatar images and keyed by the full avatar URL.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache2 = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize2 = 15;
	private Button btnNext;
	private LinearLayout llUp;
	private LinearLayout llDown;
	private String PicID;
	/**
	 * Starts at 1 and is sent as query.begin; with a page size of 1 it picks which unaudited
	 * picture comes back, and next, a successful like and a successful dislike each add one to it.
	 */
	private int begin=1;
	/**
	 * Replaced whole by each successful AuditImgTask, never appended to; the adapter reads it
	 * directly.
	 */
	List<PicBean> picAdapterList = new ArrayList<PicBean>();
	List<PicBean> HistoryList = new ArrayList<PicBean>();
	List<PicBean> picList = new ArrayList<PicBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maudit_layout);
		findView();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
		mScreenHeight = metric.heightPixels;
		Display display = getWindowManager().getDefaultDisplay();
		// Width that every picture is drawn at: display width minus 80 pixels, so a 720 pixel
		// display gives 640.
		itemWidth = display.getWidth() - 80;
		// The first picture is only requested when a network is present; otherwise the list stays
		// empty until next is tapped.
		if (NetUtil.checkNet(this)) {
			new AuditImgTask().execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT)
					.show();
		}
		findView();
		// The caches are public and static, so they are rebuilt here if null before getView hands
		// them to the loader.
		if (imageCache == null) {
			imageCache = new HashMap<String, SoftReference<Drawable>>();
		}
		if (imageCache2 == null) {
			imageCache2 = new HashMap<String, SoftReference<Drawable>>();
		}
	}

	/**
	 * Binds the views, wires the clicks, hides the right header button and attaches the adapter.
	 */
	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("审核无聊图");
		progress = findViewById(R.id.progress);
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		progressBar = (ProgressBar) progress.findViewById(R.id.progress_bar);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		llUp = (LinearLayout) findViewById(R.id.llUp);
		llUp.setOnClickListener(this);
		llDown = (LinearLayout) findViewById(R.id.llDown);
		llDown.setOnClickListener(this);
		lvShome = (ListView) findViewById(R.id.lvShome);
		// The adapter is built only once, so a second call to findView reuses it along with its
		// binding to picAdapterList.
		if (lvShomeAdapter == null) {
			lvShomeAdapter = new LvShomeAdapter(this);
		}
		lvShome.setAdapter(lvShomeAdapter);
	}

	LvShomeAdapter lvShomeAdapter;

	private class LvShomeAdapter extends BaseAdapter {
		private Context mContext;

		public LvShomeAdapter(Context context) {
			mContext = context;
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

		@Override
		public boolean isEnabled(int position) {
			// Every row is disabled, so the list neither highlights a row nor reports item clicks;
			// all interaction goes through the buttons.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// First use inflates the row and keeps its child views in a ViewHolder; recycled rows
			// get them back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.maudit_img, null);
				viewHolder = new ViewHolder();
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				viewHolder.addTime = (TextView) convertView
						.findViewById(R.id.addTime);
				viewHolder.nickname = (TextView) convertView
						.findViewById(R.id.nickname);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
				viewHolder.photo = (ImageView) convertView
						.findViewById(R.id.photo);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Always binds element 0, whatever position is asked for. This matches the page size
			// of 1. PicID is set here, so like and dislike act on whatever picture was last drawn.
			// Before the first draw PicID is still null, and like and dislike do nothing.
			final PicBean bean = picAdapterList.get(0);
			PicID = bean.getId()+"";
			viewHolder.content.setText(bean.getContent() + "");
			viewHolder.addTime.setText(bean.getAddTime() + "");
			viewHolder.nickname.setText(bean.getUser().getNickname() + "");
			/* 设置头像地址 */
			viewHolder.photo
					.setTag("http://avatar.example/" + bean.getUser().getPhoto());
			Drawable cacheDrawable2 = AsyncImageLoader.getInstance()
					.loadSoftDrawable(
							imageCache2,
							maxSize2,
							"http://avatar.example/" + bean.getUser().getPhoto(),
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									// Looks the view up by URL tag instead of keeping viewHolder,
									// so if the row has since been bound to another URL nothing
									// matches and the late image is dropped.
									ImageView imageView = (ImageView) lvShome
											.findViewWithTag(imageUrl);

									if (imageView != null) {
										if (imageDrawable != null) {
											imageView.setImageDrawable(imageDrawable);
											// Asks the list to redraw so the row is bound again
											// now that the image is loaded.
											LvShomeAdapter.this.notifyDataSetChanged();
										} else {
											imageView.setImageDrawable(null);
										}
									}
								}
							});
			// A non-null cached drawable is shown at once; otherwise the view is cleared until the
			// callback sets it.
			if (cacheDrawable2 != null) {
				viewHolder.photo.setImageDrawable(cacheDrawable2);
			} else {
				viewHolder.photo.setImageDrawable(null);
			}

			int MyWidth = bean.getWidth();
			int MyHeight = bean.getHeight();
			// Scales the picture to the item width while keeping its aspect ratio. For example,
			// with itemWidth 640 and an 800x600 picture, the height is 640*600/800 = 480. The
			// division is integer division, and a picture without a width keeps its own height.
			int realHeight = MyWidth > 0 ? (itemWidth * MyHeight) / MyWidth
					: LinearLayout.LayoutParams.WRAP_CONTENT;
			viewHolder.img.setLayoutParams(new LinearLayout.LayoutParams(
					itemWidth, realHeight));

			// The tag and the key passed to the loader use the same "!middle.jpg" URL, and they
			// must stay identical for the callback lookup to match.
			viewHolder.img.setTag(bean.getImg() + "!middle.jpg");
			Drawable cacheDrawable = AsyncImageLoader.getInstance()
					.loadSoftDrawable(imageCache, maxSize,
							bean.getImg() + "!middle.jpg", new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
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
			return convertView;
		}

		class ViewHolder {
			TextView content, addTime, nickname;
			ImageView img, photo;
		}
	}

	int itemWidth;

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 返回
		case R.id.btnLeft:
			finish();
			break;
		// 顶一下
		case R.id.llUp:
			if (PicID == null) {
				break;
			}
			// Without a login the login screen opens and no vote is sent; with a login but no
			// network only a toast appears.
			if (SharedPref.checkLogin(this)) {
				if (NetUtil.checkNet(this)) {
					// PicID is copied into the task now, so the vote goes to the picture shown at
					// tap time even if a later fetch changes PicID.
					new UpTask(PicID).execute();
				} else {
					Toast.makeText(this, R.string.NoSignalException,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		// 踩一下
		case R.id.llDown:
			if (PicID == null) {
				break;
			}
			// Same gate as for like, but the vote is sent as a dislike through DownTask.
			if (SharedPref.checkLogin(this)) {
				if (NetUtil.checkNet(this)) {
					new DownTask(PicID).execute();
				} else {
					Toast.makeText(this, R.string.NoSignalException,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		// 下一张
		case R.id.btnNext:
			// Advances only when the next picture is fetched, so none is skipped without a network.
			if (NetUtil.checkNet(this)) {
				begin=begin+1;
				new AuditImgTask().execute();
			} else {
				Toast.makeText(this, R.string.NoSignalException,
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	// 审核无聊图
	class AuditImgTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Asks for one picture with audit false at offset begin; a SystemException is printed
			// and the task returns null.
			JSONObject jobj = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.audit", "false"));
				parameters.add(new PostParameter("query.pagesize", 1));
				parameters.add(new PostParameter("query.begin", begin));
				jobj = new BusinessHelper().call("pic", "search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jobj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// When the request fails, doInBackground returns null and the loader shows the empty message.
			if (result != null) {
				try {
					if (result.getInt("status") == 1) {
						// Replaces the list rather than merging into it, so the adapter only ever
						// holds the latest reply.
						picAdapterList = PicBean.constractList(result
								.getJSONArray("pics"));
						lvShomeAdapter.notifyDataSetChanged();
						progress.setVisibility(View.GONE);
					} else {
						// Any status other than 1 shows the empty message and hides the spinner,
						// as a null result does.
						progress.setVisibility(View.VISIBLE);
						tvLoadMsg.setText("暂时没有数据！");
						progressBar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
				} catch (SystemException e) {
					e.printStackTrace();
				}
			} else {
				progress.setVisibility(View.VISIBLE);
				tvLoadMsg.setText("暂时没有数据！");
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	// 顶
	class UpTask extends AsyncTask<Void, Void, JSONObject> {
		private String id;

		public UpTask(String id) {
			super();
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jobj = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// The stored login token is sent with the picture id; the reply's status decides
				// whether the like counted.
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(PicAuditActivity.this)));
				parameters.add(new PostParameter("id", id));
				jobj = new BusinessHelper().call("pic", "like", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jobj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("result", result+"");
				try {
					// Status 1 shows a toast, then moves begin forward and fetches the next
					// picture, just as tapping next does; any other status shows the server's msg.
					if (result.getInt("status") == 1) {
						Toast.makeText(PicAuditActivity.this, "顶了一下", Toast.LENGTH_SHORT)
								.show();
						if (NetUtil.checkNet(PicAuditActivity.this)) {
							begin=begin+1;
							new AuditImgTask().execute();
						} else {
							Toast.makeText(PicAuditActivity.this,
									R.string.NoSignalException,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(PicAuditActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
				}
			}
		}
	}

	// 踩
	class DownTask extends AsyncTask<Void, Void, JSONObject> {
		private String id;

		public DownTask(String id) {
			super();
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jobj = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(PicAuditActivity.this)));
				parameters.add(new PostParameter("id", id));
				jobj = new BusinessHelper().call("pic", "dislike", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jobj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("result", result+"");
				try {
					// Same flow as UpTask, with a dislike toast instead.
					if (result.getInt("status") == 1) {
						Toast.makeText(PicAuditActivity.this, "踩了一下", Toast.LENGTH_SHORT)
								.show();
						if (NetUtil.checkNet(PicAuditActivity.this)) {
							begin=begin+1;
							new AuditImgTask().execute();
						} else {
							Toast.makeText(PicAuditActivity.this,
									R.string.NoSignalException,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(PicAuditActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
				}
			}
		}
	}

	/**
	 * Opens the system chooser for a plain-text share titled with title, putting title and content
	 * in the standard subject and text extras; it is static and takes a Context, so it needs no
	 * instance of this activity.
	 */
	public static void shareText(Context context, String title, String content) {
		Intent share = new Intent(Intent.ACTION_SEND);

		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, title);
		share.putExtra(Intent.EXTRA_TEXT, content);

		context.startActivity(Intent.createChooser(share, title));
	}

}
