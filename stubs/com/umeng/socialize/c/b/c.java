/*
 * Stand-in for part of the Umeng social SDK, which no package registry serves. Written only from
 * the calls in src/main/java/com/umeng/socialize/c/c.java and h.java, with just the members they use.
 */
package com.umeng.socialize.c.b;

/**
 * Parameter names of the requests.
 */
public class c {

	/** A comment's text. */
	public static final String s = "text";
	/** A comment's location. */
	public static final String t = "location";
	/** A comment's signature. */
	public static final String x = "signature";

}
