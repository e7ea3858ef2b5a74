/*
 * Thin guards around KSStoryDatabaseHelper's last-listened queries.
 */
package com.ks.kaishustory.utils;

import com.ks.kaishustory.db.KSStoryDatabaseHelper;

/**
 * 商品、专辑里上次听到哪个故事 (从收听历史里找)；列表打开时滚到那里。
 */
public class VipPlayPostionUtils {

    /** 没听过为 -1 */
    public static int getProductPlayStoryId(int productId) {
        // An id of zero or less returns -1 without touching the database; other ids return
        // whatever the helper finds.
        return productId <= 0 ? -1 : KSStoryDatabaseHelper.getInstance().getLastListenedStoryInProduct(productId);
    }

    /** 没听过为 -1 */
    public static int getAblumPlayStoryId(int ablumId) {
        return ablumId <= 0 ? -1 : KSStoryDatabaseHelper.getInstance().getLastListenedStoryInAblum(ablumId);
    }
}
