package com.renlera.wuliaotu.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.wuliaotu.AppTest;
import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.bean.DownloadBean;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DownloadTest extends AppTest {
	/** Where SDownloadActivity saves the newest pack (an absolute host path in the code). */
	private final File pack = new File("/sdcard/wuliaotu/download/20240503");
	/** The outermost folder this test creates, removed afterwards. */
	private File created;

	@Before
	public void noOldPack() throws Exception {
		created = pack;
		for (File f = pack; f != null && !f.exists(); f = f.getParentFile()) created = f;
		delete(pack);
	}

	@After
	public void removePack() throws Exception {
		delete(created);
	}

	private static void delete(File dir) throws Exception {
		if (!dir.exists()) return;
		try (Stream<java.nio.file.Path> s = Files.walk(dir.toPath())) {
			s.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
	}

	private static byte[] bytes(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void firstVisitShowsPacksAndDownloadingOneSavesItsPicturesAndMarksItRead() throws Exception {
		SDownloadActivity screen = open(SDownloadActivity.class, new Intent(RuntimeEnvironment.getApplication(), SDownloadActivity.class));
		ListView packs = screen.findViewById(R.id.lvDownload_one);
		until(() -> packs.getChildCount() == 3);
		// stored oldest first; the last row is the newest day, 2024-05-03 (pictures 6 then 5)
		View row = packs.getChildAt(2);
		assertEquals("2024-05-03  精选", ((TextView) row.findViewById(R.id.date)).getText().toString());
		row.findViewById(R.id.btnDownload).performClick();
		ListView finished = screen.findViewById(R.id.lvDownload_two);
		until(() -> finished.getAdapter().getCount() == 1);
		assertEquals("20240503", ((DownloadBean) finished.getAdapter().getItem(0)).getId());
		until(() -> packs.getChildAt(2).findViewById(R.id.btnRead).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, packs.getChildAt(2).findViewById(R.id.btnDownload).getVisibility());
		assertArrayEquals(bytes(server.file("p6.png")), bytes(new File(pack, "wuliaotu_20240503_1.jpg")));
		assertArrayEquals(bytes(server.file("p5.png")), bytes(new File(pack, "wuliaotu_20240503_2.jpg")));
		assertFalse(new File(pack, "wuliaotu_20240503_3.jpg").exists());
	}
}
