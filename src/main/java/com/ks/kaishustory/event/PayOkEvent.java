package com.ks.kaishustory.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 功能描述:支付成功事件
 */

public class PayOkEvent {
    /**
     * Ids of the products the order bought; null or empty when the order names none.
     */
    public ProductIdList productids;
    /**
     * Order number. "222" marks the event a product page posts itself after its own purchase.
     */
    public String orderNo;

    public PayOkEvent(List<Integer> productids, String orderNo) {
        // A null list stays null. Otherwise the ids are copied, so later changes to the caller's
        // list do not reach receivers.
        this.productids = productids == null ? null : new ProductIdList(productids);
        this.orderNo = orderNo;
    }

    /**
     * The ids are Integer product ids. The list is kept raw because pages take it as a
     * List<Integer> (and compare get(i) with int ids) or hand it on as a List<String> without
     * reading the elements; get returns Integer so it compares with an int id directly.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static class ProductIdList extends ArrayList {

        ProductIdList(Collection<Integer> ids) {
            super(ids);
        }

        @Override
        public Integer get(int index) {
            // Elements come from a Collection<Integer>, so the cast holds for them and get(i)
            // compares with an int id.
            return (Integer) super.get(index);
        }
    }
}
