/*
 * Posts form and multipart requests with HttpClient to the in-process server and checks what the
 * server's handlers decoded and stored. It then checks that a 404, a non-JSON body and a refused
 * connection each end in SystemException.
 */
package com.renlera.wuliaotu.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.renlera.wuliaotu.SystemException;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import server.StandInServer;

/** Form and multipart encoding as the stand-in receives them, and failures becoming SystemException. */
public class HttpClientTest {
	private StandInServer server;
	private String api;

	@Before
	public void setUp() {
		// start returns one shared server per class loader and sets the api url and JVM proxy
		// system properties. reset then reloads the seed and drops the tokens, uploads and call
		// log left by earlier tests.
		server = StandInServer.start();
		server.reset();
		api = "http://127.0.0.1:" + server.port() + "/api/";
	}

	@Test
	public void formFieldsArriveAsUtf8TextAndInts() throws Exception {
		// Mixes a token, an int parameter and text containing & and =. The server splits the form
		// body on those characters before URL-decoding it as UTF-8, so they arrive intact only if
		// the client percent-encodes them.
		PostParameter[] ps = { new PostParameter("accessToken", server.token("bob")),
				new PostParameter("comment.pic.id", 5), new PostParameter("comment.content", "好笑 & =无聊图") };
		JSONObject reply = new HttpClient().post(api + "comment/save.json", ps).asJSONObject();

		assertEquals(1, reply.getInt("status"));
		Map<String, String> got = server.lastParams("comment/save");
		assertEquals("5", got.get("comment.pic.id"));
		assertEquals("好笑 & =无聊图", got.get("comment.content"));
		// comments lists a picture's comments in insertion order, so index 0 is the new comment
		// only while the seed holds none on picture 5.
		assertEquals("好笑 & =无聊图", server.comments("5").getJSONObject(0).getString("content"));
	}

	@Test
	public void multipartCarriesFieldsAndTheFileUnderItsField() throws Exception {
		PostParameter[] ps = { new PostParameter("accessToken", server.token("carol")),
				new PostParameter("pic.content", "新图：宽的") };
		// The file goes under field name "file", the field pic/save reads; lastParams maps that
		// field to the part's file name.
		JSONObject reply = new HttpClient().multPartURL("file", api + "pic/save.json", ps,
				server.file("p5.png")).asJSONObject();

		assertEquals(1, reply.getInt("status"));
		assertEquals("p5.png", server.lastParams("pic/save").get("file"));
		com.alibaba.fastjson.JSONObject pic = server.pic(server.lastPicId());
		assertEquals("新图：宽的", pic.getString("content"));
		// The server reads width and height from the header of the bytes it received, so 400 by
		// 100 must match p5.png itself.
		assertEquals(400, pic.getIntValue("width"));
		assertEquals(100, pic.getIntValue("height"));
	}

	/**
	 * An unknown call gets 404 because the server's api method returns null for any name it does
	 * not handle.
	 */
	@Test
	public void errorReplyNonJsonBodyAndUnreachableHostThrow() {
		PostParameter[] none = {};
		assertThrows(api + "no/such.json", none); // 404
		assertThrows("http://127.0.0.1:" + server.port() + "/img/p1.png", none); // a PNG, not JSON
		assertThrows("http://127.0.0.1:1/api/pic/search.json", none); // nothing listens there
	}

	/**
	 * Passes only on SystemException; any other exception propagates and fails the test, and a
	 * normal return reaches fail.
	 */
	private void assertThrows(String url, PostParameter[] ps) {
		try {
			new HttpClient().post(url, ps).asJSONObject();
			fail("no SystemException for " + url);
		} catch (SystemException expected) {
		}
	}
}
