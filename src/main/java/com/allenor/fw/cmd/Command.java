/*
 * Declares the contract a command implements, with separate hooks to prepare request data,
 * validate it and execute it into a result.
 */
package com.allenor.fw.cmd;

import com.alibaba.fastjson.JSONObject;
import com.allenor.api.data.APIData;
import com.allenor.api.data.ReturnData;
import com.allenor.common.util.ValidateUtil;
import com.allenor.fw.exception.DataAccessException;
import com.allenor.fw.exception.RuleException;

public abstract interface Command
{
  /**
   * Takes both the request and the result holder, plus a command, its JSON configuration and a
   * validator.
   */
  public abstract void main(APIData apiData, ReturnData returnData, Command command, JSONObject commandConfig, ValidateUtil validate)
    throws DataAccessException, RuleException;
  
  public abstract void initdata(APIData apiData);
  
  /**
   * Signals rule failures only by throwing RuleException.
   */
  public abstract void validate(APIData apiData, ValidateUtil validate)
    throws RuleException;
  
  /**
   * Writes its output into returnData and may throw DataAccessException.
   */
  public abstract void execute(APIData apiData, ReturnData returnData)
    throws DataAccessException;
}
