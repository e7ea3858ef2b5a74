package com.ks.kaishustory.pages.myaddress;

import com.ks.kaishustory.bean.trainingcamp.MyAddressInfo;

/**
 * The part of the address page that shows an address (to edit, or to confirm).
 */
public interface ShippingAddressVerifyInterface {
    /**
     * The edit form keeps its address on null; the confirm view waits.
     */
    void setAddressInfo(MyAddressInfo.MyAddress address);
}
