/*
 * Covers the remaining screens: login, another user's info page, the comment list and comment
 * form, email binding, and the saved-pictures reader. Small helpers type into fields, read a
 * TextView, and assert which activity was started next. Each input check is proven with
 * sentNothing, which lets the AsyncTask executor drain before counting server calls, so a request
 * sent in the background cannot slip past the count.
 */
package com.renlera.wuliaotu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.wuliaotu.AppTest;
import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.helper.BusinessHelper;
import com.renlera.wuliaotu.internet.PostParameter;
import com.renlera.wuliaotu.util.SharedPref;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ScreensTest extends AppTest {
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes what it returns, so repeated calls check successive starts.
	 * If nothing was started it returns null and the getComponent call throws.
	 */
	static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** No call was sent: a call started before would have run by the time a later task on the serial executor runs. */
	void sentNothing(String call) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.execute(done::countDown);
		// The await is bounded at 10 seconds; a false return fails here before the count is
		// trusted.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(0, server.count(call));
	}

	@Test
	public void loginStoresUserAndTokenAndFinishes() throws Exception {
		LoginActivity a = open(LoginActivity.class, null);
		type(a, R.id.userName, "alice");
		type(a, R.id.password, "alice123");
		a.findViewById(R.id.btnLogin).performClick();
		until(a::isFinishing);
		assertEquals("爱丽丝", SharedPref.getUserBean(a).getNickname());
		// the stored token is alice's: her own comments come back with it
		PostParameter token = new PostParameter("accessToken", SharedPref.getToken(a));
		// The token is proven by an authenticated call: a status of 1 means the server accepted
		// it.
		assertEquals(1, new BusinessHelper().call("comment", "mine", Arrays.asList(token)).getInt("status"));
	}

	@Test
	public void emptyLoginFieldSendsNothing() throws Exception {
		LoginActivity a = open(LoginActivity.class, null);
		type(a, R.id.userName, "alice");
		a.findViewById(R.id.btnLogin).performClick();
		// With the password left empty, the message must appear.
		assertEquals("用户名和密码不能为空", toast());
		// A username of only a space must also be rejected, which then has to be shown by no login
		// call reaching the server.
		type(a, R.id.userName, " ");
		type(a, R.id.password, "alice123");
		a.findViewById(R.id.btnLogin).performClick();
		sentNothing("user/login");
		assertFalse(a.isFinishing());
	}

	@Test
	public void hisInfoShowsUserAndOpensHisLists() throws Exception {
		HInfoActivity a = open(HInfoActivity.class, new Intent().putExtra("userID", "2"));
		ImageView avatar = a.findViewById(R.id.ivAvatar);
		// The avatar loads after the screen opens, so it is awaited before the text is read.
		until(() -> avatar.getDrawable() != null);
		assertEquals("鲍勃", text(a.getWindow().getDecorView(), R.id.nickname));
		a.findViewById(R.id.rlMineFavourite).performClick();
		// The userID given to the info screen is forwarded unchanged to both list screens.
		assertEquals("2", next(a, HFavouriteActivity.class).getStringExtra("userID"));
		a.findViewById(R.id.rlMineRecommend).performClick();
		assertEquals("2", next(a, HCommentActivity.class).getStringExtra("userID"));
	}

	/** CommentActivity lists the enabled comments; its right button adds one (CommentAddActivity) and reloads. */
	@Test
	public void commentsListAddAndReload() throws Exception {
		CommentActivity a = open(CommentActivity.class, new Intent().putExtra("picID", "1"));
		ListView list = a.findViewById(R.id.lvComment);
		until(() -> list.getAdapter().getCount() == 2);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("2L", text(second, R.id.floor));
		assertEquals("卡罗尔", text(second, R.id.nickname));
		a.findViewById(R.id.btnRight).performClick();
		// While signed out, the add button opens login instead of the comment form.
		next(a, LoginActivity.class);
		signIn("bob", "bob123");
		a.findViewById(R.id.btnRight).performClick();
		Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CommentAddActivity.class.getName(), add.getComponent().getClassName());
		CommentAddActivity b = open(CommentAddActivity.class, add);
		type(b, R.id.content, "新评论");
		b.findViewById(R.id.btnPublish).performClick();
		until(b::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		// The new comment is index 3 in the server's list for picture "1", after the three entries
		// that were already stored.
		assertEquals("新评论", server.comments("1").getJSONObject(3).getString("content"));
		// Null result data is enough here; the screen must still reload on RESULT_OK.
		shadowOf(a).receiveResult(add, Activity.RESULT_OK, null);
		until(() -> list.getAdapter().getCount() == 3);
		assertEquals("新评论", text(list.getAdapter().getView(2, null, list), R.id.content));
	}

	@Test
	public void emptyCommentSendsNothing() throws Exception {
		signIn("bob", "bob123");
		CommentAddActivity b = open(CommentAddActivity.class, new Intent().putExtra("picID", "1"));
		type(b, R.id.content, "  ");
		b.findViewById(R.id.btnPublish).performClick();
		assertEquals("评论内容不能为空", toast());
		sentNothing("comment/save");
		assertFalse(b.isFinishing());
	}

	@Test
	public void bindStoresEmailAndExpandShowsRecords() throws Exception {
		// A controller is kept so that the screen can be paused and resumed after binding.
		ActivityController<ExpandActivity> expand = Robolectric.buildActivity(ExpandActivity.class).setup();
		ExpandActivity e = expand.get();
		e.findViewById(R.id.btnCheckLogin).performClick();
		BindActivity b = open(BindActivity.class, next(e, BindActivity.class));
		type(b, R.id.expandEmail, "dan@example.com");
		b.findViewById(R.id.btnBind).performClick();
		until(b::isFinishing);
		assertTrue(server.bound("dan@example.com"));
		assertEquals("dan@example.com", SharedPref.getuserName(b));
		// The buttons are expected to switch only after pause and resume, so the screen re-reads
		// the binding state when it resumes.
		expand.pause().resume();
		assertEquals(View.VISIBLE, e.findViewById(R.id.btnCheckRecord).getVisibility());
		assertEquals(View.GONE, e.findViewById(R.id.btnCheckLogin).getVisibility());
	}

	@Test
	public void badEmailSendsNothing() throws Exception {
		BindActivity b = open(BindActivity.class, null);
		// The address has no dot after the @, and must be refused locally without any bind call.
		type(b, R.id.expandEmail, "dan@example");
		b.findViewById(R.id.btnBind).performClick();
		assertEquals(b.getString(R.string.email_error), toast());
		sentNothing("bind/app");
		assertFalse(SharedPref.getIsBinded(b));
	}

	/** The pictures SDownloadActivity saved (<dir>/<id>/wuliaotu_<id>_<n>.jpg|gif), a row each; else the empty panel. */
	@Test
	public void picReadShowsSavedPicturesOrNoData() throws Exception {
		File dir = Files.createTempDirectory("download").toFile();
		// downloadDir is a static field, so it is saved here and restored in finally to keep later
		// tests on the original path.
		String saved = PicReadActivity.downloadDir;
		try {
			// One picture folder is set up holding a jpg and a gif, named in the
			// <id>/wuliaotu_<id>_<n> form.
			new File(dir, "20240503").mkdirs();
			Files.copy(server.file("p1.png").toPath(), new File(dir, "20240503/wuliaotu_20240503_2.jpg").toPath());
			Files.copy(server.file("p3.gif").toPath(), new File(dir, "20240503/wuliaotu_20240503_1.gif").toPath());
			PicReadActivity.downloadDir = dir.getPath() + "/";
			PicReadActivity a = open(PicReadActivity.class, null);
			ListView list = a.findViewById(R.id.picRead);
			until(() -> list.getAdapter().getCount() == 2);
			// photoAddress lists the _1 file first, even though it was copied second.
			assertTrue(a.photoAddress.get(0).endsWith("_1.gif"));
			assertNotNull(((ImageView) list.getAdapter().getView(1, null, list)).getDrawable());
			// A directory that does not exist must produce the empty message rather than an empty
			// list.
			PicReadActivity.downloadDir = new File(dir, "none").getPath() + "/";
			PicReadActivity empty = open(PicReadActivity.class, null);
			until(() -> "暂时没有数据！".equals(text(empty.getWindow().getDecorView(), R.id.tvLoadMsg)));
		} finally {
			PicReadActivity.downloadDir = saved;
		}
	}
}
