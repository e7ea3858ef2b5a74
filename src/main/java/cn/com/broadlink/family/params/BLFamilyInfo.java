/*
 * Holds one family's fields and converts them to and from JSON, using the same seven keys in both
 * directions. Keys missing from the input parse to null. Because org.json drops a null value on
 * put, toJson leaves those keys out instead of writing null.
 */
package cn.com.broadlink.family.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A family: its id, name, icon, version (changed by the cloud on each change) and place.
 */
public class BLFamilyInfo {

    private String familyId;
    private String name;
    private String icon;
    private String version;
    private String country;
    private String province;
    private String city;

    public BLFamilyInfo() {
    }

    /**
     * From {"familyId", "name", "icon", "version", "country", "province", "city"}.
     */
    public BLFamilyInfo(JSONObject json) {
        // optString with a null default keeps an absent key as null rather than the empty string,
        // so callers can tell a missing field from an empty one.
        familyId = json.optString("familyId", null);
        name = json.optString("name", null);
        icon = json.optString("icon", null);
        version = json.optString("version", null);
        country = json.optString("country", null);
        province = json.optString("province", null);
        city = json.optString("city", null);
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("familyId", familyId).put("name", name).put("icon", icon)
                .put("version", version).put("country", country).put("province", province).put("city", city);
    }

    /**
     * Only familyId and version have setters, so the other fields keep the values the JSON
     * constructor read. Getter names do not match setter names: d(String) sets familyId, while d()
     * returns name.
     */
    public void d(String familyId) { this.familyId = familyId; }
    public void a(String version) { this.version = version; }
    public String h() { return familyId; }
    public String d() { return name; }
    public String c() { return icon; }
    public String b() { return version; }
    public String e() { return country; }
    public String f() { return province; }
    public String g() { return city; }
}
