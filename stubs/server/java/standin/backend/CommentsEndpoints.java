/*
 * Stand-in (part of the backend stand-in, see BackendServer): the endpoints of the app's comments,
 * publishing and works: story, course and special comments (pages, text and voice comments,
 * replies, deleting one's own, likes), what is published to a course or a camp with media already
 * in the object store, and the user's works (read-along recordings). Content: comments.json and
 * works.json, then the requests change it in memory. Not the real service.
 * The comment gate: a story's comments take new comments and replies only when the story is free
 * ("00"), has an audition, or the user has a paid order of its product (a course: free without a
 * product); specials are open.
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

public class CommentsEndpoints {

    public static final int ERR_NOT_BOUGHT = 4301;
    public static final int ERR_EMPTY = 4302;
    public static final int ERR_VOICE_LENGTH = 4303;
    public static final int ERR_NOT_OWNER = 4304;
    /** A story comment's voice: 1 to 60 seconds; a published voice: up to 180 seconds. */
    public static final int MAX_COMMENT_VOICE = 60;
    public static final int MAX_PUBLISH_VOICE = 180;
    public static final int MAX_TEXT = 500;

    /** Every comment, of every story and special. */
    public final List<JSONObject> comments = new CopyOnWriteArrayList<>();
    /** What was published to camps, in order. */
    public final List<JSONObject> campPosts = new CopyOnWriteArrayList<>();
    public final List<JSONObject> works = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(9000);

    private static final Map<BackendServer, CommentsEndpoints> AREAS = new ConcurrentHashMap<>();

    /** This area's state on the server (for tests). */
    public static CommentsEndpoints of(BackendServer server) {
        return AREAS.get(server);
    }

    static void register(final BackendServer server) {
        final CommentsEndpoints area = new CommentsEndpoints();
        AREAS.put(server, area);
        for (Object o : server.data("comments.json")) {
            JSONObject c = copy((JSONObject) o);
            for (String key : new String[]{"likes", "replies", "medias"}) {
                if (c.getJSONArray(key) == null) {
                    c.put(key, new JSONArray());
                }
            }
            area.comments.add(c);
        }
        for (Object o : server.data("works.json")) {
            area.works.add(copy((JSONObject) o));
        }

        server.on("GET", "/commentservice/comment/list", req -> area.list(server, req));
        server.on("POST", "/commentservice/comment/text", req -> {
            JSONObject user = req.requireUser();
            String text = req.param("comment", "").trim();
            checkText(text);
            JSONObject c = area.add(server, user, req.intParam("storyid", 0), req.param("storytype", "1"), 1, text, 0, null);
            return data(server, "comment", area.view(server, user, c));
        });
        server.on("POST", "/commentservice/comment/voice", req -> {
            JSONObject user = req.requireUser();
            int duration = req.intParam("duration", 0);
            if (duration < 1 || duration > MAX_COMMENT_VOICE) {
                throw new BackendServer.ApiError(ERR_VOICE_LENGTH, "语音要在1到" + MAX_COMMENT_VOICE + "秒之间");
            }
            String url = uploaded(server, req.param("voicekey"));
            JSONObject c = area.add(server, user, req.intParam("storyid", 0), req.param("storytype", "1"), 2, url, duration,
                    Collections.singletonList(url));
            return data(server, "comment", area.view(server, user, c));
        });
        server.on("POST", "/commentservice/comment/reply", req -> {
            JSONObject user = req.requireUser();
            JSONObject c = area.comment(req.intParam("storycommentid", -1));
            String text = req.param("comment", "").trim();
            checkText(text);
            checkGate(server, user, c.getIntValue("storyid"), c.getString("storytype"));
            JSONObject reply = new JSONObject(true);
            reply.put("replyid", area.ids.incrementAndGet());
            reply.put("userid", user.getString("userid"));
            reply.put("comment", text);
            int to = req.intParam("replyid", 0);
            if (to > 0) {
                reply.put("touserid", area.reply(c, to).getString("userid"));
            }
            c.getJSONArray("replies").add(reply);
            return data(server, "reply", area.replyView(server, user, c, reply));
        });
        server.on("POST", "/commentservice/comment/reply/delete", req -> {
            JSONObject user = req.requireUser();
            JSONObject c = area.comment(req.intParam("storycommentid", -1));
            JSONObject reply = area.reply(c, req.intParam("replyid", -1));
            owner(user, reply);
            c.getJSONArray("replies").remove(reply);
            return data(server, "replyid", reply.get("replyid"));
        });
        server.on("POST", "/commentservice/comment/delete", req -> {
            JSONObject user = req.requireUser();
            JSONObject c = area.comment(req.intParam("storycommentid", -1));
            owner(user, c);
            area.comments.remove(c);
            return data(server, "storycommentid", c.get("storycommentid"));
        });
        server.on("POST", "/commentservice/comment/like", req -> {
            JSONObject user = req.requireUser();
            JSONObject c = area.comment(req.intParam("storycommentid", -1));
            like(c, user, req.intParam("like", 1) == 1);
            JSONObject state = new JSONObject(true);
            state.put("likecount", c.getJSONArray("likes").size());
            state.put("islike", c.getJSONArray("likes").contains(user.getString("userid")));
            return data(server, "like", state);
        });

        server.on("POST", "/commentservice/course/publish", req -> {
            JSONObject user = req.requireUser();
            JSONObject body = req.json();
            String text = body.getString("content") == null ? "" : body.getString("content").trim();
            List<String> urls = new ArrayList<>();
            int duration = media(server, body.getJSONArray("medias"), urls);
            int uploadType = body.getIntValue("uploadtype");
            if (text.isEmpty() && urls.isEmpty()) {
                throw new BackendServer.ApiError(ERR_EMPTY, "内容不能为空");
            }
            if (text.length() > MAX_TEXT) {
                throw new BackendServer.ApiError(ERR_EMPTY, "最多" + MAX_TEXT + "字");
            }
            int type = uploadType == 2 || uploadType == 5 ? 2 : uploadType == 3 || uploadType == 6 ? 3
                    : uploadType == 4 || uploadType == 7 ? 4 : 1;
            JSONObject c = area.add(server, user, body.getIntValue("storyid"), "1", type, text, duration, urls);
            JSONObject result = new JSONObject(true);
            result.put("comment", area.view(server, user, c));
            return result;
        });
        server.on("POST", "/campservice/comment/publish", req -> {
            JSONObject user = req.requireUser();
            JSONObject post = copy(req.json());
            List<String> urls = new ArrayList<>();
            media(server, post.getJSONArray("medias"), urls);
            if ((post.getString("content") == null || post.getString("content").trim().isEmpty()) && urls.isEmpty()) {
                throw new BackendServer.ApiError(ERR_EMPTY, "内容不能为空");
            }
            post.put("commentid", area.ids.incrementAndGet());
            post.put("userid", user.getString("userid"));
            area.campPosts.add(post);
            JSONObject result = new JSONObject(true);
            result.put("commentid", post.get("commentid"));
            return result;
        });

        server.on("GET", "/banduservice/works/list", req -> {
            JSONObject user = req.requireUser();
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject w : area.works) {
                if (user.getString("userid").equals(w.getString("userid"))) {
                    mine.add(w);
                }
            }
            Collections.reverse(mine);
            JSONObject page = BackendServer.page(mine, req.intParam("page_no", 1), req.intParam("page_size", 12));
            JSONArray list = new JSONArray();
            for (Object w : page.getJSONArray("list")) {
                JSONObject view = worksView(server, user, (JSONObject) w);
                view.put("totalcount", mine.size());
                list.add(view);
            }
            return list;
        });
        server.on("GET", "/banduservice/works/detail", req -> worksView(server, req.user(), area.work(req.param("worksid"))));
        server.on("POST", "/banduservice/works/like", req -> {
            JSONObject user = req.requireUser();
            JSONObject w = area.work(req.param("worksid"));
            like(w, user, req.intParam("like", 1) == 1);
            return worksView(server, user, w);
        });
        server.on("POST", "/banduservice/works/delete", req -> {
            JSONObject user = req.requireUser();
            JSONObject w = area.work(req.param("worksid"));
            owner(user, w);
            area.works.remove(w);
            return null;
        });
    }

    // ---- comments

    private Object list(BackendServer server, BackendServer.Req req) {
        JSONObject user = req.user();
        int storyId = req.intParam("storyid", 0);
        String storyType = req.param("storytype", "1");
        JSONObject current = null;
        if (req.param("storycommentid") != null) {
            current = comment(req.intParam("storycommentid", -1));
            storyId = current.getIntValue("storyid");
            storyType = current.getString("storytype");
        }
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.getIntValue("storyid") == storyId && storyType.equals(c.getString("storytype")) && c != current) {
                all.add(c);
            }
        }
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int top = b.getIntValue("istop") - a.getIntValue("istop");
                int boutique = b.getIntValue("isboutique") - a.getIntValue("isboutique");
                return top != 0 ? top : boutique != 0 ? boutique : Long.compare(b.getLongValue("createtime"), a.getLongValue("createtime"));
            }
        });
        int total = all.size() + (current == null ? 0 : 1);
        if (current != null) {
            all.add(0, current);
        }
        JSONObject page = BackendServer.page(all, req.intParam("page_no", 1), req.intParam("page_size", 30));
        JSONArray views = new JSONArray();
        for (Object c : page.getJSONArray("list")) {
            JSONObject view = view(server, user, (JSONObject) c);
            view.put("isCurrentMsg", c == current);
            views.add(view);
        }
        JSONObject data = new JSONObject(true);
        data.put("commentlist", views);
        data.put("totalcount", String.valueOf(total));
        data.put("more", page.getBooleanValue("more"));
        data.put("storyinfo", storyInfo(server, user, storyId, storyType));
        return data(server, null, data);
    }

    /** A page of a course's comments, newest first, as the course page shows them (CommentMsgItem). */
    JSONObject coursePage(BackendServer server, int storyId, int pageNo, int pageSize) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.getIntValue("storyid") == storyId && "1".equals(c.getString("storytype"))) {
                JSONObject row = new JSONObject(true);
                row.put("storyId", storyId);
                row.put("storycommentid", c.get("storycommentid"));
                row.put("replynickname", nickname(server, c.getString("userid")));
                row.put("comment", c.getString("comment"));
                rows.add(0, row);
            }
        }
        return BackendServer.page(rows, pageNo, pageSize);
    }

    private JSONObject add(BackendServer server, JSONObject user, int storyId, String storyType, int type, String text,
                           int duration, List<String> medias) {
        checkGate(server, user, storyId, storyType);
        JSONObject c = new JSONObject(true);
        c.put("storycommentid", ids.incrementAndGet());
        c.put("storyid", storyId);
        c.put("storytype", storyType);
        c.put("userid", user.getString("userid"));
        c.put("type", type);
        c.put("comment", text);
        c.put("duration", duration);
        c.put("medias", medias == null ? new JSONArray() : new JSONArray(new ArrayList<Object>(medias)));
        c.put("createtime", System.currentTimeMillis());
        c.put("likes", new JSONArray());
        c.put("replies", new JSONArray());
        comments.add(c);
        return c;
    }

    private JSONObject comment(int id) {
        for (JSONObject c : comments) {
            if (c.getIntValue("storycommentid") == id) {
                return c;
            }
        }
        throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "留言已删除");
    }

    private JSONObject reply(JSONObject c, int replyId) {
        for (Object r : c.getJSONArray("replies")) {
            if (((JSONObject) r).getIntValue("replyid") == replyId) {
                return (JSONObject) r;
            }
        }
        throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "回复已删除");
    }

    /** As the app's Comment reads it, for the user asking (null: nobody logged in). */
    private JSONObject view(BackendServer server, JSONObject user, JSONObject c) {
        JSONObject v = new JSONObject(true);
        JSONObject author = server.state.user(c.getString("userid"));
        v.put("storycommentid", c.get("storycommentid"));
        v.put("userid", c.getLongValue("userid"));
        v.put("nickname", author == null ? "" : author.getString("nickname"));
        v.put("headimgurl", author == null ? "" : url(server, author.getString("headimgurl")));
        v.put("comment", c.getString("comment"));
        v.put("type", c.getIntValue("type"));
        v.put("duration", c.getIntValue("duration"));
        JSONArray medias = new JSONArray();
        for (Object m : c.getJSONArray("medias")) {
            medias.add(url(server, (String) m));
        }
        v.put("medias", medias);
        v.put("createtime", String.valueOf(c.getLongValue("createtime")));
        v.put("istop", c.getIntValue("istop"));
        v.put("isboutique", c.getIntValue("isboutique"));
        v.put("likecount", c.getJSONArray("likes").size());
        v.put("islike", user != null && c.getJSONArray("likes").contains(user.getString("userid")));
        v.put("delstatus", mine(user, c) ? 1 : 0);
        JSONArray replies = new JSONArray();
        for (Object r : c.getJSONArray("replies")) {
            replies.add(replyView(server, user, c, (JSONObject) r));
        }
        v.put("replylist", replies);
        return v;
    }

    /** As the app's CommentMsgItem reads it. */
    private JSONObject replyView(BackendServer server, JSONObject user, JSONObject c, JSONObject r) {
        JSONObject v = new JSONObject(true);
        v.put("storyId", c.get("storyid"));
        v.put("storycommentid", c.get("storycommentid"));
        v.put("replyid", r.get("replyid"));
        v.put("replyuserid", r.getLongValue("userid"));
        v.put("replynickname", nickname(server, r.getString("userid")));
        v.put("originnickname", r.getString("touserid") == null ? "" : nickname(server, r.getString("touserid")));
        v.put("comment", r.getString("comment"));
        v.put("isDelete", mine(user, r));
        return v;
    }

    private static JSONObject storyInfo(BackendServer server, JSONObject user, int storyId, String storyType) {
        JSONObject info = new JSONObject(true);
        info.put("storyid", storyId);
        info.put("groupType", storyType);
        JSONObject story = story(server, storyId);
        if (story != null && !"2".equals(storyType)) {
            info.put("storyname", story.getString("storyname"));
            info.put("feetype", story.getString("feetype"));
            info.put("auditiduration", story.getIntValue("auditiduration"));
            info.put("iconurl", url(server, story.getString("iconurl")));
            info.put("alreadybuy", bought(server, user, story) ? 1 : 0);
        }
        return info;
    }

    /** The gate: specials are open; a story is open when free, with an audition, or bought. */
    private static void checkGate(BackendServer server, JSONObject user, int storyId, String storyType) {
        if ("2".equals(storyType)) {
            return;
        }
        JSONObject story = story(server, storyId);
        if (story == null) {
            throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "内容不存在");
        }
        if (!"00".equals(story.getString("feetype")) && story.getIntValue("auditiduration") <= 0 && !bought(server, user, story)) {
            throw new BackendServer.ApiError(ERR_NOT_BOUGHT, "购买后才可以发表留言哦~");
        }
    }

    /** A story, or an accompany course (its comments are a story's). */
    private static JSONObject story(BackendServer server, int storyId) {
        JSONObject story = server.find("stories.json", "storyid", storyId);
        if (story == null) {
            story = server.find("browse-stories.json", "storyid", storyId);
        }
        return story != null ? story : CampEndpoints.accomStory(server, storyId);
    }

    /** A paid order of the user for the story's product (its own, else its album's). */
    private static boolean bought(BackendServer server, JSONObject user, JSONObject story) {
        int productId = story.getIntValue("productid");
        if (productId == 0) {
            JSONObject ablum = server.find("albums.json", "ablumid", story.get("ablumId"));
            if (ablum == null) {
                ablum = server.find("browse-albums.json", "ablumid", story.get("ablumId"));
            }
            productId = ablum == null ? 0 : ablum.getIntValue("productid");
        }
        if (user == null || productId <= 0) {
            return false;
        }
        for (JSONObject order : server.state.orders.values()) {
            if (order.getBooleanValue("paid") && user.getString("userid").equals(order.getString("userid"))) {
                JSONArray ids = order.getJSONArray("productids");
                if (order.getIntValue("productid") == productId || (ids != null && ids.contains(productId))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- works

    private JSONObject work(String worksId) {
        for (JSONObject w : works) {
            if (w.getString("worksid").equals(worksId)) {
                return w;
            }
        }
        throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "作品已删除");
    }

    private static JSONObject worksView(BackendServer server, JSONObject user, JSONObject w) {
        JSONObject v = copy(w);
        v.remove("likes");
        v.remove("userid");
        v.put("iconurl", url(server, w.getString("iconurl")));
        v.put("voiceurl", url(server, w.getString("voiceurl")));
        v.put("likecount", w.getJSONArray("likes").size());
        v.put("islike", user != null && w.getJSONArray("likes").contains(user.getString("userid")));
        return v;
    }

    // ---- shared

    private static void checkText(String text) {
        if (text.isEmpty()) {
            throw new BackendServer.ApiError(ERR_EMPTY, "请输入消息内容");
        }
        if (text.length() > MAX_TEXT) {
            throw new BackendServer.ApiError(ERR_EMPTY, "最多" + MAX_TEXT + "字");
        }
    }

    private static void like(JSONObject item, JSONObject user, boolean like) {
        JSONArray likes = item.getJSONArray("likes");
        String id = user.getString("userid");
        synchronized (likes) {
            likes.remove(id);
            if (like) {
                likes.add(id);
            }
        }
    }

    private static boolean mine(JSONObject user, JSONObject item) {
        return user != null && user.getString("userid").equals(item.getString("userid"));
    }

    private static void owner(JSONObject user, JSONObject item) {
        if (!mine(user, item)) {
            throw new BackendServer.ApiError(ERR_NOT_OWNER, "只能删除自己的");
        }
    }

    /** The urls of the media (each in the object store), the longest voice's length; refuses a voice too long. */
    private static int media(BackendServer server, JSONArray medias, List<String> urls) {
        int duration = 0;
        for (Object o : medias == null ? new JSONArray() : medias) {
            JSONObject m = (JSONObject) o;
            String url = m.getString("url");
            String oss = server.url() + "oss/";
            uploaded(server, url == null || !url.startsWith(oss) ? null : url.substring(oss.length()));
            if (m.getIntValue("type") == 3) {
                if (m.getIntValue("duration") > MAX_PUBLISH_VOICE) {
                    throw new BackendServer.ApiError(ERR_VOICE_LENGTH, "语音最长" + MAX_PUBLISH_VOICE + "秒");
                }
                duration = Math.max(duration, m.getIntValue("duration"));
            }
            urls.add(url);
        }
        return duration;
    }

    /** The object store's url of the key; refuses a key nothing was uploaded to. */
    private static String uploaded(BackendServer server, String key) {
        UtilsEndpoints store = UtilsEndpoints.of(server);
        if (key == null || store == null || !store.objects.containsKey(key)) {
            throw new BackendServer.ApiError(BackendServer.ERR_BAD_REQUEST, "文件没有上传");
        }
        return server.url() + "oss/" + key;
    }

    private static String nickname(BackendServer server, String userId) {
        JSONObject user = server.state.user(userId);
        return user == null ? "" : user.getString("nickname");
    }

    private static String url(BackendServer server, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path;
        }
        return server.url() + path;
    }

    private static JSONObject copy(JSONObject o) {
        return (JSONObject) JSON.parse(o.toJSONString());
    }

    /**
     * The comment calls' envelope carries its payload under "data" (key null: the payload itself).
     */
    private static Object data(BackendServer server, String key, Object value) {
        Object payload = value;
        if (key != null) {
            JSONObject wrap = new JSONObject(true);
            wrap.put(key, value);
            payload = wrap;
        }
        JSONObject body = BackendServer.envelope(0, "", payload);
        body.put("data", payload);
        return new BackendServer.Raw(new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect)));
    }
}
