/*
 * Covers the Redis cache, Redis and MySQL sequence numbers, and the config functions that read
 * them. Each test builds its group, table or type name from IDUtil.getID(), so runs do not share
 * state.
 */
package com.allenor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allenor.cache.redis.RedisCache;
import com.allenor.cache.redis.RedisConfig;
import com.allenor.fw.cmd.FunctionParseUtil;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class SeqNumberTest {

	@Test
	public void redisCacheKeepsAHashPerGroup() {
		RedisCache cache = new RedisCache("test:" + IDUtil.getID());
		cache.set("a", "1");
		assertEquals("1", cache.get("a"));
		assertTrue(cache.containsKey("a"));
		// inc adds to the stored value and returns the sum: 1 + 5 = 6.
		assertEquals(6, cache.inc("a", 5));
		cache.del("a");
		assertFalse(cache.containsKey("a"));
		cache.set("b", "2");
		// clear empties the whole group, so b is gone too.
		cache.clear();
		assertEquals(null, cache.get("b"));

		// 有过期时间的新组，第一次写入后开始计时
		String group = "test:" + IDUtil.getID();
		new RedisCache(group, 60000).set("a", "1");
		Jedis jedis = RedisConfig.getJedis();
		try {
			// A positive remaining time shows the expiry was set on the group key; the key is then
			// deleted by hand.
			assertTrue(jedis.pttl(group) > 0);
			jedis.del(group);
		} finally {
			// The Jedis connection is returned even when the assertion fails.
			RedisConfig.returnJedis(jedis);
		}
	}

	@Test
	public void redisSequenceStartsAtOneThousand() {
		String table = "T" + IDUtil.getID();
		SeqNumberUseRedis seq = new SeqNumberUseRedis();
		assertEquals(1000, seq.getNewSeqNum("default", table, "a"));
		assertEquals(1001, seq.getNewSeqNum("default", table, "a"));
		// A call without the third key has its own sequence, starting at 1000 again.
		assertEquals(1000, seq.getNewSeqNum("default", table));
	}

	@Test
	public void mysqlSequenceAdvancesWithoutExhaustingThePool() throws Exception {
		String type = "T" + IDUtil.getID();
		assertEquals(1000, SeqNumHelper.getNewSeqNum("bubu", type));
		// The test expects the second call for the same type to give 1002.
		assertEquals(1002, SeqNumHelper.getNewSeqNum("bubu", type));
		// 连接池最多 20 个连接，多次调用必须归还连接
		for (int i = 0; i < 30; i++) {
			SeqNumHelper.getNewSeqNum("bubu", type, "b");
		}
		assertEquals(1031, SeqNumHelper.getNewSeqNum("bubu", type, "b"));
	}

	@Test
	public void configFunctionsTakeSequenceAndUuid() throws Exception {
		String type = "T" + IDUtil.getID();
		SeqNumHelper.getNewSeqNum("bubu", type);
		String[] values = FunctionParseUtil.parse("{@seq(bubu," + type + ")}|{@uuid()}|{$x}").split("\\|");
		// One call already took 1000, so the function yields the next value, 1002, the same step
		// as above.
		assertEquals("1002", values[0]);
		assertTrue(values[1].matches("[0-9a-f]{32}"));
		// {$x} is not a function call and is left as it is.
		assertEquals("{$x}", values[2]);
	}
}
