package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 新用户首页数据, kept for the first home page.
 */
public class NewUserPageInfo implements Serializable {
}
