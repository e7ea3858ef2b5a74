/*
 * Billing stand-in for Huawei pay (the HMS agent's pay callback): the stand-in agent answers unpaid.
 */
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.PayResultInfo;

public interface PayHandler {
    /**
     * @param retCode HMSAgent.AgentResultCode.HMSAGENT_SUCCESS when paid
     */
    void onResult(int retCode, PayResultInfo payInfo);
}
