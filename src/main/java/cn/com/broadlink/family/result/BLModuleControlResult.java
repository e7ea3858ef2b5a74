package cn.com.broadlink.family.result;

import cn.com.broadlink.base.BLBaseResult;

/**
 * The module that a module change touched, and the family's version after it.
 */
public class BLModuleControlResult extends BLBaseResult {

    /**
     * Both moduleId and version stay null until their setters are called.
     */
    private String moduleId;

    private String version;

    public void setModuleId(String moduleId) { this.moduleId = moduleId; }

    public void setVersion(String version) { this.version = version; }

    public String a() { return moduleId; }

    public String e() { return version; }
}
