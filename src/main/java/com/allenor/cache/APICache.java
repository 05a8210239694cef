/*
 * Caches select results per database table and invalidates them on writes. The constructor builds
 * a Cache named after the uppercased 'db:table' group, but only when caching is on and the type is
 * recognised. Otherwise sqlCache stays null, and each method becomes a no-op that returns an empty
 * value. Entries are keyed by the MD5 of the SQL text within the group, and any insert, update or
 * delete clears the group.
 */
package com.allenor.cache;

import com.allenor.ENV_BUBU;
import com.allenor.common.util.MD5;

public class APICache {

    Cache sqlCache;
    String cacheGroup = "";
    boolean isMustCache = false; //是否必须开启缓存

    public APICache(String db, String tableName) {
        this(db, tableName, ENV_BUBU.EASY_CACHE);
    }

    //缓存组名:sql:sql的MD5
    //缓存组名由sql所在库名和表名组成
    public APICache(String db, String tableName, String cacheType) {

        // Returning here leaves sqlCache null and isMustCache false, so every later call does
        // nothing.
        if (!ENV_BUBU.IS_CACHE) {
            return;
        }

        if (cacheType.equalsIgnoreCase(ENV_BUBU.EASY_CACHE)
                || cacheType.equalsIgnoreCase("redis")
                || cacheType.equalsIgnoreCase(ENV_BUBU.BUBU_FW_CACHE)) {
            cacheGroup = db + ":" + tableName;
            cacheGroup = cacheGroup.toUpperCase();
            sqlCache = new Cache(cacheGroup);
            // With isMustCache set, the methods keep working even if the global cache switch reads
            // false at call time.
            if (!ENV_BUBU.IS_DEBUG && cacheType.equalsIgnoreCase(ENV_BUBU.BUBU_FW_CACHE)) {
                //关闭调试的同时打开指定的CACHE时，必须开启缓存
                isMustCache = true;
            }
        }
    }

    //bubu接口在做select操作时设定缓存
    public void addSelectCache(String sql, String cacheValue, String apiName) {

        if (!ENV_BUBU.IS_CACHE && !isMustCache) {
            return;
        }

        if (null == sqlCache) {
            return;
        }
        sqlCache.set(getBucketID(sql), cacheValue);
    }

    //bubu接口在做select操作时获取缓存
    public String getSelectCache(String sql, String apiName) {

        // When caching is disabled this returns an empty string rather than null.
        if (!ENV_BUBU.IS_CACHE && !isMustCache) {
            return "";
        }

        if (null == sqlCache) {
            return "";
        }
        return sqlCache.get(getBucketID(sql));
    }

    public boolean contains(String sql) {

        if (!ENV_BUBU.IS_CACHE && !isMustCache) {
            return false;
        }

        if (null == sqlCache) {
            return false;
        }
        return sqlCache.containsKey(getBucketID(sql));
    }


    public void insert(String apiName) {

        if (!ENV_BUBU.IS_CACHE && !isMustCache) {
            return;
        }

        if (null == sqlCache) {
            return;
        }
        // Writes clear the whole group rather than single keys, because any cached select on the
        // table may now be stale.
        clear();
    }

    public void update(String apiName) {

        if (!ENV_BUBU.IS_CACHE && !isMustCache) {
            return;
        }

        if (null == sqlCache) {
            return;
        }
        clear();
    }

    public void delete(String apiName) {

        if (!ENV_BUBU.IS_CACHE && !isMustCache) {
            return;
        }

        if (null == sqlCache) {
            return;
        }
        clear();
    }

    public void clear() {

        if (!ENV_BUBU.IS_CACHE && !isMustCache) {
            return;
        }

        if (null == sqlCache) {
            return;
        }
        sqlCache.clear();
    }

    private String getBucketID(String sql) {
        // Example: db 'shop' and table 'order' give 'SHOP:ORDER:sql:' followed by the MD5 of the
        // SQL, so identical SQL text always maps to the same key.
        return cacheGroup + ":sql:" + MD5.MD5Encode(sql);
    }
}
