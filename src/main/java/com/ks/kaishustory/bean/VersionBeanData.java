package com.ks.kaishustory.bean;

/**
 * 版本更新: result describes the newest version; isforce 2 is a forced update.
 */
public class VersionBeanData extends PublicUseBean<VersionBeanData> {

    public int versioncode;
    public String versionname;
    public int versiontype;
    /**
     * Compare to 2 for a forced update; this is not a boolean.
     */
    public int isforce;
    public String upgradedescription;
    public String downloadurl;
}
