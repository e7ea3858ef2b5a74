package com.ksjgs.app.libmedia.event;

/**
 * Posted when a player in a list starts casting; mPlayPosition is that player's list position.
 */
public class CastScreenEvent {

    /**
     * Position in the list of the player that is casting.
     */
    public int mPlayPosition;

    public CastScreenEvent(int playPosition) {
        this.mPlayPosition = playPosition;
    }
}
