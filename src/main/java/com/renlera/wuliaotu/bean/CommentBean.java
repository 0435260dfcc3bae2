package com.renlera.wuliaotu.bean;

import com.renlera.wuliaotu.SystemException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论，服务器 JSON 中 comments（或 comment/mine 的 pics）数组的一项：
 * content、addTime、发表人 user，以及评论所属的图片 pic（按用户查的评论才带）。
 */
public class CommentBean {

	private String content;
	private String addTime;
	private UserBean user;
	private PicBean pic;

	public CommentBean() {
	}

	/**
	 * 由服务器返回的评论数组生成列表；没有 user 或 pic 的评论，对应字段为 null。
	 *
	 * @throws SystemException 数组的内容不是评论的 JSON
	 */
	public static List<CommentBean> constractList(JSONArray array) throws SystemException {
		// An empty array gives an empty list; one bad item fails the whole list.
		List<CommentBean> list = new ArrayList<CommentBean>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				CommentBean bean = new CommentBean();
				// content and addTime are required; a missing one throws and becomes
				// SystemException.
				bean.content = json.getString("content");
				bean.addTime = json.getString("addTime");
				// isNull is true both for a missing key and for JSON null, so either one leaves
				// the field null.
				if (!json.isNull("user")) {
					bean.user = PicBean.constractUser(json.getJSONObject("user"));
				}
				if (!json.isNull("pic")) {
					bean.pic = PicBean.constract(json.getJSONObject("pic"));
				}
				list.add(bean);
			}
		} catch (JSONException e) {
			throw new SystemException(e);
		}
		return list;
	}

	public String getContent() {
		return content;
	}

	public String getAddTime() {
		return addTime;
	}

	public UserBean getUser() {
		return user;
	}

	public PicBean getPic() {
		return pic;
	}

	public void setPic(PicBean pic) {
		this.pic = pic;
	}

}
