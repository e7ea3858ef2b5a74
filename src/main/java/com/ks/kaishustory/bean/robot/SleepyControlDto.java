package com.ks.kaishustory.bean.robot;

import java.io.Serializable;

/**
 * 哄睡控制状态
 */
public class SleepyControlDto implements Serializable {
}
