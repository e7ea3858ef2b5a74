/*
 * Exposes SDK operations as calls that take an action name plus JSON text and answer with a JSON
 * status string, mostly built by ResponseCodec. init sets up the shared state: it checks storage
 * permissions, starts BLLet, hands the user id and login id to BLFamily and BLAccount, and starts
 * device scanning and a 3-second cleanup timer on the shared DeviceManager2. Account, family, IR,
 * product and device-control requests are queued as Runnables on a two-thread pool, and their
 * callbacks run on a pool thread. deviceConfig and subDeviceManagement instead dispatch on the
 * caller's thread and may start helper threads. release stops the timer and BLLet, then shuts the
 * pool down in the background.
 */
package cn.com.broadlink.blletasync;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.com.broadlink.account.BLAccount;
import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLCommonTools;
import cn.com.broadlink.base.BLConfigParam;
import cn.com.broadlink.blletasync.callback.BLLetAsyncRequestCallbacker;
import cn.com.broadlink.blletasync.callback.DeviceConfigCallback;
import cn.com.broadlink.blletasync.callback.SubDeviceManagementCallback;
import cn.com.broadlink.family.BLFamily;
import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.result.controller.BLAPConfigResult;
import cn.com.broadlink.sdk.result.controller.BLBaseBodyResult;
import cn.com.broadlink.sdk.result.controller.BLFirmwareVersionResult;
import cn.com.broadlink.sdk.result.controller.BLPassthroughResult;
import cn.com.broadlink.sdk.result.controller.BLProfileStringResult;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.broadlink.sdk.result.controller.BLSubdevResult;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步接口模块。
 *
 */
public class BLLetAsync {

    private static BLLetAsync mBLLetAsync;

    /**
     * 获取实例！
     */
    public static BLLetAsync getInstance() {
        // Created on the first call and returned unchanged on every later call.
        if (mBLLetAsync == null) {
            mBLLetAsync = new BLLetAsync();
        }
        return mBLLetAsync;
    }

    /**
     * Runs the queued requests, at most two at a time. It is null until first use, and null again
     * once shutdownExecutorAsync has finished, so the next submit builds a new pool.
     */
    ExecutorService mExecutor;

    private ExecutorService getExecutor() {
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(2);
        }

        return mExecutor;
    }

    /**
     * While the pool is shut down but not yet set back to null, which can last up to 30 seconds
     * after release, the runnable is dropped without running and its callback is never called.
     */
    private void submit(Runnable runnable) {
        ExecutorService executor = getExecutor();
        if (executor.isShutdown()) {
            return;
        }
        Log.e("BROADLINK_LET_SDK_LOG", "addd runable");
        executor.execute(runnable);
    }

    private BLLetAsync() {
    }

    /**
     * 初始化接口！
     */
    public String init(Context context, String arg) {
        try {
            // 检查权限
            if (Build.VERSION.SDK_INT >= 23) {

                // On API 23 and later, both storage permissions must be granted. If either check
                // is not PERMISSION_GRANTED, init returns status -3009 before touching the SDK.
                int readPermission = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                int writePermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                boolean isNoPermission = readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED;

                Log.e("BROADLINK_LET_SDK_LOG", "readPermission:" + readPermission);
                Log.e("BROADLINK_LET_SDK_LOG", "writePermission:" + writePermission);

                if (isNoPermission) {
                    return ResponseCodec.buildStatus(-3009);
                }
            }

            // A null arg, or one whose license is empty, is rejected with -3002 before BLLet is
            // started.
            if (arg == null) {
                return ResponseCodec.buildStatus(-3002);
            }

            // channel becomes the user agent passed to BLLet.init. When loglevel is absent it
            // keeps its -1 default, so no BLConfigParam is built and null is passed. For example,
            // a license plus "loglevel":4 sets CONTROLLER_JNI_LOG_LEVEL to "4".
            JSONObject param = new JSONObject(arg);
            String license = param.optString("license");
            String userAgent = param.optString("channel");
            int logLevel = param.optInt("loglevel", -1);

            if (TextUtils.isEmpty(license)) {
                return ResponseCodec.buildStatus(-3002);
            }

            BLConfigParam configParam = null;

            if (logLevel != -1) {
                configParam = new BLConfigParam();
                configParam.setParam("CONTROLLER_JNI_LOG_LEVEL", String.valueOf(logLevel));
            }

            BLLet.init(context, license, userAgent, configParam);

            // Both ids are read only after BLLet.init has run, and are then passed to BLFamily.a
            // and BLAccount.a.
            String userId = BLLet.getUserId();
            String accessToken = BLLet.getLoginId();

            BLFamily.a(accessToken, userId);
            BLAccount.a(accessToken, userId);

            BLAccount.a(BLLet.Controller.getListener());
            BLAccount.a(BLLet.IRCode.getAccount());
            BLAccount.a(BLFamily.a());

            // The scan listener, the cleanup task, deviceConfig, subDeviceManagement and
            // handleDeviceControl all obtain this same DeviceManager2 through getInstance.
            DeviceManager2 manager = DeviceManager2.getInstance();

            BLLet.Controller.getNetStatus();
            // Scan interval is 3 * 1000 = 3000 ms, the same period as the cleanup task below.
            BLLet.Controller.setScanInterval(3 * 1000);
            BLLet.Controller.setDeviceScanListener(new DeviceScanListener(manager));

            // 每3秒执行一次定时任务.
            if (manager.cleanupTimer == null) {
                // The null check stops repeated init calls from starting a second timer. release
                // cancels the timer and sets it to null, so calling init after release schedules a
                // new one. CleanupTask runs at once and then every 3000 ms.
                manager.cleanupTimer = new Timer();
                manager.cleanupTimer.schedule(new CleanupTask(manager), 0, 3 * 1000);
            }

            BrandApi.getInstance();
            // BrandApi receives the user id read from BLLet above.
            BrandApi.init(userId);

            return ResponseCodec.buildStatus(0);
        } catch (Exception e) {
            // Any exception during setup, including malformed arg JSON, is passed to
            // BLCommonTools.a and returned as status -3001.
            BLCommonTools.a(e);
            return ResponseCodec.buildStatus(-3001);
        }
    }

    /**
     * 帐户管理！
     */
    public void accountManagement(String action, String arg, BLLetAsyncRequestCallbacker callback) {
        // Returns immediately. The request runs later on the pool, and the callback, if given,
        // receives the result string on a pool thread. familyManagement, irService,
        // productManagement and deviceControl behave the same way with their own handlers.
        submit(new AccountManagementRunanble(action, arg, callback));
    }

    /**
     * 家庭管理！
     */
    public void familyManagement(String action, String arg, BLLetAsyncRequestCallbacker callback) {
        submit(new FamilyManagementRunanble(action, arg, callback));
    }

    /**
     * 设备管理Ir！
     */
    public void irService(String action, String arg, BLLetAsyncRequestCallbacker callback) {
        submit(new IRServiceRunanble(action, arg, callback));
    }

    /**
     * 品牌管理！
     */
    public void productManagement(String action, String arg, BLLetAsyncRequestCallbacker callback) {
        submit(new ProductManagementRunanble(action, arg, callback));
    }

    /**
     * 主设备配置！
     */
    public void deviceConfig(String action, String arg, DeviceConfigCallback callback) {

        // A null action ends the call: it reports -3002 when a callback exists and returns
        // silently otherwise. Unlike the queued methods, everything below runs on the caller's
        // thread.
        if (action == null && callback != null) {
            callback.onResult(ResponseCodec.buildStatus(-3002));
            return;
        }

        if (action == null) {
            return;
        }

        DeviceManager2 manager = DeviceManager2.getInstance();
        try {
            // arg is optional here. When it is null, params stays null; APConfig checks for that,
            // and other actions receive it as is.
            JSONObject params = arg != null ? new JSONObject(arg) : null;
            if (action.equals("EasyConfig")) {
                manager.startConfig(params, callback);
            } else if (action.equals("EasyConfigCancel")) {
                // Cancelling refreshes sub-devices and stops the config, then reports status 0
                // regardless of how those calls went.
                BLLet.Controller.refreshSubDevices();
                manager.stopConfig();
                if (callback != null) {
                    callback.onResult(ResponseCodec.buildStatus(0));
                }
            } else if (action.equals("APConfig")) {
                // APConfig is refused with -3008 while manager.configThread is non-null.
                if (manager.configThread != null) {
                    if (callback != null) {
                        callback.onResult(ResponseCodec.buildStatus(-3008));
                    }
                    return;
                }

                if (params == null) {
                    if (callback != null) {
                        callback.onResult(ResponseCodec.buildStatus(-3002));
                    }
                    return;
                }

                String ssid = params.optString("ssid");
                String password = params.optString("password");
                int type = params.optInt("type", 0);
                // type defaults to 0 when absent. The reply always carries msg from result.c() and
                // the code from result.b(). did and pid are added only when result.d() is true.
                BLAPConfigResult result = BLLet.Controller.getApConfig(ssid, password, type, null);
                HashMap<String, Object> data = new HashMap<>();
                data.put("msg", result.c());
                if (result.d()) {
                    data.put("did", result.a());
                    data.put("pid", result.e());
                }
                if (callback != null) {
                    callback.onResult(ResponseCodec.buildResponse(result.b(), data));
                }
            } else if (action.equals("APList")) {
                // timeout defaults to 0 when absent. The callback is handed to a new ApListThread,
                // which is started here and not waited for.
                int timeout = params.optInt("timeout");
                DeviceManager2.ApListThread emmerate = manager.new ApListThread(timeout, callback);
                emmerate.start();
            } else if (action.equals("ScanDevices")) {
                // The raw params, which may be null, go to the shared manager together with the
                // callback.
                manager.queryDevices(params, callback);
            } else {
                if (callback == null) {
                    return;
                }
                // Any action name not matched above gets -3007, but only when there is a callback
                // to receive it.
                callback.onResult(ResponseCodec.buildStatus(-3007));
            }
        } catch (Exception e) {
            // Malformed arg JSON or an exception in any action ends here as -3001.
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(ResponseCodec.buildStatus(-3001));
            }
        }

    }

    /**
     * 子设备配置！
     */
    public void subDeviceManagement(String action, String device, String arg, SubDeviceManagementCallback callback) {
        // Both action and device are required whenever a callback is given. With no callback, a
        // null action returns silently.
        if ((action == null || device == null) && callback != null) {
            callback.onResult(ResponseCodec.buildStatus(-3002));
            return;
        }
        if (action == null) {
            return;
        }

        DeviceManager2 manager = DeviceManager2.getInstance();
        try {
            JSONObject params = arg != null ? new JSONObject(arg) : null;

            // device must be JSON whose deviceInfo object describes the main device. That object
            // is converted with jsonToDevice and passed to BLLet.Controller.b before any action is
            // dispatched, and a missing deviceInfo yields -3002.
            JSONObject deviceObject = (new JSONObject(device)).optJSONObject("deviceInfo");
            if (deviceObject == null) {
                if (callback != null) {
                    callback.onResult(ResponseCodec.buildStatus(-3002));
                }
                return;
            }
            BLDNADevice mDevice = manager.jsonToDevice(deviceObject);
            BLLet.Controller.b(mDevice);

            if (action.equals("AddSubDevice")) {
                if (params == null) {
                    if (callback != null) {
                        callback.onResult(ResponseCodec.buildStatus(-3002));
                    }
                    return;
                }
                // pid is read with null as the default and, with mDevice.b() and the callback,
                // given to a SubDeviceQueryThread that is started without waiting.
                String space = params.optString("pid", null);
                DeviceManager2.SubDeviceQueryThread emmerate = manager.new SubDeviceQueryThread(mDevice.b(), space, callback);
                emmerate.start();
            } else if (action.equals("DelSubDevice")) {
                if (params == null) {
                    if (callback != null) {
                        callback.onResult(ResponseCodec.buildStatus(-3002));
                    }
                    return;
                }
                String mSDid = params.optString("sDid", null);
                // Deletion runs synchronously here. The reply carries msg from result.c() and the
                // code from result.b().
                BLSubdevResult result = BLLet.Controller.getSubDev(mDevice.b(), mSDid);
                HashMap<String, Object> data = new HashMap<>();
                data.put("msg", result.c());
                if (callback != null) {
                    callback.onResult(ResponseCodec.buildResponse(result.b(), data));
                }
            } else if (action.equals("QuerySubDevice")) {
                if (params == null) {
                    if (callback != null) {
                        callback.onResult(ResponseCodec.buildStatus(-3002));
                    }
                    return;
                }
                // Like AddSubDevice, listing is handed to a thread started here that receives the
                // callback.
                DeviceManager2.SubDeviceListThread emmerate = manager.new SubDeviceListThread(mDevice.b(), callback);
                emmerate.start();
            } else {
                if (callback == null) {
                    return;
                }
                callback.onResult(ResponseCodec.buildStatus(-3007));
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(ResponseCodec.buildStatus(-3001));
            }
        }
    }

    /**
     * subDevice is stored in the runnable's context field and reaches handleDeviceControl as its
     * subDevice parameter.
     */
    public void deviceControl(String action, String device, String subDevice, String arg, BLLetAsyncRequestCallbacker callback) {
        submit(new DeviceControlRunanble(action, device, subDevice, arg, callback));
    }

    /**
     * 清理SDK内存！
     */
    public void release() {
        // Monitoring and the cleanup timer are stopped before BLLet.release. purge drops the
        // cancelled task, and setting the field to null lets a later init schedule a fresh timer.
        DeviceManager2 manager = DeviceManager2.getInstance();
        BLLet.Controller.stopMonitor();
        if (manager.cleanupTimer != null) {
            manager.cleanupTimer.cancel();
            manager.cleanupTimer.purge();
            manager.cleanupTimer = null;
        }
        BLLet.release();

        shutdownExecutorAsync();
    }

    /**
     * 在新线程中关闭 Executor，最多等待30秒，避免阻塞调用方！
     */
    private void shutdownExecutorAsync() {
        // The pool is first given the chance to finish work already queued; shutdownNow is used
        // only after the timeout or an interruption.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mExecutor != null) {
                        mExecutor.shutdown();
                        if (!mExecutor.awaitTermination(30, TimeUnit.SECONDS)) {
                            mExecutor.shutdownNow();
                        }
                    }
                } catch (InterruptedException e) {
                    try {
                        if (mExecutor != null) {
                            mExecutor.shutdownNow();
                        }
                        // Catching InterruptedException clears the thread's interrupt flag, so it
                        // is set again here.
                        Thread.currentThread().interrupt();
                    } finally {
                        mExecutor = null;
                    }
                } finally {
                    // Both finally blocks set mExecutor to null, so whichever path ran, the next
                    // submit gets a new pool from getExecutor.
                    mExecutor = null;
                }
            }
        }).start();
    }

    /**
     * 处理帐户请求
     */
    private String handleAccountRequest(String action, String arg) {
        // Both action and arg are required. arg is parsed here, and AccountHandler's string is
        // returned unchanged; only a JSONException is turned into -3001.
        if (action == null || arg == null) {
            return ResponseCodec.buildStatus(-3002);
        }

        try {
            JSONObject argument = new JSONObject(arg);
            return AccountHandler.getInstance().handleRequest(action, argument);
        } catch (JSONException e) {
            e.printStackTrace();
            return ResponseCodec.buildStatus(-3001);
        }

    }

    /**
     * Holds one request's inputs until a pool thread runs it. The other Runnable classes below
     * follow the same pattern, each calling its own handler.
     */
    private class AccountManagementRunanble implements Runnable {

        private String action;
        private String argument;
        private BLLetAsyncRequestCallbacker callback;

        public AccountManagementRunanble(String action, String argument, BLLetAsyncRequestCallbacker callback) {
            this.action = action;
            this.argument = argument;
            this.callback = callback;
        }

        @Override
        public void run() {
            String result = handleAccountRequest(action, argument);
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * Same checks as the account path, but any exception, not only a parsing failure, is turned
     * into -3001.
     */
    private String handleFamilyRequest(String action, String arg) {
        if (action == null || arg == null) {
            return ResponseCodec.buildStatus(-3002);
        }

        try {
            JSONObject argument = new JSONObject(arg);
            return FamilyRequestHandler.getInstance().handleRequest(action, argument);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseCodec.buildStatus(-3001);
        }
    }

    private class FamilyManagementRunanble implements Runnable {

        private String action;
        private String argument;
        private BLLetAsyncRequestCallbacker callback;

        public FamilyManagementRunanble(String action, String argument, BLLetAsyncRequestCallbacker callback) {
            this.action = action;
            this.argument = argument;
            this.callback = callback;
        }

        @Override
        public void run() {
            String result = handleFamilyRequest(action, argument);
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * Three action names are routed to BrandApi with the parsed arg, and their string is returned
     * unchanged; any other name gets -3007.
     */
    private String handleProductRequest(String action, String arg) {
        if (action == null || arg == null) {
            return ResponseCodec.buildStatus(-3002);
        }

        try {
            JSONObject argument = new JSONObject(arg);
            BrandApi brandApi = BrandApi.getInstance();
            if (action.equals("GetBrandList")) {
                return brandApi.getCategoryBrands(argument);
            } else if (action.equals("GetProductListByBrand")) {
                return brandApi.getProductList(argument);
            } else if (action.equals("ProductCommonHttpRequest")) {
                return brandApi.request(argument);
            } else {
                return ResponseCodec.buildStatus(-3007);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseCodec.buildStatus(-3001);
        }
    }

    private class ProductManagementRunanble implements Runnable {

        private String action;
        private String argument;
        private BLLetAsyncRequestCallbacker callback;

        public ProductManagementRunanble(String action, String argument, BLLetAsyncRequestCallbacker callback) {
            this.action = action;
            this.argument = argument;
            this.callback = callback;
        }

        @Override
        public void run() {
            String result = handleProductRequest(action, argument);
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * GetBrandList and GetOperatorList call BLLet.IRCode directly and reshape its body. The other
     * four actions delegate to IrCodeManager, and unknown names get -3007.
     */
    private String handleIrRequest(String action, String arg) {
        if (action == null || arg == null) {
            return ResponseCodec.buildStatus(-3002);
        }

        try {
            JSONObject argument = new JSONObject(arg);
            IrCodeManager manager = IrCodeManager.getInstance();
            if (action.equals("GetBrandList")) {
                // categoryId is required; the -1 default marks it as missing and yields -3002.
                int categoryId = argument.optInt("categoryId", -1);
                if (-1 == categoryId) {
                    return ResponseCodec.buildStatus(-3002);
                }

                BLBaseBodyResult result = BLLet.IRCode.getIRCodeByIndex(categoryId);
                // When result.d() is true, result.a() is parsed as JSON and its brand array is
                // returned under brands, so a body {"brand":[...]} becomes {"brands":[...]}.
                // Otherwise only the code from result.b() is returned.
                if (result != null) {
                    if (result.d()) {
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        JSONObject jObject = new JSONObject(result.a());
                        JSONArray brandArray = jObject.optJSONArray("brand");
                        data.put("brands", brandArray);
                        return ResponseCodec.buildResponse(result.b(), data);
                    } else {
                        return ResponseCodec.buildStatus(result.b());
                    }
                }
            } else if (action.equals("GetOperatorList")) {
                String apcId = argument.optString("country");
                String provinceId = argument.optString("province");
                String cityId = argument.optString("city");
                if (provinceId == null || cityId == null) {
                    return ResponseCodec.buildStatus(-3002);
                }
                BLBaseBodyResult result = BLLet.IRCode.getIRCodeByKey(apcId, provinceId, cityId);
                if (result != null) {
                    if (result.d()) {
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        JSONObject jObject = new JSONObject(result.a());
                        // Same reshaping as GetBrandList: providerlist from the body is returned
                        // under operators.
                        JSONArray operatorArray = jObject.optJSONArray("providerlist");
                        data.put("operators", operatorArray);
                        return ResponseCodec.buildResponse(result.b(), data);
                    } else {
                        return ResponseCodec.buildStatus(result.b());
                    }
                }
            } else if (action.equals("GetSTBListByOperator")) {
                // These four actions pass the parsed arg to IrCodeManager and return its string as
                // is.
                return manager.getIrCodeList(argument);
            } else if (action.equals("GetTVListByBrand")) {
                return manager.getBrandProducts(argument);
            } else if (action.equals("GetACListByBrand")) {
                return manager.getCodeUrls(argument);
            } else if (action.equals("IRCommonHttpRequest")) {
                return manager.request(argument);
            } else {
                return ResponseCodec.buildStatus(-3007);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseCodec.buildStatus(-3001);
        }
        // Reached only when one of the two BLLet.IRCode calls returns null, so the callback then
        // receives null.
        return null;
    }

    private class IRServiceRunanble implements Runnable {

        private String action;
        private String argument;
        private BLLetAsyncRequestCallbacker callback;

        public IRServiceRunanble(String action, String argument, BLLetAsyncRequestCallbacker callback) {
            this.action = action;
            this.argument = argument;
            this.callback = callback;
        }

        @Override
        public void run() {
            String result = handleIrRequest(action, argument);
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    private class DeviceControlRunanble implements Runnable {
        private String action;
        private String argument;
        /**
         * Holds the subDevice argument of deviceControl, which run passes on as the subDevice
         * parameter of handleDeviceControl.
         */
        private String context;
        private String device;
        private BLLetAsyncRequestCallbacker callback;

        public DeviceControlRunanble(String action, String device, String context, String argument, BLLetAsyncRequestCallbacker callback) {
            this.action = action;
            this.device = device;
            this.context = context;
            this.argument = argument;
            this.callback = callback;
        }

        @Override
        public void run() {
            String result = handleDeviceControl(action, device, context, argument);
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * 处理设备控制
     */
    private String handleDeviceControl(String action, String device, String subDevice, String arg) {
        // device must be JSON with a deviceInfo object and may carry an integer type; a missing
        // deviceInfo yields -3002. subDevice is optional, and an empty string or one without
        // deviceInfo leaves bldnaSubDevice null.
        if (action == null || device == null) {
            return ResponseCodec.buildStatus(-3002);
        }

        try {
            DeviceManager2 manager = DeviceManager2.getInstance();

            JSONObject dataObject = new JSONObject(device);

            BLDNADevice bldnaDevice = null;
            BLDNADevice bldnaSubDevice = null;

            JSONObject deviceObject = dataObject.optJSONObject("deviceInfo");

            // type defaults to 0 when absent and selects the DevControl path below.
            int type = dataObject.optInt("type");

            if (deviceObject == null) {
                return ResponseCodec.buildStatus(-3002);
            }

            bldnaDevice = manager.jsonToDevice(deviceObject);

            // Both the device and any sub-device are passed to BLLet.Controller.b before any
            // action is dispatched.
            BLLet.Controller.b(bldnaDevice);

            if (!TextUtils.isEmpty(subDevice)) {
                JSONObject subDeviceObject = (new JSONObject(subDevice)).optJSONObject("deviceInfo");
                if (subDeviceObject != null) {
                    bldnaSubDevice = manager.jsonToDevice(subDeviceObject);
                    BLLet.Controller.b(bldnaSubDevice);
                }
            }

            if (action.equals("DevControl")) {
                // Types 3 and 1 go through dnaControl with arg as the command. When result.d() is
                // true, result.a() is converted by stdDataToJson into data; otherwise the code is
                // returned with a null map. Other types use the context string from the device
                // JSON: type 10 goes through sendIrCodeFromUrl, and any other type goes through
                // sendFunctionControl.
                if (type == 3 || type == 1) {
                    String deviceId = bldnaDevice.b();
                    String subDeviceId = null;
                    if (bldnaSubDevice != null) {
                        subDeviceId = bldnaSubDevice.b();
                    }
                    BLStdControlResult result = BLLet.Controller.dnaControl(deviceId, subDeviceId, arg, null);
                    HashMap<String, Object> map = null;
                    if (result.d()) {
                        map = new HashMap<String, Object>();
                        map.put("data", DeviceManager2.stdDataToJson(result.a()));
                    }
                    return ResponseCodec.buildResponse(result.b(), map);
                } else {
                    String dataContent = dataObject.optString("context");
                    if (bldnaDevice == null || arg == null || dataContent == null) {
                        return ResponseCodec.buildStatus(-3002);
                    }

                    if (dataObject.optInt("type") == 10) {
                        return DeviceManager2.sendIrCodeFromUrl(bldnaDevice, dataContent, arg);
                    } else {
                        return DeviceManager2.sendFunctionControl(bldnaDevice, dataContent, arg);
                    }
                }
            } else if (action.equals("QueryProfile")) {
                String deviceScript = null;
                if (arg != null) {
                    // scriptPath is optional and is passed as null when arg or the field is
                    // absent.
                    JSONObject params = new JSONObject(arg);
                    deviceScript = params.optString("scriptPath", null);
                }
                // The profile lookup uses d() of the device, or of the sub-device when one is
                // given. Every other action here uses b().
                String deviceId = bldnaDevice.d();
                if (bldnaSubDevice != null) {
                    deviceId = bldnaSubDevice.d();
                }

                BLProfileStringResult result = BLLet.Controller.a(deviceId, deviceScript);
                // When the first lookup returns code -3103, downloadScript is called. If its
                // result's d() is true, the lookup runs once more; otherwise the first result is
                // kept.
                if (result.b() == -3103) {
                    if (BLLet.Controller.downloadScript(deviceId).d()) {
                        result = BLLet.Controller.a(deviceId, deviceScript);
                    }
                }
                HashMap<String, Object> data = new HashMap<>();
                data.put("msg", result.c());

                if (result.d()) {
                    data.put("profile", result.a());
                }
                return ResponseCodec.buildResponse(result.b(), data);
            } else if (action.equals("DevPassthough")) {
                // Needs arg with a data field. A missing data value gives Base64.decode a null
                // string, which ends in the catch as -3001.
                if (bldnaDevice != null && arg != null) {
                    JSONObject params = new JSONObject(arg);
                    String data = params.optString("data", null);
                    String deviceId = bldnaDevice.b();
                    String subDeviceId = null;
                    if (bldnaSubDevice != null) {
                        subDeviceId = bldnaSubDevice.b();
                    }
                    // Flag 2 is Base64.NO_WRAP. Request bytes are decoded with it and reply bytes
                    // are encoded with it, so neither string contains line breaks.
                    BLPassthroughResult result = BLLet.Controller.passthrough(deviceId, subDeviceId, Base64.decode(data, 2), null);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("msg", result.c());
                    if (result.d()) {
                        map.put("data", Base64.encodeToString(result.a(), 2));
                    }
                    return ResponseCodec.buildResponse(result.b(), map);
                } else {
                    return ResponseCodec.buildStatus(-3002);
                }
            } else if (action.equals("DevStateQuery")) {
                String didOrSDidString = bldnaDevice.b(); // 如果有子设备则启用子设备。
                if (bldnaSubDevice != null) {
                    didOrSDidString = bldnaSubDevice.b();
                }
                // Always returns code 0 with msg "success"; state is whatever getDeviceType
                // reports for the chosen id.
                int deviceType = BLLet.Controller.getDeviceType(didOrSDidString);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("msg", "success");
                map.put("state", deviceType);
                return ResponseCodec.buildResponse(0, map);
            } else if (action.equals("GetDeviceHistory")) {
                if (bldnaDevice == null || arg == null) {
                    return ResponseCodec.buildStatus(-3002);
                }

                String deviceId = bldnaDevice.b();
                if (bldnaSubDevice != null) {
                    deviceId = bldnaSubDevice.b();
                }

                // reportType, startTime, endTime and familyId are read as strings, null when
                // absent, and familyId is passed as the second argument of callServer.
                JSONObject params = new JSONObject(arg);
                String reportType = params.optString("reportType", null);
                String startTimestamp = params.optString("startTime", null);
                String endTimestamp = params.optString("endTime", null);
                String keyString = params.optString("familyId", null);

                BLBaseBodyResult result = BLLet.Controller.callServer(deviceId, keyString, startTimestamp, endTimestamp, reportType);
                if (result != null) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("msg", result.c());
                    if (result.d()) {
                        map.put("data", result.a());
                    }
                    return ResponseCodec.buildResponse(result.b(), map);
                }
            } else if (action.equals("QueryFirmware")) {
                // QueryFirmware needs no arg. It uses the sub-device's id when one is given and
                // the device's id otherwise.
                if (bldnaDevice == null) {
                    return ResponseCodec.buildStatus(-3002);
                }

                String deviceId = bldnaDevice.b();
                if (bldnaSubDevice != null) {
                    deviceId = bldnaSubDevice.b();
                }

                BLFirmwareVersionResult result = BLLet.Controller.getFirmwareVersion(deviceId, (BLConfigParam) null);
                if (result != null) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("msg", result.c());
                    if (result.d()) {
                        map.put("version", result.a());
                    }
                    return ResponseCodec.buildResponse(result.b(), map);
                }
            } else if (action.equals("UpgradeFirmware")) {
                if (bldnaDevice == null || arg == null) {
                    return ResponseCodec.buildStatus(-3002);
                }

                String deviceId = bldnaDevice.b();
                if (bldnaSubDevice != null) {
                    deviceId = bldnaSubDevice.b();
                }

                JSONObject params = new JSONObject(arg);
                // The url from arg is passed to getSubDevInfo with the chosen id. Only msg and the
                // result code come back.
                String updateUrl = params.optString("url", null);

                BLBaseResult result = BLLet.Controller.getSubDevInfo(deviceId, updateUrl);
                if (result != null) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("msg", result.c());
                    return ResponseCodec.buildResponse(result.b(), map);
                }
            } else {
                // Any action name not matched above gets -3007.
                return ResponseCodec.buildStatus(-3007);
            }
        } catch (Exception e) {
            // Any exception, such as malformed device, subDevice or arg JSON or invalid Base64
            // data, is logged and returned as -3001.
            Log.e("BROADLINK_LET_SDK_LOG", e.getMessage(), e);
            e.printStackTrace();
            return ResponseCodec.buildStatus(-3001);
        }

        // Reached when callServer, getFirmwareVersion or getSubDevInfo returns null; the callback
        // then receives null.
        return null;
    }

}
