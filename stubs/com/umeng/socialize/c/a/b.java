/*
 * Stand-in for part of the Umeng social SDK, which no package registry serves. Written only from
 * the calls in src/main/java/com/umeng/socialize/c/c.java and h.java, with just the members they use.
 */
package com.umeng.socialize.c.a;

import android.content.Context;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.media.UMediaObject;

import java.util.Map;

/**
 * Base of a request about one entity: a subclass gives the path (a()) and fills the parameters
 * (a(Map)).
 */
public abstract class b {

	/** Parameter names of a comment's media. */
	public static final String MEDIA_TYPE = "media_type";
	public static final String MEDIA_URL = "media_url";

	/** HTTP method of the request. */
	public enum b_2 {
		POST, GET
	}

	protected Context c_3;
	protected String url;
	protected Class<?> responseClass;
	protected SocializeEntity entity;
	protected int requestType;
	protected b_2 method;

	public b(Context context, String url, Class<?> responseClass, SocializeEntity entity,
			int requestType, b_2 method) {
		this.c_3 = context;
		this.url = url;
		this.responseClass = responseClass;
		this.entity = entity;
		this.requestType = requestType;
		this.method = method;
	}

	/** The request's path. */
	protected abstract String a();

	/** Adds the request's parameters to params and returns it. */
	protected abstract Map<String, Object> a(Map<String, Object> params);

	/** Adds a comment's media to the parameters: its type and its url. */
	protected void a(UMediaObject media, Map<String, Object> params) {
		if (media == null) {
			return;
		}
		params.put(MEDIA_TYPE, media.type);
		params.put(MEDIA_URL, media.url);
	}

}
