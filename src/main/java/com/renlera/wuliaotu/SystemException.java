package com.renlera.wuliaotu;

/**
 * 访问服务器或解析返回数据失败时抛出的异常。
 * Checked, so every task that calls BusinessHelper or a bean's constractList has to handle it.
 */
public class SystemException extends Exception {

	private static final long serialVersionUID = 1L;

	public SystemException(String message) {
		super(message);
	}

	/**
	 * Wraps a lower-level failure so its stack trace stays reachable through getCause.
	 */
	public SystemException(Throwable cause) {
		super(cause);
	}

	public SystemException(String message, Throwable cause) {
		super(message, cause);
	}
}
