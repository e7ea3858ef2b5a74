package com.ks.kaishustory.bean;

/**
 * Posted to close the lock screen.
 */
public class ScreenLockFinishBean {
}
