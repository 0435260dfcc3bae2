package com.renlera.wuliaotu.bean;

import com.renlera.wuliaotu.SystemException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一期精选下载包，服务器 JSON 中 downloads 数组的一项。
 * 与数据库 DataBaseAdapter2 的列一样都是文本：byteSize、picSize 是数字的字符串，
 * downloaded 为 "0" 未下载、"1" 已下载，date 形如 "yyyy-MM-dd HH:mm:ss"。
 */
public class DownloadBean {

	private String id;
	private String date;
	private String byteSize;
	private String picSize;
	private String img;
	private String downloaded;

	public DownloadBean() {
	}

	/**
	 * 由服务器返回的 downloads 数组生成列表；没有 downloaded 时当作未下载 "0"。
	 *
	 * @throws SystemException 数组的内容不是下载包的 JSON
	 */
	public static List<DownloadBean> constractList(JSONArray array) throws SystemException {
		// An empty array gives an empty list; a failure in any item discards all of them.
		List<DownloadBean> list = new ArrayList<DownloadBean>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				DownloadBean bean = new DownloadBean();
				// Every key except downloaded is required. getString turns JSON numbers into text,
				// so byteSize or picSize sent as numbers still fit these String fields.
				bean.setId(json.getString("id"));
				bean.setDate(json.getString("date"));
				bean.setByteSize(json.getString("byteSize"));
				bean.setPicSize(json.getString("picSize"));
				bean.setImg(json.getString("img"));
				bean.setDownloaded(json.optString("downloaded", "0"));
				list.add(bean);
			}
		} catch (JSONException e) {
			throw new SystemException(e);
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getByteSize() {
		return byteSize;
	}

	public void setByteSize(String byteSize) {
		this.byteSize = byteSize;
	}

	public String getPicSize() {
		return picSize;
	}

	public void setPicSize(String picSize) {
		this.picSize = picSize;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(String downloaded) {
		this.downloaded = downloaded;
	}

}
