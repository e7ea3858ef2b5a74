package com.ks.kaishustory.pages.member.beans;

import java.io.Serializable;

/**
 * 开通会员页数据
 */
public class MemberOpenPageBean implements Serializable {
}
