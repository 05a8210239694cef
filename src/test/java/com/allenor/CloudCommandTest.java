/*
 * Drives cloud APIs end to end over HTTP: each test writes an API definition as rows in api_detail
 * and basic_service, then calls it through WebTestSupport and checks the JSON answer. The config
 * text uses backticks for double quotes, which quote turns back before the insert, while sqlConfig
 * builds the SQL step of that config. Setup first runs the same cleanup as teardown so rows left
 * by an aborted run cannot clash, then creates cloud_item and a note table in a second database.
 * Test rows use service ids starting with test and fixed ids from 9001, which is what deleteRows
 * matches on.
 */
package com.allenor;

import static com.allenor.WebTestSupport.count;
import static com.allenor.WebTestSupport.json;
import static com.allenor.WebTestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allenor.dao.CommonDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CloudCommandTest {

	/**
	 * Config fragment with no validation rules and no default data, ending in a comma so a
	 * sqlConfig part can follow.
	 */
	private static final String NO_RULE = "`validate`:{`def`:{},`isNull`:{},`isNum`:{}},`data`:{},";
	/**
	 * Return part that keeps all row columns and filters none.
	 */
	private static final String RETURN_ALL = "`return`:{`param`:{},`row_column`:[`*`],`row_column_filter`:[]}";

	@Before
	public void createTables() throws Exception {
		deleteRows();
		// The delete after each create clears rows kept from earlier runs, since create if not
		// exists leaves an existing table as it is.
		sql("create table if not exists cloud_item (id int auto_increment primary key, name varchar(50), code varchar(50))",
				"delete from cloud_item", "create database if not exists bubu_cloud",
				"create table if not exists bubu_cloud.note (id int auto_increment primary key, text varchar(50))",
				"delete from bubu_cloud.note");
	}

	@After
	public void deleteRows() throws Exception {
		sql("delete from basic_service where service_id like 'test%'", "delete from api_detail where service_id like 'test%'",
				"delete from aop_center where path like '-aop:/test%' or api_detail_id = 9005",
				"delete from data_base where SOURSE_ID = 'bubu_cloud'");
	}

	/** 插入一个云端API：basic_service 与 api_detail 各一行，` 代表 " */
	private static void api(int id, String url, String createType, String config, String validate, String execute) throws Exception {
		// Each API needs both rows: api_detail carries the id and create type, basic_service the
		// url, config and the validate and execute scripts, linked by service id test+id and by
		// api_detail_id.
		sql("insert into api_detail(id, service_id, create_type, source) values (" + id + ", 'test" + id + "', '" + createType + "', 'cloud')",
				"insert into basic_service(service_id, abs_url, state, config_data, validate, execute, api_detail_id) values ('test" + id
				+ "', '" + url + "', 1, " + quote(config) + ", " + quote(validate) + ", " + quote(execute) + ", " + id + ")");
	}

	private static String quote(String text) {
		// null becomes the SQL literal null; otherwise backticks become double quotes and single
		// quotes are doubled, e.g. `a`:'x' becomes '"a":''x'''.
		return null == text ? "null" : "'" + text.replace('`', '"').replace("'", "''") + "'";
	}

	private static String sqlConfig(String type, String db, String table, String where, String kv) {
		// Builds execute step 1 with the easy cache type, columns table.*, the given WHERE and KV
		// lists, ordering by table.id and empty paging fields; the trailing comma leaves room for
		// the return part.
		return "`execute`:{`1`:{`CACHE`:`easy`,`SQL`:{`DB`:`" + db + "`,`TYPE`:`" + type + "`,`TABLE`:`" + table + "`,`COLUMN`:[`"
				+ table + ".*`],`WHERE`:[" + where + "],`KV`:[" + kv
				+ "],`LEFT_JOIN`:[],`GROUP`:``,`HAVING`:``,`ORDER`:`" + table + ".id`,`DESC`:``,`PAGE_SIZE`:``,`PN`:``}}},";
	}

	@Test
	public void configApiListsAddsModifiesAndDeletes() throws Exception {
		// The add API rejects a missing name with the isNull message, fills a missing code from
		// {@uuid()}, and its validate script rejects the name bad.
		api(9001, "/test/cloud/add", "配置api", "{`validate`:{`def`:{},`isNull`:{`$DATA.CLOUD_ITEM.NAME`:{`value`:`名称不能为空`}},`isNum`:{}},"
				+ "`data`:{`$DATA.cloud_item.code`:`{@uuid()}`},"
				+ sqlConfig("INSERT", "bubu", "cloud_item", "", "`cloud_item.name = {$DATA.CLOUD_ITEM.NAME}`,`cloud_item.code = {$DATA.CLOUD_ITEM.CODE}`")
				+ RETURN_ALL + ",`aop`:{}}", "if ($data.get(`CLOUD_ITEM.NAME`) == `bad`) $VALIDATE.addError(`名称不可用`);", null);
		// The list API filters on the requested name, returns only ID and NAME, lists one front
		// and two back aop entries, and its execute script adds js to extraData.
		api(9002, "/test/cloud/list", "配置api", "{" + NO_RULE
				+ sqlConfig("SELECT", "bubu", "cloud_item", "`cloud_item.name = '{$DATA.CLOUD_ITEM.NAME}'`", "")
				+ "`return`:{`param`:{},`row_column`:[`CLOUD_ITEM.ID`,`CLOUD_ITEM.NAME`],`row_column_filter`:[]},"
				+ "`aop`:{`front`:[`-aop:/test/front`],`back`:[`-aop:/test/back`,`com.belnerel.demo.Command`]}}",
				null, "$RETURN.getExtraData().put(`js`, `done`);");
		api(9003, "/test/cloud/modify", "配置api", "{`validate`:{`def`:{},`isNull`:{},`isNum`:{`$DATA.CLOUD_ITEM.ID`:`ID必须是数字`}},`data`:{},"
				+ sqlConfig("UPDATE", "bubu", "cloud_item", "`cloud_item.id = {$DATA.CLOUD_ITEM.ID}`", "`cloud_item.name = {$DATA.CLOUD_ITEM.NAME}`")
				+ RETURN_ALL + ",`aop`:{}}", null, null);
		api(9004, "/test/cloud/delete", "配置api", "{" + NO_RULE
				+ sqlConfig("DELETE", "bubu", "cloud_item", "`cloud_item.id = {$DATA.CLOUD_ITEM.ID}`", "") + RETURN_ALL + ",`aop`:{}}", null, null);
		// The aop rows whose paths the list API names: the front one marks extraData, the back one
		// records how many rows the answer holds.
		sql("insert into aop_center(path, code, state, type) values ('-aop:/test/front', " + quote("$RETURN.getExtraData().put(`front`, `yes`);")
				+ ", 1, 'front'), ('-aop:/test/back', " + quote("$RETURN.getExtraData().put(`back`, $RETURN.getData().size());") + ", 1, 'back')");

		JSONObject json = json("/api/test/cloud/add?cloud_item.name=apple");
		// The add API reports the generated key of the new row in extraData.id.
		int id = json.getJSONObject("extraData").getIntValue("id");
		assertTrue(json.toJSONString(), id > 0);
		assertEquals("true", json.getJSONObject("extraData").getString("state"));
		// pear gets id + 1 from auto_increment, which the page check below relies on.
		json("/api/test/cloud/add?cloud_item.name=pear");
		// 默认数据 {@uuid()} 给新行一个新的编码
		String code = new CommonDAO("bubu").select("cloud_item", "select code from cloud_item where id = " + id, "test", "easy", "test")
				.get(0).getString("CLOUD_ITEM.CODE");
		assertTrue(code, code.matches("[0-9a-f]{32}"));
		// 请求中已有的值不被默认数据覆盖；值中的引号原样存取
		json("/api/test/cloud/add?cloud_item.name=o'brien&cloud_item.code=c1");
		// The name is stored with one quote, so this count query spells it with the doubled SQL
		// quote.
		assertEquals(1, count("select count(*) as _count from cloud_item where name = 'o''brien' and code = 'c1'"));
		// The list where clause wraps the placeholder in quotes itself, and the test expects a
		// name containing a quote to match exactly one row.
		assertEquals(1, json("/api/test/cloud/list?cloud_item.name=o'brien").getJSONArray("data").size());
		sql("delete from cloud_item where code = 'c1'");
		assertEquals("名称不能为空", json("/api/test/cloud/add").getString("msg"));
		assertEquals("名称不可用", json("/api/test/cloud/add?cloud_item.name=bad").getString("msg"));

		// With no name given, the test expects all rows: apple and pear make querySize 2, and page
		// 2 of size 1 holds only pear.
		json = json("/api/test/cloud/list?PN=2&PAGE_SIZE=1");
		JSONArray rows = json.getJSONArray("data");
		assertEquals("{\"CLOUD_ITEM.ID\":\"" + (id + 1) + "\",\"CLOUD_ITEM.NAME\":\"pear\"}", rows.getJSONObject(0).toJSONString());
		JSONObject extra = json.getJSONObject("extraData");
		assertEquals(2, extra.getJSONObject("page").getIntValue("querySize"));
		assertEquals("yes", extra.getString("front"));
		// back is 1 because the back aop sees the data after paging, one row.
		assertEquals(1, extra.getIntValue("back"));
		assertEquals("done", extra.getString("js"));

		assertEquals("true", json("/api/test/cloud/modify?cloud_item.id=" + id + "&cloud_item.name=plum").getJSONObject("extraData").getString("state"));
		assertEquals("ID必须是数字", json("/api/test/cloud/modify?cloud_item.id=x").getString("msg"));
		json = json("/api/test/cloud/list?cloud_item.name=plum");
		assertEquals(1, json.getJSONArray("data").size());
		assertEquals("true", json("/api/test/cloud/delete?cloud_item.id=" + id).getJSONObject("extraData").getString("state"));
		// A second delete of the same id changes no row, so state turns false.
		assertEquals("false", json("/api/test/cloud/delete?cloud_item.id=" + id).getJSONObject("extraData").getString("state"));
		// Only pear is left.
		assertEquals(1, json("/api/test/cloud/list").getJSONArray("data").size());
	}

	@Test
	public void logicApiRunsItsScriptsAndAop() throws Exception {
		// Two rows, so the name filter has one to leave out.
		sql("insert into cloud_item(name, code) values ('apple', 'c1'), ('pear', 'c2')");
		api(9002, "/test/cloud/list", "配置api", "{" + NO_RULE
				+ sqlConfig("SELECT", "bubu", "cloud_item", "`cloud_item.name = '{$DATA.CLOUD_ITEM.NAME}'`", "")
				+ "`return`:{`param`:{},`row_column`:[`*`],`row_column_filter`:[`CLOUD_ITEM.ID`,`cloud_item.n*`]},`aop`:{}}", null, null);
		// The logic API has no config: its validate script requires NAME, and its execute script
		// calls the list API inside the server with a map and returns that call's data.
		api(9005, "/test/logic", "逻辑api", null, "if (!$data.get(`NAME`)) $VALIDATE.addError(`NAME不能为空`);",
				"var data = new java.util.HashMap(); data.put(`CLOUD_ITEM.NAME`, $data.get(`NAME`));"
				+ " $RETURN.setData($API.call(`/test/cloud/list`, data).getData());");
		// Aop rows tied to the logic API through api_detail_id 9005: the front one trims NAME
		// before the scripts use it, the back one stores the row count.
		sql("insert into aop_center(path, code, state, api_detail_id, type) values ('-aop:/test/l1', " + quote("$data.put(`NAME`, $data.get(`NAME`).trim());")
				+ ", 1, 9005, 'front'), ('-aop:/test/l2', " + quote("$RETURN.getExtraData().put(`size`, $RETURN.getData().size());") + ", 1, 9005, 'back')");

		// The name arrives as " pear " URL-encoded; only the front trim lets the list filter match
		// pear.
		JSONObject json = json("/api/test/logic?name=%20pear%20");
		assertEquals(1, json.getJSONArray("data").size());
		// row_column_filter 去除列出的每一列，前缀可以小写
		assertEquals("{\"CLOUD_ITEM.CODE\":\"c2\"}", json.getJSONArray("data").getJSONObject(0).toJSONString());
		assertEquals(1, json.getJSONObject("extraData").getIntValue("size"));
		assertEquals("NAME不能为空", json("/api/test/logic").getString("msg"));
	}

	@Test
	public void cloudDataSourceReadsAnotherDatabase() throws Exception {
		sql("insert into bubu_cloud.note(text) values ('far')", "insert into data_base(SOURSE_ID, DB_IP, DB_PORT, DB_NAME, `CHARACTER`, USER_NAME, USER_PWD) "
				+ "values ('bubu_cloud', '127.0.0.1', '3306', 'bubu_cloud', '?useSSL=false&allowPublicKeyRetrieval=true', 'bubu', 'bubu')");
		// The API's DB setting names the data source registered in data_base above, so the SELECT
		// runs against the bubu_cloud database.
		api(9006, "/test/cloud/note", "配置api", "{" + NO_RULE + sqlConfig("SELECT", "bubu_cloud", "note", "", "") + RETURN_ALL + ",`aop`:{}}", null, null);
		JSONArray rows = json("/api/test/cloud/note").getJSONArray("data");
		// The key comes from the table name, note, not from the data source name.
		assertEquals("far", rows.getJSONObject(0).getString("NOTE.TEXT"));
		// 没有配置的数据源给出错误
		api(9007, "/test/cloud/none", "配置api", "{" + NO_RULE + sqlConfig("SELECT", "bubu_none", "note", "", "") + RETURN_ALL + ",`aop`:{}}", null, null);
		assertEquals("没有可用的数据源 : bubu_none", json("/api/test/cloud/none").getString("msg"));
	}
}
