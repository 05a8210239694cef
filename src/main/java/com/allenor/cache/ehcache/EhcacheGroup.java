/*
 * Keeps one process-wide map from group name to a UserManagedCache. The cache is built through
 * EhcacheConfig the first time a group is requested, and the same instance is returned after that;
 * create is synchronized, so concurrent first calls for a group share one cache.
 */
package com.allenor.cache.ehcache;

import com.allenor.fw.log.Log;

import java.util.HashMap;

import org.ehcache.UserManagedCache;

public class EhcacheGroup {
	HashMap cacheGroupMap = new HashMap();

	Log log = new Log(EhcacheGroup.class);

	private static class Holder {
		private final static EhcacheGroup INSTANCE = new EhcacheGroup();
	}

	private EhcacheGroup() {
	}

	public static final EhcacheGroup getInstance() {
		return Holder.INSTANCE;
	}

	public synchronized UserManagedCache create(String group, int timeout) {
		UserManagedCache cache;
		// Upper-casing makes group names case-insensitive: "orders" and "ORDERS" get the same
		// cache.
		group = group.toUpperCase();
		log.apiDebug("CACHE", "[Create EhcacheGroup] {} | [timeout] : {}", group, timeout);

		// The timeout only matters when the cache is first created; later calls return the
		// existing cache whatever timeout they pass.
		if (cacheGroupMap.containsKey(group)) {
			cache = (UserManagedCache)cacheGroupMap.get(group);
		} else {
			if (timeout > 0) {
				cache = EhcacheConfig.getInstance().getCacheConfig(timeout);
			} else {
				cache = EhcacheConfig.getInstance().getCacheConfig();
			}

			cacheGroupMap.put(group, cache);
		}

		return cache;
	}
}
