/*
 * Stand-in for part of the Umeng social SDK, which no package registry serves. Written only from
 * the calls in src/main/java/com/umeng/socialize/c/c.java and h.java, with just the members they use.
 */
package com.umeng.socialize.common;

import android.content.Context;

public class m {

	/** The app's id for the service: the application's package name (no key is configured). */
	public static String a(Context context) {
		return context.getPackageName();
	}

}
