package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 会员状态: member is null for a user who is not a member.
 */
public class MemberStatusResult implements Serializable {

    /**
     * Null for a non-member, so check it before reading keys such as member_name.
     */
    private Map<String, String> member;// 会员信息, 如 member_name
    /**
     * A date as text; parse it before comparing it with today.
     */
    private String memSpecalExpire;// 到期日期

    public Map<String, String> getMember() {
        return member;
    }

    public void setMember(Map<String, String> member) {
        this.member = member;
    }

    public String getMemSpecalExpire() {
        return memSpecalExpire;
    }

    public void setMemSpecalExpire(String memSpecalExpire) {
        this.memSpecalExpire = memSpecalExpire;
    }
}
