/*
 * Lets the user take a photo or pick one from the gallery, sends it to PicPublishDetialActivity
 * for optional rotation, and then uploads it with a caption. Each source is a two-step chain of
 * activity results. The first request code (PHOTO_PICKED_WITH_DATA or CAMERA_WITH_DATA) resolves a
 * file path and starts the detail screen. The second (PHOTO_POST_REQUESTCODE or
 * CAMERA_POST_REQUESTCODE) receives the final path, previews it and stores it in publishFile. The
 * publish button runs PublishImgTask only once publishFile is set and the network check passes,
 * and PHOTO_DIR plus FileName let right() find the file the camera wrote.
 */
package com.renlera.wuliaotu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.SystemException;
import com.renlera.wuliaotu.helper.BusinessHelper;
import com.renlera.wuliaotu.util.ImageUtil;
import com.renlera.wuliaotu.util.NetUtil;
import com.renlera.wuliaotu.util.SharedPref;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PicPublishActivity extends Activity implements
		View.OnClickListener {
	private ImageView publishImg;
	private Button btnCreama, btnAlbum, btnPublishImg, btnLeft, btnRight;
	private EditText contentImg;//内容
	private TextView tvTittle;
	private ProgressDialog pd;
	/**
	 * The image that will be uploaded. It stays null until right() runs or a path comes back from
	 * the detail screen, and while it is null the publish button only shows a toast.
	 */
	private File publishFile;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mpublish_img_layout);
		if (savedInstanceState != null) {
			// onActivityResult is delivered after onCreate on a re-created activity, so right()
			// sees this restored name rather than null.
			FileName = savedInstanceState.getString("FileName");
		}
		// Runs before any button can be pressed, so PHOTO_DIR already points at the directory that
		// doTakePhoto and right() share.
		createPhotoDir();//创建照片目录
		findView();

	}

	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		// Only the left back button is used in this title bar; INVISIBLE hides the right one but
		// keeps its layout space.
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("发布无聊图");

		publishImg = (ImageView) findViewById(R.id.publishImg);
		btnPublishImg = (Button) findViewById(R.id.btnPublishImg);
		btnPublishImg.setOnClickListener(this);
		btnCreama = (Button) findViewById(R.id.btnCreama);
		btnCreama.setOnClickListener(this);
		btnAlbum = (Button) findViewById(R.id.btnAlbum);
		btnAlbum.setOnClickListener(this);
		contentImg = (EditText) findViewById(R.id.contentImg);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:// 返回
			finish();
			break;
		case R.id.btnCreama:// 照相机
				 doTakePhoto();
			break;
		case R.id.btnAlbum:	// 图库
				doPickPhotoFromGallery();
			break;
		case R.id.btnPublishImg:// 上传
			// The caption is trimmed, and an empty caption is still sent; only a missing image
			// blocks the upload.
			String content = contentImg.getText().toString().trim();
			if (publishFile==null) {
				Toast.makeText(PicPublishActivity.this, "请选择要上传的图片", Toast.LENGTH_LONG).show();
				break;
			}
			if (NetUtil.checkNet(PicPublishActivity.this)) {
				// Each press creates a new task, while the progress dialog in pd is shared by all
				// of them.
				new PublishImgTask(content).execute();
			} else {
				Toast.makeText(PicPublishActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();	
			}
			break;

		}

	}
	/**
	 * These codes keep the four result paths apart in onActivityResult: the first two come back
	 * from the camera or gallery app, and the last two come back from PicPublishDetialActivity.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int CAMERA_WITH_DATA = 3023;
	//图片裁剪返回请求码
	public static final int PHOTO_POST_REQUESTCODE = 4023;
	//拍照裁剪返回请求码
	public static final int CAMERA_POST_REQUESTCODE = 4022;
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	/**
	 * createPhotoDir replaces this initial value with the wuliaotu folder itself when external
	 * storage is mounted. Otherwise the publish subfolder stays in use. Because the field is
	 * static, the replacement persists for later instances in the same process.
	 */
	private static File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() +
			 "/wuliaotu/publish");

	private void createPhotoDir() {
		String state = android.os.Environment.getExternalStorageState();
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {// 先确定SD卡存在并且可以读写
			// 转到统一目录里面去。
			PHOTO_DIR = new File(Environment.getExternalStorageDirectory() +
					"/wuliaotu/");
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}

		} else {
			Toast.makeText(this, "请检查SD卡是否正常", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shared with right(), which reopens the capture by this name. A new capture overwrites it, so
	 * only the latest photo is processed. It is saved with the instance state, as the screen may
	 * be re-created while the camera is open.
	 */
	String FileName;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("FileName", FileName);
	}
	
	protected void doTakePhoto() {
		try {
			// The check is repeated here because createPhotoDir only makes the directory when
			// storage is mounted; the mkdirs result is only logged.
			if (!PHOTO_DIR.exists()) {  
                boolean iscreat=  PHOTO_DIR.mkdirs();
                Log.e("YAO", iscreat+"");
            }  
			// The name is the current time in milliseconds plus .jpg, so successive captures get
			// distinct file names.
			FileName = System.currentTimeMillis()
					+ ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, FileName);
			// The camera writes the full-size image to this file through EXTRA_OUTPUT, so the
			// result intent carries no image and right() reads the file back by FileName.
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有找到可以拍照的应用", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Static and stateless: it builds the capture intent with a file Uri as the output target.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			// If no app can handle the pick, the exception is swallowed and no message is shown,
			// unlike the camera path.
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * ACTION_PICK on the external images collection returns a content Uri in the result, which
	 * getPath turns into a file path.
	 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Queries the media provider for the DATA column of the picked Uri and returns that value from
	 * the first row. getColumnIndexOrThrow throws when the provider has no such column.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity lifecycle, so the cursor is not closed
		// here.
		Cursor cursor = this.managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清理图片
		if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
			mCurrentPhotoFile.delete();
		}
	}
	/**
	 * Transform state read by right(). Nothing in this class changes it: multiplying by 1 keeps
	 * both scales at 1, and the angle stays 0.
	 */
	private float scaleW = 1;
	private float scaleH = 1;
	private float curDegrees = 0;
	/**
	 * Re-saves the captured photo through ImageUtil.saveToLocal and returns the new path, or null
	 * when the camera left no file. curDegrees is always 0 here and scale stays 1, so the matrix
	 * leaves the image unchanged.
	 */
	private String right() {
		// f and publishFile name the same capture. publishFile is set before the existence check,
		// so it points at the raw capture even when the method returns null.
		File f = new File(PHOTO_DIR, FileName);
		publishFile = new File(PHOTO_DIR, FileName);
		Bitmap bm = null;
		if (f.exists()) {
			bm = BitmapFactory.decodeFile(f.getAbsolutePath());

		} else {
			Toast.makeText(this, "文件不存在！", Toast.LENGTH_SHORT).show();
			return null;
		}
		int bmpW = bm.getWidth();
		int bmpH = bm.getHeight();
		double scale = 1;
		scaleW *= scale;
		scaleH *= scale;
		Matrix mt = new Matrix();
		mt.postScale(scaleW, scaleH);
		mt.setRotate(curDegrees);
		Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, bmpW, bmpH, mt, true);
		String result = ImageUtil.saveToLocal(resizeBmp);
		return result;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results skip this switch. The checks after super.onActivityResult also require
		// RESULT_OK, so a cancel changes nothing.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA://相册获取图片
				// The Uri is turned into a file path, and the detail screen decodes the file from
				// that path itself.
				Uri uri = data.getData();
				// 可以在uri中判断下是否有缩略图，或其它方式获取本地的图片
				 String selectedImagePath = getPath(uri);
				Intent intent = new Intent(PicPublishActivity.this, PicPublishDetialActivity.class);
				intent.putExtra("selectedImagePath", selectedImagePath);			
				startActivityForResult(intent, PHOTO_POST_REQUESTCODE);
				break;
			case CAMERA_WITH_DATA://照相机拍照
				// right() re-encodes the raw capture and returns the path of the new copy. A null
				// means the file was missing, and a toast has already been shown.
				String path = right();
				if (path == null) {
					break;
				}
				Intent intent2  = new Intent(PicPublishActivity.this, PicPublishDetialActivity.class);
				intent2.putExtra("selectedImagePath", path);			
				startActivityForResult(intent2, CAMERA_POST_REQUESTCODE);
				break;
			}
		super.onActivityResult(requestCode, resultCode, data);
		
		// The detail screen returns finalPath: the rotated copy, or the unchanged input when no
		// rotation was made. That file becomes the upload file and is previewed, decoded with the
		// arguments 480 and 720.
		if (requestCode == PHOTO_POST_REQUESTCODE && resultCode == Activity.RESULT_OK) {
			Bitmap finalBmp = ImageUtil.createBitmap(data.getStringExtra("finalPath"), 480, 720);
			publishFile = new File(data.getStringExtra("finalPath"));
			// Clearing the background leaves only the decoded image visible in the view.
			publishImg.setBackground(null);
			publishImg.setImageBitmap(finalBmp);
		}
		// Same handling as the gallery chain above, for images that came from the camera.
		if (requestCode == CAMERA_POST_REQUESTCODE && resultCode == Activity.RESULT_OK) {
			Bitmap finalBmp = ImageUtil.createBitmap(data.getStringExtra("finalPath"), 480, 720);
			publishFile = new File(data.getStringExtra("finalPath"));
			publishImg.setBackground(null);
			publishImg.setImageBitmap(finalBmp);
		}
	}

	/**
	 * Sends the caption, publishFile and the stored token through BusinessHelper.publish off the
	 * main thread, with a progress dialog shown meanwhile.
	 */
	class PublishImgTask extends AsyncTask<Void, Void, JSONObject> {
		String content;
		public PublishImgTask(String content) {
			this.content = content;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created on the first upload and reused by later ones.
			if (pd == null) {
				pd = new ProgressDialog(PicPublishActivity.this);
				pd.setMessage("正在提交...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Stays null when publish throws SystemException, which onPostExecute reports with the
			// publish_fail message.
			JSONObject object = null;
			try {
				BusinessHelper bh = new BusinessHelper();
				object = bh.publish(SharedPref.getToken(PicPublishActivity.this), 
						content, publishFile);
			} catch (SystemException e) {
				e.printStackTrace();
			}

			return object;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Dismissed before the result is examined, so the dialog closes on every outcome.
			if (pd != null) {
				pd.dismiss();
			}
			// A reply missing status, or missing msg on a non-1 status, throws JSONException,
			// which is caught below and shows nothing.
			try {
				if (result!=null) {
					// Only status 1 counts as success, which closes the screen. Otherwise the
					// server's msg is shown. A null result, from a SystemException, shows a failure.
					if (result.getInt("status")==1) {
						Toast.makeText(PicPublishActivity.this, "上传成功", Toast.LENGTH_LONG).show();
						finish();
					}else{
						Toast.makeText(PicPublishActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(PicPublishActivity.this, R.string.publish_fail, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
			} 

		}

	}



}
