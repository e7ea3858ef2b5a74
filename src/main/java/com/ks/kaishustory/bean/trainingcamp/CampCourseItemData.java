/*
 * Holds a camp lesson's id, name and video link; the id and link have getters and setters, while
 * the name has a getter but no setter.
 */
package com.ks.kaishustory.bean.trainingcamp;

import java.io.Serializable;

/**
 * A lesson of a camp stage and its video.
 */
public class CampCourseItemData implements Serializable {

    private long courseId;
    private String courseUrl;
    private String courseName;

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public String getCourseUrl() {
        return courseUrl;
    }

    public void setCourseUrl(String courseUrl) {
        this.courseUrl = courseUrl;
    }

    public String getCourseName() {
        return courseName;
    }
}
