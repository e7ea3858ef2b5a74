/*
 * The counts sit under data, split into stories and courses; data is null when the answer has
 * none.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 已购数量
 */
public class MyBuyedCountBean implements Serializable {

    public Data data;

    public static class Data implements Serializable {
        public int story_count;// 故事
        public int weike_count;// 课程
    }
}
