/*
 * Stand-in for part of the Umeng social SDK, which no package registry serves. Written only from
 * the calls in src/main/java/com/umeng/socialize/c/c.java and h.java, with just the members they use.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

/**
 * A comment: text, optional location (sent as its toString) and signature, optional media.
 */
public class UMComment {

	public String text;
	public String location;
	public String signature;
	private UMediaObject media;

	public UMediaObject getMedia() {
		return media;
	}

	public void setMedia(UMediaObject media) {
		this.media = media;
	}

}
