/*
 * Holds one device's identity, the id and key from pairing, and its last seen state, set through
 * plain setters or the short-name methods the async layer calls, which only delegate.
 * getDeviceInfo turns the fields into one JSON object. The state, the refresh time and the
 * new-config flag are left out of that object and stay only on the Java side.
 */
package cn.com.broadlink.sdk.data.controller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device (or a gateway's sub-device) as the controller knows it: its identity, the id and key
 * from pairing, and its last seen state.
 */
public class BLDNADevice {

    private String did;
    private String mac;
    private String pid;
    private String name;
    private int type;
    private boolean lock;
    private long password;
    private int id;
    private String key;
    private String lanAddr;
    private String extend;
    /**
     * No getter: when non-null, getDeviceInfo writes this object under "extend" in place of the
     * extend string, so setting it overrides that string in the output.
     */
    private JSONObject extendJson;
    private boolean newConfig;
    /**
     * Written under the key "pdid" in getDeviceInfo rather than under its own name.
     */
    private String gatewayId;
    // 1 = seen by the local probe, 2 = online, 3 = offline
    private int state;
    /**
     * Not part of getDeviceInfo; read back only through getLastStateRefreshTime and o().
     */
    private long lastStateRefreshTime;

    public String getDid() { return did; }
    public void setDid(String did) { this.did = did; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getPid() { return pid; }
    public void setPid(String pid) { this.pid = pid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public boolean isLock() { return lock; }
    public void setLock(boolean lock) { this.lock = lock; }
    public long getPassword() { return password; }
    public void setPassword(long password) { this.password = password; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getLanAddr() { return lanAddr; }
    public void setLanAddr(String lanAddr) { this.lanAddr = lanAddr; }
    public String getExtend() { return extend; }
    public void setExtend(String extend) { this.extend = extend; }
    public void setExtendJson(JSONObject extendJson) { this.extendJson = extendJson; }
    public boolean isNewConfig() { return newConfig; }
    public void setNewConfig(boolean newConfig) { this.newConfig = newConfig; }
    public String getGatewayId() { return gatewayId; }
    public void setGatewayId(String gatewayId) { this.gatewayId = gatewayId; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public long getLastStateRefreshTime() { return lastStateRefreshTime; }
    public void setLastStateRefreshTime(long time) { this.lastStateRefreshTime = time; }

    /**
     * The device as JSON: what the native layer is given to reach it and what the store keeps.
     */
    public String getDeviceInfo() {
        // org.json's put with a null value removes the key instead of storing null, so unset
        // string fields are simply absent from the output. For example, a device with no gatewayId
        // yields JSON without "pdid", and one not yet paired has no "key".
        JSONObject info = new JSONObject();
        try {
            info.put("did", did);
            info.put("mac", mac);
            info.put("pid", pid);
            info.put("name", name);
            info.put("type", type);
            info.put("lock", lock);
            info.put("password", password);
            info.put("id", id);
            info.put("key", key);
            info.put("lanaddr", lanAddr);
            // The ternary has type Object, so either a nested JSON object or a plain string (or
            // nothing, if both are null) lands under "extend".
            info.put("extend", extendJson != null ? extendJson : extend);
            info.put("pdid", gatewayId);
        } catch (JSONException e) {
            // only non-finite numbers are refused, and there are none
        }
        // Gives compact JSON text, with keys in whatever order the JSONObject keeps them.
        return info.toString();
    }

    // The short names the async layer calls
    public String a() { return getKey(); }
    public String b() { return getDid(); }
    public String c() { return getMac(); }
    public String d() { return getPid(); }
    public String e() { return getName(); }
    public int f() { return getType(); }
    public boolean g() { return isLock(); }
    public boolean h() { return isNewConfig(); }
    public long i() { return getPassword(); }
    public int j() { return getId(); }
    public String k() { return getGatewayId(); }
    public String l() { return getExtend(); }
    public String n() { return getLanAddr(); }
    public long o() { return getLastStateRefreshTime(); }
    /**
     * The one-argument a overloads are chosen by argument type. a(5) sets type, while a(5L) sets
     * password, so a caller setting a password must pass a long.
     */
    public void a(String key) { setKey(key); }
    public void a(boolean lock) { setLock(lock); }
    public void a(int type) { setType(type); }
    public void a(long password) { setPassword(password); }
    public void b(String did) { setDid(did); }
    public void b(int id) { setId(id); }
    public void c(String mac) { setMac(mac); }
    public void d(String pid) { setPid(pid); }
    public void e(String name) { setName(name); }
    /**
     * Same name as the lock getter g() but sets extend; arity alone tells them apart.
     */
    public void g(String extend) { setExtend(extend); }
}
