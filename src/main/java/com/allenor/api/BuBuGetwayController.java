/*
 * Servlet that turns HTTP GET and POST requests into API calls. It maps the request path to an API
 * name and collects parameters and cookies into maps with uppercase keys. If the browser has no
 * BUID cookie, it creates one. It builds an APIData marked as a gateway call, runs APIFilter and
 * then API.call, and writes back only the cookies whose values changed. The reply is the JSON
 * result, or a plain-text debug log when debug mode is on.
 */
package com.allenor.api;

import com.allenor.ENV_BUBU;
import com.allenor.api.data.APIData;
import com.allenor.api.data.ReturnData;
import com.allenor.common.util.BubuJsonResultUtil;
import com.allenor.common.util.IDUtil;
import com.allenor.common.util.StrUtil;
import com.allenor.fw.exception.RuleException;
import com.allenor.fw.log.Log;
import com.allenor.session.BubuSession;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.perf4j.slf4j.Slf4JStopWatch;
import org.slf4j.MDC;

/**
 * BuBuGetway处理器
 *
 */
public class BuBuGetwayController extends HttpServlet{
    Log log = new Log(BuBuGetwayController.class);
    /**
     * processRequest later replaces this with application/json or text/plain.
     */
    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";

    //Process the HTTP Post request
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	response.setContentType(CONTENT_TYPE);
    	response.setCharacterEncoding("UTF-8");
    	response.setHeader("Charset", "UTF-8");
		// The request encoding must be set before the first parameter is read, which is why this
		// comes before processRequest.
		request.setCharacterEncoding("UTF-8");
		processRequest(request, response);
		
    }

	
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	response.setContentType(CONTENT_TYPE);
    	response.setCharacterEncoding("utf-8");
		request.setCharacterEncoding("UTF-8");
    	processRequest(request, response);
    }
    
    @Override
    public void init(ServletConfig config) throws ServletException {
    	super.init(config);
    }
    
    @Override
    public void service(ServletRequest req, ServletResponse res)
    		throws ServletException, IOException {
               // HttpServlet.service dispatches on the HTTP method to doGet or doPost.
               super.service(req, res);
    }
	
	/**
	 * 处理Getway请求
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
    private void processRequest(HttpServletRequest request,  HttpServletResponse response) throws ServletException, IOException {    		
    	Slf4JStopWatch stopWatch = new Slf4JStopWatch();
    	
    	// 请求API
		String api = getAPI(request); // 路由API
		stopWatch.setMessage("API: " + api);
    	
		HashMap requestMap = null;
		APIData apiData = new APIData();
		API apiClient = new API();
		ReturnData returnData = new ReturnData();
		// 调试信息
		boolean isDebug = false; 
		String debugSessionID = "";
		try{
	        
			// Disables caching for HTTP 1.1 and 1.0 clients and allows cross-origin calls from any
			// site.
			response.setHeader("Cache-Control", "no-cache"); // HTTP 1.1
			response.setDateHeader("Expires", 0); // HTTP 1.0
			response.addHeader("Access-Control-Allow-Origin", "*");
			// 解析请求参数
			requestMap = getRequestData(request);
			
			// 解析Cookie
			HashMap cookieMap = getCookieData(request);
			// 获取BUID，如果cookie中不存在则新建
			String bubuID = getBubuID(cookieMap);
			if(StrUtil.isNull(bubuID)){
				// The new ID is also put into cookieMap, so updateCookie finds the same value in
				// both maps and does not send the cookie a second time.
				bubuID = addBubuID(response, request);
				cookieMap.put("BUID", bubuID);
			}
			String caller = request.getHeader("Referer");   //获取调用者 
	        // 调用者模式 是否需要校验 Token
			int isAuth = 1;
			
			String callID = IDUtil.getID();  //生成调用ID
			// 调试模式，仅在服务端开启调试（ENV_BUBU.IS_DEBUG）时可用
			String debug = request.getParameter("bubudebug");
			debugSessionID = callID;
			// Debug mode needs both the server switch and a request parameter bubudebug of "1" or
			// "true", in any case.
			if(ENV_BUBU.IS_DEBUG && StrUtil.isNotNull(debug) && (debug.equalsIgnoreCase("1") || debug.equalsIgnoreCase("true"))){
				MDC.put("callID", callID);
				isDebug = true;
				log.setDebugOut(debugSessionID); // 设置调试模式
				BubuSession.getInstance().put(debugSessionID, "[BUBU DEBUG]\n");
			}
			
			if(isDebug)
	            BubuSession.getInstance().put(debugSessionID, "");
			
			// 初始化接口参数
			HashMap apiDataCookieMap = new HashMap();
			apiDataCookieMap.putAll(cookieMap);
			apiData.setApi(api);
			apiData.setBubuID(bubuID);
			apiData.setData(requestMap);
			apiData.setCookie(apiDataCookieMap);
			apiData.setCaller(caller);
			apiData.setIsAuth(isAuth);
			apiData.setCallID(callID);
			apiData.setCallSource(ENV_BUBU.API_CALLSOURCE_GETWAY);
			
            APIFilter apiFilter = new APIFilter();
            // The filter runs before the call; any exception it throws becomes the 4000 reply
            // below.
            apiFilter.doFilter(apiFilter.CALL_FILTER, apiData); // 进入filter
			
			log.apiInfo(api, "{} *************************** APIGetway *************************** | CALL ID: {} | ", api, callID);
            log.apiInfo(api, "{} [API Getway After] | CALL ID: {} | Request | {}", api, callID, requestMap);
            log.apiInfo(api, "{} [API Getway Cookie After] | CALL ID: {} | Cookie | {}", api, callID, apiDataCookieMap);
			// 调用接口
			returnData = apiClient.call(apiData);
			// 在response中更新Cookie
			updateCookie(apiData.getCookie(), cookieMap, response, request);
			
			log.apiInfo(api, "{} [API Getway Cookie End] | CALL ID: {} | Cookie | {}", api, callID, apiDataCookieMap);
		}catch(Exception e){
			// Any failure becomes code 4000 with the exception message. A RuleException is logged
			// as a validation error without a stack trace.
			returnData.setCode("4000");
			returnData.setMsg(e.getMessage());
			returnData.setReturnJSONStr(BubuJsonResultUtil.error(e.getMessage()));
			// 记录错误日志
			boolean isRuleException = e instanceof RuleException;
			if(!isRuleException){
				e.printStackTrace();
				log.error(e.getMessage(), e);
			}else{
				log.error("[validate] ", e.getMessage(), e);
			}
		}
		stopWatch.lap("[APIGetway END]");
		// The debug reply prints whatever is stored under the call ID and then removes it, so the
		// entry does not stay in the shared session store.
		if(isDebug){
			response.setContentType("text/plain; charset=utf-8");
			response.getWriter().print(BubuSession.getInstance().get(debugSessionID));
			BubuSession.getInstance().remove(debugSessionID);
		}else{
			response.setContentType("application/json");
			response.getWriter().print(returnData.getReturnJSONStr());
		}
		response.getWriter().flush();
		response.getWriter().close();
		// Clears the callID put into MDC so it does not show up in logs of the next request on the
		// same thread.
		MDC.clear();
    }
    
    /**
     * 根据配置和请求URI，解析出请求路由的接口地址
     * @param request
     * @return
     */
    private String getAPI(HttpServletRequest request){
    	String context = getServletConfig().getInitParameter("context");
    	String requestURI = request.getRequestURI();
    	// The API name is everything after the context value in the URI. With context "/gw",
    	// "/app/gw/member/query" gives "/member/query".
    	String api = requestURI.substring(requestURI.indexOf(context)+context.length());
    	return api;    	
    }
    
    /**
     * 解析请求参数
     * @param request
     * @return
     */
    private HashMap getRequestData(HttpServletRequest request){
    	// Repeated values are joined with commas and empty values are skipped, so tag=a&tag=&tag=b
    	// gives "a,b". A parameter with no non-empty value is left out. Names are stored in
    	// uppercase. If the uppercase key is already taken, as with PHONE=1 followed by phone=2,
    	// the later value stays under its own name.
    	HashMap map = new HashMap();
    	Enumeration names = request.getParameterNames();
    	while(names.hasMoreElements()) {
    		String name = (String)names.nextElement();
    		String[] value = request.getParameterValues(name);
    	    String overValue = "";
    		if(value.length>0) {
    	        for(int i = 0; i < value.length; i++ ){
    				if(StrUtil.isNotNull(value[i])){
    					if(overValue.equals("")){
    						overValue = value[i];
    					}else{
    						overValue = overValue + "," + value[i];
    					}
    				}  			
    	        }
    			if(StrUtil.isNotNull(overValue)){
    				if(null==map.get(name.toUpperCase())){
    					map.put(name.toUpperCase(), overValue); 
    				}else{
    					map.put(name, overValue);
    				}
    			}
    	    }
    	}
    	return map; 
    }
    
    /**
     * 解析Cookie
     * @param request
     * @return
     */
    private HashMap getCookieData(HttpServletRequest request){
    	HashMap map = new HashMap();
    	Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                Cookie c = cookies[i];
                if(StrUtil.isNotNull(c.getName())){
                	// Names are uppercased, so two cookies whose names differ only in case
                	// collapse into one key, and the last one read wins.
                	map.put(c.getName().toUpperCase(), c.getValue());
                }
                
             }
         }
    	return map;
    }
    
	/**
	 * 更新Cookie
	 * @param newCookie
	 * @param oldCookie
	 * @param response
	 * @param request
	 */
	private void updateCookie(HashMap newCookie, HashMap oldCookie, HttpServletResponse response, HttpServletRequest request){
		// The first pass sends every cookie whose new value differs from the old one, ignoring
		// case, or whose old value is missing or the text "null". For example, old {A:1} and new
		// {A:2, B:3} send A=2 and B=3. The names sent are the uppercase keys.
		Iterator iter = newCookie.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String cookieName = (String) entry.getKey();
			String cookieValue = (String) entry.getValue();
			String oldCookieValue = (String) oldCookie.get(cookieName);
			if(null != oldCookieValue && !oldCookieValue.equalsIgnoreCase("null")){
				if(!oldCookieValue.equalsIgnoreCase(cookieValue)){
					Cookie cookie = new Cookie(cookieName, cookieValue);
					cookie.setPath("/");
					response.addCookie(cookie); 
					
				}
			}else{
				Cookie cookie = new Cookie(cookieName, cookieValue);
				cookie.setPath("/");
				response.addCookie(cookie); 
			}
		}
		
		// The second pass expires, with maxAge 0, each old cookie that is missing in the new map
		// or set to the text "null".
		iter = oldCookie.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String cookieName = (String) entry.getKey();
			String newCookieValue = (String) newCookie.get(cookieName);
			if(null == newCookieValue || newCookieValue.equalsIgnoreCase("null")){
				Cookie cookie = new Cookie(cookieName, null);
				cookie.setPath("/");
			    cookie.setMaxAge(0);
				response.addCookie(cookie); 
			}
		}
	}
	
	/**
	 * 找到BuBuID
	 * @param cookieData
	 * @return
	 */
	private String getBubuID(HashMap cookieData){
		// Returns null when the request carried no BUID cookie.
		String id = (String) cookieData.get("BUID");
		return id;		
	}
	
	/**
	 * 添加新的BubuID
	 * @param response
	 * @param request
	 * @return
	 */
	private String addBubuID(HttpServletResponse response, HttpServletRequest request){
		// The cookie has path "/" so every path on the site sends it back.
		String bubuID = IDUtil.getID();
		
		Cookie cookie = new Cookie("BUID", bubuID);
		cookie.setPath("/");
        cookie.setMaxAge(-1); //设置 maxAge代表Cookie最大存活时间 单位为秒，（-1表示浏览器关闭即失效）
		response.addCookie(cookie); 
		return bubuID;
	}
}
