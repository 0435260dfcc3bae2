/*
 * Drives the tabbed launcher screen under Robolectric and checks that each tab hosts its own child
 * activity inside the shared llCommon container and marks only its own tab as pressed. assertTab
 * is the shared check: it finds the activity the group currently hosts, confirms that its window
 * is the container's sole child, and compares every tab's background resource. The tests click tab
 * views, then inspect either the hosted screen or the intents the group starts. The two Mine-tab
 * tests contrast a signed-out session, where rows lead to login, with a signed-in one, where each
 * row opens its own list.
 */
package com.renlera.wuliaotu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.wuliaotu.AppTest;
import com.renlera.wuliaotu.R;

import org.junit.Test;

public class LauncherTest extends AppTest {
	/**
	 * The four arrays are parallel: index i gives a tab view, its idle and pressed backgrounds,
	 * and the activity class that tab hosts. Adding a tab means extending all four in the same
	 * order.
	 */
	static final int[] TABS = { R.id.rlHome, R.id.rlMine, R.id.rlDownload, R.id.rlExpand };
	static final int[] NORMAL = { R.drawable.group_bg_home_normal, R.drawable.group_bg_mine_normal,
			R.drawable.group_bg_download_normal, R.drawable.group_bg_expand_normal };
	static final int[] PRESSED = { R.drawable.group_bg_home_pressed, R.drawable.group_bg_mine_pressed,
			R.drawable.group_bg_download_pressed, R.drawable.group_bg_expand_pressed };
	static final Class<?>[] SCREENS = { SHomeActivity.class, SMineActivity.class, SDownloadActivity.class,
			ExpandActivity.class };

	/** The tab's screen is the group's current activity, its window fills llCommon, only its tab is pressed. */
	static Activity assertTab(GroupActivity group, int tab) {
		Activity current = group.getLocalActivityManager().getCurrentActivity();
		assertEquals(SCREENS[tab], current.getClass());
		ViewGroup content = group.findViewById(R.id.llCommon);
		// Exactly one child is expected; if switching tabs added a window without removing the
		// previous one, the count would exceed 1.
		assertEquals(1, content.getChildCount());
		assertSame(current.getWindow().getDecorView(), content.getChildAt(0));
		for (int i = 0; i < TABS.length; i++) {
			View t = group.findViewById(TABS[i]);
			// Every tab is checked, not just the selected one, so a tab left pressed by an earlier
			// click fails here. For example, after clicking tab 2, tab 1 must be back on
			// NORMAL[1].
			assertEquals(i == tab ? PRESSED[i] : NORMAL[i], shadowOf(t.getBackground()).getCreatedFromResId());
		}
		return current;
	}

	@Test
	public void opensOnHomeFeedAndEachTabShowsItsScreen() throws Exception {
		GroupActivity group = open(GroupActivity.class, null);
		View home = assertTab(group, 0).getWindow().getDecorView();
		ListView list = home.findViewById(R.id.lvShome);
		// The list adapter is a HeaderViewListAdapter, so the feed rows come from the wrapped
		// adapter and the count of 6 excludes header and footer views.
		ListAdapter feed = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		until(() -> feed.getCount() == 6);
		View row = feed.getView(0, null, list);
		assertEquals("绿色的圆", ((TextView) row.findViewById(R.id.content)).getText().toString());
		// The loop ends on 0 so that returning to Home is checked to restore the home screen and
		// its pressed state after every other tab has been shown.
		for (int tab : new int[] { 1, 2, 3, 0 }) {
			group.findViewById(TABS[tab]).performClick();
			assertTab(group, tab);
		}
	}

	static String next(Activity a) {
		// Robolectric removes the intent it returns from the queue, so consecutive calls see
		// successive starts in order.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void mineSendsSignedOutUserToLogin() throws Exception {
		GroupActivity group = open(GroupActivity.class, null);
		group.findViewById(R.id.rlMine).performClick();
		View mine = ((ViewGroup) group.findViewById(R.id.llCommon)).getChildAt(0);
		// A hidden userName confirms the signed-out layout before the buttons are tried.
		assertEquals(View.GONE, mine.findViewById(R.id.userName).getVisibility());
		mine.findViewById(R.id.btnLogin).performClick();
		assertEquals(LoginActivity.class.getName(), next(group));
		// A row that needs an account also redirects to login instead of opening its list.
		mine.findViewById(R.id.rlMineFavourite).performClick();
		assertEquals(LoginActivity.class.getName(), next(group));
	}

	@Test
	public void mineRowsOpenTheSignedInUsersLists() throws Exception {
		signIn("alice", "alice123");
		GroupActivity group = open(GroupActivity.class, null);
		group.findViewById(R.id.rlMine).performClick();
		View mine = ((ViewGroup) group.findViewById(R.id.llCommon)).getChildAt(0);
		assertEquals(View.GONE, mine.findViewById(R.id.btnLogin).getVisibility());
		assertEquals("爱丽丝", ((TextView) mine.findViewById(R.id.userName)).getText().toString());
		// rows and lists are parallel: clicking rows[i] must start lists[i].
		int[] rows = { R.id.rlPublishImg, R.id.rlAuditImg, R.id.rlMinePublish, R.id.rlMineFavourite,
				R.id.rlMineRecommend };
		Class<?>[] lists = { PicPublishActivity.class, PicAuditActivity.class, MPublishedActivity.class,
				MFavouriteActivity.class, MCommentActivity.class };
		for (int i = 0; i < rows.length; i++) {
			mine.findViewById(rows[i]).performClick();
			assertEquals(lists[i].getName(), next(group));
		}
	}
}
