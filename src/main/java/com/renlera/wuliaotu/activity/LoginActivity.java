/*
 * Logs the user in with a name and password. A tap on login rejects an empty name or password,
 * checks the network and starts LoginTask, which posts both through BusinessHelper.call("user",
 * "login", ...). On status 1 the user object is parsed into UserBean with fastjson, and the user
 * and the accessToken are stored through SharedPref; then RESULT_OK is set and the screen closes.
 * Other statuses show the server's msg.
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

import com.alibaba.fastjson.JSON;
import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.SystemException;
import com.renlera.wuliaotu.bean.UserBean;
import com.renlera.wuliaotu.helper.BusinessHelper;
import com.renlera.wuliaotu.internet.PostParameter;
import com.renlera.wuliaotu.util.NetUtil;
import com.renlera.wuliaotu.util.SharedPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录。每个要登录的操作（顶、踩、收藏、评论、我的列表）在 SharedPref.checkLogin 为 false 时打开这里；
 * 登录成功后保存用户和口令并关闭，回到原来的界面再操作一次即可。
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private Button btnLeft, btnRight, btnLogin;
	private TextView tvTittle;
	private EditText userName, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findView();
	}

	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("登录");
		userName = (EditText) findViewById(R.id.userName);
		password = (EditText) findViewById(R.id.password);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:// 返回
			finish();
			break;
		case R.id.btnLogin:
			// The name is trimmed, but the password is taken as typed, so spaces in a password are
			// kept and sent.
			String name = userName.getText().toString().trim();
			String pwd = password.getText().toString();
			// 用户名或密码为空时只提示，不发请求
			if (name.length() == 0 || pwd.length() == 0) {
				Toast.makeText(this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (NetUtil.checkNet(this)) {
				new LoginTask(name, pwd).execute();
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
	 * user/login：成功时返回 accessToken 和 user {id, nickname, photo}。
	 */
	class LoginTask extends AsyncTask<Void, Void, JSONObject> {
		private String name;
		private String pwd;

		public LoginTask(String name, String pwd) {
			this.name = name;
			this.pwd = pwd;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Stays null when call throws; onPostExecute then does nothing, and both fields keep
			// their text.
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("username", name));
				parameters.add(new PostParameter("password", pwd));
				result = new BusinessHelper().call("user", "login", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("login", result + "");
				try {
					if (result.getInt("status") == 1) {
						UserBean user = JSON.parseObject(result.getJSONObject("user")
								.toString(), UserBean.class);
						SharedPref.setUserBean(LoginActivity.this, user);
						// Both values come from the same reply; CommentAddActivity later reads
						// this token through SharedPref.getToken for comment/save.
						SharedPref.setToken(LoginActivity.this,
								result.getString("accessToken"));
						Toast.makeText(LoginActivity.this, "登录成功",
								Toast.LENGTH_SHORT).show();
						// CommentActivity starts this screen with startActivity and ignores the
						// result; it only matters to a caller that uses startActivityForResult.
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(LoginActivity.this, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}
		}
	}

}
