/*
 * Calls built-in view and app APIs and the view gateway over HTTP against fixed rows: three
 * view_file rows under /cfgtest/a and /cfgtest/b, and three app_insert_node rows for two app ids.
 * Setup runs teardown first so a failed earlier run leaves no duplicates. The gateway test also
 * writes a real file under view/ relative to the working directory and removes it again.
 */
package com.allenor;

import static com.allenor.WebTestSupport.count;
import static com.allenor.WebTestSupport.get;
import static com.allenor.WebTestSupport.json;
import static com.allenor.WebTestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConfigCommandTest {

	@Before
	public void insertRows() throws Exception {
		deleteRows();
		sql("insert into view_file(client_path, path, file_name, content) values ('/view', '/cfgtest/a', 'x.html', '<p>X</p>'), "
				+ "('/view', '/cfgtest/a', 'y.js', 'var y;'), ('/view', '/cfgtest/b', 'z.css', 'p{}')",
				"insert into app_insert_node(name, app_ids) values ('n1', 'cfgtest_a'), ('n2', 'cfgtest_a'), ('n3', 'cfgtest_b')");
	}

	@After
	public void deleteRows() throws Exception {
		sql("delete from view_file where client_path = '/view' and path in ('/cfgtest/a', '/cfgtest/b')",
				"delete from app_insert_node where app_ids in ('cfgtest_a', 'cfgtest_b')");
	}

	@Test
	public void getFileNeedsItsThreeKeys() throws Exception {
		// All three key parameters given: one row, with the stored content in VIEW_FILE.CONTENT.
		JSONObject json = json("/api/view/file/getFile?view_file.client_path=/view&view_file.path=/cfgtest/a&view_file.file_name=x.html");
		assertEquals(0, json.getIntValue("code"));
		assertEquals(1, json.getJSONArray("data").size());
		assertEquals("<p>X</p>", json.getJSONArray("data").getJSONObject(0).getString("VIEW_FILE.CONTENT"));

		json = json("/api/view/file/getFile?view_file.path=/cfgtest/a&view_file.file_name=x.html");
		// Without client_path the call fails validation with code 4000 and the required-field
		// message.
		assertEquals(4000, json.getIntValue("code"));
		assertEquals("客户端路径不能为空", json.getString("msg"));
	}

	@Test
	public void getRequireFileFiltersAndPages() throws Exception {
		// Two files, x.html and y.js, sit under /cfgtest/a.
		assertEquals(2, json("/api/view/file/getRequireFile?view_file.client_path=/view&view_file.path=/cfgtest/a").getJSONArray("data").size());

		JSONObject json = json("/api/view/file/getRequireFile?view_file.client_path=/view&view_file.path=/cfgtest/a&PN=1&PAGE_SIZE=1");
		assertEquals(1, json.getJSONArray("data").size());
		JSONObject page = json.getJSONObject("extraData").getJSONObject("page");
		assertEquals(1, page.getIntValue("pageIndex"));
		assertEquals(1, page.getIntValue("pageSize"));
		// querySize counts every matching row, 2, while the page holds PAGE_SIZE rows, 1.
		assertEquals(2, page.getIntValue("querySize"));
	}

	@Test
	public void insertNodeListOfAnAppOrAllInDebug() throws Exception {
		JSONArray rows = json("/api/ape/app/insertNode/getInsertNodeList?app_insert_node.app_ids=cfgtest_a").getJSONArray("data");
		assertEquals(2, rows.size());
		// n1 comes first of the two rows for cfgtest_a.
		assertEquals("n1", rows.getJSONObject(0).getString("APP_INSERT_NODE.NAME"));
		// With IS_DEBUG=true the app filter is not applied and every row of the table comes back,
		// so the size must equal the full count.
		assertEquals(count("select count(*) as _count from app_insert_node"),
				json("/api/ape/app/insertNode/getInsertNodeList?app_insert_node.app_ids=cfgtest_a&IS_DEBUG=true").getJSONArray("data").size());
	}

	@Test
	public void viewGatewayServesDiskThenDatabase() throws Exception {
		// A file on disk under view/ is served by the gateway without a database row.
		File file = new File("view/gatewaytest/a.js");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "var a = 1;".getBytes("UTF-8"));
		try {
			HttpResponse<String> response = get("/view/gatewaytest/a.js", null);
			assertEquals("var a = 1;", response.body());
			assertTrue(response.headers().firstValue("Content-Type").get().startsWith("text/javascript"));
		} finally {
			file.delete();
			// The directory can only be removed once it is empty, so the file goes first.
			file.getParentFile().delete();
		}
		// No such file on disk, so the content comes from the view_file row, with the type
		// following the .html name.
		HttpResponse<String> response = get("/view/cfgtest/a/x.html", null);
		assertEquals("<p>X</p>", response.body());
		assertTrue(response.headers().firstValue("Content-Type").get().startsWith("text/html"));
		assertTrue(get("/view/cfgtest/b/z.css", null).headers().firstValue("Content-Type").get().startsWith("text/css"));
		// A file neither on disk nor in the database gives 404.
		assertEquals(404, get("/view/cfgtest/a/none.html", null).statusCode());
	}
}
