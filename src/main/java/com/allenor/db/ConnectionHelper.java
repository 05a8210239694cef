/*
 * Keeps one Druid connection pool per configuration id in a static map and hands out plain JDBC
 * connections borrowed from those pools. When the class loads, it builds pools for every complete
 * entry in the classpath resource db.json. An id not registered yet is looked up on first request
 * in the data_base table through CommonDAO, and the pool built from that row is registered. Each
 * connection handed out is mapped back to its Druid wrapper in connectionMap, so close(Connection)
 * can return it to its pool; a connection never passed to that method keeps its map entry.
 */
package com.allenor.db;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allenor.ENV_BUBU;
import com.allenor.common.util.StrUtil;
import com.allenor.dao.CommonDAO;
import com.allenor.fw.exception.DataAccessException;
import com.allenor.fw.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据库链接获取类
 *
 */
public class ConnectionHelper {

	static Log log = new Log(ConnectionHelper.class);

	/**
	 * Pools keyed by the db.json "id" value, or by SOURSE_ID (falling back to DB_NAME) for pools
	 * built from the data_base table; a later put under the same key replaces the earlier pool in
	 * the map.
	 */
	private static ConcurrentHashMap<String, DruidDataSource> dataSourceMap = new ConcurrentHashMap<String, DruidDataSource>();
	/**
	 * Keyed by the physical connection given to callers, with the Druid wrapper that borrowed it
	 * as the value, because only closing the wrapper hands the connection back to its pool.
	 */
	private static ConcurrentHashMap<Connection, DruidPooledConnection> connectionMap = new ConcurrentHashMap<Connection, DruidPooledConnection>();

	static {
		//应用启动时构造配置中的数据源对象
		initDefaultDB();
	}

	/**
	 * 初始化默认的数据源
	 *
	 * @return void
	 */
	private static void initDefaultDB() {
		//读取默认配置文件到对象
		JSONObject jsonConfig = loadConfig();
		//获取所有数据库的配置
		JSONArray jsonArray = jsonConfig.getJSONArray("databaseConfig");
		//循环初始化所有数据源对象
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject json = jsonArray.getJSONObject(i);

			DruidDataSource druidDataSource = new DruidDataSource();
			// The logged copy drops the password key so credentials stay out of the debug log.
			log.debug("initBubuDB {} ", withoutPassword(json, "password"));

			// The nested checks mean an entry needs url, name, username and password; if any one
			// is missing, that entry is silently skipped and no pool is created for it.
			if (json.containsKey("url")) {
				druidDataSource.setUrl(json.getString("url"));
				if (json.containsKey("name")) {
					druidDataSource.setName(json.getString("name"));
					if (json.containsKey("username")) {
						druidDataSource.setUsername(json.getString("username"));
						if (json.containsKey("password")) {
							druidDataSource.setPassword(json.getString("password"));
							// initialSize and maxActive are only set when configured, so Druid's
							// own defaults apply otherwise; the other settings fall back to the
							// literals below (minIdle 1, maxWait 60000 ms, eviction run every
							// 60000 ms, idle eviction after 300000 ms, statement cache of 20).
							if (json.containsKey("initialSize")) {
								druidDataSource.setInitialSize(json.getInteger("initialSize"));
							}
							if (json.containsKey("minIdle")) {
								druidDataSource.setMinIdle(json.getInteger("minIdle"));
							} else {
								druidDataSource.setMinIdle(1);
							}
							if (json.containsKey("maxActive")) {
								druidDataSource.setMaxActive(json.getInteger("maxActive"));
							}
							if (json.containsKey("maxWait")) {
								druidDataSource.setMaxWait(json.getInteger("maxWait"));
							} else {
								druidDataSource.setMaxWait(60000);
							}
							if (json.containsKey("timeBetweenEvictionRunsMillis")) {
								druidDataSource.setTimeBetweenEvictionRunsMillis(json.getInteger("timeBetweenEvictionRunsMillis"));
							} else {
								druidDataSource.setTimeBetweenEvictionRunsMillis(60000);
							}
							if (json.containsKey("minEvictableIdleTimeMillis")) {
								druidDataSource.setMinEvictableIdleTimeMillis(json.getInteger("minEvictableIdleTimeMillis"));
							} else {
								druidDataSource.setMinEvictableIdleTimeMillis(300000);
							}
							if (json.containsKey("validationQuery")) {
								druidDataSource.setValidationQuery(json.getString("validationQuery"));
							} else {
								druidDataSource.setValidationQuery("select 1;");
							}
							if (json.containsKey("testWhileIdle")) {
								druidDataSource.setTestWhileIdle(json.getBoolean("testWhileIdle"));
							} else {
								druidDataSource.setTestWhileIdle(true);
							}
							if (json.containsKey("testOnBorrow")) {
								druidDataSource.setTestOnBorrow(json.getBoolean("testOnBorrow"));
							} else {
								druidDataSource.setTestOnBorrow(false);
							}
							if (json.containsKey("testOnReturn")) {
								druidDataSource.setTestOnReturn(json.getBoolean("testOnReturn"));
							} else {
								druidDataSource.setTestOnReturn(false);
							}
							if (json.containsKey("poolPreparedStatements")) {
								druidDataSource.setPoolPreparedStatements(json.getBoolean("poolPreparedStatements"));
							} else {
								druidDataSource.setPoolPreparedStatements(false);
							}
							if (json.containsKey("maxPoolPreparedStatementPerConnectionSize")) {
								druidDataSource.setMaxPoolPreparedStatementPerConnectionSize(json.getInteger("maxPoolPreparedStatementPerConnectionSize"));
							} else {
								druidDataSource.setMaxPoolPreparedStatementPerConnectionSize(20);
							}


							// Only a pool whose init succeeds is registered under "id"; a failing
							// one is printed and left out of the map.
							try {
								druidDataSource.init();
								String id = json.getString("id");
								dataSourceMap.put(id, druidDataSource);
							} catch (SQLException e) {

								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 初始化对应的数据源
	 *
	 * @param configId
	 * @return com.alibaba.druid.pool.DruidDataSource
	 */
	private static DruidDataSource initCloudDB(String configId) {
		// Ends up holding the pool built from the last row returned, which is what the method
		// returns when that pool was registered.
		DruidDataSource druidDataSource = null;
		//转义数据源ID中的引号和反斜杠，避免拼接SQL时被注入
		String safeId = configId == null ? null : configId.replace("\\", "\\\\").replace("'", "''");
		//构造数据源的查询语句，使用数据源ID查询对应数据源对象的所有配置信息
		String sql = "SELECT * FROM data_base where SOURSE_ID = '" + safeId + "'";

		try {
			//查询上面sql语句对应的数据源配置，将数据库记录转换为JSONObject集合返回
			List<JSONObject> resultList = new CommonDAO(ENV_BUBU.SERVICE_DB).select("data_base", sql, "initCloudDB" ,ENV_BUBU.BUBU_FW_CACHE, "BUBU FW");

			//根据ID查询，通常只有一条记录；如有多条，返回最后一个构造的数据源
			for (int i = 0; i < resultList.size(); i++) {
				// A new pool is created for every returned row, whether or not the row turns out
				// to have the required columns.
				druidDataSource = new DruidDataSource();
				JSONObject json = resultList.get(i);

				log.debug("initCloudDB {} ", withoutPassword(json, "DATA_BASE.USER_PWD"));

				//列名需要加表名，多表连接字段名相同时不知道对应哪个表就是这样
				if (json.containsKey("DATA_BASE.DB_IP") && json.containsKey("DATA_BASE.DB_PORT") && json.containsKey("DATA_BASE.DB_NAME")) {
					//构造数据源对使用的URL
					String url = "jdbc:mysql://" + json.getString("DATA_BASE.DB_IP") + ":" + json.getString("DATA_BASE.DB_PORT") + "/" + json.getString("DATA_BASE.DB_NAME");
					//判断字符集属性是否存在
					String character = json.getString("DATA_BASE.CHARACTER");
					if (StrUtil.isNotNull(character)) {
						url += character;
					}
					//为数据源对象添加对应的连接配置
					druidDataSource.setUrl(url);
					if (json.containsKey("DATA_BASE.DB_NAME")) {
						druidDataSource.setName(json.getString("DATA_BASE.DB_NAME"));
						// USER_NAME and USER_PWD are required as well; without them the pool gets
						// its URL but is never initialised or registered.
						if (json.containsKey("DATA_BASE.USER_NAME")) {
							druidDataSource.setUsername(json.getString("DATA_BASE.USER_NAME"));
							if (json.containsKey("DATA_BASE.USER_PWD")) {
								druidDataSource.setPassword(json.getString("DATA_BASE.USER_PWD"));
								// Unlike the db.json path, a missing initial size defaults to 1
								// here.
								if (json.containsKey("DATA_BASE.DB_INITIAL_SIZE")) {
									druidDataSource.setInitialSize(json.getInteger("DATA_BASE.DB_INITIAL_SIZE"));
								} else {
									druidDataSource.setInitialSize(1);
								}
								if (json.containsKey("DATA_BASE.DB_MINIDLE")) {
									druidDataSource.setMinIdle(json.getInteger("DATA_BASE.DB_MINIDLE"));
								} else {
									druidDataSource.setMinIdle(1);
								}
								if (json.containsKey("DATA_BASE.DB_MAX_CONN")) {
									druidDataSource.setMaxActive(json.getInteger("DATA_BASE.DB_MAX_CONN"));
								}
								if (json.containsKey("DATA_BASE.DB_MAX_WAIT")) {
									druidDataSource.setMaxWait(json.getInteger("DATA_BASE.DB_MAX_WAIT"));
								} else {
									druidDataSource.setMaxWait(60000);
								}
								if (json.containsKey("DATA_BASE.DB_TBERM")) {
									druidDataSource.setTimeBetweenEvictionRunsMillis(json.getInteger("DATA_BASE.DB_TBERM"));
								} else {
									druidDataSource.setTimeBetweenEvictionRunsMillis(60000);
								}
								if (json.containsKey("DATA_BASE.DB_MEIT")) {
									druidDataSource.setMinEvictableIdleTimeMillis(json.getInteger("DATA_BASE.DB_MEIT"));
								} else {
									druidDataSource.setMinEvictableIdleTimeMillis(300000);
								}
								if (json.containsKey("DATA_BASE.DB_VALIDATION_QUERY")) {
									druidDataSource.setValidationQuery(json.getString("DATA_BASE.DB_VALIDATION_QUERY"));
								} else {
									druidDataSource.setValidationQuery("select 1;");
								}
								// TSETWHILEIDLE is enabled only when the column equals 1, whereas
								// TSETONBORROW, TSETONRETURN and POOLPRESTATE below are enabled
								// only when it equals -1; every other value turns the flag off.
								if (json.containsKey("DATA_BASE.DB_TSETWHILEIDLE")) {
									druidDataSource.setTestWhileIdle(json.getInteger("DATA_BASE.DB_TSETWHILEIDLE") == 1);
								} else {
									druidDataSource.setTestWhileIdle(true);
								}
								if (json.containsKey("DATA_BASE.DB_TSETONBORROW")) {
									druidDataSource.setTestOnBorrow(json.getInteger("DATA_BASE.DB_TSETONBORROW") == -1);
								} else {
									druidDataSource.setTestOnBorrow(false);
								}
								if (json.containsKey("DATA_BASE.DB_TSETONRETURN")) {
									druidDataSource.setTestOnReturn(json.getInteger("DATA_BASE.DB_TSETONRETURN") == -1);
								} else {
									druidDataSource.setTestOnReturn(false);
								}
								if (json.containsKey("DATA_BASE.DB_POOLPRESTATE")) {
									druidDataSource.setPoolPreparedStatements(json.getInteger("DATA_BASE.DB_POOLPRESTATE") == -1);
								} else {
									druidDataSource.setPoolPreparedStatements(false);
								}
								if (json.containsKey("DATA_BASE.DB_MAXPOOLPRESTATECONNSIZE")) {
									druidDataSource.setMaxPoolPreparedStatementPerConnectionSize(json.getInteger("DATA_BASE.DB_MAXPOOLPRESTATECONNSIZE"));
								} else {
									druidDataSource.setMaxPoolPreparedStatementPerConnectionSize(20);
								}
								try {
									druidDataSource.init();

									// The pool is registered under SOURSE_ID when
									// StrUtil.isNotNull accepts it, otherwise under DB_NAME.
									String sourceID = json.getString("DATA_BASE.SOURSE_ID");
									String dbName = json.getString("DATA_BASE.DB_NAME");
									String id = "";

									if (StrUtil.isNotNull(sourceID))
										id = sourceID;
									else
										id = dbName;

									dataSourceMap.put(id, druidDataSource);
								} catch (SQLException e) {
									log.error("数据库连接错误：{} | {}", e.getMessage(), withoutPassword(json, "DATA_BASE.USER_PWD"));
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		} catch (DataAccessException e) {
			// A failed lookup is logged together with the query and leaves druidDataSource null,
			// so the caller reports that no data source is available.
			log.error("查询BUBU数据源错误：{} | {}", e.getMessage(), sql);
			e.printStackTrace();
		}
		//没有初始化成功、未放入集合的数据源关闭后不再使用
		if (null != druidDataSource && !dataSourceMap.containsValue(druidDataSource)) {
			druidDataSource.close();
			druidDataSource = null;
		}
		// Returns null when the query failed, returned no rows, or the last row's pool was not
		// registered.
		return druidDataSource;
	}

	/**
	 * 复制配置并去掉密码项，供日志输出
	 *
	 * @param json
	 * @param passwordKey
	 * @return com.alibaba.fastjson.JSONObject
	 */
	private static JSONObject withoutPassword(JSONObject json, String passwordKey) {
		if (json == null) {
			return null;
		}
		// The password is removed from a clone so that the config object itself keeps it for the
		// setters that read it afterwards.
		JSONObject copy = (JSONObject) json.clone();
		copy.remove(passwordKey);
		return copy;
	}

	/**
	 * 读取配置文件db.json内容到对象
	 *
	 * @return com.alibaba.fastjson.JSONObject
	 */
	private static JSONObject loadConfig() {
		String jsonContext = readConfigFile();

		// The whole file text is parsed as one JSON object, which initDefaultDB expects to hold a
		// "databaseConfig" array.
		JSONObject jsonObject = JSONObject.parseObject(jsonContext);

		return jsonObject;
	}

	/**
	 * Returns a connection from an already registered pool without locking; an unknown id falls
	 * through to the synchronized firstLoadDruid, which may build the pool from the data_base
	 * table.
	 */
	public static Connection getConnection(String configId) throws DataAccessException {

		Connection connection = null;

		if (dataSourceMap.containsKey(configId)) {
			DruidDataSource druid = dataSourceMap.get(configId);
			if (null != druid) {
				try {
					// Borrowing blocks for up to the pool's maxWait when every connection is in
					// use.
					DruidPooledConnection pooledConnection = druid.getConnection();
					connection = pooledConnection.getConnection();
					// Recording the wrapper here is what lets close(Connection) return this
					// connection to the pool later.
					connectionMap.put(connection, pooledConnection);
				} catch (SQLException e) {
					log.error("从数据源池中获得数据源错误 {} | {}", e.getMessage(), configId);
					e.printStackTrace();
					// The SQLException is wrapped so callers only deal with DataAccessException.
					throw new DataAccessException("从数据源池中获得数据源错误 : " + configId, e);
				}
			} else {
				connection = firstLoadDruid(configId);
			}
		} else {
			connection = firstLoadDruid(configId);
		}
		return connection;
	}


	/**
	 * 首次获得使用数据源链接
	 *
	 * @param configId
	 * @return java.sql.Connection
	 */
	private static synchronized Connection firstLoadDruid(String configId) throws DataAccessException {
		//配置数据源对象，并添加到数据源集合；其它线程已经加载时直接使用
		DruidDataSource druid = dataSourceMap.containsKey(configId) ? dataSourceMap.get(configId) : initCloudDB(configId);
		// Reached when the data_base lookup produced no registered pool for this id.
		if (null == druid) {
			throw new DataAccessException("没有可用的数据源 : " + configId, null);
		}

		Connection connection = null;
		try {
			// The class-level lock serialises first loads, so two threads asking for the same new
			// id do not both build a pool; the second one finds it in the map.
			DruidPooledConnection pooledConnection = druid.getConnection();
			connection = pooledConnection.getConnection();
			connectionMap.put(connection, pooledConnection);
		} catch (SQLException e) {
			log.error("首次获得数据源错误 {} | {}", e.getMessage(), configId);
			e.printStackTrace();
			throw new DataAccessException("首次获得数据源错误 : " + configId, e);
		}
		return connection;
	}


	/**
	 * druid连接池关闭连接
	 *
	 * @param connection
	 * @return void
	 */
	public static void close(Connection connection) {
		try {
			// A connection that was not handed out by this class is ignored rather than closed.
			if (null != connection && connectionMap.containsKey(connection)) {
				// Closing the Druid wrapper returns the physical connection to its pool instead of
				// closing it.
				connectionMap.get(connection).close();
				// The entry is removed only after a successful close; if close throws, the mapping
				// stays in place.
				connectionMap.remove(connection);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * druid连接池关闭结果集
	 *
	 * @param resultSet
	 * @return void
	 */
	public static void close(ResultSet resultSet) {
		try {
			// Null-safe; a failure on close is printed and not rethrown, so cleanup code can call
			// this unconditionally.
			if (null != resultSet) {
				resultSet.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * druid连接池关闭sql声明
	 *
	 * @param statement
	 * @return void
	 */
	public static void close(Statement statement) {
		try {
			// Same contract as close(ResultSet): null is ignored and a SQLException is only
			// printed.
			if (null != statement) {
				statement.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取配置文件
	 *
	 * @return java.lang.String
	 */
	private static String readConfigFile() {
		BufferedReader reader = null;
		String laststr = "";
		try {
			// The relative name is resolved against this class's package, so db.json has to sit
			// beside ConnectionHelper on the classpath.
			InputStream is = ConnectionHelper.class.getResourceAsStream("db.json");
			InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
			reader = new BufferedReader(inputStreamReader);
			String tempString = null;
			// Lines are joined without separators, which suits JSON only as long as no string
			// value or token is split across lines.
			while ((tempString = reader.readLine()) != null) {
				laststr += tempString;
			}
			reader.close();
		} catch (IOException e) {
			// On a read error the partial text is discarded, so the caller gets an empty string
			// instead of truncated JSON.
			laststr = "";
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return laststr;

	}

}
