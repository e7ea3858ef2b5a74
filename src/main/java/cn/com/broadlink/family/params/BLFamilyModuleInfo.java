/*
 * Carries one family module and its device list to and from JSON. The JSON key "moduleType" maps
 * to the field type. Each entry of "moduleDevs" becomes a ModuleDeviceInfo holding did, sdid and
 * content, and toJson writes the same three keys back. Numeric fields read as 0 when absent, and
 * string fields read as null.
 */
package cn.com.broadlink.family.params;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A module (endpoint) of a family: where it is, how it shows, and the devices it stands for.
 */
public class BLFamilyModuleInfo {

    private String familyId;
    private String roomId;
    private String moduleId;
    private String name;
    private String icon;
    /**
     * flag, order, type and followDev use optInt, so a missing or non-numeric key reads as 0.
     */
    private int flag;
    private int order;
    private int type;
    // 1 when the module follows its device
    private int followDev;
    private String extend;
    /**
     * Starts as an empty list, so a module that was never parsed still gives an empty "moduleDevs"
     * array in toJson.
     */
    private List<ModuleDeviceInfo> moduleDevs = new ArrayList<>();

    public BLFamilyModuleInfo() {
    }

    public BLFamilyModuleInfo(JSONObject json) {
        familyId = json.optString("familyId", null);
        roomId = json.optString("roomId", null);
        moduleId = json.optString("moduleId", null);
        name = json.optString("name", null);
        icon = json.optString("icon", null);
        flag = json.optInt("flag");
        order = json.optInt("order");
        type = json.optInt("moduleType");
        followDev = json.optInt("followDev");
        extend = json.optString("extend", null);
        JSONArray devs = json.optJSONArray("moduleDevs");
        // With no "moduleDevs" array, the null test stops the loop before any read, and the list
        // stays empty.
        for (int i = 0; devs != null && i < devs.length(); i++) {
            JSONObject dev = devs.optJSONObject(i);
            // The outer class writes the nested class's private fields directly, which Java allows
            // within one top-level class.
            ModuleDeviceInfo info = new ModuleDeviceInfo();
            info.did = dev.optString("did", null);
            info.sdid = dev.optString("sdid", null);
            info.content = dev.optString("content", null);
            moduleDevs.add(info);
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONArray devs = new JSONArray();
        for (ModuleDeviceInfo info : moduleDevs) {
            // Null did, sdid or content values are dropped by org.json, so that device object
            // lacks those keys.
            devs.put(new JSONObject().put("did", info.did).put("sdid", info.sdid).put("content", info.content));
        }
        return new JSONObject().put("familyId", familyId).put("roomId", roomId).put("moduleId", moduleId)
                .put("name", name).put("icon", icon).put("flag", flag).put("order", order)
                .put("moduleType", type).put("followDev", followDev).put("extend", extend)
                .put("moduleDevs", devs);
    }

    /**
     * Setters are overloaded by argument type. a(String) sets familyId but a(int) sets followDev,
     * and likewise b, c and d set different fields for String and int.
     */
    public void a(String familyId) { this.familyId = familyId; }
    public void b(String roomId) { this.roomId = roomId; }
    public void c(String moduleId) { this.moduleId = moduleId; }
    public void d(String name) { this.name = name; }
    public void e(String icon) { this.icon = icon; }
    public void f(String extend) { this.extend = extend; }
    public void a(int followDev) { this.followDev = followDev; }
    public void b(int flag) { this.flag = flag; }
    public void c(int order) { this.order = order; }
    public void d(int type) { this.type = type; }
    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show in g()
     * and in toJson.
     */
    public void a(List<ModuleDeviceInfo> moduleDevs) { this.moduleDevs = moduleDevs; }
    public String b() { return roomId; }
    public String c() { return moduleId; }
    public String d() { return name; }
    public String e() { return icon; }
    public int f() { return followDev; }
    /**
     * Returns the live list, so adding to it changes what toJson writes.
     */
    public List<ModuleDeviceInfo> g() { return moduleDevs; }
    public int h() { return order; }
    public int i() { return type; }
    public String j() { return extend; }

    /**
     * A device of the module: its did (the gateway's, for a sub-device), the sub-device's did,
     * and the content (IR codes, for example) it is used with.
     */
    public static class ModuleDeviceInfo {

        /**
         * did, sdid and content are set either by the outer JSON constructor or through a, b and
         * c.
         */
        private String did;
        private String sdid;
        private String content;

        public void a(String did) { this.did = did; }
        public void b(String sdid) { this.sdid = sdid; }
        public void c(String content) { this.content = content; }
        public String a() { return did; }
        public String b() { return sdid; }
        public String d() { return content; }
    }
}
