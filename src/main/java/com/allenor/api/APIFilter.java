/*
 * Runs stored script filters of one type against an API request, passing them the request's data.
 * The doFilter overloads fill a missing ValidateUtil or ReturnData with null, then the full
 * version loads matching filter records through the /filter/getFilter API. It executes each
 * non-blank script through ExeJSCode with one shared ValidateUtil and stops with a RuleException
 * as soon as errors appear.
 */
package com.allenor.api;

import com.alibaba.fastjson.JSONObject;
import com.allenor.api.data.APIData;
import com.allenor.api.data.ReturnData;
import com.allenor.common.util.StrUtil;
import com.allenor.common.util.ValidateUtil;
import com.allenor.fw.cmd.ExeJSCode;
import com.allenor.fw.exception.RuleException;
import com.allenor.fw.log.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * API接口的Filter
 * Filter分 ENTER、VALIDATE、INITDATA、EXECUTE 四种类型
 *
 */
public class APIFilter {
	Log log = new Log(APIFilter.class);
	/**
	 * Filter type strings, passed as filterType and matched against each record's FILTER.TYPE by
	 * getAllFilter.
	 */
	public String CALL_FILTER = "ENTER"; // 进入filter
	public String VALIDATE_FILTER = "VALIDATE"; // 校验filter
    public String INITDATA_FILTER = "INITDAT"; // initdata后filter
    public String EXECUTE_FILTER = "EXECUTE"; // 执行业务后filter
	/**
	 * Filter的逻辑
	 * @param filterType ENTER第1段filter、VALIDATE第2段filter，INITDATA第2-2段filter，EXECUTE 第3段filter
	 */
	public void doFilter(String filterType, APIData apiData) throws RuleException { 
		doFilter(filterType, apiData, null, null);
	}
	public void doFilter(String filterType, APIData apiData, ValidateUtil validate) throws RuleException{
		doFilter(filterType, apiData, validate, null);
	}
	public void doFilter(String filterType, APIData apiData, ValidateUtil validate, ReturnData returnData) throws RuleException{

		if(null == apiData || StrUtil.isNull(apiData.getApi()))
			return;
		
		// getFilter接口自身不执行过滤器
		if (apiData.getApi().equalsIgnoreCase("/filter/getFilter")) {
			// getAllFilter loads filters by calling this same API, so that call is left
			// unfiltered.
			return;
		}
		
    	// 根据类型找到所有的filter
		List<JSONObject> list = getAllFilter(filterType);
		
		// One ValidateUtil is shared by every script in the loop, so errors added by any script
		// reach the check below.
		if(null == validate)
			validate = new ValidateUtil();
		for(int i=0;i<list.size();i++) {
			JSONObject filterObject = list.get(i);
			String code = filterObject.getString("FILTER.FILTER_DETAIL");
			String name = filterObject.getString("FILTER.NAME");
			// Records whose script is blank are skipped without logging.
			if(StrUtil.isNotNull(code)){
				log.apiDebug(apiData.getApi(), "{} | CALL ID: {} | [FILTER - {} - After] {} | ReturnData: {}", apiData.getApi(), apiData.getCallID(), filterType, apiData.getData(), returnData);
				ExeJSCode.executeJsCode(code, apiData, returnData, validate);
				log.apiDebug(apiData.getApi(), "{} | CALL ID: {} | [FILTER - {} - End] {} | ReturnData: {}", apiData.getApi(), apiData.getCallID(), filterType, apiData.getData(), returnData);
				
				// 进行错误验证
				if(validate.hasError()){
					RuleException e = new RuleException();
					e.setErrColl(validate.getErrors());
					throw e;

				}
			}
			
		}

	}
	
	/**
	 * 获取指定类型的filter
	 * @param type
	 * @return
	 */
	private List<JSONObject> getAllFilter(String type) throws RuleException {
		API api = new API();
		Map<String, String> map = new HashMap<String, String>();
		map.put("FILTER.TYPE", type);
		// Filters run in the order this call returns them.
		List<JSONObject> list = api.call("/filter/getFilter", map).getData();
		return list;
	    
	}
}
