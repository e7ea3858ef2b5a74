/*
 * Adds a BLFamilyAllInfo list to the base status and message; the list starts empty and is filled
 * through the live list that a() returns.
 */
package cn.com.broadlink.family.result;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.family.params.BLFamilyAllInfo;

import java.util.ArrayList;
import java.util.List;

public class BLAllFamilyInfoResult extends BLBaseResult {

    private final List<BLFamilyAllInfo> list = new ArrayList<>();

    public List<BLFamilyAllInfo> a() { return list; }
}
