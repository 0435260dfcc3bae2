/*
 * Shows the image at the passed path, lets the user rotate it in 90-degree steps, and returns the
 * chosen path to the caller. Every rotation starts from the bitmap decoded once in onCreate, is
 * saved as a new file through ImageUtil.saveToLocal, and is recorded in finalPath. Confirming
 * returns finalPath under the key finalPath with RESULT_OK, or the original path when no rotation
 * was made. Cancel finishes without setting a result, so the caller's RESULT_OK checks skip it.
 */
package com.renlera.wuliaotu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.util.ImageUtil;

import java.io.File;

public class PicPublishDetialActivity extends Activity implements
		View.OnClickListener {
	private ImageView picPublishDetial;
	private Button btnRotate, btnCancel, btnSure;
	private String FileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_publish_detial);
		FileName = getIntent().getStringExtra("selectedImagePath");
		File f = new File(FileName);
		f.exists();
		// 根据路径加载大图
		bm = ImageUtil.createBitmap(FileName, 480, 720);
		findView();
	}

	private void findView() {
		picPublishDetial = (ImageView) findViewById(R.id.picPublishDetial);
		picPublishDetial.setImageBitmap(ImageUtil.createBitmap(FileName, 480,
				720));
		btnSure = (Button) findViewById(R.id.btnSure);
		btnSure.setOnClickListener(this);
		btnRotate = (Button) findViewById(R.id.btnRotate);
		btnRotate.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

	}

	private Bitmap bm;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnRotate:
			right();
			break;
		case R.id.btnSure:
				// Without any rotation, the input path itself is returned.
				if (finalPath==null) {
					finalPath = FileName;
				}
				Intent intent = new Intent();
				intent.putExtra("finalPath",finalPath);   
                setResult(Activity.RESULT_OK,intent);  
                finish();
			break;
		}
	}

	private float scaleW = 1;
	private float scaleH = 1;
	private float curDegrees = 0;
	private String finalPath;

	/**
	 * The angle grows by 90 on each press: 90, 180, 270, then 360. setRotate resets the matrix, so
	 * only the rotation reaches createBitmap.
	 */
	private void right() {
		int bmpW = bm.getWidth();
		int bmpH = bm.getHeight();
		double scale = 1;
		scaleW *= scale;
		scaleH *= scale;
		scale *= ((float) bmpW) / ((float) bmpH);
		scaleW *= scale;
		scaleH *= scale;
		Matrix mt = new Matrix();
		mt.postScale(scaleW, scaleH);
		curDegrees = curDegrees + 90;
		mt.setRotate(curDegrees);
		Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, bmpW, bmpH,
				mt, true);
		// Each press writes a new file, and only the latest path is kept for btnSure.
		finalPath = ImageUtil.saveToLocal(resizeBmp);
		picPublishDetial.setImageBitmap(resizeBmp);
	}

}
