package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 播放地址 of a video, from the same request as MtsTokenResult.
 */
public class PlayTokenBean implements Serializable {

    private int errcode;
    /**
     * May be null; check it and errcode before calling getPlayUrl.
     */
    private ResultBean result;

    public static PlayTokenBean parse(String json) {
        return BeanParseUtil.parse(json, PlayTokenBean.class);
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean implements Serializable {
        // The request answers with "url" (see MtsTokenResult); here it is read as the play url.
        private String url;

        public String getPlayUrl() {
            return url;
        }

        /**
         * setUrl matches the "url" key, so a setter-based parser can fill the private field.
         */
        public void setUrl(String url) {
            this.url = url;
        }
    }
}
