package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 礼品卡领取记录
 */
public class LingquRecordBean implements Serializable {
}
