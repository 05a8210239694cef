/*
 * Runs an API request in-process: for each call a new CommandController fills a fresh ReturnData,
 * which is then returned.
 */
package com.allenor.api.call;

import com.allenor.api.call.rpc.APICall;
import com.allenor.api.data.APIData;
import com.allenor.api.data.ReturnData;
import com.allenor.fw.CommandController;

public class CommandCall implements APICall {

    @Override
    public ReturnData call(APIData apiData) {

        ReturnData returnData = new ReturnData();
        CommandController commandController = new CommandController();
        commandController.call(apiData, returnData);
        return returnData;
    }
}
