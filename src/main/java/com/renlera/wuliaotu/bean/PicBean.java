package com.renlera.wuliaotu.bean;

import com.renlera.wuliaotu.SystemException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片，服务器 JSON 中的 pic。在 Intent 里传递（"picBean"），也由 fastjson 的
 * JSON.parseObject 读取，所以可序列化，并有无参构造和每个字段的 getter/setter。
 * 计数和宽高是 int，界面要在上面加减、算比例；isfavorite 是 "0"/"1"。
 */
public class PicBean implements Serializable {

	/**
	 * Kept fixed; changing it makes earlier serialized PicBean data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private int commentSize;
	private int favoriteSize;
	private int likeSize;
	private int dislikeSize;
	private String addTime;
	private UserBean user;
	private int width;
	private int height;
	/** 完整的图片地址，界面在后面加 "!middle.jpg" */
	private String img;
	private String isfavorite;

	public PicBean() {
	}

	/**
	 * 由服务器返回的 pics 数组生成列表。
	 *
	 * @throws SystemException 数组的内容不是图片的 JSON
	 */
	public static List<PicBean> constractList(JSONArray array) throws SystemException {
		List<PicBean> list = new ArrayList<PicBean>();
		try {
			for (int i = 0; i < array.length(); i++) {
				// Any item missing a required field fails the whole list.
				list.add(constract(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new SystemException(e);
		}
		return list;
	}

	/**
	 * 一张图片的 JSON；CommentBean 也用它读取评论所属的图片。
	 * 没有 isfavorite 时当作未收藏 "0"。
	 */
	static PicBean constract(JSONObject json) throws JSONException {
		PicBean bean = new PicBean();
		// Every key except isfavorite is required. getInt also accepts numeric strings, but any
		// other value throws.
		bean.setId(json.getString("id"));
		bean.setContent(json.getString("content"));
		bean.setCommentSize(json.getInt("commentSize"));
		bean.setFavoriteSize(json.getInt("favoriteSize"));
		bean.setLikeSize(json.getInt("likeSize"));
		bean.setDislikeSize(json.getInt("dislikeSize"));
		bean.setAddTime(json.getString("addTime"));
		// user must be an object here; unlike CommentBean, a null user throws.
		bean.setUser(constractUser(json.getJSONObject("user")));
		bean.setWidth(json.getInt("width"));
		bean.setHeight(json.getInt("height"));
		bean.setImg(json.getString("img"));
		bean.setIsfavorite(json.optString("isfavorite", "0"));
		return bean;
	}

	/**
	 * 嵌套的 user {id, nickname, photo}；没有昵称或头像时为空串。
	 */
	static UserBean constractUser(JSONObject json) throws JSONException {
		// Only id is required, so a user with just an id still builds.
		return new UserBean(json.getString("id"), json.optString("nickname"),
				json.optString("photo"));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCommentSize() {
		return commentSize;
	}

	public void setCommentSize(int commentSize) {
		this.commentSize = commentSize;
	}

	public int getFavoriteSize() {
		return favoriteSize;
	}

	public void setFavoriteSize(int favoriteSize) {
		this.favoriteSize = favoriteSize;
	}

	public int getLikeSize() {
		return likeSize;
	}

	public void setLikeSize(int likeSize) {
		this.likeSize = likeSize;
	}

	public int getDislikeSize() {
		return dislikeSize;
	}

	public void setDislikeSize(int dislikeSize) {
		this.dislikeSize = dislikeSize;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(String isfavorite) {
		this.isfavorite = isfavorite;
	}

}
