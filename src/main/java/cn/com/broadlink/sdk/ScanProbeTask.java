/*
 * Runs one scan round as a timer task. It gathers the controller's scan settings and device lists
 * into a JSON request, asks the network API to probe, and merges the returned devices into the
 * controller's device map. New devices are paired, and are added only if the device store accepts
 * them. Known devices get their changed fields copied, are set to state 1, and are paired again
 * when they report a new configuration. Shared collections are copied under their own locks, so
 * the probe call runs without holding them.
 */
package cn.com.broadlink.sdk;

import android.text.TextUtils;

import cn.com.broadlink.base.BLCommonTools;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.result.controller.BLPairResult;

import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ScanProbeTask extends TimerTask {

    private final BLDeviceController controller;
    private final int scanTime;

    ScanProbeTask(BLDeviceController controller, int scanTime) {
        this.controller = controller;
        this.scanTime = scanTime;
    }

    @Override
    public void run() {

        // prepare parameters
        JSONObject param = new JSONObject();
        try {
            int duration = controller.scanDuration;
            // A scanTime of 1000 or less falls back to controller.scanDuration: 500 sends
            // scanDuration, while 3000 sends 3000.
            if (scanTime > 1000) {
                duration = scanTime;
            }
            param.put("scantime", duration);
            param.put("scaninterval", controller.scanInterval);
            JSONArray white = new JSONArray();
            // The copy is filled under the map's lock, so the loop below walks a snapshot rather
            // than the shared map.
            HashMap<String, BLDNADevice> devices = new HashMap<>(controller.devices.size());
            synchronized (controller.devices) {
                devices.putAll(controller.devices);
            }

            // specified device list
            for (String deviceId : devices.keySet()) {
                BLDNADevice device = devices.get(deviceId);
                String did = device.getDid();
                // Only devices that have a did but no key go into the white list.
                if (!TextUtils.isEmpty(did) && TextUtils.isEmpty(device.getKey())) {
                    white.put(did);
                }
            }

            // black list device
            JSONArray black;
            synchronized (controller.whiteList) {
                // The black entry is filled from the controller's whiteList collection, copied
                // under its lock.
                black = new JSONArray(controller.whiteList);
            }

            // supported product ID
            JSONArray pids;
            synchronized (controller.pidList) {
                pids = new JSONArray(controller.pidList);
            }

            param.put("white", white);
            param.put("black", black);
            param.put("pids", pids);

        } catch (JSONException e) {
            BLCommonTools.logException(e);
            return;
        }

        // do probe
        final String paramStr = param.toString();
        // Without a network API the round ends here, after the request is built but before any
        // probe.
        if (controller.networkApi == null) {
            return;
        }
        BLCommonTools.logVerbose("Controller probe param: " + paramStr);

        final String resultStr = controller.networkApi.deviceProbe(paramStr);
        BLCommonTools.logVerbose("Controller probe result: " + resultStr);

        // parse JSON result
        try {
            // A non-zero status or a missing list ends the round with no device changed; a result
            // string that cannot be parsed throws and is only logged.
            JSONObject result = new JSONObject(resultStr);
            int status = result.optInt("status");
            if (status != 0) {
                return;
            }

            JSONArray list = result.optJSONArray("list");
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.optJSONObject(i);
                // Each returned entry starts in state 1 with the current time. Its extend object
                // is tagged with protocol 1 and stored both as text and as JSON.
                BLDNADevice dev = new BLDNADevice();
                dev.setDid(obj.optString("did", null));
                dev.setMac(obj.optString("mac", null));
                dev.setPid(obj.optString("pid", null));
                dev.setName(obj.optString("name", null));
                dev.setType(obj.optInt("type"));
                dev.setLock(obj.optBoolean("lock"));
                dev.setNewConfig(obj.optBoolean("newconfig"));
                dev.setPassword((long) obj.optInt("password"));
                dev.setLanAddr(obj.optString("lanaddr", null));
                dev.setState(1);
                dev.setLastStateRefreshTime(System.currentTimeMillis());

                JSONObject extend = obj.optJSONObject("extend");
                if (extend == null) {
                    extend = new JSONObject();
                }
                // A JSONException is caught outside the loop, so it stops processing of every
                // remaining entry.
                extend.put("protocol", 1);
                dev.setExtend(extend.toString());
                dev.setExtendJson(extend);

                // check exists
                BLDNADevice exist = controller.devices.get(dev.getDid());

                if (exist == null) {
                    // if not found, pairing
                    // check device
                    BLPairResult pr = controller.pairDevice(dev, null);
                    if (pr.succeed()) {
                        dev.setId(pr.getId());
                        dev.setKey(pr.getKey());
                        boolean check = false;
                        // The device is saved whenever pairing succeeds and a store exists, but it
                        // joins the map only if checkDevice approved it; without a store it is
                        // never added.
                        if (controller.deviceStore != null) {
                            check = controller.deviceStore.checkDevice(dev.getDeviceInfo());
                            controller.deviceStore.saveDevice(dev.getDeviceInfo(), true);
                        }
                        if (check) {
                            synchronized (controller.devices) {
                                // The map is checked again under the lock, since another thread
                                // may have added the same did after the unlocked lookup; the entry
                                // already there wins.
                                if (controller.devices.get(dev.getDid()) == null) {
                                    controller.devices.put(dev.getDid(), dev);
                                }
                            }
                        }
                    }
                } else {
                    // if found, update device
                    if (dev.getName() != null && !dev.getName().equals(exist.getName())) {
                        exist.setName(dev.getName());
                    }
                    if (dev.getType() != exist.getType()) {
                        exist.setType(dev.getType());
                    }
                    if (dev.isLock() != exist.isLock()) {
                        exist.setLock(dev.isLock());
                    }
                    if (dev.getLanAddr() != null && !dev.getLanAddr().equals(exist.getLanAddr())) {
                        exist.setLanAddr(dev.getLanAddr());
                    }
                    if (!dev.getExtend().equals(exist.getExtend())) {
                        exist.setExtend(dev.getExtend());
                    }
                    // exist keeps its own id, key and object; only these fields are overwritten,
                    // and a null name or address from the probe leaves the old value.
                    exist.setLastStateRefreshTime(dev.getLastStateRefreshTime());

                    // update status
                    dev.setState(1);
                    // Listeners hear of the change to state 1 only if the stored device was in
                    // another state.
                    if (exist.getState() != 1) {
                        exist.setState(1);
                        if (controller.statusListener != null) {
                            controller.statusListener.onStatusChanged(exist.getDid(), 1);
                        }
                    }
                    exist.setNewConfig(dev.isNewConfig());
                    boolean updateStore = true;

                    // check if need re-pairing
                    if (dev.isNewConfig()) {
                        BLPairResult pr = controller.pairDevice(dev, null);
                        if (pr.succeed()) {
                            exist.setId(pr.getId());
                            exist.setKey(pr.getKey());
                        } else {
                            updateStore = false;
                            BLCommonTools.logDebug("pair exit device failed: " + pr.getMsg());
                        }
                    }

                    // save the new device info
                    if (updateStore && controller.deviceStore != null) {
                        controller.deviceStore.saveDevice(exist.getDeviceInfo(), false);
                    }
                }
            }
        } catch (JSONException e) {
            BLCommonTools.logException(e);
        }
    }
}
