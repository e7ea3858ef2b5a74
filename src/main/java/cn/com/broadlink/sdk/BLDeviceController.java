/*
 * Keeps a did-keyed table of devices and turns calls to them into JSON requests for NetworkAPI.
 * callNative copies the status and message of each JSON answer into a result object. The command
 * calls (standard control, sub-device, firmware and passthrough) go through dnaControl, which
 * builds the request from the stored device, a command name and a script path. It adds a retry
 * block taken from the per-call config or else from the fields. MonitorThread walks the table in
 * rounds: it reports each new did once to the scan listener and queues online or status checks on
 * the monitor's executor. release stops the loop and the periodic probe, then cleanup, run on its
 * own thread, stops the executor and empties the table and the reported set.
 */
package cn.com.broadlink.sdk;

import cn.com.broadlink.base.BLAccountLoginListener;
import cn.com.broadlink.base.BLApiUrls;
import cn.com.broadlink.base.BLBaseHttpAccessor;
import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLCommonTools;
import cn.com.broadlink.base.BLConfigParam;
import cn.com.broadlink.base.BLFileStorageUtils;
import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.base.BLTrustManager;
import cn.com.broadlink.common.storage.BLLocalStorage;
import cn.com.broadlink.networkapi.NetworkAPI;
import cn.com.broadlink.sdk.data.controller.BLAPInfo;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.data.controller.BLGetAPListResult;
import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.data.controller.BLSubDevListInfo;
import cn.com.broadlink.sdk.interfaces.controller.BLDeviceScanListener;
import cn.com.broadlink.sdk.param.controller.BLDeviceConfigParam;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.result.BLControllerDNAControlResult;
import cn.com.broadlink.sdk.result.controller.BLAPConfigResult;
import cn.com.broadlink.sdk.result.controller.BLBaseBodyResult;
import cn.com.broadlink.sdk.result.controller.BLDeviceConfigResult;
import cn.com.broadlink.sdk.result.controller.BLDownloadScriptResult;
import cn.com.broadlink.sdk.result.controller.BLFirmwareVersionResult;
import cn.com.broadlink.sdk.result.controller.BLPairResult;
import cn.com.broadlink.sdk.result.controller.BLPassthroughResult;
import cn.com.broadlink.sdk.result.controller.BLProfileStringResult;
import cn.com.broadlink.sdk.result.controller.BLQueryDeviceStatus;
import cn.com.broadlink.sdk.result.controller.BLQueryDeviceStatusResult;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.broadlink.sdk.result.controller.BLSubDevListResult;
import cn.com.broadlink.sdk.result.controller.BLSubdevResult;
import cn.com.broadlink.sdk.util.BLSdkTimer;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device side of the SDK: the devices found by the probe or added by the app, and every
 * call to them through the native layer. It also keeps the login that BLLet reads back at init.
 */
public final class BLDeviceController implements BLAccountLoginListener {

    // Local error codes: device or script unknown, no answer, any other failure
    static final int NOT_FOUND = -3103;
    static final int NO_ANSWER = -4000;
    static final int FAILED = -1;

    // Settings, overwritten by BLLet.init from its config
    int localTimeout = 3000;
    int remoteTimeout = 5000;
    int sendCount = 1;
    /**
     * queryCount is the group size for status checks in a monitor round; with 8, twenty devices
     * needing a check go out as 8, 8 and 4.
     */
    int queryCount = 8;
    /**
     * configTimeout is sent by apConfig, and by deviceConfig when no positive timeout is given.
     */
    int configTimeout = 75;
    int netMode = 1;
    /**
     * scriptDownloadVersion goes into the script URL that downloadScript fetches.
     */
    int scriptDownloadVersion = 0;
    /**
     * scanDuration is passed only to the one-off probe that refreshSubDevices starts.
     */
    int scanDuration = 2000;
    /**
     * scanInterval is read on every monitor sleep, so a new value from setScanInterval applies
     * from the next pause.
     */
    int scanInterval = 3000;
    /**
     * appId and token are sent only with callServer's history query; when either is null, org.json
     * leaves it out.
     */
    String appId;
    String token;

    /**
     * When networkApi is null, every native call gets a null answer, which callNative turns into
     * status FAILED.
     */
    NetworkAPI networkApi;
    /**
     * deviceStore keeps the last login under "login"; while it is null, logins are dropped and
     * queryLoginInfo gives "{}".
     */
    BLLocalStorage deviceStore;
    BLDeviceMonitor deviceMonitor;
    BLSdkTimer sdkTimer;
    /**
     * Volatile so the monitor loop sees release clear it without taking a lock.
     */
    volatile boolean monitorRunning;
    MonitorThread monitorThread;
    /**
     * Each use copies it into a local first, so a change from another thread cannot make it null
     * between the null test and the call.
     */
    volatile BLDeviceScanListener scanListener;

    /**
     * addDevices, the monitor's snapshot and cleanup all synchronize on this map.
     */
    final HashMap<String, BLDNADevice> devices = new HashMap<>();
    final List<String> whiteList = new ArrayList<>();
    final List<String> pidList = new ArrayList<>();

    // The dids already told to the scan listener
    private final HashSet<String> reported = new HashSet<>();
    /**
     * Kept so that a new interval or release can cancel the running periodic probe before anything
     * else is scheduled.
     */
    private ScanProbeTask scanTask;

    /**
     * Called with a did and a state; the controller's own instance is statusListener.
     */
    interface StatusListener {
        void onStatusChanged(String did, int state);
    }

    // A change of state reaches the scan listener as an update of that device
    final StatusListener statusListener = new StatusListener() {
        @Override
        public void onStatusChanged(String did, int state) {
            // Unknown dids are ignored. The flag passed along is true only the first time this did
            // reaches the listener, because markReported adds it to the reported set.
            BLDNADevice device = devices.get(did);
            BLDeviceScanListener listener = scanListener;
            if (device != null && listener != null) {
                listener.a(device, markReported(did));
            }
        }
    };

    /**
     * Each round tells the scan listener of new devices, then has the monitor check the online
     * state: devices never checked one by one, the others in groups of queryCount.
     */
    final class MonitorThread extends Thread {

        @Override
        public void run() {
            // monitorRunning is tested once per round, so after release a round already under way
            // either finishes or meets the stopped executor before the loop ends.
            while (monitorRunning) {
                try {
                    round();
                } catch (RejectedExecutionException e) {
                    // released while this round ran
                    return;
                }
                // The interrupt from release cuts this sleep short, and the thread returns instead
                // of starting another round.
                try {
                    Thread.sleep(scanInterval);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private void round() {
            ArrayList<BLDNADevice> snapshot;
            // Copying under the lock lets addDevices and cleanup go ahead while this round posts
            // tasks without holding the map.
            synchronized (devices) {
                snapshot = new ArrayList<>(devices.values());
            }
            ArrayList<BLDNADevice> group = new ArrayList<>();
            for (BLDNADevice device : snapshot) {
                BLDeviceScanListener listener = scanListener;
                // markReported lets each did be announced once until cleanup clears the set.
                if (listener != null && markReported(device.getDid())) {
                    listener.a(device, true);
                }
                if (device.getState() == 0) {
                    // pendingOnline holds the dids that already have an online task queued; when
                    // add returns false, one is queued already and no second task is posted.
                    synchronized (deviceMonitor.pendingOnline) {
                        if (!deviceMonitor.pendingOnline.add(device.getDid())) {
                            continue;
                        }
                    }
                    deviceMonitor.executor.execute(deviceMonitor.new DeviceOnlineTask(device));
                } else if (device.getState() != 1) {
                    group.add(device);
                    // A full group is posted at once and a new list is started, rather than
                    // clearing the list just handed to the task.
                    if (group.size() == queryCount) {
                        deviceMonitor.executor.execute(deviceMonitor.new DeviceStatusTask(group));
                        group = new ArrayList<>();
                    }
                }
            }
            // Posts the last, partly filled group; this is skipped when no device needed a group
            // check.
            if (!group.isEmpty()) {
                deviceMonitor.executor.execute(deviceMonitor.new DeviceStatusTask(group));
            }
        }
    }

    /**
     * Returns true only when the did was not yet in the set; it is synchronized because both the
     * monitor thread and statusListener call it.
     */
    private boolean markReported(String did) {
        synchronized (reported) {
            return reported.add(did);
        }
    }

    @Override
    public void a(BLLoginResult loginResult) {
        // Stores the session and user id as a JSON string that queryLoginInfo reads back; a
        // JSONException only logs, keeping any keys put before it.
        JSONObject login = new JSONObject();
        try {
            login.put("lid", loginResult.getLoginSession());
            login.put("uid", loginResult.getUserId());
        } catch (JSONException e) {
            BLCommonTools.logException(e);
        }
        if (deviceStore != null) {
            deviceStore.put("login", login.toString());
        }
    }

    /**
     * The last login as {"lid", "uid"}, or {} when there was none.
     */
    String queryLoginInfo() {
        String login = deviceStore != null ? deviceStore.get("login") : null;
        return login != null ? login : "{}";
    }

    /**
     * Probes the network every interval ms (when the timer exists), and paces the monitor.
     */
    void setScanInterval(int interval) {
        // Set before the timer check, so the monitor's pace changes even when there is no timer.
        scanInterval = interval;
        if (sdkTimer == null) {
            return;
        }
        // Cancelling first keeps a single periodic probe; otherwise each call would add another
        // schedule.
        if (scanTask != null) {
            scanTask.cancel();
        }
        scanTask = new ScanProbeTask(this, 0);
        sdkTimer.schedule(scanTask, 0, interval);
    }

    /**
     * Probes the network once more now, so that devices which just joined it are found.
     */
    void refreshSubDevices() {
        // Runs on a new thread, so the caller does not wait for the probe.
        new Thread(new ScanProbeTask(this, scanDuration)).start();
    }

    /**
     * Status 0 when this host has a network interface up besides loopback.
     */
    BLBaseResult getNetStatus() {
        BLBaseResult result = new BLBaseResult();
        // Starts as a failure. Any interface that is up and not loopback sets status 0, and later
        // interfaces cannot set it back.
        result.setStatus(FAILED);
        result.setMsg("no network");
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isUp() && !nif.isLoopback()) {
                    result.setStatus(0);
                    result.setMsg("success");
                }
            }
        } catch (Exception e) {
            // An exception while listing interfaces keeps the status reached so far.
            BLCommonTools.logException(e);
        }
        return result;
    }

    void addDevices(ArrayList<BLDNADevice> list) {
        synchronized (devices) {
            for (BLDNADevice device : list) {
                // The first entry per did wins: a did already in the table, or repeated later in
                // the list, is skipped, and entries without a did are dropped. Example: A and then
                // B, both with did X, into an empty table keeps A.
                if (device != null && device.getDid() != null && !devices.containsKey(device.getDid())) {
                    devices.put(device.getDid(), device);
                }
            }
        }
    }

    /**
     * Stops probing and monitoring; the rest is cleaned up on its own thread.
     */
    void release() {
        // Cleared before the interrupt, so the woken thread finds the loop condition false and
        // exits.
        monitorRunning = false;
        if (monitorThread != null) {
            monitorThread.interrupt();
        }
        if (scanTask != null) {
            scanTask.cancel();
            // Nulled so that a later setScanInterval finds no task to cancel and simply schedules
            // a fresh one.
            scanTask = null;
        }
        // Cleanup runs on another thread, so release returns without waiting for the executor or
        // the table.
        new ControllerCleanupThread(this).start();
    }

    void cleanup() {
        if (deviceMonitor != null) {
            deviceMonitor.executor.shutdownNow();
        }
        synchronized (devices) {
            devices.clear();
        }
        synchronized (reported) {
            // Clearing the set means devices added after a restart are announced to the scan
            // listener as new again.
            reported.clear();
        }
    }

    /**
     * The native request for a control of a known device, or null when the device is unknown.
     */
    JSONObject buildControlRequest(String deviceId, String data, int count, String command,
            String subDid, String scriptPath) {
        // An unknown or null deviceId gives null, which sendControlRequest turns into NOT_FOUND.
        BLDNADevice device = deviceId != null ? devices.get(deviceId) : null;
        if (device == null) {
            return null;
        }
        JSONObject request = new JSONObject();
        try {
            JSONObject control = new JSONObject();
            control.put("command", command);
            control.put("sendcount", count);
            // org.json drops a null value on put, so "subdid" is absent rather than null when no
            // sub-device is named.
            control.put("subdid", subDid);
            // An explicit scriptPath takes priority over the path derived from the device's pid.
            control.put("script", scriptPath != null ? scriptPath
                    : BLLet.Controller.getScriptPath(device.getPid()));
            request.put("device", device.getDeviceInfo());
            // control is nested as a JSON string, not an object, and sendControlRequest reads it
            // back with optString.
            request.put("control", control.toString());
            // A null data becomes "{}", so the native call gets JSON object text.
            request.put("data", data != null ? data : "{}");
        } catch (JSONException e) {
            BLCommonTools.logException(e);
        }
        return request;
    }

    BLControllerDNAControlResult sendControlRequest(JSONObject request, String deviceId, String data,
            String command, BLConfigParam config) {
        BLControllerDNAControlResult result = new BLControllerDNAControlResult();
        // A null request means buildControlRequest found no device.
        if (request == null) {
            result.setStatus(NOT_FOUND);
            result.setMsg("cannot find device");
            return result;
        }
        BLCommonTools.logDebug("Controller " + command + " " + deviceId + ": " + data);
        // The retry block is built per call from config; with no networkApi, the null answer fails
        // in callNative with status FAILED.
        JSONObject answer = callNative(result, networkApi == null ? null : networkApi.dnaControl(
                request.optString("device"), request.optString("control"), request.optString("data"),
                retry(config)));
        if (answer != null) {
            // Only the answer's "data" object is kept; if it is missing or not an object, null is
            // stored.
            result.setData(answer.optJSONObject("data"));
        }
        return result;
    }

    BLControllerDNAControlResult dnaControl(String deviceId, String subDid, String data, String command,
            BLConfigParam config) {
        // The control's sendcount here is the sendCount field; a per-call CONTROLLER_SEND_COUNT
        // only changes the retry block.
        return sendControlRequest(buildControlRequest(deviceId, data, sendCount, command, subDid, null),
                deviceId, data, command, config);
    }

    BLStdControlResult stdControl(String deviceId, String subDid, BLStdControlParam param, BLConfigParam config) {
        JSONObject data = new JSONObject();
        try {
            // Request shape: {"act", "params", "vals": [[{"val", "idx"}, ...], ...]}, the same
            // nesting that parseStdData reads from the answer.
            data.put("act", param.getAct());
            data.put("params", new JSONArray(param.a()));
            JSONArray vals = new JSONArray();
            for (ArrayList<BLStdData.Value> list : param.b()) {
                JSONArray values = new JSONArray();
                for (BLStdData.Value value : list) {
                    values.put(new JSONObject().put("val", value.a()).put("idx", value.b()));
                }
                vals.put(values);
            }
            data.put("vals", vals);
        } catch (JSONException e) {
            BLCommonTools.logException(e);
        }
        // Sent as command "dev_ctrl". Status and message are copied even on failure, but data is
        // parsed only when the control succeeded.
        BLControllerDNAControlResult answer = dnaControl(deviceId, subDid, data.toString(), "dev_ctrl", config);
        BLStdControlResult result = new BLStdControlResult();
        result.setStatus(answer.getStatus());
        result.setMsg(answer.getMsg());
        if (answer.succeed()) {
            result.setData(parseStdData(answer.getData()));
        }
        return result;
    }

    /**
     * {"params": [...], "vals": [[{"val", "idx"}, ...], ...]} as BLStdData; null gives null.
     */
    static BLStdData parseStdData(JSONObject data) {
        if (data == null) {
            return null;
        }
        BLStdData stdData = new BLStdData();
        JSONArray params = data.optJSONArray("params");
        // An absent "params" or "vals" array leaves that list empty instead of failing.
        for (int i = 0; params != null && i < params.length(); i++) {
            stdData.a().add(params.optString(i));
        }
        JSONArray vals = data.optJSONArray("vals");
        for (int i = 0; vals != null && i < vals.length(); i++) {
            ArrayList<BLStdData.Value> values = new ArrayList<>();
            JSONArray list = vals.optJSONArray(i);
            for (int k = 0; list != null && k < list.length(); k++) {
                JSONObject item = list.optJSONObject(k);
                BLStdData.Value<Object> value = new BLStdData.Value<>();
                value.a(item.opt("val"));
                // An item without "idx" gets 0 from optInt, while a missing "val" gives null from
                // opt.
                value.a(item.optInt("idx"));
                values.add(value);
            }
            stdData.b().add(values);
        }
        return stdData;
    }

    BLPairResult pair(BLDNADevice device, BLConfigParam config) {
        BLPairResult result = new BLPairResult();
        JSONObject answer = callNative(result, networkApi == null ? null
                : networkApi.devicePair(device.getDeviceInfo(), retry(config)));
        // id and key are read only on success, and id is 0 when absent; a failure keeps only
        // status and message.
        if (answer != null && result.succeed()) {
            result.setId(answer.optInt("id"));
            result.setKey(answer.optString("key", null));
        }
        return result;
    }

    BLPairResult pairDevice(BLDNADevice device, BLConfigParam config) {
        return pair(device, config);
    }

    // Starts the gateway's scan for new sub-devices of product pid
    BLBaseResult queryDevice(String deviceId, String pid, BLConfigParam config) {
        // object builds {"pid": pid}; a null pid gives "{}", since org.json drops null values.
        return dnaControl(deviceId, null, object("pid", pid), "dev_newsubdev_scan_start", config);
    }

    // Removes sub-device subDid from the gateway
    BLSubdevResult getSubDev(String deviceId, String subDid) {
        return subdevResult(dnaControl(deviceId, null, object("did", subDid), "dev_subdev_del", null));
    }

    // Has the device upgrade its firmware from url
    BLSubdevResult getSubDevInfo(String deviceId, String url) {
        return subdevResult(dnaControl(deviceId, null, object("url", url), "dev_fw_upgrade", null));
    }

    // Adds the sub-device to the gateway
    BLSubdevResult getSubDevice(String deviceId, BLDNADevice subDevice) {
        return subdevResult(dnaControl(deviceId, null, subDevice.getDeviceInfo(), "dev_subdev_add", null));
    }

    /**
     * Copies only status and message; any data the device answered is discarded.
     */
    private static BLSubdevResult subdevResult(BLControllerDNAControlResult answer) {
        BLSubdevResult result = new BLSubdevResult();
        result.setStatus(answer.getStatus());
        result.setMsg(answer.getMsg());
        return result;
    }

    BLSubDevListResult querySubDevList(String deviceId, int index, int count) {
        return subDevList(deviceId, null, index, count);
    }

    BLSubDevListResult querySubDevListByPage(String deviceId, String pid, int index, int count) {
        return subDevList(deviceId, pid, index, count);
    }

    /**
     * A page of the gateway's sub-devices: the added ones, or (with a pid) the new ones its scan
     * found.
     */
    private BLSubDevListResult subDevList(String deviceId, String pid, int index, int count) {
        JSONObject data = new JSONObject();
        try {
            // A null pid is left out of the request, and it also selects "dev_subdev_list" over
            // "dev_newsubdev_list"; index and count are sent as given.
            data.put("pid", pid);
            data.put("index", index);
            data.put("count", count);
        } catch (JSONException e) {
            BLCommonTools.logException(e);
        }
        BLControllerDNAControlResult answer = dnaControl(deviceId, null, data.toString(),
                pid == null ? "dev_subdev_list" : "dev_newsubdev_list", null);
        BLSubDevListResult result = new BLSubDevListResult();
        result.setStatus(answer.getStatus());
        result.setMsg(answer.getMsg());
        JSONObject page = answer.getData();
        if (answer.succeed() && page != null) {
            // total is read from the answer (0 if absent) and is separate from how many items this
            // page carries.
            BLSubDevListInfo info = new BLSubDevListInfo(page.optInt("total"));
            JSONArray list = page.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                BLDNADevice device = new BLDNADevice();
                device.setDid(item.optString("did", null));
                device.setPid(item.optString("pid", null));
                device.setMac(item.optString("mac", null));
                device.setName(item.optString("name", null));
                device.setType(item.optInt("type"));
                device.setKey(item.optString("key", null));
                device.setExtend(item.optString("extend", null));
                // Each listed device records the queried device as its gateway.
                device.setGatewayId(deviceId);
                info.a().add(device);
            }
            result.setData(info);
        }
        return result;
    }

    BLFirmwareVersionResult queryFirmwareVersion(String deviceId, BLConfigParam config) {
        // No data is given, so buildControlRequest sends "{}".
        BLControllerDNAControlResult answer = dnaControl(deviceId, null, null, "dev_fwversion", config);
        BLFirmwareVersionResult result = new BLFirmwareVersionResult();
        result.setStatus(answer.getStatus());
        result.setMsg(answer.getMsg());
        if (answer.succeed() && answer.getData() != null) {
            result.setVersion(answer.getData().optString("version", null));
        }
        return result;
    }

    BLPassthroughResult passthrough(String deviceId, String subDid, byte[] data, BLConfigParam config) {
        BLControllerDNAControlResult answer = dnaControl(deviceId, subDid,
                object("data", BLCommonTools.toHex(data)), "dev_passthrough", config);
        BLPassthroughResult result = new BLPassthroughResult();
        result.setStatus(answer.getStatus());
        result.setMsg(answer.getMsg());
        if (answer.succeed() && answer.getData() != null) {
            result.setData(BLCommonTools.hexToBytes(answer.getData().optString("data")));
        }
        return result;
    }

    /**
     * The profile is read from the device's script (the given one, else the one of its pid); a
     * missing script gives NOT_FOUND, which the caller answers by downloading it.
     */
    BLProfileStringResult queryProfile(String deviceId, String scriptPath) {
        BLProfileStringResult result = new BLProfileStringResult();
        BLDNADevice device = devices.get(deviceId);
        String path = scriptPath;
        // A given scriptPath is used as is; only a null one is derived from the device's pid.
        if (device != null && path == null) {
            path = BLLet.Controller.getScriptPath(device.getPid());
        }
        // device == null is tested first, so no File is built from the null path left for an
        // unknown device. A known device whose script file is absent also gets NOT_FOUND.
        if (device == null || !new File(path).exists()) {
            result.setStatus(NOT_FOUND);
            result.setMsg(device == null ? "cannot find device" : "cannot find script");
            return result;
        }
        // The profile string is read only when the native status is success.
        JSONObject answer = callNative(result, networkApi == null ? null
                : networkApi.deviceProfile2(device.getDeviceInfo(), path));
        if (answer != null && result.succeed()) {
            result.setProfile(answer.optString("profile", null));
        }
        return result;
    }

    /**
     * Downloads the script of the device's product from the cloud to its script path.
     */
    BLDownloadScriptResult downloadScript(String deviceId) {
        BLDownloadScriptResult result = new BLDownloadScriptResult();
        BLDNADevice device = devices.get(deviceId);
        if (device == null) {
            result.setStatus(NOT_FOUND);
            result.setMsg("cannot find device");
            return result;
        }
        // The target path comes from BLFileStorageUtils for the device's pid, and the fetch uses
        // remoteTimeout.
        String path = BLFileStorageUtils.getScriptPath(device.getPid());
        int code = BLBaseHttpAccessor.download(BLApiUrls.Controller.scriptUrl(device.getPid(),
                scriptDownloadVersion), path, remoteTimeout, new BLTrustManager());
        // HTTP 200 maps to status 0; any other code becomes the status itself, so a 404 gives
        // status 404 with "download failed".
        result.setStatus(code == 200 ? 0 : code);
        result.setMsg(code == 200 ? "success" : "download failed");
        return result;
    }

    BLAPConfigResult apConfig(String ssid, String password, int type, BLConfigParam config) {
        JSONObject info = new JSONObject();
        try {
            info.put("ssid", ssid);
            info.put("password", password);
            info.put("type", type);
            // The timeout here is configTimeout.
            info.put("timeout", configTimeout);
        } catch (JSONException e) {
            BLCommonTools.logException(e);
        }
        BLAPConfigResult result = new BLAPConfigResult();
        JSONObject answer = callNative(result, networkApi == null ? null : networkApi.deviceAPConfig(info.toString()));
        if (answer != null && result.succeed()) {
            result.setDid(answer.optString("did", null));
            result.setPid(answer.optString("pid", null));
        }
        return result;
    }

    BLGetAPListResult getAPList(int timeout) {
        BLGetAPListResult result = new BLGetAPListResult();
        JSONObject answer = callNative(result, networkApi == null ? null
                : networkApi.deviceGetAPList(object("timeout", timeout)));
        // The list is read whatever the status; each AP's ssid defaults to "" and its type to 0.
        JSONArray list = answer != null ? answer.optJSONArray("list") : null;
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject ap = list.optJSONObject(i);
            result.a().add(new BLAPInfo(ap.optString("ssid"), ap.optInt("type")));
        }
        return result;
    }

    /**
     * Sends the network's SSID and password by Wi-Fi configuration; a timeout of 0 or less takes
     * configTimeout.
     */
    BLDeviceConfigResult deviceConfig(BLDeviceConfigParam param, int timeout) {
        JSONObject info = new JSONObject();
        try {
            info.put("ssid", param.getSsid());
            info.put("password", param.getPassword());
            info.put("version", param.getVersion());
            // Example: a timeout of 0 or -5 sends configTimeout, which is 75 unless init changed
            // it.
            info.put("timeout", timeout > 0 ? timeout : configTimeout);
        } catch (JSONException e) {
            BLCommonTools.logException(e);
        }
        BLDeviceConfigResult result = new BLDeviceConfigResult();
        JSONObject answer = callNative(result, networkApi == null ? null : networkApi.easyConfig(info.toString()));
        if (answer != null && result.succeed()) {
            // did and devaddr are read only on success.
            result.setDid(answer.optString("did", null));
            result.setDevaddr(answer.optString("devaddr", null));
        }
        return result;
    }

    /**
     * The device's history of one report type over a time range, as the server keeps it.
     */
    BLBaseBodyResult callServer(String deviceId, String familyId, String startTime, String endTime,
            String reportType) {
        BLBaseBodyResult result = new BLBaseBodyResult();
        BLDNADevice device = devices.get(deviceId);
        if (device == null) {
            result.setStatus(NOT_FOUND);
            result.setMsg("cannot find device");
            return result;
        }
        JSONObject data = new JSONObject();
        try {
            // Null values among familyId, the times or the type are dropped by org.json, so those
            // keys are absent from the query.
            data.put("command", "history");
            data.put("familyid", familyId);
            data.put("starttime", startTime);
            data.put("endtime", endTime);
            data.put("type", reportType);
            data.put("token", token);
            data.put("appid", appId);
        } catch (JSONException e) {
            BLCommonTools.logException(e);
        }
        JSONObject answer = callNative(result, networkApi == null ? null
                : networkApi.deviceStatusOnServer(device.getDeviceInfo(), data.toString()));
        if (answer != null && result.succeed()) {
            // The answer's "data" value is kept as a string body, not parsed.
            result.setBody(answer.optString("data", null));
        }
        return result;
    }

    /**
     * The online status of the devices, as the server knows it.
     */
    BLQueryDeviceStatusResult queryDevicesStatus(ArrayList<BLDNADevice> list) {
        // All device infos go in one array, so the whole list costs a single native call, even
        // when it is empty.
        JSONArray infos = new JSONArray();
        for (BLDNADevice device : list) {
            infos.put(device.getDeviceInfo());
        }
        BLQueryDeviceStatusResult result = new BLQueryDeviceStatusResult();
        JSONObject answer = callNative(result, networkApi == null ? null
                : networkApi.deviceStatusOnServer(infos.toString(), object("command", "status")));
        JSONArray statuses = answer != null ? answer.optJSONArray("list") : null;
        for (int i = 0; statuses != null && i < statuses.length(); i++) {
            JSONObject item = statuses.optJSONObject(i);
            // Each entry gives a did ("" if absent) and a status (0 if absent); entries are added
            // whenever the answer carries a list, whatever its status.
            result.getStatusList().add(new BLQueryDeviceStatus(item.optString("did"), item.optInt("status")));
        }
        return result;
    }

    /**
     * Copies status and msg of the native answer into result; null or bad JSON is a failure.
     */
    private static JSONObject callNative(BLBaseResult result, String answer) {
        try {
            // new JSONObject throws on null or non-JSON text, and the catch turns that into
            // FAILED.
            JSONObject json = new JSONObject(answer);
            // A JSON answer without "status" is also treated as FAILED.
            result.setStatus(json.optInt("status", FAILED));
            result.setMsg(json.optString("msg", null));
            return json;
        } catch (Exception e) {
            result.setStatus(FAILED);
            result.setMsg("no answer from the native layer");
            return null;
        }
    }

    /**
     * Each value comes from config when it is set and an integer, else from the field. Example:
     * CONTROLLER_LOCAL_TIMEOUT "1500" sends 1500, while "abc" or no entry sends localTimeout.
     */
    private String retry(BLConfigParam config) {
        JSONObject retry = new JSONObject();
        try {
            retry.put("localtimeout", number(config, "CONTROLLER_LOCAL_TIMEOUT", localTimeout));
            retry.put("remotetimeout", number(config, "CONTROLLER_REMOTE_TIMEOUT", remoteTimeout));
            retry.put("sendcount", number(config, "CONTROLLER_SEND_COUNT", sendCount));
        } catch (JSONException e) {
            BLCommonTools.logException(e);
        }
        return retry.toString();
    }

    /**
     * A null config, an absent name or non-integer text all return fallback.
     */
    private static int number(BLConfigParam config, String name, int fallback) {
        String value = config != null ? config.getParam(name) : null;
        try {
            return value != null ? Integer.parseInt(value) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Returns the JSON text of a single pair; a null value gives "{}", as does a JSONException.
     */
    private static String object(String name, Object value) {
        try {
            return new JSONObject().put(name, value).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
