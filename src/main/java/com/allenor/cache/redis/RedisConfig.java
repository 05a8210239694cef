/*
 * Keeps Jedis connection pools in a static concurrent map keyed by data-source name. The static
 * initializer runs once and fills it with a single pool under "default" that points at the local
 * host. Callers borrow a connection with getJedis and give it back with returnJedis.
 */
package com.allenor.cache.redis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisConfig {

	private static String REDIS_HOST = "127.0.0.1";
	private static Map<String, JedisPool> poolConfigMap = new ConcurrentHashMap<String, JedisPool>();
	public static String DEFAULT_DATA_SOURCE = "default"; 
	
	static {
		init();
	}
	
	private static void init(){
		JedisPoolConfig config = new JedisPoolConfig();
		//控制一个pool最多有多少个状态为idle的jedis实例
		config.setMaxIdle(1000);
		//最小空闲连接数
		config.setMinIdle(0);
		
		// An idle connection becomes evictable after 60*5*1000 = 300000 ms. Each eviction run,
		// every 60000 ms, examines 3 connections.
		config.setMinEvictableIdleTimeMillis(60 * 5 * 1000L);
		//该值只有在timeBetweenEvictionRunsMillis大于0时才有意义
		config.setSoftMinEvictableIdleTimeMillis(-1L);
		config.setNumTestsPerEvictionRun(3);
		//在获得连接的时候不检查是否有效
		config.setTestOnBorrow(false);
		//在返回连接的时候不检查是否有效
		config.setTestOnReturn(false);
		//关闭空闲连接检测
	    config.setTestWhileIdle(false);
	    //空闲连接检查的周期（毫秒）
	    config.setTimeBetweenEvictionRunsMillis(60000L);
	    
	    JedisPool pool = new JedisPool(config, REDIS_HOST);
		poolConfigMap.put(DEFAULT_DATA_SOURCE, pool);
		
	}

	
	public static Jedis getJedis(){
		return getJedis(DEFAULT_DATA_SOURCE);
	}
	
	public static Jedis getJedis(String dataSource){
		JedisPool pool = poolConfigMap.get(dataSource);
		// An unknown data-source name fails with a RuntimeException instead of returning null.
		if(null == pool){
			throw new RuntimeException("cannot has " + dataSource + " redis datasource");
		}
		
		return pool.getResource();
	}
	
	
	public static void returnJedis(Jedis jedis) {
		// A null is ignored, so the result of a failed borrow can still be passed in. Closing a
		// pooled Jedis returns it to its pool.
		if(null != jedis)
			jedis.close();
	}
}
