package com.huawei.android.hms.agent.common.handler;

/**
 * Stand-in for the HMS agent's connect callback (see HMSAgent): rst is 0 on success, else an
 * error code.
 */
public interface ConnectHandler {
    void onConnect(int rst);
}
