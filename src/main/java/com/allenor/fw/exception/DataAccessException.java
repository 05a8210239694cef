/*
 * Checked exception for data-access failures, carrying a message and its cause.
 */
package com.allenor.fw.exception;

/**
 * 数据访问异常
 */
public class DataAccessException extends Exception {

	public DataAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
