/*
 * Shows the signed-in user's promotion records: a list of clicks, plus a summary of commission,
 * click count and activation count. When the network check passes, onCreate starts two independent
 * AsyncTasks, each calling BusinessHelper.save with the stored username, an app key and an app
 * secret. LoadRecordTask fills the list through LvRecordAdapter, and LoadStatisticsTask fills the
 * three summary TextViews. Both tasks start before findView binds the views, which works because
 * onPostExecute runs on the main thread only after onCreate returns.
 */
package com.renlera.wuliaotu.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.SystemException;
import com.renlera.wuliaotu.bean.RecordBean;
import com.renlera.wuliaotu.helper.BusinessHelper;
import com.renlera.wuliaotu.internet.PostParameter;
import com.renlera.wuliaotu.util.NetUtil;
import com.renlera.wuliaotu.util.SharedPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends Activity implements View.OnClickListener {
	private ListView lvRecord;
	private View progress;
	private TextView tvLoadMsg;
	private ProgressBar progressBar;
	private Button btnLeft, btnRight;
	private TextView tvTittle, tvUserName;
	private TextView tvCommission,tvClickCount,tvUseCount;//佣金，点击量，使用量
	/**
	 * Created on the first successful load and bound to the list it was given.
	 */
	LvRecordAdapter lvRecordAdapter;
	/**
	 * LoadRecordTask replaces this list rather than filling it, and the adapter keeps its own
	 * reference to the list it was built with.
	 */
	List<RecordBean> recordList = new ArrayList<RecordBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_layout);
		// Without network neither task runs, so nothing updates the loading panel or the summary
		// views.
		if (NetUtil.checkNet(this)) {
			new LoadRecordTask().execute();
			new LoadStatisticsTask().execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException,
					Toast.LENGTH_LONG).show();
		}
		// Called after the tasks are queued. onPostExecute is posted to the main thread, so it
		// cannot touch the views before this binding.
		findView();
	}

	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("推广记录");
		lvRecord = (ListView) findViewById(R.id.lvRecord);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvUserName.setText(SharedPref.getuserName(this));
		progress = findViewById(R.id.progress);
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		progressBar = (ProgressBar) progress.findViewById(R.id.progress_bar);
		tvCommission = (TextView) findViewById(R.id.tvCommission);
		tvClickCount = (TextView) findViewById(R.id.tvClickCount);
		tvUseCount = (TextView) findViewById(R.id.tvUseCount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:// 返回
			finish();
			break;

		}

	}

	class LoadRecordTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("username", SharedPref.getuserName(RecordActivity.this)));
				parameters.add(new PostParameter("appKey", 10000));
				parameters.add(new PostParameter("appSecret", "YOUR_APP_SECRET"));
				BusinessHelper bh = new BusinessHelper();
				// Passes click and app to BusinessHelper.save with the username and credentials.
				// The reply is read for a status and a clicks array.
				object = bh.save("click", "app", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}

			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == 1) {
						// constractList can throw SystemException, which is caught below and
						// handled like an unreadable reply.
						recordList = RecordBean.constractList(result.getJSONArray
								("clicks"));
						Log.i("recordlist****", ""+recordList);
						// Built only once. The task runs once per onCreate, so the adapter gets
						// the list from this reply.
						if (lvRecordAdapter==null) {
							lvRecordAdapter= new LvRecordAdapter(RecordActivity.this, recordList);
						}
						lvRecord.setAdapter(lvRecordAdapter);
						// On success the whole loading panel is hidden. On a non-1 status, a failed
						// request or an unreadable reply only the spinner is hidden, so the "no
						// data" text stays visible.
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
	
	
	class LoadStatisticsTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("username", SharedPref.getuserName(RecordActivity.this)));
				parameters.add(new PostParameter("appKey", 10000));
				// Asks for up to 1000 entries ordered by addTime with desc set to true, but only
				// the summary object of the reply is read.
				parameters.add(new PostParameter("query.pagesize", 1000));
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));
				parameters.add(new PostParameter("appSecret", "YOUR_APP_SECRET"));
				BusinessHelper bh = new BusinessHelper();
				object = bh.save("summary", "app", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}

			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				// A null result, from a SystemException, shows nothing here, unlike
				// LoadRecordTask, which shows its no-data text.
				if (result!=null) {
					if (result.getInt("status") == 1) {
						// The summary object must hold price, click and activate. A missing key
						// throws JSONException, which is swallowed, leaving the later fields
						// unset.
						tvCommission.setText(result.getJSONObject("summary").getString("price")+"元");
						tvClickCount.setText(result.getJSONObject("summary").getString("click")+"次");
						tvUseCount.setText(result.getJSONObject("summary").getString("activate")+"次");
					} else {
						Toast.makeText(RecordActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
			} 
		}

	}

	/**
	 * Binds each RecordBean to a row showing model, add time and activation time. The ViewHolder
	 * caches the three TextViews, so recycled rows skip findViewById.
	 */
	public class LvRecordAdapter extends BaseAdapter {

		private Context mContext;
		private List<RecordBean> recordList;

		public LvRecordAdapter(Context context, List<RecordBean> recordList) {
			mContext = context;
			this.recordList = recordList;
		}

		@Override
		public int getCount() {
			return recordList.size();
		}

		@Override
		public Object getItem(int position) {
			return recordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.lv_record_items, null);
				viewHolder = new ViewHolder();
				viewHolder.mobileName = (TextView) convertView
						.findViewById(R.id.mobileName);
				viewHolder.clickTime = (TextView) convertView
						.findViewById(R.id.clickTime);
				viewHolder.useTime = (TextView) convertView
						.findViewById(R.id.useTime);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			RecordBean recordBean = recordList.get(position);
			// Concatenating with an empty string turns any value into text; a null shows as the
			// word null.
			viewHolder.mobileName.setText(recordBean.getModel()+ "");
			viewHolder.clickTime.setText(recordBean.getAddTime()+ "");
			viewHolder.useTime.setText(recordBean.getActivateTime()+ "");
			return convertView;
		}

		class ViewHolder {
			TextView mobileName, clickTime, useTime;
		}
	}

}
