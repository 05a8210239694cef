package com.allenor.common.util;

import com.allenor.fw.exception.DataAccessException;

import org.apache.log4j.Logger;

/**
 * sequenceNumber 生成工具类
 */
public class SeqNumHelper
{
	static Logger log = Logger.getLogger(SeqNumHelper.class);
	
	private static String type = "mysql"; //or redis
	
	private static SeqNumber seqNumber;
	
	static {
		if("redis".equals(type)){
			seqNumber = new SeqNumberUseRedis();
		}else{
			seqNumber = new SeqNumberUseMysql();
		}
	}
	
	/**
	 * 根据SEQ_TYPE取得可用的序列号
	 * 
	 * @param dbSource
	 * @param seqType1
	 * @return 新序列号
	 * @throws DataAccessException
	 */
	public static int getNewSeqNum(String dbSource, String seqType1) throws DataAccessException {	
		return (int) seqNumber.getNewSeqNum(dbSource, seqType1);
	}

	/**
	 * 根据SEQ_TYPE取得可用的序列号
	 * 
	 * @param dbSource
	 *            数据源
	 * @param seqType1
	 *            序列号类型1
	 * @param seqType2
	 *            序列号类型2
	 * @return 新序列号
	 * @throws DataAccessException
	 *             数据访问异常
	 */	
	public static synchronized int getNewSeqNum(String dbSource, String seqType1, String seqType2) throws DataAccessException {
		return (int) seqNumber.getNewSeqNum(dbSource, seqType1, seqType2);
	}
	
}
