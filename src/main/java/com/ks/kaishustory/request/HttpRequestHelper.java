package com.ks.kaishustory.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.BaseBean;
import com.ks.kaishustory.bean.BaseResponseEntity;
import com.ks.kaishustory.bean.CommonResult;
import com.ks.kaishustory.bean.DayRecommendData;
import com.ks.kaishustory.bean.LoginBabyInfo;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.MemberStatusResult;
import com.ks.kaishustory.bean.MimeInfo;
import com.ks.kaishustory.bean.MyMessageItem;
import com.ks.kaishustory.bean.NewUserPageInfo;
import com.ks.kaishustory.bean.PromotionInfo;
import com.ks.kaishustory.bean.PublicUseBean;
import com.ks.kaishustory.bean.ReddotStateInfo;
import com.ks.kaishustory.bean.UserRightsData;
import com.ks.kaishustory.bean.VersionBeanData;
import com.ks.kaishustory.bean.XMResponseDesc;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.LogUtil;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.utils.TokenUtil;
import com.kszhy.http.okhttp.OkHttpUtils;
import com.kszhy.http.okhttp.builder.GetBuilder;
import com.kszhy.http.okhttp.builder.PostFormBuilder;
import com.kszhy.http.okhttp.callback.Callback;
import com.kszhy.http.okhttp.request.RequestCall;

import org.afinal.simplecache.ACache;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Every request of the app to its backend.
 * <p>
 * The framework comes first: the backend of each build target, the common parameters, the JSON
 * envelope {"errcode":0,"errmsg":"","result":...} and the dispatch of the answer to the callback
 * types of this package, always on the main looper. The request methods follow, one section per
 * area of the app; each builds its call with {@link #get}, {@link #post} or {@link #postJson} and
 * hands it to {@link #send} with the caller's callback.
 */
public class HttpRequestHelper {

    // ---------------------------------------------------------------- framework

    /** Build targets: 0 test, 1 development, 2 pre-release, 3 release, 4 new test. */
    public static final int TARGET_TEST = 0;
    public static final int TARGET_DEV = 1;
    public static final int TARGET_PRE = 2;
    public static final int TARGET_RELEASE = 3;
    public static final int TARGET_NEW_TEST = 4;

    /** The settings file in assets that holds the backend of each build target. */
    public static final String SETTINGS_ASSET = "server.properties";
    /** A system property that, when set, replaces the backend of every build target. */
    public static final String SERVER_PROPERTY = "kaishu.server.url";

    /** Failure codes of answers that carry no errcode. */
    public static final int CODE_NO_NETWORK = -2;
    /**
     * Both codes are negative, so they never match an HTTP status. -1 covers timeouts, I/O errors,
     * a body that is not an envelope and a parse failure; -2 is used when nothing was sent.
     */
    public static final int CODE_NO_ANSWER = -1;
    public static final String MSG_NO_NETWORK = "网络不可用，请检查网络设置";
    public static final String MSG_NO_ANSWER = "网络不给力，请稍后重试";

    /** The play-list model of the favourite stories. */
    public static final String MODEL_FAVORESTORY = "favorestory";

    public static final MediaType MEDIA_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * A parser config of its own, so turning ASM off here does not change fastjson's global config
     * for the rest of the app.
     */
    private static final ParserConfig PARSER = new ParserConfig();
    /**
     * Failures found before sending are posted here, so the reply always runs on the main thread
     * and never inside the caller's send.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Properties sSettings;
    /**
     * -1 means the settings file has not been read yet. getBuildTarget reads it once, and
     * setBuildTarget replaces it.
     */
    private static int sBuildTarget = -1;

    static {
        // as on Android: no generated deserializers (see BeanParseUtil)
        PARSER.setAsmEnable(false);
    }

    public static int getBuildTarget() {
        if (sBuildTarget < 0) {
            // Read from "target.default" of the settings file; without that entry the target is
            // release (3). An entry that is not a number throws NumberFormatException.
            sBuildTarget = Integer.parseInt(settings().getProperty("target.default", String.valueOf(TARGET_RELEASE)).trim());
        }
        return sBuildTarget;
    }

    /**
     * Switches the backend (the debug switcher of the "mine" page); other values are ignored.
     */
    public static void setBuildTarget(int target) {
        // Values outside 0..4 leave the target as it is: 5 changes nothing.
        if (target >= TARGET_TEST && target <= TARGET_NEW_TEST) {
            sBuildTarget = target;
        }
    }

    /**
     * The backend of the current build target, ending with "/".
     */
    public static String getHost() {
        // The system property, when set, wins over every build target and over the debug switcher.
        String host = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(host)) {
            // A target with no entry gives an empty host, which the next line turns into "/".
            host = settings().getProperty("target." + getBuildTarget(), "").trim();
        }
        return host.endsWith("/") ? host : host + "/";
    }

    public static String getH5ShareRequestUrl() {
        return getHost() + "h5/share";
    }

    public static String getH5VipDeatailShareRequestUrl() {
        return getHost() + "h5/vipdetail/share";
    }

    public static String getAPPACTIONPRODUCTINFOURL() {
        return getHost() + "h5/product/info";
    }

    /**
     * Synchronized so that first callers on several threads load the asset only once.
     */
    private static synchronized Properties settings() {
        if (sSettings == null) {
            Properties p = new Properties();
            Context context = KaishuApplication.getContext();
            // Without the application context nothing is loaded. The empty settings are still kept
            // in sSettings, so later calls do not try again.
            if (context != null) {
                try {
                    InputStream in = context.getAssets().open(SETTINGS_ASSET);
                    try {
                        p.load(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    // A missing or unreadable asset is only logged. Every target then has an empty
                    // backend, and target.default falls back to release.
                    LogUtil.e("no " + SETTINGS_ASSET + ": " + e);
                }
            }
            sSettings = p;
        }
        return sSettings;
    }

    /**
     * key, value, key, value... into request parameters; a null value is left out.
     */
    public static Map<String, String> params(Object... keyValues) {
        // Keeps the order of the arguments. sendCached builds its cache key from this map's text,
        // so the order keeps that key stable.
        Map<String, String> map = new LinkedHashMap<>();
        // A trailing key without a value is dropped: params("a", 1, "b") gives {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // A null value leaves the key out instead of sending "null": params("page", 1, "id",
            // null) gives {page=1}.
            if (keyValues[i + 1] != null) {
                map.put(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
            }
        }
        return map;
    }

    /**
     * A GET of path (e.g. "/userservice/user/info") on the current backend. The logged-in user's id
     * goes along as "userid" unless the params carry one.
     */
    public static RequestCall get(String path, Map<String, String> params) {
        // The url and the headers are built at call time, so a switched build target or a new
        // token applies to the next call.
        GetBuilder builder = OkHttpUtils.get().url(url(path)).headers(headers());
        // withUser may put "userid" into the caller's own map, so that map changes too.
        builder.params(withUser(params));
        return builder.build();
    }

    /**
     * A POST of the params as a form.
     */
    public static RequestCall post(String path, Map<String, String> params) {
        PostFormBuilder builder = OkHttpUtils.post().url(url(path)).headers(headers());
        builder.params(withUser(params));
        return builder.build();
    }

    /**
     * A POST of a JSON body (a map or a bean); the user's id goes along in the query string.
     */
    public static RequestCall postJson(String path, Object body) {
        String url = url(path);
        // A JSON body has no form fields, so the user id goes in the query string. A url that
        // already has a query gets "&userid=".
        String userId = KaishuApplication.getMasterUserId();
        if (!TextUtils.isEmpty(userId)) {
            url += (url.contains("?") ? "&" : "?") + "userid=" + userId;
        }
        // A String body is sent as it is. Anything else is written as JSON by fastjson.
        return OkHttpUtils.postString().url(url).headers(headers())
                .content(body instanceof String ? (String) body : JSON.toJSONString(body))
                .mediaType(MEDIA_JSON).build();
    }

    private static String url(String path) {
        // The leading slash is removed because the host ends with one: "/a/b" becomes host +
        // "a/b".
        return getHost() + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        // Read on every call, so the token of a fresh login goes with the next request.
        headers.put("token", TokenUtil.getToken());
        headers.put("deviceid", TokenUtil.getDeviceid());
        headers.put("platform", "android");
        return headers;
    }

    private static Map<String, String> withUser(Map<String, String> params) {
        Map<String, String> map = params == null ? new LinkedHashMap<String, String>() : params;
        String userId = KaishuApplication.getMasterUserId();
        // A "userid" already in the params wins, even when it names another user. Without a login
        // nothing is added.
        if (!map.containsKey("userid") && !TextUtils.isEmpty(userId)) {
            map.put("userid", userId);
        }
        return map;
    }

    /**
     * Sends the call; the reply hears of the answer on the main looper. Without a network nothing
     * is sent, the reply gets CODE_NO_NETWORK and false is returned. A loading dialog that a page
     * showed for this request is dismissed at its end, before the reply hears of it.
     */
    public static boolean send(RequestCall call, final Reply<?> reply) {
        final RequestCall requestCall = call;
        // Taken before the network check so that the no-network path also dismisses the dialog.
        // This request's callbacks hold it until its end.
        final KSAbstractActivity loadingPage = KSAbstractActivity.takeLoadingPage();
        // Without a network nothing is sent. The failure is posted rather than called, so the
        // caller's send returns before the reply runs.
        if (!CommonUtils.isNetworkAvailableNoTip()) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissLoading(loadingPage);
                    reply.fail(CODE_NO_NETWORK, MSG_NO_NETWORK, null);
                    // done follows fail, as onAfter does for a sent request.
                    reply.done();
                }
            });
            // false only here. true below means the call was handed off, not that it succeeded.
            return false;
        }
        call.execute(new Callback<String>() {
            @Override
            public void onBefore(Request request, int id) {
                // Set before start so start can read the request.
                reply.request = request;
                reply.start();
            }

            @Override
            public String parseNetworkResponse(Response response, int id) throws Exception {
                reply.httpCode = response.code();
                // True only when OkHttp answered from its cache without going to the network.
                reply.fromCache = response.networkResponse() == null && response.cacheResponse() != null;
                if (!response.isSuccessful()) {
                    // A non-2xx status is thrown so onError gets the status as the code.
                    throw new HttpCodeException(response.code());
                }
                // Only the text is read here. The envelope is checked later by answer.
                return response.body().string();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e("request failed " + call.request().url() + " " + e);
                dismissLoading(loadingPage);
                // Kept so a reply can tell a canceled call from a failed one.
                reply.call = call;
                // An HTTP status for a non-2xx answer, otherwise CODE_NO_ANSWER. The message is
                // always MSG_NO_ANSWER, whatever the status.
                reply.fail(e instanceof HttpCodeException ? ((HttpCodeException) e).code : CODE_NO_ANSWER, MSG_NO_ANSWER, e);
            }

            @Override
            public void onResponse(String body, int id) {
                // Dismissed before the reply hears of the answer, so a page the reply opens is not
                // covered by the dialog.
                dismissLoading(loadingPage);
                reply.call = requestCall.getCall();
                reply.answer(body);
            }

            @Override
            public void onAfter(int id) {
                // Runs after onError as well as onResponse, so done always ends a sent request.
                reply.done();
            }
        });
        return true;
    }

    private static void dismissLoading(KSAbstractActivity page) {
        if (page != null) {
            page.dismissLoadingDialog();
        }
    }

    /**
     * Sends the call for a callback that reads the raw answer itself; netOk/netError tell first
     * whether it was sent.
     */
    public static boolean send(RequestCall call, final StringCallbackRequestCall callback) {
        // This variant only checks the network and passes OkHttp's callbacks through. The callback
        // may be null, for calls nobody listens to.
        if (!CommonUtils.isNetworkAvailableNoTip()) {
            if (callback != null) {
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.netError();
                    }
                });
            }
            return false;
        }
        if (callback != null) {
            // netOk runs at once on the caller's thread, before the request goes out.
            callback.netOk();
        }
        final RequestCall requestCall = call;
        call.execute(new Callback<String>() {
            @Override
            public void onBefore(Request request, int id) {
                if (callback != null) {
                    callback.onBefore(request, id);
                }
            }

            @Override
            public String parseNetworkResponse(Response response, int id) throws Exception {
                // A non-2xx status is thrown, so the callback's onError gets an HttpCodeException
                // with the status.
                if (!response.isSuccessful()) {
                    throw new HttpCodeException(response.code());
                }
                return response.body().string();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) {
                    callback.onError(call, e, id);
                }
            }

            @Override
            public void onResponse(String body, int id) {
                if (callback != null) {
                    // The raw body, with no envelope check: errcode is the callback's business.
                    callback.onResponse(requestCall, body, id);
                }
            }
        });
        return true;
    }

    /**
     * A non-2xx answer.
     */
    public static class HttpCodeException extends IOException {
        /**
         * An IOException so it can leave parseNetworkResponse and reach onError with its status.
         */
        public final int code;

        public HttpCodeException(int code) {
            super("http " + code);
            this.code = code;
        }
    }

    /**
     * What every callback type of this package is: it reads the envelope of an answer and tells
     * its own methods. T (the type argument of the subclass, or the type set with {@link #as}) is
     * what the answer is parsed into: an envelope bean (PublicUseBean, BaseBean,
     * BaseResponseEntity) from the whole body, anything else from the "result" node; String gets
     * the node's JSON text, Object the node as parsed.
     */
    public abstract static class Reply<T> {

        Type type;
        /** Of the answer being told: the request, the call, its status, whether it came from the cache, its body. */
        Request request;
        Call call;
        int httpCode;
        boolean fromCache;
        String body;

        protected Reply() {
            // The type is read from the subclass once, at construction: an anonymous
            // XMDataCallBack<MasterUser> gives MasterUser, a raw subclass Object.
            type = typeArgument(getClass(), Reply.class, 0);
        }

        /**
         * Parses the answer into this type instead.
         */
        public Reply<T> as(Type type) {
            // Must be set before the answer comes. Returns this so it can be used inline.
            this.type = type;
            return this;
        }

        /** Before the request goes out. */
        void start() {
        }

        /** errcode 0: the answer parsed into the type; body is the whole answer. */
        abstract void ok(T data, String body);

        /**
         * errcode other than 0 (msg is errmsg), a non-2xx status (code is the status),
         * CODE_NO_ANSWER or CODE_NO_NETWORK.
         */
        abstract void fail(int code, String msg, Exception e);

        /** After ok or fail. */
        void done() {
        }

        /** Whether the whole body is the answer, whatever the type (callbacks of raw text). */
        boolean wholeBody() {
            // By default the data comes from the "result" node, or from the whole body for
            // envelope beans.
            return false;
        }

        @SuppressWarnings("unchecked")
        final void answer(String body) {
            this.body = body;
            JSONObject envelope;
            try {
                // A body that is not JSON gives a null envelope instead of an exception.
                envelope = JSON.parseObject(body);
            } catch (Exception e) {
                envelope = null;
            }
            // A null body, or JSON that is not an object, fails as CODE_NO_ANSWER with the body in
            // the exception's message.
            if (envelope == null) {
                fail(CODE_NO_ANSWER, MSG_NO_ANSWER, new IOException("not an envelope: " + body));
                return;
            }
            // getIntValue reads a missing errcode as 0, so an answer without one counts as a
            // success.
            int errcode = envelope.getIntValue("errcode");
            if (errcode != 0) {
                // The message is errmsg as the server sent it, and may be null.
                fail(errcode, envelope.getString("errmsg"), null);
                return;
            }
            T data;
            try {
                // A parse failure becomes CODE_NO_ANSWER instead of an exception from answer.
                data = (T) parse(body, envelope, type, wholeBody());
            } catch (Exception e) {
                LogUtil.e("parse failed " + e);
                fail(CODE_NO_ANSWER, MSG_NO_ANSWER, e);
                return;
            }
            // Runs only after parsing succeeded. An exception thrown by ok is not caught here.
            ok(data, body);
        }
    }

    /**
     * The answer as the given type: see {@link Reply}.
     */
    public static Object parse(String body, JSONObject envelope, Type type, boolean wholeBody) {
        Class<?> raw = rawClass(type);
        // Void callbacks only need success, so nothing is parsed.
        if (raw == Void.class) {
            return null;
        }
        if (wholeBody) {
            // With a whole-body callback a String gets the text unchanged. Any other type is
            // parsed from the whole body.
            return raw == String.class ? body : JSON.parseObject(body, type, PARSER);
        }
        // These beans carry errcode and result themselves, so they are parsed from the whole body.
        if (PublicUseBean.class.isAssignableFrom(raw) || BaseBean.class.isAssignableFrom(raw)
                || BaseResponseEntity.class.isAssignableFrom(raw)) {
            return JSON.parseObject(body, type, PARSER);
        }
        Object result = envelope.get("result");
        // No result gives null whatever the type. Object gets the node as fastjson parsed it: a
        // JSONObject, a JSONArray or a plain value.
        if (raw == Object.class || result == null) {
            return result;
        }
        if (raw == String.class) {
            // A text result stays as it is. An object such as {"a":1} becomes the text {"a":1}.
            return result instanceof String ? result : JSON.toJSONString(result);
        }
        // The node is turned back into text so the full generic type, such as List<Integer>, is
        // used with this helper's parser.
        return JSON.parseObject(JSON.toJSONString(result), type, PARSER);
    }

    static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        // A type variable or a wildcard gives Object, so nothing specific is parsed.
        return Object.class;
    }

    /**
     * The type that a subclass (e.g. an anonymous XMDataCallBack&lt;MasterUser&gt;) gives to the
     * index-th type parameter of base; Object when it stays open.
     */
    static Type typeArgument(Class<?> start, Class<?> base, int index) {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        Class<?> c = start;
        // Walks from the concrete class up to base, carrying what each class's type variables are
        // bound to at that step.
        while (c != null && c != base) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                ParameterizedType p = (ParameterizedType) sup;
                Class<?> supRaw = (Class<?>) p.getRawType();
                TypeVariable<?>[] vars = supRaw.getTypeParameters();
                Type[] args = p.getActualTypeArguments();
                Map<TypeVariable<?>, Type> next = new HashMap<>();
                for (int i = 0; i < vars.length; i++) {
                    // A class may pass on its own variable. With A<X> extends Reply<List<X>> and B
                    // extends A<String>, B gives List<String>.
                    next.put(vars[i], substitute(args[i], bound));
                }
                bound = next;
                c = supRaw;
            } else {
                // A raw superclass binds nothing, so what was carried so far is dropped.
                bound = new HashMap<>();
                c = (Class<?>) sup;
            }
        }
        // Reached only when base is not a superclass of start.
        if (c == null) {
            return Object.class;
        }
        Type t = bound.get(base.getTypeParameters()[index]);
        // A variable still open, as in a generic subclass used without a type argument, gives
        // Object.
        return t == null || t instanceof TypeVariable ? Object.class : t;
    }

    private static Type substitute(Type t, Map<TypeVariable<?>, Type> bound) {
        if (t instanceof TypeVariable) {
            Type b = bound.get(t);
            return b == null ? t : b;
        }
        if (t instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) t;
            // Cloned so the array of the original ParameterizedType stays unchanged.
            Type[] args = p.getActualTypeArguments().clone();
            for (int i = 0; i < args.length; i++) {
                args[i] = substitute(args[i], bound);
            }
            // Rebuilt as fastjson's own type so PARSER reads the substituted arguments.
            return new ParameterizedTypeImpl(args, p.getOwnerType(), p.getRawType());
        }
        return t;
    }

    // ---------------------------------------------------------------- start
    // (the application, the saved login, the download family)

    /**
     * Whether the user has chosen interest tags; result: true/false.
     */
    public static void interestTagIsSet(StringCallbackRequestCall callback) {
        // The result of send is not passed on. A caller learns of no network only through its
        // callback's netError.
        send(get("/userservice/user/interesttag/isset", null), callback);
    }

    public static void loginOut(String userId, StringCallbackRequestCall callback) {
        send(post("/loginservice/loginout", params("userid", userId)), callback);
    }

    /**
     * The user's member info; result: the UserVip fields.
     */
    public static void getVipInfo(String userId, StringCallbackRequestCall callback) {
        send(get("/vip/vipCenter/vipInfo", params("userid", userId)), callback);
    }

    /**
     * Where a story's audio (or video) is downloaded from; result: {"stsInfo":{"audiourl","videourl"}}.
     */
    public static void getSTSInfoForDownload(int storydataId, int voicetype, StringCallbackRequestCall callback) {
        send(get("/storyservice/download/stsinfo", params("storyid", storydataId, "voicetype", voicetype)), callback);
    }

    /**
     * The ids of the user's favourite stories; result: [id, ...].
     */
    public static void userFavorStoryIds(XMDataCallBack<List<Integer>> callback) {
        send(get("/userservice/favorite/storyids", null), callback);
    }

    /**
     * The gift hat the user wears; result: {"giftId","giftImgUrl"}.
     */
    public static void getHatGiftInfo(String userId, XMDataCallBack<JSONObject> callback) {
        send(get("/userservice/gift/hat", params("userid", userId)), callback);
    }

    /**
     * The user's rights; result: the UserRightsData fields.
     */
    public static void getUserRights(String userId, XMDataCallBack<UserRightsData> callback) {
        send(get("/userservice/user/rights", params("userid", userId)), callback);
    }

    /**
     * New rows for the home page's "guess you like" block; the answer is a DayRecommendData.
     */
    public static void cainiLikeList(XMDataCallBack<DayRecommendData> callback) {
        send(get("/homeservice/layout/cainilike", null), callback);
    }

    // ---- mine-login ----
    // (login and logout, the mine tab, the account binding)

    /**
     * Sends a code to the phone, for logging in, binding or verifying it; result:
     * {"responseMessage"}.
     */
    public static void getValidateCode(String mobile, JsonCallBack<CommonResult> callback) {
        send(post("/loginservice/mobile/code", params("mobile", mobile)), callback);
    }

    /**
     * Whether the code is the one last sent to the phone (it is used up); result:
     * {"responseMessage"}.
     */
    public static void checkValidateCode(String mobile, String code, JsonCallBack<CommonResult> callback) {
        send(post("/loginservice/mobile/code/check", params("mobile", mobile, "code", code)), callback);
    }

    /**
     * Logs in with the phone and its code; result: the MasterUser fields with a new token.
     */
    public static void loginByPhone(String mobile, String code, XMDataCallBack<MasterUser> callback) {
        send(post("/loginservice/mobile/login", params("mobile", mobile, "code", code)), callback);
    }

    /**
     * At each start with a saved login: whether this device may still use it. The answer
     * KaishuApplication.DEVICE_LIMITE_CODE (the account has since logged in on more devices than
     * allowed) logs the user off here.
     */
    public static void loginAgain(final RetrofitCallback<Void> callback) {
        // The caller hears only of success. A failure is handled here, and the caller is not told
        // of it.
        send(post("/loginservice/login/again", null), new XMDataCallBack<Void>() {
            @Override
            public void onDataReceived(Void data) {
                callback.onSuccess(null);
            }

            @Override
            public void onRequestError(int statusCode, String rawMessage) {
                // Only while still logged in, so an answer that comes after the user has already
                // left does not log off again or show the message twice.
                if (statusCode == KaishuApplication.DEVICE_LIMITE_CODE && KaishuApplication.isLogined()) {
                    KaishuApplication.logOff();
                    ToastUtil.showMessage(rawMessage);
                }
            }
        });
    }

    /**
     * The logged-in user's profile; result: the MasterUser fields.
     */
    public static void userInfoUpdate(XMDataCallBack<MasterUser> callback) {
        send(get("/userservice/user/info", null), callback);
    }

    /**
     * Saves nickname, sex (1 boy, 0 girl, -1 not set) and birthday (yyyy-MM-dd); result: the
     * MasterUser fields.
     */
    public static void updateUserInfo(String nickname, int sex, String birthday, XMDataCallBack<MasterUser> callback) {
        send(post("/userservice/user/update", params("nickname", nickname, "sex", sex, "birthday", birthday)), callback);
    }

    /**
     * The counts of the mine tab; the answer is a MimeInfo. False when it was not sent (no network).
     */
    public static boolean userIndex(XMDataCallBack<MimeInfo> callback) {
        // Returns send's result: false when no network meant nothing was sent.
        return send(get("/userservice/user/index", null), callback);
    }

    /**
     * The baby's totals on the mine tab; result: the LoginBabyInfo fields.
     */
    public static void getMineBabyAchievement(String userId, XMDataCallBack<LoginBabyInfo> callback) {
        send(get("/userservice/achieve/mine", params("userid", userId)), callback);
    }

    /**
     * The red dots of the mine tab: which message tabs have unread messages, how many coupons are
     * new; result: the MsgReadState fields.
     */
    public static void getMsgReadState(RetrofitCallback<ReddotStateInfo.MsgReadState> callback) {
        send(get("/messageservice/reddot/state", null), callback);
    }

    /**
     * Clears the message badge.
     */
    public static void cancelMsgRedState(XMDataCallBack<Object> callback) {
        send(post("/messageservice/reddot/cancel", null), callback);
    }

    /**
     * Clears the coupon badge.
     */
    public static void cancelCouponState(XMDataCallBack<Object> callback) {
        send(post("/userservice/coupon/reddot/cancel", null), callback);
    }

    /**
     * The messages of a tab (1 replies to the user's comments, 2 notices), newest first.
     */
    public static void getMyMessageList(int type, XMDataCallBack<List<MyMessageItem>> callback) {
        send(get("/messageservice/message/list", params("type", type)), callback);
    }

    /**
     * Redeems an exchange code; result: {"responseMessage"} telling what it gave.
     */
    public static void exchangeCode(String code, JsonCallBack<CommonResult> callback) {
        send(post("/userservice/exchange/code", params("code", code)), callback);
    }

    /**
     * The albums the user made.
     */
    public static void getMyAblumList(XMDataCallBack<List<AblumBean>> callback) {
        send(get("/userservice/user/ablums", null), callback);
    }

    /**
     * The user's invite code.
     */
    public static void getPromotionInfo(XMDataCallBack<PromotionInfo> callback) {
        send(get("/userservice/promotion/info", null), callback);
    }

    /**
     * The user's membership as the mine tab shows it: member name and expiry, no member for others.
     */
    public static void getMemberStatus(XMDataCallBack<MemberStatusResult> callback) {
        send(get("/vip/member/status", null), callback);
    }

    /**
     * The newest version of the app; the answer is a VersionBeanData.
     */
    public static void versionUpdate(RetrofitCallback<VersionBeanData> callback) {
        send(get("/appinitservice/generate/newversion", null), callback);
    }

    public static String getAgreementUrl() {
        return getHost() + "h5/agreement";
    }

    /**
     * After the debug switcher changed the backend: a new device id from it.
     */
    public static void requestInitialize(final XMDataCallBack<XMResponseDesc> callback) {
        send(post("/appinitservice/generate/deviceid", null), new XMDataCallBack<JSONObject>() {
            @Override
            public void onDataReceived(JSONObject data) {
                // Without a result the device id and session code stay as they were. The caller is
                // still told of success.
                if (data != null) {
                    TokenUtil.putDeviceid(data.getString("deviceid"));
                    TokenUtil.putSessioncode(data.getString("sessioncode"));
                }
                // The caller gets an empty XMResponseDesc, not the answer's fields.
                callback.onDataReceived(new XMResponseDesc());
            }

            @Override
            public void onRequestError(int statusCode, String rawMessage) {
                callback.onRequestError(statusCode, rawMessage);
            }
        });
    }

    /**
     * The first-run guide's new-user home content (its layouts).
     */
    public static void getNewUserPageList(String timeZone, long time, KsstoryResponseListener<List<NewUserPageInfo>> listener) {
        send(get("/homeservice/newuser/pagelist", params("timezone", timeZone, "time", time)), listener);
    }

    /**
     * Binds the phone (checked with the code sent to it) to the account; result:
     * {"responseMessage"}.
     */
    public static void bindPhone(String mobile, String code, JsonCallBack<CommonResult> callback) {
        send(post("/userservice/mobile/bind", params("mobile", mobile, "code", code)), callback);
    }

    /**
     * The robot bound to the user; result: its device id, empty when none.
     */
    public static void robotIsBind(XMDataCallBack<String> callback) {
        send(get("/robotservice/robot/isbind", null), callback);
    }

    /**
     * Binds a WeChat account (its openid) to the account.
     */
    public static void registerWeChatInfo(String openId, String unionId, String nickname, String headImgUrl, String gender,
                                          StringCallbackRequestCall callback) {
        send(post("/userservice/wechat/register", params("openid", openId, "unionid", unionId, "nickname", nickname,
                "headimgurl", headImgUrl, "gender", gender)), callback);
    }

    // ---- utils ----

    /**
     * The object store that uploads go to, ending with "/": the "oss" setting of the settings
     * file, else the backend's "oss/".
     */
    public static String getOssHost() {
        // Read from the settings file on every call. A missing or empty "oss" entry falls back to
        // the current backend.
        String host = settings().getProperty("oss", "").trim();
        if (TextUtils.isEmpty(host)) {
            return getHost() + "oss/";
        }
        return host.endsWith("/") ? host : host + "/";
    }

    /**
     * A batch of behaviour points, "logs" being their JSON array; result: how many were taken.
     */
    public static void accesslogs(String logsJson, Reply<Object> callback) {
        send(post("/logservice/accesslogs", params("logs", logsJson)), callback);
    }

    /**
     * Login with an account of another platform ("weixin", "qq", "sina", "huawei"); result: the
     * MasterUser fields with a new token. An account seen for the first time gets a new user.
     */
    public static void loginByThirdParty(String platform, String openId, String unionId, String nickname, String headimgurl,
                                         String gender, String accessToken, XMDataCallBack<com.ks.kaishustory.bean.MasterUser> callback) {
        send(post("/loginservice/thirdlogin", params("platform", platform, "openid", openId, "unionid", unionId,
                "nickname", nickname, "headimgurl", headimgurl, "gender", gender, "accesstoken", accessToken)), callback);
    }

    /**
     * Binds the logged-in user to another WeChat account; fails when that account belongs to
     * another user (errmsg says so).
     */
    public static void modifyWechatBind(String openId, String unionId, String nickname, String headimgurl, String gender,
                                        XMDataCallBack<Object> callback) {
        send(post("/userservice/wechat/modify", params("openid", openId, "unionid", unionId, "nickname", nickname,
                "headimgurl", headimgurl, "gender", gender)), callback);
    }
    // ---- browse ----
    // (album detail, lists of a layout / tag / nav, ranking, radio, one-touch, VIP products, search)

    /**
     * All stories of an album; result: {"total", "content":[story, ...]}.
     */
    public static void getSystemAblumBeanByAblumId(String ablumid, AbstractRequestCallback<com.ks.kaishustory.bean.SystemAblumResult> callback) {
        send(get("/storyservice/ablum/storys", params("ablumid", ablumid)), callback);
    }

    /**
     * Likes (and so collects) an album; result: {}.
     */
    public static void toLikeFreeAblum(String userId, String ablumid, AbstractRequestCallback<com.ks.kaishustory.bean.LikeFreeAblumResult> callback) {
        send(post("/userservice/ablum/like", params("userid", userId, "ablumid", ablumid)), callback);
    }

    public static void toUnLikeFreeAblum(String userId, String ablumid, AbstractRequestCallback<com.ks.kaishustory.bean.LikeFreeAblumResult> callback) {
        send(post("/userservice/ablum/unlike", params("userid", userId, "ablumid", ablumid)), callback);
    }

    /**
     * The user's collected albums; result: [{"id", "type"}, ...] (type 0: album).
     */
    public static void getCollections(String userId, AbstractRequestCallback<List<com.ks.kaishustory.bean.StoryFavoriteResultBean>> callback) {
        send(get("/userservice/collection/ids", params("userid", userId)), callback);
    }

    /**
     * Collects the album, or cancels the collection when it is collected; result: the number of
     * collected albums.
     */
    public static void collectAblum(String userId, String ablumid, boolean collected, int source, String ablumname,
                                    boolean isAblum, HttpRequestCallback<Integer> callback) {
        // "cancel" carries collected: true takes the album out, false collects it.
        send(post("/userservice/collection/ablum", params("userid", userId, "ablumid", ablumid,
                "cancel", collected, "source", source, "ablumname", ablumname)), callback);
    }

    /**
     * Whether the user collected the album; result: {"iscollected"}.
     */
    public static void favoriteAblumState(String ablumId, AbstractRequestCallback<com.ks.kaishustory.bean.StoryFavoritesResultBean> callback) {
        send(get("/userservice/collection/ablum/state", params("ablumid", ablumId)), callback);
    }

    /**
     * A page of the latest stories; result: [story, ...].
     */
    public static void navStoryBeanList(int page, int pageSize, KsstoryResponseListener<List<com.ks.kaishustory.bean.StoryBean>> callback) {
        send(get("/storyservice/story/latest", params("page_no", page, "page_size", pageSize)), callback);
    }

    /**
     * A page of the albums of a home layout block; result: {"layout_relation_list":[album, ...]}.
     */
    public static void layoutStoryAndAblumList(int layoutid, String layouttype, int page, int pageSize,
                                               KsstoryResponseListener<com.ks.kaishustory.bean.LayoutRelationList> callback) {
        send(get("/homeservice/layout/relation", params("layoutid", layoutid, "layouttype", layouttype,
                "page_no", page, "page_size", pageSize)), callback);
    }

    /**
     * A page of the stories and albums of a home layout block; result: {"list":[{"entityName",
     * "storyBean" | "ablumBean"}, ...], "more"}.
     */
    public static void layoutStoryAndAblumList(int layoutid, String layouttype, int page, int pageSize,
                                               Events.OnRecommendStoryAlbumListEventCallBack callback) {
        // Same name and arguments as the overload above. The callback type alone picks this
        // endpoint and StoryAlbumModel items.
        send(get("/homeservice/layout/more", params("layoutid", layoutid, "layouttype", layouttype,
                "page_no", page, "page_size", pageSize)), callback.items(com.ks.kaishustory.bean.StoryAlbumModel.class));
    }

    /**
     * A page of rows of a course-tab layout block; result: {"list":[{"itemType",
     * "storyAlbumModelList":[...]}, ...], "more"}.
     */
    public static void layoutQinziMoreList(int layoutid, String layouttype, int page, int pageSize,
                                           Events.OnRecommendStoryAlbumListEventCallBack callback) {
        // Items of the page are parsed as QinziMultiListGridItem.
        send(get("/homeservice/qinzi/layout/more", params("layoutid", layoutid, "layouttype", layouttype,
                "page_no", page, "page_size", pageSize)), callback.items(com.ks.kaishustory.bean.QinziMultiListGridItem.class));
    }

    /**
     * A page of a tag's stories with its albums; result: {"list":[story, ...], "albumhPage":[album,
     * ...], "sumStoryCount"}.
     */
    public static void tagRecommandStoryAndAblumList(String tagid, int page, int pageSize, StringHttpCallBackListener callback) {
        send(get("/storyservice/tag/storys", params("tagid", tagid, "page_no", page, "page_size", pageSize)), callback);
    }

    /**
     * A page of a tag's albums; result: [album, ...].
     */
    public static void moreAblumStoryList(String tagid, int page, int pageSize, KsstoryResponseListener<List<com.ks.kaishustory.bean.AblumBean>> callback) {
        send(get("/storyservice/tag/ablumlist", params("tagid", tagid, "page_no", page, "page_size", pageSize)), callback);
    }

    /**
     * A page of a tag's albums; result: {"ablumlist":[album, ...], "cancontinued", "page"}.
     */
    public static void moreAblumStoryList(String tagid, int page, int pageSize,
                                          StringHttpResponseHandler<com.ks.kaishustory.bean.TagAblumListEntity> callback) {
        // Same name and arguments as the overload above. The callback type picks this endpoint.
        send(get("/storyservice/tag/ablums", params("tagid", tagid, "page_no", page, "page_size", pageSize)), callback);
    }

    /**
     * A page of a tag's camps; result: {"camplist":[{"product"}, ...], "cancontinued", "page"}.
     */
    public static void moreCampList(String tagid, int page, int pageSize,
                                    StringHttpResponseHandler<com.ks.kaishustory.bean.TagAblumListEntity> callback) {
        send(get("/storyservice/tag/camps", params("tagid", tagid, "page_no", page, "page_size", pageSize)), callback);
    }

    /**
     * A page of the albums whose name has the keyword; result: [album, ...].
     */
    public static void searchMoreAblumStoryList(String keyword, int page, int pageSize,
                                                KsstoryResponseListener<List<com.ks.kaishustory.bean.AblumBean>> callback) {
        send(get("/searchservice/ablums", params("keyword", keyword, "page_no", page, "page_size", pageSize)), callback);
    }

    /**
     * A page of the stories whose name has the keyword; result: {"list":[story, ...], "total",
     * "albumhPage":[album, ...]}.
     */
    public static void storySearch(String keyword, String page, String pageSize,
                                   StringCustomCallBack<com.ks.kaishustory.bean.SearchResultBean> callback) {
        send(get("/searchservice/storys", params("keyword", keyword, "page_no", page, "page_size", pageSize)), callback);
    }

    /**
     * The search word shown in an empty search box; result: the word.
     */
    public static void getSearchKey(RequestBaseSubcriber<String> callback) {
        send(get("/searchservice/defaultkey", null), callback);
    }

    /**
     * The hot search words; result: [word, ...].
     */
    public static void getHotSearchWords(AbstractRequestCallback<List<String>> callback) {
        send(get("/searchservice/hotwords", null), callback);
    }

    /**
     * A page of the paid products; result: {"list":[product, ...], "banners":[...], "page",
     * "canLoadMore"}.
     */
    public static void getVipListData(int page, int pageSize, StringHttpResponseHandler<com.ks.kaishustory.bean.ChargeEntity> callback) {
        send(get("/productservice/vip/list", params("page_no", page, "page_size", pageSize)), callback);
    }

    /**
     * One album the user made, with its stories; the callback gets the AblumBean.
     */
    public static void getUserCreateAblumBeanByAblumId(Context context, String ablumid, RequestCallback callback) {
        // Set before send, so the type is in place when the answer comes.
        callback.as(com.ks.kaishustory.bean.AblumBean.class);
        send(get("/userservice/myablum/detail", params("ablumid", ablumid)), callback);
    }

    /**
     * Saves the stories of an album the user made, in this order (ids joined by ","); result: {}.
     */
    public static void updateUserAblumStorys(String ablumid, String storyids, AbstractRequestCallback<Object> callback) {
        send(post("/userservice/myablum/update", params("ablumid", ablumid, "storyids", storyids)), callback);
    }

    /**
     * Adds a story at the end of an album the user made; result: {}.
     */
    public static void addStoryToUserAblum(String ablumid, int storyid, AbstractRequestCallback<Object> callback) {
        send(post("/userservice/myablum/addstory", params("ablumid", ablumid, "storyid", storyid)), callback);
    }

    /**
     * The radio's time region now; result: {"flag"}: WAKE_UP, SLEEP or FREE.
     */
    public static void getCurrentTimeRegion(KsCallback<com.ks.kaishustory.bean.KsBaseResponse<com.ks.kaishustory.bean.KsTimeRegionResponse>,
            com.ks.kaishustory.bean.KsTimeRegionResponse> callback) {
        send(get("/radioservice/timeregion", null), callback);
    }

    /**
     * One radio channel (WAKE_UP, FREE, SLEEP); result: the BroadcastingChannelBean fields.
     */
    public static void getBroadcastingChannel(String channel, AbstractRequestCallback<com.ks.kaishustory.bean.BroadcastingChannelBean> callback) {
        send(get("/radioservice/channel", params("channel", channel)), callback);
    }

    /**
     * Six random albums and stories for the one-touch page; result: {"random":[{"type",
     * "ablumvalue" | "storyvalue"}, ...]}.
     */
    public static void ablumRandom(JsonResponseCallback<com.ks.kaishustory.bean.MoyiMoBean> callback) {
        send(get("/storyservice/onetouch/random", null), callback);
    }

    /**
     * The tip voices of the one-touch page; result: [url, ...].
     */
    public static void requestOneTouchTips(JsonResponseCallback<List<String>> callback) {
        send(get("/storyservice/onetouch/tips", null), callback);
    }

    /**
     * A page of a ranking (0 most played, 1 most played paid stories); result: {"list":[story,
     * ...], "more"}.
     */
    public static void getRankList(int rankType, int page, int pageSize, Events.OnRecommendStoryAlbumListEventCallBack callback) {
        // Items of the page are parsed as StoryBean.
        send(get("/storyservice/rank", params("type", rankType, "page_no", page, "page_size", pageSize)),
                callback.items(com.ks.kaishustory.bean.StoryBean.class));
    }

    // ---------------------------------------------------------------- story tab
    // (the home story page, its popups, the baby achievements)

    /** Which offline cache (NetCacheUtils) a good answer is kept in. */
    private static final int OFFLINE_AD_LIST = 1;
    private static final int OFFLINE_NAV_LIST = 2;
    private static final int OFFLINE_DAY_RECOMMEND = 3;

    /**
     * The page's callback, after the body of an answer with errcode 0 is kept as the offline
     * cache the page falls back to when a later request fails.
     */
    private static SimpleJsonRequest.SimpleRequestCallback keepOffline(final int cache, final Type type,
                                                                       final SimpleJsonRequest.SimpleRequestCallback page) {
        // Wraps the page's callback. send sees the wrapper, which fills its own request, call and
        // body fields.
        SimpleJsonRequest.SimpleRequestCallback reply = new SimpleJsonRequest.SimpleRequestCallback() {
            @Override
            public void onResponse(Object object) {
                // Only an answer parsed into a PublicUseBean with errcode 0 is kept. The page is
                // told in every case.
                if (object instanceof PublicUseBean && ((PublicUseBean) object).errcode == 0) {
                    if (cache == OFFLINE_AD_LIST) {
                        // body is the wrapper's own field, set by answer before onResponse, and it
                        // holds the whole answer text.
                        com.ks.kaishustory.utils.NetCacheUtils.adListCache(body);
                    } else if (cache == OFFLINE_NAV_LIST) {
                        com.ks.kaishustory.utils.NetCacheUtils.getHomeVipListCache(body);
                    } else {
                        com.ks.kaishustory.utils.NetCacheUtils.dayRecommendCache(body);
                    }
                }
                page.onResponse(object);
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {
                page.onError(error);
            }
        };
        // The type is set on the wrapper, since it is the wrapper that parses the answer.
        reply.as(type);
        return reply;
    }

    /**
     * The banners of the story tab; the answer is an AdBannerListData. False when not sent.
     */
    public static boolean adList(SimpleJsonRequest.SimpleRequestCallback callback) {
        return send(get("/homeservice/ad/list", null),
                keepOffline(OFFLINE_AD_LIST, com.ks.kaishustory.bean.AdBannerListData.class, callback));
    }

    /**
     * The nav buttons of the story tab; the answer is a HomeButtonItemData.
     */
    public static boolean getHomeStoryNavList(SimpleJsonRequest.SimpleRequestCallback callback) {
        return send(get("/homeservice/nav/list", null),
                keepOffline(OFFLINE_NAV_LIST, com.ks.kaishustory.bean.HomeButtonItemData.class, callback));
    }

    /**
     * The first page of the story tab's layouts; the answer is a DayRecommendData.
     */
    public static boolean homeFixableLayout(SimpleJsonRequest.SimpleRequestCallback callback) {
        return send(get("/homeservice/layout/list", null),
                keepOffline(OFFLINE_DAY_RECOMMEND, DayRecommendData.class, callback));
    }

    /**
     * A further page (from 1) of the story tab's layouts, after layoutid when it is positive.
     */
    public static boolean homeFixableLayoutNextPage(int page, int pageSize, int layoutid, SimpleJsonRequest.SimpleRequestCallback callback) {
        // Set on the caller's callback before send, so the answer is parsed as DayRecommendData.
        // These pages are not kept offline.
        callback.as(DayRecommendData.class);
        return send(get("/homeservice/layout/list", params("page_no", page, "page_size", pageSize, "layoutid", layoutid)), callback);
    }

    /**
     * The UFO entry; the answer is a UFODataBean.
     */
    public static void getUFOInfo(SimpleJsonRequest.SimpleRequestCallback callback) {
        callback.as(com.ks.kaishustory.bean.UFODataBean.class);
        send(get("/homeservice/ufo/info", null), callback);
    }

    /**
     * Today's popup ad; the answer is a HomeAdverDataBean (no result when there is none).
     */
    public static void homeAdverPopup(SimpleJsonRequest.SimpleRequestCallback callback) {
        callback.as(com.ks.kaishustory.bean.HomeAdverDataBean.class);
        send(get("/homeservice/adver/popup", null), callback);
    }

    /**
     * The new user's first gift, given once; the answer is a StoryFirstGitfBean.
     */
    public static void getKaishuFirstGift(SimpleJsonRequest.SimpleRequestCallback callback) {
        callback.as(com.ks.kaishustory.bean.StoryFirstGitfBean.class);
        send(post("/userservice/give/obtain", null), callback);
    }

    /**
     * The baby achievements of the user (the home card); the answer is a BabyAchiDetailBean.
     */
    public static void getBabyAchievementDetails(String userId, SimpleJsonRequest.SimpleRequestCallback callback) {
        callback.as(com.ks.kaishustory.bean.babyachi.BabyAchiDetailBean.class);
        // This endpoint takes "userId". withUser looks for "userid", so it adds that as well.
        send(get("/userservice/achieve/page", params("userId", userId)), callback);
    }

    /**
     * The baby achievements of the user (their screen), through the cached Retrofit repository.
     */
    public static void getBabyAchievementDetails(String userId, com.ks.kaishustory.listener.IModelResultListener<com.ks.kaishustory.bean.babyachi.BabyAchiDetailBean> listener) {
        // Goes through the Retrofit repository, not send, so none of send's network check or
        // loading dialog handling applies.
        com.ks.kaishustory.network.Repository.getInstance().getBabyAchievementDetails(userId, listener);
    }

    /**
     * The stories a new user hears first; the answer is a StoryBeanListData.
     */
    public static void getNewUserPageList(String timeZone, long time, SimpleJsonRequest.SimpleRequestCallback callback) {
        callback.as(com.ks.kaishustory.bean.StoryBeanListData.class);
        send(get("/homeservice/newuser/storylist", params("timezone", timeZone, "time", time)), callback);
    }

    /**
     * The stories of a product (the album the home page asks about before showing it).
     */
    public static void getProductDetailList(int productId, SimpleJsonRequest.SimpleRequestCallback callback) {
        // Nothing is kept offline here, unlike the overload that takes a RequestCallBack.
        send(get("/productservice/product/detaillist", params("productid", productId)), callback);
    }

    // ---- course ----
    // (the course tab: its banners, nav buttons and pages of layouts; good answers kept offline)

    /**
     * The course tab's banners; result: {"list":[banner, ...]}. A non-empty list is kept in the
     * offline cache.
     */
    public static boolean admmwkList(final NetConnectCallBack<com.ks.kaishustory.bean.AdBannerListData> callback) {
        return send(get("/homeservice/mmwk/banners", null), new NetConnectCallBack<com.ks.kaishustory.bean.AdBannerListData>() {
            @Override
            public void onSuccess(com.ks.kaishustory.bean.AdBannerListData result) {
                // Only a non-empty list is kept, so an empty answer never replaces the offline
                // copy. The caller is told either way.
                if (result != null && result.result != null && result.result.list != null && !result.result.list.isEmpty()) {
                    // body is the wrapper's own field, set by answer before onSuccess.
                    com.ks.kaishustory.utils.NetCacheUtils.mmwkBannerCache(body);
                }
                callback.onSuccess(result);
            }

            @Override
            public void onNetWorkError(Call call, Exception e) {
                callback.onNetWorkError(call, e);
            }
        });
    }

    /**
     * The course tab's nav buttons; result: {"list":[button, ...]}. A non-empty list is kept in
     * the offline cache.
     */
    public static boolean getHomeQinziNavList(final NetConnectCallBack<com.ks.kaishustory.bean.HomeButtonItemData> callback) {
        return send(get("/homeservice/mmwk/navs", null), new NetConnectCallBack<com.ks.kaishustory.bean.HomeButtonItemData>() {
            @Override
            public void onSuccess(com.ks.kaishustory.bean.HomeButtonItemData result) {
                // Only a non-empty list is kept, so an empty answer leaves the offline copy as it
                // was.
                if (result != null && result.result != null && result.result.getList() != null && !result.result.getList().isEmpty()) {
                    com.ks.kaishustory.utils.NetCacheUtils.mmwkNavCache(body);
                }
                callback.onSuccess(result);
            }

            @Override
            public void onNetWorkError(Call call, Exception e) {
                callback.onNetWorkError(call, e);
            }
        });
    }

    /**
     * The first page of the course tab's layout groups; result: {"layoutid", "layout" (of the
     * page's last group, the cursor of the next page), "list":[group, ...]}. A page with groups is
     * kept in the offline cache.
     */
    public static boolean mmwkLayoutList(int page, int pageSize, final NetConnectCallBack<com.ks.kaishustory.bean.MmkwLayoutListData> callback) {
        return send(get("/homeservice/mmwk/layouts", params("page_no", page, "page_size", pageSize)), new NetConnectCallBack<com.ks.kaishustory.bean.MmkwLayoutListData>() {
            @Override
            public void onSuccess(com.ks.kaishustory.bean.MmkwLayoutListData result) {
                // Only a page with groups is kept, so an empty page never replaces the offline
                // copy.
                if (result != null && result.result != null && result.result.list != null && !result.result.list.isEmpty()) {
                    com.ks.kaishustory.utils.NetCacheUtils.mmwkLayoutCache(body);
                }
                callback.onSuccess(result);
            }

            @Override
            public void onNetWorkError(Call call, Exception e) {
                callback.onNetWorkError(call, e);
            }
        });
    }

    /**
     * The page of layout groups after the group lastLayoutId (the cursor of the page before);
     * result as mmwkLayoutList, with an empty list after the last group.
     */
    public static boolean mmwkLayoutListNextPage(int page, int pageSize, int lastLayoutId, NetConnectCallBack<com.ks.kaishustory.bean.MmkwLayoutListData> callback) {
        // Further pages go straight to the caller and are not kept offline.
        return send(get("/homeservice/mmwk/layouts", params("page_no", page, "page_size", pageSize, "layoutid", lastLayoutId)), callback);
    }

    // ---- collect-download ----
    // (my favourites: counts, lists and removal)

    /**
     * The answer's whole body, isNew true. When the request fails, the last good answer to the
     * same request (same page, same user) is given instead with isNew false; with none, onError.
     */
    public abstract static class RequestCallBack extends Reply<String> {

        /** A failed request: the errcode (or HTTP status, CODE_NO_ANSWER, CODE_NO_NETWORK) and message. */
        public static class CallException extends Exception {
            public final int code;

            public CallException(int code, String msg) {
                super(msg);
                this.code = code;
            }
        }

        /**
         * Set only by sendCached. Null means no cache: failures go to onError.
         */
        String cacheKey;

        public abstract void onSuccess(String response, boolean isNew);

        public abstract void onError(CallException e);

        public abstract void onCancel();

        @Override
        boolean wholeBody() {
            // The callback gets the whole answer text.
            return true;
        }

        @Override
        void ok(String data, String body) {
            if (cacheKey != null) {
                // The whole body is kept under the key, so a later failed request with the same
                // key can use it.
                ACache.getACache(KaishuApplication.getContext()).put(cacheKey, body);
            }
            onSuccess(body, true);
        }

        @Override
        void fail(int code, String msg, Exception e) {
            // A canceled call ends in onCancel alone, with no cache and no error. call is null
            // when there was no network, so that case goes on to the cache.
            if (call != null && call.isCanceled()) {
                onCancel();
                return;
            }
            String cached = cacheKey == null ? null : ACache.getACache(KaishuApplication.getContext()).getAsString(cacheKey);
            // An empty cached text counts as none.
            if (!TextUtils.isEmpty(cached)) {
                onSuccess(cached, false);
            } else {
                onError(new CallException(code, msg));
            }
        }
    }

    private static void sendCached(String path, Map<String, String> params, RequestCallBack callback) {
        // The key holds the path, the params' text and the user id, for example
        // "request:/userservice/favorite/count?{}@123". It ends with "@null" when logged out. It
        // is built before get() adds "userid" to the map.
        callback.cacheKey = "request:" + path + "?" + params + "@" + KaishuApplication.getMasterUserId();
        send(get(path, params), callback);
    }

    /**
     * How many stories, specials, albums and lessons the user likes; result: FavoriteCountResult.
     */
    public static void favoriteCount(RequestCallBack callback) {
        sendCached("/userservice/favorite/count", params(), callback);
    }

    /** A page (from 1) of the liked stories; result: {"list","more","page_no"}. */
    public static void userFlavorStoryBeanList(Context context, int page, int pageSize, StringBeanCallback callback) {
        // Sent with StringBeanCallback, without a cache, so a failure gets no fallback.
        send(get("/userservice/favorite/story/list", params("page_no", page, "page_size", pageSize)), callback);
    }

    /** A page of the liked lessons (微课). */
    public static void userFlavorMmwkList(Context context, int page, int pageSize, RequestCallBack callback) {
        sendCached("/userservice/favorite/mmwk/list", params("page_no", page, "page_size", pageSize), callback);
    }

    /** A page of the liked albums. */
    public static void favoriteablumList(int page, int pageSize, StringBeanCallback callback) {
        send(get("/userservice/favorite/ablum/list", params("page_no", page, "page_size", pageSize)), callback);
    }

    /** A page of the liked specials (专题). */
    public static void userFlavorSpecialBeanList(Context context, int page, int pageSize, StringBeanCallback callback) {
        send(get("/userservice/favorite/special/list", params("page_no", page, "page_size", pageSize)), callback);
    }

    public static void favoriteStoryCancel(int storyid, RequestCallBack callback) {
        // Sent without a cache key, so a failure always goes to onError.
        send(post("/userservice/favorite/story/cancel", params("storyid", storyid)), callback);
    }

    public static void favoriteAblumCancel(int ablumid, RequestCallBack callback) {
        send(post("/userservice/favorite/ablum/cancel", params("ablumid", ablumid)), callback);
    }

    public static void favoriteSpecialCancel(int specialid, RequestCallBack callback) {
        send(post("/userservice/favorite/special/cancel", params("specialid", specialid)), callback);
    }

    // ---- camps ----
    // (training camps: the camp page, its lessons, clock-in and the posts' comments; the
    // accompany courses)

    /**
     * For a page that reads the whole answer (errcode and result) from the text it is given:
     * the callback's ok gets the whole body.
     */
    private static Reply<String> wholeAnswer(final Reply callback) {
        // The callback is used raw. Whatever its type argument, its ok gets the whole answer text.
        return new Reply<String>() {
            @Override
            boolean wholeBody() {
                return true;
            }

            @SuppressWarnings("unchecked")
            @Override
            void ok(String data, String body) {
                // Both arguments are the whole body, so the page reads errcode and result itself.
                callback.ok(body, body);
            }

            @Override
            void fail(int code, String msg, Exception e) {
                callback.fail(code, msg, e);
            }
        };
    }

    /**
     * The camp page of a product: result {"campProductInfo","hasVideo","campLayoutList",
     * "myCoursedetail"} (the last only for an enrolled user); the page is handed the whole answer.
     */
    public static boolean getTrainingCampDetail(String productId, HttpRequestBase.StringRequestCallBack callback) {
        return send(get("/campservice/camp/detail", params("productid", productId)), wholeAnswer(callback));
    }

    /** The stage's enrolment notice; result {"enrolmentNotice"}. */
    public static void getRuxueNotice(String campId, String stageId, HttpRequestBase.StringRequestCallBack callback) {
        send(get("/campservice/camp/notice", params("campid", campId, "stageid", stageId)), callback);
    }

    /** The opening ceremony of a stage; result {"campCeremony"}. */
    public static void getSchoolEnterDetail(String campId, String stageId, HttpRequestCallBack<com.ks.kaishustory.bean.trainingcamp.SchoolEnterData> callback) {
        send(get("/campservice/camp/ceremony", params("campid", campId, "stageid", stageId)), callback);
    }

    /** A lesson of a camp; result {"courseDetail"}; the page is handed the whole answer. */
    public static void getCourseDetail(String courseId, HttpRequestCallBack callback) {
        send(get("/campservice/course/detail", params("courseid", courseId)), wholeAnswer(callback));
    }

    /** The lessons of the stage that may be downloaded, the lesson's first; result [{"courseId","storyName","videoUrl"}]. */
    public static void getCourseDownloadList(String courseId, HttpRequestCallBack callback) {
        send(get("/campservice/course/downloadlist", params("courseid", courseId)), wholeAnswer(callback));
    }

    /** How far (percent) the user watched the lesson; result {"courseProcess"}. */
    public static void updateCourseProgress(String courseId, String stageId, int progress, HttpRequestCallBack callback) {
        send(post("/campservice/course/progress", params("courseid", courseId, "stageid", stageId, "progress", progress)), callback);
    }

    /**
     * The address to play a lesson (voicetype 6), a course (7) or a course section (100) with its
     * token; result {"url","token","episodeId"}. A callback of no type is handed the whole answer.
     */
    public static void getMtstokenForPlay(long storyId, int voicetype, Reply<?> callback) {
        RequestCall call = get("/storyservice/play/token", params("storyid", storyId, "voicetype", voicetype));
        // Only an HttpRequestCallBack whose type stayed Object gets the whole answer. Every other
        // callback gets the parsed result node.
        send(call, callback instanceof HttpRequestCallBack && callback.type == Object.class ? wholeAnswer(callback) : callback);
    }

    /**
     * A page of the posts of a camp content (contentType 1 discussion, 2 clock-in of a stage, 3
     * homework of a lesson; showType 0 all, 1 only mine, 2 my homework of the stage), the post
     * commentId first when given; result {"pageinfo","currentInfo"}.
     */
    public static boolean getCommonList(String contentId, String contentType, int showType, int pageNo, int pageSize,
                                        String commentId, StringRequestListener callback) {
        return send(get("/campservice/comment/list", params("contentid", contentId, "contenttype", contentType,
                "showtype", showType, "page_no", pageNo, "page_size", pageSize, "commentid", commentId)), callback);
    }

    /** A reply to a post or a comment (commentType 1: a review of the post); result: the new id. */
    public static void addCampCommentReplay(com.ks.kaishustory.bean.trainingcamp.CampCommentMsgItem item, StringRequestListener callback) {
        send(post("/campservice/comment/reply", params("commentid", item.commentId, "replyid", item.replyId,
                "commenttype", item.commentType, "comment", item.comment, "voiceurl", item.voiceUrl,
                "voiceseconds", item.voiceSeconds)), callback);
    }

    /** Deletes the user's own reply; result: the reply's id. */
    public static void deleteCampCommentReply(int commentId, int replyId, StringRequestListener callback) {
        send(post("/campservice/comment/reply/delete", params("commentid", commentId, "replyid", replyId)), callback);
    }

    /** A post of the user on the clock-in of a stage; result: the post. */
    public static void toAddCommentClockin(String content, String stageId, StringRequestListener callback) {
        send(post("/campservice/comment/add", params("contentid", stageId, "contenttype", 2, "comment", content)), callback);
    }

    /** A homework post of the user on a lesson; result: the post. */
    public static void addCampHomework(String content, String courseId, StringRequestListener callback) {
        send(post("/campservice/comment/add", params("contentid", courseId, "contenttype", 3, "comment", content)), callback);
    }

    /** For the teachers: how many clocked in today and how much homework came in; result {"campTitle","signCount","homeworkCount"}. */
    public static void getCampSummary(String campId, HttpRequestCallBack<JSONObject> callback) {
        send(get("/campservice/camp/summary", params("campid", campId)), callback);
    }

    /** Today's clock-in of the stage; result {"campSignConf"}. */
    public static void queryTodayClockInInfo(String campId, String stageId, HttpRequestListener callback) {
        send(get("/campservice/sign/today", params("campid", campId, "stageid", stageId)), callback);
    }

    /** The header of a stage's clock-in (type 1) or discussion; result {"signOrDicussHeaderInfo"}. */
    public static void getSignordiscussHeader(String campId, String stageId, int type, HttpRequestListener callback) {
        send(get("/campservice/sign/header", params("campid", campId, "stageid", stageId, "type", type)), callback);
    }

    /** Clocks the user in on the stage today (once a day, in the stage's hours); result: the clock-in post. */
    public static void campClockIn(long stageId, HttpRequestCallBack<com.ks.kaishustory.bean.trainingcamp.CampCommentItemData> callback) {
        send(post("/campservice/sign/add", params("stageid", stageId)), callback);
    }

    /** The product a course (story) is sold in, as the user sees it; result: the product. */
    public static RequestCall getProductInfoByStoryId(int storyId, AbstractHttpCallBack<com.ks.kaishustory.bean.CommonProductsResult> callback) {
        RequestCall call = get("/courseservice/course/product", params("storyid", storyId));
        // Returned so the caller can cancel the request.
        send(call, callback);
        return call;
    }

    /** A course with its layouts (layout 2: the sections); result {"storyinfo","layoutList"}. */
    public static RequestCall getCourseDetailRequest(int storyId, AbstractHttpCallBack<com.ks.kaishustory.bean.accompany.MultiCourseResult> callback) {
        RequestCall call = get("/courseservice/course/detail", params("storyid", storyId));
        send(call, callback);
        return call;
    }

    /** A page of a course's comments, newest first (sort 1); result {"list","total","more"}. */
    public static RequestCall ksAccomCourseCommentList(int storyId, String lastCommentId, String page, String pageSize, String sort,
                                                       AbstractHttpCallBack<com.ks.kaishustory.bean.CommentMsgResult> callback) {
        RequestCall call = get("/courseservice/comment/list", params("storyid", storyId, "lastid", lastCommentId,
                "page_no", page, "page_size", pageSize, "sort", sort));
        send(call, callback);
        return call;
    }

    /** How far (percent) the user watched the course or its section; result {"errno":1} when kept. */
    public static void updateStoryCourseProgress(int storyId, long selectionId, int progress, AbstractHttpCallBack<com.ks.kaishustory.bean.CommResult> callback) {
        send(post("/courseservice/course/progress", params("storyid", storyId, "selectionid", selectionId, "progress", progress)), callback);
    }

    // ---- coupons-orders ----
    // (coupons, gift cards and their shop, orders, bought content and its stories kept for offline use)

    /**
     * How many coupons the user can use and how many no longer; result: {"availableCount",
     * "notavailableCount"} as text.
     */
    public static void getMyCouponCount(SimpleCallback<com.ks.kaishustory.bean.TabCountBean> callback) {
        send(get("/userservice/coupon/count", null), callback);
    }

    /**
     * A page of the user's coupons, usable (not used, not expired) or not; result: [coupon, ...].
     */
    public static void getMyCouponList(boolean usable, int page, int pageSize, XMDataCallBack<List<com.ks.kaishustory.bean.MyCouponItem>> callback) {
        send(get("/userservice/coupon/mine", params("usable", usable, "page_no", page, "page_size", pageSize)), callback);
    }

    /**
     * A page of the gift cards the user bought; result: {"lpCards":[card, ...]}, none past the last.
     */
    public static void getMyLipinList(int page, int pageSize, HttpResultCallBack<com.ks.kaishustory.bean.MyLipinKaBeanData> callback) {
        send(get("/giftservice/card/mine", params("page_no", page, "page_size", pageSize)), callback);
    }

    /**
     * Who received the cards of a gift order; the callback gets {"data":{"totalEffectSize",
     * "list":[record, ...]}}.
     */
    public static void getMyLipinLingquRecord(int page, int pageSize, String orderId,
                                              final com.ks.kaishustory.listner.ICallback<com.ks.kaishustory.bean.BaseJsonBean<com.ks.kaishustory.bean.MyLinpinOrderRecordBean>> callback) {
        // The caller's ICallback gets the result wrapped in a BaseJsonBean as its data, and the
        // failure's code and message.
        send(get("/giftservice/card/records", params("orderid", orderId, "page_no", page, "page_size", pageSize)),
                new XMDataCallBack<com.ks.kaishustory.bean.MyLinpinOrderRecordBean>() {
                    @Override
                    public void onDataReceived(com.ks.kaishustory.bean.MyLinpinOrderRecordBean data) {
                        com.ks.kaishustory.bean.BaseJsonBean<com.ks.kaishustory.bean.MyLinpinOrderRecordBean> bean = new com.ks.kaishustory.bean.BaseJsonBean<>();
                        bean.setData(data);
                        callback.onSuccess(bean);
                    }

                    @Override
                    public void onRequestError(int statusCode, String rawMessage) {
                        callback.onFailure(statusCode, rawMessage);
                    }
                });
    }

    /**
     * The categories of the gift-card shop; result: {"lpCategorys":[category, ...]}.
     */
    public static void getLipinShopList(int page, int pageSize, HttpResultCallBack<com.ks.kaishustory.bean.LipinShopListData> callback) {
        send(get("/giftservice/shop/categories", params("page_no", page, "page_size", pageSize)), callback);
    }

    /**
     * A page of the gift cards of a category (1 stories, 2 courses); result: {"lpRows":[card, ...]},
     * none past the last.
     */
    public static void getLipinShopMoreList(int categoryId, int page, int pageSize, HttpResultCallBack<com.ks.kaishustory.bean.LipinShopMoreListData> callback) {
        send(get("/giftservice/shop/cards", params("categoryid", categoryId, "page_no", page, "page_size", pageSize)), callback);
    }

    /**
     * A page of the user's orders, newest first; result: {"paging":{"page", "total_page"},
     * "data":[order, ...]}.
     */
    public static void getMyOrderList(int page, int pageSize, GsonHttpReponseCallback<com.ks.kaishustory.bean.MyOrderBeanData> callback) {
        send(get("/orderservice/order/mine", params("page_no", page, "page_size", pageSize)), callback);
    }

    /**
     * How many story products and courses the user owns; result: {"data":{"story_count",
     * "weike_count"}}.
     */
    public static void getMyBuyedCount(GsonHttpReponseCallback<com.ks.kaishustory.bean.MyBuyedCountBean> callback) {
        send(get("/userservice/mybuy/count", null), callback);
    }

    /**
     * A page of the products the user owns (bought, or received as a gift or by a code), stories
     * or courses; result: [product, ...].
     */
    public static void getMyBuyedList(boolean course, int page, int pageSize, XMDataCallBack<List<com.ks.kaishustory.bean.CommonProductsBean>> callback) {
        // type 2 asks for courses, 1 for story products.
        send(get("/userservice/mybuy/list", params("type", course ? 2 : 1, "page_no", page, "page_size", pageSize)), callback);
    }

    /**
     * The user has seen what is new in the bought content (the story tab's dot goes); the callback
     * may be null.
     */
    public static void mybuyUpdate_userGetit(Reply<Object> callback) {
        // send calls the reply on every path, including no network, so a null callback is replaced
        // by one that does nothing.
        send(post("/userservice/mybuy/update/read", null), callback != null ? callback : new XMDataCallBack<Object>() {
            @Override
            public void onDataReceived(Object data) {
            }
        });
    }

    /** The prefix (before the product id) of the offline copy of a bought product's stories. */
    public static final String PRODUCT_DETAIL_CACHE = "getProductDetailList";

    /**
     * The stories of a bought product, the whole answer; a good one is kept (ACache,
     * PRODUCT_DETAIL_CACHE + product id) for when there is no network.
     */
    public static void getProductDetailList(final int productId, final com.ks.kaishustory.request.RequestCallBack callback) {
        send(get("/productservice/product/detaillist", params("productid", productId)), new com.ks.kaishustory.request.RequestCallBack() {
            @Override
            public void onSuccess(com.ks.kaishustory.request.ResponseEntity responseEntity, boolean unchanged) {
                Context context = KaishuApplication.getContext();
                // Every answer with content is kept. The key is PRODUCT_DETAIL_CACHE plus the id:
                // product 42 is kept as "getProductDetailList42".
                if (context != null && responseEntity.getContentAsString() != null) {
                    org.afinal.simplecache.ACache.getACache(context).put(PRODUCT_DETAIL_CACHE + productId, responseEntity.getContentAsString());
                }
                // The caller is told after the copy is kept.
                callback.onSuccess(responseEntity, unchanged);
            }

            @Override
            public void onFailure(String error, Throwable cause) {
                callback.onFailure(error, cause);
            }
        });
    }

    // ---- main-tab ----
    // (the home screen: its bottom bar's icons, red dots, push registration, the first play list,
    // liking the playing story)

    /**
     * The bottom bar's icons and text colours set on the server; the answer is a HomeIcons.
     */
    public static void getHomeserviceThemes(RetrofitCallback<com.ks.kaishustory.bean.HomeIcons> callback) {
        send(get("/homeservice/themes", null), callback);
    }

    /**
     * The red dots of the home screen (unread messages and news); only with a login.
     */
    public static void getReddotState(RetrofitCallback<BaseResponseEntity<com.ks.kaishustory.bean.RedDotState>> callback) {
        send(get("/messageservice/reddot/home", null), callback);
    }

    /**
     * Registers this device (its id goes in the headers) for push messages.
     */
    public static void jpushIMEIRecord(RetrofitCallback<BaseResponseEntity<com.ks.kaishustory.bean.JpushAddressBean>> callback) {
        send(post("/pushservice/device/register", null), callback);
    }

    /**
     * The new-user albums with their stories, for the play bar when nothing was played yet.
     */
    public static void getNewUserPageList(String timeZone, long time,
                                          RetrofitCallback<BaseResponseEntity<List<com.ks.kaishustory.bean.StoryAblumInfoBean>>> callback) {
        send(get("/homeservice/newuser/ablumlist", params("timezone", timeZone, "time", time)), callback);
    }

    /**
     * Likes a story; result: {"state":1}.
     */
    public static void favoriteStory(int storyid, RetrofitCallback<BaseResponseEntity<com.ks.kaishustory.bean.FavorState>> callback) {
        send(post("/userservice/favorite/story", params("storyid", storyid)), callback);
    }

    /**
     * Takes a story out of the liked ones; result: {"state":0}.
     */
    public static void favoriteStoryCancel(int storyid, RetrofitCallback<BaseResponseEntity<com.ks.kaishustory.bean.FavorState>> callback) {
        send(post("/userservice/favorite/story/cancel", params("storyid", storyid)), callback);
    }

    // ---- products ----
    // (a product's detail and stories, liked products, coupons, gifts, K coins, member cards,
    // orders and their payment, shipping addresses)

    /**
     * A product's detail; the answer is read whole: {"code":"0", "result":{"info":product,
     * "childproductinfo":{"list":[product, ...], "totalstorycount"}, "adlist":[banner, ...]}}.
     */
    public static void getProductDetail(int productId, JsonCallbackWrap<com.ks.kaishustory.bean.NewProductDetailBean> callback) {
        send(get("/productservice/product/detail", params("productid", productId)), whole(callback));
    }

    /**
     * The stories (or lessons) of a product; result: {"list":[story, ...]}, each with alreadybuy,
     * auditiduration and, where the user may play it, voiceurl.
     */
    public static void getProductDetailList(int productId, JsonCallbackWrap<com.ks.kaishustory.bean.StoryListBean> callback) {
        // Parsed from the result node, unlike getProductDetail which reads the whole answer.
        send(get("/productservice/product/detaillist", params("productid", productId)), callback);
    }

    /**
     * The products the user liked; the answer is read whole: {"code":"0", "result":{"list":[product, ...]}}.
     */
    public static void getCollections(String userId, JsonCallbackWrap<com.ks.kaishustory.bean.CollectionsBean> callback) {
        send(get("/userservice/product/collections", params("userid", userId)), whole(callback));
    }

    /**
     * The ids of the products the user liked; result: {"productids":["9002", ...]}.
     */
    public static void getProductLikeIds(String userId, HttpResultListener<com.ks.kaishustory.bean.CollectionsInfoBean> callback) {
        send(get("/userservice/product/likeids", params("userid", userId)), callback);
    }

    public static void toLikeProduct(String userId, String productId, JsonCallbackWrap<com.ks.kaishustory.bean.NormalRespose> callback) {
        send(post("/userservice/product/like", params("userid", userId, "productid", productId)), callback);
    }

    public static void toUnLikeProduct(String userId, String productId, JsonCallbackWrap<com.ks.kaishustory.bean.NormalRespose> callback) {
        send(post("/userservice/product/unlike", params("userid", userId, "productid", productId)), callback);
    }

    /**
     * The user's coupons that the product takes; result: [{"couponid", "couponprice"}, ...].
     */
    public static void getProductCouponList(int productId, HttpResultListener<List<com.ks.kaishustory.bean.MyCouponItem>> callback) {
        send(get("/productservice/coupon/list", params("productid", productId)), callback);
    }

    /**
     * The product to give and its default message; result: {"productname", "contenttype",
     * "storycount", "realityprice", "message"}.
     */
    public static void getGiftInfo(int productId, RequestUiCallBack<com.ks.kaishustory.bean.GiftInfoBean> callback) {
        send(get("/productservice/gift/info", params("productid", productId)), callback);
    }

    /**
     * The user's K-coin balance; result: {"balance", "kbcount"}.
     */
    public static void currencyKBbalance(HttpResultListener<com.ks.kaishustory.bean.CurrencyKBbalanceResponse> callback) {
        send(get("/accountservice/kb/balance", null), callback);
    }

    /**
     * The same balance, for a listener that reads the raw answer.
     */
    public static void currencyKBbalance(com.ks.kaishustory.listener.OnDataListener listener) {
        // Same endpoint as the overload above. The listener gets the raw text.
        send(get("/accountservice/kb/balance", null), raw(listener));
    }

    /**
     * The recharge plans; result: {"list":[{"rechargemoney", "exchangekb"}, ...]}, raw to the listener.
     */
    public static void rechargePlanlist(com.ks.kaishustory.listener.OnDataListener listener) {
        send(get("/accountservice/recharge/plans", null), raw(listener));
    }

    /**
     * The user's paid recharges, newest first; result: [{"orderid", "rechargemoney", "exchangekb",
     * "createtime"}, ...].
     */
    public static void getChargeRecords(HttpResultListener<List<com.ks.kaishustory.bean.ChargeRecordItem>> callback) {
        send(get("/accountservice/charge/records", null), callback);
    }

    /**
     * The member cards on sale; result: [card, ...].
     */
    public static void getMemberCards(HttpResultListener<List<com.ks.kaishustory.bean.vip.MemberCard>> callback) {
        send(get("/vip/vipCenter/cards", null), callback);
    }

    /**
     * Stops the monthly card renewing itself.
     */
    public static void cancelAutoRenew(HttpResultListener<Object> callback) {
        send(post("/vip/vipCenter/autorenew/cancel", null), callback);
    }

    /**
     * Makes an unpaid order (params: type product / gift / recharge / vip, productid, couponid,
     * count, message, money, cardid, addrid, paychannel); result: {"orderid", "price", "paychannel"}.
     */
    public static void createOrder(Map<String, String> orderParams, HttpResultListener<com.ks.kaishustory.bean.PayOrderBean> callback) {
        // The caller's map is sent as the form and gains "userid" when it has none.
        send(post("/orderservice/order/create", orderParams), callback);
    }

    /**
     * Pays the order from the K-coin balance (refused when the balance is short); result:
     * {"orderid", "paid"}.
     */
    public static void payOrderByBalance(String orderId, HttpResultListener<com.ks.kaishustory.bean.PayOrderBean> callback) {
        send(post("/orderservice/order/paybalance", params("orderid", orderId)), callback);
    }

    /**
     * Whether the order is paid; result: {"orderid", "paid"}.
     */
    public static void getOrderStatus(String orderId, HttpResultListener<com.ks.kaishustory.bean.PayOrderBean> callback) {
        send(get("/orderservice/order/status", params("orderid", orderId)), callback);
    }

    /**
     * The user's shipping addresses; the callback gets the MyAddressInfo ({"items":[address, ...]}).
     */
    public static void getDefaultMyAddressInfo(RequestCallback callback) {
        callback.as(com.ks.kaishustory.bean.trainingcamp.MyAddressInfo.class);
        send(get("/userservice/address/list", null), callback);
    }

    /**
     * Saves the address (a new one without addrId); result: {"addrId"}.
     */
    public static void saveMyAddressInfo(com.ks.kaishustory.bean.trainingcamp.MyAddress address, RequestCallback callback) {
        // The bean is sent as JSON, so the user id goes in the query string.
        send(postJson("/userservice/address/save", address), callback);
    }

    /** The callback reads the whole answer (beans with a "code" and "result" of their own). */
    private static <T> Reply<T> whole(final JsonCallbackWrap<T> callback) {
        Reply<T> reply = new Reply<T>() {
            @Override
            boolean wholeBody() {
                return true;
            }

            @Override
            void ok(T data, String body) {
                // send fills only the wrapper's fields, so the ones the callback reads are copied
                // over before it is told.
                callback.request = request;
                callback.fromCache = fromCache;
                callback.ok(data, body);
            }

            @Override
            void fail(int code, String msg, Exception e) {
                callback.call = call;
                callback.fromCache = fromCache;
                callback.fail(code, msg, e);
            }

            @Override
            void done() {
                // Forwarded so the callback's done runs after ok or fail, as it would if it were
                // sent directly.
                callback.done();
            }
        };
        // The callback's type is read when whole() is called, so as() must be used on the callback
        // before this.
        reply.as(callback.type);
        return reply;
    }

    /** The listener gets the raw answer, or the failure's code and cause. */
    private static Reply<String> raw(final com.ks.kaishustory.listener.OnDataListener listener) {
        return new Reply<String>() {
            @Override
            boolean wholeBody() {
                return true;
            }

            @Override
            void ok(String data, String body) {
                // The raw body goes as the first argument. The other two stay null on success.
                listener.onComplete(body, null, null);
            }

            @Override
            void fail(int code, String msg, Exception e) {
                // The exception that stopped the request when there is one, otherwise an
                // HttpException with the code and message.
                listener.onError(code, e != null ? e : new HttpException(code, msg));
            }
        };
    }

    // ---- publish-comments ----
    // (story and special comments: list, text, voice, reply, delete, like; publishing to a course or
    // a camp with the uploaded media; the user's works)

    /**
     * A page (from 1) of a story's (storyType "1") or special's ("2") comments, pinned and
     * boutique ones first; with storyCommentId the page starts with that comment (isCurrentMsg).
     * The answer is {"errcode","errmsg","data":{"commentlist","totalcount","more","storyinfo"}}.
     */
    public static void storyCommentList(String userId, int storyId, String storyCommentId, String page, String pageSize,
                                        String storyType, StringJsonRequstCallback callback) {
        // An empty userId or storyCommentId becomes null and is left out. withUser then adds the
        // logged-in user's id.
        send(get("/commentservice/comment/list", params("userid", TextUtils.isEmpty(userId) ? null : userId,
                "storyid", storyId, "storycommentid", TextUtils.isEmpty(storyCommentId) ? null : storyCommentId,
                "page_no", page, "page_size", pageSize, "storytype", storyType)), callback);
    }

    /** A text comment; data: {"comment"} as stored. An empty text is refused. */
    public static void doCommendText(int storyId, String title, String storyType, String comment, StringJsonRequstCallback callback) {
        send(post("/commentservice/comment/text", params("storyid", storyId, "title", title, "storytype", storyType,
                "comment", comment)), callback);
    }

    /**
     * A voice comment of duration seconds, its file uploaded as the object voiceKey; data:
     * {"comment"}.
     */
    public static void doCommendVoice(int storyId, String title, String voiceKey, int duration, String storyType,
                                      StringJsonRequstCallback callback) {
        send(post("/commentservice/comment/voice", params("storyid", storyId, "title", title, "voicekey", voiceKey,
                "duration", duration, "storytype", storyType)), callback);
    }

    /** item.comment replies to the comment item.storycommentid (to its reply item.replyid when set). */
    public static void replyComment(com.ks.kaishustory.bean.CommentMsgItem item, StringJsonRequstCallback callback) {
        send(post("/commentservice/comment/reply", params("storycommentid", item.storycommentid,
                "replyid", item.replyid > 0 ? item.replyid : null, "comment", item.comment)), callback);
    }

    /** Deletes the user's own reply. */
    public static void deleteCommentReply(int replyId, int storyCommentId, StringJsonRequstCallback callback) {
        send(post("/commentservice/comment/reply/delete", params("replyid", replyId, "storycommentid", storyCommentId)), callback);
    }

    /** Deletes the user's own comment. */
    public static void deleteStoryComment(long storyCommentId, StringJsonRequstCallback callback) {
        send(post("/commentservice/comment/delete", params("storycommentid", storyCommentId)), callback);
    }

    /** Likes (or takes back the like of) a comment; data: {"likecount","islike"}. */
    public static void likeStoryComment(long storyCommentId, boolean like, StringJsonRequstCallback callback) {
        // The boolean is sent as 1 or 0.
        send(post("/commentservice/comment/like", params("storycommentid", storyCommentId, "like", like ? 1 : 0)), callback);
    }

    /**
     * Publishes a comment on a course's story: uploadType 1 text, 2/5 voice, 3/6 photos, 4/7
     * video (the higher with text); the media are already uploaded. result: {"comment"}.
     */
    public static void ksCommitCourseCommentRequest(int storyId, int uploadType, String content,
                                                    List<com.ksjgs.app.libmedia.entity.MediaFile> list, CourseServiceConfig callback) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("storyid", storyId);
        body.put("uploadtype", uploadType);
        body.put("content", content);
        // Always a list. A null media list is sent as [].
        body.put("medias", medias(list));
        send(postJson("/commentservice/course/publish", body), callback);
    }

    /**
     * Publishes to a camp (contentType 1 discuss, 2 punch the clock, 3 homework) with uploadType
     * as for a course; result: {"commentid"}. The call is given back so that it can be canceled.
     */
    public static RequestCall requestAddPublishResult(int guideType, int commentId, long campId, long contentId, long stageId,
                                                      int contentType, int uploadType, String content, String contentName,
                                                      List<com.ksjgs.app.libmedia.entity.MediaFile> list, CampServiceConfig callback) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("guidetype", guideType);
        body.put("commentid", commentId);
        body.put("campid", campId);
        body.put("contentid", contentId);
        body.put("stageid", stageId);
        body.put("contenttype", contentType);
        body.put("uploadtype", uploadType);
        body.put("content", content);
        body.put("contentname", contentName);
        body.put("medias", medias(list));
        // Built before send so the same call can be returned for canceling.
        RequestCall call = postJson("/campservice/comment/publish", body);
        send(call, callback);
        return call;
    }

    private static List<Map<String, Object>> medias(List<com.ksjgs.app.libmedia.entity.MediaFile> list) {
        List<Map<String, Object>> medias = new java.util.ArrayList<>();
        if (list != null) {
            for (com.ksjgs.app.libmedia.entity.MediaFile file : list) {
                Map<String, Object> media = new LinkedHashMap<>();
                media.put("type", file.type);
                media.put("url", file.url);
                media.put("duration", file.duration);
                medias.add(media);
            }
        }
        // Each media is sent as {"type","url","duration"}, in the order given.
        return medias;
    }

    /** A page (from 1, 12 a page) of the user's works; result: [works, ...], each with totalcount. */
    public static void getMyWorksList(int page, KsstoryResponseListener<List<com.ks.kaishustory.bean.bandu.WorksItemData>> callback) {
        // The page size is fixed at 12.
        send(get("/banduservice/works/list", params("page_no", page, "page_size", 12)), callback);
    }

    /** One work; result: the work. */
    public static void getWorksDetail(String worksId, KsstoryResponseListener<com.ks.kaishustory.bean.bandu.WorksItemData> callback) {
        send(get("/banduservice/works/detail", params("worksid", worksId)), callback);
    }

    /** Likes (or takes back the like of) a work; result: the work. */
    public static void likeWorks(String worksId, boolean like, KsstoryResponseListener<com.ks.kaishustory.bean.bandu.WorksItemData> callback) {
        send(post("/banduservice/works/like", params("worksid", worksId, "like", like ? 1 : 0)), callback);
    }

    /** Deletes one of the user's works. */
    public static void deleteWorks(String worksId, KsstoryResponseListener<Object> callback) {
        send(post("/banduservice/works/delete", params("worksid", worksId)), callback);
    }

    // ---- lock-chat-shop ----
    // (the lock screen's favourite star; the shop's sign-in token)

    /**
     * Adds the story to the user's favourites; result: {"state":1}.
     */
    public static void favoriteStory(int storyid, StringCallbackRequestCall callback) {
        send(post("/userservice/favorite/story", params("storyid", storyid)), callback);
    }

    /**
     * Takes the story out of the user's favourites; result: {"state":0}.
     */
    public static void favoriteStoryCancel(int storyid, StringCallbackRequestCall callback) {
        send(post("/userservice/favorite/story/cancel", params("storyid", storyid)), callback);
    }

    /**
     * The shop's token requests whose callers take Retrofit's callbacks; answered on the main looper.
     */
    interface YouzanApi {
        @retrofit2.http.POST("youzan/token/nologin")
        retrofit2.Call<com.youzan.open.basic.YzToken> noLoginToken(@retrofit2.http.HeaderMap Map<String, String> headers);

        @retrofit2.http.POST("youzan/token/loginout")
        retrofit2.Call<com.youzan.open.basic.YzToken> loginOut(@retrofit2.http.HeaderMap Map<String, String> headers);
    }

    private static YouzanApi youzanApi() {
        // Built on every call with the current host, so a switched build target applies. It uses
        // the same OkHttp client as the other requests.
        return new retrofit2.Retrofit.Builder()
                .baseUrl(getHost())
                .client(OkHttpUtils.getInstance().getOkHttpClient())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build()
                .create(YouzanApi.class);
    }

    /**
     * A guest's shop token (the page needs no login); result: {"access_token","cookie_key","cookie_value"}.
     */
    public static void youzanNoLoginTokenState(retrofit2.Callback<com.youzan.open.basic.YzToken> callback) {
        // These requests do not go through get or post, so the headers are passed here and no
        // "userid" is added.
        youzanApi().noLoginToken(headers()).enqueue(callback);
    }

    /**
     * The logged-in user's shop token; result as youzanNoLoginTokenState.
     */
    public static void youzanWithLoginTokenState(ApiCallback<com.youzan.open.basic.YzToken> callback) {
        send(post("/youzan/token/login", null), callback);
    }

    /**
     * Ends the shop sessions of this device.
     */
    public static void youzanLoginOut(retrofit2.Callback<com.youzan.open.basic.YzToken> callback) {
        youzanApi().loginOut(headers()).enqueue(callback);
    }

    // ---- robot ----
    // (the robot's home, its channels, what it plays, binding it to the account; the album and
    // story search of its on-demand page)

    /**
     * The robot home's navigation icons; result: {"list":[{"id","icon"}, ...]}.
     */
    public static void getRobotHomeData(Reply<?> callback) {
        send(get("/robotservice/home/nav", null), callback);
    }

    /**
     * Binds (bind 1) the robot to the account or unbinds it (bind 0); result: the bound device id,
     * empty after unbinding.
     */
    public static void bindRobot(String deviceId, int bind, Reply<?> callback) {
        send(post("/robotservice/robot/bind", params("deviceid", deviceId, "bind", bind)), callback);
    }

    /**
     * A channel of the robot; result: {"id","name","imgUrl","classifyId"}.
     */
    public static void getSingleChannelDetailData(int channelId, Reply<?> callback) {
        send(get("/robotservice/channel/detail", params("channelid", channelId)), callback);
    }

    /**
     * The stories of the channel from where the user is in it (the radio shows the first two);
     * result: [story, ...].
     */
    public static void getNormalChannelListData(int channelId, int page, Reply<?> callback) {
        send(get("/robotservice/channel/stories", params("channelid", channelId, "page_no", page)), callback);
    }

    /**
     * The channel's story list (tab "mine": the user's own list); change "1" moves the user one
     * story on and gives the next two; result: [{"channelId","storyList":[story, ...]}].
     */
    public static void getSleepyChannelListData(int page, int channelId, String tab, String change, Reply<?> callback) {
        send(get("/robotservice/channel/list", params("page_no", page, "channelid", channelId, "tab", tab, "change", change)), callback);
    }

    /**
     * Has the bound robot play the album from the story (0: its first); result:
     * {"data":{"story_id"}}; errmsg "20029" when no robot is bound.
     */
    public static void getAlbumDibblingData(int albumid, int storyid, Reply<?> callback) {
        send(post("/robotservice/dibbling/album", params("albumid", albumid, "storyid", storyid)), callback);
    }

    /**
     * Has the bound robot play the channel from the index (-1: where the user is); result:
     * {"data":{"url"}}, the link the robot plays; errmsg "20029" when no robot is bound.
     */
    public static void getChannelDibblingData(int channelId, int index, String tab, Reply<?> callback) {
        send(post("/robotservice/dibbling/channel", params("channelid", channelId, "index", index, "tab", tab)), callback);
    }

    /**
     * What the robot plays; result: {"coverUrl","articleId","storyId","storyName","tab",
     * "channelId","channelName","albumName","favorite"}.
     */
    public static void getPlayInfo(Reply<?> callback) {
        send(get("/robotservice/player/info", null), asJsonOf(callback));
    }

    /**
     * The stories of the channel the robot plays; result: [{"storyId","storyName","channelId","index"}].
     */
    public static void getChannelPlayList(Reply<?> callback) {
        send(get("/robotservice/player/channellist", null), callback);
    }

    /**
     * The text that goes with a story; result: the text, empty when it has none.
     */
    public static void getAudioDocument(String articleId, Reply<?> callback) {
        send(get("/robotservice/article", params("articleid", articleId)), callback);
    }

    /**
     * The robot's sleep mode; command "1" tells that the robot left it; result: {"status","channelId","storyName"}.
     */
    public static void getSleepyControlData(String deviceId, String storyId, String command, Reply<?> callback) {
        send(get("/robotservice/sleepy/control", params("deviceid", deviceId, "storyid", storyId, "command", command)), callback);
    }

    /**
     * Adds the story to the user's favourites.
     */
    public static void favoriteStory(int storyid, Reply<?> callback) {
        send(post("/userservice/favorite/story", params("storyid", storyid)), callback);
    }

    /**
     * Takes the story out of the user's favourites.
     */
    public static void favoriteStoryCancel(int storyid, Reply<?> callback) {
        send(post("/userservice/favorite/story/cancel", params("storyid", storyid)), callback);
    }

    /**
     * A page of the stories whose name has the keyword, as storySearch.
     */
    public static void storySearch(String keyword, String page, String pageSize, RequestUiCallBack<com.ks.kaishustory.bean.SearchResultBean> callback) {
        send(get("/searchservice/storys", params("keyword", keyword, "page_no", page, "page_size", pageSize)), callback);
    }

    /**
     * A page of the albums whose name has the keyword, as a page object: {"list","page_no","more"}.
     */
    public static void searchMoreAblumStoryList(String keyword, int page, int pageSize, KsRequestCallback<com.google.gson.JsonObject> callback) {
        send(get("/robotservice/search/ablums", params("keyword", keyword, "page_no", page, "page_size", pageSize)), asJsonOf(callback));
    }

    /**
     * Albums recommended for the robot; result: [album, ...].
     */
    public static void getRobotRecommendAblums(Reply<?> callback) {
        send(get("/robotservice/recommend/ablums", null), callback);
    }

    /**
     * The alarms set on the user's robot; result: [{"time","name"}, ...].
     */
    public static void getRobotClocks(Reply<?> callback) {
        send(get("/robotservice/clocks", null), callback);
    }

    /**
     * What the robot can be asked; result: [{"name","desc"}, ...].
     */
    public static void getRobotSkills(Reply<?> callback) {
        send(get("/robotservice/skills", null), callback);
    }

    /**
     * For callbacks that take the result as a JSON object of Gson or org.json: the result is
     * handed over as that object.
     */
    private static Reply<?> asJsonOf(final Reply callback) {
        // Only callbacks typed as Gson's JsonObject or org.json's JSONObject are wrapped. Every
        // other callback is used as it is.
        final Class<?> raw = rawClass(callback.type);
        if (raw != com.google.gson.JsonObject.class && raw != org.json.JSONObject.class) {
            return callback;
        }
        return new Reply<String>() {
            @SuppressWarnings("unchecked")
            @Override
            void ok(String data, String body) {
                Object json;
                try {
                    // The wrapper receives the result node as text and builds the object the
                    // callback asked for. No result gives null.
                    json = data == null ? null : raw == org.json.JSONObject.class ? new org.json.JSONObject(data)
                            : new com.google.gson.JsonParser().parse(data).getAsJsonObject();
                } catch (Exception e) {
                    // A result that is not a JSON object fails as CODE_NO_ANSWER, like a parse
                    // failure in answer.
                    callback.fail(CODE_NO_ANSWER, MSG_NO_ANSWER, e);
                    return;
                }
                callback.ok(json, body);
            }

            @Override
            void fail(int code, String msg, Exception e) {
                callback.fail(code, msg, e);
            }
        }.as(String.class);
    }
}
