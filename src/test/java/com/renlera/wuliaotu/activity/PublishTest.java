/*
 * Exercises picture publishing: refusing to upload without a picture, camera results that leave no
 * file or arrive after the screen was recreated, and a camera picture that is rotated in the edit
 * screen and then uploaded. The camera's output is simulated by copying a fixture image to the
 * path named in the capture intent's EXTRA_OUTPUT, then delivering the result by hand. The edit
 * screen's result is handed back to the publish screen the same way.
 */
package com.renlera.wuliaotu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlera.wuliaotu.AppTest;
import com.renlera.wuliaotu.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

public class PublishTest extends AppTest {
	@Test
	public void refusesWithoutPicture() throws Exception {
		signIn("alice", "alice123");
		PicPublishActivity publish = open(PicPublishActivity.class, null);
		publish.findViewById(R.id.btnPublishImg).performClick();
		assertEquals("请选择要上传的图片", toast());
		assertFalse(publish.isFinishing());
		// Zero pic/save calls prove that the refusal happened before any request was made.
		assertEquals(0, server.count("pic/save"));
	}

	@Test
	public void cameraLeavingNoFileOrOutlivingTheScreenDoesNotCrash() throws Exception {
		// Mounted external storage is set so that the screen can name an output file for the
		// camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<PicPublishActivity> screen = Robolectric.buildActivity(PicPublishActivity.class).setup();
		screen.get().findViewById(R.id.btnCreama).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
		// RESULT_OK with nothing written at the output path must yield the message and no edit
		// screen.
		shadowOf(screen.get()).receiveResult(camera.intent, Activity.RESULT_OK, null); // no file written
		assertEquals("文件不存在！", toast());
		assertNull(shadowOf(screen.get()).getNextStartedActivityForResult());

		screen.get().findViewById(R.id.btnCreama).performClick();
		camera = shadowOf(screen.get()).getNextStartedActivityForResult();
		// recreate destroys and rebuilds the activity while the camera is outstanding, so the
		// result below reaches the new instance, which must still know the output path.
		screen.recreate(); // while the camera is open
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Copying the fixture to the output path simulates the camera writing its photo.
		Files.copy(server.file("p1.png").toPath(), new File(photo.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(screen.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult edit = shadowOf(screen.get()).getNextStartedActivityForResult();
		assertEquals(PicPublishDetialActivity.class.getName(), edit.intent.getComponent().getClassName());
	}

	/** A rotated picture keeps its whole width and height, swapped. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPictureRotatedIsUploadedUnaudited() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn("alice", "alice123");
		PicPublishActivity publish = open(PicPublishActivity.class, null);
		publish.findViewById(R.id.btnCreama).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(server.file("p1.png").toPath(), new File(photo.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING); // 320x240
		shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult edit = shadowOf(publish).getNextStartedActivityForResult();
		PicPublishDetialActivity rotate = open(PicPublishDetialActivity.class, edit.intent);
		rotate.findViewById(R.id.btnRotate).performClick();
		rotate.findViewById(R.id.btnSure).performClick();
		// The edit screen's own result code and intent are passed back to the publish screen.
		shadowOf(publish).receiveResult(edit.intent, shadowOf(rotate).getResultCode(), shadowOf(rotate).getResultIntent());

		((TextView) publish.findViewById(R.id.contentImg)).setText("竖过来的格子");
		publish.findViewById(R.id.btnPublishImg).performClick();
		until(publish::isFinishing);
		assertEquals("上传成功", toast());
		JSONObject pic = server.pic(server.lastPicId());
		assertEquals("竖过来的格子", pic.getString("content"));
		// A fresh upload is stored with audit false.
		assertFalse(pic.getBooleanValue("audit"));
		// Rotation swaps the sides, so the 320x240 fixture is stored as width 240 and height 320.
		assertEquals(240, pic.getIntValue("width"));
		assertEquals(320, pic.getIntValue("height"));
	}
}
