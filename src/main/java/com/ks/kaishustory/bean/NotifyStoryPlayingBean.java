package com.ks.kaishustory.bean;

/**
 * Posted when a story's favourite or playing state changed, so lists reload.
 */
public class NotifyStoryPlayingBean {
}
