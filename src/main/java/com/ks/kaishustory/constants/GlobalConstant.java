package com.ks.kaishustory.constants;

public class GlobalConstant {
    /**
     * Put before an absolute path to play a downloaded file as a URL ("file://" + "/sdcard/.."),
     * and tested with startsWith to tell a local video from a network one.
     */
    public static final String LOCAL_FILE = "file://";
}
