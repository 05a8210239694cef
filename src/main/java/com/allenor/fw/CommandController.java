/*
 * Looks up an API's configuration row in the service database. The call then runs through
 * DoCloudCommand when its source is "cloud" in any letter case, or through DoJVMCommand otherwise.
 * The ReturnData handed to the chosen command is the same object call returns.
 */
package com.allenor.fw;

import com.alibaba.fastjson.JSONObject;
import com.allenor.ENV_BUBU;
import com.allenor.api.data.APIData;
import com.allenor.api.data.ReturnData;
import com.allenor.common.util.StrUtil;
import com.allenor.dao.CommonDAO;
import com.allenor.fw.exception.DataAccessException;
import com.allenor.fw.log.Log;

import java.util.List;

/**
 * 根据 API 配置，将调用分派到云端或本地 JVM 执行
 *
 */
public class CommandController {
    Log log = new Log(CommandController.class);

    public ReturnData call(APIData apiData) {
        // 输出结果
        ReturnData data = new ReturnData();
        // The one-argument form starts from a fresh ReturnData.
        return this.call(apiData, data);
    }

    public ReturnData call(APIData apiData, ReturnData data) {
        // 获取 API 配置
        JSONObject configJSON = this.getConfigJSON(apiData.getApi());
        // A config without this key, including the empty object from a failed lookup, takes the
        // JVM path.
        String commandSource = (String) configJSON.get("API_DETAIL.SOURCE");
        if (StrUtil.isNotNull(commandSource) && commandSource.equalsIgnoreCase("cloud")) {
            log.apiDebug(apiData.getApi(), "{} [API IN Cloud] | CALL ID: {}", apiData.getApi(), apiData.getCallID());
            new DoCloudCommand(apiData, data, configJSON);
        } else {
        	log.apiDebug(apiData.getApi(), "{} [API IN JVM] | CALL ID: {}", apiData.getApi(), apiData.getCallID());
            new DoJVMCommand(apiData, data);
        }
        return data;
    }

    private JSONObject getConfigJSON(String api) {
        JSONObject jsonObject = new JSONObject();
        // 转义字符串字面量中的反斜杠和单引号
        String safeApi = api == null ? null : api.replace("\\", "\\\\").replace("'", "''");
        String sql = "select basic_service.*,api_detail.create_type,api_detail.source   from basic_service,api_detail " +
                "where basic_service.service_id = api_detail.service_id and basic_service.abs_url = '" + safeApi +
                "' and basic_service.state = " + ENV_BUBU.BASIC_SERVICE_STATE_ON;
        try {
            List<JSONObject> result = new CommonDAO(ENV_BUBU.SERVICE_DB).select("basic_service", sql, api, ENV_BUBU.BUBU_FW_CACHE, "BUBU FW");
            // Only the first matching row is used; no rows or a DataAccessException both yield an
            // empty JSONObject.
            if (result.size() > 0) {
                return result.get(0);
            } else {
                return jsonObject;
            }
        } catch (DataAccessException e) {
            e.printStackTrace();
            return jsonObject;
        }
    }


}
