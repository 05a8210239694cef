/*
 * Checked exception for system-level failures, carrying only a message.
 */
package com.allenor.fw.exception;

/**
 * 系统异常
 */
public class SysException extends Exception {

	public SysException(String message) {
		super(message);
	}
}
