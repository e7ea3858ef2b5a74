package cn.com.broadlink.sdk.result.controller;

/**
 * The online status of one device; above 0 means online.
 */
public class BLQueryDeviceStatus {

    private final String did;

    /**
     * Only values above 0 mean online; 0 and negative values mean not online.
     */
    private final int status;

    public BLQueryDeviceStatus(String did, int status) {
        this.did = did;
        this.status = status;
    }

    public String getDid() { return did; }

    public int getStatus() { return status; }
}
