package com.renlera.wuliaotu.bean;

import com.renlera.wuliaotu.SystemException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广点击记录，推广服务器 click/app 返回的 clicks 数组的一项：
 * 手机型号 model、点击时间 addTime、激活时间 activateTime（还没激活时为空串）。
 */
public class RecordBean {

	private String model;
	private String addTime;
	private String activateTime;

	public RecordBean() {
	}

	/**
	 * 由服务器返回的 clicks 数组生成列表。
	 *
	 * @throws SystemException 数组的内容不是点击记录的 JSON
	 */
	public static List<RecordBean> constractList(JSONArray array) throws SystemException {
		List<RecordBean> list = new ArrayList<RecordBean>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				RecordBean bean = new RecordBean();
				// model and addTime are required; a missing one fails the whole list.
				bean.model = json.getString("model");
				bean.addTime = json.getString("addTime");
				// isNull is checked first so that a JSON null is not read as text; both missing
				// and null become "".
				bean.activateTime = json.isNull("activateTime") ? "" : json.getString("activateTime");
				list.add(bean);
			}
		} catch (JSONException e) {
			throw new SystemException(e);
		}
		return list;
	}

	public String getModel() {
		return model;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getActivateTime() {
		return activateTime;
	}

}
