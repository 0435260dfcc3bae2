/*
 * Hosts the four bottom tabs inside one ActivityGroup. Each click passes the tab's view id to
 * switchTab, which picks the child activity and its tag, highlights only that tab, and puts the
 * child's window into llCommon in place of the previous one. The home tab is shown on start, and
 * any unknown id falls back to it.
 */
package com.renlera.wuliaotu.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renlera.wuliaotu.R;

/**
 * 启动界面：内容区 llCommon 里放当前标签的界面，底部四个标签切换：
 * 首页、我的、下载、推广。当前标签显示按下的背景。打开时是首页。
 */
public class GroupActivity extends ActivityGroup implements View.OnClickListener {
	private FrameLayout llCommon;
	private RelativeLayout rlHome, rlMine, rlDownload, rlExpand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_view);
		findView();
		switchTab(R.id.rlHome);
	}

	private void findView() {
		llCommon = (FrameLayout) findViewById(R.id.llCommon);
		rlHome = (RelativeLayout) findViewById(R.id.rlHome);
		rlHome.setOnClickListener(this);
		rlMine = (RelativeLayout) findViewById(R.id.rlMine);
		rlMine.setOnClickListener(this);
		rlDownload = (RelativeLayout) findViewById(R.id.rlDownload);
		rlDownload.setOnClickListener(this);
		rlExpand = (RelativeLayout) findViewById(R.id.rlExpand);
		rlExpand.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each view given this listener is one of the four tabs, so the id alone chooses the
		// screen.
		switchTab(v.getId());
	}

	/**
	 * 按标签启动（或取回已启动的）界面，把它的窗口放进内容区。
	 * 同一个标签的界面只建一次，切回来时保持原样（onResume 会再调一次）。
	 */
	private void switchTab(int id) {
		Intent intent;
		String tag;
		switch (id) {
		case R.id.rlMine:
			intent = new Intent(this, SMineActivity.class);
			tag = "mine";
			break;
		case R.id.rlDownload:
			intent = new Intent(this, SDownloadActivity.class);
			tag = "download";
			break;
		case R.id.rlExpand:
			intent = new Intent(this, ExpandActivity.class);
			tag = "expand";
			break;
		default:
			// Reset so that the highlighting below marks the home tab even when an unknown id fell
			// through to this branch.
			id = R.id.rlHome;
			intent = new Intent(this, SHomeActivity.class);
			// 首页必须带这个 extra，"0" 表示打开时不做下拉刷新
			intent.putExtra("booeanRefresh", "0");
			tag = "home";
			break;
		}
		rlHome.setBackgroundResource(id == R.id.rlHome ? R.drawable.group_bg_home_pressed
				: R.drawable.group_bg_home_normal);
		rlMine.setBackgroundResource(id == R.id.rlMine ? R.drawable.group_bg_mine_pressed
				: R.drawable.group_bg_mine_normal);
		rlDownload.setBackgroundResource(id == R.id.rlDownload ? R.drawable.group_bg_download_pressed
				: R.drawable.group_bg_download_normal);
		rlExpand.setBackgroundResource(id == R.id.rlExpand ? R.drawable.group_bg_expand_pressed
				: R.drawable.group_bg_expand_normal);
		// Removing the old window first leaves exactly one child view in the frame; the child
		// activity itself stays registered with the LocalActivityManager under its tag.
		llCommon.removeAllViews();
		View view = getLocalActivityManager().startActivity(tag, intent)
				.getDecorView();
		llCommon.addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

}
