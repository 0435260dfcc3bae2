/*
 * Checks the promotion tab in its two states, which are set through SharedPref. Unbound, the tab
 * offers a share chooser and a bind button. Bound, it hides the bind button, requests a QR code
 * built from the stored name, and opens a records screen whose totals carry units. A third test
 * breaks the records call and expects the empty message with the spinner gone.
 */
package com.renlera.wuliaotu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.wuliaotu.AppTest;
import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.util.SharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The promotion tab (ExpandActivity, started by the launcher with a plain intent) and its records. */
public class PromotionTest extends AppTest {
	private static ExpandActivity expand() {
		return open(ExpandActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExpandActivity.class));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void unboundItSharesThroughTheChooserAndOffersBinding() {
		ExpandActivity expand = expand();
		expand.findViewById(R.id.btnSysExpand).performClick();
		Intent chooser = shadowOf(expand).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent in EXTRA_INTENT, which must be a plain-text
		// ACTION_SEND.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());

		Button bind = expand.findViewById(R.id.btnCheckLogin);
		assertEquals("绑定邮箱", bind.getText().toString());
		// The records button stays hidden until an address is bound.
		assertEquals(View.GONE, expand.findViewById(R.id.btnCheckRecord).getVisibility());
		bind.performClick();
		assertEquals(BindActivity.class.getName(), shadowOf(expand).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void boundItShowsTheQrCodeAndTheRecordsWithTheirUnits() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The name and binding flag are written straight into SharedPref before the screen opens,
		// so it starts bound without going through BindActivity.
		SharedPref.setuserName(context, "alice@example.com");
		SharedPref.setIsBinded(context);
		ExpandActivity expand = expand();
		assertEquals(View.GONE, expand.findViewById(R.id.btnCheckLogin).getVisibility());
		ImageView qr = expand.findViewById(R.id.QRcodePhoto);
		until(() -> qr.getDrawable() != null);
		// Checking the request parameter rather than the image shows exactly what text was
		// encoded: the stored user name is part of it.
		assertEquals("http://app.vendor.example/alice@example.com-10000", server.lastParams("qr.liantu.com/api.php").get("text"));

		expand.findViewById(R.id.btnCheckRecord).performClick();
		Intent intent = shadowOf(expand).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), intent.getComponent().getClassName());
		RecordActivity records = open(RecordActivity.class, intent);
		ListView list = records.findViewById(R.id.lvRecord);
		// Both conditions are waited on because the row list and the summary totals fill in
		// separately, and either may arrive first.
		until(() -> list.getChildCount() == 4 && text(records, R.id.tvUseCount).endsWith("次"));
		assertEquals("Nexus 4", ((TextView) list.getChildAt(0).findViewById(R.id.mobileName)).getText().toString());
		assertEquals("2024-05-01 10:25:00", ((TextView) list.getChildAt(3).findViewById(R.id.useTime)).getText().toString());
		assertEquals("alice@example.com", text(records, R.id.tvUserName));
		// The totals are shown with their unit suffix appended to the number.
		assertEquals("1.00元", text(records, R.id.tvCommission));
		assertEquals("4次", text(records, R.id.tvClickCount));
		assertEquals("2次", text(records, R.id.tvUseCount));
	}

	/** A failing record request ends the spinner with the empty message. */
	@Test
	public void recordsShowTheEmptyMessageWhenTheServerFails() throws Exception {
		SharedPref.setuserName(RuntimeEnvironment.getApplication(), "alice@example.com");
		// Only the records call is broken; a user name is still stored, so a request is actually
		// attempted and fails.
		server.breakCalls("click/app");
		RecordActivity records = open(RecordActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class));
		until(() -> text(records, R.id.tvLoadMsg).equals("暂时没有数据！")
				&& records.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
	}
}
