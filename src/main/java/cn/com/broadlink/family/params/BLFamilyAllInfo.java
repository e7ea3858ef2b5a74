/*
 * Parses one family's entry of the all-info answer into its family info and four lists of rooms,
 * modules, devices and sub-devices. Everything is filled once in the constructor; each missing
 * array leaves its list empty, and the getters return the lists themselves, so changes a caller
 * makes to them show in this object.
 */
package cn.com.broadlink.family.params;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Everything a family holds: its info, rooms, modules, devices and sub-devices.
 */
public class BLFamilyAllInfo {

    /**
     * Never null: a missing familyInfo is parsed from an empty object.
     */
    private final BLFamilyInfo familyInfo;
    /**
     * The lists start empty and stay empty when their key is missing or is not an array.
     */
    private final List<BLFamilyRoomInfo> rooms = new ArrayList<>();
    private final List<BLFamilyModuleInfo> modules = new ArrayList<>();
    private final List<BLFamilyDeviceInfo> devices = new ArrayList<>();
    private final List<BLFamilyDeviceInfo> subDevices = new ArrayList<>();

    /**
     * From {"familyInfo", "roomInfo": [...], "moduleInfo": [...], "deviceInfo": [...],
     * "subDeviceInfo": [...]}.
     */
    public BLFamilyAllInfo(JSONObject json) {
        JSONObject info = json.optJSONObject("familyInfo");
        familyInfo = new BLFamilyInfo(info != null ? info : new JSONObject());
        // One variable is reused for each of the four arrays in turn.
        JSONArray list = json.optJSONArray("roomInfo");
        for (int i = 0; list != null && i < list.length(); i++) {
            rooms.add(new BLFamilyRoomInfo(list.optJSONObject(i)));
        }
        list = json.optJSONArray("moduleInfo");
        for (int i = 0; list != null && i < list.length(); i++) {
            modules.add(new BLFamilyModuleInfo(list.optJSONObject(i)));
        }
        list = json.optJSONArray("deviceInfo");
        for (int i = 0; list != null && i < list.length(); i++) {
            devices.add(new BLFamilyDeviceInfo(list.optJSONObject(i)));
        }
        list = json.optJSONArray("subDeviceInfo");
        for (int i = 0; list != null && i < list.length(); i++) {
            // Sub-devices use the same type as devices, read from their own key.
            subDevices.add(new BLFamilyDeviceInfo(list.optJSONObject(i)));
        }
    }

    /**
     * The getters return the internal lists, not copies.
     */
    public BLFamilyInfo a() { return familyInfo; }
    public List<BLFamilyRoomInfo> b() { return rooms; }
    public List<BLFamilyModuleInfo> c() { return modules; }
    public List<BLFamilyDeviceInfo> d() { return devices; }
    public List<BLFamilyDeviceInfo> e() { return subDevices; }
}
