/*
 * Holds one device record kept in a family, built from the service's JSON or field by field
 * through the short setters, and written back by toJson under the same keys. Missing strings are
 * read as null and missing numbers as 0, while toJson leaves null strings out, so a record read
 * and written again keeps the same keys absent.
 */
package cn.com.broadlink.family.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device kept in a family: where it is and what the SDK needs to reach it again.
 */
public class BLFamilyDeviceInfo {

    private String familyId;
    private String roomId;
    private String did;
    private String sDid;
    private String mac;
    private String pid;
    private String name;
    private int password;
    private int type;
    private boolean lock;
    private String key;
    private int terminalId;
    private String extend;

    public BLFamilyDeviceInfo() {
    }

    /**
     * A missing string key gives null here, through the null fallback of optString.
     */
    public BLFamilyDeviceInfo(JSONObject json) {
        familyId = json.optString("familyId", null);
        roomId = json.optString("roomId", null);
        did = json.optString("did", null);
        sDid = json.optString("sDid", null);
        mac = json.optString("mac", null);
        pid = json.optString("pid", null);
        name = json.optString("name", null);
        // A missing password, type or terminalId gives 0, and a missing lock gives false.
        password = json.optInt("password");
        type = json.optInt("type");
        lock = json.optBoolean("lock");
        key = json.optString("key", null);
        terminalId = json.optInt("terminalId");
        extend = json.optString("extend", null);
    }

    /**
     * Putting a null value removes the key, so null strings are left out of the JSON, while the
     * three ints and the boolean are always written.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("familyId", familyId).put("roomId", roomId).put("did", did).put("sDid", sDid)
                .put("mac", mac).put("pid", pid).put("name", name).put("password", password).put("type", type)
                .put("lock", lock).put("key", key).put("terminalId", terminalId).put("extend", extend);
    }

    /**
     * The setters are overloaded by parameter type: a(String) sets familyId, a(int) sets password
     * and a(boolean) sets lock.
     */
    public void a(String familyId) { this.familyId = familyId; }
    public void b(String roomId) { this.roomId = roomId; }
    public void c(String did) { this.did = did; }
    public void d(String sDid) { this.sDid = sDid; }
    public void e(String mac) { this.mac = mac; }
    public void f(String pid) { this.pid = pid; }
    public void g(String name) { this.name = name; }
    public void h(String key) { this.key = key; }
    public void i(String extend) { this.extend = extend; }
    public void a(int password) { this.password = password; }
    public void b(int type) { this.type = type; }
    public void c(int terminalId) { this.terminalId = terminalId; }
    public void a(boolean lock) { this.lock = lock; }
    /**
     * The getters take no arguments: b() through l() read did, sDid, mac, pid, name, password,
     * type, lock, key, terminalId and extend, in that order.
     */
    public String b() { return did; }
    public String c() { return sDid; }
    public String d() { return mac; }
    public String e() { return pid; }
    public String f() { return name; }
    public int g() { return password; }
    public int h() { return type; }
    public boolean i() { return lock; }
    public String j() { return key; }
    public int k() { return terminalId; }
    public String l() { return extend; }
}
