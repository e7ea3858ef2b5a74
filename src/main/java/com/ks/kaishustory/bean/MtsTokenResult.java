package com.ks.kaishustory.bean;

/**
 * 播放地址: result.url is the address to play.
 */
public class MtsTokenResult extends PublicUseBean<MtsTokenResult> {

    /**
     * Read as result.url; PlayTokenBean reads the same field.
     */
    public String url;
}
