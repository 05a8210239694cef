/*
 * Stores a group's string fields in one Redis hash whose key is the group name, borrowing a Jedis
 * connection from RedisConfig for each call and returning it in a finally block. A positive
 * timeout is a millisecond expiry on the whole hash. Redis can only expire a key that exists, so
 * writes apply the expiry again once the hash has been created.
 */
package com.allenor.cache.redis;

import com.allenor.cache.IFCache;

import redis.clients.jedis.Jedis;

public class RedisCache implements IFCache {
	private String group = "";
	private String dataSource = RedisConfig.DEFAULT_DATA_SOURCE;
	private long timeout = 0;
	
	/**
	 * 使用redis hash结构
	 * @param group
	 * @param timeout
	 */
	public RedisCache(String group, int timeout){
		this.group = group;
		if(timeout > 0){
			this.setGroupTimeout(timeout);
		}
	}
	/***
	 * 传入自定义数据源实例
	 * @param dataSource 数据源
	 * @param group
	 * @param timeout
	 * @return
	 */
	public static RedisCache getInstanceByDataSource(String dataSource,String group, int timeout){
		// The cache is built without a timeout so the expiry is set only after dataSource is
		// replaced, and therefore against the chosen source.
		RedisCache redisCache = new RedisCache(group);
		redisCache.dataSource = dataSource;
		if(timeout > 0){
			redisCache.setGroupTimeout(timeout);
		}
		return redisCache;
		
	}
	
	public RedisCache(String group){
		this(group, 0);
	}
	public RedisCache(){
		this("all_none_group");
	}
	
	private void setGroupTimeout(long timeout){
		this.timeout = timeout;
		Jedis jedis = RedisConfig.getJedis(this.dataSource);
		try{
			// pexpire does nothing while the hash does not exist yet, which is why set and inc go
			// through expireNewGroup.
			jedis.pexpire(group, timeout);
		}finally {
			RedisConfig.returnJedis(jedis);
		}
		
	}
	
	/**
	 * 新的组在第一次写入后才存在，这时设置组的过期时间
	 * @param jedis
	 */
	private void expireNewGroup(Jedis jedis){
		// pttl gives -1 for an existing key with no expiry and -2 for a missing key. Only a hash
		// that exists without an expiry, such as one just created by this write, gets the timeout,
		// so an expiry already running is not reset.
		if(timeout > 0 && jedis.pttl(group) == -1){
			jedis.pexpire(group, timeout);
		}
	}
	
	public boolean containsKey(String key) {
		Jedis jedis = RedisConfig.getJedis(this.dataSource);
		try{
			return jedis.hexists(group, key);
		}finally {
			RedisConfig.returnJedis(jedis);
		}
	}

	public void set(String key, String value){
		Jedis jedis = RedisConfig.getJedis(this.dataSource);
		try{
			jedis.hset(group, key, value);
			expireNewGroup(jedis);
		}finally {
			RedisConfig.returnJedis(jedis);
		}
	}

	public String get(String key) {
		Jedis jedis = RedisConfig.getJedis(this.dataSource);
		try{
			return jedis.hget(group, key);
		}finally {
			RedisConfig.returnJedis(jedis);
		}
	}

	@Override
	public void del(String key) {
		Jedis jedis = RedisConfig.getJedis(this.dataSource);
		try{
			jedis.hdel(group, key);
		}finally {
			RedisConfig.returnJedis(jedis);
		}
	}

	@Override
	public void clear() {
		Jedis jedis = RedisConfig.getJedis(this.dataSource);
		try{
			// Removing the hash key drops every field of the group and its expiry together.
			jedis.del(group);
		}finally {
			RedisConfig.returnJedis(jedis);
		}
	}

	public long inc(String key) {
		return inc(key, 1L);
	}

	public long inc(String key, long step) {
		Jedis jedis = RedisConfig.getJedis(this.dataSource);
		try{
			// hincrBy counts a missing field as 0, so the first inc(key) on a new field returns 1.
			long result = jedis.hincrBy(group, key, step);
			expireNewGroup(jedis);
			return result;
		}finally {
			RedisConfig.returnJedis(jedis);
		}
	}
	
	public static void main(String[] args) {

        RedisCache redisCache = new RedisCache( "hello", 1);
        redisCache.set("lala", "hehe");
    }
}
