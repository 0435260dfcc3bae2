/*
 * Checks the local rules the screens depend on. The DataBaseAdapter picture store and the
 * DataBaseAdapter2 pack store keep the first row inserted for each id, and their update calls
 * change single columns in place. SharedPref counts as logged in only once a user bean is stored,
 * and its two first-start flags are independent. A server reply with a failed status shows the
 * server's message as a toast and leaves the count unchanged, while a click with no network shows
 * the no-signal string and sends no request. The helpers pic and pack build the beans these stores
 * take.
 */
package com.renlera.wuliaotu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.wuliaotu.activity.HFavouriteActivity;
import com.renlera.wuliaotu.bean.DownloadBean;
import com.renlera.wuliaotu.bean.PicBean;
import com.renlera.wuliaotu.bean.UserBean;
import com.renlera.wuliaotu.db.DataBaseAdapter;
import com.renlera.wuliaotu.db.DataBaseAdapter2;
import com.renlera.wuliaotu.util.SharedPref;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules the screens rest on: the local stores, the stored login and flags, and the error toasts. */
public class RulesTest extends AppTest {
	/**
	 * Robolectric gives each test a fresh application, so preferences and databases start empty.
	 * The first assertFalse of checkLogin relies on this.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Width, height, the favourite flag and the user are filled so that the whole row round-trips.
	 * The user's nickname is read back through the stored row.
	 */
	private static PicBean pic(String id, String content, int likes) {
		PicBean p = new PicBean();
		p.setId(id);
		p.setContent(content);
		p.setLikeSize(likes);
		p.setWidth(100);
		p.setHeight(50);
		p.setIsfavorite("0");
		p.setUser(new UserBean("2", "鲍勃", "bob.png"));
		return p;
	}

	private static DownloadBean pack(String id, String date) {
		DownloadBean d = new DownloadBean();
		d.setId(id);
		d.setDate(date);
		d.setByteSize("2048");
		d.setPicSize("2");
		d.setDownloaded("0");
		return d;
	}

	/**
	 * Id 7 is inserted twice, with content "first" then "again". Only the first is kept, so two
	 * rows remain. The four update calls each copy one counter from the bean, giving "6 2 3 1".
	 * Row 8 keeps its inserted values. Rows come back in insertion order.
	 */
	@Test
	public void storesKeepTheFirstRowPerIdAndUpdateItsCounters() {
		DataBaseAdapter pics = new DataBaseAdapter(context);
		pics.open();
		PicBean first = pic("7", "first", 5);
		pics.bantchCategories(first);
		pics.bantchCategories(pic("7", "again", 9));
		pics.bantchCategories(pic("8", "other", 1));
		first.setLikeSize(6);
		first.setDislikeSize(2);
		first.setFavoriteSize(3);
		first.setIsfavorite("1");
		pics.updateUpCategories(first);
		pics.updateDownCategories(first);
		pics.updateFavoriteCategories(first);
		pics.updateIsFavoriteCategories(first);
		List<PicBean> rows = pics.findAllChildCategories();
		assertEquals(2, rows.size());
		PicBean row = rows.get(0);
		assertEquals("first", row.getContent());
		assertEquals("6 2 3 1", row.getLikeSize() + " " + row.getDislikeSize() + " " + row.getFavoriteSize() + " " + row.getIsfavorite());
		assertEquals("鲍勃", row.getUser().getNickname());
		assertEquals("8 1 0", rows.get(1).getId() + " " + rows.get(1).getLikeSize() + " " + rows.get(1).getIsfavorite());

		DataBaseAdapter2 packs = new DataBaseAdapter2(context);
		packs.open();
		packs.bantchDownloads(pack("20240501", "2024-05-01 00:00:00"));
		// A second pack with the same id but a later date is dropped, so the stored date stays
		// 2024-05-01.
		packs.bantchDownloads(pack("20240501", "2099-01-01 00:00:00"));
		packs.bantchDownloads(pack("20240502", "2024-05-02 00:00:00"));
		// The bean's date does not match the stored row, yet downloaded becomes "1". So the status
		// update finds the row by id alone.
		packs.updateDownloadStatus(pack("20240502", "ignored"));
		List<DownloadBean> stored = packs.findAllChildDownloads();
		assertEquals(2, stored.size());
		assertEquals("2024-05-01 00:00:00 0", stored.get(0).getDate() + " " + stored.get(0).getDownloaded());
		assertEquals("20240502 1", stored.get(1).getId() + " " + stored.get(1).getDownloaded());
	}

	@Test
	public void loginCheckAndFirstStartFlags() {
		assertFalse(SharedPref.checkLogin(context));
		// A token with no user bean still counts as signed out.
		SharedPref.setToken(context, "a token alone is no login");
		assertFalse(SharedPref.checkLogin(context));
		SharedPref.setUserBean(context, new UserBean("1", "爱丽丝", "alice.png"));
		assertTrue(SharedPref.checkLogin(context));
		SharedPref.clearUserBean(context);
		assertFalse(SharedPref.checkLogin(context));

		assertTrue(SharedPref.isFistLogin(context));
		assertTrue(SharedPref.isFistDown(context));
		// Marking the first login done leaves the first-download flag set. Each flag has its own
		// key.
		SharedPref.setFistLogined(context);
		assertFalse(SharedPref.isFistLogin(context));
		assertTrue(SharedPref.isFistDown(context));
		SharedPref.setFistDown(context);
		assertFalse(SharedPref.isFistDown(context));
	}

	@Test
	public void failedStatusShowsTheServersMsgAndNoNetworkShowsNoSignal() throws Exception {
		// A stored user with a token the server does not know makes every pic call come back with
		// a failed status.
		SharedPref.setUserBean(context, new UserBean("1", "爱丽丝", "alice.png"));
		SharedPref.setToken(context, "unknown-token");
		Intent intent = new Intent(context, HFavouriteActivity.class).putExtra("userID", "2");
		ListView list = open(HFavouriteActivity.class, intent).findViewById(R.id.lvShome);
		// The favourites of user 2 hold one seed picture with 5 likes.
		until(() -> list.getChildCount() == 1);
		TextView likes = list.getChildAt(0).findViewById(R.id.likeSize);
		assertEquals("5", likes.getText().toString());
		list.getChildAt(0).findViewById(R.id.llUp).performClick();
		// The toast shows the server's message text, and the like count still reads 5 because only
		// a successful status raises it.
		until(() -> "登录已失效，请重新登录".equals(toast()));
		assertEquals("5", ((TextView) list.getChildAt(0).findViewById(R.id.likeSize)).getText().toString());

		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		// A connection reported as DISCONNECTED counts as no network for the screen's check.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		list.getChildAt(0).findViewById(R.id.llDown).performClick();
		// The toast is checked without until because the network check runs at the click, before
		// any task starts. The zero count confirms no dislike request went out.
		assertEquals(context.getString(R.string.NoSignalException), toast());
		assertEquals(0, server.count("pic/dislike"));
	}
}
