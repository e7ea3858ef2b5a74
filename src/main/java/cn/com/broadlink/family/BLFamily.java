/*
 * Calls the cloud's family service as the logged-in user. The session, user id and current family
 * id sit in static fields set through a(session, user), which the listener from a() also calls on
 * each login, and through a(id); headers() copies them into every request made on a relative path.
 * Each public call builds its result object, hands name/value pairs to call, which POSTs them as
 * one JSON object, copies the answer's status and msg into the result and returns "data" on
 * success; the caller then maps that data into its result. The four module calls share that
 * mapping through moduleCall, and a JSON failure while building a body gives status -1 with the
 * exception's message.
 */
package cn.com.broadlink.family;

import cn.com.broadlink.base.BLAccountLoginListener;
import cn.com.broadlink.base.BLApiUrls;
import cn.com.broadlink.base.BLBaseHttpAccessor;
import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLCommonTools;
import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.base.BLTrustManager;
import cn.com.broadlink.family.params.BLFamilyAllInfo;
import cn.com.broadlink.family.params.BLFamilyBaseInfo;
import cn.com.broadlink.family.params.BLFamilyDeviceInfo;
import cn.com.broadlink.family.params.BLFamilyInfo;
import cn.com.broadlink.family.params.BLFamilyModuleInfo;
import cn.com.broadlink.family.params.BLFamilyRoomInfo;
import cn.com.broadlink.family.result.BLAllFamilyInfoResult;
import cn.com.broadlink.family.result.BLFamilyBaseInfoListResult;
import cn.com.broadlink.family.result.BLFamilyInfoResult;
import cn.com.broadlink.family.result.BLManageRoomResult;
import cn.com.broadlink.family.result.BLModuleControlResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The family service of the cloud: families, their rooms and modules, called as the logged-in
 * user. Each call POSTs JSON and reads {"status", "msg", "data"}.
 */
public final class BLFamily {

    /**
     * Thirty seconds, passed to the accessor, which uses it for connecting and for reading.
     */
    private static final int TIMEOUT = 30000;

    /**
     * These three are read by headers() on each request; until set they are null, and null headers
     * are left out of the request.
     */
    private static String loginSession;
    private static String userId;
    private static String familyId;

    /**
     * Any login that reaches this listener replaces the session and user id used by later calls.
     */
    private static final BLAccountLoginListener LOGIN_LISTENER = new BLAccountLoginListener() {
        @Override
        public void a(BLLoginResult loginResult) {
            BLFamily.a(loginResult.getLoginSession(), loginResult.getUserId());
        }
    };

    private BLFamily() {
    }

    /** Calls from now on are made as this user. */
    public static void a(String session, String user) {
        // No check is made; null values are kept and then left out of the headers.
        loginSession = session;
        userId = user;
    }

    /** Keeps the family credentials up to date with the account's logins. */
    public static BLAccountLoginListener a() {
        return LOGIN_LISTENER;
    }

    /** The family the calls from now on are about. */
    public static void a(String id) {
        familyId = id;
    }

    /** Creates a family. */
    public static BLFamilyInfoResult a(String name, String country, String province, String city) {
        BLFamilyInfoResult result = new BLFamilyInfoResult();
        // Pairs alternate name and value; a null argument drops that key from the body.
        JSONObject data = call(result, BLApiUrls.Family.ADD, "name", name, "country", country,
                "province", province, "city", city);
        // data is null when the call failed, and result then holds only the status and msg that
        // call set.
        if (data != null) {
            familyInfo(result, data);
        }
        return result;
    }

    /** Changes a family's name, icon or place. */
    public static BLFamilyInfoResult a(BLFamilyInfo info) {
        BLFamilyInfoResult result = new BLFamilyInfoResult();
        JSONObject data;
        try {
            // toJson may throw while the body is built; failed then gives status -1 and no request
            // is sent.
            data = call(result, BLApiUrls.Family.MODIFY, "familyInfo", info.toJson());
        } catch (JSONException e) {
            return failed(result, e);
        }
        if (data != null) {
            familyInfo(result, data);
        }
        return result;
    }

    private static void familyInfo(BLFamilyInfoResult result, JSONObject data) {
        JSONObject info = data.optJSONObject("familyInfo");
        // A missing familyInfo becomes an empty object, so a successful result always has a family
        // info.
        result.setFamilyInfo(new BLFamilyInfo(info != null ? info : new JSONObject()));
        JSONArray rooms = data.optJSONArray("roomList");
        // A missing roomList leaves the room list empty; the loop checks for null before each
        // round.
        for (int i = 0; rooms != null && i < rooms.length(); i++) {
            result.e().add(new BLFamilyRoomInfo(rooms.optJSONObject(i)));
        }
    }

    /** The user's families. */
    public static BLFamilyBaseInfoListResult b() {
        BLFamilyBaseInfoListResult result = new BLFamilyBaseInfoListResult();
        // No pairs, so the body is {}; which user's families come back rests on the headers.
        JSONObject data = call(result, BLApiUrls.Family.LIST);
        JSONArray list = data != null ? data.optJSONArray("familyList") : null;
        for (int i = 0; list != null && i < list.length(); i++) {
            // Each list entry is wrapped twice: first as BLFamilyInfo, then as BLFamilyBaseInfo.
            result.a().add(new BLFamilyBaseInfo(new BLFamilyInfo(list.optJSONObject(i))));
        }
        return result;
    }

    /** Everything the given families hold. */
    public static BLAllFamilyInfoResult a(String[] familyIds) {
        BLAllFamilyInfoResult result = new BLAllFamilyInfoResult();
        JSONObject data;
        try {
            // The JSONArray constructor is declared to throw, which routes to failed before any
            // request.
            data = call(result, BLApiUrls.Family.ALL_INFO, "familyIds", new JSONArray(familyIds));
        } catch (JSONException e) {
            return failed(result, e);
        }
        // A failed call leaves the list empty, with the status and msg that call set.
        JSONArray list = data != null ? data.optJSONArray("allInfo") : null;
        for (int i = 0; list != null && i < list.length(); i++) {
            result.a().add(new BLFamilyAllInfo(list.optJSONObject(i)));
        }
        return result;
    }

    /** Deletes a family; version must be its current one. */
    public static BLBaseResult b(String id, String version) {
        BLBaseResult result = new BLBaseResult();
        // Only status and msg matter here; any data in the answer is ignored.
        call(result, BLApiUrls.Family.DELETE, "familyId", id, "version", version);
        return result;
    }

    /** Adds, changes or deletes rooms, each as its action says. */
    public static BLManageRoomResult a(String id, String version, List<BLFamilyRoomInfo> rooms) {
        BLManageRoomResult result = new BLManageRoomResult();
        JSONArray list = new JSONArray();
        JSONObject data;
        try {
            // Every room is serialized before the request, so a toJson failure sends nothing.
            for (BLFamilyRoomInfo room : rooms) {
                list.put(room.toJson());
            }
            data = call(result, BLApiUrls.Family.MANAGE_ROOM, "familyId", id, "version", version, "roomList", list);
        } catch (JSONException e) {
            return failed(result, e);
        }
        if (data != null) {
            // The version in the answer, or null when the answer has none.
            result.setVersion(data.optString("version", null));
        }
        return result;
    }

    /** Adds a module with its device: a directly connected one, or a gateway's sub-device. */
    public static BLModuleControlResult a(BLFamilyModuleInfo module, BLFamilyInfo family,
            BLFamilyDeviceInfo device, BLFamilyDeviceInfo subDevice) {
        try {
            // A null device or sub-device drops its key from the body, since putting null removes
            // the entry; a directly connected device with subDevice null sends no subDeviceInfo.
            return moduleCall(BLApiUrls.Family.ADD_MODULE, "familyId", family.h(), "version", family.b(),
                    "moduleInfo", module.toJson(), "deviceInfo", device != null ? device.toJson() : null,
                    "subDeviceInfo", subDevice != null ? subDevice.toJson() : null);
        } catch (JSONException e) {
            return failed(new BLModuleControlResult(), e);
        }
    }

    /** Replaces a module's settings. */
    public static BLModuleControlResult a(BLFamilyModuleInfo module, String id, String version) {
        try {
            return moduleCall(BLApiUrls.Family.MODIFY_MODULE, "familyId", id, "version", version,
                    "moduleInfo", module.toJson());
        } catch (JSONException e) {
            return failed(new BLModuleControlResult(), e);
        }
    }

    /** Moves a module to another room. */
    public static BLModuleControlResult b(String moduleId, String roomId, String id, String version) {
        // Only strings go into the body here, so there is no JSON exception to catch.
        return moduleCall(BLApiUrls.Family.MOVE_MODULE, "moduleId", moduleId, "roomId", roomId,
                "familyId", id, "version", version);
    }

    /** Deletes a module. */
    public static BLModuleControlResult a(String moduleId, String id, String version) {
        return moduleCall(BLApiUrls.Family.DELETE_MODULE, "moduleId", moduleId, "familyId", id, "version", version);
    }

    private static BLModuleControlResult moduleCall(String path, Object... pairs) {
        BLModuleControlResult result = new BLModuleControlResult();
        JSONObject data = call(result, path, pairs);
        if (data != null) {
            // Both stay null when the answer's data lacks them, and are not set at all when the
            // call failed.
            result.setModuleId(data.optString("moduleId", null));
            result.setVersion(data.optString("version", null));
        }
        return result;
    }

    /**
     * POSTs body to the path (relative paths are on the family service, and only they carry the
     * logged-in user) and returns the answer as it is, or null.
     */
    public static String a(String path, Map<String, String> head, String body) {
        boolean absolute = path.startsWith("http://") || path.startsWith("https://");
        String url = absolute ? path : BLApiUrls.Family.buildUrl(path);
        // Absolute URLs get no credential headers; head is added afterwards, so a caller's entry
        // replaces userid, loginsession or familyid under the same name.
        Map<String, String> headers = absolute ? new HashMap<String, String>() : headers();
        if (head != null) {
            headers.putAll(head);
        }
        // The answer comes back raw, or null on any failure or any status but 200.
        return BLBaseHttpAccessor.post(url, headers, body.getBytes(), TIMEOUT, new BLTrustManager());
    }

    /**
     * A fresh map on each call, so a caller adding entries to it leaves the stored credentials as
     * they are.
     */
    private static Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("userid", userId);
        headers.put("loginsession", loginSession);
        headers.put("familyid", familyId);
        return headers;
    }

    /**
     * POSTs the name/value pairs as one JSON object. Copies the answer's status and msg into result
     * and returns its "data" on success, else null.
     */
    private static JSONObject call(BLBaseResult result, String path, Object... pairs) {
        JSONObject body = new JSONObject();
        try {
            // Reads the pairs two at a time: ("familyId", id, "version", v) becomes {"familyId":
            // id, "version": v}; names must be Strings for the cast.
            for (int i = 0; i < pairs.length; i += 2) {
                body.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            failed(result, e);
            return null;
        }
        // Unlike a(path, head, body), call always uses a path on the family service and always
        // sends the stored credentials.
        String answer = BLBaseHttpAccessor.post(BLApiUrls.Family.buildUrl(path), headers(),
                body.toString().getBytes(), TIMEOUT, new BLTrustManager());
        try {
            // A null answer from a failed post, or text that is not JSON, throws here and lands in
            // the catch below.
            JSONObject json = new JSONObject(answer);
            // An answer without status counts as -1, so it is treated as a failure.
            result.setStatus(json.optInt("status", -1));
            result.setMsg(json.optString("msg", null));
            if (!result.succeed()) {
                return null;
            }
            JSONObject data = json.optJSONObject("data");
            // A success without data still returns a non-null object, so callers can tell success
            // from the null return.
            return data != null ? data : new JSONObject();
        } catch (Exception e) {
            // Replaces whatever status and msg the parse had set before it failed.
            result.setStatus(-1);
            result.setMsg("no answer from the cloud");
            return null;
        }
    }

    /**
     * Generic so each caller returns the result directly as its own type.
     */
    private static <T extends BLBaseResult> T failed(T result, Exception e) {
        BLCommonTools.logException(e);
        result.setStatus(-1);
        // The exception's message may be null, and msg then stays null.
        result.setMsg(e.getMessage());
        return result;
    }
}
