package com.ks.kaishustory.constants;

/**
 * 微课首页的两列布局: layout value of a row that shows two items side by side.
 */
public class CusCOLUM_LayoutConstants {
    /**
     * The value is also the item count per row, so it has to stay 2.
     */
    public static final int LAYOUT_MMWK_LAYOUT_ColUM = 2;
}
