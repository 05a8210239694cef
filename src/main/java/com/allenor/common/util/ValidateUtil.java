/*
 * Collects validation messages in the order they were added; hasError turns true after the first
 * one, and getErrors returns the live list.
 */
package com.allenor.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 校验错误的收集器
 */
public class ValidateUtil {

	List<String> errors = new ArrayList<String>();

	public void addError(String msg) {
		errors.add(msg);
	}

	public boolean hasError() {
		return !errors.isEmpty();
	}

	public List<String> getErrors() {
		return errors;
	}
}
