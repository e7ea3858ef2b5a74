package com.baidu.duer.smartmate;

/**
 * Settings of the SDK: the cloud server every request goes to, and where LAN discovery probes.
 * They point at this machine unless set otherwise.
 */
public class Config {

    private static String serverUrl;
    /**
     * By default probes go to this machine itself; set a LAN broadcast address for real discovery.
     */
    private static String discoveryHost = "localhost";
    private static int discoveryPort = 16610;

    /** Urls on the server; they follow setServerUrl. */
    public static String PRODUCT_INFO_URL;
    public static String DIRECTIVE_LIST_URL;
    public static String USER_INFO_URL;
    public static String OAUTH_INFO_URL;
    public static String CLIENT_ID_URL;

    static {
        // Runs once on class load, so the url fields are never null.
        setServerUrl("http://localhost:8080");
    }

    public static synchronized void setServerUrl(String url) {
        serverUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        PRODUCT_INFO_URL = serverUrl + "/saiya/device/productinfo";
        DIRECTIVE_LIST_URL = serverUrl + "/saiya/device/directives";
        USER_INFO_URL = serverUrl + "/saiya/user/info";
        OAUTH_INFO_URL = serverUrl + "/saiya/user/oauthinfo";
        CLIENT_ID_URL = serverUrl + "/saiya/user/clientids";
    }

    public static synchronized String getServerUrl() {
        return serverUrl;
    }

    /**
     * @param host where the discovery probe goes (a LAN broadcast address on a real network)
     * @param port the UDP port devices answer on
     */
    public static synchronized void setDiscoveryAddress(String host, int port) {
        discoveryHost = host;
        discoveryPort = port;
    }

    public static synchronized String getDiscoveryHost() {
        return discoveryHost;
    }

    public static synchronized int getDiscoveryPort() {
        return discoveryPort;
    }
}
