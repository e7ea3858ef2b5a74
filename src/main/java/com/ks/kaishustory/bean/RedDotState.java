/*
 * Red dot flags and unread counts for the home page, as booleans and integers.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 首页红点状态
 */
public class RedDotState implements Serializable {

    public boolean homepage_red_dot;
    public int koalainfoCount;
    public int messageCount;
    public boolean msgRedDot;
}
