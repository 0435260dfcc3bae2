/*
 * Describes a POST comment request. a() joins "/comment/add/", the value m.a returns for the
 * stored context, and the entity key, each followed by "/". a(Map) fills the caller's map with the
 * comment text, the location and signature when present, the attached media, and an "sns" object
 * pairing platforms with user ids.
 */
package com.umeng.socialize.c;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.socialize.bean.SNSPair;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.c.a.b;
import com.umeng.socialize.media.UMediaObject;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class c extends b {
	
	private static final String g = "/comment/add/";
	private static final int h = 5;
	private UMComment i;
	private SocializeEntity j;
	private SNSPair[] k;

	public c(Context context, SocializeEntity entity, UMComment comment,SNSPair[] snsPairs) {
		super(context, "", com.umeng.socialize.c.a.e.class, entity,
				h, b.b_2.POST);
		// a() reads c_3, so it must hold the context before a path is built.
		this.c_3 = context;
		this.i = comment;
		this.j = entity;
		this.k = snsPairs;
	}

	@Override
	protected String a() {
		StringBuilder builder = new StringBuilder();
		builder.append(g);
		builder.append(com.umeng.socialize.common.m.a(this.c_3));
		builder.append("/");
		builder.append(j.entityKey);
		builder.append("/");
		return builder.toString();
	}

	@Override
	protected Map<String, Object> a(Map<String, Object> params) {
		params.put(com.umeng.socialize.c.b.c.s, i.text);
		if (i.location != null) {
			params.put(com.umeng.socialize.c.b.c.t, i.location.toString());
		}
		if (!TextUtils.isEmpty(i.signature)){
			params.put(com.umeng.socialize.c.b.c.x, i.signature);
		}
		
		// 附加评论中的媒体
		UMediaObject mediaObject = i.getMedia();
		if (mediaObject != null) {
			a(mediaObject, params);
		}
		//评论同步到其他社交平台
		if (k != null && k.length>0){
			JSONObject snsJson = new JSONObject();
			try {
				for(SNSPair pair : k){
					if (pair!=null){
						snsJson.put(pair.paltform.toString(), pair.usid);
					}
				}
				// An empty JSONObject prints as "{}", length 2, so "sns" is sent only when at
				// least one non-null pair was added; a repeated platform keeps its last usid.
				if (snsJson.toString().length() > 2) {
					params.put("sns", snsJson.toString());
				}
			} catch (JSONException e) {
			}
		}
		
		return params;
	}
	
	
}
