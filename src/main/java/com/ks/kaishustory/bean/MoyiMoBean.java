/*
 * Holds the list of random picks, reached through a getter and setter. Each OneTouchRandomData
 * says by its type whether it carries an album or a story.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 摸一摸: the randomly chosen albums and stories.
 */
public class MoyiMoBean implements Serializable {

    private List<OneTouchRandomData> random;

    public List<OneTouchRandomData> getRandom() {
        return random;
    }

    public void setRandom(List<OneTouchRandomData> random) {
        this.random = random;
    }
}
