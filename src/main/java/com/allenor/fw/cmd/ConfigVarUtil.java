/*
 * Resolves {$...} variables in config text against the request's data and cookie maps, and builds
 * the JSON response for a command. getDataMapByVar picks the store from a variable's prefix, and
 * getVarKey gives its key. getValueFromVar combines the two, and replaceVar, parseVar, parseSqlVar
 * and replaceNullVar do text substitution on top of it. put writes by the same prefix rules, so a
 * value stored as $DATA.NAME is read back by {$DATA.NAME}. The response builders read returnData
 * and the command config, which only the three-argument constructor sets.
 */
package com.allenor.fw.cmd;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allenor.api.data.APIData;
import com.allenor.api.data.ReturnData;
import com.allenor.common.util.BubuJsonResultUtil;
import com.allenor.common.util.StrUtil;
import com.allenor.db.SqlConfigHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigVarUtil {
  APIData apiData;
  ReturnData returnData;
  JSONObject commandJsonObject;

  public ConfigVarUtil(APIData apiData) {
    this.apiData = apiData;
  }

  public ConfigVarUtil(APIData apiData, ReturnData returnData, JSONObject commandJsonObject) {
    this.apiData = apiData;
    this.returnData = returnData;
    this.commandJsonObject = commandJsonObject;
  }

  /**
   * Starts from returnData's param map and adds one entry per key of return.param, whose value is
   * that key run through parseVar; the config value is not read. Each data row is then filtered by
   * return.row_column in show mode, and after that by return.row_column_filter in filter mode.
   */
  public String getReturnJSON() {
    // 构建返回JSON

    // 构建ROS
    BubuJsonResultUtil returnJson = BubuJsonResultUtil.instance().addCode(0);
    //param过滤
    JSONObject returnJSONObject = new JSONObject(returnData.getParam());//json化

    //构建param--返回参数
    JSONObject paramJsonObject = commandJsonObject.getJSONObject("return").getJSONObject(
            "param");

    Iterator dataIt = paramJsonObject.keySet().iterator();

    while (dataIt.hasNext()) {
      String dataField = dataIt.next().toString();

      //解释变量
      String dataValue = parseVar(dataField);

      //JSON化
      returnJSONObject.put(dataField, dataValue);
    }
    //Data过滤
    List rosJSONObjectList = returnData.getData();
    rosJSONObjectList = filterJSONKey(rosJSONObjectList, commandJsonObject.getJSONObject(
            "return").getJSONArray("row_column"), "show");
    rosJSONObjectList = filterJSONKey(rosJSONObjectList, commandJsonObject.getJSONObject(
            "return").getJSONArray("row_column_filter"), "filter");

    //存入ROS
    returnJson.setData(rosJSONObjectList);

    // 设置扩展信息
    returnJson.setExtraData(returnData.getExtraData());
    returnJson.putExtraData("state", returnData.getState());
    // 处理分页信息
    if (returnData.getPageSize() != 0) {
      JSONObject page = new JSONObject();
      page.put("pageSize", returnData.getPageSize());
      page.put("pageIndex", returnData.getPageIndex());
      page.put("querySize", returnData.getQuerySize());
      returnJson.putExtraData("page", page);
    }

    return returnJson.json();
  }

  /**
   * Same response shape as getReturnJSON, but returnData's rows are returned unfiltered, with no
   * param entries and without reading the command config.
   */
  public String getReturnJSONWithOutConfig() {
    // 构建返回JSON

    // 构建ROS
    BubuJsonResultUtil returnJson = BubuJsonResultUtil.instance().addCode(0);

    List rosJSONObjectList = returnData.getData();
    returnJson.setData(rosJSONObjectList);

    // 设置扩展信息
    returnJson.setExtraData(returnData.getExtraData());
    returnJson.putExtraData("state", returnData.getState());
    // 处理分页信息
    if (returnData.getPageSize() != 0) {
      JSONObject page = new JSONObject();
      page.put("pageSize", returnData.getPageSize());
      page.put("pageIndex", returnData.getPageIndex());
      page.put("querySize", returnData.getQuerySize());
      returnJson.putExtraData("page", page);
    }

    return returnJson.json();
  }

  /**
   * 按show/filter配置过滤每行数据中的key
   *
   * @return 过滤后的列表
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  private List<JSONObject> filterJSONKey(List<JSONObject> jsonObjectList,
                                         JSONArray filterJsonArray, String filterType) {
    // 如果行过滤是*,代表无过滤
    if (filterType.equalsIgnoreCase("show") && filterJsonArray.contains("*")) {
      // In show mode any literal * entry keeps every key, and in filter mode an empty list removes
      // none. An empty show list falls through and strips every key from every row.
      return jsonObjectList;

    }
    // 如果行过滤内容为空,代表无过滤
    if (filterType.equalsIgnoreCase("filter") && filterJsonArray.size() == 0) {
      return jsonObjectList;

    }
    // 行遍历
    for (int rowIndex = 0; rowIndex < jsonObjectList.size(); rowIndex++) {

      JSONObject rowJSONObject = jsonObjectList.get(rowIndex);
      Iterator rowJSONObjectIt = rowJSONObject.keySet().iterator();
      //key集合,方便remove
      Set<String> list = new HashSet<String>();
      //key遍历
      while (rowJSONObjectIt.hasNext()) {
        String dataField = rowJSONObjectIt.next().toString();
        // 显示key默认去除，过滤key默认保留
        boolean keep = filterType.equalsIgnoreCase("filter");

        // 遍历白名单检测
        for (int i = 0; i < filterJsonArray.size(); i++) {
          // An entry with * after its first character is a prefix rule. The text before * is
          // compared, as written, against the trimmed key in upper and in lower case, so a prefix
          // matches only when written all upper or all lower case; USER_* matches user_id. Entries
          // with no * or a leading * need a case-insensitive exact match.
          String json = filterJsonArray.get(i).toString();
          int index = json.indexOf("*");

          if (filterType.equalsIgnoreCase("show"))
            //如果是显示key
          {
            if (index > 0)
            //0是*号,不考虑
            {
              //大写字母转化大写字符判断
              if (dataField.trim().toUpperCase().startsWith(json.substring(0, index))
                      || dataField.trim().toLowerCase().startsWith(json.substring(0, index)))
                // 增加对小写的支持
              {
                keep = true;
              }
            } else {
              if (json.equalsIgnoreCase(dataField)) {
                keep = true;

              }
            }
          } else if (filterType.equalsIgnoreCase("filter"))
            //如果是过滤key
          {
            if (index > 0)
            //0是*号,不考虑
            {
              if (dataField.trim().toUpperCase().startsWith(json.substring(0, index))
                      || dataField.trim().toLowerCase().startsWith(json.substring(0, index)))
                // 增加对小写的支持
              {
                keep = false;
              }
            } else {
              if (json.equalsIgnoreCase(dataField)) {
                keep = false;

              }
            }
          }

        }

        // 不满足条件的key放入list
        if (!keep) {
          // Keys are collected and removed after the scan, because removing them during the keySet
          // iteration would throw ConcurrentModificationException.
          list.add(dataField);
        }

      }

      //遍历去除内容
      for (String i : list) {
        rowJSONObject.remove(i);
      }
      //重新存入
      jsonObjectList.set(rowIndex, rowJSONObject);

    }
    // The row objects in the passed list are changed in place.
    return jsonObjectList;
  }

  /**
   * 查找并解释变量
   *
   * @param varString
   *            参数字符串
   * @return 解释好的值
   */
  public String parseVar(String varString) {
    // Variables are substituted first, so FunctionParseUtil.parse sees the already substituted
    // text.
    String value = replaceVar(varString);
    value = FunctionParseUtil.parse(value);
    return value;
  }

  /**
   * 把sql中的字符串常量和变量换成?,解释好的值依次放入params
   *
   * @param sql
   *            sql语句
   * @param params
   *            参数值
   * @return 带?的sql
   */
  public String parseSqlVar(String sql, List<String> params) {
    StringBuffer value = new StringBuffer();
    // Group 1 captures a single-quoted literal, with '' as an escaped quote. The other alternative
    // matches a {$...} variable non-greedily. a='it''s' and b={$DATA.ID} becomes a=? and b=?, and
    // params receives parseVar of it's and of {$DATA.ID}, in that order.
    Matcher mat = Pattern.compile("'((?:[^']|'')*)'|\\{\\$.*?\\}").matcher(sql);
    while (mat.find()) {
      String text = mat.group(1) == null ? mat.group() : StrUtil.replaceAll(mat.group(1), "''", "'");
      params.add(parseVar(text));
      mat.appendReplacement(value, "?");
    }
    mat.appendTail(value);
    return value.toString();
  }

  /**
   * 查找文档中所有的变量,替换后返回
   *
   * <pre>
   * 这里会额外支持一些转义字符
   * {$blank}替换成空格
   * {$empty}替换成空字符串""
   * </pre>
   *
   * @param varString
   *            参数字符串
   * @return 替换后的字符串
   */
  private String replaceVar(String varString) {
    String value = varString;
    // The matcher scans the original text while value is rewritten, so replacement values
    // containing {$...} are not expanded in this pass.
    Pattern pat = Pattern.compile("\\{\\$(.*?)\\}");// 正则
    Matcher mat = pat.matcher(value);// 进行正则匹配
    while (mat.find()) {
      // 初次值{$GET.id}
      String findVar = mat.group();// 找到的变量
      String findVarName = findVar;
      if (findVarName.startsWith("{")) {
        findVarName = findVarName.substring(1);// 去掉第一个字符
      }
      if (findVarName.endsWith("}")) {
        findVarName = findVarName.substring(0, findVarName.length() - 1);
      }

      // 获取变量值 var = $GET.ID /$DATA.NAME
      String varValue = StrUtil.getNotNullStringValue(getValueFromVar(findVarName), SqlConfigHelper.NULL);
      // A variable whose value is the NULL marker, or trims to NULL_VALUE, stays in the text. Any
      // other variable has all its occurrences replaced at once.
      if ((!varValue.equals(SqlConfigHelper.NULL)) && (!varValue.trim().equals(SqlConfigHelper.NULL_VALUE))) {
        value = StrUtil.replaceAll(value, findVar, varValue);
      }

      // 转义字符替换
      value = StrUtil.replaceAll(value, SqlConfigHelper.EMPTY, "");
      value = StrUtil.replaceAll(value, SqlConfigHelper.BLANK, " ");
    }
    return value;
  }

  /**
   * 查找文档中所有的变量,值为空或为{$null}的变量替换成对应标记,其他值不替换
   *
   * @param varString
   *            参数字符串
   * @return 替换后的字符串
   */
  public String replaceNullVar(String varString) {
    String value = varString;
    Pattern pat = Pattern.compile("\\{\\$(.*?)\\}");// 正则
    Matcher mat = pat.matcher(value);// 进行正则匹配
    while (mat.find()) {
      // 初次值{$GET.id}
      String findVar = mat.group();// 找到的变量
      String findVarName = findVar;
      // Only {$DATA names lose their opening brace. For other variables the brace stays, so
      // getVarKey leaves the name unstripped and the braced text is the lookup key.
      if (findVarName.startsWith("{$DATA")) {
        findVarName = findVarName.substring(1);// 去掉第一个字符
      }
      if (findVarName.endsWith("}")) {
        findVarName = findVarName.substring(0, findVarName.length() - 1);
      }

      // 获取变量值 var = $GET.ID /$DATA.NAME
      String varValue = StrUtil.getNotNullStringValue(getValueFromVar(findVarName), SqlConfigHelper.NULL);
      // Only NULL or NULL_VALUE results replace the variable, so the marker reaches
      // SqlConfigHelper.getSQL; resolved values are left for parseSqlVar.
      if ((varValue.equals(SqlConfigHelper.NULL)) || (varValue.equals(SqlConfigHelper.NULL_VALUE))) {
        value = StrUtil.replaceAll(value, findVar, varValue);

        // 其他值不操作
      }

    }
    return value;
  }

  /**
   * 向存储器中存放数据
   *
   * @param var
   *            变量名
   * @param value
   *            值
   */
  public void put(String var, String value) {
    // The name is uppercased before the prefix checks, so $cookie.x and $COOKIE.X hit the same
    // cookie key. $SESSION. names are accepted but stored nowhere.
    var = var.toUpperCase();
    String key = getVarKey(var);
    // 解释值中的变量
    value = parseVar(value);
    if (!var.startsWith("$SESSION.")) {
      if (var.startsWith("$COOKIE.")) {
        getCookie().put(key, value);
      } else {
        getData().put(key, value);
      }
    }

  }

  public Map getData() {
    return apiData.getData();
  }

  public HashMap getCookie() {
    return apiData.getCookie();
  }

  /**
   * 以变量形式获取值
   *
   * @param var
   *            变量名
   * @return 值
   */
  public String getValueFromVar(String var) {
    // 获得变量MAP对象
    Map data = getDataMapByVar(var);
    String dataKey = getVarKey(var);
    // Concatenating with an empty string turns a missing key into the text null rather than a Java
    // null.
    String value = data.get(dataKey) + "";

    return value;
  }

  /**
   * 根据变量前缀获取对应的存储MAP
   *
   * @param var
   *            $GET.ID
   * @return 存储MAP
   */
  public Map getDataMapByVar(String var) {
    var = var.toUpperCase().trim();

    Map checkObjMap = getData();

    // Only $COOKIE. names read the cookie map; $SESSION., $DATA. and any other name read the data
    // map.
    if (!var.startsWith("$SESSION.") && var.startsWith("$COOKIE.")) {
      checkObjMap = apiData.getCookie();
    }

    return checkObjMap;
  }

  static String getVarKey(String var) {
    String key = var.toUpperCase().trim();
    // A name without a leading $ is returned only uppercased and trimmed; $data.name becomes NAME.
    if (var.startsWith("$")) {
      // $DATA.ID -> ID $SESSION.ID -> ID
      key = StrUtil.replaceAll(key, "$DATA.", "");
      key = StrUtil.replaceAll(key, "$SESSION.", "");
      key = StrUtil.replaceAll(key, "$COOKIE.", "");
    }
    return key;
  }

}
