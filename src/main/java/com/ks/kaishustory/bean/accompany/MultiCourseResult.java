/*
 * Wraps a course answer: the result of PublicUseBean is the nested data, which holds the course as
 * a story and the layouts that describe it.
 */
package com.ks.kaishustory.bean.accompany;

import com.ks.kaishustory.bean.PublicUseBean;
import com.ks.kaishustory.bean.StoryBean;

import java.io.Serializable;
import java.util.List;

/**
 * A course with its description layouts.
 */
public class MultiCourseResult extends PublicUseBean<MultiCourseResult.MultiCourseResultData> {

    public static class MultiCourseResultData implements Serializable {

        public StoryBean storyinfo;// 课程
        public List<MutiCourseDescItem> layoutList;
    }
}
