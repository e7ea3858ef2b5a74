/*
 * Stand-in (part of the backend stand-in, see BackendServer): the endpoints of the app's utils
 * area: the access log that takes batches of behaviour points, the object store that uploads go
 * to, third-party login and the re-binding of WeChat. Not the real services.
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class UtilsEndpoints {

    /** errcode when the WeChat account belongs to another user */
    public static final int ERR_WECHAT_BOUND = 4090;

    /** Every behaviour point taken, in order. */
    public final List<JSONObject> accessLogs = new CopyOnWriteArrayList<>();
    /** The object store: key to bytes. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private static final Map<BackendServer, UtilsEndpoints> AREAS = new ConcurrentHashMap<>();

    /** This area's state on the server (for tests). */
    public static UtilsEndpoints of(BackendServer server) {
        return AREAS.get(server);
    }

    static void register(final BackendServer server) {
        final UtilsEndpoints area = new UtilsEndpoints();
        AREAS.put(server, area);

        server.on("POST", "/logservice/accesslogs", req -> {
            JSONArray logs = JSON.parseArray(req.param("logs", "[]"));
            for (Object log : logs) {
                area.accessLogs.add((JSONObject) log);
            }
            return logs.size();
        });

        server.onPrefix("PUT", "/oss/", req -> {
            area.objects.put(req.path.substring("/oss/".length()), req.raw.getBody().readByteArray());
            return new BackendServer.Raw(new MockResponse().setResponseCode(200));
        });
        server.onPrefix("GET", "/oss/", req -> {
            byte[] bytes = area.objects.get(req.path.substring("/oss/".length()));
            if (bytes == null) {
                return new BackendServer.Raw(new MockResponse().setResponseCode(404));
            }
            return new BackendServer.Raw(new MockResponse().setBody(new Buffer().write(bytes)));
        });

        server.on("POST", "/loginservice/thirdlogin", req -> {
            String platform = req.param("platform");
            String openId = req.param("openid");
            if (platform == null || openId == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_BAD_REQUEST, "授权信息不全");
            }
            JSONObject user = userByAccount(server, platform, openId);
            if (user == null) {
                user = new JSONObject(true);
                user.put("userid", String.valueOf(20000 + server.state.users.size()));
                user.put("phone", "");
                user.put("nickname", req.param("nickname", "凯叔的小听众"));
                user.put("headimgurl", req.param("headimgurl", ""));
                user.put("sex", req.param("gender", "0"));
                user.put("interestFlag", false);
                user.put(platform + "_openid", openId);
                server.state.users.put(user.getString("userid"), user);
            }
            return StartEndpoints.userView(user, server.state.issueToken(user.getString("userid")));
        });

        server.on("POST", "/userservice/wechat/modify", req -> {
            JSONObject user = req.requireUser();
            String openId = req.param("openid");
            if (openId == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_BAD_REQUEST, "授权信息不全");
            }
            JSONObject owner = userByAccount(server, "weixin", openId);
            if (owner != null && owner != user) {
                throw new BackendServer.ApiError(ERR_WECHAT_BOUND, "该微信已绑定其他账号");
            }
            user.put("weixin_openid", openId);
            return null;
        });
    }

    private static JSONObject userByAccount(BackendServer server, String platform, String openId) {
        for (JSONObject user : server.state.users.values()) {
            if (openId.equals(user.getString(platform + "_openid"))) {
                return user;
            }
        }
        return null;
    }
}
