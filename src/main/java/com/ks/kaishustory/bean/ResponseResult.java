package com.ks.kaishustory.bean;

/**
 * Answer whose result is of type T.
 */
public class ResponseResult<T> extends PublicUseBean<T> {
}
