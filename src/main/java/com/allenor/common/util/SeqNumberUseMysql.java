/*
 * Issues sequence numbers from a table with one row per pair of upper-cased type strings, each row
 * holding the next value to hand out. The public overloads fill in defaults (empty second type,
 * step 1, SEQ_NUMBER_START) and call the private worker. The worker creates the row on first use;
 * otherwise it reads SEQ_NUM, writes back SEQ_NUM plus step, and returns the value it read. The
 * public methods are synchronized on the instance, so calls through one object do not interleave
 * their read and update.
 */
package com.allenor.common.util;

import com.allenor.db.ConnectionHelper;
import com.allenor.db.SqlHelper;
import com.allenor.fw.exception.DataAccessException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class SeqNumberUseMysql extends SeqNumber {
	static Logger log = Logger.getLogger(SeqNumHelper.class);

	/**
	 * One-type sequences are rows whose SEQ_TYPE2 is this empty string.
	 */
	private final static String NO_TYPE2 = "";

	public synchronized long getNewSeqNum(String dbSource, String seqType1) throws DataAccessException {
		return getNewSeqNum(dbSource, seqType1, NO_TYPE2);
	}

	public synchronized long getNewSeqNum(String dbSource, String seqType1, String seqType2) throws DataAccessException {
		return getNewSeqNum(dbSource, seqType1, seqType2, 1);
	}

	public synchronized long getNewSeqNum(String dbSource, String seqType1, String seqType2, int step) throws DataAccessException {
		return getNewSeqNum(dbSource, seqType1, seqType2, step, SEQ_NUMBER_START);
	}

	private String getSeqTableName() {
		return SEQ_NUMBER_TABLE_NAME;
	}

	private int getNewSeqNum(String dbSource, String seqType1, String seqType2, int step, int defaultValue)
			throws DataAccessException {
		int seq = 0;
		// Both types are upper-cased here and again in the helpers so that lookups ignore case; a
		// null type throws at this point.
		seqType1 = seqType1.toUpperCase();
		seqType2 = seqType2.toUpperCase();

		if (!isExistSeqNum(dbSource, seqType1, seqType2)) {
			// On first use the row is stored as defaultValue + 1 + step and defaultValue itself is
			// returned. With start S and step 1, the caller gets S and the row holds S + 2, so the
			// next call returns S + 2.
			createDefaultSeqNum(dbSource, seqType1, seqType2, (defaultValue + 1 + step));
			return defaultValue;
		}

		int i = 0;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select SEQ_NUM from " + getSeqTableName()
					+ " where SEQ_TYPE1 = ? and  SEQ_TYPE2 = ?";
			conn = ConnectionHelper.getConnection(dbSource);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, seqType1);
			stmt.setString(2, seqType2);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// i = -1 records that a row was read, so the update below runs only when the
				// select found one.
				i = -1;
				seq = rs.getInt("SEQ_NUM");
			}
		} catch (SQLException e) {
			log.fatal(e);
			e.printStackTrace();
			throw new DataAccessException("DAO　Layou " + "取得最新可用的序列号 : ", e);
		} finally {
			ConnectionHelper.close(rs);
			ConnectionHelper.close(stmt);
			ConnectionHelper.close(conn);
		}

		if (i == -1) {
			// The update uses a new connection, opened after the select's connection is closed.
			// With SEQ_NUM 7 and step 1, this call returns 7 and stores 8.
			updateSeqNum(dbSource, seqType1, seq + step, seqType2);
		}
		return seq;
	}

	private boolean updateSeqNum(String dbSource, String seqType1, int nextSeqNum, String seqType2)
			throws DataAccessException {
		boolean isOK = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "update " + getSeqTableName()
					+ " set SEQ_NUM = ? where SEQ_TYPE1 = ? AND SEQ_TYPE2 = ?";
			conn = ConnectionHelper.getConnection(dbSource);
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, nextSeqNum);
			stmt.setString(2, seqType1.toUpperCase());
			stmt.setString(3, seqType2.toUpperCase());
			if (stmt.executeUpdate() > 0) {
				isOK = true;
			}
		} catch (SQLException e) {
			log.fatal(e);
			e.printStackTrace();
			throw new DataAccessException("DAO　Layou " + "更新序列号表中的序列号 : ", e);
		} finally {
			ConnectionHelper.close(rs);
			ConnectionHelper.close(stmt);
			ConnectionHelper.close(conn);
		}

		return isOK;
	}

	private boolean isExistSeqNum(String dbSource, String seqType1, String seqType2)
			throws DataAccessException {
		try {
			// 指定某序列号
			SqlHelper sqlHelper = new SqlHelper();
			sqlHelper.setSelectColumn("COUNT(*) AS COUNT");
			sqlHelper.setTable(getSeqTableName());
			sqlHelper.setWhereForString("SEQ_TYPE1", "=", seqType1.toUpperCase());
			sqlHelper.setWhereForString("SEQ_TYPE2", " = ", seqType2.toUpperCase());
			int count = sqlHelper.selectAndGetIntValue(ConnectionHelper.getConnection(dbSource),
					"COUNT", "是否存在某序列号");

			// Any count above zero means the pair already has a row.
			if (count <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (DataAccessException e) {
			throw e;
		}
	}

	private void createDefaultSeqNum(String dbSource, String seqType1, String seqType2, int defSeqNum)
			throws DataAccessException {
		try {
			SqlHelper sh = new SqlHelper();
			sh.setTable(getSeqTableName());
			sh.setInsertForString("SEQ_TYPE2", seqType2.toUpperCase());
			sh.setInsertForInt("SEQ_NUM", defSeqNum);
			sh.setInsertForString("SEQ_TYPE1", seqType1.toUpperCase());
			sh.insert(ConnectionHelper.getConnection(dbSource), "创建默认的序列号记录");
		} catch (DataAccessException e) {
			throw e;
		}
	}
}
