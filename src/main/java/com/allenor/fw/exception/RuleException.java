/*
 * Checked exception carrying a list of rule-error messages. getMessage joins them with commas, so
 * an empty or null list gives an empty message.
 */
package com.allenor.fw.exception;

import com.allenor.common.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务规则异常，带有校验错误集合
 */
public class RuleException extends Exception {

	List<String> errColl = new ArrayList<String>();

	public RuleException() {
		super();
	}

	public List<String> getErrColl() {
		return errColl;
	}

	public void setErrColl(List<String> errColl) {
		this.errColl = errColl;
	}

	@Override
	public String getMessage() {
		return StrUtil.strCollToStr(errColl, ",");
	}
}
