package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Event: collect (isfavour true) or uncollect the playing story.
 */
public class FavourBean implements Serializable {

    /**
     * False means uncollect; a new instance starts false, so set it before posting.
     */
    public boolean isfavour;
}
