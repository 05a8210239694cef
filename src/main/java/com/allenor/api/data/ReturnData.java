/*
 * Holds the result of one API call as a serializable bean: a return code that starts as "0", a
 * message, a state, a finished JSON output string, a list of JSON rows, parameter and extra-info
 * maps, and paging figures. Callers fill it through the setters and setPage and read it back
 * through the getters. The param map has no setter, so it is filled through the reference getParam
 * returns. toString prints code, msg, state, data and extraData, but not the JSON string, param or
 * paging.
 */
package com.allenor.api.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * API调用的返回数据
 */
public class ReturnData implements Serializable {

	String code = "0"; //返回码
	String msg = "";
	String returnJSONStr = ""; //最终输出的json串
	String state = "";
	List<JSONObject> data = new ArrayList<JSONObject>(); //行数据
	Map param = new HashMap(); //返回参数
	Map extraData = new HashMap(); //扩展信息
	/**
	 * pageIndex, pageSize and querySize stay 0 until setPage is called, because nothing else in
	 * this class writes them.
	 */
	int pageIndex;
	int pageSize;
	int querySize;

	/**
	 * 设置分页信息
	 * @param pageIndex 页码
	 * @param pageSize 每页条数
	 * @param querySize 总条数
	 */
	public void setPage(int pageIndex, int pageSize, int querySize) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.querySize = querySize;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getQuerySize() {
		return querySize;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getReturnJSONStr() {
		return returnJSONStr;
	}

	public void setReturnJSONStr(String returnJSONStr) {
		this.returnJSONStr = returnJSONStr;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public List<JSONObject> getData() {
		return data;
	}

	/**
	 * Replaces the list reference itself; passing null makes getData return null and makes
	 * toString print "data=null".
	 */
	public void setData(List<JSONObject> data) {
		this.data = data;
	}

	public Map getParam() {
		return param;
	}

	public Map getExtraData() {
		return extraData;
	}

	public void setExtraData(Map extraData) {
		this.extraData = extraData;
	}

	@Override
	public String toString() {
		return "ReturnData{code='" + code + "', msg='" + msg + "', state='" + state + "', data=" + data
				+ ", extraData=" + extraData + "}";
	}
}
