package com.allenor.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allenor.cache.APICache;
import com.allenor.db.ConnectionHelper;
import com.allenor.fw.exception.DataAccessException;
import com.allenor.fw.log.Log;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用数据访问，数据源由db指定
 */
public class CommonDAO {

	Log log = new Log(CommonDAO.class);
	String db;

	public CommonDAO(String db) {
		this.db = db;
	}

	/**
	 * 查询，每行一个JSONObject，key为 表名.列名（大写），值为字符串
	 */
	public List<JSONObject> select(String table, String sql, String apiName, String cacheType, String callID)
			throws DataAccessException {
		APICache apiCache = new APICache(db, table, cacheType);
		if (apiCache.contains(sql)) {
			log.apiDebug(apiName, "{} | CALL ID: {} | [SQL CACHE] {}", apiName, callID, sql);
			return JSON.parseArray(apiCache.getSelectCache(sql, apiName), JSONObject.class);
		}
		log.apiDebug(apiName, "{} | CALL ID: {} | [SQL] {}", apiName, callID, sql);
		List<JSONObject> result = new ArrayList<JSONObject>();
		Connection conn = ConnectionHelper.getConnection(db);
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				JSONObject row = new JSONObject(true);
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					String key = meta.getTableName(i) + "." + meta.getColumnLabel(i);
					row.put(key.toUpperCase(), rs.getString(i));
				}
				result.add(row);
			}
		} catch (SQLException e) {
			throw new DataAccessException("查询错误 : " + sql, e);
		} finally {
			ConnectionHelper.close(rs);
			ConnectionHelper.close(stmt);
			ConnectionHelper.close(conn);
		}
		apiCache.addSelectCache(sql, JSON.toJSONString(result), apiName);
		return result;
	}

	/**
	 * 插入，返回生成的id
	 */
	public int insert(String table, String sql, String apiName, String cacheType, String callID)
			throws DataAccessException {
		int id = 0;
		Connection conn = ConnectionHelper.getConnection(db);
		Statement stmt = null;
		ResultSet rs = null;
		log.apiDebug(apiName, "{} | CALL ID: {} | [SQL] {}", apiName, callID, sql);
		try {
			stmt = conn.createStatement();
			stmt.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
			rs = stmt.getGeneratedKeys();
			if (rs.next()) {
				id = rs.getInt(1);
			}
		} catch (SQLException e) {
			throw new DataAccessException("插入错误 : " + sql, e);
		} finally {
			ConnectionHelper.close(rs);
			ConnectionHelper.close(stmt);
			ConnectionHelper.close(conn);
		}
		new APICache(db, table, cacheType).insert(apiName);
		return id;
	}

	/**
	 * 更新，有行改变时返回true
	 */
	public boolean update(String table, String sql, String apiName, String cacheType, String callID)
			throws DataAccessException {
		boolean result = execute(sql, apiName, callID);
		new APICache(db, table, cacheType).update(apiName);
		return result;
	}

	/**
	 * 删除，有行删除时返回true
	 */
	public boolean delete(String table, String sql, String apiName, String cacheType, String callID)
			throws DataAccessException {
		boolean result = execute(sql, apiName, callID);
		new APICache(db, table, cacheType).delete(apiName);
		return result;
	}

	private boolean execute(String sql, String apiName, String callID) throws DataAccessException {
		Connection conn = ConnectionHelper.getConnection(db);
		Statement stmt = null;
		log.apiDebug(apiName, "{} | CALL ID: {} | [SQL] {}", apiName, callID, sql);
		try {
			stmt = conn.createStatement();
			return stmt.executeUpdate(sql) > 0;
		} catch (SQLException e) {
			throw new DataAccessException("执行错误 : " + sql, e);
		} finally {
			ConnectionHelper.close(stmt);
			ConnectionHelper.close(conn);
		}
	}
}
