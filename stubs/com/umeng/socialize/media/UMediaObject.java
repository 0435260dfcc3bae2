/*
 * Stand-in for part of the Umeng social SDK, which no package registry serves. Written only from
 * the calls in src/main/java/com/umeng/socialize/c/c.java and h.java, with just the members they use.
 */
package com.umeng.socialize.media;

/**
 * Media attached to a comment: its type (e.g. "image") and its url.
 */
public class UMediaObject {

	public String type;
	public String url;

	public UMediaObject(String type, String url) {
		this.type = type;
		this.url = url;
	}

}
