/*
 * Builds the JSON text of an API response with a fluent instance: instance() makes a fresh
 * builder, the add, set and put methods fill it, and json() writes out code, data and extraData.
 * The static error() builds a separate error body with code 4000 and a message, and needs no
 * instance.
 */
package com.allenor.common.util;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口返回json的构造工具
 */
public class BubuJsonResultUtil {

	public static final int ERROR_CODE = 4000;

	int code = 0;
	List data = new ArrayList();
	Map extraData = new HashMap();

	public static BubuJsonResultUtil instance() {
		return new BubuJsonResultUtil();
	}

	public BubuJsonResultUtil addCode(int code) {
		this.code = code;
		return this;
	}

	public void setData(List data) {
		this.data = data;
	}

	/**
	 * 设置扩展信息，为null时为空
	 */
	public void setExtraData(Map extraData) {
		// A new map is made on each call, so later putExtraData calls never write into the
		// caller's map, and a null argument leaves an empty map rather than null.
		this.extraData = new HashMap();
		if (null != extraData) {
			this.extraData.putAll(extraData);
		}
	}

	public void putExtraData(String key, Object value) {
		this.extraData.put(key, value);
	}

	/**
	 * 生成 {"code":0,"data":[...],"extraData":{...}}
	 */
	public String json() {
		// new JSONObject(true) keeps insertion order, so the text always reads code, data,
		// extraData in that order.
		JSONObject json = new JSONObject(true);
		json.put("code", code);
		json.put("data", data);
		json.put("extraData", extraData);
		return json.toJSONString();
	}

	/**
	 * 生成错误json {"code":4000,"msg":msg}
	 */
	public static String error(String msg) {
		JSONObject json = new JSONObject(true);
		json.put("code", ERROR_CODE);
		json.put("msg", msg);
		return json.toJSONString();
	}
}
