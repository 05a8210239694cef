/*
 * Declares sequence-number generation by data source and one or two type keys with an optional
 * step, and holds the shared table name and starting value.
 */
package com.allenor.common.util;

import com.allenor.fw.exception.DataAccessException;

public abstract class SeqNumber {
	public static String SEQ_NUMBER_TABLE_NAME = "SYS_SEQUENCE";
	public static int SEQ_NUMBER_START = 1000;
	
	public abstract long getNewSeqNum(String dataSource, String seqType1, String seqType2, int step) throws DataAccessException;
	
	public abstract long getNewSeqNum(String dataSource, String seqType1, String seqType2) throws DataAccessException;
	
	public abstract long getNewSeqNum(String dataSource, String seqType1) throws DataAccessException;
}
