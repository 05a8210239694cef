/*
 * Runs one API call whose behaviour is stored as data, through validation, data initialization,
 * execution and response building, all inside the constructor. A config-driven API takes its rules
 * from the JSON in BASIC_SERVICE.CONFIG_DATA and its front and back interceptors from that JSON's
 * "aop" lists. A logic API skips the config steps and loads its interceptors from aop_center rows
 * linked to its API id. Both kinds run the scripts stored in basic_service (VALIDATE, INITDATA,
 * EXECUTE) through ExeJSCode, sharing the same APIData and ReturnData, which every step reads and
 * changes in turn. APIFilter hooks run after validation, after initialization and after execution.
 * Any exception ends the call with code "4000" and an error JSON instead of propagating.
 */
package com.allenor.fw;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allenor.ENV_BUBU;
import com.allenor.api.APIFilter;
import com.allenor.api.data.APIData;
import com.allenor.api.data.ReturnData;
import com.allenor.common.util.BubuJsonResultUtil;
import com.allenor.common.util.StrUtil;
import com.allenor.common.util.ValidateUtil;
import com.allenor.dao.CommonDAO;
import com.allenor.fw.cmd.Command;
import com.allenor.fw.cmd.CommonPublic;
import com.allenor.fw.cmd.ConfigVarUtil;
import com.allenor.fw.cmd.ExeJSCode;
import com.allenor.fw.exception.DataAccessException;
import com.allenor.fw.exception.RuleException;
import com.allenor.fw.log.Log;

import java.util.Iterator;
import java.util.List;

/**
 * 抽象出来的虚拟Service层，集中进行逻辑操作。
 */
public class DoCloudCommand {

    /**
     * One logger per instance; the apiDebug calls are keyed by the API path so that trace output
     * can be grouped per API.
     */
    Log log = new Log(DoCloudCommand.class);

    /**
     * 整个逻辑的入口
     *
     * @param apiData    apiData
     * @param returnData returnData
     * @param configJSON configJSON
     */
    public DoCloudCommand(APIData apiData, ReturnData returnData, JSONObject configJSON) {
        // Everything from config parsing to the final response sits in this try, so any failure in
        // any step ends up in the single catch below.
        try {
            /* 是否为逻辑API，逻辑API不走config配置，拦截从数据库读取 */
            boolean isExecuteApi = configJSON.get("API_DETAIL.CREATE_TYPE").equals("逻辑api");
            /*1.得到config配置文件，转为json*/
            JSONObject commandJsonObject = (JSONObject) JSONObject.parse((String) configJSON.get("BASIC_SERVICE.CONFIG_DATA"));
            /*1.1得到校验逻辑，如果有的话*/
            String validateCode = (String) configJSON.get("BASIC_SERVICE.VALIDATE");
            /*1.2得到api_detail id*/
            String apiId = configJSON.getString("BASIC_SERVICE.API_DETAIL_ID");
            /*2.初始化全局配置参数*/
            ConfigVarUtil configVarUtil = new ConfigVarUtil(apiData, returnData, commandJsonObject);

            log.apiDebug(apiData.getApi(), "{} | CALL ID: {} | API类型为 {}", apiData.getApi(), apiData.getCallID(), configJSON.get("API_DETAIL.CREATE_TYPE"));

            // One collector gathers errors from config validation, the custom VALIDATE script and
            // the validate filter; they are checked together once, before initialization.
            ValidateUtil validate = new ValidateUtil();
            APIFilter apiFilter = new APIFilter();

            // A config-driven API cannot run without its config, so a null or empty one fails
            // right away with a RuleException, before any step could dereference it.
            if (!isExecuteApi && (null == commandJsonObject || 0 == commandJsonObject.size())) {
                log.apiDebug(apiData.getApi(), "{} | CALL ID: {} | 无法找到api的config，请确认API正常且服务处于开启状态！| Config.json | {}", apiData.getApi(), apiData.getCallID(), configJSON);

                validate.addError("无法找到api的config，请确认API正常且服务处于开启状态！" + apiData.getApi());
                RuleException e = new RuleException();
                e.setErrColl(validate.getErrors());
                throw e;
            }

            /*2.进行数据的基础校验*/
            if (!isExecuteApi) {
                log.apiDebug(apiData.getApi(), "{} [VALIDATE - Config.json - After] | CALL ID: {} | {}", apiData.getApi(), apiData.getCallID(), apiData.getData());
                CommonPublic.publicValidate(apiData, validate, commandJsonObject);
                log.apiDebug(apiData.getApi(), "{} [VALIDATE - Config.json - End] | CALL ID: {} | {} | ReturnData : {}", apiData.getApi(), apiData.getCallID(), apiData, returnData);

            }
            /*3.调用自定义的校验方法，如果不存在的话什么都不做*/
            validateBusi(validateCode, apiData, returnData, validate);
            log.apiDebug(apiData.getApi(), "{} [VALIDATE - Code - Ene] | CALL ID: {} | {} | ReturnData : {}", apiData.getApi(), apiData.getCallID(), apiData, returnData);

            /* 3.1做校验的filter调用 */
            apiFilter.doFilter(apiFilter.VALIDATE_FILTER, apiData, validate);

            /*4.如果存在错误的话，直接抛RuleException*/
            if (validate.hasError()) {
                // Thrown only after all three validation sources have run, so the caller gets
                // every message at once instead of only the first.
                RuleException e = new RuleException();
                e.setErrColl(validate.getErrors());
                throw e;
            }

            /*5.初始化参数*/
            if (!isExecuteApi) {
                // Config-based initialization runs before the stored INITDATA script, so that
                // script works on data already initialized from the config.
                CommonPublic.publicInitData(apiData, commandJsonObject);
                log.apiDebug(apiData.getApi(), "{} [INITDATA - Config.json - End] | CALL ID: {} | {}", apiData.getApi(), apiData.getCallID(), apiData);
            }

            // Runs for both API kinds; it does nothing when no active basic_service row matches or
            // its INITDATA column is null.
            initBusi(apiData,returnData);

            log.apiDebug(apiData.getApi(), "{} [INITDATA - Code - End] | CALL ID: {} | {}", apiData.getApi(), apiData.getCallID(), apiData);

            /* 5.2 做初始化的filter调用 */
            apiFilter.doFilter(apiFilter.INITDATA_FILTER, apiData, validate, returnData);

            /*6.处理之前进行aop拦截*/
            if (!isExecuteApi) {

                /* 6.1 处理之前进行可编辑拦截 */
                aspectFrontForExecute(apiData, commandJsonObject, returnData);
                /* 6.2 解析执行标准的config和数据库 */
                CommonPublic.publicExecute(apiData, commandJsonObject, returnData);
                // For config-driven APIs the order is front interceptors, config execution,
                // EXECUTE script, then back interceptors.
                log.apiDebug(apiData.getApi(), "{} [EXECUTE - Config.json - End] | CALL ID: {} | {} | ReturnData : {}", apiData.getApi(), apiData.getCallID(), apiData, returnData);

            } else {
                /* 逻辑API的前置拦截从数据库读取 */
                aspectFrontForExecute_ExecuteApi(apiData, returnData, apiId);
            }

            // The EXECUTE script runs after the front interceptors and, for config-driven APIs,
            // after the standard config execution, so it sees their changes to the data.
            executeBusi(apiData, returnData);

            log.apiDebug(apiData.getApi(), "{} [EXECUTE - Code - End] | CALL ID: {} | {} | ReturnData : {}", apiData.getApi(), apiData.getCallID(), apiData, returnData);

            /* 7. 处理之后进行拦截  */
            if (!isExecuteApi) {
                // Back interceptors run after the EXECUTE script, so they can still change the
                // result before the execute filter and the response are built.
                aspectBackForExecute(apiData, commandJsonObject, returnData);
            } else {
                aspectBackForExecute_ExecuteApi(apiData, returnData, apiId);
            }

            /* 7.1 做处理的filter调用 */
            apiFilter.doFilter(apiFilter.EXECUTE_FILTER, apiData, validate, returnData);

            /*8.执行成功之后，response结构化变量赋值*/
            if (!isExecuteApi) {
                // Config-driven APIs shape the response from their config; logic APIs have none,
                // so the config-free builder is used.
                returnData.setReturnJSONStr(configVarUtil.getReturnJSON());
            } else {
                returnData.setReturnJSONStr(configVarUtil.getReturnJSONWithOutConfig());
            }
        } catch (Exception e) {
            // Every failure, whether a rule, database or other error, gets the same code "4000";
            // only the message and logging differ.
            returnData.setCode("4000");
            String errorMessage = "";
            /*异常处理*/
            if (e instanceof RuleException) {
                // Rule errors carry no stack trace; their messages are joined with commas, e.g.
                // errors "a missing" and "b too long" become "a missing,b too long".
                errorMessage = StrUtil.strCollToStr(((RuleException) e).getErrColl(), ",");
            } else if (e instanceof DataAccessException) {
                errorMessage = e.getMessage();
                log.error("数据库执行异常：" + errorMessage, e);
                e.printStackTrace();
            } else {
                errorMessage = e.getMessage();
                log.error(errorMessage, e);
                e.printStackTrace();
            }
            /*设置异常交互json*/
            returnData.setMsg(errorMessage);
            returnData.setReturnJSONStr(BubuJsonResultUtil.error(errorMessage));
        }
    }

    /**
     * aop aspectFrontForExecute 拦截切面赶在最前执行，为最前的数据组装做准备
     *
     * @param apiData      apiData
     * @param commandConfig commandConfig
     * @param returnData   returnData
     */
    private void aspectFrontForExecute(APIData apiData, JSONObject commandConfig, ReturnData returnData) throws DataAccessException, ReflectiveOperationException {
        // Entries run in array order; a missing "front" array means no front interceptors.
        JSONArray frontAopList = commandConfig.getJSONObject("aop").getJSONArray("front");
        if (null == frontAopList) {
            return;
        }
        Iterator aopIt = frontAopList.iterator();
        while (aopIt.hasNext()) {
            String aopClassName = String.valueOf(aopIt.next());
            /*-aop: 开头的需要进行数据库查询，获取aop正文*/
            if (aopClassName.startsWith("-aop:")) {
                String sql = " select code from aop_center where path = '" + escapeSqlString(aopClassName.trim()) + "'  and state = " + ENV_BUBU.AOP_CENTER_STATE_ON;
                List<JSONObject> list = new CommonDAO(ENV_BUBU.SERVICE_DB).select("aop_center", sql, "aspectFrontForExecute", ENV_BUBU.BUBU_FW_CACHE,apiData.getCallID());
                if (null != list && list.size() > 0) {
                    String code = list.get(0).getString("AOP_CENTER.CODE");
                    if (null != code) {
                        ExeJSCode.executeJsCode(code, apiData, returnData, null);
                    }
                }
                log.apiDebug(apiData.getApi(), "{} [AOP - FRONT - End] | CALL ID: {} | [AOP CLASS] {} | {} | ReturnData: {}", apiData.getApi(), apiData.getCallID(), aopClassName, apiData.getData(), returnData);
                // Stored-script entries skip the reflection step below, which is used only for
                // plain class names.
                continue;
            }
            // Any other entry must be the name of a Command class with an accessible no-arg
            // constructor; reflection or cast failures reach the constructor's catch and become a
            // "4000" response.
            Command cmd = (Command) Class.forName(aopClassName).newInstance();
            cmd.execute(apiData, returnData);
        }
    }

    /**
     * aop  aspectBackForExecute 拦截切面赶在最后执行，可以进行修改。
     *
     * @param apiData      apiData
     * @param commandConfig commandConfig
     * @param returnData   returnData
     */
    private void aspectBackForExecute(APIData apiData, JSONObject commandConfig, ReturnData returnData) throws DataAccessException, ReflectiveOperationException {
        // Same rules as the front list, but it reads the "back" array and runs after the EXECUTE
        // script.
        JSONArray backAopList = commandConfig.getJSONObject("aop").getJSONArray("back");
        if (null == backAopList) {
            return;
        }
        Iterator aopIt = backAopList.iterator();
        while (aopIt.hasNext()) {
            String aopClassName = String.valueOf(aopIt.next());
            /*-aop: 开头的需要进行数据库查询，获取aop正文*/
            if (aopClassName.startsWith("-aop:")) {
                String sql = " select code from aop_center where path = '" + escapeSqlString(aopClassName.trim()) + "'  and state = " + ENV_BUBU.AOP_CENTER_STATE_ON;
                List<JSONObject> list = new CommonDAO(ENV_BUBU.SERVICE_DB).select("aop_center", sql, "aspectBackForExecute", ENV_BUBU.BUBU_FW_CACHE,apiData.getCallID());
                if (null != list && list.size() > 0) {
                    String code = list.get(0).getString("AOP_CENTER.CODE");
                    if (null != code) {
                        ExeJSCode.executeJsCode(code, apiData, returnData, null);
                    }
                }

                log.apiDebug(apiData.getApi(), "{} [AOP - BACK - End] | CALL ID: {} | [AOP CLASS] {} | {} | ReturnData: {}", apiData.getApi(), apiData.getCallID(), aopClassName, apiData.getData(), returnData);
                continue;
            }
            Command cmd = (Command) Class.forName(aopClassName).newInstance();
            cmd.execute(apiData, returnData);
        }
    }

    /**
     * 如果是逻辑API，执行前从数据库读取前置拦截并执行
     *
     * @param apiData    apiData
     * @param returnData returnData
     * @param apiId      apiId
     */
    private void aspectFrontForExecute_ExecuteApi(APIData apiData, ReturnData returnData, String apiId) throws DataAccessException {
        // Unlike the config path, every active "front" row for this API id runs, in the order the
        // query returns them; rows with null code are skipped but still logged.
        String sql = " select code from aop_center where api_detail_id = " + apiId + "  and state = " + ENV_BUBU.AOP_CENTER_STATE_ON + " and type = 'front' ";
        List<JSONObject> list = new CommonDAO(ENV_BUBU.SERVICE_DB).select("aop_center", sql, "aspectFrontForExecute_ExecuteApi", ENV_BUBU.BUBU_FW_CACHE,apiData.getCallID());
        if (null != list && list.size() > 0) {
            for (JSONObject item : list) {
                String code = item.getString("AOP_CENTER.CODE");
                if (null != code) {
                    ExeJSCode.executeJsCode(code, apiData, returnData, null);
                }
                log.apiDebug(apiData.getApi(), "{} [AOP - FRONT - End] | CALL ID: {} | [AOP CLASS] {} | {} | ReturnData: {}", apiData.getApi(), apiData.getCallID(), item.getString("AOP_CENTER.PATH"), apiData.getData(), returnData);
            }
        }
    }

    /**
     * 如果是逻辑API，aspectBackForExecute_ExecuteApi 拦截切面赶在最后执行，可以进行修改。
     *
     * @param apiData    apiData
     * @param returnData returnData
     * @param apiId      apiId
     */
    private void aspectBackForExecute_ExecuteApi(APIData apiData, ReturnData returnData, String apiId) throws DataAccessException {
        // Same as the front query but with type 'back'; each returned row's script runs, in the
        // order the query returns them.
        String sql = " select code from aop_center where api_detail_id = " + apiId + "  and state = " + ENV_BUBU.AOP_CENTER_STATE_ON + " and type = 'back' ";
        List<JSONObject> list = new CommonDAO(ENV_BUBU.SERVICE_DB).select("aop_center", sql, "aspectBackForExecute_ExecuteApi", ENV_BUBU.BUBU_FW_CACHE,apiData.getCallID());
        if (null != list && list.size() > 0) {
            for (JSONObject item : list) {
                String code = item.getString("AOP_CENTER.CODE");
                if (null != code) {
                    ExeJSCode.executeJsCode(code, apiData, returnData, null);
                }
                log.apiDebug(apiData.getApi(), "{} [AOP - BACK - End] | CALL ID: {} | [AOP CLASS] {} | {} | ReturnData: {}", apiData.getApi(), apiData.getCallID(), item.getString("AOP_CENTER.PATH"), apiData.getData(), returnData);
            }
        }
    }

    /**
     * 这里是Code默认执行的【前处理】！
     *
     * @param apiData
     * @param returnData
     */
    public void initBusi(APIData apiData, ReturnData returnData) throws DataAccessException {
        // The basic_service row is looked up by the escaped API path among active rows; if several
        // match, only the first row's INITDATA is used. The DAO also gets a cache name and the
        // call ID.
        String sql = "select * from basic_service where abs_url = '" + escapeSqlString(apiData.getApi()) + "' and state = " + ENV_BUBU.BASIC_SERVICE_STATE_ON;
        List<JSONObject> result = new CommonDAO(ENV_BUBU.SERVICE_DB).select("basic_service", sql, apiData.getApi(), ENV_BUBU.BUBU_FW_CACHE, apiData.getCallID());
        if (result.size() > 0) {
            String exe = result.get(0).getString("BASIC_SERVICE.INITDATA");
            if (exe != null) {
                ExeJSCode.executeJsCode(exe, apiData, returnData, null);
            }
        }
    }

    /**
     * 这里是Code默认执行的【处理后】！
     *
     * @param apiData
     * @param returnData
     */
    public void executeBusi(APIData apiData, ReturnData returnData) throws DataAccessException {
        // Same lookup as initBusi but reads the EXECUTE column; a null column or no matching row
        // means nothing runs.
        String sql = "select * from basic_service where abs_url = '" + escapeSqlString(apiData.getApi()) + "' and state = " + ENV_BUBU.BASIC_SERVICE_STATE_ON;
        List<JSONObject> result = new CommonDAO(ENV_BUBU.SERVICE_DB).select("basic_service", sql, apiData.getApi(), ENV_BUBU.BUBU_FW_CACHE, apiData.getCallID());
        if (result.size() > 0) {
            String exe = result.get(0).getString("BASIC_SERVICE.EXECUTE");
            if (exe != null) {
                ExeJSCode.executeJsCode(exe, apiData, returnData, null);
            }
        }
    }

    /**
     * 自定义校验逻辑
     *
     * @param code
     * @param apiData
     * @param returnData
     * @param validate
     */
    public void validateBusi(String code, APIData apiData, ReturnData returnData, ValidateUtil validate) {
        // A null code means no custom validation. This is the only script call that receives the
        // ValidateUtil, which lets the VALIDATE script report errors.
        if (code != null) {
            ExeJSCode.executeJsCode(code, apiData, returnData, validate);
        }
    }

    /**
     * 转义SQL字符串字面量中的特殊字符
     *
     * @param value 原始值
     * @return 转义后的值
     */
    private static String escapeSqlString(String value) {
        // Doubles backslashes and single quotes for use inside a quoted SQL literal, e.g. a'b\c
        // becomes a''b\\c; a null value becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
}
