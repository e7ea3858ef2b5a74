/*
 * Keeps one shared table of found devices and runs the asynchronous jobs built on it: Wi-Fi
 * configuration, device listing, sub-device listing and lookup, AP listing and infrared control.
 * The scan listener fills the `devices` map, CleanupTask prunes it through removeStaleDevices, and
 * queryDevices and startConfig copy it into a snapshot before they use it. Worker threads call the
 * BLLet controller and report results through a callback as strings built by ResponseCodec from a
 * status code and an optional payload map. Only one configuration run can be active: startConfig
 * sets configThread, and stopConfig or the end of that thread clears it. Static helpers convert
 * between JSON and BLStdData or BLDNADevice.
 */
package cn.com.broadlink.blletasync;

import android.os.SystemClock;
import android.util.Log;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLCommonTools;
import cn.com.broadlink.base.BLDateUtils;
import cn.com.broadlink.base.BLFileStorageUtils;
import cn.com.broadlink.base.BLFileUtils;
import cn.com.broadlink.blirdaconlib.BLIrdaConLib;
import cn.com.broadlink.blirdaconlib.BLIrdaConState;
import cn.com.broadlink.blletasync.callback.DeviceConfigCallback;
import cn.com.broadlink.blletasync.callback.SubDeviceManagementCallback;
import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLAPInfo;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.data.controller.BLGetAPListResult;
import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.param.controller.BLDeviceConfigParam;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.result.controller.BLDeviceConfigResult;
import cn.com.broadlink.sdk.result.controller.BLPairResult;
import cn.com.broadlink.sdk.result.controller.BLSubDevListResult;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager2 implements Serializable {

    /**
     * Created lazily, and assigned only inside getInstance.
     */
    private static DeviceManager2 instance = null;
    /**
     * 设备集合
     */
    volatile HashMap<String, BLDNADevice> devices = new HashMap<String, BLDNADevice>();
    /**
     * Cleared by stopConfig and by DeviceConfigThread when it finds a match; the polling loop in
     * DeviceConfigThread exits on its next check once this is false.
     */
    private boolean searching;
    /**
     * Non-null while a configuration run is active; startConfig and queryDevices answer -3008
     * while it is set.
     */
    Thread configThread;
    Timer cleanupTimer = null;

    /**
     * The class lock guards creation, so concurrent first calls all get the same object.
     */
    public static DeviceManager2 getInstance() {
        synchronized (DeviceManager2.class) {
            if (instance == null) {
                instance = new DeviceManager2();
            }
        }

        return instance;
    }

    /**
     * Walks the live devices map, not the snapshot, and returns the first device that passes the
     * checks, or null if none does; map order is unspecified, so when several devices qualify,
     * which one is returned is not fixed.
     */
    private BLDNADevice findMatchingDevice(String deviceId, String mac, List pids, HashMap snapshot) {
        for (Map.Entry<String, BLDNADevice> entry : devices.entrySet()) {
            BLDNADevice device = entry.getValue();
            // A device is returned at once when two things hold: with a deviceId its b() equals
            // it, or without one its b() is absent from the snapshot (it appeared after
            // configuration began); and the pid filter is empty or contains its d(). If either
            // fails, the n() check below decides.
            if ((deviceId != null || snapshot.containsKey(device.b())) && (deviceId == null || !device.b().equals(deviceId))
                    || (pids.isEmpty() || !pids.contains(device.d())) && !pids.isEmpty()) {
                // not matched by id or pid filter: fall back to matching by the address part
                if (device.n() == null || mac == null) {
                    continue;
                }
                String mac1 = device.n();
                // Cuts n() at its last '@', so "abc@1" is compared as "abc"; a value without '@'
                // is compared whole.
                int pos = mac1.lastIndexOf("@");
                if (pos != -1) {
                    mac1 = mac1.substring(0, pos);
                }
                if (!mac1.equals(mac)) {
                    continue;
                }
                // Even when n() matches, a non-empty pid filter must still contain d().
                if (!pids.contains(device.d())) {
                    if (!pids.isEmpty()) {
                        continue;
                    }
                }
            }
            return device;
        }
        return null;
    }


    /**
     * Takes the first value of the first vals group in the std data as a function name, finds the
     * first entry in the codeListStr array whose "function" equals it, and sends the "code" of
     * that entry's first codeList item to the device; answers -3002 when no entry matches.
     */
    static String sendFunctionControl(BLDNADevice dev, String codeListStr, String stdDataStr) throws JSONException {
        JSONArray funcList = new JSONArray(codeListStr);
        JSONObject attrObj = new JSONObject(stdDataStr);
        BLStdData stdData = jsonToStdData(attrObj);
        String function = null;
        ArrayList<ArrayList> list = stdData.b();
        // Needs at least one vals group holding at least one value, and that value must be a
        // String, or get or the cast throws.
        String val = (String) ((BLStdData.Value) list.get(0).get(0)).a();
        BLCommonTools.f("deviceControl valFunction:" + val);
        String ircode = null;
        // The first matching entry wins; later entries with the same function are ignored.
        for (int j = 0; j < funcList.length(); j++) {
            JSONObject funcObj = funcList.optJSONObject(j);
            function = funcObj.optString("function");
            if (function != null && function.equals(val)) {
                JSONArray codeList = funcObj.optJSONArray("codeList");
                JSONObject codeObj = codeList.getJSONObject(0);
                ircode = codeObj.optString("code");
                break;
            }
        }
        // optString gives an empty string, not null, for a missing "code", so null here means only
        // that no function matched.
        if (ircode == null) {
            return ResponseCodec.buildStatus(-3002);
        }
        BLCommonTools.f("deviceControl ircode:" + ircode);
        // Builds the control param the same way as sendIrCodeFromUrl: the string "set", the param
        // "irda", and one value group holding the code string.
        BLStdControlParam sparam = new BLStdControlParam();
        sparam.a("set");
        sparam.a().add("irda");
        BLStdData.Value<String> vala = new BLStdData.Value<String>();
        vala.a(ircode);
        ArrayList<BLStdData.Value> vs = new ArrayList<BLStdData.Value>();
        vs.add(vala);
        sparam.b().add(vs);

        // The b() value of the controller's result is passed straight to buildStatus.
        BLBaseResult bret = BLLet.Controller.a(dev.b(), null, sparam);
        int ret = bret.b();
        return ResponseCodec.buildStatus(ret);

    }

    /**
     * Produces {"params":[...],"vals":[[{"val","idx"},...],...]}, the shape jsonToStdData reads;
     * null input gives null, and after a JSONException the partly filled object is still returned.
     */
    static JSONObject stdDataToJson(BLStdData stdData) {
        if (stdData == null) {
            return null;
        } else {
            JSONObject object = new JSONObject();
            try {
                JSONArray paramsArray = new JSONArray();
                for (String string : stdData.a()) {
                    paramsArray.put(string);
                }
                object.put("params", paramsArray);

                JSONArray valsArrays = new JSONArray();
                for (ArrayList<BLStdData.Value> list : stdData.b()) {
                    JSONArray values = new JSONArray();
                    for (BLStdData.Value item : list) {
                        JSONObject value = new JSONObject();
                        value.put("val", item.a());
                        value.put("idx", item.b());
                        values.put(value);
                    }
                    valsArrays.put(values);
                }
                object.put("vals", valsArrays);
            } catch (JSONException e) {
                BLCommonTools.a(e);
            }
            return object;
        }
    }

    /**
     * Reads the shape stdDataToJson writes. If "params" is absent, no list is set; if only "vals"
     * is absent, only params are set.
     */
    private static BLStdData jsonToStdData(JSONObject root) {
        BLStdData retValue = new BLStdData();
        try {
            ArrayList<String> params = new ArrayList<String>();
            JSONArray paramsArray = root.optJSONArray("params");
            {
                int count = paramsArray.length();
                for (int j = 0; j < count; j++) {
                    String param = paramsArray.optString(j, null);
                    params.add(param);
                }
                retValue.a(params);
            }
            ArrayList<ArrayList> valsArrays = new ArrayList<ArrayList>();
            JSONArray valsArray = root.optJSONArray("vals");
            {
                int count = valsArray.length();
                for (int j = 0; j < count; j++) {
                    JSONArray valsArrayItem = valsArray.optJSONArray(j);
                    ArrayList<BLStdData.Value> valsItems = new ArrayList<BLStdData.Value>();
                    int count2 = valsArrayItem.length();
                    for (int k = 0; k < count2; k++) {
                        BLStdData.Value<Object> value = new BLStdData.Value<Object>();
                        JSONObject valueObj = valsArrayItem.optJSONObject(k);
                        // A missing "idx" becomes 0.
                        int idx = valueObj.optInt("idx");
                        value.a(idx);
                        // opt keeps the JSON type, so a whole number comes back as an Integer,
                        // which the cast in sendIrCodeFromUrl requires.
                        Object obj = valueObj.opt("val");
                        value.a(obj);
                        valsItems.add(value);
                    }
                    valsArrays.add(valsItems);
                }
                retValue.b(valsArrays);
            }

        } catch (Exception e) {
            // return whatever has been parsed so far
        }
        return retValue;
    }

    /**
     * Downloads the file named by "codeUrl" through IrCodeManager, builds a BLIrdaConState from
     * four required std-data params plus the current hour and minute, asks BLIrdaConLib for code
     * bytes from that file, and sends them as an "irda" set command.
     */
    static String sendIrCodeFromUrl(BLDNADevice device, String codeListstr, String stdDataStr) throws JSONException {
        JSONObject codeObj = new JSONObject(codeListstr);
        String codeUrl = codeObj.optString("codeUrl");
        if (codeUrl == null) {
            return ResponseCodec.buildStatus(-3002);
        }
        IrCodeManager manager = IrCodeManager.getInstance();
        // Any status other than 200 stops here with -3007, before the std data is parsed.
        int status = manager.download(codeUrl);
        if (status != 200) {
            return ResponseCodec.buildStatus(-3007);
        }
        JSONObject attrObj = new JSONObject(stdDataStr);
        BLStdData stdData = jsonToStdData(attrObj);
        // All four rm_ac params must be present; if any is missing the answer is -3002.
        if (!stdData.a().contains("rm_acpwr") || !stdData.a().contains("rm_actemperature") ||
                !stdData.a().contains("rm_acmode") || !stdData.a().contains("rm_acwindspeed")) {
            return ResponseCodec.buildStatus(-3002);
        }
        BLIrdaConState irState = new BLIrdaConState();
        // Pairs params and vals by index: params[k] takes the first value of vals[k]. For example,
        // params ["rm_acpwr","rm_acmode"] with vals [[{"val":1}],[{"val":2}]] sets category 1 and
        // productId 2.
        for (int k = 0; k < stdData.a().size(); k++) {
            String codeKey = stdData.a().get(k);
            // Each val must be an Integer, or the cast throws.
            int codeval = (Integer) ((BLStdData.Value) stdData.b().get(k).get(0)).a();
            if (codeKey.equals("rm_acpwr")) {
                irState.category = codeval;
            } else if (codeKey.equals("rm_actemperature")) {
                irState.brandId = codeval;
            } else if (codeKey.equals("rm_acmode")) {
                irState.productId = codeval;
            } else if (codeKey.equals("rm_acwindspeed")) {
                irState.stateIndex = codeval;
            }
        }
        // The current hour and minute from BLDateUtils go into operator and flags.
        irState.operator = BLDateUtils.getCurrentHour();
        irState.flags = BLDateUtils.getCurrentMinute();
        // The file is looked up under BLFileStorageUtils.irCodeDir by the name that BLFileUtils.b
        // derives from codeUrl.
        String fileName = BLFileUtils.b(codeUrl);
        String codePath = BLFileStorageUtils.irCodeDir + File.separator + fileName;
        BLIrdaConLib libIrda = new BLIrdaConLib();
        byte[] ircode = libIrda.getAcControlCode(codePath, 0, 38, irState);
        // A null result from the library gives -3002.
        if (ircode == null) {
            return ResponseCodec.buildStatus(-3002);
        }
        String codeStr = BLCommonTools.a(ircode);
        Log.d("BROADLINK_LET_SDK_LOG", "codeStr:" + codeStr);
        BLStdControlParam sparam = new BLStdControlParam();
        sparam.a("set");
        sparam.a().add("irda");
        BLStdData.Value<String> vala = new BLStdData.Value<String>();
        vala.a(codeStr);
        ArrayList<BLStdData.Value> vs = new ArrayList<BLStdData.Value>();
        vs.add(vala);
        sparam.b().add(vs);
        BLBaseResult bret = BLLet.Controller.a(device.b(), null, sparam);
        int ret = bret.b();
        return ResponseCodec.buildStatus(ret);
    }

    /**
     * Writes did, pid, mac and name, plus a cookie object of lock, type, password, id, key and
     * extend passed through ResponseCodec.encrypt; jsonToDevice reads the same keys back through
     * ResponseCodec.decrypt.
     */
    static JSONObject deviceToJson(BLDNADevice dev) throws JSONException {
        JSONObject cookie = new JSONObject();
        cookie.put("lock", dev.g());
        cookie.put("type", dev.f());
        cookie.put("password", dev.i());
        cookie.put("id", dev.j());
        cookie.put("key", dev.a());
        cookie.put("extend", dev.l());

        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put("did", dev.b());
        deviceInfo.put("pid", dev.d());
        deviceInfo.put("mac", dev.c());
        deviceInfo.put("name", dev.e());
        deviceInfo.put("cookie", ResponseCodec.encrypt(cookie.toString()));

        return deviceInfo;
    }

    /**
     * Called by CleanupTask. Removes entries whose o() value is non-zero and more than 15000 ms
     * old: at a current time of 100000, 84000 is removed (16000 elapsed) and 86000 is kept;
     * entries with 0 are always kept.
     */
    void removeStaleDevices() {
        Iterator iterator = devices.entrySet().iterator();
        while (iterator.hasNext()) {
            // Removes through the iterator, so the map is not changed behind the loop.
            Map.Entry entry = (Map.Entry) iterator.next();
            BLDNADevice dev = (BLDNADevice) entry.getValue();
            Long lastSeenTime = dev.o();
            if (lastSeenTime != 0 && System.currentTimeMillis() - lastSeenTime > 15000L)
                iterator.remove();
        }
    }

    /**
     * When devices already holds the "did", that object is returned unchanged and the other fields
     * are ignored. Otherwise a new device is built from the keys deviceToJson writes and is not
     * added to the map.
     */
    final BLDNADevice jsonToDevice(JSONObject obj) throws JSONException {

        if(obj == null){
            return null;
        }
        String did = obj.optString("did");
        BLDNADevice dev = devices.get(did);
        if(dev == null) {
            dev = new BLDNADevice();
            dev.b(did);
            dev.d(obj.optString("pid"));
            dev.c(obj.optString("mac"));
            dev.e(obj.optString("name"));

            JSONObject cookie = new JSONObject(ResponseCodec.decrypt(obj.optString("cookie")));
            dev.a(cookie.optBoolean("lock"));
            dev.a(cookie.optInt("type"));
            dev.a(cookie.optLong("password"));
            dev.b(cookie.optInt("id"));
            dev.a(cookie.optString("key"));
            dev.g(cookie.optString("extend"));
        }

        return dev;
    }

    /**
     * Lists devices from a snapshot. Without a "did" it reports all of them under "list", or -3103
     * when there are none; with a "did" it reports a one-element list, or -3103 when that device
     * is not found. JSON errors give -3001.
     */
    final void queryDevices(JSONObject root, DeviceConfigCallback callback) {
        try {
            if (configThread != null) {
                if (callback != null) {
                    callback.a(ResponseCodec.buildStatus(-3008));
                }
                return;
            }
            String did = null;
            if (root != null) {
                // The null fallback means an absent "did" selects the list-all branch.
                did = root.optString("did", null);
            }
            // Copies the map first, so the listing walks a private map, not the one the scan
            // listener writes to.
            HashMap snapshot = new HashMap();
            snapshot.putAll(devices);
            if (did == null) {
                if (snapshot.isEmpty()) {
                    callback.a(ResponseCodec.buildStatus(-3103));
                    return;
                }
                JSONArray nArray = new JSONArray();
                Set<Map.Entry<String, BLDNADevice>> entries = snapshot.entrySet();
                Iterator<Map.Entry<String, BLDNADevice>> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    BLDNADevice device = iterator.next().getValue();
                    JSONObject object = deviceToJson(device);
                    nArray.put(object);
                }
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("list", nArray);
                String ret = ResponseCodec.buildResponse(0, map);
                callback.a(ret);
            } else {
                BLDNADevice device = (BLDNADevice) snapshot.get(did);
                if (device != null) {
                    JSONObject object = deviceToJson(device);
                    JSONArray list = new JSONArray();
                    list.put(object);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("list", list);
                    String ret = ResponseCodec.buildResponse(0, map);
                    callback.a(ret);
                } else {
                    callback.a(ResponseCodec.buildStatus(-3103));
                }
            }
        } catch (JSONException e) {
            callback.a(ResponseCodec.buildStatus(-3001));
        }
    }

    /**
     * Clears searching first so a running poll loop stops at its next check, then drops the thread
     * reference so startConfig will accept a new run.
     */
    final void stopConfig() {
        searching = false;
        if (configThread != null) {
            configThread.interrupt();
            configThread = null;
        }
    }

    /**
     * Reads ssid, password, timeout (default 10), version (default 2) and an optional pid array,
     * then starts DeviceConfigThread with a snapshot of the devices known so far.
     */
    final void startConfig(JSONObject root, DeviceConfigCallback callback) {
        if (configThread != null) {
            if (callback != null) {
                callback.a(ResponseCodec.buildStatus(-3008));
            }
            return;
        }

        if (root == null) {
            if (callback != null) {
                callback.a(ResponseCodec.buildStatus(-3002));
            }
            return;
        }

        String password = null;
        String ssid = root.optString("ssid");
        password = root.optString("password");
        // Seconds. The thread gives configureDevice 10 less than this and polls for the whole
        // value, so 30 gives 20 and 30000 ms.
        int timeout = root.optInt("timeout", 10);
        int modeId = root.optInt("version", 2);
        JSONArray pids = root.optJSONArray("pid");
        ArrayList<String> pidList = new ArrayList<String>();
        if (pids != null) {
            int size = pids.length();
            for (int i = 0; i < size; i++) {
                String pid = pids.optString(i);
                pidList.add(pid);
            }
        }
        // timeout must be above 10, so a request without "timeout", which falls back to 10, is
        // answered -3002.
        if (ssid == null || timeout <= 10) {
            if (callback != null) {
                callback.a(ResponseCodec.buildStatus(-3002));
            }
            return;
        }

        BLDeviceConfigParam parma = new BLDeviceConfigParam();
        parma.a(ssid);
        parma.b(password);
        parma.a(modeId);
        // Taken before the run starts so findMatchingDevice can tell new devices from ones already
        // seen.
        HashMap snapshot = new HashMap();
        snapshot.putAll(devices);
        searching = true;
        configThread = new DeviceConfigThread(snapshot, parma, timeout, pidList, callback);
        configThread.start();
    }


    /**
     * Fetches a gateway's sub-devices in pages of 5, trying up to 5 times with 3 s pauses. It
     * reports the collected list under "list", or an error status when the last result is null or
     * its d() is false.
     */
    final class SubDeviceListThread extends Thread {

        private String gatewayDid;
        private SubDeviceManagementCallback callback;

        public SubDeviceListThread(String gatewayDid, SubDeviceManagementCallback callback) {
            this.gatewayDid = gatewayDid;
            this.callback = callback;
        }

        @Override
        public final void run() {
            super.run();

            BLSubDevListResult result = null;
            for (int k = 0; k < 5; k++) {
                result = BLLet.Controller.a(gatewayDid, 0, 5);
                // The first page starts at offset 0; extra pages are fetched only when it reports
                // more than 5 in total.
                if (result != null && result.d() && result.a() != null && result.a().a() != null) {
                    int totalCount = result.a().b();
                    if (totalCount > 5) {
                        // Counts the pages after the first: a total of 12 gives 2 (offsets 5 and
                        // 10), 10 gives 1 (offset 5), and 5 never gets here.
                        int pageCount = totalCount % 5 == 0 ? (totalCount / 5) - 1 : totalCount / 5;
                        for (int i = 0; i < pageCount; i++) {
                            BLSubDevListResult pageResult = BLLet.Controller.a(gatewayDid, (i * 5) + 5, 5);
                            if (pageResult != null && pageResult.d()) {
                                if (pageResult.a() != null && pageResult.a().a() != null) {
                                    // Later pages are appended to the first page's list, so result
                                    // holds the whole set.
                                    result.a().a().addAll(pageResult.a().a());
                                }
                            }
                        }
                    }
                }
                // Stops retrying only when d() is true and the list is non-empty; an empty but
                // successful list is tried again.
                if (result != null && result.d()) {
                    if (result.a() != null && !result.a().a().isEmpty()) {
                        break;
                    }
                }
                // Waits 3 s before the next try, including after the last one.
                SystemClock.sleep(3000L);
            }
            // After 5 failed tries, result may be a failed or null response.
            List<BLDNADevice> subDevices = result != null && result.a() != null ? result.a().a() : null;
            // A result with d() true is reported even when its list is empty, as an empty array.
            if (result != null && result.d()) {
                if (callback != null) {
                    try {
                        JSONArray array = new JSONArray();
                        if (subDevices != null && !subDevices.isEmpty()) {
                            for (BLDNADevice dev : subDevices) {
                                array.put(deviceToJson(dev));
                            }
                        }
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("list", array);
                        String ret = ResponseCodec.buildResponse(0, map);
                        callback.a(ret);
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.a(ResponseCodec.buildStatus(-3001));
                        }
                    }
                }
            } else {
                if (callback != null) {
                    // -4000 is used only when no result object was returned at all.
                    callback.a(ResponseCodec.buildStatus(result != null ? result.b() : -4000));
                }
            }
        }
    }


    /**
     * Looks up one sub-device under a gateway. It calls queryDevice first, then pages through the
     * sub-device list like SubDeviceListThread, picks a device, fetches it with getSubDevice and
     * reports it under "subDeviceInfo".
     */
    final class SubDeviceQueryThread extends Thread {
        private String gatewayDid;
        private String subDid;
        private SubDeviceManagementCallback callback;

        public SubDeviceQueryThread(String gatewayDid, String subDid, SubDeviceManagementCallback callback) {
            this.gatewayDid = gatewayDid;
            this.subDid = subDid;
            this.callback = callback;
        }

        @Override
        public final void run() {
            super.run();
            BLBaseResult gIdRet = BLLet.Controller.queryDevice(gatewayDid, subDid);
            BLDNADevice matchedDev = null;
            // Without a callback the list is fetched even when queryDevice's d() is false.
            if (gIdRet.d() || callback == null) {
                BLSubDevListResult result = null;
                for (int k = 0; k < 5; k++) {
                    result = BLLet.Controller.a(gatewayDid, subDid, 0, 5);
                    if (result != null && result.d() && result.a() != null && result.a().a() != null) {
                        int totalCount = result.a().b();
                        if (totalCount > 5) {
                            int pageCount = totalCount % 5 == 0 ? (totalCount / 5) - 1 : totalCount / 5;
                            for (int i = 0; i < pageCount; i++) {
                                BLSubDevListResult pageResult = BLLet.Controller.a(gatewayDid, subDid, (i * 5) + 5, 5);
                                if (pageResult != null && pageResult.d()) {
                                    if (pageResult.a() != null && pageResult.a().a() != null) {
                                        result.a().a().addAll(pageResult.a().a());
                                    }
                                }
                            }
                        }
                    }
                    if (result != null && result.d()) {
                        if (result.a() != null && !result.a().a().isEmpty()) {
                            break;
                        }
                    }

                    SystemClock.sleep(3000L);
                }

                if (result != null && result.d() && result.a() != null && !result.a().a().isEmpty()) {
                    // The scan is stopped as soon as a non-empty list arrives, before a device is
                    // picked.
                    BLLet.Controller.stopSubDevScan(gatewayDid);
                    List<BLDNADevice> subDevices = result.a().a();
                    // Picks in this order: a lone entry is the default, and so is the first entry
                    // when subDid is null; the loop then takes the first entry whose d() equals
                    // subDid. With [A, B] and B matching, B is picked; with [A, B] and no match,
                    // the result is -3103.
                    if (subDevices.size() == 1) {
                        matchedDev = subDevices.get(0);
                    } else if (subDid == null && subDevices.size() > 0) {
                        matchedDev = subDevices.get(0);
                    }
                    Iterator i = subDevices.iterator();
                    do {
                        if (!i.hasNext())
                            break;
                        BLDNADevice dev = (BLDNADevice) i.next();
                        if (subDid == null || dev.d().equals(subDid)) {
                            matchedDev = dev;
                            break;
                        }
                    } while (true);

                    if(matchedDev == null) {
                        if(callback != null){
                            callback.a(ResponseCodec.buildStatus(-3103));
                        }
                        return;
                    }
                    // A d() of false on this result reports its own b() status instead of the
                    // device.
                    BLBaseResult sret1 = BLLet.Controller.getSubDevice(gatewayDid, matchedDev);
                    if (sret1.d()) {
                        if (callback != null) {
                            try {
                                // Same fields as deviceToJson, plus "gatewayId" when k() is
                                // non-null.
                                JSONObject cookie = new JSONObject();
                                cookie.put("lock", matchedDev.g());
                                cookie.put("type", matchedDev.f());
                                cookie.put("password", matchedDev.i());
                                cookie.put("id", matchedDev.j());
                                cookie.put("key", matchedDev.a());
                                cookie.put("extend", matchedDev.l());

                                JSONObject deviceInfo = new JSONObject();
                                deviceInfo.put("did", matchedDev.b());
                                deviceInfo.put("pid", matchedDev.d());
                                deviceInfo.put("mac", matchedDev.c());
                                deviceInfo.put("name", matchedDev.e());
                                deviceInfo.put("cookie", ResponseCodec.encrypt(cookie.toString()));
                                if (matchedDev.k() != null) {
                                    deviceInfo.put("gatewayId", matchedDev.k());
                                }

                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("subDeviceInfo", deviceInfo);
                                String ret = ResponseCodec.buildResponse(0, map);
                                callback.a(ret);
                            } catch (Exception e) {
                                if (callback != null) {
                                    callback.a(ResponseCodec.buildStatus(-3001));
                                }
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.a(ResponseCodec.buildStatus(sret1.b()));
                        }
                    }
                    return;
                }
                // The list never became non-empty, so the last result's status, or -4000 when
                // there is none, is reported.
                if (callback != null) {
                    callback.a(ResponseCodec.buildStatus(result != null ? result.b() : -4000));
                }
                return;
            }

            // Reached only with a non-null callback, since a null callback takes the branch above;
            // reports queryDevice's status.
            callback.a(ResponseCodec.buildStatus(gIdRet.b()));
        }
    }

    /**
     * 设备配网线程类
     */
    private final class DeviceConfigThread extends Thread {

        /**
         * The devices known when the run started; findMatchingDevice treats a device missing from
         * it as new.
         */
        private HashMap<String, BLDNADevice> devicesSnapshot;
        private BLDeviceConfigParam configParam;
        /**
         * Length of the whole polling window; configureDevice is given 10 seconds less.
         */
        private int timeoutSeconds;
        /**
         * Empty means any pid is accepted.
         */
        private List<String> pidFilter;
        private DeviceConfigCallback callback;
        private long startTime;

        public DeviceConfigThread(HashMap<String, BLDNADevice> devicesSnapshot, BLDeviceConfigParam configParam, int timeoutSeconds, List<String> pidFilter, DeviceConfigCallback callback) {
            this.devicesSnapshot = devicesSnapshot;
            this.configParam = configParam;
            this.timeoutSeconds = timeoutSeconds;
            this.pidFilter = pidFilter;
            this.callback = callback;
        }

        @Override
        public final void run() {
            super.run();
            BLDNADevice matchedDevice = null;

            startTime = System.currentTimeMillis();
            // The e() and a() of the result become the deviceId and mac that findMatchingDevice
            // matches against.
            BLDeviceConfigResult cfgResult = BLLet.Controller.configureDevice(configParam, timeoutSeconds - 10);
            String deviceId = cfgResult.e();
            String mac = cfgResult.a();
            if (deviceId != null) {
                Log.d("BROADLINK_LET_SDK_LOG", "Serach Device:" + deviceId);
            }

            // poll the scanned devices until the configured one shows up or the timeout passes
            while (System.currentTimeMillis() - startTime <= timeoutSeconds * 1000 && searching) {
                // Each check comes 3 s after the last, so with timeout 30 there are about 10
                // checks; the loop also ends once stopConfig clears searching.
                SystemClock.sleep(3000L);
                matchedDevice = findMatchingDevice(deviceId, mac, pidFilter, devicesSnapshot);
                if (matchedDevice != null) {
                    searching = false;
                    break;
                }
            }

            // With no match, falls back to the first live device that passes the pid filter and
            // whose h() is true.
            BLDNADevice dev = matchedDevice;
            if (dev == null) {
                Iterator iterator1 = devices.entrySet().iterator();
                do {
                    if (!iterator1.hasNext())
                        break;
                    Map.Entry entry1 = (Map.Entry) iterator1.next();
                    BLDNADevice newdev = (BLDNADevice) entry1.getValue();
                    if (pidFilter.isEmpty() && newdev.h() || !pidFilter.isEmpty() && newdev.d() != null && pidFilter.contains(newdev.d()) && newdev.h()) {
                        dev = newdev;
                        break;
                    }
                } while (true);
            }

            if (callback != null) {
                if (dev == null) {
                    callback.a(ResponseCodec.buildStatus(-4000));
                } else {
                    try {
                        // Pairs the chosen device; when the result's d() is true, its values are
                        // copied onto the device before it is serialised.
                        BLPairResult result = BLLet.Controller.pairDevice(dev);
                        if (result.d()) {
                            dev.b(result.a());
                            dev.a(result.e());
                        }
                        BLLet.Controller.b(dev);

                        JSONObject deviceInfo = deviceToJson(dev);

                        HashMap<String, Object> payload = new HashMap<String, Object>();
                        payload.put("deviceInfo", deviceInfo);
                        String ret = ResponseCodec.buildResponse(0, payload);
                        callback.a(ret);
                    } catch (Exception e) {
                        callback.a(ResponseCodec.buildStatus(-3001));
                    }
                }
            }

            // Only resets state if this is still the current run, so a finished run that
            // stopConfig has already replaced does not cancel a newer one.
            if (configThread == this) {
                stopConfig();
            }
        }
    }

    /**
     * 查询路由器信息
     */
    final class ApListThread extends Thread {

        /**
         * Passed straight to getAPList.
         */
        private int type;
        private DeviceConfigCallback callback;

        public ApListThread(int type, DeviceConfigCallback callback) {
            this.type = type;
            this.callback = callback;
        }

        @Override
        public final void run() {
            super.run();
            BLGetAPListResult result = BLLet.Controller.getAPList(type);
            HashMap<String, Object> map = new HashMap<String, Object>();
            // "msg" is always included, whether or not the call reports d() true.
            map.put("msg", result.c());
            if (result.d()) {
                List<BLAPInfo> apList = result.a();
                if (apList != null && !apList.isEmpty()) {
                    try {
                        // Each AP becomes {"ssid","type"}; "APList" is added only when the list is
                        // non-empty.
                        JSONArray array = new JSONArray();
                        Iterator iterator = apList.iterator();
                        BLAPInfo info = null;
                        while (iterator.hasNext()) {
                            info = (BLAPInfo) iterator.next();
                            String ssid = info.a();
                            int t = info.b();
                            JSONObject object = new JSONObject();
                            object.put("ssid", ssid);
                            object.put("type", t);
                            array.put(object);
                        }
                        map.put("APList", array);
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.a(ResponseCodec.buildStatus(-3001));
                        }
                    }
                }
                if (callback != null) {
                    // The result's b() value is the response code in both branches, with the same
                    // map.
                    String ret = ResponseCodec.buildResponse(result.b(), map);
                    callback.a(ret);
                }
            } else {
                if (callback != null) {
                    String ret = ResponseCodec.buildResponse(result.b(), map);
                    callback.a(ret);
                }
            }
        }
    }
}
