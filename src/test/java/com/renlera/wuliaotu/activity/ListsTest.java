/*
 * Opens the personal list screens against the test server and checks which picture ids each one
 * shows. It also covers how a vote changes the server's counts, what a failed request leaves on
 * screen, that refresh reloads, and how a zero-width picture is handled. screen builds and opens
 * the intent, rows turns the loaded adapter into picture ids, and vote taps the first laid-out
 * row. Expected id orders follow the server's fixture data for the signed-in user or for the given
 * userID.
 */
package com.renlera.wuliaotu.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.wuliaotu.AppTest;
import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.bean.CommentBean;
import com.renlera.wuliaotu.bean.PicBean;
import com.renlera.wuliaotu.helper.BusinessHelper;
import com.renlera.wuliaotu.internet.PostParameter;
import com.renlera.wuliaotu.util.SharedPref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The mine lists (signed in) and another user's lists (extra userID, as HInfoActivity sends it). */
public class ListsTest extends AppTest {
	private static <T extends Activity> T screen(Class<T> cls, String userID) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		// The userID extra is added only when it is non-null; the mine screens are opened with
		// null, so their intent carries no extra.
		if (userID != null) intent.putExtra("userID", userID);
		return open(cls, intent);
	}

	/** Ids of the pictures the list shows, once it is loaded (comment rows show their picture). */
	private static List<String> rows(Activity screen) throws InterruptedException {
		ListView list = screen.findViewById(R.id.lvShome);
		// Waiting for a laid-out child as well as an adapter matters because vote reads
		// getChildAt(0), which would be null before layout.
		until(() -> list.getAdapter() != null && list.getChildCount() > 0);
		Adapter a = list.getAdapter();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			// Comment lists hold CommentBean items, so the id recorded is the commented picture's;
			// the other lists hold PicBean directly. An item of any other type would throw
			// ClassCastException.
			ids.add(o instanceof CommentBean ? ((CommentBean) o).getPic().getId() : ((PicBean) o).getId());
		}
		return ids;
	}

	/** Taps the first row's vote button and waits until its count shows one more. */
	private static void vote(Activity screen, int button, int count) throws InterruptedException {
		ListView list = screen.findViewById(R.id.lvShome);
		String before = ((TextView) list.getChildAt(0).findViewById(count)).getText().toString();
		// The expected text comes from what the row showed before the click, so "0" becomes "1". A
		// count that is not numeric makes parseInt throw.
		String after = "" + (Integer.parseInt(before) + 1);
		list.getChildAt(0).findViewById(button).performClick();
		// The wait is on the row's own text, so it passes only once the click's result has been
		// drawn back into that same row.
		until(() -> ((TextView) list.getChildAt(0).findViewById(count)).getText().toString().equals(after));
	}

	@Test
	public void mineListsShowTheSignedInUsersRowsAndAVoteCounts() throws Exception {
		signIn("alice", "alice123");
		MPublishedActivity published = screen(MPublishedActivity.class, null);
		assertEquals(Arrays.asList("9", "4", "1"), rows(published));
		assertEquals(Arrays.asList("3", "2"), rows(screen(MFavouriteActivity.class, null)));
		assertEquals(Arrays.asList("3"), rows(screen(MCommentActivity.class, null)));
		vote(published, R.id.llUp, R.id.likeSize);
		// Picture "9" is the first row of the published list, so that is the one the upvote
		// reaches.
		assertEquals(1, server.pic("9").getIntValue("likeSize"));
	}

	@Test
	public void anotherUsersListsShowTheirRowsAndAVoteCounts() throws Exception {
		signIn("alice", "alice123");
		// The ids "2" and "3" select other users' lists, passed the same way the info screen
		// passes them.
		assertEquals(Arrays.asList("1"), rows(screen(HFavouriteActivity.class, "2")));
		HCommentActivity comments = screen(HCommentActivity.class, "3");
		assertEquals(Arrays.asList("4", "1"), rows(comments));
		vote(comments, R.id.llDown, R.id.dislikeSize);
		assertEquals(1, server.pic("4").getIntValue("dislikeSize"));
	}

	/** A failing server ends the spinner with the empty message on every list. */
	@Test
	public void listsShowTheEmptyMessageWhenTheServerFails() throws Exception {
		signIn("alice", "alice123");
		// Every list endpoint is broken before any screen opens, so each screen's first load
		// fails.
		server.breakCalls("favorite/search", "comment/search", "favorite/mine", "comment/mine", "pic/mine");
		for (Activity screen : Arrays.asList(screen(HFavouriteActivity.class, "2"), screen(HCommentActivity.class, "3"),
				screen(MFavouriteActivity.class, null), screen(MCommentActivity.class, null), screen(MPublishedActivity.class, null))) {
			TextView msg = screen.findViewById(R.id.tvLoadMsg);
			// Both conditions must hold together: the message showing while the spinner is still
			// visible would not prove that loading had ended.
			until(() -> msg.getText().toString().equals("暂时没有数据！")
					&& screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		}
	}

	/** Refresh reloads the list, with a favourite added since. */
	@Test
	public void refreshShowsANewFavourite() throws Exception {
		signIn("alice", "alice123");
		MFavouriteActivity favourites = screen(MFavouriteActivity.class, null);
		assertEquals(Arrays.asList("3", "2"), rows(favourites));
		List<PostParameter> params = new ArrayList<PostParameter>();
		// The favourite is saved through BusinessHelper with the screen user's token, outside the
		// UI, so only the refresh button can bring it into view.
		params.add(new PostParameter("accessToken", SharedPref.getToken(favourites)));
		params.add(new PostParameter("favorite.pic.id", "1"));
		assertEquals(1, new BusinessHelper().call("favorite", "save", params).getInt("status"));
		favourites.findViewById(R.id.btnRight).performClick();
		ListView list = favourites.findViewById(R.id.lvShome);
		// The count is awaited first because rows returns as soon as any child is visible, which
		// could still be the old two-row list.
		until(() -> list.getAdapter().getCount() == 3);
		// The new favourite "1" comes first, ahead of the two earlier ones.
		assertEquals(Arrays.asList("1", "3", "2"), rows(favourites));
	}

	/** A picture the server sends with width 0 is shown at its own height. */
	@Test
	public void aCommentedPictureWithoutAWidthShows() throws Exception {
		List<PostParameter> params = new ArrayList<PostParameter>();
		params.add(new PostParameter("query.userId", "3"));
		JSONObject reply = new BusinessHelper().call("comment", "search", params);
		// The reply is fetched and edited by hand so that a zero width can be put into the first
		// comment's picture.
		reply.getJSONArray("comments").getJSONObject(0).getJSONObject("pic").put("width", 0);
		synchronized (server) {
			HCommentActivity comments = screen(HCommentActivity.class, "3");
			// onPostExecute is called directly with the edited reply, which feeds the screen's
			// result handler without a network round trip. The zero-width picture must not stop
			// the rows from appearing.
			comments.new LoadMineCommentListTask().onPostExecute(reply);
			assertEquals(Arrays.asList("4", "1"), rows(comments));
		}
	}
}
