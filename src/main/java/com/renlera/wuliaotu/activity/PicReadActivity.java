/*
 * Lists downloaded pictures from the local download directory, one per row. onCreate records the
 * screen width and starts LoadLocalPicTask, which walks downloadDir recursively through collect.
 * Each directory's entries are sorted with BY_NUMBER, so download folders and the pictures within
 * them come out in numeric order. The resulting paths replace photoAddress, and LvPicReadAdapter
 * decodes each file when it is displayed, through ImageUtil.createBitmap.
 */
package com.renlera.wuliaotu.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地浏览：已下载完成的列表打开，不带 extra。显示 SDownloadActivity 存下的图片，
 * 即 /sdcard/wuliaotu/download/<下载id>/wuliaotu_<下载id>_<序号>.jpg（或 .gif），一行一张。
 */
public class PicReadActivity extends Activity implements View.OnClickListener {
	/** SDownloadActivity 写入的目录；不是 final，测试可以换成临时目录 */
	static String downloadDir = "/sdcard/wuliaotu/download/";

	private Button btnLeft, btnRight;
	private TextView tvTittle;
	private ListView picRead;
	private View progress;
	private TextView tvLoadMsg;
	private ProgressBar progressBar;
	List<String> photoAddress = new ArrayList<String>();
	LvPicReadAdapter lvPicReadAdapter;
	int itemWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_read_layout);
		// Read once, in pixels, and used as the width bound for every decoded row.
		itemWidth = getWindowManager().getDefaultDisplay().getWidth();
		findView();
		new LoadLocalPicTask().execute();
	}

	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("本地浏览");
		progress = findViewById(R.id.progress);
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		progressBar = (ProgressBar) progress.findViewById(R.id.progress_bar);
		picRead = (ListView) findViewById(R.id.picRead);
		if (lvPicReadAdapter == null) {
			lvPicReadAdapter = new LvPicReadAdapter(this);
		}
		picRead.setAdapter(lvPicReadAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:// 返回
			finish();
			break;
		}
	}

	/**
	 * 文件名或目录名末尾的数字（"wuliaotu_7_12.jpg" 得 12，"7" 得 7），没有时为 -1。
	 */
	static long number(File f) {
		String name = f.getName();
		// dot > 0 keeps a leading dot, so a name like ".7" is not cut to an empty string; it then
		// fails to parse and gives -1.
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		// With no underscore, lastIndexOf returns -1 and the whole name is kept, which is how a
		// bare directory name such as "7" parses; "wuliaotu_7_12.jpg" becomes "wuliaotu_7_12" and
		// then "12".
		name = name.substring(name.lastIndexOf('_') + 1);
		try {
			return Long.parseLong(name);
		} catch (NumberFormatException e) {
			// Names without a trailing number get -1, so they sort before every entry with a
			// non-negative number.
			return -1;
		}
	}

	/**
	 * 按下载id、再按序号排列，数字相同时按名字。
	 */
	static final Comparator<File> BY_NUMBER = new Comparator<File>() {
		@Override
		public int compare(File a, File b) {
			long na = number(a), nb = number(b);
			// Compares instead of subtracting, so large long values cannot overflow the int
			// result.
			if (na != nb) {
				return na < nb ? -1 : 1;
			}
			// Ties, such as "x_3.jpg" and "x_3.gif", fall back to plain name order, so the
			// ordering stays consistent.
			return a.getName().compareTo(b.getName());
		}
	};

	/**
	 * 收集目录下（含每次下载的子目录）的 .jpg 和 .gif 文件。
	 */
	static void collect(File dir, List<String> out) {
		// Null when the path is missing, is not a directory or cannot be read; before any download
		// exists this yields an empty list.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		List<File> list = new ArrayList<File>();
		Collections.addAll(list, files);
		// Sorting before the loop expands subdirectories in place, so all of download 2's pictures
		// come before download 10's, where a string sort would put "10" first.
		Collections.sort(list, BY_NUMBER);
		for (File f : list) {
			// Lower-cased only for the extension test, so ".JPG" is accepted; the stored path
			// keeps its original case.
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				collect(f, out);
			} else if (name.endsWith(".jpg") || name.endsWith(".gif")) {
				out.add(f.getPath());
			}
		}
	}

	class LoadLocalPicTask extends AsyncTask<Void, Void, List<String>> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<String> doInBackground(Void... params) {
			List<String> paths = new ArrayList<String>();
			collect(new File(downloadDir), paths);
			return paths;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			// Replaced before notifying, so getCount and getView see the new paths.
			photoAddress = result;
			lvPicReadAdapter.notifyDataSetChanged();
			if (photoAddress.size() == 0) {
				tvLoadMsg.setText("暂时没有数据！");
				progressBar.setVisibility(View.GONE);
			} else {
				progress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 一行一张图，ImageView 直接在代码里建，宽度占满，高度按比例。
	 */
	private class LvPicReadAdapter extends BaseAdapter {
		private Context mContext;

		public LvPicReadAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return photoAddress.size();
		}

		@Override
		public Object getItem(int position) {
			return photoAddress.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are bare ImageViews, so a recycled view can be cast directly; new ones are set
			// up once with full width and bounds that follow the image's aspect ratio.
			ImageView img = (ImageView) convertView;
			if (img == null) {
				img = new ImageView(mContext);
				img.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				img.setAdjustViewBounds(true);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				img.setPadding(0, 4, 0, 4);
			}
			String path = photoAddress.get(position);
			img.setTag(path);
			// 宽度不超过屏幕，长图最多四屏宽的高度
			Bitmap bitmap = ImageUtil.createBitmap(path, itemWidth, itemWidth * 4);
			img.setImageBitmap(bitmap);
			return img;
		}
	}

}
