/*
 * Carries out one API call. It decides whether the call came through the gateway and clears the
 * cookies if not, then builds a target URL. The call goes either to an in-process CommandCall or
 * to a Hessian proxy of APICall. A perf4j stopwatch times the routing step and the call step.
 */
package com.allenor.api;

import com.caucho.hessian.client.HessianProxyFactory;
import com.allenor.ENV_BUBU;
import com.allenor.api.call.CommandCall;
import com.allenor.api.call.rpc.APICall;
import com.allenor.api.data.APIData;
import com.allenor.api.data.ReturnData;
import com.allenor.common.util.BubuJsonResultUtil;
import com.allenor.common.util.StrUtil;
import com.allenor.fw.exception.RuleException;

import java.net.MalformedURLException;
import java.util.HashMap;

import org.perf4j.slf4j.Slf4JStopWatch;

/**
 * 调用远程接口API
 *
 */
public class APIController {
	
	/**
	 * 调用接口
	 * @param apiData
	 * @return 接口返回数据
	 */
	public ReturnData run(APIData apiData) throws RuleException{
		boolean isGetwayCall = false;
		Slf4JStopWatch stopWatch = new Slf4JStopWatch();
        stopWatch.setMessage(apiData.getApi()+" | callID:"+ apiData.getCallID());
        // With a 50 ms threshold, perf4j skips logging laps that finish faster than that.
        stopWatch.setTimeThreshold(50L);
		// A missing call source counts as a gateway call, so its cookies are kept.
		if(StrUtil.isNull(apiData.getCallSource()) 
				|| apiData.getCallSource().equalsIgnoreCase(ENV_BUBU.API_CALLSOURCE_GETWAY)){
			isGetwayCall = true;
		}
		
		// 非Getway调用  必须重新初始化Cookie
		if(!isGetwayCall){
			// Replacing the map stops cookies left in a reused APIData from reaching the command.
			apiData.setCookie(new HashMap<String, String>());
		}
		
		// 路由
		String apiFullURL = route(apiData);
		stopWatch.lap("API路由");
		
		// 调用API
		ReturnData returnData = callAPI(apiData, apiFullURL);
		stopWatch.lap("API调用");
		return returnData;
	}
	
	/**
	 * 调用API的路由算法
	 * @param apiData
	 * @return 返回路由的url
	 */
	private String route(APIData apiData){
		String apiURL = StrUtil.getNotNullStringValue(apiData.getServer());
		if(!apiURL.toLowerCase().startsWith("api://") && !apiURL.toLowerCase().startsWith("http://")
				&& !apiURL.toLowerCase().startsWith("https://")){
			apiURL = "api://JVM"+apiData.getApi();
		}else {
			apiURL = apiData.getServer()+"/api";
		}
		
		return apiURL;
	}
	
	/**
	 * 调用API
	 * @param apiData
	 * @param fullApiURL
	 * @return
	 */
	private ReturnData callAPI(APIData apiData, String fullApiURL){
		String apiReturnJSONStr = "";
		String RPCType = "hessian";
		ReturnData returnData = new ReturnData();
		// Local calls run the command in this JVM without any network step.
		if(fullApiURL.startsWith("api://JVM/")){
			CommandCall commandCall = new CommandCall();
			returnData = commandCall.call(apiData);
		}else {
			if(RPCType.equalsIgnoreCase("hessian")){
				// 构造hessian的url
				String url = StrUtil.replaceAll(fullApiURL,"api://","http://");
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					// A new proxy is created on every call. Only MalformedURLException is handled
					// here; errors from the remote call itself are not caught in this method.
					APICall apiCall = (APICall)factory.create(APICall.class, url);
					returnData = apiCall.call(apiData);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// Code "4000" matches the failure reply the gateway sends.
					returnData.setCode("4000");
					returnData.setMsg(e.getMessage());
					returnData.setReturnJSONStr(BubuJsonResultUtil.error(e.getMessage()));
				} 
			}else if(RPCType.equalsIgnoreCase("netty")){
			}
		}
		
		return returnData;
	}
	
}
