package cn.com.broadlink.base;

/**
 * URLs of the SDK's cloud services. They all share one base URL, read from the system property
 * broadlink.cloud.url (for example a local server's http://localhost:8080); unset, this machine.
 */
public final class BLApiUrls {

    public static final String CLOUD_URL_PROPERTY = "broadlink.cloud.url";

    private static String loginId;

    private BLApiUrls() {
    }

    public static void setLoginId(String id) {
        loginId = id;
    }

    static String base() {
        String url = System.getProperty(CLOUD_URL_PROPERTY, "http://localhost");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    static String url(String path) {
        // The base and path are joined with exactly one slash: "ec4/x" and "/ec4/x" both give base
        // + "/ec4/x".
        return base() + (path.startsWith("/") ? "" : "/") + path;
    }

    /**
     * The IR code service: brands, operators and channels, and the code files to download.
     */
    public static final class IRCode {
        /**
         * These are paths, not URLs. They become URLs through buildUrl.
         */
        public static final String BRANDS = "/publicircode/v2/app/getbrand";
        public static final String PROVIDERS = "/publicircode/v2/app/getprovider";
        public static final String CHANNELS = "/publicircode/v2/app/gettvchannel";
        public static final String STB_CODES = "/publicircode/v2/app/geturlbyarea";
        public static final String TV_CODES = "/publicircode/v2/app/geturlbytype";
        public static final String AC_CODES = "/publicircode/v2/cloudac/geturlbytype";

        /** The service's base URL, to which download paths are appended. */
        public static String a() {
            // Same as base(): it never ends in a slash, so appended paths must start with one.
            return base();
        }

        public static String buildUrl(String path) {
            return url(path);
        }
    }

    /**
     * The device scripts, by product id.
     */
    public static final class Controller {

        public static String scriptUrl(String pid, int version) {
            // pid goes into the query unencoded. For example, pid "abc" and version 3 give base +
            // "/ec4/v1/system/resource/script?pid=abc&version=3".
            return url("/ec4/v1/system/resource/script?pid=" + pid + "&version=" + version);
        }
    }

    /**
     * The product catalogue: the brands of a category and the products of a brand.
     */
    public static final class APPManager {

        /** The brand list of a category. */
        public static String a() {
            return url("/appmanage/v1/product/brandlist");
        }

        /** The product list of a brand. */
        public static String b() {
            return url("/appmanage/v1/product/list");
        }

        public static String a(String path) {
            // The path is joined to the shared base like every other service URL.
            return url(path);
        }
    }

    /**
     * The account service.
     */
    public static final class Account {

        public static String buildUrl(String path) {
            return url(path);
        }
    }

    /**
     * The family service: families, their rooms and their modules (endpoints).
     */
    public static final class Family {
        /**
         * All paths are relative to the shared base and are turned into URLs by buildUrl.
         */
        public static final String ADD = "/appsync/group/family/add";
        public static final String LIST = "/appsync/group/family/list";
        public static final String ALL_INFO = "/appsync/group/family/allinfo";
        public static final String MODIFY = "/appsync/group/family/modify";
        public static final String DELETE = "/appsync/group/family/delete";
        public static final String MANAGE_ROOM = "/appsync/group/room/manage";
        public static final String ADD_MODULE = "/appsync/group/module/add";
        public static final String MODIFY_MODULE = "/appsync/group/module/modify";
        public static final String MOVE_MODULE = "/appsync/group/module/moveroom";
        public static final String DELETE_MODULE = "/appsync/group/module/delete";

        public static String buildUrl(String path) {
            return url(path);
        }
    }
}
