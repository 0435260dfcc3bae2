/*
 * Posts a like-state update: a() builds "/like/update/", the value m.a gives for the context, then
 * the entity key and "/", and a(Map) adds the status as "st".
 */
package com.umeng.socialize.c;

import android.content.Context;

import com.umeng.socialize.bean.LIKESTATUS;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.c.a.b;

import java.util.Map;

public class h extends b{

	private static final String g = "/like/update/";
	private static final int h = 6;
	private LIKESTATUS i;//是否已赞的标记
	private SocializeEntity j;

	public h(Context context, SocializeEntity entity,LIKESTATUS status) {
		super(context, "",com.umeng.socialize.c.a.e.class,entity, h, b.b_2.POST);
		this.c_3 = context;
		this.i = status;
		this.j = entity;
	}

	@Override
	protected Map<String, Object> a(
			Map<String, Object> params) {
		// The status's text must parse as a decimal integer, or parseInt throws
		// NumberFormatException.
		params.put("st", Integer.parseInt(i.toString()));
		return params;
	}

	@Override
	protected String a() {
		StringBuilder builder = new StringBuilder();
		builder.append(g);
		builder.append(com.umeng.socialize.common.m.a(this.c_3));
		builder.append("/");
		builder.append(j.entityKey +"/");
		return builder.toString();
	}

}
