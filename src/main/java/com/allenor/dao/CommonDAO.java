/*
 * Runs SQL against the data source named at construction and keeps an APICache in step with it.
 * select first looks up a key built from the SQL text and its parameters. Only on a miss does it
 * open a connection, turn each row into an ordered JSONObject of strings and store the serialized
 * list back in the cache. insert, update and delete run their statement first and tell the cache
 * about the table only after it succeeds, so a failed statement leaves the cache untouched. Every
 * path binds parameters through prepare and closes the result set, statement and connection in a
 * finally block.
 */
package com.allenor.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allenor.cache.APICache;
import com.allenor.db.ConnectionHelper;
import com.allenor.fw.exception.DataAccessException;
import com.allenor.fw.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通用数据访问，数据源由db指定；sql中的?依次取params的值
 */
public class CommonDAO {

	Log log = new Log(CommonDAO.class);
	/**
	 * Data source name, passed to ConnectionHelper for every connection and to every APICache this
	 * class creates.
	 */
	String db;

	public CommonDAO(String db) {
		this.db = db;
	}

	/**
	 * 查询，每行一个JSONObject，key为 表名.列名（大写），值为字符串
	 */
	public List<JSONObject> select(String table, String sql, String apiName, String cacheType, String callID,
			String... params) throws DataAccessException {
		APICache apiCache = new APICache(db, table, cacheType);
		// The key is the SQL plus the bound values, so the same SQL with other parameters is
		// cached apart, e.g. "select * from t where id = ?" with "7" gives "select * from t where
		// id = ?[7]".
		String cacheSql = sql + Arrays.toString(params);
		if (apiCache.contains(cacheSql)) {
			log.apiDebug(apiName, "{} | CALL ID: {} | [SQL CACHE] {} {}", apiName, callID, sql, params);
			// A hit parses the stored JSON text again, so the caller gets a fresh list and no
			// database call is made.
			return JSON.parseArray(apiCache.getSelectCache(cacheSql, apiName), JSONObject.class);
		}
		log.apiDebug(apiName, "{} | CALL ID: {} | [SQL] {} {}", apiName, callID, sql, params);
		List<JSONObject> result = new ArrayList<JSONObject>();
		Connection conn = ConnectionHelper.getConnection(db);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(conn, sql, Statement.NO_GENERATED_KEYS, params);
			rs = stmt.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				// The true flag keeps insertion order, so keys come out in column order; tests
				// compare whole JSON strings and rely on it.
				JSONObject row = new JSONObject(true);
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					// Keys take the form TABLE.COLUMN in upper case, e.g. DAO_ITEM.NAME, and a
					// computed column such as count(*) as _count reports no table, so its key is
					// "._COUNT". Every value is read with getString, so numbers come back as text
					// like "1".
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
		// Reached only when the query succeeded, because the catch rethrows, so a failed query is
		// never cached.
		apiCache.addSelectCache(cacheSql, JSON.toJSONString(result), apiName);
		return result;
	}

	/**
	 * 插入，返回生成的id
	 */
	public int insert(String table, String sql, String apiName, String cacheType, String callID, String... params)
			throws DataAccessException {
		// Stays 0 when the driver returns no generated key.
		int id = 0;
		Connection conn = ConnectionHelper.getConnection(db);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		log.apiDebug(apiName, "{} | CALL ID: {} | [SQL] {} {}", apiName, callID, sql, params);
		try {
			stmt = prepare(conn, sql, Statement.RETURN_GENERATED_KEYS, params);
			stmt.executeUpdate();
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
		// The cache hears of the insert only after the statement and the closes have finished
		// without an exception.
		new APICache(db, table, cacheType).insert(apiName);
		return id;
	}

	/**
	 * 更新，有行改变时返回true
	 */
	public boolean update(String table, String sql, String apiName, String cacheType, String callID, String... params)
			throws DataAccessException {
		// Runs the statement before touching the cache, so a DataAccessException skips the cache
		// update.
		boolean result = execute(sql, apiName, callID, params);
		new APICache(db, table, cacheType).update(apiName);
		return result;
	}

	/**
	 * 删除，有行删除时返回true
	 */
	public boolean delete(String table, String sql, String apiName, String cacheType, String callID, String... params)
			throws DataAccessException {
		boolean result = execute(sql, apiName, callID, params);
		new APICache(db, table, cacheType).delete(apiName);
		return result;
	}

	private boolean execute(String sql, String apiName, String callID, String... params) throws DataAccessException {
		Connection conn = ConnectionHelper.getConnection(db);
		PreparedStatement stmt = null;
		log.apiDebug(apiName, "{} | CALL ID: {} | [SQL] {} {}", apiName, callID, sql, params);
		try {
			stmt = prepare(conn, sql, Statement.NO_GENERATED_KEYS, params);
			// True when at least one row changed; the finally block still closes the statement and
			// connection after this return.
			return stmt.executeUpdate() > 0;
		} catch (SQLException e) {
			throw new DataAccessException("执行错误 : " + sql, e);
		} finally {
			ConnectionHelper.close(stmt);
			ConnectionHelper.close(conn);
		}
	}

	/**
	 * Binds each value with setString at positions 1..n in order, so params must match the ? marks
	 * one for one; keys chooses whether generated keys are requested.
	 */
	private static PreparedStatement prepare(Connection conn, String sql, int keys, String... params) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement(sql, keys);
		for (int i = 0; i < params.length; i++) {
			stmt.setString(i + 1, params[i]);
		}
		return stmt;
	}
}
