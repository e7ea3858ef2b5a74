package com.ks.kaishustory.bean.trainingcamp;

import java.io.Serializable;
import java.util.List;

/**
 * The user's shipping addresses.
 */
public class MyAddressInfo implements Serializable {

    /**
     * The element type is the nested MyAddress, not the class of the same name in this package.
     */
    public List<MyAddress> items;

    /**
     * An address of the list; MyAddress.parse builds this class.
     */
    public static class MyAddress extends com.ks.kaishustory.bean.trainingcamp.MyAddress {
    }
}
