/*
 * Runs CommonDAO against a real dao_item table that is created and emptied before each test and
 * dropped after it. The cache test turns on the static ENV_BUBU.IS_CACHE flag, and teardown turns
 * it off so other tests do not read cached results.
 */
package com.allenor.dao;

import static com.allenor.WebTestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.allenor.ENV_BUBU;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CommonDAOTest {

	CommonDAO dao = new CommonDAO("bubu");

	@Before
	public void createTable() throws Exception {
		sql("create table if not exists dao_item (id int auto_increment primary key, name varchar(50))", "delete from dao_item");
	}

	@After
	public void dropTable() throws Exception {
		ENV_BUBU.IS_CACHE = false;
		sql("drop table dao_item");
	}

	@Test
	public void rowKeysAreTableDotColumn() throws Exception {
		int id = dao.insert("dao_item", "insert into dao_item (name) values ('a')", "test", "easy", "test");
		assertTrue(id > 0);
		List<JSONObject> rows = dao.select("dao_item", "select * from dao_item", "test", "easy", "test");
		// Exact JSON text: keys in column order, id as a string.
		assertEquals("{\"DAO_ITEM.ID\":\"" + id + "\",\"DAO_ITEM.NAME\":\"a\"}", rows.get(0).toJSONString());
		rows = dao.select("dao_item", "select count(*) as _count from dao_item", "test", "easy", "test");
		// A count column without a table comes back under "._COUNT" as text.
		assertEquals("1", rows.get(0).get("._COUNT"));
		// No where clause, so the one row changes and the result is true.
		assertEquals(true, dao.update("dao_item", "update dao_item set name = 'b'", "test", "easy", "test"));
		// No row has id -1, so nothing is deleted and the result is false.
		assertEquals(false, dao.delete("dao_item", "delete from dao_item where id = -1", "test", "easy", "test"));
	}

	@Test
	public void selectCacheIsClearedByAChange() throws Exception {
		ENV_BUBU.IS_CACHE = true;
		dao.insert("dao_item", "insert into dao_item (name) values ('a')", "test", "easy", "test");
		String select = "select name from dao_item";
		assertEquals("a", dao.select("dao_item", select, "test", "easy", "test").get(0).getString("DAO_ITEM.NAME"));
		// 绕过缓存修改数据，缓存仍返回旧值
		sql("update dao_item set name = 'b'");
		assertEquals("a", dao.select("dao_item", select, "test", "easy", "test").get(0).getString("DAO_ITEM.NAME"));
		// 同一组的修改清除缓存
		dao.insert("dao_item", "insert into dao_item (name) values ('c')", "test", "easy", "test");
		assertEquals("b", dao.select("dao_item", select, "test", "easy", "test").get(0).getString("DAO_ITEM.NAME"));
	}
}
