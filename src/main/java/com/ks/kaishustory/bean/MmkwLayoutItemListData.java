package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 米米微课首页布局数据
 */
public class MmkwLayoutItemListData implements Serializable {

    /**
     * One page of layout groups; layoutid and layout are sent back as the cursor of the next
     * page.
     */
    public static class MmkwLayoutItemResultData implements Serializable {
        /**
         * Both form the cursor for the next page, so pass them back unchanged; a new instance
         * starts them at 0.
         */
        public int layoutid;
        public int layout;
        public List<MmkwLayoutItemList> list;

        /**
         * 一组布局: shown as a header row (its title, and "more" for a layoutid above 0) followed by
         * its entries.
         */
        public static class MmkwLayoutItemList implements Serializable {
            /**
             * The header shows "more" only when this is above 0; it is 0 by default.
             */
            public int layoutid;
            public int layout;
            public String title;
            public List<CusQinziRowLayoutItem> list;
        }
    }
}
