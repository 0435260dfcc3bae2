package com.renlera.wuliaotu.bean;

import java.io.Serializable;

/**
 * 用户，服务器 JSON 中的 user {id, nickname, photo}。
 * PicBean 带着它放进 Intent，所以要可序列化；无参构造给 fastjson 和数据库读取用。
 */
public class UserBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String nickname;
	/** 头像文件名，界面拼在头像主机地址后面 */
	private String photo;

	public UserBean() {
	}

	/**
	 * When PicBean builds it, nickname and photo can be "" but are not null.
	 */
	public UserBean(String id, String nickname, String photo) {
		this.id = id;
		this.nickname = nickname;
		this.photo = photo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

}
