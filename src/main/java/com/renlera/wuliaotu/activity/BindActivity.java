/*
 * Binds an email address for promotion. A tap on the bind button checks the trimmed text against
 * EMAIL and the network state, then starts BindTask off the UI thread. BindTask posts the address
 * through BusinessHelper.generate("bind", "app", ...). When the reply has status 1, it stores the
 * address through SharedPref, marks the binding and closes the screen; any other status shows the
 * server's msg.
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
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定推广邮箱（推广界面的"绑定邮箱"）。成功后保存邮箱并标记已绑定，
 * 推广界面回来时就显示推广记录按钮和二维码。
 */
public class BindActivity extends Activity implements View.OnClickListener {
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private Button btnLeft, btnRight, btnBind;
	private TextView tvTittle;
	private EditText expandEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_layout);
		findView();
	}

	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("绑定邮箱");
		expandEmail = (EditText) findViewById(R.id.expandEmail);
		btnBind = (Button) findViewById(R.id.btnBind);
		btnBind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:// 返回
			finish();
			break;
		case R.id.btnBind:
			// Trimmed, so leading or trailing spaces never reach the pattern or the server.
			String email = expandEmail.getText().toString().trim();
			// 不是邮箱只提示，不发请求
			if (!EMAIL.matcher(email).matches()) {
				Toast.makeText(this, R.string.email_error, Toast.LENGTH_SHORT).show();
				break;
			}
			if (NetUtil.checkNet(this)) {
				new BindTask(email).execute();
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
	 * 推广主机的 bind/app，appKey 和 appSecret 与 RecordActivity 发的相同。
	 */
	class BindTask extends AsyncTask<Void, Void, JSONObject> {
		private String email;

		public BindTask(String email) {
			this.email = email;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Stays null when generate throws; onPostExecute then does nothing, and the screen
			// stays open with the address still typed.
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("username", email));
				parameters.add(new PostParameter("appKey", 10000));
				parameters.add(new PostParameter("appSecret", "YOUR_APP_SECRET"));
				object = new BusinessHelper().generate("bind", "app", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("bind", result + "");
				try {
					// Only status 1 counts as success; the saved name is the email captured when
					// the task was built, not whatever the field holds now.
					if (result.getInt("status") == 1) {
						SharedPref.setuserName(BindActivity.this, email);
						SharedPref.setIsBinded(BindActivity.this);
						Toast.makeText(BindActivity.this, "绑定成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(BindActivity.this, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}
		}
	}

}
