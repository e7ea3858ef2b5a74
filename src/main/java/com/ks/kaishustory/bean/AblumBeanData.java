/*
 * Carries one album page from the server's JSON; parse returns null when the text is empty or does
 * not fit.
 */
package com.ks.kaishustory.bean;

import java.util.List;

/**
 * One page of albums.
 */
public class AblumBeanData extends PublicUseBean<AblumBeanData> {

    public List<AblumBean> list;
    public boolean more;// 是否还有下一页
    public int page_no;

    public static AblumBeanData parse(String json) {
        return BeanParseUtil.parse(json, AblumBeanData.class);
    }
}
