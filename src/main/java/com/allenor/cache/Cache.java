/*
 * Picks one cache backend at construction, Redis or Ehcache, then passes each set, get, delete,
 * key check and clear to it, logging keys and values at API debug level.
 */
package com.allenor.cache;

import com.allenor.ENV_BUBU;
import com.allenor.cache.ehcache.Ehcache;
import com.allenor.cache.redis.RedisCache;
import com.allenor.fw.log.Log;

public class Cache  {

    Log log = new Log(Cache.class);
    IFCache ifCache ;
    String group;


    public Cache(String group){
        // A timeout of 0 is passed on to Ehcache unchanged.
        this(group,0);
    }

    public Cache(String group,int timeout){

        this.group = group;
        // Any CACHE_CORE value other than "redis" (case ignored) selects Ehcache; group and
        // timeout are not passed to the Redis backend.
        String cacheType = ENV_BUBU.CACHE_CORE;
        if(cacheType.equalsIgnoreCase("redis")){
            ifCache = new RedisCache();
        }else{
            ifCache = new Ehcache(group,timeout);
        }
    }

    public void set(String key,String value){
        log.apiDebug("CACHE","CACHE [set K = {}] ",key);
        log.apiDebug("CACHE","CACHE [set V = {}] ",value);
        ifCache.set(key,value);
    }

    public String get(String key){
        // The lookup runs before logging, so the logged value is exactly what the backend
        // returned.
        String value = ifCache.get(key);
        log.apiDebug("CACHE","CACHE [get K = {}] ",key);
        log.apiDebug("CACHE","CACHE [get V = {}] ",value);
        return value;
    }

    public void del(String key){
        log.apiDebug("CACHE","CACHE [delete K = {}] ",key);
        ifCache.del(key);
    }

    public boolean  containsKey(String key){
        boolean isContains = ifCache.containsKey(key);
        log.apiDebug("CACHE","CACHE [containsKey K = {} ? {} ] ",key,isContains);
        return isContains;
    }

    public void clear(){
        log.apiDebug("CACHE","CACHE [clear group = {}] ",group);
        ifCache.clear();
    }


}
