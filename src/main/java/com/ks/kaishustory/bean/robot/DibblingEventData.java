package com.ks.kaishustory.bean.robot;

import java.io.Serializable;

/**
 * What the robot is asked to play. Only the type here; its fields come with the beans.
 */
public class DibblingEventData implements Serializable {
}
