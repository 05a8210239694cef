/*
 * Builds String-to-String Ehcache user-managed caches, either without expiry or with a
 * time-to-idle expiry given in seconds, through one lazily created shared instance. The caller
 * owns each returned cache and releases it with close. The main method puts and reads one entry,
 * then stores 1000 more.
 */
package com.allenor.cache.ehcache;

import java.util.concurrent.TimeUnit;

import org.ehcache.UserManagedCache;
import org.ehcache.config.builders.UserManagedCacheBuilder;
import org.ehcache.expiry.Duration;
import org.ehcache.expiry.Expirations;

/**
 * Ehcache 配置类
 */
public class EhcacheConfig {
	
	/**
	 * The holder class is loaded only on the first getInstance call, so the instance is created
	 * lazily and the JVM's class initialization keeps that creation thread-safe.
	 */
	private static class Holder{
		private final static EhcacheConfig INSTANCE = new EhcacheConfig();
	}
	
	private EhcacheConfig(){}
	
	public static final EhcacheConfig getInstance(){
		return Holder.INSTANCE;
	}
	
	public UserManagedCache<String, String> getCacheConfig(){
		  UserManagedCache<String, String> userManagedCache = UserManagedCacheBuilder.newUserManagedCacheBuilder(String.class, String.class).build();
		  // A user-managed cache must be initialized before it can be used.
		  userManagedCache.init();
		  return userManagedCache;
	}
	
	public UserManagedCache<String, String> getCacheConfig(long time){
		  // An entry expires after time seconds without access; for example, time 60 drops an
		  // entry left untouched for one minute.
		  UserManagedCache<String, String> userManagedCache = UserManagedCacheBuilder.newUserManagedCacheBuilder(String.class, String.class)
                  										.withExpiry(Expirations.timeToIdleExpiration(Duration.of(time, TimeUnit.SECONDS)))
                                                        .build();
		  userManagedCache.init();
		  return userManagedCache;
	}
	
	public void close(UserManagedCache cache){
		cache.close();
	}
	
	public static void main(String[] args) {
		UserManagedCache cache = EhcacheConfig.getInstance().getCacheConfig();
		cache.put("ccc", "8888");
		System.err.println("cache: " + cache.get("ccc"));
		
		for(int i=0; i<1000; i++){
			cache.put("i:" +  i, String.valueOf(i));
		}
		
		System.err.println("xxx: " + cache.get("i:999"));
	}
}
