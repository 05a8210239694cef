/*
 * Checks the API gateway over HTTP: the demo API's JSON answer and BUID cookie, the error for an
 * unknown path, debug output, filters stored in the filter table, and a remote call through the
 * API client. Filters are read from the database during calls, so each filter test inserts rows
 * named test… and teardown deletes them. The debug test switches a static flag and restores it in
 * finally, so later tests get JSON again.
 */
package com.allenor;

import static com.allenor.WebTestSupport.get;
import static com.allenor.WebTestSupport.json;
import static com.allenor.WebTestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.allenor.api.API;
import com.allenor.api.data.ReturnData;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class GatewayTest {

	@After
	public void removeFilters() throws Exception {
		sql("delete from filter where name like 'test%'");
	}

	@Test
	public void demoAnswersJsonAndGivesBuidOnce() throws Exception {
		HttpResponse<String> response = get("/api/demo", null);
		assertEquals(200, response.statusCode());
		assertTrue(response.headers().firstValue("Content-Type").get().startsWith("application/json"));
		JSONObject json = JSONObject.parseObject(response.body());
		assertEquals(0, json.getIntValue("code"));
		assertTrue(json.getJSONArray("data").isEmpty());
		// A request without a BUID cookie is given one.
		assertTrue(response.headers().firstValue("Set-Cookie").get().startsWith("BUID="));

		response = get("/api/demo", "BUID=abc");
		// Once the client sends BUID, no new cookie is set.
		assertFalse(response.headers().firstValue("Set-Cookie").isPresent());
	}

	@Test
	public void unknownApiAnswersError() throws Exception {
		// The body names the requested path and the Command class name the gateway derived from
		// it.
		assertEquals("{\"code\":4000,\"msg\":\"API新创建command失败，请检查请求的api是否正确 | /no/such/api | com.belnerel.no.such.api.Command\"}",
				get("/api/no/such/api", null).body());
	}

	@Test
	public void debugModeAnswersTheCallsLogLines() throws Exception {
		// 服务端未开启调试时，bubudebug 参数不返回日志
		assertEquals(0, json("/api/demo?bubudebug=1").getIntValue("code"));
		// IS_DEBUG is static, so it affects every call to the embedded server until reset.
		ENV_BUBU.IS_DEBUG = true;
		try {
			HttpResponse<String> response = get("/api/demo?bubudebug=1", null);
			assertTrue(response.headers().firstValue("Content-Type").get().startsWith("text/plain"));
			// In debug the body is the call's log text, with the call id line and the handling
			// command class.
			assertTrue(response.body().contains("/demo [API Getway After] | CALL ID: "));
			assertTrue(response.body().contains("com.belnerel.demo.Command"));
			// 调试结束后，下一次调用恢复为 json
			assertEquals(0, json("/api/demo").getIntValue("code"));
		} finally {
			ENV_BUBU.IS_DEBUG = false;
		}
	}

	@Test
	public void enterFilterStopsTheCall() throws Exception {
		sql("insert into filter(name, type, filter_detail) values ('test token', 'ENTER', "
				+ "'if (!$data.get(\"TOKEN\")) { $VALIDATE.addError(\"TOKEN不能为空\"); }')");
		JSONObject json = json("/api/demo");
		assertEquals(4000, json.getIntValue("code"));
		assertEquals("TOKEN不能为空", json.getString("msg"));
		// Parameter names are matched in upper case, so token satisfies the TOKEN check.
		assertEquals(0, json("/api/demo?token=1").getIntValue("code"));
	}

	@Test
	public void filterCookiesAndSessionLastBetweenCalls() throws Exception {
		sql("insert into filter(name, type, filter_detail) values ('test login', 'ENTER', "
				+ "'if ($data.get(\"LOGIN\")) { $COOKIE.put(\"USER_C\", $data.get(\"LOGIN\")); $SESSION.put(\"user\", $data.get(\"LOGIN\")); } $COOKIE.remove(\"OLD\");')",
				"insert into filter(name, type, filter_detail) values ('test show', 'EXECUTE', "
				+ "'$RETURN.getExtraData().put(\"user\", $SESSION.get(\"user\"));')");
		// BUID picks the session; OLD is sent so the filter has a cookie to remove.
		HttpResponse<String> response = get("/api/demo?login=bob", "BUID=session1; OLD=x");
		List<String> cookies = response.headers().allValues("Set-Cookie");
		assertTrue(cookies.toString(), cookies.contains("USER_C=bob; Path=/"));
		// The removal comes as an empty OLD cookie with Max-Age=0, expected as the second
		// Set-Cookie header.
		assertTrue(cookies.toString(), cookies.get(1).startsWith("OLD=;") && cookies.get(1).contains("Max-Age=0"));

		JSONObject json = JSONObject.parseObject(get("/api/demo", "BUID=session1").body());
		// The same BUID sees the session value set by the earlier call, copied into extraData by
		// the EXECUTE filter.
		assertEquals("bob", json.getJSONObject("extraData").getString("user"));
		json = JSONObject.parseObject(get("/api/demo", "BUID=session2").body());
		// Another BUID has its own session without user.
		assertFalse(json.getJSONObject("extraData").containsKey("user"));
	}

	@Test
	public void remoteCallOverHessian() throws Exception {
		Map<String, String> data = new HashMap<String, String>();
		ReturnData returnData = new API().call("api://localhost:" + WebTestSupport.port() + "/ape/api", "/demo", data);
		// getCode gives the code as text, "0" on success.
		assertEquals("0", returnData.getCode());
		assertEquals(0, JSONObject.parseObject(returnData.getReturnJSONStr()).getIntValue("code"));
	}
}
