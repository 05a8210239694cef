/*
 * Holds process-wide settings as public static fields that other classes read directly. They cover
 * cache names, the debug switch, the business-code package root, the default API address, the
 * session lifetime, the call-source tags and integer on/off state codes.
 */
package com.allenor;

/**
 * Bubu运行时需要的通用参数
 *
 */
public class ENV_BUBU {

	// 缓存层核心配置
	public static final String CACHE_CORE = "ehcache";
	/**
	 * These fields are not final, so any code can change them at runtime and every reader sees the
	 * change.
	 */
	public static String EASY_CACHE = "easy";
	public static String BUBU_FW_CACHE = "bubufwcache";
    public static boolean IS_CACHE = false;  //是否开启缓存
	public static boolean IS_DEBUG = Boolean.getBoolean("bubu.debug");  //是否省去一些配置去开发和测试，启动参数 -Dbubu.debug=true 开启
	public static final String COMMAND_PACKAGE = "com.belnerel"; // 业务代码跟目录
	public static final String SERVICE_DB = "bubu";	    //所调用yaml中db属性
    public static String API_DOMAIN = "api://localhost:8080/ape/api";  //api://JVM 是指走本地调用模式
    /**
     * 60*60 = 3600 seconds, which is one hour.
     */
    public static int SESSION_TIMEOUT = 60*60; // session 过期时间 单位秒
    
    /**
     * APIController compares an incoming call source to this tag ignoring case; a match keeps the
     * caller's cookies.
     */
    public static String API_CALLSOURCE_GETWAY = "getway"; // getway路由
    public static String API_CALLSOURCE_API = "api"; // 直接通过api方式
    
    public static boolean LOG_STATE = true; //是否保存日志
    
	public static final int API_CENTER_STATE_ON = 1; // 是否开启中心APICall
	public static final int API_CENTER_STATE_OFF = 0;   
	
	public static final int BASIC_SERVICE_STATE_ON = 1; // 是否开启基础服务
	public static final int BASIC_SERVICE_STATE_OFF = 0;  
	
	public static final int AOP_CENTER_STATE_ON = 1; // 是否开启中心AOP
	public static final int AOP_CENTER_STATE_OFF = 0;
}
