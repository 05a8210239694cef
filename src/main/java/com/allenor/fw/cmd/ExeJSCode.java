/*
 * Runs a caller-supplied script in the Nashorn engine. The script sees the request data, the
 * return holder, the validator, a session built from the request's bubu ID and a new API object.
 * Each of these is bound under an upper-case name and a lower-case name. A script error is written
 * to returnData as an error JSON string, or to the validator when returnData is null.
 */
package com.allenor.fw.cmd;

import com.allenor.ENV_BUBU;
import com.allenor.api.API;
import com.allenor.api.data.APIData;
import com.allenor.api.data.ReturnData;
import com.allenor.common.util.BubuJsonResultUtil;
import com.allenor.common.util.ValidateUtil;
import com.allenor.session.Session;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

/**
 * bubu执行js代码
 */
public class ExeJSCode {
	public static void executeJsCode(String code, APIData apiData, ReturnData returnData,
			ValidateUtil validate) {
		// Null or blank code returns at once, so returnData and validate are left unchanged.
		if (code == null || code.trim().equals("")) {
			return;
		}
		ScriptEngineManager scriptEngineManager = new ScriptEngineManager();
		ScriptEngine engine = scriptEngineManager.getEngineByName("nashorn");
		API api = new API();
		// The API object gets a new APIData that copies only the bubu ID, cookie, caller and call
		// ID from apiData, not its payload.
		APIData oldApiData = new APIData();
		oldApiData.setBubuID(apiData.getBubuID());
		oldApiData.setCookie(apiData.getCookie());
		oldApiData.setCaller(apiData.getCaller());
		oldApiData.setCallID(apiData.getCallID());
		api.setApiData(oldApiData);
		Session bubuSession = new Session(apiData.getBubuID());
		SimpleBindings simpleBindings = new SimpleBindings();
		// $DATA is the whole APIData, while the lower-case $data below is only its getData()
		// payload; the other upper-case and lower-case pairs hold the same object.
		simpleBindings.put("$DATA", apiData);
		simpleBindings.put("$DOMAIN", ENV_BUBU.API_DOMAIN);
		simpleBindings.put("$API", api);
		simpleBindings.put("$RETURN", returnData);
		simpleBindings.put("$VALIDATE", validate);
		simpleBindings.put("$SESSION", bubuSession);
		simpleBindings.put("$COOKIE", apiData.getCookie());
		simpleBindings.put("$data", apiData.getData());
		simpleBindings.put("$cookie", apiData.getCookie());
		simpleBindings.put("$session", bubuSession);
		simpleBindings.put("$return", returnData);
		simpleBindings.put("$api", api);
		simpleBindings.put("$domain", ENV_BUBU.API_DOMAIN);
		simpleBindings.put("$validate", validate);
		try {
			engine.eval(code, simpleBindings);
		} catch (ScriptException e) {
			// Only ScriptException is caught; when returnData is null the message goes to
			// validate, which must then be non-null.
			if (null == returnData) {
				validate.addError("bubu代码执行错误: " + e.getMessage());
			} else {
				returnData.setReturnJSONStr(
						BubuJsonResultUtil.error("bubu代码执行错误 : " + e.getMessage()));
			}
		}
	}
}
