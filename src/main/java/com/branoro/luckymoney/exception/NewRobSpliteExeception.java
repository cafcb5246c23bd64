/*
 * Unchecked exception for a failed rob or split step; it keeps the underlying cause.
 */
package com.branoro.luckymoney.exception;

/**
 * RobSplit失败异常
 */
public class NewRobSpliteExeception extends RuntimeException {
	private static final long serialVersionUID = 8333196964346118141L;

	public NewRobSpliteExeception(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
