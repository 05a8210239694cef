/*
 * Hessian-side APICall that runs the request locally by delegating to CommandCall and returns that
 * result unchanged.
 */
package com.allenor.api.call.rpc.hessian;

import com.allenor.api.call.CommandCall;
import com.allenor.api.call.rpc.APICall;
import com.allenor.api.data.APIData;
import com.allenor.api.data.ReturnData;

public class HessianAPICall implements APICall {

    @Override
    public ReturnData call(APIData apiData) {

        CommandCall commandCall = new CommandCall();
        ReturnData returnData = commandCall.call(apiData);
        return returnData;
    }
}
