package com.ks.kaishustory.utils.vip;

/**
 * The member state of the user by card type, told once by MemberUtils.moreCurrentMemberStatus.
 */
public interface MoreMemberStatusLisenter {

    void inNotVip();

    void onVipInvalid();

    void onYearMemberCoundown();

    void onMonthMemberCoundown();

    void onExpreienceMemberCoundown();

    void onYearMemberAvailable();

    void onMonthMemberAvailable();

    void onExpreienceMemberAvailable();
}
