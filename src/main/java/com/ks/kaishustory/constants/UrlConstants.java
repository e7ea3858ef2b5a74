package com.ks.kaishustory.constants;

/**
 * A static, not final: one process-wide value that any caller can read and reset.
 */
public class UrlConstants {
    /**
     * Album id asked for from outside (e.g. a link); the first play list built from that album
     * holds only its matching story and clears this again. Empty when nothing was asked for.
     */
    public static String albumid = "";
}
