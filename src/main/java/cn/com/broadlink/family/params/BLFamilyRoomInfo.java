/*
 * Carries one room to and from JSON. The JSON constructor reads roomId, name and type but not
 * action, so action stays null until d(String) sets it. toJson then leaves the "action" key out,
 * since org.json drops null values. A missing type reads as 0.
 */
package cn.com.broadlink.family.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A room of a family; action tells the cloud what to do with it (add, modify or delete).
 */
public class BLFamilyRoomInfo {

    private String roomId;
    private String name;
    private int type;
    private String action;

    public BLFamilyRoomInfo() {
    }

    public BLFamilyRoomInfo(JSONObject json) {
        roomId = json.optString("roomId", null);
        name = json.optString("name", null);
        type = json.optInt("type");
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("roomId", roomId).put("name", name).put("type", type).put("action", action);
    }

    public String a() { return roomId; }
    public String b() { return name; }
    public int c() { return type; }
    public void a(int type) { this.type = type; }
    public void b(String roomId) { this.roomId = roomId; }
    public void c(String name) { this.name = name; }
    public void d(String action) { this.action = action; }
}
