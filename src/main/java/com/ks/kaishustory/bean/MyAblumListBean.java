package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的专辑列表: the albums the user made.
 */
public class MyAblumListBean implements Serializable {

    public List<AblumBean> list;
}
