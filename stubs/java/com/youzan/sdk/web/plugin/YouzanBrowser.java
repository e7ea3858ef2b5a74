package com.youzan.sdk.web.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.web.event.Event;
import com.youzan.sdk.web.event.EventSender;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Youzan SDK's shop browser (com.youzan.sdk.web.plugin): a real WebView with
 * JavaScript on. It loads the URLs it is given, keeps the synced token and sets its cookie for each
 * page it loads, and lets a page send events through
 * {@code window.YouzanJSBridge.doAction(action, jsonData)}: each subscribed Event whose
 * subscribe() names the action is called on the main thread. The shop itself is not reached: pages
 * on its hosts (youzan.com) load from the backend stand-in on this machine, the address in the
 * system property kaishu.server.url (else http://localhost:8080/), same path and query.
 */
public class YouzanBrowser extends WebView implements YouzanClient {

    public static final String JS_BRIDGE = "YouzanJSBridge";

    private final List<Event> mEvents = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private YouzanToken mToken;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public YouzanBrowser(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new JsBridge(), JS_BRIDGE);
    }

    @Override
    public void subscribe(Event event) {
        if (event != null) {
            mEvents.add(event);
        }
    }

    /** 同步 token：记下，写入当前页面的 cookie 并重新加载 */
    @Override
    public void sync(YouzanToken token) {
        mToken = token;
        String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            setTokenCookie(url);
            reload();
        }
    }

    @Override
    public void loadUrl(String url) {
        url = toShopStandIn(url);
        setTokenCookie(url);
        super.loadUrl(url);
    }

    static String toShopStandIn(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || !(host.equals("youzan.com") || host.endsWith(".youzan.com"))) {
            return url;
        }
        String base = System.getProperty("kaishu.server.url", "http://localhost:8080/");
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        String query = uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery();
        return base.replaceAll("/+$", "") + path + query;
    }

    @Override
    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /** 这个替身不打开文件选择，所以没有等待文件的页面 */
    @Override
    public void receiveFile(int requestCode, Intent data) {
    }

    private void setTokenCookie(String url) {
        if (mToken == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(mToken.getCookieKey())) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, mToken.getCookieKey() + "=" + mToken.getCookieValue());
    }

    void dispatch(String action, String data) {
        JSONObject json;
        try {
            json = TextUtils.isEmpty(data) ? new JSONObject() : new JSONObject(data);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        EventSender sender = new EventSender(json);
        for (Event event : new ArrayList<>(mEvents)) {
            if (TextUtils.equals(action, event.subscribe())) {
                event.call(sender);
            }
        }
    }

    private class JsBridge {
        @JavascriptInterface
        public void doAction(final String action, final String data) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(action, data);
                }
            });
        }
    }
}
