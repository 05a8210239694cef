/*
 * Produces sequence numbers by incrementing a key in Redis. The key joins the upper-cased table
 * and type with a colon and lives in a RedisCache for the data source and the SYS_SEQUENCE table.
 */
package com.allenor.common.util;

import com.allenor.cache.redis.RedisCache;

public class SeqNumberUseRedis extends SeqNumber {

	/**
	 * When the key is missing, the first increment adds SEQ_NUMBER_START (1000) instead of step.
	 */
	public long getNewSeqNum(String dataSource, String table, String type, int step) {
		if(!this.isExistSeqNum(dataSource, table, type)){
			step = SEQ_NUMBER_START;
		}
		
		// Timeout 0 is passed for the sequence table.
		RedisCache redisCache = RedisCache.getInstanceByDataSource(dataSource, SEQ_NUMBER_TABLE_NAME, 0);
		String key = this.convertToKey(table, type);
		long seq = redisCache.inc(key, step);
		
		return seq;	 
	}

	@Override	
	public long getNewSeqNum(String dataSource, String table, String type) {
		return getNewSeqNum(dataSource, table, type, 1);
	}

	@Override
	public long getNewSeqNum(String dataSource, String table) {
		return getNewSeqNum(dataSource, table, "");
	}

	/**
	 * 根据table和type生成redis key，使用大写
	 * @param table
	 * @param type
	 * @return
	 */
	private String convertToKey(String table, String type){
		String result = table.toUpperCase();
		// For example, table "order" and type "web" give the key "ORDER:WEB".
		result += ":" + type.toUpperCase();
		
		return result;
	}
	
	/**
	 * 判断某个序列号是否在redis中存在
	 * @param dataSource 数据源
	 * @param table
	 * @param type
	 * @return
	 */
	private boolean isExistSeqNum(String dataSource, String table, String type){
		String key = this.convertToKey(table, type);
		RedisCache redisCache = RedisCache.getInstanceByDataSource(dataSource, SEQ_NUMBER_TABLE_NAME, 0);
		
		return redisCache.containsKey(key);
	}
}
