/*
 * Drives PicAuditActivity as a signed-in user. The screen shows one picture at a time, and next,
 * like and dislike each move to the following seed picture, 7 then 8 then 9. After the last one it
 * shows a no-data message. Each step waits until the caption on screen equals the server's caption
 * for the expected id.
 */
package com.renlera.wuliaotu.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.wuliaotu.AppTest;
import com.renlera.wuliaotu.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AuditTest extends AppTest {
	/** The caption of the picture on screen, "" while none is drawn. */
	private static String shown(ListView list) {
		View row = list.getChildAt(0);
		// Before the first task answers, the list has no child, so the caption reads as empty and
		// until keeps waiting.
		return row == null ? "" : ((TextView) row.findViewById(R.id.content)).getText().toString();
	}

	private void showsPic(ListView list, String id) throws InterruptedException {
		// The expected caption is read from the server's own record, so the test doesn't hard-code
		// seed text.
		String caption = server.pic(id).getString("content");
		until(() -> shown(list).equals(caption));
	}

	@Test
	public void nextLikeAndDislikeMoveOnUntilNoneIsLeft() throws Exception {
		signIn("alice", "alice123");
		PicAuditActivity audit = open(PicAuditActivity.class, new Intent(RuntimeEnvironment.getApplication(), PicAuditActivity.class));
		ListView list = audit.findViewById(R.id.lvShome);
		showsPic(list, "7");
		audit.findViewById(R.id.btnNext).performClick();
		showsPic(list, "8");
		audit.findViewById(R.id.llUp).performClick();
		showsPic(list, "9");
		// Liking picture 8 is sent to the server as well as moving on, which raises its likeSize
		// from zero to one.
		assertEquals(1, server.pic("8").getIntValue("likeSize"));
		audit.findViewById(R.id.llDown).performClick();
		TextView msg = audit.findViewById(R.id.tvLoadMsg);
		// Disliking the last picture leaves none, so the message view becomes visible with the
		// no-data text.
		until(() -> msg.isShown() && msg.getText().toString().equals("暂时没有数据！"));
		assertEquals(1, server.pic("9").getIntValue("dislikeSize"));
	}
}
