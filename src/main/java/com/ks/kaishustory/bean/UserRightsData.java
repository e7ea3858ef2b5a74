/*
 * Serializable holder of a member's rights: hint texts, remaining time and days, a rights-type
 * code and product ids to filter.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

public class UserRightsData implements Serializable {

	public String homehints;// 首页提示

    public String producthints;// 商品页提示

    public long outtime;// 会员剩余时间

	public int remaindays;// 会员剩余天数

	public int righttype;// 会员权益类型 // 1：该账号没有权益；2：该账号是亲子阅读权益；3：该账号是故事权益；

	public List<Integer> filterProductIds;// 会员过滤商品的id
}
