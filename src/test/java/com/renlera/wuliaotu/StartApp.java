package com.renlera.wuliaotu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.wuliaotu.activity.GroupActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not part of the suite: the name matches none of surefire's test patterns):
 *   mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stand-in server, opens the launcher on a phone-sized screen, waits for the home feed
 * (pictures and avatars), prints the texts on the screen and writes target/start-app.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		System.out.println("stand-in server on port " + server.port());
		GroupActivity group = open(GroupActivity.class, null);
		View decor = group.getWindow().getDecorView();
		// the home screen's window is a root namespace: its views are found from its own decor
		ListView feed = group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lvShome);
		// Waits for loaded pictures and avatars, so the screenshot shows them rather than empty
		// image views.
		until(() -> feed.getChildCount() > 2 && drawn(feed));
		StringBuilder texts = new StringBuilder();
		collect(decor, texts);
		System.out.print("--- texts on the screen ---\n" + texts);
		// The phone-sized qualifier gives a 360x640 dp window, which is 720x1280 px at xhdpi (2x).
		// Native graphics mode lets the decor actually draw into the bitmap.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// The app.outdir property can move the file; otherwise it goes to target.
		File png = new File(System.getProperty("app.outdir", "target"), "start-app.png");
		try (OutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("--- screenshot " + png.getAbsolutePath() + " ---");
	}

	/** Every picture and avatar of the rows on the screen has its image. */
	static boolean drawn(ListView feed) {
		int rows = 0;
		for (int i = 0; i < feed.getChildCount(); i++) {
			View row = feed.getChildAt(i);
			ImageView img = row.findViewById(R.id.img), photo = row.findViewById(R.id.photo);
			// Rows without an img view and hidden rows are skipped. At least one picture row must
			// be seen, so an empty list never counts as drawn.
			if (img == null || !row.isShown()) continue;
			rows++;
			if (img.getDrawable() == null || photo.getDrawable() == null) return false;
		}
		return rows > 0;
	}

	/** The texts (TextView, Button, EditText) of the tree that are on the screen, in drawing order. */
	static void collect(View v, StringBuilder out) {
		// A hidden or fully off-screen view is skipped with its whole subtree, so only what a user
		// could see is printed.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.append(v.getClass().getSimpleName()).append(": ").append(t).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}
}
