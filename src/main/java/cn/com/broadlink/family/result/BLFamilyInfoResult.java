/*
 * Adds one family's info and its rooms to the base result. a() is null until setFamilyInfo is
 * called. The rooms list starts empty and is filled through the live list that e() returns.
 */
package cn.com.broadlink.family.result;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.family.params.BLFamilyInfo;
import cn.com.broadlink.family.params.BLFamilyRoomInfo;

import java.util.ArrayList;
import java.util.List;

public class BLFamilyInfoResult extends BLBaseResult {

    private BLFamilyInfo familyInfo;

    private final List<BLFamilyRoomInfo> rooms = new ArrayList<>();

    public void setFamilyInfo(BLFamilyInfo familyInfo) { this.familyInfo = familyInfo; }

    public BLFamilyInfo a() { return familyInfo; }

    public List<BLFamilyRoomInfo> e() { return rooms; }
}
