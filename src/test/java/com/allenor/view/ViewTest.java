/*
 * Generates a log page set once from a table model, then checks the written files, loading a
 * template from a nested folder, filter parsing, and zipping the generated folder. The generated
 * files land under view/sunsai/log relative to the working directory. The page check and the zip
 * check both read those files, so they depend on the class setup having run first.
 */
package com.allenor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.allenor.view.common.ViewUtils;
import com.allenor.view.component.html.Filter;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.script.Compilable;
import javax.script.ScriptEngineManager;

import org.junit.BeforeClass;
import org.junit.Test;

public class ViewTest {

	/**
	 * Relative paths of the eight generated files under the module folder; the zip test expects
	 * the same paths under a log/ prefix.
	 */
	private static final String[] PAGES = {"list/index.html", "list/controller.js", "add/index.html", "add/controller.js",
			"modify/index.html", "modify/controller.js", "service.js", "router/controller.js"};

	@BeforeClass
	public static void generate() throws Exception {
		// 测试时类路径的第一个根目录是 test-classes，模板在 classes 下
		View.FREEMARKER_TEMPLATE_DIR = View.class.getResource("/viewTemplate/").getPath();
		View.ViewModelData model = new View.ViewModelData();
		model.setTitle("操作日志");
		model.setBaseApi("/sunsai/log");
		model.setMenu("操作日志");
		model.setTableName("log_sunsai");
		model.setParentState("demo");
		// primary 1 marks ID as the key column; the setup expects every config's idColName to be
		// the upper-cased table name joined to that column, LOG_SUNSAI.ID.
		model.setTableColsStr("[{\"name\":\"ID\",\"code\":\"ID\",\"primary\":1},{\"name\":\"TYPE\",\"code\":\"TYPE\",\"primary\":-1},"
				+ "{\"name\":\"CONTENT\",\"code\":\"CONTENT\",\"primary\":-1}]");
		Map<String, String> configs = View.createConfigJsonByTableModel(model);
		assertEquals(5, configs.size());
		for (String config : configs.values()) {
			assertTrue(config, JSONObject.parseObject(config).getJSONObject("page").getString("idColName").equals("LOG_SUNSAI.ID"));
		}
		assertTrue(configs.get("list").contains("LOG_SUNSAI.CONTENT"));
		// Writes the pages to disk; the tests below read those files.
		View.createViewsByConfig(configs);
	}

	@Test
	public void pagesAreGeneratedFromTheModel() throws Exception {
		// Compiling each JavaScript page with the Nashorn engine fails the test on a syntax error
		// without running the code.
		Compilable nashorn = (Compilable) new ScriptEngineManager().getEngineByName("nashorn");
		for (String page : PAGES) {
			String content = new String(Files.readAllBytes(new File("view/sunsai/log/" + page).toPath()), "UTF-8");
			if (page.endsWith(".js")) {
				nashorn.compile(content);
				assertTrue(content, content.contains("angular.module('myApp')"));
			}
		}
		String list = new String(Files.readAllBytes(new File("view/sunsai/log/list/index.html").toPath()), "UTF-8");
		String modify = new String(Files.readAllBytes(new File("view/sunsai/log/modify/index.html").toPath()), "UTF-8");
		for (String col : new String[] {"ID", "TYPE", "CONTENT"}) {
			assertTrue(list, list.contains("<td>{{row['LOG_SUNSAI." + col + "']}}</td>"));
			assertTrue(modify, modify.contains("ng-model=\"item['LOG_SUNSAI." + col + "']\""));
		}
		String router = new String(Files.readAllBytes(new File("view/sunsai/log/router/controller.js").toPath()), "UTF-8");
		// The state name is expected to start with the model's parent state, demo.
		assertTrue(router, router.contains(".state('demo.sunsaiLog.list'"));
	}

	@Test
	public void templateLoadsFromANestedFolder() throws Exception {
		File dir = Files.createTempDirectory("viewtpl").toFile();
		File template = new File(dir, "a/b/t.ftl");
		template.getParentFile().mkdirs();
		Files.write(template.toPath(), "${x}".getBytes("UTF-8"));
		StringWriter out = new StringWriter();
		// The folder path is passed with a trailing slash and the template name carries the
		// subfolders, so a/b/t.ftl resolves inside dir.
		ViewUtils.loadTemplateContent(dir.getPath() + "/", "a/b/t.ftl").process(Collections.singletonMap("x", "ok"), out);
		assertEquals("ok", out.toString());
	}

	@Test
	public void filterWithoutUrlHasContents() {
		// No url key is given, so hasContents is expected to follow from the inline contents list
		// alone.
		assertTrue(Filter.parse(JSONObject.parseObject("{\"text\":\"状态\",\"contents\":[{\"text\":\"开\",\"value\":\"1\"}]}")).isHasContents());
	}

	@Test
	public void zipHoldsThePages() throws Exception {
		File dir = Files.createTempDirectory("viewzip").toFile();
		// Entries are expected to carry the last name of the source folder, log, as their prefix.
		assertTrue(ViewUtils.createViewZipFile("view/sunsai/log", dir.getPath(), "log.zip"));
		Set<String> names = new HashSet<String>();
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(dir, "log.zip")))) {
			for (ZipEntry entry = zip.getNextEntry(); null != entry; entry = zip.getNextEntry()) {
				names.add(entry.getName());
			}
		}
		for (String page : PAGES) {
			assertTrue(names.toString(), names.contains("log/" + page));
		}
	}
}
