package com.ks.kaishustory.pages.member.beans;

import java.io.Serializable;

/**
 * 会员购买记录
 */
public class MemberPurchaseRecordBean implements Serializable {
}
