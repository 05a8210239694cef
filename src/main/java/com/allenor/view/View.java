/*
 * Reads path and Angular app-name settings from a JSON file under the root directory when the
 * class initializes, and fails initialization if that file reads as empty.
 * createConfigJsonByTableModel turns a table model into per-page config JSON. It parses the column
 * list, picks the primary-key column and renders add, list, service, router and modify configs
 * through FreeMarker templates. createViewsByConfig takes a map of such config strings and, for
 * each present entry, parses its "page" object into a Page and collects the map that Page.create
 * returns. Both steps share the static template directory and template file names.
 */
package com.allenor.view;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allenor.common.util.PathUtil;
import com.allenor.common.util.StrUtil;
import com.allenor.view.common.ViewUtils;
import com.allenor.view.component.Page;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据配置json和模板生成页面及配置
 */
public class View {

    /**
     * 文件存放路径基础页
     */
    private static String BASE_PAGE_PATH = "";
    /**
     * 路由配置文件路径
     */
    private static String ROUTER_FILE_PATH = "";
    /**
     * 服务配置文件路径
     */
    private static String SERVICE_FILE_PATH = "";
    /**
     * 应用在ng的名字
     */
    private static String APP_NAME = "myApp";

    /**
     * Joined onto PathUtil.getAbsRootDir() by loadJsonFile, so it is relative to the root
     * directory and not to the classpath.
     */
    private static final String CONFIG_JSON_FILE = "/config/view.json";

    /**
     * The static block replaces this default with the classpath root joined to "/viewTemplate/",
     * so the config templates load from there.
     */
    public static String FREEMARKER_TEMPLATE_DIR = "/viewTemplate/";
    /**
     * 内置模板文件
     */
    public static String LIST_PAGE_TEMPLATE_FILE = "html/list.ftl";
    public static String ADD_PAGE_TEMPLATE_FILE = "html/add.ftl";
    public static String MODIFY_PAGE_TEMPLATE_FILE = "html/modify.ftl";

    /**
     * 生成配置文件的模板文件
     */
    public static String LIST_CONFIG_TEMPLATE_FILE = "config/listConfig.ftl";
    public static String ADD_CONFIG_TEMPLATE_FILE = "config/addConfig.ftl";
    public static String MODIFY_CONFIG_TEMPLATE_FILE = "config/modifyConfig.ftl";
    public static String INFO_CONFIG_TEMPLATE_FILE = "config/infoConfig.ftl";
    public static String SERVICE_CONFIG_TEMPLATE_FILE = "config/serviceConfig.ftl";
    public static String ROUTER_CONFIG_TEMPLATE_FILE = "config/routerConfig.ftl";

    public static String getBasePagePath() {
        return BASE_PAGE_PATH;
    }

    public static String getRouterFilePath() {
        return ROUTER_FILE_PATH;
    }

    public static String getServiceFilePath() {
        return SERVICE_FILE_PATH;
    }

    public static String getAppName() {
        return APP_NAME;
    }

    static {
        // The static block comes after the field initializers, so values read from the file
        // overwrite the defaults above; a RuntimeException thrown here makes class initialization
        // fail.
        readConfig();
    }

    private static void readConfig() {
        String path = PathUtil.getAbsRootDir();
        String configJson = loadJsonFile(path, CONFIG_JSON_FILE);
        // loadJsonFile returns an empty string when the file cannot be read, so a missing file
        // also ends here.
        if (StrUtil.isNull(configJson)) {
            throw new RuntimeException("读取不到view 的配置信息");
        } else {
            JSONObject jsonObject = JSONObject.parseObject(configJson);
            String basePagePath = jsonObject.getString("basePagePath");
            String routerFilePath = jsonObject.getString("routerFilePath");
            String serviceFilePath = jsonObject.getString("serviceFilePath");
            String appName = jsonObject.getString("appName");
            // A setting replaces its default only when StrUtil.isNotNull accepts the value, so a
            // key absent from the file keeps the empty-string or "myApp" default.
            if (StrUtil.isNotNull(basePagePath)) {
                BASE_PAGE_PATH = basePagePath;
            }
            if (StrUtil.isNotNull(routerFilePath)) {
                ROUTER_FILE_PATH = routerFilePath;
            }
            if (StrUtil.isNotNull(serviceFilePath)) {
                SERVICE_FILE_PATH = serviceFilePath;
            }
            if (StrUtil.isNotNull(appName)) {
                APP_NAME = appName;
            }
        }
        // The template directory is based on the classpath root, not on the root directory used
        // for view.json.
        String rootPath = View.class.getResource("/").getPath();
        FREEMARKER_TEMPLATE_DIR = PathUtil.addMore(rootPath, "/viewTemplate/");

    }

    /**
     * Sample run with three columns in which only ID has primary 1, so parseCols sets idColName to
     * "LOG_SUNSAI.ID" before the five configs are rendered.
     */
    public static void main(String[] args) {
        ViewModelData viewModelData = new ViewModelData();
        viewModelData.setTitle("操作日志");
        viewModelData.setBaseApi("/sunsai/log");
        viewModelData.setMenu("操作日志");
        viewModelData.setNgAppName("myApp");
        viewModelData.setTableName("log_sunsai");
        viewModelData.setParentState("demo");
        viewModelData.setTableColsStr(
            "[{\"name\":\"ID\",\"code\":\"ID\",\"data_type\":\"int\",\"data_length\":\"\",\"primary\":1,\"mad\":1,\"ai\":1,\"default\":\"\",\"fkTable\":\"-1\",\"fkColumn\":\"-1\",\"indexType\":\"-1\",\"index\":-1},{\"name\":\"TYPE\",\"code\":\"TYPE\",\"data_type\":\"int\",\"data_length\":\"\",\"primary\":-1,\"mad\":-1,\"ai\":-1,\"default\":\"\",\"fkTable\":\"-1\",\"fkColumn\":\"-1\",\"indexType\":\"-1\",\"index\":-1},{\"name\":\"CONTENT\",\"code\":\"CONTENT\",\"data_type\":\"varchar\",\"data_length\":255,\"primary\":-1,\"mad\":-1,\"ai\":-1,\"default\":\"\",\"fkTable\":\"-1\",\"fkColumn\":\"-1\",\"indexType\":\"-1\",\"index\":-1}]");
        View.createConfigJsonByTableModel(viewModelData);
    }

    public static Map<String, String> createByJson(String jsonConfig) {
        // An instance is made only to call the instance method parseConfigJson; the returned map
        // is whatever Page.create builds.
        View view = new View();
        Page page = view.parseConfigJson(jsonConfig);
        Map<String, String> result = page.create();
        return result;
    }

    /**
     * 根据各配置json生成对应的页面内容
     */
    public static Map<String, Map<String, String>> createViewsByConfig(Map<String, String> configs) {
        // Only these six keys are read and other keys are ignored; an entry is built only when
        // StrUtil.isNotNull accepts it, so the result may hold fewer than six entries.
        String addConfig = configs.get("add");
        String listConfig = configs.get("list");
        String modifyConfig = configs.get("modify");
        String infoConfig = configs.get("info");
        String serviceConfig = configs.get("service");
        String routerConfig = configs.get("router");

        Map<String, Map<String, String>> result = new HashMap<>();
        if (StrUtil.isNotNull(addConfig)) {
            result.put("add", View.createByJson(addConfig));
        }
        if (StrUtil.isNotNull(listConfig)) {
            result.put("list", View.createByJson(listConfig));
        }
        if (StrUtil.isNotNull(modifyConfig)) {
            result.put("modify", View.createByJson(modifyConfig));
        }
        if (StrUtil.isNotNull(infoConfig)) {
            result.put("info", View.createByJson(infoConfig));
        }
        if (StrUtil.isNotNull(serviceConfig)) {
            result.put("service", View.createByJson(serviceConfig));
        }
        if (StrUtil.isNotNull(routerConfig)) {
            result.put("router", View.createByJson(routerConfig));
        }
        return result;
    }

    /**
     * 读取路径下的json文件内容，读取失败时返回空串
     *
     * @param path
     * @param fileName
     * @return
     */
    private static String loadJsonFile(String path, String fileName) {
        // An empty string is the failure value that readConfig checks for.
        String result = "";
        BufferedReader reader = null;
        fileName = PathUtil.add(path, fileName);
        try {
            InputStream is = new FileInputStream(new File(fileName));
            InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
            reader = new BufferedReader(inputStreamReader);
            String tempString = null;
            // Lines are concatenated without their line breaks, so a file spread over several
            // lines becomes one string.
            while ((tempString = reader.readLine()) != null) {
                result += tempString;
            }
            reader.close();
        } catch (IOException e) {
            result = "";
            e.printStackTrace();
        } finally {
            // Closes the reader if reading fails after it was created.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 将页面配置json解析为Page
     */
    private Page parseConfigJson(String configJson) {
        // The config must have a top-level "page" object, and it is handed to Page.parse as
        // getJSONObject returns it.
        JSONObject jsonObject = JSONObject.parseObject(configJson);
        return Page.parse(jsonObject.getJSONObject("page"));
    }

    /**
     * 根据表模型用模板生成各页面的配置json
     **/
    public static Map<String, String> createConfigJsonByTableModel(ViewModelData viewModelData) {
        Map<String, String> result = new HashMap<>();
        // Must run before rendering so that cols and idColName are filled when the templates read
        // "model".
        viewModelData.parseCols();
        Map<String, Object> map = new HashMap<>();
        map.put("model", viewModelData);
        // 构造模板
        Template add_template =
            ViewUtils.loadTemplateContent(FREEMARKER_TEMPLATE_DIR, ADD_CONFIG_TEMPLATE_FILE);
        Template list_template =
            ViewUtils.loadTemplateContent(FREEMARKER_TEMPLATE_DIR, LIST_CONFIG_TEMPLATE_FILE);
        Template modify_template =
            ViewUtils.loadTemplateContent(FREEMARKER_TEMPLATE_DIR, MODIFY_CONFIG_TEMPLATE_FILE);
        Template service_template =
            ViewUtils.loadTemplateContent(FREEMARKER_TEMPLATE_DIR, SERVICE_CONFIG_TEMPLATE_FILE);
        Template router_template =
            ViewUtils.loadTemplateContent(FREEMARKER_TEMPLATE_DIR, ROUTER_CONFIG_TEMPLATE_FILE);
        // A new StringWriter is made before each template because a shared writer would carry the
        // earlier output into the next entry.
        StringWriter stringWriter = new StringWriter();
        try {
            // Templates render in the order add, list, service, router, modify; any failure throws
            // and discards outputs that were already rendered.
            add_template.process(map, stringWriter);
            result.put("add", stringWriter.toString());
            stringWriter = new StringWriter();
            list_template.process(map, stringWriter);
            result.put("list", stringWriter.toString());
            stringWriter = new StringWriter();
            service_template.process(map, stringWriter);
            result.put("service", stringWriter.toString());
            stringWriter = new StringWriter();
            router_template.process(map, stringWriter);
            result.put("router", stringWriter.toString());
            stringWriter = new StringWriter();
            modify_template.process(map, stringWriter);
            result.put("modify", stringWriter.toString());
        } catch (TemplateException e) {
            throw new RuntimeException("生成页面配置失败", e);
        } catch (IOException e) {
            throw new RuntimeException("生成页面配置失败", e);
        }
        return result;
    }

    /**
     * Model exposed to the config templates under the name "model"; tableColsStr holds the raw
     * column JSON that parseCols expands into cols and idColName.
     */
    public static class ViewModelData {
        String ngAppName = "";
        String baseApi = "";
        String title = "";
        String menu = "";
        String tableName = "";
        String tableColsStr = "";
        List<TableColConf> cols = new ArrayList<>();
        String idColName = "";
        String parentState = "";

        /**
         * Appends to cols, so a second call adds every column again. If several columns have
         * primary 1, the last one sets idColName. For table "log_sunsai" and code "ID" the value
         * is "LOG_SUNSAI.ID".
         */
        public void parseCols() {
            System.out.println(tableColsStr);
            JSONArray colsJson = JSON.parseArray(tableColsStr);
            cols.addAll(TableColConf.parse(getTableName(), colsJson));
            // 找到id字段
            for (TableColConf con : cols) {
                if (con.isPrimaryKey()) {
                    setIdColName(con.getFullCode());
                }
            }
        }

        public String getParentState() {
            return parentState;
        }

        public void setParentState(String parentState) {
            this.parentState = parentState;
        }

        public List<TableColConf> getCols() {
            return cols;
        }

        public void setCols(List<TableColConf> cols) {
            this.cols = cols;
        }

        public String getIdColName() {
            return idColName;
        }

        public void setIdColName(String idColName) {
            this.idColName = idColName;
        }

        public String getNgAppName() {
            return ngAppName;
        }

        public void setNgAppName(String ngAppName) {
            this.ngAppName = ngAppName;
        }

        public String getBaseApi() {
            return baseApi;
        }

        public void setBaseApi(String baseApi) {
            this.baseApi = baseApi;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMenu() {
            return menu;
        }

        public void setMenu(String menu) {
            this.menu = menu;
        }

        public String getTableName() {
            return tableName;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        public String getTableColsStr() {
            return tableColsStr;
        }

        public void setTableColsStr(String tableColsStr) {
            this.tableColsStr = tableColsStr;
        }
    }

    /**
     * One table column built from a JSON object; parse fills only the name, the code, the
     * primary-key flag and the table name.
     */
    public static class TableColConf {
        String name = "";
        String code = "";
        String type = "";
        String tableName = "";
        String fullCode = "";
        boolean isPrimaryKey = false;

        /**
         * Null elements, for which the single-object parse returns null, are dropped, so the list
         * can be shorter than the array.
         */
        public static List<TableColConf> parse(String tableName, JSONArray jsonArray) {
            List<TableColConf> result = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                TableColConf tabCol = TableColConf.parse(tableName, jsonArray.getJSONObject(i));
                if (null != tabCol) {
                    result.add(tabCol);
                }
            }
            return result;
        }

        /**
         * A missing "name" or "code" key keeps the empty-string default. Only a primary value of
         * exactly 1 marks the key, so -1 or 0 leave it false.
         */
        public static TableColConf parse(String tableName, JSONObject jsonObject) {
            TableColConf tableColConf = new TableColConf();
            tableColConf.setTableName(tableName);
            if (jsonObject == null) {
                return null;
            } else {
                if (jsonObject.containsKey("name")) {
                    tableColConf.setName(jsonObject.getString("name"));
                }
                if (jsonObject.containsKey("code")) {
                    tableColConf.setCode(jsonObject.getString("code"));
                }
                if (jsonObject.containsKey("primary")) {
                    int primary = jsonObject.getIntValue("primary");
                    tableColConf.setPrimaryKey(primary == 1);
                }
            }
            return tableColConf;
        }

        public boolean isPrimaryKey() {
            return isPrimaryKey;
        }

        public void setPrimaryKey(boolean primaryKey) {
            isPrimaryKey = primaryKey;
        }

        public String getTableName() {
            return tableName;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        public String getFullCode() {
            // Computed on each call from tableName and code, both upper-cased, and the value
            // stored by setFullCode is not read; for example "log_sunsai" and "Id" give
            // "LOG_SUNSAI.ID".
            return this.tableName.toUpperCase() + "." + this.code.toUpperCase();
        }

        public void setFullCode(String fullCode) {
            this.fullCode = fullCode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

}
