/*
 * Tests the home feed SHomeActivity, whose list wraps the picture rows between a refresh header
 * and a load-more footer. A first start shows a progress bar and asks the server for page 1 with
 * page size 50. A later start shows the rows stored on the phone at once, then asks again for the
 * last page loaded. The footer loads the next page and the refresh button goes back to page one.
 * Like, dislike and favourite update the row's counts only when the server accepts the call.
 * Holding the server's lock freezes its replies, so a test can inspect the screen before data
 * arrives. The helpers count and rebuild rows through the adapter, skipping the header.
 */
package com.renlera.wuliaotu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.wuliaotu.AppTest;
import com.renlera.wuliaotu.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeFeedTest extends AppTest {
	private SHomeActivity home;
	private ListView list;

	/** Starts the feed as GroupActivity does. */
	private SHomeActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SHomeActivity.class);
		// The extra "booeanRefresh" set to "0" marks a normal start. "1" asks for a refresh start.
		return open(SHomeActivity.class, intent.putExtra("booeanRefresh", "0"));
	}

	private void start(int rows) throws Exception {
		home = open();
		list = home.findViewById(R.id.lvShome);
		until(() -> rows(list) == rows);
	}

	/** Lets the screen's tasks run for a while. */
	private static void settle() throws InterruptedException {
		// Unlike until, this waits a fixed 30 rounds, about 300 ms, with no condition. It is used
		// to show that nothing more happens, or to let a held request get as far as waiting on the
		// server.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Rows without the refresh header and the load-more footer. */
	private static int rows(ListView l) {
		// For example, 8 adapter items are 6 picture rows.
		return l.getAdapter().getCount() - 2;
	}

	private View footer() {
		ListAdapter a = list.getAdapter();
		// The last adapter position is the load-more footer.
		return a.getView(a.getCount() - 1, null, list);
	}

	private static View row(ListView l, int position) {
		// Position 0 of the adapter is the header, so picture row n sits at n + 1. A null
		// convertView builds the row from current data.
		return l.getAdapter().getView(position + 1, null, l);
	}

	private String text(int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private void click(int position, int id) {
		row(list, position).findViewById(id).performClick();
	}

	private int favouriteIcon() {
		// The resource id the background was inflated from shows which favourite icon is set.
		return shadowOf(row(list, 0).findViewById(R.id.ivFavourite).getBackground()).getCreatedFromResId();
	}

	@Test
	public void firstStartLoadsPageOneAndLaterStartShowsStoredRowsAtOnce() throws Exception {
		// While the test holds the stand-in's lock it answers nothing: what shows comes from the phone.
		synchronized (server) {
			home = open();
			list = home.findViewById(R.id.lvShome);
			// With the server held, no rows exist yet and the progress bar shows, as on a first
			// start.
			assertEquals(0, rows(list));
			assertEquals(View.VISIBLE, home.findViewById(R.id.progress).getVisibility());
		}
		until(() -> rows(list) == 6);
		// begin is a 1-based page number and pagesize is 50.
		assertEquals("1", server.lastParams("pic/search").get("query.begin"));
		assertEquals("50", server.lastParams("pic/search").get("query.pagesize"));
		assertEquals("绿色的圆", text(0, R.id.content)); // newest first
		assertEquals(View.GONE, home.findViewById(R.id.progress).getVisibility());
		synchronized (server) {
			SHomeActivity later = open();
			ListView l = later.findViewById(R.id.lvShome);
			assertEquals(6, rows(l));
			// Child 0 is the header, so child 1 is the first picture row. The six stored rows show
			// while the server is still held.
			assertEquals("绿色的圆", ((TextView) l.getChildAt(1).findViewById(R.id.content)).getText().toString());
			assertEquals(View.GONE, later.findViewById(R.id.progress).getVisibility());
		}
		until(() -> server.count("pic/search") == 2);
		// The later start's own request asks again for the last page it loaded, page 1.
		assertEquals("1", server.lastParams("pic/search").get("query.begin")); // the last page loaded, again
	}

	@Test
	public void loadMoreBringsNextPageAndRefreshStartsAgainFromPageOne() throws Exception {
		// The seed's 6 pictures plus 50 give 56, so page 2 holds 6.
		server.addPics(50); // 56 pictures: a page of 50 and 6 more
		start(50);
		ListAdapter a = list.getAdapter();
		a.getView(a.getCount() - 1, null, list).performClick(); // the load-more footer
		until(() -> rows(list) == 56);
		assertEquals("2", server.lastParams("pic/search").get("query.begin"));
		home.findViewById(R.id.btnRight).performClick();
		until(() -> rows(list) == 50);
		// Refresh drops the second page, back to the 50 rows of page 1.
		assertEquals("1", server.lastParams("pic/search").get("query.begin"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnRight).getVisibility());
	}

	@Test
	public void firstStartWithoutNetworkLeavesTheNextStartFirst() throws Exception {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		open();
		shadowOf(cm).setActiveNetworkInfo(online);
		synchronized (server) {
			home = open();
			// The offline start didn't mark the first start done, so this start shows the progress
			// bar again.
			assertEquals(View.VISIBLE, home.findViewById(R.id.progress).getVisibility()); // a first start again
		}
		list = home.findViewById(R.id.lvShome);
		until(() -> rows(list) == 6);
		assertEquals("1", server.lastParams("pic/search").get("query.begin"));
	}

	@Test
	public void refreshStartLoadsOnlyPageOne() throws Exception {
		server.addPics(50);
		start(50);
		footer().performClick();
		until(() -> rows(list) == 56);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SHomeActivity.class);
		ListView refreshed = open(SHomeActivity.class, intent.putExtra("booeanRefresh", "1")).findViewById(R.id.lvShome);
		// Four searches are the earlier two plus this start's two, both of page 1.
		until(() -> server.count("pic/search") == 4); // its own two loads of page one
		settle();
		assertEquals(4, server.count("pic/search"));
		// After the wait no further search has happened, and the refreshed list has only page 1's
		// 50 rows.
		assertEquals(50, rows(refreshed));
	}

	@Test
	public void refreshDuringLoadMoreStartsAgainFromPageOne() throws Exception {
		// The seed's 6 plus 100 give 106 pictures, so pages of 50, 50 and 6.
		server.addPics(100); // three pages
		start(50);
		synchronized (server) {
			footer().performClick();
			settle(); // the load-more is waiting for page two
			home.findViewById(R.id.btnRight).performClick();
			settle();
		}
		// Three searches in all: page 1, the held page 2 and the refresh's page 1. The rows end at
		// 100 once both answers arrive.
		until(() -> server.count("pic/search") == 3 && rows(list) == 100);
		footer().performClick();
		until(() -> server.count("pic/search") == 4);
		// The next load-more asks for page 2, so the refresh reset the page counter even though
		// the held page answered after it.
		assertEquals("2", server.lastParams("pic/search").get("query.begin"));
	}

	@Test
	public void likeAndDislikeRaiseTheirCountsOnStatusOneAndAreStored() throws Exception {
		start(6);
		click(0, R.id.llUp); // signed out: the stand-in answers status 0
		until(() -> "请先登录".equals(toast()));
		// A status-0 reply shows the login prompt and leaves the count at 3.
		assertEquals("3", text(0, R.id.likeSize));
		signIn("bob", "bob123");
		click(0, R.id.llUp);
		click(0, R.id.llDown);
		// Both counts go up once the signed-in calls succeed.
		until(() -> text(0, R.id.likeSize).equals("4") && text(0, R.id.dislikeSize).equals("5"));
		assertEquals(4, server.pic("6").getIntValue("likeSize"));
		assertEquals(5, server.pic("6").getIntValue("dislikeSize"));
		ListView later = open().findViewById(R.id.lvShome);
		// The later start reads the stored row, which already holds the raised like count.
		assertEquals("4", ((TextView) row(later, 0).findViewById(R.id.likeSize)).getText().toString());
	}

	@Test
	public void favouriteAndUnfavouriteFlipIconAndCount() throws Exception {
		signIn("alice", "alice123");
		start(6);
		click(0, R.id.llFavourite);
		until(() -> text(0, R.id.favoriteSize).equals("1"));
		assertEquals(R.drawable.shome_items_favourite_pressed, favouriteIcon());
		// The server now holds a favourite of user 1 for picture 6.
		assertTrue(server.favorite("1", "6"));
		// The row is rebuilt from the updated data, so a second tap removes the favourite, the
		// count falls to 0 and the icon returns to normal.
		click(0, R.id.llFavourite); // the row is bound anew: now it removes the favourite
		until(() -> text(0, R.id.favoriteSize).equals("0"));
		assertEquals(R.drawable.shome_items_favourite_normal, favouriteIcon());
		assertFalse(server.favorite("1", "6"));
	}

	@Test
	public void signedOutFavouriteOpensLogin() throws Exception {
		start(6);
		click(0, R.id.llFavourite);
		// A signed-out tap on favourite opens LoginActivity and sends no save request.
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, server.count("favorite/save"));
	}
}
