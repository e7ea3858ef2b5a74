/*
 * Holds three private int totals, each behind its own getter and setter; a total the data leaves
 * out stays 0, the Java default for int.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * The baby's totals shown on the mine page.
 */
public class LoginBabyInfo implements Serializable {

    /**
     * The underscored names carry into the accessors, such as getLogin_days, so property-based
     * JSON mapping keeps the same keys as the fields.
     */
    private int login_days;
    private int listened_count;
    private int listened_duration;

    public int getLogin_days() {
        return login_days;
    }

    public void setLogin_days(int login_days) {
        this.login_days = login_days;
    }

    public int getListened_count() {
        return listened_count;
    }

    public void setListened_count(int listened_count) {
        this.listened_count = listened_count;
    }

    public int getListened_duration() {
        return listened_duration;
    }

    public void setListened_duration(int listened_duration) {
        this.listened_duration = listened_duration;
    }
}
