/*
 * Stand-in for part of the Umeng social SDK, which no package registry serves. Written only from
 * the calls in src/main/java/com/umeng/socialize/c/c.java and h.java, with just the members they use.
 */
package com.umeng.socialize.bean;

/**
 * Like status; toString() is the number a request sends.
 */
public enum LIKESTATUS {

	LIKE("1"), UNLIKE("0");

	private final String number;

	private LIKESTATUS(String number) {
		this.number = number;
	}

	@Override
	public String toString() {
		return number;
	}

}
