/*
 * Keeps session strings in one process-wide Cache named "session" with ENV_BUBU.SESSION_TIMEOUT;
 * put, get and remove pass straight to its set, get and del.
 */
package com.allenor.session;

import com.allenor.ENV_BUBU;
import com.allenor.cache.Cache;

/**
 * 基于缓存的session存储，全局单例
 */
public class BubuSession {

	Cache cache = new Cache("session", ENV_BUBU.SESSION_TIMEOUT);

	// ================================ 以下为线程安全的单例 ====================================
	/**
	 * 单例的内部类，保证延迟且线程安全的初始化
	 */
	private static class Holder {
		/**
		 * 单例句柄
		 */
		private static final BubuSession INSTANCE = new BubuSession();
	}

	/**
	 * 私有化构造方法防止直接new出一个
	 */
	private BubuSession() {
	}

	/**
	 * Holder is loaded only on this first call, so the instance and its cache are built lazily,
	 * exactly once.
	 */
	public static final BubuSession getInstance() {
		return Holder.INSTANCE;
	}

	// ================================ 以上为线程安全的单例 ====================================

	public void put(String key, String value) {
		cache.set(key, value);
	}

	public String get(String key) {
		return cache.get(key);
	}

	public void remove(String key) {
		cache.del(key);
	}
}
