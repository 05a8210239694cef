/*
 * Offers create, modify, delete and clear operations on tables, each taking one string; every
 * method returns false whatever its argument, and the class holds no state.
 */
package com.allenor.db;

public class TableHelper
{
	
	/**
	 * The argument is never read, so null or malformed JSON also yields false.
	 */
	public boolean createTable(String tableJson)
	{		
		
		boolean isCreate=false;
		
		
		return isCreate;
	}
	
	
	public boolean modifyTable(String modifyTableJson)
	{
		
		boolean is=false;
		
		return is;
	}
	
	
	public boolean delTable(String tableName)
	{
		boolean is=false;
		
		return is;
	}
	
	public boolean clearTable(String tableName)
	{
		boolean is=false;
		
		return is;	
	}
	

}
