package com.ks.kaishustory.pages.member.beans;

import java.io.Serializable;

/**
 * 会员卡详情
 */
public class MemberDetailCardBean implements Serializable {
}
