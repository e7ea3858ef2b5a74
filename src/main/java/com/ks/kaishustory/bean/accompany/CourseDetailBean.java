package com.ks.kaishustory.bean.accompany;

import java.io.Serializable;

/**
 * A row of the course detail list.
 */
public class CourseDetailBean implements Serializable {
}
