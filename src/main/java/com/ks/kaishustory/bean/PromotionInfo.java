package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 推广大使: the user's invite code.
 */
public class PromotionInfo implements Serializable {

    /**
     * Null until the answer fills it; check it before showing or sharing.
     */
    public String inviteCode;
}
