/*
 * Turns a JSON description of a statement into SQL text through SqlHelper. A raw SQL entry is
 * returned unchanged. Otherwise the WHERE, COLUMN, LEFT_JOIN and KV lists are read, and entries
 * marked _NULL are dropped from WHERE and KV. TYPE then picks a select, insert, update or delete
 * build, and SELECT also produces a matching count query. getJSONArray and removeNullValue are the
 * helpers getSQL relies on before building.
 */
package com.allenor.db;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allenor.common.util.StrUtil;
import com.allenor.fw.exception.DataAccessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * sql json 转换为sql语句
 * 
 */
public class SqlConfigHelper
{

	public static final String SELECT = "SELECT";
	public static final String INSERT = "INSERT";
	public static final String UPDATE = "UPDATE";
	public static final String DELETE = "DELETE";
	/**
	 * Any WHERE or KV entry containing this text is dropped by removeNullValue, and an ORDER equal
	 * to it after trimming turns ordering off.
	 */
	public static final String NULL = "_NULL";
	public static final String EMPTY="{$empty}";//特殊值为空
	public static final String BLANK="{$blank}";//特殊值为空格
	/**
	 * In UPDATE, a KV value equal to this sets the column to null instead of a string.
	 */
	public static final String NULL_VALUE="{$null}";//值为Null


	/**
	 * 用于动态sql 拼装
	 * 
	 * 
	 * {"TYPE":"SELECT","TABLE":"EB_SERVICE_INFO","GROUP":
	 * "","ORDER":"","PAGE_SIZE" :10,"PN":0, "COLUMN":[" VERSION "]
	 * ,"WHERE":["SERVICE_ID = '{$SERVICE_ID}' "],"KV":["="] ,"LEFT_JOIN": { "
	 * a ON a.id=x.id " }}
	 * 
	 * @param sqlJSONObject
	 * @return {sql:"",countSql:""}，countSql 仅在 SELECT 时返回
	 */
	public static Map<String, String> getSQL(JSONObject sqlJSONObject)
	{

		// Always gets "sql"; gets "countSql" only on the SELECT path.
		Map<String, String> returnMap = new HashMap<String, String>();

		String DB = sqlJSONObject.getString("DB");
		String TYPE = sqlJSONObject.getString("TYPE");
		String TABLE = sqlJSONObject.getString("TABLE");

		String GROUP = StrUtil.getNotNullStringValue(sqlJSONObject.getString("GROUP"));
		String HAVING = StrUtil.getNotNullStringValue(sqlJSONObject.getString("HAVING"));
		String ORDER = StrUtil.getNotNullStringValue(sqlJSONObject.getString("ORDER"));
		String DESC = StrUtil.getNotNullStringValue(sqlJSONObject.getString("DESC"));

		// 原始sql直接执行
		String SQL = sqlJSONObject.getString("SQL");
		if (SQL != null)
			SQL = SQL.trim();
		// A SQL entry that is non-blank and not the text "null" bypasses every other key, and the
		// returned map then has no countSql.
		if (SQL != null && !SQL.equals("null") && !SQL.equals(""))
		{
			returnMap.put("sql", SQL);
			return returnMap;
		}

		JSONArray WHERE;

		try
		{
			// If getJSONArray throws ClassCastException, the WHERE value is taken as a single
			// string condition; COLUMN below is handled the same way.
			WHERE = getJSONArray(sqlJSONObject, "WHERE");
		}
		catch (ClassCastException e)
		{
			WHERE = new JSONArray();
			WHERE.add(sqlJSONObject.getString("WHERE").trim());
		}

		JSONArray COLUMN;

		try
		{
			COLUMN = getJSONArray(sqlJSONObject, "COLUMN");
		}
		catch (ClassCastException e)
		{
			COLUMN = new JSONArray();
			COLUMN.add(sqlJSONObject.getString("COLUMN").trim());
		}

		JSONArray LEFT_JOIN = getJSONArray(sqlJSONObject, "LEFT_JOIN");
		// WHERE and KV are filtered in place next, so an entry containing _NULL never reaches
		// SqlHelper.
		JSONArray keyAndValue = getJSONArray(sqlJSONObject, "KV");

		// 自定义where
		removeNullValue(WHERE);

		// 自定义 k=v
		removeNullValue(keyAndValue);

		String sql = "";
		try
		{

			SqlHelper sqlHelper = new SqlHelper();
			sqlHelper.setTable(DB+"."+TABLE);

			// 自定义where
			if (WHERE.size() > 0)
			{
				String wheres = "";

				for (Object i : WHERE)
				{
					// Each condition gets a leading " and ", and substring(5) cuts the first one,
					// so ["A=1","B=2"] gives "WHERE A=1 and B=2".
					wheres += " and " + i;
				}

				if (wheres.trim().length() > 3)
				{
					sqlHelper.setWhereSQL("WHERE "
							+ wheres.substring(5), true);
				}

			}

			// 自定义 leftjoin
			for (int i = 0; i < LEFT_JOIN.size(); i++)
			{
				// Entries without " ON " (checked upper-cased) are ignored. Others split
				// case-insensitively on the first " ON ", so "a on a.id=x.id" gives table "a" and
				// condition "a.id=x.id".
				if (LEFT_JOIN.get(i).toString().toUpperCase().indexOf(" ON ") > -1)
					sqlHelper.setLeftJoin(LEFT_JOIN.get(i).toString().split("(?i) ON ", 2)[0].trim(),
							LEFT_JOIN.get(i).toString().split("(?i) ON ", 2)[1].trim(), true);
			}

			// Any TYPE other than SELECT, INSERT or UPDATE builds a DELETE.
			if (TYPE.equals(SELECT))
			{

				// 自定义select c1 as c11 , c2 as c22

				String columns = "";

				if (COLUMN.size() > 0)
				{
					for (Object i : COLUMN)
					{
						// substring(3) drops the leading " , ", so ["c1","c2 as x"] yields "c1 ,
						// c2 as x".
						columns += " , " + i;
					}

					if (columns.trim().length() > 1)
					{
						sqlHelper.setSelectColumn(columns.substring(3), true);
					}
				}

				if (!HAVING.equals(""))
					sqlHelper.setHAVING(HAVING);

				if (!GROUP.equals(""))
					sqlHelper.setGROUP(GROUP);

				if (!ORDER.equals("") && !ORDER.trim().equals(NULL))
				{
					sqlHelper.setORDER(ORDER);
					// DESC is applied only when ORDER is set.
					if (!DESC.equals(""))
						sqlHelper.setDESC(DESC);
				}

				sql = sqlHelper.getSQL(sqlHelper.getSelectSQL());

				// The count query reuses the same helper, so it keeps the table, where, joins and
				// grouping set above; only the columns are replaced and the order is reset through
				// setORDER with false.
				sqlHelper.setSelectColumn("count(*) as _count ", true);
				sqlHelper.setORDER("_count", false);
				String countSql = sqlHelper.getSQL(sqlHelper
						.getSelectSQL());
				
				//GROUP BY的总记录数处理
				if (countSql.indexOf("group by") > 0||countSql.indexOf("GROUP BY") > 0 || GROUP.length()>0)
				{
					// With grouping, a plain count returns one row per group, so the grouped query
					// is wrapped as a derived table and counted.
					countSql = "select count(*)  as _count from ( " + countSql
							+ " ) as c ";
				}
		
				returnMap.put("countSql", countSql);
				
			}
			else if (TYPE.equals(INSERT))
			{
				for (int i = 0; i < keyAndValue.size(); i++)
				{
					// The key is the text before the first "=" and the value is everything after
					// it, so "NAME=a=b" inserts "a=b" into NAME.
					sqlHelper.setInsertForString(keyAndValue.get(i).toString().split("=")[0].trim(), keyAndValue.get(i).toString().split("=", 2)[1].trim());				
				}
				sql = sqlHelper.getSQL(sqlHelper.getInsertSQL());

			}
			else if (TYPE.equals(UPDATE))
			{
				for (int i = 0; i < keyAndValue.size(); i++)
				{	
					if(keyAndValue.get(i).toString().split("=", 2)[1].trim().equals(NULL_VALUE))
					{
						sqlHelper.setColumnForNull(keyAndValue.get(i).toString().split("=")[0].trim());
					}
					else	
					{
						sqlHelper.setColumnForString(keyAndValue.get(i).toString().split("=")[0].trim(),	keyAndValue.get(i).toString().split("=", 2)[1].trim());
					}
				}

				sql = sqlHelper.getSQL(sqlHelper.getUpdateSQL());
			}
			else
				sql = sqlHelper.getSQL(sqlHelper.getDeleteSQL());

		}
		catch (DataAccessException e)
		{
			// The error is only printed, and "sql" keeps whatever was assigned before the failure,
			// or "" if nothing was.
			e.printStackTrace();
		}

		returnMap.put("sql", sql);

		return returnMap;
	}

	/**
	 * 取得数组配置，没有配置时为空数组
	 * 
	 * @param sqlJSONObject
	 * @param key
	 * @return 数组配置
	 */
	private static JSONArray getJSONArray(JSONObject sqlJSONObject, String key)
	{
		JSONArray array = sqlJSONObject.getJSONArray(key);
		// A missing key yields an empty array, so the callers' loops run zero times.
		return null == array ? new JSONArray() : array;
	}

	/**
	 * 移除包含 _NULL 标记的元素
	 * 
	 * @param keyAndValue
	 */
	public static void removeNullValue(JSONArray keyAndValue)
	{
		List<String> removeIndexList = new ArrayList<String>();

		for (int i = 0; i < keyAndValue.size(); i++)
		{
			if (keyAndValue.get(i).toString().indexOf(NULL) > -1)
				removeIndexList.add((String) keyAndValue.get(i));
		}

		// Matches are collected first and removed in a second pass, so no index shifts during the
		// scan; each collected entry removes one equal element.
		for (String i : removeIndexList)
		{
			keyAndValue.remove(i);
		}
	}

}
