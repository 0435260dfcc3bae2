/*
 * Parses org.json arrays shaped like server replies into picture and comment bean lists and checks
 * each field, including nested users and a comment's nested picture. It expects a SystemException
 * when an item lacks the count fields or is not an object at all.
 */
package com.renlera.wuliaotu.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renlera.wuliaotu.SystemException;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

/** constractList on replies shaped like the server's (org.json comes from android-all). */
public class BeansTest {

	/**
	 * A picture whose id is a JSON number and whose user id is a string, with no isfavorite field.
	 */
	private static final String PIC = "{\"id\":12,\"content\":\"猫\",\"commentSize\":3,\"favoriteSize\":4,"
			+ "\"likeSize\":5,\"dislikeSize\":6,\"addTime\":\"2014-05-01 10:00:00\",\"width\":400,\"height\":300,"
			+ "\"img\":\"http://img.example/p/12.jpg\",\"user\":{\"id\":\"2\",\"nickname\":\"鲍勃\",\"photo\":\"bob.png\"}}";

	@Test
	public void picsWithNestedUser() throws Exception {
		List<PicBean> pics = PicBean.constractList(new JSONArray("[" + PIC + "]"));
		assertEquals(1, pics.size());
		PicBean p = pics.get(0);
		// The numeric id 12 is expected back as the string "12".
		assertEquals("12", p.getId());
		assertEquals(3 + 4 + 5 + 6, p.getCommentSize() + p.getFavoriteSize() + p.getLikeSize() + p.getDislikeSize());
		assertEquals(400, p.getWidth());
		assertEquals(300, p.getHeight());
		assertEquals("http://img.example/p/12.jpg", p.getImg());
		// The JSON carries no isfavorite, and "0" is expected.
		assertEquals("0", p.getIsfavorite());
		assertEquals("2", p.getUser().getId());
		assertEquals("鲍勃", p.getUser().getNickname());
		assertEquals("bob.png", p.getUser().getPhoto());
	}

	@Test
	public void commentsWithTheirPicture() throws Exception {
		// The second comment has no pic field, and its user has only an id, yet it is still
		// expected to parse, with a null picture.
		List<CommentBean> comments = CommentBean.constractList(new JSONArray("[{\"content\":\"好看\","
				+ "\"addTime\":\"2014-05-02 09:00:00\",\"user\":{\"id\":\"1\",\"nickname\":\"爱丽丝\",\"photo\":\"alice.png\"},"
				+ "\"pic\":" + PIC + "},{\"content\":\"x\",\"addTime\":\"t\",\"user\":{\"id\":\"3\"}}]"));
		assertEquals(2, comments.size());
		CommentBean c = comments.get(0);
		assertEquals("好看", c.getContent());
		assertEquals("爱丽丝", c.getUser().getNickname());
		assertEquals("12", c.getPic().getId());
		assertEquals("鲍勃", c.getPic().getUser().getNickname());
		assertNull(comments.get(1).getPic());
	}

	@Test(expected = SystemException.class)
	public void badPicJson() throws Exception {
		// This item has none of the count, size or time fields, and parsing it is expected to
		// throw SystemException.
		PicBean.constractList(new JSONArray("[{\"id\":\"1\",\"content\":\"no counts\"}]"));
	}

	@Test(expected = SystemException.class)
	public void badCommentJson() throws Exception {
		// The array's only element is a string, so it cannot be read as an object.
		CommentBean.constractList(new JSONArray("[\"not an object\"]"));
	}

}
