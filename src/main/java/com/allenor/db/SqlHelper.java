/*
 * Builds select, insert, update and delete statements as plain text from parts set through the
 * setters, and can run a select or an insert on a given connection. Setters only store or append
 * pieces. The get*SQL methods assemble them in a fixed clause order, and getWhere joins the custom
 * where text and the added conditions with and. String values are written inline between single
 * quotes with any quote doubled, not bound as parameters. The two execute methods check for a
 * table through getSQL and close the connection they are handed.
 */
package com.allenor.db;

import com.allenor.common.util.StrUtil;
import com.allenor.fw.exception.DataAccessException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * SQL语句构造器
 * 各方法的flag表示该部分是否启用
 */
public class SqlHelper
{
	String table = "";
	/**
	 * "*" is also what setSelectColumn falls back to when its flag is false.
	 */
	String selectColumn = "*";
	String whereSQL = "";
	/**
	 * Conditions added by setWhereForString, kept in call order and and-ed after whereSQL.
	 */
	List<String> whereList = new ArrayList<String>();
	List<String> joinList = new ArrayList<String>();
	String group = "";
	String having = "";
	String order = "";
	boolean isOrder = false;
	String desc = "";
	/**
	 * insertColumns and insertValues are parallel lists: the n-th value goes to the n-th column,
	 * so both are only filled together through the setInsert methods.
	 */
	List<String> insertColumns = new ArrayList<String>();
	List<String> insertValues = new ArrayList<String>();
	List<String> updateColumns = new ArrayList<String>();

	public void setTable(String table)
	{
		this.table = table;
	}

	public void setSelectColumn(String columns)
	{
		setSelectColumn(columns, true);
	}

	/**
	 * 设置查询列，再次调用时替换之前的列
	 */
	public void setSelectColumn(String columns, boolean flag)
	{
		this.selectColumn = flag ? columns.trim() : "*";
	}

	/**
	 * 设置自定义where语句，可以 WHERE 开头
	 */
	public void setWhereSQL(String sql, boolean flag)
	{
		String where = flag ? sql.trim() : "";
		// Strips one leading WHERE word in any case, e.g. "where a = 1" becomes "a = 1", because
		// getWhere adds its own keyword.
		if (where.toUpperCase().startsWith("WHERE "))
			where = where.substring(6).trim();
		this.whereSQL = where;
	}

	/**
	 * 增加字符串条件 column op 'value'
	 */
	public void setWhereForString(String column, String op, String value)
	{
		// e.g. ("name", "=", "o'brien") appends name = 'o''brien'.
		whereList.add(column.trim() + " " + op.trim() + " " + quote(value));
	}

	/**
	 * 增加 left join
	 */
	public void setLeftJoin(String table, String on, boolean flag)
	{
		if (flag)
			joinList.add(" left join " + table + " on " + on);
	}

	public void setGROUP(String group)
	{
		this.group = group;
	}

	public void setHAVING(String having)
	{
		this.having = having;
	}

	public void setORDER(String order)
	{
		setORDER(order, true);
	}

	/**
	 * 设置排序字段，flag为false时不排序
	 */
	public void setORDER(String order, boolean flag)
	{
		this.order = order;
		// The order text is kept even when the flag is false; getSelectSQL writes it only when
		// isOrder is true.
		this.isOrder = flag;
	}

	public void setDESC(String desc)
	{
		this.desc = desc;
	}

	public void setInsertForString(String column, String value)
	{
		insertColumns.add(column);
		insertValues.add(quote(value));
	}

	public void setInsertForInt(String column, int value)
	{
		insertColumns.add(column);
		insertValues.add(String.valueOf(value));
	}

	public void setColumnForString(String column, String value)
	{
		updateColumns.add(column + " = " + quote(value));
	}

	public void setColumnForNull(String column)
	{
		updateColumns.add(column + " = null");
	}

	public String getSelectSQL()
	{
		// Clause order is joins, where, group by, having, order by. Example: table t, whereSQL "a
		// = 1", one condition b = 'x', order id and desc "desc" give "select * from t where a = 1
		// and b = 'x' order by id desc".
		String sql = "select " + selectColumn + " from " + table;
		for (String join : joinList)
			sql += join;
		sql += getWhere();
		if (StrUtil.isNotNull(group))
			sql += " group by " + group;
		if (StrUtil.isNotNull(having))
			sql += " having " + having;
		if (isOrder && StrUtil.isNotNull(order))
			sql += " order by " + order + (StrUtil.isNotNull(desc) ? " " + desc : "");
		return sql;
	}

	public String getInsertSQL()
	{
		return "insert into " + table + " (" + StrUtil.strCollToStr(insertColumns, ", ") + ") values ("
				+ StrUtil.strCollToStr(insertValues, ", ") + ")";
	}

	public String getUpdateSQL()
	{
		// With no condition set, getWhere adds nothing and the statement changes every row of the
		// table; getDeleteSQL behaves the same way.
		return "update " + table + " set " + StrUtil.strCollToStr(updateColumns, ", ") + getWhere();
	}

	public String getDeleteSQL()
	{
		return "delete from " + table + getWhere();
	}

	/**
	 * 取得可执行的sql，没有表名时抛出异常
	 */
	public String getSQL(String sql) throws DataAccessException
	{
		// Only the table is checked; the other parts are not validated.
		if (StrUtil.isNull(table))
			throw new DataAccessException("SQL没有指定表 : " + sql, null);
		return sql.trim();
	}

	/**
	 * 执行查询并取得第一行指定列的整数值，最后归还连接
	 */
	public int selectAndGetIntValue(Connection conn, String column, String desc) throws DataAccessException
	{
		Statement stmt = null;
		ResultSet rs = null;
		String sql = "";
		try
		{
			sql = getSQL(getSelectSQL());
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			// Returns 0 when the query yields no row; the column is read by its label from the
			// first row only.
			return rs.next() ? rs.getInt(column) : 0;
		}
		catch (SQLException e)
		{
			throw new DataAccessException(desc + " : " + sql, e);
		}
		finally
		{
			ConnectionHelper.close(rs);
			ConnectionHelper.close(stmt);
			// The connection passed in is closed here, so the caller must not use it after the
			// call; insert does the same.
			ConnectionHelper.close(conn);
		}
	}

	/**
	 * 执行插入，最后归还连接
	 */
	public void insert(Connection conn, String desc) throws DataAccessException
	{
		Statement stmt = null;
		String sql = "";
		try
		{
			sql = getSQL(getInsertSQL());
			stmt = conn.createStatement();
			stmt.executeUpdate(sql);
		}
		catch (SQLException e)
		{
			throw new DataAccessException(desc + " : " + sql, e);
		}
		finally
		{
			ConnectionHelper.close(stmt);
			ConnectionHelper.close(conn);
		}
	}

	private String getWhere()
	{
		List<String> conditions = new ArrayList<String>();
		if (StrUtil.isNotNull(whereSQL))
			conditions.add(whereSQL);
		conditions.addAll(whereList);
		// e.g. whereSQL "a = 1" and one added condition b = 'x' give " where a = 1 and b = 'x'";
		// with nothing set no clause is added.
		return conditions.isEmpty() ? "" : " where " + StrUtil.strCollToStr(conditions, " and ");
	}

	private static String quote(String value)
	{
		// Doubles each single quote so the value stays one SQL string literal, e.g. it's becomes
		// 'it''s'.
		return "'" + StrUtil.replaceAll(value, "'", "''") + "'";
	}
}
