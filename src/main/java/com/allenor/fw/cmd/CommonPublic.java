/*
 * Runs a JSON-configured command against request data in three steps: publicValidate checks
 * required and numeric fields, publicInitData fills defaults into the data map, and publicExecute
 * turns each configured SQL entry into a parameterized statement and runs it through CommonDAO.
 * Each step builds its own ConfigVarUtil over the same APIData. Values written by publicInitData
 * are therefore what publicExecute reads when it expands {$...} variables. Results, paging and
 * insert ids go into the passed ReturnData.
 */
package com.allenor.fw.cmd;

import com.alibaba.fastjson.JSONObject;
import com.allenor.api.data.APIData;
import com.allenor.api.data.ReturnData;
import com.allenor.common.util.StrUtil;
import com.allenor.common.util.ValidateUtil;
import com.allenor.dao.CommonDAO;
import com.allenor.db.SqlConfigHelper;
import com.allenor.fw.exception.DataAccessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommonPublic {

  /**
   * The validate block must hold def, isNull and isNum objects, since each is dereferenced. Every
   * failing rule adds its message to validate, so one call can report several errors instead of
   * stopping at the first.
   */
  public static void publicValidate(APIData apiData, ValidateUtil validate, JSONObject commandConfig) {
    ConfigVarUtil configVarUtil = new ConfigVarUtil(apiData);

    JSONObject validateJsonObject = commandConfig.getJSONObject("validate");

    //默认值
    JSONObject defJsonObject = validateJsonObject.getJSONObject("def");
    defJsonObject.keySet().iterator();
    //不能为空检测
    JSONObject isNullJsonObject = validateJsonObject.getJSONObject("isNull");
    Iterator isNullIt = isNullJsonObject.keySet().iterator();
    while (isNullIt.hasNext()) {
      String key = isNullIt.next().toString();

      // A rule is either an object whose value field holds the message, or the message itself as a
      // string. When reading it as an object throws ClassCastException, the catch re-reads the
      // variable and uses the entry's string as the message.
      try {
        JSONObject obj = isNullJsonObject.getJSONObject(key);

        // 获取验证返回字段"value"
        String errorValue = obj.getString("value");

        //获取变量
        String value = configVarUtil.getValueFromVar(key);

        if (StrUtil.isNull(value)) {
          //不存在,返回错误
          validate.addError(errorValue);
        }
      } catch (ClassCastException e) {
        //获取变量
        String value = configVarUtil.getValueFromVar(key);
        if (StrUtil.isNull(value)) {
          //不存在,返回错误
          validate.addError(isNullJsonObject.getString(key));
        }
      }

    }
    //数字检测
    JSONObject isNumJsonObject = validateJsonObject.getJSONObject("isNum");
    Iterator isNumIt = isNumJsonObject.keySet().iterator();
    while (isNumIt.hasNext()) {
      String key = isNumIt.next().toString();

      try {
        JSONObject obj = isNumJsonObject.getJSONObject(key);

        // 获取验证返回字段"value"
        String errorValue = obj.getString("value");

        //获取变量
        String value = configVarUtil.getValueFromVar(key);
        // Same two rule forms as isNull, but the error is added when StrUtil.isNumber rejects the
        // resolved value.
        if (!StrUtil.isNumber(value)) {
          //不是数字,返回错误
          validate.addError(errorValue);
        }
      } catch (ClassCastException e) {
        //获取变量
        String value = configVarUtil.getValueFromVar(key);
        if (!StrUtil.isNumber(value)) {
          //不是数字,返回错误
          validate.addError(isNumJsonObject.getString(key));
        }
      }

    }
  }

  /**
   * Each data entry's value comes from its value field or, on ClassCastException, from the entry
   * read as a string. It is stored only when the target map has no value under the stripped key,
   * so values already present are kept over config defaults.
   */
  public static void publicInitData(APIData apiData, JSONObject commandConfig) {
    ConfigVarUtil configVarUtil = new ConfigVarUtil(apiData);

    JSONObject dataJsonObject = commandConfig.getJSONObject("data");
    //赋值
    Iterator dataIt = dataJsonObject.keySet().iterator();
    while (dataIt.hasNext()) {
      String dataField = dataIt.next().toString();

      String dataValue;
      try {
        JSONObject obj = dataJsonObject.getJSONObject(dataField);
        //如果存在描述字段,赋值
        dataValue = obj.getString("value");
      } catch (ClassCastException e) {
        //不存在,使用值原始的值
        dataValue = dataJsonObject.getString(dataField);
      }

      // 已有值不覆盖
      if (configVarUtil.getDataMapByVar(dataField).get(ConfigVarUtil.getVarKey(dataField)) == null) {
        // The value is expanded here and again inside put, so variables produced by this first
        // pass are resolved by the second.
        dataValue = configVarUtil.parseVar(dataValue);
        //存入DATA
        configVarUtil.put(dataField, dataValue);
      }

    }
  }

  /**
   * Each execute entry is one statement, and every entry writes into the same returnData. Its SQL
   * object first goes through replaceNullVar, so unset variables become markers before
   * SqlConfigHelper.getSQL builds the sql and countSql texts.
   */
  public static void publicExecute(APIData apiData, JSONObject commandConfig, ReturnData returnData)
          throws DataAccessException {
    ConfigVarUtil configVarUtil = new ConfigVarUtil(apiData, returnData, commandConfig);

    JSONObject executeListJsonObject = commandConfig.getJSONObject("execute");

    Iterator executeListIt = executeListJsonObject.keySet().iterator();
    //SQL集合
    while (executeListIt.hasNext()) {
      JSONObject executeJsonObject = executeListJsonObject
              .getJSONObject(executeListIt.next().toString());

      String cacheType = executeJsonObject.getString("CACHE");

      //执行SQL的参数集合
      JSONObject sqlJSONObject = executeJsonObject.getJSONObject("SQL");

      //替换JSONObject中值为空的变量
      JSONObject sqlJson = (JSONObject) JSONObject.parse(configVarUtil
              .replaceNullVar(sqlJSONObject.toString()));

      Map<String, String> sqlMap = SqlConfigHelper.getSQL(sqlJson);
      String sql = sqlMap.get("sql");
      String countSql = sqlMap.get("countSql");

      String TYPE = sqlJSONObject.getString("TYPE").toUpperCase();
      String db = sqlJSONObject.getString("DB");
      String table = sqlJSONObject.getString("TABLE");
      // Entries for which getSQL yields no sql text are skipped without touching returnData.
      if (!StrUtil.isNotNull(sql)) {
        continue;
      }
      CommonDAO dao = new CommonDAO(db);
      // 字符串常量和变量的值作为参数传入
      List<String> params = new ArrayList<String>();
      List<String> countParams = new ArrayList<String>();
      // Quoted literals and variables become ? placeholders in params before lowercasing, so only
      // the SQL text changes case and the parameter values keep theirs.
      sql = configVarUtil.parseSqlVar(sql, params).toLowerCase().trim();
      sql = configVarUtil.parseVar(sql);
      // The count query collects its own placeholders into countParams, which are passed with it
      // in place of sqlParams.
      if (countSql != null)
        countSql = configVarUtil.parseVar(configVarUtil.parseSqlVar(countSql, countParams));
      String[] sqlParams = params.toArray(new String[0]);
      if (TYPE.equalsIgnoreCase("SELECT")) {
        //请求参数中同时有PAGE_SIZE和PN时优先使用,否则用配置中的,都没有时直接返回全部
        String pageSize = sqlJSONObject.getString("PAGE_SIZE");
        String pn = sqlJSONObject.getString("PN");
        String pageSize_request = (String) configVarUtil.getData().get("PAGE_SIZE");
        String pn_request = (String) configVarUtil.getData().get("PN");
        // Request PAGE_SIZE and PN override the config only as a pair; if just one is sent, both
        // config values are used.
        if (!(pageSize_request == null || pageSize_request.equals(""))
                && !(pn_request == null || pn_request.equals(""))) {
          pageSize = pageSize_request;
          pn = pn_request;
        }
        // If either paging value is still missing or empty, the whole result is returned and no
        // page info is set.
        if ((pn == null || pn.equals("")) || (pageSize == null || pageSize.equals(""))) {
          returnData.setData(dao.select(table, sql, apiData.getApi(), cacheType, apiData.getCallID(), sqlParams));
        } else {
          // For PN 3 and PAGE_SIZE 10 the appended clause is limit 20,10, and non-numeric text
          // makes Integer.parseInt throw NumberFormatException. The total is the first count row's
          // ._COUNT column, cast to String.
          int pageIndex = Integer.parseInt(pn);
          int size = Integer.parseInt(pageSize);
          int count = Integer.parseInt((String) dao
                  .select(table, countSql, apiData.getApi(), cacheType, apiData.getCallID(),
                          countParams.toArray(new String[0])).get(0)
                  .get("._COUNT"));
          returnData.setData(dao.select(table, sql
                  + " limit " + (pageIndex - 1) * size + "," + size, apiData.getApi(), cacheType, apiData.getCallID(), sqlParams));
          returnData.setPage(pageIndex, size, count);
        }

      } else if (TYPE.equalsIgnoreCase("INSERT")) {
        // The new id is returned as extraData under the key id, and the state is set to true.
        int id = dao.insert(table, sql, apiData.getApi(), cacheType, apiData.getCallID(), sqlParams);
        HashMap map = new HashMap();
        map.put("id", id);
        returnData.setState("true");
        returnData.setExtraData(map);
      } else if (TYPE.equalsIgnoreCase("DELETE")) {
        // Delete and update report their dao result as the state string. A TYPE other than the
        // four handled here runs nothing.
        returnData.setState(String.valueOf(dao.delete(table, sql, apiData.getApi(), cacheType, apiData.getCallID(), sqlParams)));
      } else if (TYPE.equalsIgnoreCase("UPDATE")) {
        returnData.setState(String.valueOf(dao.update(table, sql, apiData.getApi(), cacheType, apiData.getCallID(), sqlParams)));

      }

    }
  }

  /**
   * Parses a sample isNull block with two entries and reads each entry's value field, the same
   * path the object form takes in publicValidate.
   */
  public static void main(String[] args) {
    JSONObject validateJsonObject = JSONObject
            .parseObject("{\"isNull\":{\n"
                    + "      \"$DATA.unit.name\":{\n"
                    + "        \"value\":\"名称不能为空\",\n"
                    + "        \"name\":\"\",\n"
                    + "        \"intro\":\"\"\n"
                    + "      },\n"
                    + "      \"$DATA.unit.intro\":{\n"
                    + "        \"value\":\"描述不能为空\",\n"
                    + "        \"name\":\"\",\n"
                    + "        \"intro\":\"\"\n"
                    + "      }\n"
                    + "    }}");

    JSONObject isNullJsonObject = validateJsonObject.getJSONObject("isNull");
    Iterator isNullIt = isNullJsonObject.keySet().iterator();
    while (isNullIt.hasNext()) {
      String key = isNullIt.next().toString();
      JSONObject obj = isNullJsonObject.getJSONObject(key);
      obj.getString("value");
    }

  }
}
