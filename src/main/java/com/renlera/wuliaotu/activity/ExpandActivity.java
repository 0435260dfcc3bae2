/*
 * Shows a promotion screen whose bottom area depends on whether SharedPref reports the user as
 * bound: bound users get a record button and a remote image whose URL embeds their stored user
 * name, unbound users get a bind button. onResume rebuilds that area each time the screen returns,
 * so state changed in BindActivity shows up here. Images go through AsyncImageLoader with a static
 * cache shared by every instance of this class. The share button sends fixed text through the
 * system chooser.
 */
package com.renlera.wuliaotu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.util.AsyncImageLoader;
import com.renlera.wuliaotu.util.SharedPref;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the single click listener for all four buttons, dispatching on view id.
 */
public class ExpandActivity extends Activity implements View.OnClickListener{

	private Button btnLeft;
	private Button btnRight;
	private TextView tvTittle;
	private Button btnSysExpand;
	private Button btnMoreExpand;
	private Button btnCheckLogin;
	private Button btnCheckRecord;
	private ImageView QRcodePhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expand_layout);
		findView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Visibility and listener are set in both branches because a returning screen may have
		// switched state since the last resume.
		if(SharedPref.getIsBinded(ExpandActivity.this)){
			btnCheckLogin.setVisibility(View.GONE);
			btnCheckRecord.setVisibility(View.VISIBLE);
			btnCheckRecord.setOnClickListener(this);
			btnCheckLogin.setVisibility(View.GONE);
			String photoUrl="http://qr.liantu.com/api.php?bg=ffffff&fg=000000&gc=0000000" +
					"&el=l&w=200&m=10&text=http://app.vendor.example/"+SharedPref.getuserName(ExpandActivity.this)+"-10000&logo=http://images.vendor.example/logo.png";
			// The tag must be set before loading so the callback can match the finished image to
			// the current URL.
			QRcodePhoto.setTag(photoUrl);
			// A non-null return is shown at once; otherwise the view is cleared until the callback
			// supplies a drawable.
			Drawable cacheDrawable = AsyncImageLoader.getInstance().loadSoftDrawable(imageCache,maxSize,photoUrl,
			   		 new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							// findViewWithTag checks this view's own tag, so it returns null if
							// the tag was changed after this request, and the late image is
							// dropped.
							ImageView imageView = (ImageView) QRcodePhoto.findViewWithTag(imageUrl);
							if (imageView != null ) {
								if (imageDrawable != null) {
									imageView.setImageDrawable(imageDrawable);
								} else {
									imageView.setImageDrawable(null);
								}
							}
						}
					});
				if (cacheDrawable != null) {
					QRcodePhoto.setImageDrawable(cacheDrawable);
				} else {
					QRcodePhoto.setImageDrawable(null);
				}
						}
		else{
			btnCheckLogin.setText("绑定邮箱");
			btnCheckRecord.setVisibility(View.GONE);
			btnCheckLogin.setVisibility(View.VISIBLE);
			btnCheckLogin.setOnClickListener(this);
		}
		
}

	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		// The title bar's side buttons are hidden but left in the layout.
		btnLeft.setVisibility(View.INVISIBLE);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("推广");
		btnSysExpand = (Button) findViewById(R.id.btnSysExpand);
		btnSysExpand.setOnClickListener(this);
		btnMoreExpand = (Button) findViewById(R.id.btnMoreExpand);
		btnMoreExpand.setOnClickListener(this);
		btnCheckLogin=(Button) findViewById(R.id.btnCheckLogin);
		btnCheckRecord=(Button) findViewById(R.id.btnCheckRecord);
		QRcodePhoto=(ImageView) findViewById(R.id.QRcodePhoto);
	}

	
	/**
	 * Static, so cached drawables outlive a single activity instance; maxSize is passed along with
	 * it on every load call.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize = 15;
	 //在ＵＩ线程 中动态显示图片
	private Handler update = new Handler()
	{
		// Runs on the thread that created the handler, so view updates here are made on the UI
		// thread.
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				//显示图片
				case 11:
					String photoUrl="http://qr.liantu.com/api.php?bg=ffffff&fg=000000&gc=0000000" +
							"&el=l&w=200&m=10&text=http://app.vendor.example/"+SharedPref.getuserName(ExpandActivity.this)+"-10000&logo=http://images.vendor.example/logo.png";
					QRcodePhoto.setTag(photoUrl);
					Drawable cacheDrawable = AsyncImageLoader.getInstance().loadSoftDrawable(imageCache,maxSize,photoUrl,
				   		 new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								ImageView imageView = (ImageView) QRcodePhoto.findViewWithTag(imageUrl);
								if (imageView != null ) {
									if (imageDrawable != null) {
										imageView.setImageDrawable(imageDrawable);
									} else {
										imageView.setImageDrawable(null);
									}
								}
							}
						});
					if (cacheDrawable != null) {
						QRcodePhoto.setImageDrawable(cacheDrawable);
					} else {
						QRcodePhoto.setImageDrawable(null);
					}
				
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Posts message 11 every 100 ms until the thread is interrupted.
	 */
	class myThread implements Runnable
	{
		public void run()
		{
			while(!Thread.currentThread().isInterrupted())
			{
				Message message=new Message();
				message.what=11;
				update.sendMessage(message);
				try
				{
					Thread.sleep(100);
				}
				catch(InterruptedException e)
				{
					// Sleep clears the interrupt flag when it throws; setting it again lets the
					// while condition end the loop.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCheckLogin:
			Intent intent=new Intent(ExpandActivity.this,BindActivity.class);
			startActivity(intent);
			break;
		case R.id.btnCheckRecord:
			Intent recordIntent=new Intent(ExpandActivity.this,RecordActivity.class);
			startActivity(recordIntent);
			break;

		case R.id.btnSysExpand:
			// Shares fixed promotional text with a download link through the system share sheet.
			shareText(ExpandActivity.this,"分享","无聊图，打发无聊时间的神器，立刻下载 http://www.app-home.example/download 。每天超多无聊图，不再一个一个网站看了。");
			break;
		
		case R.id.btnMoreExpand:
			Intent moreIntent=new Intent(ExpandActivity.this,ExpandMoreActivity.class);
			startActivity(moreIntent);
			break;
		default:
			break;
		}
		
	}

	/**
	 * 系统分享功能
	 * @param context
	 * @param subject
	 * @param text
	 */
	public  static  void shareText(Context context,String subject, String text) {
        // The subject doubles as the chooser title, so callers pass one string for both.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, subject));
    }

}
