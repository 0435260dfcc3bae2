/*
 * Stand-in for part of the Umeng social SDK, which no package registry serves. Written only from
 * the calls in src/main/java/com/umeng/socialize/c/c.java and h.java, with just the members they use.
 */
package com.umeng.socialize.bean;

/**
 * A platform a comment is synced to, and the user's id there.
 */
public class SNSPair {

	public String paltform;
	public String usid;

	public SNSPair(String paltform, String usid) {
		this.paltform = paltform;
		this.usid = usid;
	}

}
