/*
 * Contract for executing one API request and returning its result.
 */
package com.allenor.api.call.rpc;

import com.allenor.api.data.APIData;
import com.allenor.api.data.ReturnData;

public interface APICall {

    public ReturnData call(APIData data);
}
