package com.ks.kaishustory.bean.accompany;

import java.io.Serializable;

/**
 * One layout of a course description. Layout 2 is the video list; its videoNames hold the
 * sections as a JSON array of VideoName.
 */
public class MutiCourseDescItem implements Serializable {

    public int layout;
    public String title;
    public String content;
    /**
     * JSON text, not objects; parse it into VideoName items before use.
     */
    public String videoNames;
}
