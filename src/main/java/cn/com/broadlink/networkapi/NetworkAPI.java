/*
 * Java bridge to the native NetworkAPI library, kept as one instance per process. getInstance must
 * run before any instance method. It stores the Android context and package name in static fields,
 * and it runs the native sdk_variable_init with the installation id and device model before
 * publishing the instance. authenticate gathers package, device, OS and network details and hands
 * them to the native auth call. easyConfig wraps the native configuration call in a Wi-Fi
 * multicast lock, and the remaining device methods are native calls that take and return strings
 * directly.
 */
package cn.com.broadlink.networkapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.Serializable;

public class NetworkAPI implements Serializable {
    private native String bl_easyconfig(String info);

    private native String bl_sdk_auth(String lang, String packageName, String device, String osVersion, String appName, String appVer, String reserved1, String reserved2, String mcc, String mnc, String appid, String netConnType, String bssid);

    public native String LicenseInfo(String info);

    public native String SDKInit(String info);

    private static native void sdk_variable_init(String appid, String os);

    static {
        // Runs once when the class loads; if the library cannot be found, System.loadLibrary
        // throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("NetworkAPI");
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * before construction and native init have finished.
     */
    private static volatile NetworkAPI instance;
    private static String packageName;
    /**
     * Shared by getNetworkType, authenticate and easyConfig; it is set only by the first
     * getInstance call.
     */
    private static Context conext;

    private NetworkAPI() {
    }

    /**
     * Only the first call uses its argument, and later calls return the existing instance whatever
     * they pass; a non-Context argument fails the cast with ClassCastException.
     */
    public static NetworkAPI getInstance(Object sysConext) {
        if (instance == null) {
            synchronized (NetworkAPI.class) {
                if (instance == null) {
                    conext = (Context) sysConext;
                    packageName = conext.getPackageName();

                    // Native setup runs exactly once, before the instance becomes visible;
                    // getInstallationId may create the id file on this first call.
                    sdk_variable_init(
                            NetworkInstallation.getInstallationId(conext), Build.MODEL);
                    instance = new NetworkAPI();
                }
            }
        }
        return instance;
    }

    /**
     * Maps the active network to a label: type 0 (TYPE_MOBILE) gives "WWAN", type 1 (TYPE_WIFI)
     * gives "WiFi", and no network or any other type gives "NONET".
     */
    private String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) conext.getSystemService("connectivity");
        NetworkInfo localNetworkInfo = manager.getActiveNetworkInfo();
        if (localNetworkInfo == null) {
            return "NONET";
        }
        if (localNetworkInfo.getType() == 0) {
            return "WWAN";
        }
        if (localNetworkInfo.getType() == 1) {
            return "WiFi";
        }
        return "NONET";
    }

    public String authenticate(String languageCode) {
        PackageManager localPackageManager = conext.getPackageManager();
        String reserved = "";
        String appid = NetworkInstallation.getInstallationId(conext);
        String deviceType = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        String appName="";
        String appVer="";
        String mcc = "";
        String mnc = "";
        // No IMSI is read, so mcc and mnc stay empty
        String imsi = "";
        if (imsi.length() >= 6) {
            mcc = imsi.substring(0, 3);

            mnc = imsi.substring(3, 5);
        }
        String networkType = getNetworkType();
        String ssid = "";
        // The access point's BSSID is read only on Wi-Fi; on every other network type an empty
        // string is sent.
        if (networkType == "WiFi") {
            WifiInfo info = ((WifiManager) conext.getSystemService("wifi")).getConnectionInfo();
            ssid = info.getBSSID();
        }
        try {
            PackageInfo info = localPackageManager.getPackageInfo(
                    conext.getPackageName(), 0);
            // Name and code are joined with no separator, so versionName "1.2" with versionCode 15
            // gives "1.215".
            appVer = info.versionName + info.versionCode;
            appName = info.applicationInfo.loadLabel(localPackageManager).toString();
        } catch (NameNotFoundException e) {
            appVer = "Get appVer fail";
            appName = "Get appName fail";
        }
        // The same empty reserved string fills both reserved slots, and the BSSID held in ssid
        // goes to the bssid parameter.
        return bl_sdk_auth(
                languageCode, packageName, 
                deviceType, osVersion,
                appName, appVer, reserved, reserved, mcc, mnc,
                appid, networkType, ssid);
    }

    public String easyConfig(String jsonStr) {
        WifiManager manager = (WifiManager)conext.getSystemService("wifi");
        // The lock lets the Wi-Fi stack deliver multicast packets to the app while the native call
        // runs; it is released once the call returns.
        WifiManager.MulticastLock lock =  manager.createMulticastLock("ExampleCoMulticastLock");
        lock.acquire();
        String str = bl_easyconfig(jsonStr);
        lock.release();
        return str;
    }

    public native String devicePair(String devicetype, String newsubdevice);

    public native String deviceAPConfig(String deviceinfo);

    public native String deviceProbe(String time);

    public native String dnaControl(String device, String control, String data, String retry);

    public native String deviceEasyConfigCancel();

    public native String deviceSubControlTranslate(String device, String status, String hvac);

    public native String deviceBindWithServer(String device, String data);

    public native String deviceStatusOnServer(String device, String data);

    public native String deviceProfile2(String device, String data);

    public native String deviceGetAPList(String device);
    
}
