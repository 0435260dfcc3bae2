package com.renlera.wuliaotu.internet;

/**
 * 一个表单字段：名称和值。An int value is sent as its decimal text; a null value as an empty field.
 */
public class PostParameter {
	private String name;
	private String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Negative numbers keep their sign; for example, -3 is sent as "-3".
	 */
	public PostParameter(String name, int value) {
		this(name, String.valueOf(value));
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
