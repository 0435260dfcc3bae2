/*
 * Stand-in for part of the Umeng social SDK, which no package registry serves. Written only from
 * the calls in src/main/java/com/umeng/socialize/c/c.java and h.java, with just the members they use.
 */
package com.umeng.socialize.bean;

/**
 * The thing that is commented on or liked, named by its key.
 */
public class SocializeEntity {

	public String entityKey;

}
