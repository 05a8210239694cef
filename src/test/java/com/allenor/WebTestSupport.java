/*
 * Shared helpers for the web tests: one embedded Jetty server running src/main/webapp at /ape on a
 * free port, started on first use, plus wrappers that send GET requests and run SQL through
 * CommonDAO.
 */
package com.allenor;

import com.alibaba.fastjson.JSONObject;
import com.allenor.dao.CommonDAO;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * 测试用：以真实的 web.xml 启动内嵌 Jetty（/ape，空闲端口），发送请求，执行 SQL
 */
public class WebTestSupport {

	private static Server server;
	private static int port;

	/**
	 * synchronized so two callers cannot both see server as null and start two servers.
	 */
	public static synchronized int port() throws Exception {
		if (null == server) {
			// Port 0 lets the system pick a free port; the real one is read from the connector
			// after start.
			server = new Server(0);
			WebAppContext context = new WebAppContext("src/main/webapp", "/ape");
			// Parent-first class loading makes the webapp use the classes already on the test
			// class path.
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
			port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return port;
	}

	public static HttpResponse<String> get(String path, String cookie) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port() + "/ape" + path));
		if (null != cookie) {
			request.header("Cookie", cookie);
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	public static JSONObject json(String path) throws Exception {
		return JSONObject.parseObject(get(path, null).body());
	}

	public static void sql(String... sqls) throws Exception {
		for (String sql : sqls) {
			// Goes through update, so any statement executeUpdate accepts, DDL included, can run;
			// the result is ignored.
			new CommonDAO("bubu").update("test", sql, "test", "easy", "test");
		}
	}

	public static int count(String sql) throws Exception {
		// Reads the "._COUNT" key that CommonDAO gives a count(*) as _count column, so queries
		// must use that alias.
		return new CommonDAO("bubu").select("test", sql, "test", "none", "test").get(0).getIntValue("._COUNT");
	}
}
