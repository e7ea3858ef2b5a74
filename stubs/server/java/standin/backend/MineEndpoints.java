/*
 * Stand-in for the app's backend server: the endpoints of login (codes sent to a phone, phone
 * login, the device limit), of the "mine" tab (profile, counts, baby
 * achievement, red dots, messages, exchange codes, the user's albums, promotion, member status,
 * the newest version, the agreement page, the avatar upload), of the first-run guide and of the
 * account binding. Content: mine.json (exchange
 * codes, notices and replies, the newest version, the experience page); users in users.json; the
 * stories and minutes heard from the listening records (home-listens.json, as HomeStoryEndpoints).
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class MineEndpoints {

    /** How many devices one account may be logged in on; a login on one more drops the oldest. */
    public static final int MAX_DEVICES = 3;
    public static final int ERR_WRONG_CODE = 4001;
    public static final int ERR_CODE_USED = 4002;
    public static final int ERR_NO_SUCH_CODE = 4003;
    public static final int ERR_PHONE_TAKEN = 4005;
    /** KaishuApplication.DEVICE_LIMITE_CODE */
    public static final int ERR_DEVICE_LIMIT = 4024;

    private static final Map<String, byte[]> AVATARS = new ConcurrentHashMap<>();

    public static void register(final BackendServer server) {
        // ---- login
        server.on("POST", "/loginservice/mobile/code", req -> {
            String phone = phone(req);
            // the "text message": the server's log shows the code
            System.out.println("[backend stand-in] code for " + phone + ": " + server.state.issueLoginCode(phone));
            return message("验证码已发送");
        });
        server.on("POST", "/loginservice/mobile/code/check", req -> {
            checkCode(server, req);
            return message("验证成功");
        });
        server.on("POST", "/loginservice/mobile/login", req -> {
            String phone = phone(req);
            checkCode(server, req);
            JSONObject user = server.state.userByPhone(phone);
            boolean first = user == null;
            if (first) {
                user = newUser(server, "用户" + phone.substring(7));
                user.put("phone", phone);
            }
            return login(server, req, user, first);
        });
        // a saved login at the app's start: refused on a device the account has since been dropped from
        server.on("POST", "/loginservice/login/again", req -> {
            JSONObject user = req.requireUser();
            if (!devices(server, user).contains(device(req))) {
                throw new BackendServer.ApiError(ERR_DEVICE_LIMIT, "您的账号已在其他设备登录，请重新登录");
            }
            server.state.collection(user.getString("userid"), "login_days").add(today());
            return null;
        });

        // ---- the profile and the mine tab
        server.on("POST", "/userservice/user/update", req -> {
            JSONObject user = req.requireUser();
            String nickname = req.param("nickname", "").trim();
            if (nickname.isEmpty()) {
                throw new BackendServer.ApiError(BackendServer.ERR_BAD_REQUEST, "请输入昵称");
            }
            user.put("nickname", nickname);
            user.put("sex", req.param("sex", "-1"));
            user.put("birthday", req.param("birthday", ""));
            return StartEndpoints.userView(user, req.header("token"));
        });
        // the avatar: the uploaded image is kept and the user's headimgurl points at it
        server.on("POST", "/user/headimg/upload", req -> {
            JSONObject user = req.requireUser();
            byte[] image = req.raw.getBody().readByteArray();
            if (image.length == 0) {
                throw new BackendServer.ApiError(BackendServer.ERR_BAD_REQUEST, "图片为空");
            }
            AVATARS.put(user.getString("userid"), image);
            user.put("headimgurl", server.url() + "userservice/headimg/" + user.getString("userid") + ".jpg");
            JSONObject result = new JSONObject();
            result.put("headimgurl", user.getString("headimgurl"));
            return result;
        });
        server.onPrefix("GET", "/userservice/headimg/", req -> {
            String name = req.path.substring(req.path.lastIndexOf('/') + 1);
            byte[] image = AVATARS.get(name.replace(".jpg", ""));
            return new BackendServer.Raw(image == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(image)));
        });
        server.on("GET", "/userservice/user/index", req -> index(server, req.requireUser()));
        server.on("GET", "/userservice/achieve/mine", req -> {
            JSONObject user = req.requireUser();
            // the stories and minutes of the last 30 days, from the listening records
            JSONObject listened = HomeStoryEndpoints.period(server, user.getString("userid"), 0, 30);
            JSONObject info = new JSONObject(true);
            info.put("login_days", server.state.collection(user.getString("userid"), "login_days").size());
            info.put("listened_count", listened.getIntValue("listenStoryCount"));
            info.put("listened_duration", listened.getIntValue("listenMinutes"));
            return info;
        });
        server.on("GET", "/messageservice/reddot/state", req -> {
            JSONObject user = req.requireUser();
            JSONObject state = new JSONObject(true);
            int dynamic = unread(server, user, 1) ? 1 : 0;
            int notice = unread(server, user, 2) ? 1 : 0;
            state.put("showflag", dynamic == 1 || notice == 1 ? 1 : 0);
            state.put("dynamicmsg", dynamic);
            state.put("noticemsg", notice);
            state.put("couponcount", Math.max(0, CouponOrderEndpoints.usableCoupons(server, user) - user.getIntValue("couponSeen")));
            return state;
        });
        server.on("POST", "/messageservice/reddot/cancel", req -> {
            req.requireUser().put("msgReadTime", now());
            return null;
        });
        server.on("POST", "/userservice/coupon/reddot/cancel", req -> {
            JSONObject user = req.requireUser();
            user.put("couponSeen", CouponOrderEndpoints.usableCoupons(server, user));
            return null;
        });
        server.on("GET", "/messageservice/message/list", req -> {
            JSONObject user = req.requireUser();
            int type = req.intParam("type", 1);
            List<JSONObject> list = messages(server, user, type);
            // opening a tab reads it
            user.put(type == 1 ? "dynamicReadTime" : "noticeReadTime", now());
            return list;
        });
        server.on("POST", "/userservice/exchange/code", req -> {
            JSONObject user = req.requireUser();
            String code = req.param("code", "").trim().toUpperCase(Locale.ROOT);
            JSONObject item = null;
            for (Object o : server.data("mine.json")) {
                JSONObject m = (JSONObject) o;
                if ("exchange".equals(m.getString("kind")) && code.equals(m.getString("code"))) {
                    item = m;
                }
            }
            if (item == null) {
                throw new BackendServer.ApiError(ERR_NO_SUCH_CODE, "兑换码无效");
            }
            // a code is good once, for whoever uses it first
            if (!server.state.collection("*", "used_exchange_codes").add(code)) {
                throw new BackendServer.ApiError(ERR_CODE_USED, "兑换码已被使用");
            }
            server.state.collection(user.getString("userid"), "exchanged_product").add(item.getIntValue("productid"));
            return message("兑换成功：" + item.getString("title"));
        });
        server.on("GET", "/userservice/user/ablums", req -> userAlbums(server, req.requireUser()));
        server.on("GET", "/userservice/promotion/info", req -> {
            JSONObject info = new JSONObject(true);
            info.put("inviteCode", "KS" + req.requireUser().getString("userid"));
            return info;
        });
        server.on("GET", "/vip/member/status", req -> {
            JSONObject user = req.requireUser();
            long end = user.getLongValue("vipEnd");
            JSONObject status = new JSONObject(true);
            if (end > System.currentTimeMillis()) {
                JSONObject member = new JSONObject(true);
                member.put("member_name", "凯叔会员");
                status.put("member", member);
                status.put("memSpecalExpire", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(end)));
            }
            return status;
        });
        server.on("GET", "/appinitservice/generate/newversion", req -> {
            JSONObject version = (JSONObject) kind(server, "version").get(0).clone();
            version.remove("kind");
            version.put("downloadurl", server.url() + version.getString("downloadurl"));
            return version;
        });
        // the first-run guide: the new-user layouts of the home page
        server.on("GET", "/homeservice/newuser/pagelist", req -> {
            List<JSONObject> layouts = new ArrayList<>();
            for (Object o : server.data("home-layouts.json")) {
                JSONObject layout = (JSONObject) o;
                if (layout.getBooleanValue("newuser")) {
                    JSONObject page = new JSONObject(true);
                    page.put("layoutid", layout.getIntValue("layoutid"));
                    page.put("title", layout.getString("title"));
                    layouts.add(page);
                }
            }
            return layouts;
        });
        server.on("GET", "/h5/agreement", req -> new BackendServer.Raw(new MockResponse()
                .setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><body><h3>用户协议</h3><p>欢迎使用本应用。</p></body></html>")));

        server.on("GET", "/robotservice/robot/isbind", req -> {
            Set<Object> robots = server.state.collection(req.requireUser().getString("userid"), "robots");
            return robots.isEmpty() ? "" : String.valueOf(robots.iterator().next());
        });

        // ---- binding
        server.on("POST", "/userservice/mobile/bind", req -> {
            JSONObject user = req.requireUser();
            String phone = phone(req);
            checkCode(server, req);
            JSONObject owner = server.state.userByPhone(phone);
            if (owner != null && owner != user) {
                throw new BackendServer.ApiError(ERR_PHONE_TAKEN, "该手机号已绑定其他账号");
            }
            user.put("phone", phone);
            return message("绑定成功");
        });
        server.on("POST", "/userservice/wechat/register", req -> {
            JSONObject user = req.requireUser();
            user.put("weixin_openid", req.param("openid"));
            return null;
        });
    }

    private static JSONObject message(String text) {
        JSONObject result = new JSONObject();
        result.put("responseMessage", text);
        return result;
    }

    /** The mobile parameter: 11 digits starting with 1. */
    private static String phone(BackendServer.Req req) {
        String phone = req.param("mobile", "");
        if (!phone.matches("1\\d{10}")) {
            throw new BackendServer.ApiError(BackendServer.ERR_BAD_REQUEST, "手机号格式不正确");
        }
        return phone;
    }

    private static void checkCode(BackendServer server, BackendServer.Req req) {
        if (!server.state.useLoginCode(req.param("mobile", ""), req.param("code"))) {
            throw new BackendServer.ApiError(ERR_WRONG_CODE, "验证码不正确");
        }
    }

    private static JSONObject newUser(BackendServer server, String nickname) {
        synchronized (server.state.users) {
            int id = 10001;
            for (String userId : server.state.users.keySet()) {
                id = Math.max(id, Integer.parseInt(userId) + 1);
            }
            JSONObject user = new JSONObject(true);
            user.put("userid", String.valueOf(id));
            user.put("nickname", nickname);
            user.put("headimgurl", "");
            user.put("sex", "-1");
            server.state.users.put(user.getString("userid"), user);
            return user;
        }
    }

    private static String device(BackendServer.Req req) {
        String device = req.header("deviceid");
        return device == null ? "" : device;
    }

    /** The devices the account is logged in on, oldest first. */
    private static Set<Object> devices(BackendServer server, JSONObject user) {
        return server.state.collection(user.getString("userid"), "devices");
    }

    private static JSONObject login(BackendServer server, BackendServer.Req req, JSONObject user, boolean first) {
        Set<Object> devices = devices(server, user);
        synchronized (devices) {
            devices.remove(device(req));
            devices.add(device(req));
            Iterator<Object> oldest = devices.iterator();
            while (devices.size() > MAX_DEVICES) {
                oldest.next();
                oldest.remove();
            }
        }
        server.state.collection(user.getString("userid"), "login_days").add(today());
        JSONObject view = StartEndpoints.userView(user, server.state.issueToken(user.getString("userid")));
        view.put("isfirst", first);
        return view;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    private static List<JSONObject> kind(BackendServer server, String kind) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : server.data("mine.json")) {
            if (kind.equals(((JSONObject) o).getString("kind"))) {
                list.add((JSONObject) o);
            }
        }
        return list;
    }

    /** 1: replies to the user's comments, 2: notices; newest first. */
    private static List<JSONObject> messages(BackendServer server, JSONObject user, int type) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : kind(server, type == 1 ? "reply" : "notice")) {
            if (type == 2 || user.getString("userid").equals(m.getString("userid"))) {
                JSONObject item = new JSONObject(true);
                item.put("title", m.getString("title"));
                item.put("content", m.getString("content"));
                item.put("time", m.getString("time"));
                item.put("reply", m.get("reply"));
                item.put("commentid", m.getString("commentid"));
                list.add(item);
            }
        }
        Collections.sort(list, (a, b) -> b.getString("time").compareTo(a.getString("time")));
        return list;
    }

    /** A message newer than the tab was last read (or than the badge was cleared). */
    static boolean unread(BackendServer server, JSONObject user, int type) {
        String read = user.getString(type == 1 ? "dynamicReadTime" : "noticeReadTime");
        String cleared = user.getString("msgReadTime");
        if (cleared != null && (read == null || cleared.compareTo(read) > 0)) {
            read = cleared;
        }
        for (JSONObject m : messages(server, user, type)) {
            if (read == null || m.getString("time").compareTo(read) > 0) {
                return true;
            }
        }
        return false;
    }

    /** The albums the user made: as the album screens keep them on the user, else from the data. */
    private static List<JSONObject> userAlbums(BackendServer server, JSONObject user) {
        List<JSONObject> albums = new ArrayList<>();
        JSONObject kept = user.getJSONObject("myablums");
        List<Object> source = kept != null ? new ArrayList<Object>(kept.values()) : new ArrayList<Object>(server.data("browse-myalbums.json"));
        for (Object o : source) {
            JSONObject a = (JSONObject) o;
            if (!user.getString("userid").equals(a.getString("userid"))) {
                continue;
            }
            JSONArray storyIds = a.getJSONArray("storyids");
            JSONObject album = new JSONObject(true);
            album.put("ablumid", a.getIntValue("ablumid"));
            album.put("ablumname", a.getString("ablumname"));
            album.put("storycount", storyIds == null ? 0 : storyIds.size());
            albums.add(album);
        }
        return albums;
    }

    /** The counts of the mine tab, as MimeInfo reads them: each from what its page lists. */
    private static JSONObject index(BackendServer server, JSONObject user) {
        String userId = user.getString("userid");
        int works = 0;
        for (JSONObject w : CommentsEndpoints.of(server).works) {
            works += userId.equals(w.getString("userid")) ? 1 : 0;
        }
        JSONObject info = new JSONObject(true);
        info.put("uid", userId);
        info.put("product_count", String.valueOf(CouponOrderEndpoints.owned(server, user).size()));
        info.put("favorite_count", String.valueOf(server.state.collection(userId, "favorite_story").size()));
        info.put("ablum_count", String.valueOf(userAlbums(server, user).size()));
        info.put("coupon_count", String.valueOf(CouponOrderEndpoints.usableCoupons(server, user)));
        info.put("works_count", String.valueOf(works));
        info.put("uniso_kb_count", String.valueOf(user.getDoubleValue("kbCount")));
        String phone = user.getString("phone");
        info.put("mobile", phone == null ? "" : phone);
        info.put("wechatbind", user.getString("weixin_openid") == null ? 0 : 1);
        JSONObject experience = kind(server, "experience").get(0);
        JSONObject skip = new JSONObject(true);
        skip.put("linkUrl", server.url() + experience.getString("linkUrl"));
        skip.put("outFlag", experience.getIntValue("outFlag"));
        info.put("skipVo", skip);
        return info;
    }
}
