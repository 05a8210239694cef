/*
 * Wraps the UserManagedCache that EhcacheGroup creates for a named group and exposes string set,
 * get, delete, clear and contains calls on it. Each key is upper-cased before use, so "abc" and
 * "ABC" reach the same entry.
 */
package com.allenor.cache.ehcache;

import com.allenor.cache.IFCache;

import org.ehcache.UserManagedCache;

public class Ehcache implements IFCache {
	UserManagedCache cache;
	String group;
	public Ehcache(String group){
		// Delegates with a timeout of 0.
		this(group, 0);
	}
	
	public Ehcache(String group, int timeout){
		this.group = group;
		this.cache = EhcacheGroup.getInstance().create(group, timeout);
	}

	public void set(String key, String value) {
		cache.put(getOverKey(key), value);
	}

	public String get(String key) {
		return (String) cache.get(getOverKey(key));
	}

	public void del(String key) {
		cache.remove(getOverKey(key));
	}

	public void clear() {
		cache.clear();
	}
	
	public boolean containsKey(String key){
		return cache.containsKey(getOverKey(key));
	}
	
	private String getOverKey(String key){
		return key.toUpperCase();
	}
}
