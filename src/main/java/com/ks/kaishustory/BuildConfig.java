package com.ks.kaishustory;

/**
 * Build settings of this build. DEBUG is on: the request log is written and the "mine" page offers
 * the debug server switcher.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
