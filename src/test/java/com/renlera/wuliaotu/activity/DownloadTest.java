/*
 * Tests SDownloadActivity, which lists the server's day packs in one list and the downloaded ones
 * in a second list. Tapping download saves each picture of a pack into a folder named by the pack
 * id under /sdcard/wuliaotu/download and swaps the download button for a read button. Read then
 * opens the first saved picture. Before and after each test, the day folders a test may write are
 * deleted, along with any parent folders the test created, so every test starts with no saved
 * packs. The helpers rebuild rows from the adapter and wait for the read button, because rows on
 * screen can be stale while downloads finish.
 */
package com.renlera.wuliaotu.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.wuliaotu.AppTest;
import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.bean.DownloadBean;
import com.renlera.wuliaotu.helper.BusinessHelper;
import com.renlera.wuliaotu.internet.PostParameter;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import dalvik.system.CloseGuard;

public class DownloadTest extends AppTest {
	/** Where SDownloadActivity saves the newest pack (an absolute host path in the code). */
	private final File pack = new File("/sdcard/wuliaotu/download/20240503");
	/** The packs a test may save: the seed's days and today's. */
	private final File[] folders = { pack, new File(pack.getParentFile(), "20240501"),
			new File(pack.getParentFile(), new SimpleDateFormat("yyyyMMdd").format(new Date())) };
	/** The outermost folder this test creates, removed afterwards; null if the download folder exists. */
	private File created;

	@Before
	public void noOldPacks() throws Exception {
		// Climbs from the download folder upward while each folder is missing, so created ends as
		// the highest missing one. For example, if only /sdcard exists, created is
		// /sdcard/wuliaotu. If the download folder exists, the loop never runs and created stays
		// null.
		for (File f = pack.getParentFile(); f != null && !f.exists(); f = f.getParentFile()) created = f;
		// Clears any packs left from an earlier run. It is safe to run before any folder exists,
		// because delete skips missing paths.
		removePacks();
	}

	@After
	public void removePacks() throws Exception {
		for (File p : folders) delete(p);
		// The outer folder goes last, after the day folders inside it.
		if (created != null) delete(created);
	}

	private static void delete(File dir) throws Exception {
		if (!dir.exists()) return;
		try (Stream<java.nio.file.Path> s = Files.walk(dir.toPath())) {
			// Reverse order lists children before their parents, so each folder is empty by the
			// time File.delete reaches it. Failed deletes are not reported.
			s.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
	}

	private static byte[] bytes(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	private static SDownloadActivity screen() {
		return open(SDownloadActivity.class, new Intent(RuntimeEnvironment.getApplication(), SDownloadActivity.class));
	}

	/** Row n of the packs as the list draws it now. */
	private static View row(SDownloadActivity screen, int n) {
		ListView packs = screen.findViewById(R.id.lvDownload_one);
		// A null convertView makes the adapter build a fresh row from its current data, rather
		// than reading a possibly stale row on screen.
		return packs.getAdapter().getView(n, null, packs);
	}

	/** Taps download on row n and waits until its pack is marked downloaded; returns the row. */
	private static View download(SDownloadActivity screen, int n) throws Exception {
		row(screen, n).findViewById(R.id.btnDownload).performClick();
		// The read button becomes visible only once the pack is marked downloaded, so its
		// visibility is the signal the download finished.
		until(() -> row(screen, n).findViewById(R.id.btnRead).getVisibility() == View.VISIBLE);
		return row(screen, n);
	}

	@Test
	public void firstVisitShowsPacksAndDownloadingOneSavesItsPicturesAndMarksItRead() throws Exception {
		SDownloadActivity screen = open(SDownloadActivity.class, new Intent(RuntimeEnvironment.getApplication(), SDownloadActivity.class));
		ListView packs = screen.findViewById(R.id.lvDownload_one);
		// The seed has three day packs.
		until(() -> packs.getChildCount() == 3);
		// stored oldest first; the last row is the newest day, 2024-05-03 (pictures 6 then 5)
		View row = packs.getChildAt(2);
		assertEquals("2024-05-03  精选", ((TextView) row.findViewById(R.id.date)).getText().toString());
		row.findViewById(R.id.btnDownload).performClick();
		ListView finished = screen.findViewById(R.id.lvDownload_two);
		// The finished pack also appears in the second list.
		until(() -> finished.getAdapter().getCount() == 1);
		assertEquals("20240503", ((DownloadBean) finished.getAdapter().getItem(0)).getId());
		until(() -> packs.getChildAt(2).findViewById(R.id.btnRead).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, packs.getChildAt(2).findViewById(R.id.btnDownload).getVisibility());
		// Pictures are saved in the pack's order as wuliaotu_<id>_<n>.jpg, counting from 1. Each
		// file holds the server's bytes unchanged, even when the source is a PNG. There are only
		// two pictures, so there is no third file.
		assertArrayEquals(bytes(server.file("p6.png")), bytes(new File(pack, "wuliaotu_20240503_1.jpg")));
		assertArrayEquals(bytes(server.file("p5.png")), bytes(new File(pack, "wuliaotu_20240503_2.jpg")));
		assertFalse(new File(pack, "wuliaotu_20240503_3.jpg").exists());
	}

	@Test
	public void packIsSavedInItsOwnFolderWhenTheRowsAreRedrawnWhileItsPicturesAreFetched() throws Exception {
		SDownloadActivity screen = screen();
		ListView packs = screen.findViewById(R.id.lvDownload_one);
		until(() -> packs.getChildCount() == 3);
		packs.getChildAt(0).findViewById(R.id.btnDownload).performClick(); // 2024-05-01: pictures 2 then 1
		// Redrawing another row while pack 20240501 is still fetching checks that the save folder
		// is taken from the tapped pack, not from whichever row was bound last.
		packs.getAdapter().getView(2, packs.getChildAt(2), packs); // the last row is drawn again meanwhile
		until(() -> packs.getChildAt(0).findViewById(R.id.btnRead).getVisibility() == View.VISIBLE);
		File day = new File(pack.getParentFile(), "20240501");
		assertArrayEquals(bytes(server.file("p2.jpg")), bytes(new File(day, "wuliaotu_20240501_1.jpg")));
		assertArrayEquals(bytes(server.file("p1.png")), bytes(new File(day, "wuliaotu_20240501_2.jpg")));
		assertFalse(pack.exists());
	}

	@Test
	public void storingThePacksLeavesNoCursorOpen() throws Exception {
		// CloseGuard reports where each tracked resource was opened. A close that only comes from
		// the finalizer thread still counts as left open.
		Set<Throwable> open = ConcurrentHashMap.newKeySet(); // where each resource still open was made
		CloseGuard.setTracker(new CloseGuard.Tracker() {
			public void open(Throwable made) { open.add(made); }
			public void close(Throwable made) { // one that only its finalizer closes was left open
				if (!Thread.currentThread().getName().equals("Finalizer")) open.remove(made);
			}
		});
		try {
			ListView packs = screen().findViewById(R.id.lvDownload_one);
			until(() -> packs.getChildCount() == 3);
		} finally {
			// The tracker is cleared in finally so later tests run without it.
			CloseGuard.setTracker(null);
		}
		// Only resources opened inside bantchDownloads count. Other open ones are ignored.
		assertFalse(open.stream().anyMatch(made -> Log.getStackTraceString(made).contains("DataBaseAdapter2.bantchDownloads")));
	}

	@Test
	public void aPictureThatFailsLeavesThePackToDownloadAgain() throws Exception {
		// Requests for p5.png fail, so the second picture of the newest pack cannot be fetched.
		server.breakCalls("img/p5.png");
		SDownloadActivity screen = screen();
		until(() -> screen.<ListView>findViewById(R.id.lvDownload_one).getChildCount() == 3);
		row(screen, 2).findViewById(R.id.btnDownload).performClick();
		until(() -> "下载失败".equals(toast()));
		// After the failed download the button still offers download, and the finished list stays
		// empty.
		assertEquals(View.VISIBLE, row(screen, 2).findViewById(R.id.btnDownload).getVisibility());
		assertEquals(0, screen.<ListView>findViewById(R.id.lvDownload_two).getAdapter().getCount());
		// With the server reset, the same row downloads again and writes the picture that failed.
		server.reset();
		download(screen, 2);
		assertArrayEquals(bytes(server.file("p5.png")), bytes(new File(pack, "wuliaotu_20240503_2.jpg")));
	}

	@Test
	public void aPictureSavedBeforeIsReplaced() throws Exception {
		// mkdirs returning true confirms the folder was gone before the test, so the stale 3-byte
		// file is the only earlier content.
		assertTrue(pack.mkdirs());
		Files.write(new File(pack, "wuliaotu_20240503_1.jpg").toPath(), new byte[] { 1, 2, 3 });
		SDownloadActivity screen = screen();
		until(() -> screen.<ListView>findViewById(R.id.lvDownload_one).getChildCount() == 3);
		download(screen, 2);
		assertArrayEquals(bytes(server.file("p6.png")), bytes(new File(pack, "wuliaotu_20240503_1.jpg")));
	}

	@Test
	public void aFirstVisitWithoutNetworkFetchesThePacksOnTheNextVisit() throws Exception {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network counts as offline. The first visit then only shows the no-signal
		// toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		screen();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.NoSignalException), toast());
		shadowOf(cm).setActiveNetworkInfo(online);
		// The second visit, now online, still fetches the three packs, so the offline visit didn't
		// count as the first fetch.
		ListView packs = screen().findViewById(R.id.lvDownload_one);
		until(() -> packs.getChildCount() == 3);
	}

	@Test
	public void readViewsTheFirstSavedPicture() throws Exception {
		SDownloadActivity screen = screen();
		until(() -> screen.<ListView>findViewById(R.id.lvDownload_one).getChildCount() == 3);
		download(screen, 2).findViewById(R.id.btnRead).performClick();
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + pack + "/wuliaotu_20240503_1.jpg", view.getData().toString());
		assertEquals("image/*", view.getType());
	}

	@Test
	public void readViewsTheFirstPictureWhenItWasSavedAsGif() throws Exception {
		String token = server.token("alice");
		// A GIF published by alice, then liked five times, becomes today's pack as a fourth row.
		String id = new BusinessHelper().publish(token, "会动的球", server.file("p3.gif")).getJSONObject("pic").getString("id");
		List<PostParameter> like = Arrays.asList(new PostParameter("accessToken", token), new PostParameter("id", id));
		for (int i = 0; i < 5; i++) new BusinessHelper().call("pic", "like", like); // enough likes publish it today
		SDownloadActivity screen = screen();
		until(() -> screen.<ListView>findViewById(R.id.lvDownload_one).getAdapter().getCount() == 4);
		download(screen, 3).findViewById(R.id.btnRead).performClick();
		File today = folders[2];
		// The saved name keeps the .gif extension, and the folder and file name use today's date
		// as the pack id.
		assertEquals("file://" + today + "/wuliaotu_" + today.getName() + "_1.gif",
				shadowOf(screen).getNextStartedActivity().getData().toString());
	}
}
