/*
 * Runs a command in three stages: validate, initialise data, execute. Each stage runs the
 * config-driven CommonPublic step when commandConfig is not null, then the passed command's own
 * method, then the matching APIFilter hook. If any validation error has been collected, a
 * RuleException carrying the messages is thrown before initialisation or execution starts.
 */
package com.allenor.fw.cmd;

import com.alibaba.fastjson.JSONObject;
import com.allenor.api.APIFilter;
import com.allenor.api.data.APIData;
import com.allenor.api.data.ReturnData;
import com.allenor.common.util.ValidateUtil;
import com.allenor.fw.exception.DataAccessException;
import com.allenor.fw.exception.RuleException;

/**
 * JVM内命令的公共流程：校验、初始化、执行，各步骤后调用对应的filter
 */
public abstract class CommonCommand implements Command {

	@Override
	public void main(APIData apiData, ReturnData returnData, Command command, JSONObject commandConfig,
			ValidateUtil validate) throws DataAccessException, RuleException {
		APIFilter apiFilter = new APIFilter();

		/*1.校验*/
		if (null != commandConfig) {
			CommonPublic.publicValidate(apiData, validate, commandConfig);
		}
		command.validate(apiData, validate);
		apiFilter.doFilter(apiFilter.VALIDATE_FILTER, apiData, validate);
		// The check comes after the validate filter, so errors added by the filter also stop the
		// run.
		if (validate.hasError()) {
			RuleException e = new RuleException();
			e.setErrColl(validate.getErrors());
			throw e;
		}

		/*2.初始化参数*/
		if (null != commandConfig) {
			CommonPublic.publicInitData(apiData, commandConfig);
		}
		command.initdata(apiData);
		apiFilter.doFilter(apiFilter.INITDATA_FILTER, apiData, validate, returnData);

		/*3.执行*/
		if (null != commandConfig) {
			CommonPublic.publicExecute(apiData, commandConfig, returnData);
		}
		command.execute(apiData, returnData);
		apiFilter.doFilter(apiFilter.EXECUTE_FILTER, apiData, validate, returnData);
	}
}
