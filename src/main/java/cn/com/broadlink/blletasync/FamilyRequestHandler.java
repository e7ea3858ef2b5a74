/*
 * Turns named family-management commands, each with JSON parameters, into calls on the BLFamily
 * library and turns the results into response strings built by ResponseCodec. handleRequest is the
 * single entry point. It branches on the command text, handles a few commands inline and hands the
 * rest to private methods, some static and some on the shared instance from getInstance. Mutating
 * commands take the family id and current version from the caller and, on success, echo the
 * caller's JSON back with the returned version filled in. Endpoint records round-trip:
 * queryFamilyDetail emits a cookie passed through ResponseCodec.encrypt, and addEndpoint reads the
 * same cookie keys back after ResponseCodec.decrypt.
 */
package cn.com.broadlink.blletasync;

import android.text.TextUtils;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLCommonTools;
import cn.com.broadlink.family.BLFamily;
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
import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.result.controller.BLPairResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Held as one lazily created instance so the familyId and familyVersion fields are shared by every
 * command that runs as an instance method; the static helpers need no instance.
 */
final class FamilyRequestHandler {

    /**
     * Created on the first getInstance call. handleRequest reads this field directly for its
     * instance-method commands, so getInstance must have run before any of those commands is
     * dispatched.
     */
    private static FamilyRequestHandler instance;

    /**
     * Last family id passed to queryFamilyDetail; that method is the only place in this class that
     * writes it.
     */
    private String familyId;
    /**
     * Set from the detail query, then replaced after each successful room or endpoint change with
     * the version taken from the library's result.
     */
    private String familyVersion;

    private FamilyRequestHandler() {
    }

    public static FamilyRequestHandler getInstance() {
        // The null check and the creation sit inside a lock on the class, so two threads calling
        // at once cannot each create their own instance.
        synchronized (FamilyRequestHandler.class) {
            if (instance == null) {
                instance = new FamilyRequestHandler();
            }
        }

        return instance;
    }

    /**
     * Returns the first entry whose b() equals moduleEndpointId. When userId is non-empty, the
     * entry's c() must also equal userId. A null or empty list gives null, as does no match.
     * Example: with userId empty, an entry with b() "D" matches moduleEndpointId "D" whatever its
     * c(). With userId "G", the same entry matches only if its c() is also "G".
     */
    private static BLFamilyDeviceInfo findDevice(String moduleEndpointId, String userId, List<BLFamilyDeviceInfo> deviceList) {
        if (null == deviceList || deviceList.isEmpty())
            return null;

        for (BLFamilyDeviceInfo blFamilyDeviceInfo : deviceList) {
            String did = blFamilyDeviceInfo.b();
            String gatewayId = blFamilyDeviceInfo.c();

            if (TextUtils.isEmpty(userId) && did.equals(moduleEndpointId)) {
                return blFamilyDeviceInfo;
            }

            if (!TextUtils.isEmpty(userId) && did.equals(moduleEndpointId) && gatewayId.equals(userId)) {
                return blFamilyDeviceInfo;
            }
        }
        return null;
    }

    /**
     * Compares the command text exactly and case-sensitively. Each branch gives a ResponseCodec
     * response with a body, a status-only string, or null when the library call itself returns
     * null. Unrecognised commands give status -3007.
     */
    public static String handleRequest(String command, JSONObject params) throws Exception {
        String result = null;

        if (command.equals("CreateFamily")) {
            // optString with a null default makes absent fields null rather than empty strings;
            // they are passed to the library without checks.
            String familyName = params.optString("name", null);
            String country = params.optString("country", null);
            String province = params.optString("province", null);
            String city = params.optString("city", null);

            BLFamilyInfoResult infoResult = BLFamily.a(familyName, country, province, city);

            if (infoResult != null) {
                // When d() returns true a full body is built; otherwise only the code from b() is
                // sent back.
                if (infoResult.d()) {
                    JSONObject familyInfo = new JSONObject();
                    // roomList always goes into the body, as an empty array when the library
                    // returns no rooms.
                    JSONArray roomList = new JSONArray();

                    BLFamilyInfo bl_familyInfo = infoResult.a();
                    familyInfo.put("familyId", bl_familyInfo.h());
                    familyInfo.put("name", bl_familyInfo.d());
                    familyInfo.put("icon", bl_familyInfo.c());
                    familyInfo.put("version", bl_familyInfo.b());
                    familyInfo.put("country", bl_familyInfo.e());
                    familyInfo.put("province", bl_familyInfo.f());
                    familyInfo.put("city", bl_familyInfo.g());

                    List<BLFamilyRoomInfo> bl_roomList = infoResult.e();
                    if (bl_roomList != null && !bl_roomList.isEmpty()) {
                        for (BLFamilyRoomInfo blFamilyRoomInfo : bl_roomList) {
                            JSONObject info = new JSONObject();
                            info.put("roomId", blFamilyRoomInfo.a());
                            info.put("name", blFamilyRoomInfo.b());
                            info.put("type", blFamilyRoomInfo.c());

                            roomList.put(info);
                        }
                    }

                    HashMap<String, Object> body = new HashMap<String, Object>();
                    body.put("familyInfo", familyInfo);
                    body.put("roomList", roomList);

                    result = ResponseCodec.buildResponse(infoResult.b(), body);
                } else {
                    result = ResponseCodec.buildStatus(infoResult.b());
                }
            }
        } else if (command.equals("GetFamilyList")) {
            result = getFamilyList();
        } else if (command.equals("GetFamilyDetailInfo")) {
            result = instance.queryFamilyDetail(params);
        } else if (command.equals("ModifyFamilyInfo")) {
            // optString without a default yields an empty string for an absent key, so the equals
            // check is what rejects a missing familyId with status -3002.
            String familyId = params.optString("familyId");
            if (familyId == null || familyId.equals(""))
                return ResponseCodec.buildStatus(-3002);

            // The whole params object feeds the BLFamilyInfo constructor; familyId is then set
            // explicitly from the checked value.
            BLFamilyInfo newInfo = new BLFamilyInfo(params);
            newInfo.d(familyId);

            BLFamilyInfoResult infoResult = BLFamily.a(newInfo);
            if (infoResult != null) {
                if (infoResult.d()) {
                    JSONObject familyInfo = new JSONObject();
                    JSONArray roomList = new JSONArray();

                    BLFamilyInfo bl_familyInfo = infoResult.a();
                    familyInfo.put("familyId", bl_familyInfo.h());
                    familyInfo.put("name", bl_familyInfo.d());
                    familyInfo.put("icon", bl_familyInfo.c());
                    familyInfo.put("version", bl_familyInfo.b());
                    familyInfo.put("country", bl_familyInfo.e());
                    familyInfo.put("province", bl_familyInfo.f());
                    familyInfo.put("city", bl_familyInfo.g());

                    // Unlike CreateFamily, this reply carries no roomList.
                    HashMap<String, Object> body = new HashMap<String, Object>();
                    body.put("familyInfo", familyInfo);

                    result = ResponseCodec.buildResponse(infoResult.b(), body);
                } else {
                    result = ResponseCodec.buildStatus(infoResult.b());
                }
            }
        } else if (command.equals("DelFamily")) {
            String familyId = params.optString("familyId");
            String version = params.optString("version");
            // Only familyId must be non-empty. version from optString is never null, so an absent
            // version reaches the library as an empty string.
            if (familyId == null || version == null || familyId.equals(""))
                return ResponseCodec.buildStatus(-3002);

            // The reply is built from b() and the c() message whatever the outcome, without the
            // d() split used by the other branches.
            BLBaseResult baseResult = BLFamily.b(familyId, version);
            if (baseResult != null) {
                HashMap<String, Object> body = new HashMap<String, Object>();
                body.put("msg", baseResult.c());

                result = ResponseCodec.buildResponse(baseResult.b(), body);
            }
        } else if (command.equals("DeleteEndpoint")) {
            // These branches run on the shared instance so a successful change can update
            // familyVersion.
            result = instance.delEndpoint(params);
        } else if (command.equals("UpdateEndpoint")) {
            result = instance.updateEndpoint(params);
        } else if (command.equals("UpdateEndpointLocation")) {
            result = instance.changeModuleRoom(params);
        } else if (command.equals("AddEndpoint")) {
            result = instance.addEndpoint(params);
        } else if (command.equals("ManageRoom")) {
            result = instance.manageRoom(params);
        } else if (command.equals("FamilyCommonHttpRequest")) {
            result = forwardHttpRequest(params);
        } else {
            result = ResponseCodec.buildStatus(-3007);
        }

        return result;
    }

    /**
     * Loads one family and returns its info, rooms and endpoints. Before querying, it stores
     * familyId, passes it to BLFamily.a and sets it as the controller token. These steps happen
     * even when the query later fails.
     */
    private String queryFamilyDetail(JSONObject params) throws Exception {
        String result = null;
        String familyId = params.optString("familyId");
        if (familyId == null || familyId.equals(""))
            return ResponseCodec.buildStatus(-3002);

        this.familyId = familyId;

        BLFamily.a(this.familyId);
        BLLet.Controller.setControllerToken(this.familyId);

        // The query takes an array, but only one id is sent and only the first entry of the
        // returned list is read.
        BLAllFamilyInfoResult result1 = BLFamily.a(new String[]{familyId});
        if (result1 != null) {
            if (result1.d()) {
                HashMap<String, Object> body = new HashMap<String, Object>();
                List<BLFamilyAllInfo> list = result1.a();
                // With an empty list the response is still built from b(), carrying an empty body.
                if (null != list && !list.isEmpty()) {
                    BLFamilyAllInfo blFamilyAllInfo = list.get(0);

                    JSONObject familyInfo = new JSONObject();
                    familyInfo.put("familyId", blFamilyAllInfo.a().h());
                    familyInfo.put("name", blFamilyAllInfo.a().d());
                    familyInfo.put("icon", blFamilyAllInfo.a().c());
                    familyInfo.put("version", blFamilyAllInfo.a().b());
                    familyInfo.put("country", blFamilyAllInfo.a().e());
                    familyInfo.put("province", blFamilyAllInfo.a().f());
                    familyInfo.put("city", blFamilyAllInfo.a().g());

                    body.put("familyInfo", familyInfo);
                    // Read back from the JSON just built, so it holds the family's version as a
                    // string.
                    this.familyVersion = familyInfo.optString("version");

                    List<BLFamilyRoomInfo> bl_roomList = blFamilyAllInfo.b();
                    // Unlike CreateFamily, roomList is left out of the body entirely when there
                    // are no rooms.
                    if (null != bl_roomList && !bl_roomList.isEmpty()) {
                        JSONArray roomList = new JSONArray();

                        for (BLFamilyRoomInfo blFamilyRoomInfo : bl_roomList) {
                            JSONObject info = new JSONObject();
                            info.put("roomId", blFamilyRoomInfo.a());
                            info.put("name", blFamilyRoomInfo.b());
                            info.put("type", blFamilyRoomInfo.c());

                            roomList.put(info);
                        }

                        body.put("roomList", roomList);
                    }

                    List<BLFamilyModuleInfo> module_list = blFamilyAllInfo.c();
                    List<BLFamilyDeviceInfo> lan_device_list = blFamilyAllInfo.d();
                    List<BLFamilyDeviceInfo> wan_device_list = blFamilyAllInfo.e();

                    // A module becomes an endpoint only if its type passes
                    // DeviceTypeChecker.isValidType, it has at least one device entry, and
                    // findDevice finds a matching record; otherwise it is skipped silently.
                    // endPointList is present whenever the module list is non-empty, even if every
                    // module was skipped.
                    if (null != module_list && !module_list.isEmpty()) {
                        JSONArray endPointList = new JSONArray();

                        for (BLFamilyModuleInfo m_info : module_list) {
                            JSONObject endPointInfo = new JSONObject();
                            int type = m_info.i();
                            if (DeviceTypeChecker.isValidType(type)) {
                                List<BLFamilyModuleInfo.ModuleDeviceInfo> deviceInfoList = m_info.g();
                                if (null != deviceInfoList && !deviceInfoList.isEmpty()) {
                                    // Only the first device entry of a module is used. A non-empty
                                    // b() switches the search from the LAN device list to the WAN
                                    // list.
                                    BLFamilyModuleInfo.ModuleDeviceInfo deviceInfo = deviceInfoList.get(0);
                                    String did = deviceInfo.a();
                                    String userId = deviceInfo.b();
                                    String mcode = deviceInfo.d();
                                    List<BLFamilyDeviceInfo> deviceList = lan_device_list;

                                    if (!TextUtils.isEmpty(userId))
                                        deviceList = wan_device_list;

                                    BLFamilyDeviceInfo deviceInfo1 = findDevice(did, userId, deviceList);
                                    if (null != deviceInfo1) {
                                        // Collects the device's lock, type, password, id, key and
                                        // extend values under the keys addEndpoint reads back. The
                                        // JSON text goes through ResponseCodec.encrypt before it
                                        // is placed in the reply.
                                        JSONObject cookie = new JSONObject();
                                        cookie.put("lock", deviceInfo1.i());
                                        cookie.put("type", deviceInfo1.h());
                                        cookie.put("password", deviceInfo1.g());
                                        cookie.put("id", deviceInfo1.k());
                                        cookie.put("key", deviceInfo1.j());
                                        cookie.put("extend", deviceInfo1.l());

                                        JSONObject deviceInfoObj = new JSONObject();
                                        // The two ids are swapped on output. With a() "G" and b()
                                        // "D", the endpoint reports did "D" and gatewayId "G".
                                        // With b() empty, did is a(), and putting null removes the
                                        // gatewayId key. addEndpoint stores the ids in the reverse
                                        // order, so the pair round-trips.
                                        deviceInfoObj.put("did", TextUtils.isEmpty(userId) ? did : userId);
                                        deviceInfoObj.put("gatewayId", TextUtils.isEmpty(userId) ? null : did);
                                        deviceInfoObj.put("pid", deviceInfo1.e());
                                        deviceInfoObj.put("mac", deviceInfo1.d());
                                        deviceInfoObj.put("name", deviceInfo1.f());
                                        deviceInfoObj.put("cookie", ResponseCodec.encrypt(cookie.toString()));

                                        endPointInfo.put("endPointId", m_info.c());
                                        endPointInfo.put("roomId", m_info.b());
                                        endPointInfo.put("icon", m_info.e());
                                        endPointInfo.put("name", m_info.d());
                                        endPointInfo.put("order", m_info.h());
                                        endPointInfo.put("type", type);

                                        // Type 10 takes its context from the module itself; every
                                        // other type takes it from the device entry's d().
                                        // addEndpoint and updateEndpoint store context on the
                                        // matching side.
                                        if (type == 10)
                                            endPointInfo.put("context", m_info.j());
                                        else
                                            endPointInfo.put("context", mcode);

                                        endPointInfo.put("deviceInfo", deviceInfoObj);

                                        endPointList.put(endPointInfo);
                                    }
                                }
                            }
                        }

                        body.put("endPointList", endPointList);
                    }
                }
                // The response uses b()'s code even when no family came back.
                result = ResponseCodec.buildResponse(result1.b(), body);
            } else {
                result = ResponseCodec.buildStatus(result1.b());
            }
        }

        return result;
    }

    /**
     * Lists every family the library returns, reduced to id, name and icon from each entry's a().
     * familyList is always present, and is empty when there are none.
     */
    private static String getFamilyList() throws Exception {
        String result = null;
        BLFamilyBaseInfoListResult result1 = new BLFamilyBaseInfoListResult();
        result1 = BLFamily.b();

        if (result1 != null) {
            if (result1.d()) {
                JSONArray familyList = new JSONArray();

                List<BLFamilyBaseInfo> bl_familyList = result1.a();
                if (bl_familyList != null && !bl_familyList.isEmpty()) {
                    for (BLFamilyBaseInfo blFamilyBaseInfo : bl_familyList) {
                        JSONObject info = new JSONObject();
                        info.put("familyId", blFamilyBaseInfo.a().h());
                        info.put("name", blFamilyBaseInfo.a().d());
                        info.put("icon", blFamilyBaseInfo.a().c());

                        familyList.put(info);
                    }
                }

                HashMap<String, Object> body = new HashMap<String, Object>();
                body.put("familyList", familyList);

                result = ResponseCodec.buildResponse(result1.b(), body);
            } else {
                result = ResponseCodec.buildStatus(result1.b());
            }
        }

        return result;
    }

    /**
     * Applies one room action to a family. familyInfo, roomInfo and a non-empty action are
     * required, and familyInfo must carry a non-empty familyId and version; any gap returns -3002.
     * The room's type, name and roomId are read from the top level of params, with type 0 and null
     * strings when absent.
     */
    private String manageRoom(JSONObject params) throws Exception {
        String result = null;

        JSONObject familyInfo = params.optJSONObject("familyInfo");
        JSONObject roomInfo = params.optJSONObject("roomInfo");
        String action = params.optString("action", null);
        if (familyInfo == null || roomInfo == null || TextUtils.isEmpty(action))
            return ResponseCodec.buildStatus(-3002);

        String familyId = familyInfo.optString("familyId");
        String version = familyInfo.optString("version");
        if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(version))
            return ResponseCodec.buildStatus(-3002);

        BLFamilyRoomInfo blFamilyRoomInfo = new BLFamilyRoomInfo();
        blFamilyRoomInfo.a(params.optInt("type"));
        blFamilyRoomInfo.c(params.optString("name", null));
        blFamilyRoomInfo.b(params.optString("roomId", null));
        blFamilyRoomInfo.d(action);

        // The library takes a list; here it always gets exactly one room.
        List<BLFamilyRoomInfo> roomList = new ArrayList<BLFamilyRoomInfo>();
        roomList.add(blFamilyRoomInfo);

        BLManageRoomResult infoResult = BLFamily.a(familyId, version, roomList);
        if (infoResult != null) {
            if (infoResult.d()) {
                // The caller's familyInfo object is updated in place with the version from a() and
                // echoed back, so the caller can send that version with its next change;
                // familyVersion is kept in step.
                familyInfo.put("version", infoResult.a());

                this.familyVersion = familyInfo.optString("version");

                HashMap<String, Object> body = new HashMap<String, Object>();
                body.put("familyInfo", familyInfo);

                result = ResponseCodec.buildResponse(infoResult.b(), body);
            } else {
                result = ResponseCodec.buildStatus(infoResult.b());
            }
        }

        return result;
    }

    /**
     * Adds one endpoint with its device to a family. It checks the input, optionally unpacks the
     * cookie and re-pairs a device that has no gatewayId, builds the module record and, for some
     * types, a device record. It then makes one BLFamily call. On success the caller's familyInfo
     * and endPointInfo get the new version and endPointId.
     */
    private String addEndpoint(JSONObject params) throws Exception {
        String result = null;

        JSONObject familyInfo = params.optJSONObject("familyInfo");
        JSONObject endPointInfo = params.optJSONObject("endPointInfo");
        JSONObject roomInfo = params.optJSONObject("roomInfo");
        if (familyInfo == null || endPointInfo == null || roomInfo == null)
            return ResponseCodec.buildStatus(-3002);

        String familyId = familyInfo.optString("familyId");
        String version = familyInfo.optString("version");
        if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(version))
            return ResponseCodec.buildStatus(-3002);

        BLFamilyInfo blFamilyInfo = new BLFamilyInfo();
        blFamilyInfo.d(familyId);
        blFamilyInfo.a(version);

        String roomId = roomInfo.optString("roomId");
        int type = endPointInfo.optInt("type");
        String name = endPointInfo.optString("name");
        String icon = endPointInfo.optString("icon");
        String mcode = endPointInfo.optString("context");

        JSONObject deviceInfo = endPointInfo.optJSONObject("deviceInfo");
        if (deviceInfo == null)
            return ResponseCodec.buildStatus(-3002);
        String did = deviceInfo.optString("did");
        String pid = deviceInfo.optString("pid");
        String userId = deviceInfo.optString("gatewayId");
        String mac = deviceInfo.optString("mac");
        String devName = deviceInfo.optString("name");
        String cookie = deviceInfo.optString("cookie", null);
        // Defaults used when no cookie is sent: id 0, key null, password 0, lock false, type 0 and
        // extend null. Without a cookie no pairing is tried either.
        int id = 0;
        String key = null;
        long password = 0;
        boolean lock = false;
        int dType = 0;
        String extend = null;

        if (null != cookie) {
            // The decrypted cookie must be JSON text; if it does not parse, the JSONObject
            // constructor throws JSONException, which propagates out of handleRequest.
            JSONObject obj = new JSONObject(ResponseCodec.decrypt(cookie));
            id = obj.optInt("id");
            key = obj.optString("key");
            password = obj.optLong("password");
            lock = obj.optBoolean("lock");
            dType = obj.optInt("type");
            extend = obj.optString("extend");

            // Directly connected device: pair it to get a fresh id and key, at most five attempts
            if (TextUtils.isEmpty(userId)) {
                int i = 0;
                for (i = 0; i < 5; i++) {
                    BLPairResult pairResult = BLLet.Controller.pairDeviceById(did);
                    if (pairResult.d()) {
                        key = pairResult.e();
                        id = pairResult.a();
                        break;
                    } else {
                        BLCommonTools.logError("Pair failed device : " + did);
                    }
                }

                // i reaches 5 only when all five attempts fail, because break leaves it below 5;
                // success on the third try leaves i at 2. On success the paired key and id replace
                // the values from the cookie.
                if (i >= 5) {
                    return ResponseCodec.buildStatus(-3118);
                }
            }
        }

        // The module gets c(0) and d(type), and a() gets 1 or 0 from
        // DeviceTypeChecker.isValidType(type). For type 10 the context goes onto the module, and
        // otherwise onto the device entry below, matching how queryFamilyDetail reads it back.
        BLFamilyModuleInfo blFamilyModuleInfo = new BLFamilyModuleInfo();
        blFamilyModuleInfo.a(familyId);
        blFamilyModuleInfo.b(roomId);
        blFamilyModuleInfo.e(icon);
        blFamilyModuleInfo.d(name);
        blFamilyModuleInfo.c(0);
        blFamilyModuleInfo.d(type);
        blFamilyModuleInfo.a(DeviceTypeChecker.isValidType(type) ? 1 : 0);
        if (type == 10)
            blFamilyModuleInfo.f(mcode);

        List<BLFamilyModuleInfo.ModuleDeviceInfo> deviceInfoList = new ArrayList<BLFamilyModuleInfo.ModuleDeviceInfo>();
        BLFamilyModuleInfo.ModuleDeviceInfo moduleDeviceInfo = new BLFamilyModuleInfo.ModuleDeviceInfo();
        // With gatewayId "G" and did "D", the entry gets a("G") and b("D"). Without a gatewayId it
        // gets a("D") and b(null). queryFamilyDetail swaps these back on output.
        moduleDeviceInfo.a(TextUtils.isEmpty(userId) ? did : userId);
        moduleDeviceInfo.b(TextUtils.isEmpty(userId) ? null : did);
        if (type != 10)
            moduleDeviceInfo.c(mcode);
        deviceInfoList.add(moduleDeviceInfo);
        blFamilyModuleInfo.a(deviceInfoList);

        BLFamilyDeviceInfo bLfamilyDeviceInfo = new BLFamilyDeviceInfo();
        // The device record is filled only when f() returns 1 and the type is outside 10–12 and
        // 14–25. For example, type 13 fills it and type 14 leaves it empty. An empty
        // BLFamilyDeviceInfo object, not null, is still passed on.
        if (blFamilyModuleInfo.f() == 1) {
            boolean is_extend = false;
            if (type == 10 ||
                    type == 11 ||
                    type == 12 ||
                    type == 14 ||
                    type == 15 ||
                    type == 16 ||
                    type == 17 ||
                    type == 18 ||
                    type == 19 ||
                    type == 20 ||
                    type == 21 ||
                    type == 22 ||
                    type == 23 ||
                    type == 24 ||
                    type == 25) {
                is_extend = true;
            }

            if (!is_extend) {
                bLfamilyDeviceInfo.a(familyId);
                bLfamilyDeviceInfo.b(roomId);
                bLfamilyDeviceInfo.c(TextUtils.isEmpty(userId) ? did : userId);
                bLfamilyDeviceInfo.d(TextUtils.isEmpty(userId) ? null : did);
                bLfamilyDeviceInfo.e(mac);
                // The long password is narrowed to int, so a value outside the int range keeps
                // only its low 32 bits.
                bLfamilyDeviceInfo.a((int) password);
                bLfamilyDeviceInfo.f(pid);
                bLfamilyDeviceInfo.g(devName);
                bLfamilyDeviceInfo.b(dType);
                bLfamilyDeviceInfo.a(lock);
                bLfamilyDeviceInfo.h(key);
                bLfamilyDeviceInfo.c(id);
                bLfamilyDeviceInfo.i(extend);
            }
        }

        // Exactly one of the two is non-null: the LAN slot when gatewayId is empty, the WAN slot
        // otherwise.
        BLFamilyDeviceInfo lanDeviceInfo = null;
        BLFamilyDeviceInfo wanDeviceInfo = null;
        if (TextUtils.isEmpty(userId))
            lanDeviceInfo = bLfamilyDeviceInfo;
        else
            wanDeviceInfo = bLfamilyDeviceInfo;

        BLModuleControlResult result1 = null;
        BLFamilyModuleInfo moduleInfo = blFamilyModuleInfo;
        result1 = BLFamily.a(moduleInfo, blFamilyInfo, lanDeviceInfo, wanDeviceInfo);
        if (result1 != null) {
            if (result1.d()) {
                // e() gives the new family version and a() the endpoint id. Both are written into
                // the caller's objects, which are echoed back.
                familyInfo.put("version", result1.e());
                endPointInfo.put("endPointId", result1.a());

                this.familyVersion = familyInfo.optString("version");

                HashMap<String, Object> body = new HashMap<String, Object>();
                body.put("familyInfo", familyInfo);
                body.put("endPointInfo", endPointInfo);

                result = ResponseCodec.buildResponse(result1.b(), body);
            } else {
                result = ResponseCodec.buildStatus(result1.b());
            }
        }

        return result;
    }

    /**
     * Moves an existing endpoint to another room. familyId, version, endPointId and roomId must
     * all be non-empty, with the room id taken from roomInfo. On success familyInfo and
     * endPointInfo are echoed with the version and endpoint id the library returns.
     */
    private String changeModuleRoom(JSONObject params) throws Exception {
        String result = null;

        JSONObject familyInfo = params.optJSONObject("familyInfo");
        JSONObject endPointInfo = params.optJSONObject("endPointInfo");
        JSONObject roomInfo = params.optJSONObject("roomInfo");
        if (familyInfo == null || endPointInfo == null || roomInfo == null)
            return ResponseCodec.buildStatus(-3002);

        String familyId = familyInfo.optString("familyId");
        String version = familyInfo.optString("version");
        String moduleId = endPointInfo.optString("endPointId");
        String roomId = roomInfo.optString("roomId");
        if (TextUtils.isEmpty(familyId) ||
                TextUtils.isEmpty(version) ||
                TextUtils.isEmpty(moduleId) ||
                TextUtils.isEmpty(roomId))
            return ResponseCodec.buildStatus(-3002);

        BLModuleControlResult result1 = null;
        result1 = BLFamily.b(moduleId, roomId, familyId, version);
        if (result1 != null) {
            if (result1.d()) {
                familyInfo.put("version", result1.e());
                endPointInfo.put("endPointId", result1.a());

                this.familyVersion = familyInfo.optString("version");

                HashMap<String, Object> body = new HashMap<String, Object>();
                body.put("familyInfo", familyInfo);
                body.put("endPointInfo", endPointInfo);

                result = ResponseCodec.buildResponse(result1.b(), body);
            } else {
                result = ResponseCodec.buildStatus(result1.b());
            }
        }

        return result;
    }

    /**
     * Rewrites an existing endpoint's module record. Unlike addEndpoint, roomId comes from
     * endPointInfo and deviceInfo must have a non-empty did. No cookie is read, no pairing happens
     * and no device record is sent.
     */
    private String updateEndpoint(JSONObject params) throws Exception {
        String result = null;

        JSONObject familyInfo = params.optJSONObject("familyInfo");
        JSONObject endPointInfo = params.optJSONObject("endPointInfo");
        if (familyInfo == null || endPointInfo == null)
            return ResponseCodec.buildStatus(-3002);

        BLFamilyModuleInfo info = new BLFamilyModuleInfo();

        String familyId = familyInfo.optString("familyId");
        String version = familyInfo.optString("version");
        String moduleId = endPointInfo.optString("endPointId");
        int type = endPointInfo.optInt("type");
        String name = endPointInfo.optString("name");
        String icon = endPointInfo.optString("icon");
        String mcode = endPointInfo.optString("context");
        String roomId = endPointInfo.optString("roomId");
        JSONObject deviceInfo = endPointInfo.optJSONObject("deviceInfo");
        if (deviceInfo == null ||
                TextUtils.isEmpty(familyId) ||
                TextUtils.isEmpty(roomId) ||
                TextUtils.isEmpty(version) ||
                TextUtils.isEmpty(moduleId))
            return ResponseCodec.buildStatus(-3002);

        String did = deviceInfo.optString("did");
        String gatewayId = deviceInfo.optString("gatewayId");
        if (TextUtils.isEmpty(did))
            return ResponseCodec.buildStatus(-3002);

        info.a(familyId);
        info.b(roomId);
        info.c(moduleId);
        info.e(icon);
        info.d(name);
        // b(0) and c(0) are set on every update, alongside the a() value that addEndpoint also
        // derives from DeviceTypeChecker.isValidType(type).
        info.b(0);
        info.c(0);
        info.d(type);
        info.a(DeviceTypeChecker.isValidType(type) ? 1 : 0);
        if (type == 10)
            info.f(mcode);

        List<BLFamilyModuleInfo.ModuleDeviceInfo> deviceInfoList = new ArrayList<BLFamilyModuleInfo.ModuleDeviceInfo>();
        BLFamilyModuleInfo.ModuleDeviceInfo moduleDeviceInfo = new BLFamilyModuleInfo.ModuleDeviceInfo();
        // Uses the same id layout as addEndpoint, keyed on gatewayId, so a record updated here
        // reads back through queryFamilyDetail the same way.
        moduleDeviceInfo.a(TextUtils.isEmpty(gatewayId) ? did : gatewayId);
        moduleDeviceInfo.b(TextUtils.isEmpty(gatewayId) ? null : did);
        if (type != 10)
            moduleDeviceInfo.c(mcode);
        deviceInfoList.add(moduleDeviceInfo);
        info.a(deviceInfoList);

        BLModuleControlResult result1 = BLFamily.a(info, familyId, version);
        if (result1 != null) {
            if (result1.d()) {
                familyInfo.put("version", result1.e());
                endPointInfo.put("endPointId", result1.a());

                this.familyVersion = familyInfo.optString("version");

                HashMap<String, Object> body = new HashMap<String, Object>();
                body.put("familyInfo", familyInfo);
                body.put("endPointInfo", endPointInfo);

                result = ResponseCodec.buildResponse(result1.b(), body);
            } else {
                result = ResponseCodec.buildStatus(result1.b());
            }
        }

        return result;
    }

    /**
     * Removes one endpoint by id; familyId, version and endPointId are required. The success reply
     * echoes the caller's objects with the version and endpoint id from the result.
     */
    private String delEndpoint(JSONObject params) throws Exception {
        String result = null;

        JSONObject familyInfo = params.optJSONObject("familyInfo");
        JSONObject endPointInfo = params.optJSONObject("endPointInfo");
        if (familyInfo == null || endPointInfo == null)
            return ResponseCodec.buildStatus(-3002);

        String familyId = familyInfo.optString("familyId");
        String version = familyInfo.optString("version");
        String moduleId = endPointInfo.optString("endPointId");
        if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(version) || TextUtils.isEmpty(moduleId))
            return ResponseCodec.buildStatus(-3002);

        BLModuleControlResult result1 = BLFamily.a(moduleId, familyId, version);
        if (result1 != null) {
            if (result1.d()) {
                familyInfo.put("version", result1.e());
                endPointInfo.put("endPointId", result1.a());

                this.familyVersion = familyInfo.optString("version");

                HashMap<String, Object> body = new HashMap<String, Object>();
                body.put("familyInfo", familyInfo);
                body.put("endPointInfo", endPointInfo);

                result = ResponseCodec.buildResponse(result1.b(), body);
            } else {
                result = ResponseCodec.buildStatus(result1.b());
            }
        }

        return result;
    }

    /**
     * Sends a caller-built request through BLFamily.a and returns its string unchanged, without a
     * ResponseCodec wrapper. head, body and a non-empty urlPath are required, else -3002.
     */
    private static String forwardHttpRequest(JSONObject params) throws Exception {
        JSONObject head = params.optJSONObject("head");
        JSONObject body = params.optJSONObject("body");
        String path = params.optString("urlPath", null);
        if (head == null || body == null || TextUtils.isEmpty(path))
            return ResponseCodec.buildStatus(-3002);

        Map<String, String> headerMap = new HashMap<String, String>();
        Iterator<?> it = head.keys();
        while (it.hasNext()) {
            String key = it.next().toString();
            // Each header value becomes text through toString, so numbers become digits and nested
            // objects or arrays become their JSON text.
            headerMap.put(key, head.get(key).toString());
        }

        // The body object is passed on as its JSON text.
        String result = BLFamily.a(path, headerMap, body.toString());
        return result;
    }

}
