package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a paged list: the items, whether the server has more, and the page number it
 * answered with.
 */
public class NetPageBean<T> implements Serializable {

    public List<T> list;

    /**
     * False means stop asking; page_no is the page the server answered with.
     */
    public boolean more;// 是否还有下一页

    public int page_no;// 当前页码
}
