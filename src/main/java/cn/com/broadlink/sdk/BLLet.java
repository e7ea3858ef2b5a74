/*
 * Static entry point to the SDK that holds one BLDeviceController and one BLHttpSession. init must
 * run first. It sets up storage directories, creates or reuses the controller and applies integer
 * settings from the config. It then initializes the native layer via SDKInit, starts the monitor
 * thread when netMode is non-zero, reads login ids and prepares the HTTP session. Most Controller
 * methods forward to the controller and return null, or 0, when it is null before init or after
 * release. IRCode methods forward to the HTTP session without a null check.
 */
package cn.com.broadlink.sdk;

import android.content.Context;

import cn.com.broadlink.common.storage.BLLocalStorage;
import cn.com.broadlink.base.BLAccountLoginListener;
import cn.com.broadlink.base.BLApiUrls;
import cn.com.broadlink.base.BLBaseHttpAccessor;
import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLCommonTools;
import cn.com.broadlink.base.BLConfigParam;
import cn.com.broadlink.base.BLFileStorageUtils;
import cn.com.broadlink.base.BLTrustManager;
import cn.com.broadlink.networkapi.NetworkAPI;
import cn.com.broadlink.sdk.util.BLSdkTimer;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.data.controller.BLGetAPListResult;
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
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.broadlink.sdk.result.controller.BLSubDevListResult;
import cn.com.broadlink.sdk.result.controller.BLSubdevResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BLLet {
	/**
	 * Empty until init parses "lid"; it becomes null if that key is missing.
	 */
	private static String loginId = "";

	private static String userId = "";

	private static String appKey = "";

	/**
	 * Shared by every static method; it is null before init and after release.
	 */
	private static BLDeviceController controller;

	private static BLHttpSession httpSession = null;

	private BLLet() {
	}

	public static String getLoginId() {
		return loginId;
	}

	/**
	 * A repeated call reuses the existing controller but gives it a new local storage and
	 * reapplies every setting found in the config.
	 */
	public static void init(Context context, String appid, String language, BLConfigParam config) {
		String version = "2.6.7";

		BLCommonTools.logDebug(version);

		// A null config is replaced with a default one, so the getParam calls below need no null
		// check.
		if (config == null)
			config = new BLConfigParam();

		// Runs first because scriptDir is passed to the native init further down.
		BLFileStorageUtils.initDirectories(context, config.getParam("SDK_FILE_PATH"));

		if (controller == null) {
			controller = new BLDeviceController();
		}

		controller.deviceStore = new BLLocalStorage(context);

		// Each setting follows the same pattern: a missing key keeps the controller's current
		// value, and a non-integer such as "abc" throws NumberFormatException, which is logged and
		// ignored.
		String strValue = config.getParam("CONTROLLER_LOCAL_TIMEOUT");
		if (strValue != null) {
			try {
				controller.localTimeout = Integer.parseInt(strValue);
			} catch (Exception e) {
				BLCommonTools.logException(e);
			}
		}

		strValue = config.getParam("CONTROLLER_REMOTE_TIMEOUT");
		if (strValue != null) {
			try {
				controller.remoteTimeout = Integer.parseInt(strValue);
			} catch (Exception e) {
				BLCommonTools.logException(e);
			}
		}

		strValue = config.getParam("CONTROLLER_SEND_COUNT");
		if (strValue != null) {
			try {
				controller.sendCount = Integer.parseInt(strValue);
			} catch (Exception e) {
				BLCommonTools.logException(e);
			}
		}

		strValue = config.getParam("CONTROLLER_QUERY_COUNT");
		if (strValue != null) {
			try {
				controller.queryCount = Integer.parseInt(strValue);
			} catch (Exception e) {
				BLCommonTools.logException(e);
			}
		}

		strValue = config.getParam("CONTROLLER_DEVICE_CONFIG_TIMEOUT");
		if (strValue != null) {
			try {
				controller.configTimeout = Integer.parseInt(strValue);
			} catch (Exception e) {
				BLCommonTools.logException(e);
			}
		}

		strValue = config.getParam("CONTROLLER_NETMODE");
		if (strValue != null) {
			try {
				controller.netMode = Integer.parseInt(strValue);
			} catch (Exception e) {
				BLCommonTools.logException(e);
			}
		}

		strValue = config.getParam("CONTROLLER_LOG_LEVEL");
		if (strValue != null) {
			try {
				BLCommonTools.setLogLevel(Integer.parseInt(strValue));
			} catch (Exception e) {
				BLCommonTools.logException(e);
			}
		}

		// Sent to the native layer as "loglevel"; it stays 4 unless CONTROLLER_JNI_LOG_LEVEL
		// parses as an integer.
		int libLogLevel = 4;
		strValue = config.getParam("CONTROLLER_JNI_LOG_LEVEL");
		if (strValue != null) {
			try {
				libLogLevel = Integer.parseInt(strValue);
			} catch (Exception e) {
				BLCommonTools.logException(e);
			}
		}

		strValue = config.getParam("CONTROLLER_SCRIPT_DOWNLOAD_VERSION");
		if (strValue != null) {
			try {
				controller.scriptDownloadVersion = Integer.parseInt(strValue);
			} catch (Exception e) {
				BLCommonTools.logException(e);
			}
		}

		controller.appId = appid;

		// Returns the process-wide singleton, whose context was fixed by whichever call created it
		// first.
		controller.networkApi = NetworkAPI.getInstance(context);
		JSONObject args = new JSONObject();
		try {
			args.put("filepath", BLFileStorageUtils.scriptDir);
			args.put("loglevel", libLogLevel);
			// Local control is enabled only when netMode is 0; any other value turns it off.
			if (controller.netMode == 0) {
				args.put("localctrl", true);
			} else {
				args.put("localctrl", false);
			}
			strValue = args.toString();
			BLCommonTools.logDebug("Controller init param: " + strValue);
			// The native init result is only logged; init carries on whatever it returns.
			strValue = controller.networkApi.SDKInit(strValue);
			BLCommonTools.logDebug("Controller init result: " + strValue);
		} catch (JSONException e) {
			BLCommonTools.logException(e);
		}

		// The monitor, its thread and the timer are set up only for non-zero netMode; with netMode
		// 0 none of them exist.
		if (controller.netMode != 0) {
			controller.deviceMonitor = new BLDeviceMonitor(controller,
					new ControllerStatusListener(controller));
			controller.monitorRunning = true;
			controller.monitorThread = controller.new MonitorThread();
			controller.monitorThread.start();

			controller.sdkTimer = BLSdkTimer.getInstance();
		}

		strValue = controller.queryLoginInfo();

		try {
			// If the login info does not parse, loginId and userId keep their previous values and
			// appKey is not updated.
			JSONObject loginResult = new JSONObject(strValue);
			// optString falls back to null, so getLoginId and getUserId can return null when the
			// key is absent.
			loginId = loginResult.optString("lid", null);
			userId = loginResult.optString("uid", null);

			appKey = appid;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Passed after parsing so URL building uses the same login id as the HTTP session below.
		BLApiUrls.setLoginId(loginId);

		if (httpSession == null) {
			httpSession = new BLHttpSession();
		}

		// The session is created once but refreshed with the NetworkAPI singleton and login id on
		// every init.
		httpSession.networkApi = NetworkAPI.getInstance(context);
		httpSession.loginId = loginId;
	}

	public static String getUserId() {
		return userId;
	}

	/**
	 * Only the controller is dropped; httpSession survives, so IRCode calls keep working after
	 * release.
	 */
	public static void release() {
		if (controller != null) {
			controller.release();
			controller = null;
		}
	}

	public static final class Controller {
		public static BLAccountLoginListener getListener() {
			return controller;
		}

		public static BLStdControlResult dnaControl(String deviceId, String did, String action,
				BLConfigParam config) {
			if (controller == null)
				return null;

			// Sends the "dev_ctrl" command; status and message are always copied, but data is
			// parsed only when the call succeeded.
			BLControllerDNAControlResult internalResult = controller.dnaControl(deviceId, did, action,
					"dev_ctrl", config);

			BLStdControlResult result = new BLStdControlResult();
			result.setMsg(internalResult.getMsg());
			result.setStatus(internalResult.getStatus());
			if (internalResult.succeed()) {
				result.setData(BLDeviceController.parseStdData(internalResult.getData()));
			}

			return result;
		}

		public static BLSubdevResult getSubDev(String deviceId, String did) {
			if (controller == null)
				return null;
			return controller.getSubDev(deviceId, did);
		}

		/**
		 * Unlike its siblings this has no null check, so it needs init to have run.
		 */
		public static void setControllerToken(String token) {
			controller.token = token;
		}

		public static BLFirmwareVersionResult getFirmwareVersion(String deviceId, BLConfigParam config) {
			if (controller == null)
				return null;
			return controller.queryFirmwareVersion(deviceId, config);
		}

		public static BLDeviceConfigResult configureDevice(BLDeviceConfigParam deviceConfigParam,
				int timeout) {
			if (controller == null)
				return null;
			return controller.deviceConfig(deviceConfigParam, timeout);
		}

		public static BLSubDevListResult getSubDevListByPage(String deviceId, String did, int startIndex,
				int type) {
			if (controller == null)
				return null;
			return controller.querySubDevListByPage(deviceId, did, startIndex, type);
		}

		public static BLSubDevListResult a(String deviceId, String did, int startIndex, int type) { return getSubDevListByPage(deviceId, did, startIndex, type); }

		public static BLBaseResult queryDevice(String deviceId, String did) {
			if (controller == null)
				return null;

			return controller.queryDevice(deviceId, did, null);
		}

		public static BLBaseBodyResult callServer(String did, String mac, String pid, String code,
				String payload) {
			if (controller == null)
				return null;

			return controller.callServer(did, mac, pid, code, payload);
		}

		public static BLDownloadScriptResult downloadScript(String deviceId) {
			if (controller == null)
				return null;
			return controller.downloadScript(deviceId);
		}

		public static void refreshSubDevices() {
			if (controller != null) {
				controller.refreshSubDevices();
			}
		}

		public static BLAPConfigResult getApConfig(String deviceId, String ssid,
				int token, BLConfigParam config) {
			if (controller == null)
				return null;
			return controller.apConfig(deviceId, ssid, token, config);
		}

		public static BLProfileStringResult getProfileString(String deviceId, String did) {
			if (controller == null)
				return null;
			return controller.queryProfile(deviceId, did);
		}

		public static BLProfileStringResult a(String deviceId, String did) { return getProfileString(deviceId, did); }

		/**
		 * Wraps the single device in a one-element list, because the controller adds devices in
		 * batches.
		 */
		public static void addDeviceToMonitor(BLDNADevice dev) {
			if (controller == null)
				return;

			ArrayList<BLDNADevice> devices = new ArrayList<>(1);

			devices.add(dev);

			controller.addDevices(devices);
		}

		public static void b(BLDNADevice dev) { addDeviceToMonitor(dev); }

		/**
		 * Releases the controller but keeps the reference, unlike BLLet.release, so later calls
		 * still reach the same controller.
		 */
		public static void stopMonitor() {
			if (controller == null)
				return;

			controller.release();
		}

		public static void setScanInterval(int interval) {
			if (controller == null)
				return;

			controller.setScanInterval(interval);
		}

		public static void setDeviceScanListener(
				BLDeviceScanListener listener) {
			if (controller == null)
				return;

			controller.scanListener = listener;
		}

		public static BLSubDevListResult getSubDevList(String deviceId, int start,
				int numberToFetch) {
			if (controller == null)
				return null;
			return controller.querySubDevList(deviceId, start, numberToFetch);
		}

		public static BLSubDevListResult a(String deviceId, int start, int numberToFetch) { return getSubDevList(deviceId, start, numberToFetch); }

		/**
		 * Returns 0 both when there is no controller and when the id is not among the controller's
		 * devices.
		 */
		public static int getDeviceType(String deviceId) {
			if (controller == null) {
				return 0;
			}

			BLDNADevice device = controller.devices.get(deviceId);
			if (device != null) {
				return device.getType();
			}
			return 0;
		}

		public static BLSubdevResult getSubDevInfo(String subDeiveId, String scriptName) {
			if (controller == null)
				return null;

			return controller.getSubDevInfo(subDeiveId, scriptName);
		}

		public static BLGetAPListResult getAPList(int networkType) {
			if (controller == null)
				return null;

			return controller.getAPList(networkType);
		}

		public static BLBaseResult getNetStatus() {
			if (controller == null)
				return null;

			return controller.getNetStatus();
		}

		/**
		 * Builds and sends a "dev_newsubdev_scan_stop" request with an empty JSON body;
		 * subdevStatus comes from "status" in the reply and is 0 via optInt when that key is
		 * absent.
		 */
		public static BLSubdevResult stopSubDevScan(String deviceId) {
			if (controller == null)
				return null;

			BLSubdevResult result = new BLSubdevResult();
			BLControllerDNAControlResult controlResult = controller.sendControlRequest(
					controller.buildControlRequest(deviceId, "{}", 1, "dev_newsubdev_scan_stop", null, null),
					deviceId, "{}", "dev_newsubdev_scan_stop", null);
			result.setStatus(controlResult.getStatus());
			result.setMsg(controlResult.getMsg());
			JSONObject data = controlResult.getData();
			if (data != null) {
				result.setSubdevStatus(data.optInt("status"));
			}
			return result;
		}

		/**
		 * An id not found in the controller's device map returns status -3103 with a message, and
		 * the controller is not called.
		 */
		public static BLPairResult pairDeviceById(String deviceId) {
			if (controller == null)
				return null;

			BLDNADevice device = controller.devices.get(deviceId);
			if (device == null) {
				BLPairResult result = new BLPairResult();
				result.setStatus(-3103);
				result.setMsg("cannot find device");
				return result;
			}
			return controller.pair(device, null);
		}

		public static BLPairResult pairDevice(BLDNADevice device) {
			if (controller == null)
				return null;

			return controller.pair(device, null);
		}

		/**
		 * Returns the JS file path when that file exists, and otherwise the script path, even if
		 * no file exists there.
		 */
		public static String getScriptPath(String scriptId) {
			String file = BLFileStorageUtils.getJsPath(scriptId);
			String path = BLFileStorageUtils.getScriptPath(scriptId);
			if (new File(file).exists()) {
				path = file;
			}
			return path;
		}

		public static BLSubdevResult getSubDevice(String deviceId,
				BLDNADevice device) {
			if (controller == null)
				return null;
			return controller.getSubDevice(deviceId, device);
		}

		public static BLPassthroughResult passthrough(String deviceId, String mac,
				byte[] data, BLConfigParam config) {
			if (controller == null)
				return null;

			return controller.passthrough(deviceId, mac, data, config);
		}

		public static BLStdControlResult stdControl(String deviceId, String did,
				BLStdControlParam param) {
			if (controller == null)
				return null;

			return controller.stdControl(deviceId, did, param, null);
		}

		public static BLStdControlResult a(String deviceId, String did, BLStdControlParam param) { return stdControl(deviceId, did, param); }
	}

	/**
	 * These methods need init to have run, since httpSession stays null until then.
	 */
	public static final class IRCode {
		public static BLAccountLoginListener getAccount() {
			return httpSession;
		}

		public static BLBaseBodyResult getIRCodeListByType(int type, int pageId,
				int countPerPage) {
			return httpSession.getIRCodeListByType(type, pageId, countPerPage);
		}

		public static BLBaseBodyResult getIRCodeCount(int type, int labelIndex) {
			return httpSession.getIRCodeCount(type, labelIndex);
		}

		public static BLDownloadScriptResult downloadIRCode(String deviceType, String irCodeType, String irCode) {
			return httpSession.downloadIRCode(deviceType, irCodeType, irCode);
		}

		public static BLDownloadScriptResult b(String deviceType, String irCodeType, String irCode) { return downloadIRCode(deviceType, irCodeType, irCode); }

		public static BLBaseBodyResult getIRCodeByKey(String deviceId, String deviceType, String code) {
			return httpSession.getIRCodeByKey(deviceId, deviceType, code);
		}

		/**
		 * Absolute http or https URLs are used as given. Caller params are added after the userid
		 * header and can override it. data must not be null, and the body is encoded with the
		 * default charset and posted with a 30000 ms timeout.
		 */
		public static String httpRequest(String url, Map<String, String> params, String data) {
			BLHttpSession session = httpSession;
			String requestUrl = url;
			// Relative paths are resolved against the IR code service
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				requestUrl = BLApiUrls.IRCode.buildUrl(url);
			}
			Map<String, String> headers = new HashMap<>();
			headers.put("userid", session.userId);
			if (params != null) {
				headers.putAll(params);
			}
			return BLBaseHttpAccessor.post(requestUrl, headers, data.getBytes(), 30000, new BLTrustManager());
		}

		public static BLBaseBodyResult getIRCodeByIndex(int index) {
			return httpSession.getIRCodeByIndex(index);
		}

		public static BLBaseBodyResult getIRCodeList(int countPerPage, int pageId) {
			return httpSession.getIRCodeList(countPerPage, pageId);
		}

		public static BLBaseBodyResult getIRCodeByRange(int range, int code) {
			return httpSession.getIRCodeByRange(range, code);
		}
	}
}
