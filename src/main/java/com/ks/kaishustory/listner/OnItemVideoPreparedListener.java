package com.ks.kaishustory.listner;

/**
 * Told by a list item when its video player is prepared, with the key of that player.
 */
public interface OnItemVideoPreparedListener {
    /**
     * videoKey tells which item's player became ready.
     */
    void onVideoPrepared(String videoKey);
}
