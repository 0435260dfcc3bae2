package com.renlera.wuliaotu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renlera.wuliaotu.AppTest;
import com.renlera.wuliaotu.R;

import org.junit.Test;

public class LauncherTest extends AppTest {
	@Test
	public void opensOnHomeFeed() throws Exception {
		signIn("alice", "alice123");
		GroupActivity group = open(GroupActivity.class, null);
		ViewGroup content = group.findViewById(R.id.llCommon);
		Activity home = group.getLocalActivityManager().getCurrentActivity();
		assertTrue(home instanceof SHomeActivity);
		ListView list = home.findViewById(R.id.lvShome);
		until(() -> list.getAdapter().getCount() > 3);
	}
}
