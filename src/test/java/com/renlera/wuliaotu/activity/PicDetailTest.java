/*
 * Opens the picture detail screen with a PicBean parsed from the test server's own record. It
 * checks the header and numbered comments, image sizing, GIF display, voting and favouriting,
 * posting a comment, and the full-screen view. open stores the screen and its comment list in
 * fields that text and comment read, so it must run before them. The list's first adapter position
 * is the picture header, so comment i sits at position 1 + i.
 */
package com.renlera.wuliaotu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ant.liao.GifView;
import com.renlera.wuliaotu.AppTest;
import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.bean.PicBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

public class PicDetailTest extends AppTest {
	private PicDetialActivity detail;
	private ListView list;

	/** Opens a picture with the "picBean" extra, as the feed does, and waits for its comments. */
	private void open(String id, int comments) throws Exception {
		// The server record is round-tripped through fastjson into a PicBean so that the extra has
		// the same shape as one built from a server reply.
		PicBean pic = JSON.parseObject(server.pic(id).toJSONString(), PicBean.class);
		detail = open(PicDetialActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PicDetialActivity.class).putExtra("picBean", pic));
		list = detail.findViewById(R.id.lvBoredDetialComment);
		// For example, expecting two comments means waiting for an adapter count of 3.
		until(() -> list.getAdapter().getCount() == 1 + comments); // the picture is the list's header
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private View comment(int i) {
		// getView with a null convertView builds a fresh row, so the check does not depend on
		// which rows are on screen.
		return list.getAdapter().getView(1 + i, null, list);
	}

	@Test
	public void showsThePictureAndItsEnabledCommentsNumbered() throws Exception {
		open("1", 2); // comment 3 is disabled
		View head = list.getAdapter().getView(0, null, list);
		assertEquals("早上好，来张格子图", text(head, R.id.content));
		assertEquals("爱丽丝", text(head, R.id.nickname));
		assertEquals("5", text(head, R.id.likeSize));
		// Floors are numbered in order as 1L, 2L and so on.
		assertEquals("1L", text(comment(0), R.id.floor));
		assertEquals("哈哈，格子好看", text(comment(0), R.id.content));
		assertEquals("2L", text(comment(1), R.id.floor));
		assertEquals("卡罗尔", text(comment(1), R.id.nickname));
	}

	@Test
	public void pictureWithoutAWidthKeepsItsOwnHeight() throws Exception {
		PicBean pic = JSON.parseObject(server.pic("1").toJSONString(), PicBean.class);
		pic.setWidth(0);
		detail = open(PicDetialActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PicDetialActivity.class).putExtra("picBean", pic));
		// With a width of 0 no scaled height can be derived, so the image view must keep
		// WRAP_CONTENT.
		assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, detail.findViewById(R.id.ivimg).getLayoutParams().height);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void gifShowsInTheGifView() throws Exception {
		open("3", 1);
		GifView gif = detail.findViewById(R.id.gifimg);
		assertEquals(View.VISIBLE, gif.getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ivimg).getVisibility());
		// The expected box is the display width less 80 pixels, with its height scaled by 90/120;
		// a 480-wide display gives 400 by 300.
		int w = detail.getWindowManager().getDefaultDisplay().getWidth() - 80;
		assertEquals(w, gif.getLayoutParams().width);
		assertEquals(w * 90 / 120, gif.getLayoutParams().height);
		Bitmap shot = Bitmap.createBitmap(w, w * 90 / 120, Bitmap.Config.ARGB_8888);
		// The view is redrawn on each poll until the centre pixel (w/2, half the height) is no
		// longer fully transparent, which shows that a frame has actually been drawn.
		until(() -> {
			gif.draw(new Canvas(shot));
			return shot.getPixel(w / 2, w * 90 / 240) != 0;
		});
		assertTrue(server.calls().contains("img/p3.gif"));
	}

	@Test
	public void likeDislikeAndFavouriteReachTheServer() throws Exception {
		signIn("bob", "bob123");
		open("4", 1);
		detail.findViewById(R.id.llUp).performClick();
		detail.findViewById(R.id.llDown).performClick();
		detail.findViewById(R.id.llFavourite).performClick();
		// The toast is awaited before the counts because the three clicks send separate requests.
		until(() -> "收藏成功".equals(toast()));
		until(() -> server.pic("4").getIntValue("likeSize") == 2 && server.pic("4").getIntValue("dislikeSize") == 1);
		assertTrue(server.favorite("2", "4"));
	}

	@Test
	public void titleCommentButtonPostsAndTheListReloads() throws Exception {
		signIn("bob", "bob123");
		open("4", 1);
		detail.findViewById(R.id.btnRight).performClick();
		ShadowActivity.IntentForResult post = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(CommentAddActivity.class.getName(), post.intent.getComponent().getClassName());
		// The request code must match the constant the detail screen compares when the result
		// comes back.
		assertEquals(PicDetialActivity.COMMENT_POST_REQUESTCODE, post.requestCode);
		CommentAddActivity add = open(CommentAddActivity.class, post.intent);
		((TextView) add.findViewById(R.id.content)).setText("湖水真清");
		add.findViewById(R.id.btnPublish).performClick();
		until(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The result is delivered by hand because Robolectric does not route one activity's finish
		// result to another.
		shadowOf(detail).receiveResult(post.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		// A count of 3 is the header plus the existing comment plus the new one, so the new
		// comment is floor 2L.
		until(() -> list.getAdapter().getCount() == 3);
		assertEquals("2L", text(comment(1), R.id.floor));
		assertEquals("湖水真清", text(comment(1), R.id.content));
	}

	@Test
	public void pictureOpensFullScreenWidth() throws Exception {
		open("4", 1);
		detail.findViewById(R.id.ivimg).performClick();
		Intent big = shadowOf(detail).getNextStartedActivity();
		assertEquals(PicBigActivity.class.getName(), big.getComponent().getClassName());
		PicBigActivity screen = open(PicBigActivity.class, big);
		ImageView iv = screen.findViewById(R.id.ivPicBig);
		int w = screen.getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		assertEquals(w, lp.width);
		// The full-screen image spans the display width with its height scaled by 270/480; a
		// 480-wide display gives 270.
		assertEquals(w * 270 / 480, lp.height);
		until(() -> iv.getDrawable() != null);
		// The "!middle.jpg" suffix shows that the full-screen view requested that size variant of
		// the picture.
		assertTrue(server.calls().contains("img/p4.jpg!middle.jpg"));
	}
}
