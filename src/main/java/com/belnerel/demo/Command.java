/*
 * Command whose initdata, validate and execute hooks inherited from CommonCommand are all empty,
 * so each call returns without touching its APIData, ValidateUtil or ReturnData and without
 * throwing.
 */
package com.belnerel.demo;

import com.allenor.api.data.APIData;
import com.allenor.api.data.ReturnData;
import com.allenor.common.util.ValidateUtil;
import com.allenor.fw.cmd.CommonCommand;
import com.allenor.fw.exception.DataAccessException;
import com.allenor.fw.exception.RuleException;

public class Command  extends CommonCommand {

	@Override
	public void initdata(APIData apiData) {
		
	}

	@Override
	public void validate(APIData apiData, ValidateUtil validate)
			throws RuleException {

	}
	
	@Override
	public void execute(APIData apiData, ReturnData returnData)
			throws DataAccessException {

	}

}
