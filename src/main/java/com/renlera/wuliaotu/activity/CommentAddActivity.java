/*
 * Posts a new comment on the picture named by the "picID" extra. A tap on publish rejects empty
 * trimmed text, checks the network and starts PublishCommentTask. The task sends the stored access
 * token, the picture id and the text through BusinessHelper.call("comment", "save", ...). On
 * status 1 the screen sets RESULT_OK and closes, which CommentActivity's onActivityResult uses to
 * reload; other statuses show the server's msg and keep the text for another try.
 */
package com.renlera.wuliaotu.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.SystemException;
import com.renlera.wuliaotu.helper.BusinessHelper;
import com.renlera.wuliaotu.internet.PostParameter;
import com.renlera.wuliaotu.util.NetUtil;
import com.renlera.wuliaotu.util.SharedPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论，带 extra "picID"。成功时 setResult(RESULT_OK) 再关闭，
 * 用 startActivityForResult 打开它的界面据此重新加载评论。
 */
public class CommentAddActivity extends Activity implements View.OnClickListener {
	private String picID;
	private Button btnLeft, btnRight, btnPublish;
	private TextView tvTittle;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hcomment_add_layout);
		picID = getIntent().getStringExtra("picID");
		findView();
	}

	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("发表评论");
		content = (EditText) findViewById(R.id.content);
		btnPublish = (Button) findViewById(R.id.btnPublish);
		btnPublish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:// 返回
			finish();
			break;
		case R.id.btnPublish:
			// Trimmed both for the emptiness check and for the request, so input of only
			// whitespace counts as empty.
			String text = content.getText().toString().trim();
			// 内容为空只提示，不发请求
			if (text.length() == 0) {
				Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (NetUtil.checkNet(this)) {
				new PublishCommentTask(text).execute();
			} else {
				Toast.makeText(this, R.string.NoSignalException,
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * comment/save：用保存的口令发表这张图的评论。
	 */
	class PublishCommentTask extends AsyncTask<Void, Void, JSONObject> {
		private String text;

		public PublishCommentTask(String text) {
			this.text = text;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Stays null when call throws; onPostExecute then does nothing, and the screen stays
			// open with the text intact.
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// Read from SharedPref when the task runs; CommentActivity opens this screen only
				// after SharedPref.checkLogin passes, and the server decides whether the token is
				// accepted.
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(CommentAddActivity.this)));
				parameters.add(new PostParameter("comment.pic.id", picID));
				parameters.add(new PostParameter("comment.content", text));
				result = new BusinessHelper().call("comment", "save", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("commentsave", result + "");
				try {
					if (result.getInt("status") == 1) {
						Toast.makeText(CommentAddActivity.this, "评论成功",
								Toast.LENGTH_SHORT).show();
						// Must come before finish so the result reaches the caller; without it the
						// caller receives RESULT_CANCELED and skips the reload.
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(CommentAddActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}
		}
	}

}
