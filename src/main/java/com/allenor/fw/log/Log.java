/*
 * Wraps an SLF4J logger. When the current thread has a debug id in MDC, it also appends each
 * formatted debug, error and apiInfo line to the BubuSession entry under that id. setDebugOut
 * starts this per thread, and clearing MDC ends it. A thread-local flag stops log lines produced
 * while writing the session from being written back into it.
 */
package com.allenor.fw.log;

import com.allenor.session.BubuSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.slf4j.helpers.MessageFormatter;

/**
 * 日志工具，调试模式下同时把日志输出到BubuSession
 */
public class Log {

	/**
	 * MDC中保存调试输出的session id，MDC.clear()后结束调试输出
	 */
	private static final String DEBUG_OUT_KEY = "bubuDebugOut";

	/**
	 * 正在写调试输出，防止写session时的日志再次写入自身
	 */
	private static final ThreadLocal<Boolean> WRITING = new ThreadLocal<Boolean>();

	Logger logger;

	public Log(Class clazz) {
		logger = LoggerFactory.getLogger(clazz);
	}

	/**
	 * 开启当前线程的调试输出，此后的日志追加到BubuSession的id项
	 * @param id 调试的session id
	 */
	public void setDebugOut(String id) {
		MDC.put(DEBUG_OUT_KEY, id);
	}

	public void debug(String format, Object... args) {
		logger.debug(format, args);
		debugOut(format, args);
	}

	public void error(String format, Object... args) {
		logger.error(format, args);
		debugOut(format, args);
	}

	public void apiDebug(String api, String format, Object... args) {
		debug(format, args);
	}

	public void apiInfo(String api, String format, Object... args) {
		logger.info(format, args);
		debugOut(format, args);
	}

	/**
	 * 调试模式下把格式化后的日志追加到BubuSession
	 */
	private void debugOut(String format, Object[] args) {
		String id = MDC.get(DEBUG_OUT_KEY);
		// The WRITING check blocks re-entry: a log call made inside the session write returns here
		// instead of recursing.
		if (null == id || Boolean.TRUE.equals(WRITING.get())) {
			return;
		}
		WRITING.set(Boolean.TRUE);
		try {
			// session正在创建时（创建过程中的日志）为null
			BubuSession session = BubuSession.getInstance();
			if (null == session) {
				return;
			}
			// Fills the {} placeholders the way SLF4J does: format "a {} b" with args [1] gives "a
			// 1 b".
			String line = MessageFormatter.arrayFormat(format, args).getMessage();
			String old = session.get(id);
			// Each line is appended to the existing text with a trailing newline, so the entry
			// grows into the full debug transcript.
			session.put(id, (null == old ? "" : old) + line + "\n");
		} finally {
			// Clearing the flag in finally resets it even on the early return for a null session
			// or on an exception.
			WRITING.remove();
		}
	}
}
