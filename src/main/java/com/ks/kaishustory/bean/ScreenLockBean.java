package com.ks.kaishustory.bean;

/**
 * Posted when playback starts or stops, for the lock screen.
 */
public class ScreenLockBean {

    /**
     * False when playback stopped; a new instance starts false.
     */
    public boolean isPlaying;
}
