package com.ks.kaishustory.constants;

/**
 * 微课首页的整行布局: layout value of a row that shows one item across the whole width.
 * The layout numbers give the items per row (1 here, 2 for the column layout, 3 otherwise).
 */
public class CusROW_LayoutConstants {
    /**
     * The value is also read as one item per row, so it has to stay 1.
     */
    public static final int LAYOUT_MMWK_LAYOUT_ROW = 1;
}
