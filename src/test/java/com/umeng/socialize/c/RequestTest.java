/*
 * Builds requests from a comment with its SNS pairs and from like statuses, using the Umeng stubs,
 * then checks their paths and parameter maps. Robolectric supplies the application Context. Its
 * package name, which the stub m returns as the app id, forms part of each expected path.
 */
package com.umeng.socialize.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.umeng.socialize.bean.LIKESTATUS;
import com.umeng.socialize.bean.SNSPair;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.c.a.b;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

	private Context context;
	private SocializeEntity entity;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		entity = new SocializeEntity();
		// The entity key is the last segment of each expected path.
		entity.entityKey = "k1";
	}

	@Test
	public void commentSendsAllPartsAndLastUsidPerPlatform() throws Exception {
		UMComment comment = new UMComment();
		comment.text = "好图";
		comment.location = "30.2,120.1";
		comment.signature = "sig";
		comment.setMedia(new UMediaObject("image", "http://pics.example/a.jpg"));
		// The pairs include a null and two for sina, to check that the null is skipped and which
		// sina id wins.
		c request = new c(context, entity, comment, new SNSPair[] {
				new SNSPair("sina", "u1"), null, new SNSPair("qq", "q1"), new SNSPair("sina", "u2") });

		assertEquals("/comment/add/" + context.getPackageName() + "/k1/", request.a());
		Map<String, Object> params = request.a(new HashMap<String, Object>());
		// The keys come from the stub constants: "text", "location" and "signature", then
		// media_type and media_url from the stub base class.
		assertEquals("好图", params.get(com.umeng.socialize.c.b.c.s));
		assertEquals("30.2,120.1", params.get(com.umeng.socialize.c.b.c.t));
		assertEquals("sig", params.get(com.umeng.socialize.c.b.c.x));
		assertEquals("image", params.get(b.MEDIA_TYPE));
		assertEquals("http://pics.example/a.jpg", params.get(b.MEDIA_URL));
		// The sns value is expected as a JSON string mapping platform to id. The null pair is
		// absent and the later sina pair, u2, replaces u1, which leaves two entries.
		JSONObject sns = new JSONObject((String) params.get("sns"));
		assertEquals(2, sns.length());
		assertEquals("u2", sns.getString("sina"));
		assertEquals("q1", sns.getString("qq"));
	}

	@Test
	public void commentLeavesOutMissingParts() {
		UMComment comment = new UMComment();
		comment.text = "hi";
		// An empty signature is expected to be left out like the null location and missing media,
		// leaving text as the only parameter.
		comment.signature = "";
		Map<String, Object> params = new c(context, entity, comment, new SNSPair[] { null })
				.a(new HashMap<String, Object>());
		assertEquals(1, params.size());
		assertEquals("hi", params.get(com.umeng.socialize.c.b.c.s));
		// A null pair array is expected to add no sns key, just as an array holding only null
		// does.
		assertFalse(new c(context, entity, comment, null).a(new HashMap<String, Object>())
				.containsKey("sns"));
	}

	@Test
	public void likeSendsStatusNumber() {
		h like = new h(context, entity, LIKESTATUS.LIKE);
		assertEquals("/like/update/" + context.getPackageName() + "/k1/", like.a());
		// assertEquals(Object, Object) is chosen here, so the value must be the Integer 1. The
		// String "1" that the stub LIKESTATUS.toString gives, or a Long, would not be equal.
		assertEquals(1, like.a(new HashMap<String, Object>()).get("st"));
		assertEquals(0, new h(context, entity, LIKESTATUS.UNLIKE).a(new HashMap<String, Object>()).get("st"));
	}

}
