/*
 * Builds "<model>/<method>.json" URLs and posts form parameters through one shared HttpClient,
 * returning the response body as a JSONObject. call targets BASE_URL, while generate and save
 * target APPS_URL and behave identically. publish sends a token and content to pic/save.json, as a
 * multipart request when a file is given.
 */
package com.renlera.wuliaotu.helper;

import com.renlera.wuliaotu.SystemException;
import com.renlera.wuliaotu.internet.HttpClient;
import com.renlera.wuliaotu.internet.PostParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BusinessHelper {
	
	/**
	 * Read once when the class loads. Paths are appended with no separator, so the value needs its
	 * trailing slash: for example, model "pic" and method "save" give BASE_URL + "pic/save.json".
	 */
	protected static final String BASE_URL = System.getProperty("wuliaotu.api.url", "https://api.pictures.example/");
	// Host of the apps/promotion API used by generate and save; read once, like BASE_URL.
	protected static final String APPS_URL = System.getProperty("wuliaotu.apps.url", "https://api.apps.example/");

	protected HttpClient httpClient = new HttpClient();

	public JSONObject call(String model, String method , List<PostParameter> params) throws SystemException {
		String url = BASE_URL + model + "/" + method + ".json";
		// A null params list fails here with NullPointerException before any request is sent.
		return httpClient.post(url, params.toArray(new PostParameter[params.size()])).asJSONObject();
	}

	public JSONObject generate(String model, String method , List<PostParameter> params) throws SystemException {
		return httpClient.post(APPS_URL + model + "/" + method + ".json", params.toArray(new PostParameter[params.size()])).asJSONObject();
	}

	public JSONObject save(String model, String method , List<PostParameter> params) throws SystemException {
		return httpClient.post(APPS_URL + model + "/" + method + ".json", params.toArray(new PostParameter[params.size()])).asJSONObject();
	}

	public JSONObject publish(String accessToken , String content, File file) throws SystemException {
		String url = BASE_URL + "pic/save.json";
		List<PostParameter> params = new ArrayList<PostParameter>();
		params.add(new PostParameter("accessToken", accessToken));
		params.add(new PostParameter("pic.content", content));
		if (file != null) {
			// With a file, the request goes out as multipart, with the file under the field name
			// "file" alongside the two text parameters.
			return httpClient.multPartURL("file",
					url, params.toArray(new PostParameter[params.size()]),
					file).asJSONObject();
		} else {
			return httpClient.post(url,
				params.toArray(new PostParameter[params.size()])).asJSONObject();
		}
	}
	
	
}
