package com.ks.kaishustory.utils;

/**
 * Switches of the build.
 */
public class Constant {

    /** A build for the test backend (this build goes to the release one). */
    public static final boolean IS_TEST = false;
}
