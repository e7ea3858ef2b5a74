/*
 * Adds a BLFamilyBaseInfo list to the base status and message; the list starts empty and is filled
 * through the live list that a() returns.
 */
package cn.com.broadlink.family.result;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.family.params.BLFamilyBaseInfo;

import java.util.ArrayList;
import java.util.List;

public class BLFamilyBaseInfoListResult extends BLBaseResult {

    private final List<BLFamilyBaseInfo> list = new ArrayList<>();

    public List<BLFamilyBaseInfo> a() { return list; }
}
