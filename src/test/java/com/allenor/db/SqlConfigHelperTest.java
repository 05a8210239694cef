/*
 * Checks the SQL that SqlConfigHelper.getSQL builds from JSON configs for select and its count
 * query, joins, missing optional keys, and insert, update and delete.
 */
package com.allenor.db;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.junit.Test;

public class SqlConfigHelperTest {

	/**
	 * Sets every shared key to empty and then appends extra; where extra repeats ORDER, DESC or
	 * GROUP, the expected SQL shows that the later value wins.
	 */
	private static Map<String, String> sql(String type, String extra) {
		return SqlConfigHelper.getSQL(JSONObject.parseObject("{\"DB\":\"bubu\",\"TYPE\":\"" + type
				+ "\",\"TABLE\":\"item\",\"LEFT_JOIN\":[],\"GROUP\":\"\",\"HAVING\":\"\",\"ORDER\":\"\",\"DESC\":\"\"," + extra + "}"));
	}

	@Test
	public void selectAndItsCountQuery() {
		// The '_NULL' condition is expected to drop out of both queries, and the count query
		// leaves out the order clause.
		Map<String, String> sql = sql("SELECT", "\"COLUMN\":[\"item.id\",\"item.name\"],"
				+ "\"WHERE\":[\"item.id = '_NULL'\",\"item.name = 'a'\"],\"KV\":[],\"ORDER\":\"item.id\",\"DESC\":\"desc\"");
		assertEquals("select item.id , item.name from bubu.item where item.name = 'a' order by item.id desc", sql.get("sql"));
		assertEquals("select count(*) as _count from bubu.item where item.name = 'a'", sql.get("countSql"));

		sql = sql("SELECT", "\"COLUMN\":\"*\",\"WHERE\":\"\",\"KV\":[],\"GROUP\":\"item.name\"");
		assertEquals("select * from bubu.item group by item.name", sql.get("sql"));
		// With GROUP set, the grouped select is wrapped as subquery c so that groups are counted;
		// the stray spaces are part of the match.
		assertEquals("select count(*)  as _count from ( select count(*) as _count from bubu.item group by item.name ) as c ",
				sql.get("countSql"));
	}

	@Test
	public void selectWithoutOptionalKeysAndJoinKeepingItsCase() {
		JSONObject config = JSONObject.parseObject("{\"DB\":\"bubu\",\"TYPE\":\"SELECT\",\"TABLE\":\"item\",\"COLUMN\":[\"item.id\"],"
				+ "\"WHERE\":[\"item.name = 'a'\"]}");
		assertEquals("select item.id from bubu.item where item.name = 'a'", SqlConfigHelper.getSQL(config).get("sql"));

		config.put("LEFT_JOIN", JSONArray.parseArray("[\"bubu.kind k on k.id = item.kind and k.name = 'Active'\"]"));
		// The join text is expected verbatim, mixed-case literal included, and placed before the
		// where clause.
		assertEquals("select item.id from bubu.item left join bubu.kind k on k.id = item.kind and k.name = 'Active' where item.name = 'a'",
				SqlConfigHelper.getSQL(config).get("sql"));
	}

	@Test
	public void insertUpdateDelete() {
		// Values are quoted with apostrophes doubled, placeholders stay as text, and the _NULL
		// pair is left out.
		assertEquals("insert into bubu.item (item.name, item.code) values ('{$DATA.NAME}', 'it''s')",
				sql("INSERT", "\"COLUMN\":[],\"WHERE\":[],\"KV\":[\"item.name = {$DATA.NAME}\",\"item.code = it's\",\"item.x = _NULL\"]").get("sql"));
		// Only the first equals sign splits a pair, so b=c stays whole, and {$null} becomes an
		// unquoted null.
		assertEquals("update bubu.item set item.name = 'b=c', item.code = null where item.id = 1",
				sql("UPDATE", "\"COLUMN\":[],\"WHERE\":[\"item.id = 1\"],\"KV\":[\"item.name = b=c\",\"item.code = {$null}\"]").get("sql"));
		assertEquals("delete from bubu.item where item.id = 1",
				sql("DELETE", "\"COLUMN\":[],\"WHERE\":[\"item.id = 1\"],\"KV\":[]").get("sql"));
	}
}
