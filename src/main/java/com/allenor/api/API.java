/*
 * Invokes an API by path from code rather than from HTTP. Each overload fills in an APIData,
 * uppercases the data keys and passes the APIData to a new APIController, logging before and after
 * the call. The apiData field is created on first use and then reused by later calls on the same
 * instance unless setApiData replaces it. Calls sharing one API object therefore share its call
 * ID, caller and auth flag.
 */
package com.allenor.api;

import com.allenor.ENV_BUBU;
import com.allenor.api.data.APIData;
import com.allenor.api.data.ReturnData;
import com.allenor.common.util.IDUtil;
import com.allenor.common.util.StrUtil;
import com.allenor.fw.exception.RuleException;
import com.allenor.fw.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * API调用API
 *
 */
public class API {
	APIData apiData = null;
	Log log = new Log(API.class);
	
	/**
	 * The gateway calls this overload directly with a fully built APIData; the other overloads end
	 * here.
	 */
	public ReturnData call(APIData apiData) throws RuleException{
		log.apiDebug(apiData.getApi(), "{} ------------------- APICall ----------------------- | CALL ID: {} | {}", apiData.getApi(), apiData.getCallID(), apiData.getData());
		APIController apiController = new APIController(); 
		ReturnData returnData = apiController.run(apiData);
		log.apiInfo(apiData.getApi(), "{} [API End] | CALL ID: {} |  | {}", apiData.getApi(), apiData.getCallID(),  returnData.getReturnJSONStr());
		return returnData;
	}
	/**
	 * Defaults are set only when no apiData is held yet. Caller and call source are both "api", so
	 * APIController clears the cookie map. isAuth is 0. The server is overwritten only when one is
	 * given, so an earlier server stays in place otherwise.
	 */
	public ReturnData call(String server, String api, Map data) throws RuleException{
		if(null == apiData){
			apiData = new APIData();
			apiData.setCallID(IDUtil.getID());
			apiData.setCaller(ENV_BUBU.API_CALLSOURCE_API);
			apiData.setCallSource(ENV_BUBU.API_CALLSOURCE_API);
			apiData.setIsAuth(0);
		}
		// The caller's own map is modified, and it also becomes the data of the call.
		setMapKeyUpperCase(data);
		if(StrUtil.isNotNull(server)){
			apiData.setServer(server);
		}
		apiData.setApi(api);
		apiData.setData(data);
		ReturnData result = call(apiData);
		return result;
	}
	public ReturnData call(String api, Map data) throws RuleException{
		return call("", api, data);
	}
	public void setApiData(APIData apiData){
		this.apiData = apiData;
	}
	public ReturnData call(String api) throws RuleException{
		return call(api, new HashMap());
	}
	
	/**
	 * Keys are collected first and added afterwards, because putting into the map while iterating
	 * its entry set would break the iterator. For example, {"phone":"1"} becomes
	 * {"phone":"1","PHONE":"1"}, and a key whose uppercase form already has a non-null value is
	 * not copied. Keys must be Strings.
	 */
	public static void setMapKeyUpperCase(Map map){
		List<String> list = new ArrayList<String>();
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (map.get(((String)entry.getKey()).toUpperCase()) == null) {
				list.add((String) entry.getKey());
			}
		}
		for(String key : list){
			map.put(key.toUpperCase(), map.get(key));
		}
	}
	/**
	 * Sample call with no server, so route() sends it to the in-process path.
	 */
	public static void main(String[] args) {
		API api = new API();
		
		HashMap map = new HashMap();
		map.put("PHONE", "10000000001");
		
		try {
			api.call("/member/membercard/queryMemberCard", map);
		} catch (RuleException e) {
			e.printStackTrace();
		}
	
	}
}
