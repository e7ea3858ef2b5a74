package cn.com.broadlink.family.result;

import cn.com.broadlink.base.BLBaseResult;

/**
 * The family's version after its rooms changed.
 */
public class BLManageRoomResult extends BLBaseResult {

    /**
     * Null until setVersion is called.
     */
    private String version;

    public void setVersion(String version) { this.version = version; }

    public String a() { return version; }
}
