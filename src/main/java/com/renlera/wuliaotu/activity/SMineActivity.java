package com.renlera.wuliaotu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.bean.UserBean;
import com.renlera.wuliaotu.util.SharedPref;

/**
 * "我的"标签：未登录时显示登录按钮，登录后显示昵称。
 * 下面几行打开发布、审核和我的列表；要口令的几行（发布、我的列表）未登录时先去登录。
 */
public class SMineActivity extends Activity implements View.OnClickListener {
	private Button btnLeft, btnRight, btnLogin;
	private TextView tvTittle, userName;
	private RelativeLayout rlPublishImg, rlAuditImg, rlMinePublish,
			rlMineFavourite, rlMineRecommend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smine_layout);
		// Views must be found after setContentView and before onResume, which reads btnLogin and
		// userName.
		findView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从登录界面回来时这里会再走一次，所以登录状态在这里刷新
		UserBean userBean = SharedPref.getUserBean(this);
		// A saved user counts as logged in here, and the nickname takes the login button's place.
		if (userBean != null) {
			btnLogin.setVisibility(View.GONE);
			userName.setVisibility(View.VISIBLE);
			userName.setText(userBean.getNickname());
		} else {
			btnLogin.setVisibility(View.VISIBLE);
			userName.setVisibility(View.GONE);
		}
	}

	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		// INVISIBLE rather than GONE keeps the buttons' space, so the title bar layout does not
		// shift.
		btnLeft.setVisibility(View.INVISIBLE);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("我的");
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		userName = (TextView) findViewById(R.id.userName);
		rlPublishImg = (RelativeLayout) findViewById(R.id.rlPublishImg);
		rlPublishImg.setOnClickListener(this);
		rlAuditImg = (RelativeLayout) findViewById(R.id.rlAuditImg);
		rlAuditImg.setOnClickListener(this);
		rlMinePublish = (RelativeLayout) findViewById(R.id.rlMinePublish);
		rlMinePublish.setOnClickListener(this);
		rlMineFavourite = (RelativeLayout) findViewById(R.id.rlMineFavourite);
		rlMineFavourite.setOnClickListener(this);
		rlMineRecommend = (RelativeLayout) findViewById(R.id.rlMineRecommend);
		rlMineRecommend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.rlAuditImg:// 审核不要登录，顶和踩时审核界面自己检查
			startActivity(new Intent(this, PicAuditActivity.class));
			break;
		case R.id.rlPublishImg:// 发布无聊图
			startLogined(PicPublishActivity.class);
			break;
		case R.id.rlMinePublish:// 我发布的
			startLogined(MPublishedActivity.class);
			break;
		case R.id.rlMineFavourite:// 我收藏的
			startLogined(MFavouriteActivity.class);
			break;
		case R.id.rlMineRecommend:// 我评论的
			startLogined(MCommentActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 已登录就打开 cls，否则打开登录界面。
	 */
	private void startLogined(Class<?> cls) {
		// cls is not passed on to the login screen, so the chosen page does not open by itself
		// from here.
		if (SharedPref.checkLogin(this)) {
			startActivity(new Intent(this, cls));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

}
