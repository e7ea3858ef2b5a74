/*
 * Stand-in for the app's backend server: the lock screen's favourite star (adding a story to the
 * user state's collection favorite_story, which the start's favourite ids and "我喜欢的" read; the
 * removal is CollectEndpoints'), and the shop: the Youzan shop's sign-in tokens and its pages. The
 * Youzan shop is not rebuilt: its pages are served here, on this machine (the Youzan browser
 * stand-in sends the shop's addresses here). A shop session is a cookie the token requests hand
 * out, naming the user (or a guest) and kept per device until the shop logs out. Content:
 * shop-goods.json; the stories from the shared story files.
 */
package standin.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

public class LockChatShopEndpoints {

    /** The cookie of a shop session. */
    public static final String SHOP_COOKIE = "yz_open_session";

    public static void register(final BackendServer server) {
        server.on("POST", "/userservice/favorite/story", req -> {
            JSONObject user = req.requireUser();
            int id = req.intParam("storyid", -1);
            if (server.find("stories.json", "storyid", id) == null && server.find("browse-stories.json", "storyid", id) == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "没有这个故事");
            }
            server.state.collection(user.getString("userid"), CollectEndpoints.STORIES).add(id);
            JSONObject state = new JSONObject(true);
            state.put("state", 1);
            return state;
        });

        // cookie value -> {"userid" (absent for a guest), "deviceid"}
        final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
        server.on("POST", "/youzan/token/nologin", req -> token(sessions, null, req.header("deviceid")));
        server.on("POST", "/youzan/token/login", req ->
                token(sessions, req.requireUser().getString("userid"), req.header("deviceid")));
        // the shop logs out on this device: its sessions end
        server.on("POST", "/youzan/token/loginout", req -> {
            String deviceId = String.valueOf(req.header("deviceid"));
            for (Map.Entry<String, JSONObject> e : sessions.entrySet()) {
                if (deviceId.equals(e.getValue().getString("deviceid"))) {
                    sessions.remove(e.getKey());
                }
            }
            return null;
        });

        server.onPrefix("GET", "/v2/", req -> {
            JSONObject session = sessions.get(String.valueOf(cookie(req.header("Cookie"))));
            JSONObject user = session == null ? null : server.state.user(session.getString("userid"));
            if ("/v2/showcase/homepage".equals(req.path)) {
                return html("商城", homepage(server, user));
            }
            if ("/v2/orders/all".equals(req.path)) {
                return html("我的订单", orders(user));
            }
            return new BackendServer.Raw(new MockResponse().setResponseCode(404).setBody("no page " + req.path));
        });
    }

    private static JSONObject token(Map<String, JSONObject> sessions, String userId, String deviceId) {
        String value = "yz-" + UUID.randomUUID();
        JSONObject session = new JSONObject();
        session.put("userid", userId);
        session.put("deviceid", deviceId);
        sessions.put(value, session);
        JSONObject result = new JSONObject(true);
        result.put("access_token", "at-" + UUID.randomUUID());
        result.put("cookie_key", SHOP_COOKIE);
        result.put("cookie_value", value);
        return result;
    }

    private static String cookie(String header) {
        if (header == null) {
            return null;
        }
        for (String pair : header.split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2 && SHOP_COOKIE.equals(kv[0])) {
                return kv[1];
            }
        }
        return null;
    }

    /** Who is signed in, or a link that asks the app to sign in (the page's login event). */
    private static String signIn(JSONObject user) {
        if (user == null) {
            return "<p><a href=\"javascript:YouzanJSBridge.doAction('login','{}')\">登录</a></p>";
        }
        return "<p>" + esc(user.getString("nickname")) + "</p>";
    }

    private static String homepage(BackendServer server, JSONObject user) {
        StringBuilder body = new StringBuilder(signIn(user)).append("<ul>");
        for (Object o : server.data("shop-goods.json")) {
            JSONObject goods = (JSONObject) o;
            body.append("<li>").append(esc(goods.getString("title"))).append(" ￥")
                    .append(esc(goods.getString("price"))).append("</li>");
        }
        return body.append("</ul>").toString();
    }

    /** The shop's checkout is not rebuilt, so nobody has shop orders here; a guest is asked to sign in. */
    private static String orders(JSONObject user) {
        if (user == null) {
            return signIn(null) + "<script>YouzanJSBridge.doAction('login','{}')</script>";
        }
        return signIn(user) + "<p>暂无订单</p>";
    }

    private static BackendServer.Raw html(String title, String body) {
        return new BackendServer.Raw(new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body>" + body + "</body></html>"));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
