/*
 * Shows another user's nickname and avatar for the "userID" extra and links to that user's
 * favourites and comments. onCreate binds the views and, when online, runs LoadUserTask, which
 * calls BusinessHelper.call("user", "view", ...). On status 1 the task maps the user object into
 * UserBean with fastjson, sets the nickname and hands the photo name to showAvatar. The favourite
 * and comment rows pass the same userID to HFavouriteActivity and HCommentActivity, so they work
 * even if the user load failed.
 */
package com.renlera.wuliaotu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.SystemException;
import com.renlera.wuliaotu.bean.UserBean;
import com.renlera.wuliaotu.helper.BusinessHelper;
import com.renlera.wuliaotu.internet.PostParameter;
import com.renlera.wuliaotu.util.AsyncImageLoader;
import com.renlera.wuliaotu.util.NetUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他的信息：点任何头像打开，带 extra "userID"。显示他的昵称和头像，
 * 两行分别打开他收藏的、他评论的。
 */
public class HInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * A separate static avatar cache from CommentActivity's, shared by every instance of this
	 * screen and kept between visits.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize = 15;
	private String userID;
	private Button btnLeft, btnRight;
	private TextView tvTittle, nickname;
	private ImageView ivAvatar;
	private RelativeLayout rlMineFavourite, rlMineRecommend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.his_layout);
		// Null when the extra is missing; it is then sent as the id parameter and forwarded
		// unchanged to both list screens.
		userID = getIntent().getStringExtra("userID");
		findView();
		if (NetUtil.checkNet(this)) {
			new LoadUserTask().execute();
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
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("他的信息");
		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
		nickname = (TextView) findViewById(R.id.nickname);
		rlMineFavourite = (RelativeLayout) findViewById(R.id.rlMineFavourite);
		rlMineFavourite.setOnClickListener(this);
		rlMineRecommend = (RelativeLayout) findViewById(R.id.rlMineRecommend);
		rlMineRecommend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btnLeft:// 返回
			finish();
			break;
		case R.id.rlMineFavourite:// 他收藏的
			intent = new Intent(this, HFavouriteActivity.class);
			intent.putExtra("userID", userID);
			startActivity(intent);
			break;
		case R.id.rlMineRecommend:// 他评论的
			intent = new Intent(this, HCommentActivity.class);
			intent.putExtra("userID", userID);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 头像：地址同时作为 tag，回调按 tag 找回这个 ImageView。
	 */
	private void showAvatar(String photo) {
		// The stored photo value is appended to a fixed avatar host to form both the download
		// address and the cache key.
		String url = "http://avatar.images.example/" + photo;
		ivAvatar.setTag(url);
		Drawable cacheDrawable = AsyncImageLoader.getInstance().loadSoftDrawable(
				imageCache, maxSize, url, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// Called on the ImageView itself, findViewWithTag matches only that view,
						// so the image is applied only while its tag is still this URL, meaning no
						// later showAvatar call has replaced it.
						ImageView imageView = (ImageView) ivAvatar.findViewWithTag(imageUrl);
						// A null drawable leaves whatever the view already shows, unlike
						// CommentActivity, which clears the image.
						if (imageView != null && imageDrawable != null) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
		// On a cache miss nothing is set now; the callback fills the view later.
		if (cacheDrawable != null) {
			ivAvatar.setImageDrawable(cacheDrawable);
		}
	}

	/**
	 * user/view：按 id 取用户 {id, nickname, photo}。
	 */
	class LoadUserTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("id", userID));
				result = new BusinessHelper().call("user", "view", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("userview", result + "");
				try {
					if (result.getInt("status") == 1) {
						// The org.json value is turned back into text first because fastjson
						// parses from a string into its own types.
						UserBean user = JSON.parseObject(result.getJSONObject("user")
								.toString(), UserBean.class);
						nickname.setText(user.getNickname() + "");
						showAvatar(user.getPhoto());
					} else {
						Toast.makeText(HInfoActivity.this, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}
		}
	}

}
