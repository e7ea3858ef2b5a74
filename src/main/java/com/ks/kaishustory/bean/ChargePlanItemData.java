/*
 * List of recharge plans parsed from JSON; parse returns null for empty or unfitting text.
 */
package com.ks.kaishustory.bean;

import java.util.List;

public class ChargePlanItemData extends PublicUseBean<ChargePlanItemData> {

    public List<ChargePlanItem> list;

    public static ChargePlanItemData parse(String json) {
        return BeanParseUtil.parse(json, ChargePlanItemData.class);
    }
}
