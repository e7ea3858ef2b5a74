package com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer;

/**
 * State of the device's player.
 */
public enum PlayerActivityEnum {
    /**
     * Parsing matches these names against the message text, so renaming a constant breaks parsing.
     */
    IDLE, PLAYING, PAUSED, STOPPED, FINISHED
}
