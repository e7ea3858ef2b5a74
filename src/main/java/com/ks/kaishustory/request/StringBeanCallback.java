package com.ks.kaishustory.request;

import com.ks.kaishustory.bean.BaseBean;
import com.ks.kaishustory.bean.StringBean;

/**
 * Always answers once with a StringBean: errcode/errmsg of the answer (or of the failure) and, on
 * success, the whole body in str for the page to parse.
 */
public abstract class StringBeanCallback extends HttpRequestHelper.Reply<String> {

    public abstract void onResponse(BaseBean baseBean);

    @Override
    boolean wholeBody() {
        return true;
    }

    @Override
    void ok(String data, String body) {
        StringBean bean = new StringBean();
        // errcode and errmsg are not set on success; the page reads the answer from str.
        bean.str = body;
        onResponse(bean);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // str is not set on a failure; errcode and errmsg carry it.
        StringBean bean = new StringBean();
        bean.errcode = code;
        bean.errmsg = msg;
        onResponse(bean);
    }
}
