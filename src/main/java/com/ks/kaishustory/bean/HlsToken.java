package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Token for playing an HLS stream.
 */
public class HlsToken implements Serializable {
}
