/*
 * Shows the enabled comments for one picture, whose id comes from the "picID" extra. onCreate
 * binds the views and, when online, runs LoadCommentListTask. That task queries
 * BusinessHelper.call("comment", "search", ...), replaces commentList through
 * CommentBean.constractList and refreshes LvCommentListAdapter, which reads that field directly.
 * The right button opens CommentAddActivity for result when logged in, or LoginActivity otherwise;
 * a RESULT_OK reply shows a progress dialog and reruns the same task. Avatars come through
 * AsyncImageLoader with the static imageCache, and a late image finds its row's ImageView again by
 * the URL tag.
 */
package com.renlera.wuliaotu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.renlera.wuliaotu.bean.CommentBean;
import com.renlera.wuliaotu.bean.UserBean;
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

/**
 * 一张图的评论列表，带 extra "picID"（列表界面的评论按钮打开）。
 * 右上角按钮发表评论（先登录），发表成功后重新加载，和 PicDetialActivity 一样。
 */
public class CommentActivity extends Activity implements OnClickListener {
	/**
	 * Ties onActivityResult to the CommentAddActivity launch; any other request code, or a
	 * cancelled result, leaves the list untouched.
	 */
	public static final int COMMENT_POST_REQUESTCODE = 1;

	/**
	 * Static, so the avatar drawables are shared by every instance of this screen and kept between
	 * visits; soft references let the VM clear entries under memory pressure.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Passed along with imageCache on every loadSoftDrawable call.
	 */
	public static int maxSize = 15;
	/**
	 * Replaced, not appended to, by each successful load; the adapter reads this field at call
	 * time, so notifyDataSetChanged after the reassignment shows the new list.
	 */
	List<CommentBean> commentList = new ArrayList<CommentBean>();
	LvCommentListAdapter lvCommentAdapter;
	private ListView lvComment;
	private String picID;
	private Button btnLeft, btnRight;
	private TextView tvTittle;
	private View progress;
	private TextView tvLoadMsg;
	private ProgressBar progressBar;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hcomment_layout);
		// Null when the extra is missing; it is sent unchanged in the search request and forwarded
		// to CommentAddActivity.
		picID = getIntent().getStringExtra("picID");
		findView();
		// Offline, no request is sent and the progress panel stays as laid out.
		if (NetUtil.checkNet(this)) {
			new LoadCommentListTask().execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException,
					Toast.LENGTH_SHORT).show();
		}
		if (imageCache == null) {
			imageCache = new HashMap<String, SoftReference<Drawable>>();
		}
	}

	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText("评论");
		btnRight.setOnClickListener(this);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("评论");
		progress = findViewById(R.id.progress);
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		progressBar = (ProgressBar) progress.findViewById(R.id.progress_bar);
		lvComment = (ListView) findViewById(R.id.lvComment);
		if (lvCommentAdapter == null) {
			lvCommentAdapter = new LvCommentListAdapter(this);
		}
		lvComment.setAdapter(lvCommentAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:// 返回
			finish();
			break;
		case R.id.btnRight:// 发表评论，未登录先去登录
			// Login is checked before the network, so a logged-out user reaches LoginActivity even
			// offline; LoginActivity is started without a result, so after logging in the user
			// must tap again.
			if (SharedPref.checkLogin(this)) {
				if (NetUtil.checkNet(this)) {
					Intent intent = new Intent(this, CommentAddActivity.class);
					intent.putExtra("picID", picID);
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
		// 发表成功（RESULT_OK）才重新加载
		if (requestCode == COMMENT_POST_REQUESTCODE && resultCode == RESULT_OK) {
			// Created once and reused for later reloads; onPostExecute dismisses it whether or not
			// the request succeeded.
			if (pd == null) {
				pd = new ProgressDialog(this);
				pd.setMessage("正在加载...");
			}
			pd.show();
			new LoadCommentListTask().execute();
		}
	}

	/**
	 * comment/search：这张图已启用的评论。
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
			// Dismissed before the null check, so a failed request still closes the dialog opened
			// by onActivityResult.
			if (pd != null) {
				pd.dismiss();
			}
			if (result == null)
				return;
			Log.i("comments", result + "");
			try {
				if (result.getInt("status") == 1) {
					// If constractList throws SystemException, the catch below runs and
					// commentList keeps its previous contents.
					commentList = CommentBean.constractList(result
							.getJSONArray("comments"));
					lvCommentAdapter.notifyDataSetChanged();
					if (commentList.size() == 0) {
						// 没有评论：加载面板留着，只显示提示
						progress.setVisibility(View.VISIBLE);
						tvLoadMsg.setText("暂时没有数据！");
						progressBar.setVisibility(View.GONE);
					} else {
						progress.setVisibility(View.GONE);
					}
				} else {
					// A status other than 1 leaves commentList as it was, swaps the spinner for
					// the empty hint and shows the server's msg; the panel's visibility is not
					// changed here.
					tvLoadMsg.setText("暂时没有数据！");
					progressBar.setVisibility(View.GONE);
					Toast.makeText(CommentActivity.this, result.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
			} catch (SystemException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 评论列表：楼层、昵称、时间、内容、头像；点头像打开他的信息。
	 */
	private class LvCommentListAdapter extends BaseAdapter {
		private Context mContext;

		public LvCommentListAdapter(Context context) {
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

		@Override
		public boolean isEnabled(int position) {
			// False for every row, so rows cannot be clicked or selected; only the avatar's own
			// listener reacts to taps.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row is inflated once and its subviews cached in the tag; recycled rows read
			// them back instead of searching again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.lv_comment_items, null);
				holder = new ViewHolder();
				holder.llCommentItems = (LinearLayout) convertView
						.findViewById(R.id.llCommentItems);
				holder.floor = (TextView) convertView.findViewById(R.id.floor);
				holder.nickname = (TextView) convertView
						.findViewById(R.id.nickname);
				holder.addTime = (TextView) convertView
						.findViewById(R.id.addTime);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.ivAvatar = (ImageView) convertView
						.findViewById(R.id.ivAvatar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CommentBean commentBean = commentList.get(position);
			// 楼层从 1 开始：第一条是 "1L"
			holder.floor.setText((position + 1) + "L");
			holder.addTime.setText(commentBean.getAddTime() + "");
			holder.content.setText(commentBean.getContent() + "");
			// Even positions are white and odd ones off-white, so the row labelled "1L" at
			// position 0 is white and the colours alternate from there.
			if (position % 2 == 0) {
				holder.llCommentItems.setBackgroundColor(Color.rgb(255, 255, 255));
			} else {
				holder.llCommentItems.setBackgroundColor(Color.rgb(251, 248, 243));
			}
			final UserBean user = commentBean.getUser();
			// Clears everything a recycled row may still show from an earlier position, including
			// the avatar tag, so a pending load can no longer find this view.
			if (user == null) {
				holder.nickname.setText("");
				holder.ivAvatar.setTag(null);
				holder.ivAvatar.setImageDrawable(null);
				holder.ivAvatar.setOnClickListener(null);
				return convertView;
			}
			holder.nickname.setText(user.getNickname() + "");
			String url = "http://avatar.images.example/" + user.getPhoto();
			// 地址作为 tag；行被复用后 tag 变了，迟到的图片找不到这个 ImageView 就丢掉
			holder.ivAvatar.setTag(url);
			// Returns the cached drawable at once when present; otherwise the callback fires later
			// with the drawable, or null, for that URL.
			Drawable cacheDrawable = AsyncImageLoader.getInstance().loadSoftDrawable(
					imageCache, maxSize, url, new ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// findViewWithTag returns the first match, so when two visible rows
							// show the same user's URL, only the first one found is updated by
							// this callback.
							ImageView imageView = (ImageView) lvComment
									.findViewWithTag(imageUrl);
							if (imageView != null) {
								if (imageDrawable != null) {
									imageView.setImageDrawable(imageDrawable);
									// Makes the list call getView again for its visible rows after
									// an image arrives.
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
				// Clears the image so a recycled row does not keep showing the previous user's
				// avatar while the new one loads.
				holder.ivAvatar.setImageDrawable(null);
			}
			holder.ivAvatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CommentActivity.this,
							HInfoActivity.class);
					// Sent as a string to match the "userID" extra that HInfoActivity reads with
					// getStringExtra.
					intent.putExtra("userID", user.getId() + "");
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			LinearLayout llCommentItems;
			TextView floor, nickname, addTime, content;
			ImageView ivAvatar;
		}
	}

}
