package com.ks.kaishustory.utils.vip;

/**
 * The member state of the user, told once by MemberUtils.currentMemberStatus.
 */
public interface MemberStatusLisenter {

    void inNotVip();

    void onVipInvalid();

    void onVipCountDown();

    void onVipAvailable();
}
