/*
 * Stand-in for part of the Umeng social SDK, which no package registry serves. Written only from
 * the calls in src/main/java/com/umeng/socialize/c/c.java and h.java, with just the members they use.
 */
package com.umeng.socialize.c.a;

/**
 * The response type a request hands to its base class (b); nothing reads it here.
 */
public class e {
}
