package com.ks.kaishustory.bean.trainingcamp;

import java.io.Serializable;

/**
 * A row of the listening history.
 */
public class LatestPlayItem implements Serializable {
}
