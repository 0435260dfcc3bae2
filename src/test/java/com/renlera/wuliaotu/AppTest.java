/*
 * Shared base for the screen tests, run under Robolectric. Before each test it starts the local
 * test server and resets it, so every test begins from the same seed users, pictures and zeroed
 * call counts. Tests then open screens through the full activity lifecycle, poll with until while
 * the screens' background tasks post results to the main looper, and read the latest toast. signIn
 * logs in over the real client call and writes the user and token to SharedPref, so any screen
 * opened afterwards behaves as signed in.
 */
package com.renlera.wuliaotu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renlera.wuliaotu.bean.UserBean;
import com.renlera.wuliaotu.helper.BusinessHelper;
import com.renlera.wuliaotu.internet.PostParameter;
import com.renlera.wuliaotu.util.SharedPref;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Base of the screens' tests: the stand-in server, fresh for each test, and waiting for AsyncTasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StandInServer server;

	@Before
	public void startServer() {
		// The reset right after start is what lets the tests assert exact call counts, such as
		// zero saves, and fixed seed values.
		server = StandInServer.start();
		server.reset();
	}

	/** Runs the main looper until the condition holds, as the screens' AsyncTasks finish. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// The loop allows at most 1000 rounds of idle plus a 10 ms sleep, so about ten seconds of
		// waiting before it gives up.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			// Idling runs the work queued on the main thread, such as the onPostExecute of a
			// finished task. The sleep gives background threads time to answer.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The condition is checked once more, so one that turns true in the last round still
		// passes. Otherwise the test fails with "timed out".
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Signs a seed user in through the login call, storing what LoginActivity stores. */
	protected static void signIn(String username, String password) throws Exception {
		List<PostParameter> params = new ArrayList<PostParameter>();
		params.add(new PostParameter("username", username));
		params.add(new PostParameter("password", password));
		// A failed login reply has no "user" object, so getJSONObject throws and the test stops
		// here.
		JSONObject reply = new BusinessHelper().call("user", "login", params);
		JSONObject u = reply.getJSONObject("user");
		Context context = RuntimeEnvironment.getApplication();
		// Both the user bean and the token are stored, since SharedPref.checkLogin needs the user
		// bean and a token alone is not enough (see RulesTest).
		SharedPref.setUserBean(context, new UserBean(u.getString("id"), u.getString("nickname"), u.getString("photo")));
		SharedPref.setToken(context, reply.getString("accessToken"));
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() drives the activity through create, start and resume and makes it visible. The
		// intent may be null, as for the launcher.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static String toast() {
		// Callers compare with the expected text first, as in "x".equals(toast()), so this can be
		// polled before any toast has shown.
		return ShadowToast.getTextOfLatestToast();
	}
}
