/*
 * Stand-in (part of the backend stand-in, see BackendServer): the endpoints of the training camps
 * and the accompany courses: the camp page, its stage (enrolment notice, opening ceremony,
 * clock-in), its lessons (detail, play token, progress, download list), the posts of a stage or a
 * lesson with their replies, and the accompany courses with their sections and comments. Not the
 * real services. Content: camps.json, camp-posts.json, accom-courses.json. A user is enrolled in a
 * camp (and has bought a course) when a paid order or a gift gave the user its product; lessons
 * and sections play only for the enrolled, a free one for everyone.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CampEndpoints {

    public static final int ERR_NOT_ENROLLED = 403;
    public static final int ERR_SIGNED_TODAY = 4091;
    public static final int ERR_NOT_SIGN_TIME = 4092;

    /** The posts of every stage and lesson (seeded from camp-posts.json), newest first. */
    public final List<JSONObject> posts = new CopyOnWriteArrayList<>();
    /** "userid:stageId" to the days (yyyy-MM-dd) the user clocked in. */
    public final Map<String, Set<String>> signDays = new ConcurrentHashMap<>();
    /** "userid:courseId" (a lesson, a course or a section) to the percent watched. */
    public final Map<String, Integer> progress = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(8000);

    private static final Map<BackendServer, CampEndpoints> AREAS = new ConcurrentHashMap<>();

    /** This area's state on the server (for tests). */
    public static CampEndpoints of(BackendServer server) {
        return AREAS.get(server);
    }

    static void register(final BackendServer server) {
        final CampEndpoints area = new CampEndpoints();
        AREAS.put(server, area);
        for (Object o : server.data("camp-posts.json")) {
            area.posts.add(area.seedPost((JSONObject) o));
        }

        server.on("GET", "/campservice/camp/detail", req -> area.campDetail(server, req));
        server.on("GET", "/campservice/camp/notice", req -> {
            JSONObject camp = area.enrolledCamp(server, req, req.param("campid"));
            JSONObject result = new JSONObject();
            result.put("enrolmentNotice", url(server, camp.getJSONObject("stage").getString("enrolmentNotice")));
            return result;
        });
        server.on("GET", "/campservice/camp/ceremony", req -> {
            JSONObject camp = area.enrolledCamp(server, req, req.param("campid"));
            JSONObject ceremony = camp.getJSONObject("stage").getJSONObject("ceremony");
            JSONObject result = new JSONObject();
            if (ceremony != null) {
                ceremony = (JSONObject) ceremony.clone();
                ceremony.put("headImgUrl", url(server, ceremony.getString("headImgUrl")));
                ceremony.put("teacherHeadimg", url(server, ceremony.getString("teacherHeadimg")));
            }
            result.put("campCeremony", ceremony);
            return result;
        });
        server.on("GET", "/campservice/camp/summary", req -> {
            JSONObject camp = area.enrolledCamp(server, req, req.param("campid"));
            JSONObject stage = camp.getJSONObject("stage");
            JSONObject result = new JSONObject(true);
            result.put("campTitle", camp.getString("title"));
            result.put("signCount", area.signCount(stage.getLongValue("stageId"), today()));
            int homework = 0;
            for (JSONObject post : area.posts) {
                homework += post.getIntValue("contentType") == 3 && camp == area.campOfCourse(server, post.getLongValue("contentId")) ? 1 : 0;
            }
            result.put("homeworkCount", homework);
            return result;
        });

        server.on("GET", "/campservice/course/detail", req -> area.courseDetail(server, req));
        server.on("GET", "/campservice/course/downloadlist", req -> {
            JSONObject camp = area.enrolledCampOfCourse(server, req, req.param("courseid"));
            JSONArray list = new JSONArray();
            for (Object o : camp.getJSONArray("courses")) {
                JSONObject course = (JSONObject) o;
                if (course.getIntValue("allowDownload") == 1) {
                    JSONObject item = new JSONObject(true);
                    item.put("courseId", course.getLongValue("courseId"));
                    item.put("storyName", course.getString("storyName"));
                    item.put("videoUrl", server.url() + "media/video/" + course.getIntValue("storyId") + ".mp4");
                    list.add(item);
                }
            }
            return list;
        });
        server.on("POST", "/campservice/course/progress", req -> {
            JSONObject user = req.requireUser();
            area.enrolledCampOfCourse(server, req, req.param("courseid"));
            int value = area.keepProgress(user.getString("userid") + ":" + req.param("courseid"), req.intParam("progress", 0));
            JSONObject result = new JSONObject();
            result.put("courseProcess", value);
            return result;
        });
        server.on("GET", "/storyservice/play/token", req -> area.playToken(server, req));

        server.on("GET", "/campservice/comment/list", req -> area.postPage(server, req));
        server.on("POST", "/campservice/comment/add", req -> {
            JSONObject user = req.requireUser();
            int contentType = req.intParam("contenttype", 2);
            long contentId = Long.parseLong(req.param("contentid", "0"));
            JSONObject camp = contentType == 2 ? area.campOfStage(server, contentId) : area.campOfCourse(server, contentId);
            if (camp == null || !bought(server, user, camp.getIntValue("productId"))) {
                throw new BackendServer.ApiError(ERR_NOT_ENROLLED, "请先报名");
            }
            JSONObject post = area.newPost(user, contentType, contentId, req.param("comment", ""));
            return area.shown(server, post, camp, user);
        });
        server.on("POST", "/campservice/comment/reply", req -> area.reply(server, req));
        server.on("POST", "/campservice/comment/reply/delete", req -> {
            JSONObject user = req.requireUser();
            JSONObject post = area.post(req.intParam("commentid", 0));
            JSONObject reply = post == null ? null : find(post.getJSONArray("replies"), "replyId", req.intParam("replyid", 0));
            if (reply == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "回复不存在");
            }
            if (!user.getString("userid").equals(reply.getString("userid"))) {
                throw new BackendServer.ApiError(ERR_NOT_ENROLLED, "只能删除自己的回复");
            }
            post.getJSONArray("replies").remove(reply);
            return String.valueOf(reply.getIntValue("replyId"));
        });

        server.on("GET", "/campservice/sign/today", req -> {
            JSONObject user = req.requireUser();
            JSONObject camp = area.enrolledCamp(server, req, req.param("campid"));
            JSONObject stage = camp.getJSONObject("stage");
            JSONObject conf = new JSONObject(true);
            conf.put("date", today());
            conf.put("totalCount", area.days(user, stage.getLongValue("stageId")).size());
            conf.put("signStatus", area.signStatus(user, stage));
            conf.put("signOpenTime", stage.getString("signOpenTime"));
            conf.put("signCloseTime", stage.getString("signCloseTime"));
            conf.put("campTitle", camp.getString("title"));
            JSONObject result = new JSONObject();
            result.put("campSignConf", conf);
            return result;
        });
        server.on("GET", "/campservice/sign/header", req -> {
            JSONObject user = req.requireUser();
            JSONObject camp = area.enrolledCamp(server, req, req.param("campid"));
            JSONObject stage = camp.getJSONObject("stage");
            JSONObject conf = new JSONObject(true);
            conf.put("signStatus", area.signStatus(user, stage));
            conf.put("signDesc", stage.getString("signDesc"));
            conf.put("signOpenTime", stage.getString("signOpenTime"));
            conf.put("signCloseTime", stage.getString("signCloseTime"));
            JSONObject info = new JSONObject(true);
            info.put("campId", camp.getLongValue("campId"));
            info.put("stageId", stage.getLongValue("stageId"));
            info.put("productId", camp.getLongValue("productId"));
            info.put("campTitle", camp.getString("title"));
            info.put("iconUrl", url(server, camp.getString("coverUrl")));
            info.put("campSignConfVo", conf);
            JSONObject result = new JSONObject();
            result.put("signOrDicussHeaderInfo", info);
            return result;
        });
        server.on("POST", "/campservice/sign/add", req -> {
            JSONObject user = req.requireUser();
            long stageId = Long.parseLong(req.param("stageid", "0"));
            JSONObject camp = area.campOfStage(server, stageId);
            if (camp == null || !bought(server, user, camp.getIntValue("productId"))) {
                throw new BackendServer.ApiError(ERR_NOT_ENROLLED, "请先报名");
            }
            int status = area.signStatus(user, camp.getJSONObject("stage"));
            if (status == 2) {
                throw new BackendServer.ApiError(ERR_SIGNED_TODAY, "今天已经打过卡了");
            }
            if (status != 1) {
                throw new BackendServer.ApiError(ERR_NOT_SIGN_TIME, "不在打卡时间内");
            }
            area.days(user, stageId).add(today());
            JSONObject post = area.newPost(user, 2, stageId, "第" + area.days(user, stageId).size() + "天打卡");
            return area.shown(server, post, camp, user);
        });

        server.on("GET", "/courseservice/course/product", req -> {
            JSONObject course = area.accomCourse(server, req.param("storyid"));
            return CourseEndpoints.product(server, course.get("productid"), req.user());
        });
        server.on("GET", "/courseservice/course/detail", req -> area.accomDetail(server, req));
        server.on("GET", "/courseservice/comment/list", req -> {
            JSONObject course = area.accomCourse(server, req.param("storyid"));
            return CommentsEndpoints.of(server).coursePage(server, course.getIntValue("storyid"),
                    req.intParam("page_no", 1), req.intParam("page_size", 20));
        });
        server.on("POST", "/courseservice/course/progress", req -> {
            JSONObject user = req.requireUser();
            area.accomCourse(server, req.param("storyid"));
            long selection = Long.parseLong(req.param("selectionid", "0"));
            String key = user.getString("userid") + ":" + (selection > 0 ? selection : Long.parseLong(req.param("storyid")));
            area.keepProgress(key, req.intParam("progress", 0));
            JSONObject result = new JSONObject();
            result.put("errno", 1);
            return result;
        });
    }

    // ---- the camp page

    private JSONObject campDetail(BackendServer server, BackendServer.Req req) {
        JSONObject camp = server.find("camps.json", "productId", req.param("productid"));
        if (camp == null) {
            throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "训练营不存在");
        }
        JSONObject user = req.user();
        boolean bought = bought(server, user, camp.getIntValue("productId"));
        JSONObject info = new JSONObject(true);
        for (String key : new String[]{"productId", "campId", "title", "subtitle", "contentType", "realityPrice",
                "showPrice", "vipPrice", "vipLabelType", "buyStatus", "hasAids", "aidsName", "canGift",
                "classStartTime", "totalStage", "totalBuyCount"}) {
            info.put(key, camp.get(key));
        }
        info.put("coverUrl", url(server, camp.getString("coverUrl")));
        info.put("alreadybuy", bought ? 1 : 0);
        JSONObject result = new JSONObject(true);
        result.put("campProductInfo", info);
        result.put("hasVideo", camp.getIntValue("hasVideo"));
        result.put("campLayoutList", camp.getJSONArray("layoutList"));
        if (bought) {
            result.put("myCoursedetail", myCourses(server, camp, user));
        }
        return result;
    }

    /** The enrolled user's stage: role, today's clock-in, the lesson to go on with, the ceremony. */
    private JSONObject myCourses(BackendServer server, JSONObject camp, JSONObject user) {
        JSONObject stage = camp.getJSONObject("stage");
        String userId = user.getString("userid");
        JSONObject stageUser = new JSONObject(true);
        stageUser.put("stageId", stage.getLongValue("stageId"));
        stageUser.put("userType", stage.getJSONArray("teacherUserIds").indexOf(userId) >= 0 ? 1 : 0);

        JSONObject sign = new JSONObject(true);
        sign.put("campId", camp.getLongValue("campId"));
        sign.put("stageId", stage.getLongValue("stageId"));
        sign.put("productId", camp.getLongValue("productId"));
        sign.put("date", today());
        sign.put("signStatus", signStatus(user, stage));
        sign.put("signOpenTime", stage.getString("signOpenTime"));
        sign.put("signCloseTime", stage.getString("signCloseTime"));
        sign.put("guideType", stage.getIntValue("guideType"));

        // the lesson to go on with: the first not watched to the end
        JSONArray courses = camp.getJSONArray("courses");
        int current = 0;
        boolean started = false;
        JSONArray list = new JSONArray();
        for (int i = 0; i < courses.size(); i++) {
            JSONObject course = courses.getJSONObject(i);
            Integer watched = progress.get(userId + ":" + course.getLongValue("courseId"));
            started |= watched != null;
            if (watched != null && watched >= 100 && current == i && i + 1 < courses.size()) {
                current = i + 1;
            }
            list.add(lessonItem(server, course, userId));
        }
        JSONObject courseInfo = new JSONObject(true);
        courseInfo.put("courseId", courses.getJSONObject(current).getLongValue("courseId"));
        courseInfo.put("classProcess", current + 1);
        courseInfo.put("isContinue", started ? 1 : 0);
        courseInfo.put("startStatus", stage.getIntValue("startStatus"));
        courseInfo.put("campStageCourseVoList", list);

        JSONObject ceremony = new JSONObject(true);
        ceremony.put("campId", camp.getLongValue("campId"));
        ceremony.put("enrolmentNotice", url(server, stage.getString("enrolmentNotice")));
        ceremony.put("smallProgramCodeUrl", url(server, stage.getString("smallProgramCodeUrl")));

        JSONObject mine = new JSONObject(true);
        mine.put("campStageUser", stageUser);
        mine.put("signInfo", sign);
        mine.put("campStageCourseInfo", courseInfo);
        mine.put("stageCremonyInfo", ceremony);
        return mine;
    }

    private JSONObject lessonItem(BackendServer server, JSONObject course, String userId) {
        JSONObject item = new JSONObject(true);
        item.put("courseId", course.getLongValue("courseId"));
        item.put("courseName", course.getString("storyName"));
        item.put("startTime", course.getString("startTime"));
        item.put("courseUrl", server.url() + "media/video/" + course.getIntValue("storyId") + ".mp4");
        Integer watched = userId == null ? null : progress.get(userId + ":" + course.getLongValue("courseId"));
        item.put("courseProcess", watched == null ? 0 : watched);
        return item;
    }

    // ---- lessons

    private JSONObject courseDetail(BackendServer server, BackendServer.Req req) {
        JSONObject user = req.user();
        JSONObject course = courseOf(server, Long.parseLong(req.param("courseid", "0")));
        // a free lesson is shown to everyone, the others to the enrolled
        JSONObject camp = course != null && course.getIntValue("free") == 1
                ? campOfCourse(server, course.getLongValue("courseId")) : enrolledCampOfCourse(server, req, req.param("courseid"));
        JSONObject detail = new JSONObject(true);
        for (String key : new String[]{"courseId", "storyId", "storyName", "storyArticle", "duration", "startTime",
                "allowDownload", "isTask", "taskContent", "hasGasStation", "gasStationTitle", "gasVoiceDuration"}) {
            detail.put(key, course.get(key));
        }
        detail.put("campId", camp.getLongValue("campId"));
        detail.put("stageId", camp.getJSONObject("stage").getLongValue("stageId"));
        detail.put("productId", camp.getLongValue("productId"));
        detail.put("productType", camp.getIntValue("productType"));
        JSONObject product = new JSONObject();
        product.put("productId", camp.getLongValue("productId"));
        detail.put("productInfo", product);
        detail.put("videoCoverUrl", url(server, course.getString("videoCoverUrl")));
        detail.put("gasVoiceUrl", server.url() + "media/audio/" + course.getIntValue("storyId") + ".mp3");
        Integer watched = user == null ? null : progress.get(user.getString("userid") + ":" + course.getLongValue("courseId"));
        detail.put("courseProcess", watched == null ? 0 : watched);
        JSONObject result = new JSONObject();
        result.put("courseDetail", detail);
        return result;
    }

    /**
     * voicetype 6: a camp lesson (for the enrolled, a free lesson for everyone); 7: an accompany
     * course, 100: one of its sections (for the buyers of its product, a course sold in none for
     * everyone).
     */
    private JSONObject playToken(BackendServer server, BackendServer.Req req) {
        long id = Long.parseLong(req.param("storyid", "0"));
        int type = req.intParam("voicetype", 6);
        JSONObject user = req.user();
        int storyId;
        if (type == 6) {
            JSONObject course = courseOf(server, id);
            if (course == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "课程不存在");
            }
            if (course.getIntValue("free") != 1 && !bought(server, user, campOfCourse(server, id).getIntValue("productId"))) {
                throw new BackendServer.ApiError(ERR_NOT_ENROLLED, "请先报名");
            }
            storyId = course.getIntValue("storyId");
        } else {
            JSONObject course = type == 100 ? accomCourseOfSection(server, id) : accomCourse(server, String.valueOf(id));
            int productId = course.getIntValue("productid");
            if (productId > 0 && !bought(server, user, productId)) {
                throw new BackendServer.ApiError(ERR_NOT_ENROLLED, "购买后可观看");
            }
            storyId = (int) id;
        }
        String token = "mts-" + Integer.toHexString((user == null ? "guest" : user.getString("userid") + ":" + id).hashCode());
        JSONObject result = new JSONObject(true);
        result.put("url", server.url() + "media/video/" + storyId + ".mp4?token=" + token);
        result.put("token", token);
        result.put("episodeId", id);
        return result;
    }

    // ---- posts

    private JSONObject postPage(BackendServer server, BackendServer.Req req) {
        JSONObject user = req.requireUser();
        String userId = user.getString("userid");
        int contentType = req.intParam("contenttype", 2);
        int showType = req.intParam("showtype", 0);
        long contentId = Long.parseLong(req.param("contentid", "0"));
        List<JSONObject> mine = new ArrayList<>();
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject post : posts) {
            boolean of;
            if (showType == 2) {
                // my homework of the stage: the posts on the stage's lessons
                JSONObject camp = campOfCourse(server, post.getLongValue("contentId"));
                of = post.getIntValue("contentType") == 3 && camp != null
                        && camp.getJSONObject("stage").getLongValue("stageId") == contentId;
            } else {
                of = post.getIntValue("contentType") == contentType && post.getLongValue("contentId") == contentId;
            }
            if (!of) {
                continue;
            }
            if (userId.equals(post.getString("userid"))) {
                mine.add(post);
            }
            if (showType == 0 || userId.equals(post.getString("userid"))) {
                all.add(post);
            }
        }
        // the post asked for comes first
        String asked = req.param("commentid");
        for (JSONObject post : new ArrayList<>(all)) {
            if (asked != null && asked.equals(post.getString("commentId"))) {
                all.remove(post);
                all.add(0, post);
            }
        }
        JSONObject page = BackendServer.page(all, req.intParam("page_no", 1), req.intParam("page_size", 20));
        List<Object> shown = new ArrayList<>();
        for (Object o : page.getJSONArray("list")) {
            JSONObject post = (JSONObject) o;
            shown.add(shown(server, post, campOf(server, post), user));
        }
        JSONObject pageinfo = new JSONObject(true);
        pageinfo.put("page_no", page.getIntValue("page_no"));
        pageinfo.put("page_size", page.getIntValue("page_size"));
        pageinfo.put("total_count", page.getIntValue("total"));
        pageinfo.put("more", page.getBooleanValue("more"));
        pageinfo.put("list", shown);
        JSONObject result = new JSONObject(true);
        result.put("pageinfo", pageinfo);
        if (showType == 0 && !mine.isEmpty()) {
            result.put("currentInfo", shown(server, mine.get(0), campOf(server, mine.get(0)), user));
        }
        return result;
    }

    private String reply(BackendServer server, BackendServer.Req req) {
        JSONObject user = req.requireUser();
        JSONObject post = post(req.intParam("commentid", 0));
        if (post == null) {
            throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "内容不存在");
        }
        JSONObject camp = campOf(server, post);
        if (camp == null || !bought(server, user, camp.getIntValue("productId"))) {
            throw new BackendServer.ApiError(ERR_NOT_ENROLLED, "请先报名");
        }
        String text = req.param("comment", "");
        String voice = req.param("voiceurl", "");
        if (text.trim().isEmpty() && voice.isEmpty()) {
            throw new BackendServer.ApiError(BackendServer.ERR_BAD_REQUEST, "评论内容不能为空");
        }
        JSONObject target = find(post.getJSONArray("replies"), "replyId", req.intParam("replyid", 0));
        JSONObject reply = new JSONObject(true);
        reply.put("replyId", nextId.incrementAndGet());
        reply.put("userid", user.getString("userid"));
        reply.put("commentType", req.intParam("commenttype", 0));
        reply.put("comment", text);
        reply.put("voiceUrl", voice);
        reply.put("voiceSeconds", req.intParam("voiceseconds", 0));
        reply.put("to", target == null ? null : target.getString("userid"));
        reply.put("createTime", System.currentTimeMillis());
        post.getJSONArray("replies").add(reply);
        return String.valueOf(reply.getIntValue("replyId"));
    }

    private JSONObject newPost(JSONObject user, int contentType, long contentId, String text) {
        JSONObject post = new JSONObject(true);
        post.put("commentId", nextId.incrementAndGet());
        post.put("userid", user.getString("userid"));
        post.put("contentType", contentType);
        post.put("contentId", contentId);
        post.put("comment", text);
        post.put("createTime", System.currentTimeMillis());
        post.put("replies", new JSONArray());
        posts.add(0, post);
        return post;
    }

    private JSONObject seedPost(JSONObject data) {
        JSONObject post = (JSONObject) data.clone();
        JSONArray replies = new JSONArray();
        for (Object o : data.getJSONArray("replies")) {
            replies.add(((JSONObject) o).clone());
        }
        post.put("replies", replies);
        return post;
    }

    /** A post as the user sees it (CampCommentItemData): its reviews and replies, deletable when the user's. */
    private JSONObject shown(BackendServer server, JSONObject post, JSONObject camp, JSONObject viewer) {
        JSONObject author = server.state.user(post.getString("userid"));
        JSONObject item = new JSONObject(true);
        item.put("commentId", post.getIntValue("commentId"));
        item.put("contentId", post.getLongValue("contentId"));
        item.put("contentType", post.getIntValue("contentType"));
        item.put("nickname", author == null ? "" : author.getString("nickname"));
        item.put("userPic", author == null ? "" : author.getString("headimgurl"));
        item.put("comment", post.getString("comment"));
        if (camp != null) {
            item.put("campId", camp.getLongValue("campId"));
            item.put("stageId", camp.getJSONObject("stage").getLongValue("stageId"));
            item.put("productId", camp.getString("productId"));
            item.put("campTitle", camp.getString("title"));
            JSONObject course = courseOf(server, post.getLongValue("contentId"));
            item.put("contentName", post.getIntValue("contentType") == 3 && course != null ? course.getString("storyName") : camp.getString("title"));
            item.put("taskContent", course == null ? "" : course.getString("taskContent"));
        }
        JSONArray reviews = new JSONArray();
        JSONArray replies = new JSONArray();
        JSONArray all = post.getJSONArray("replies");
        for (int i = 0; i < all.size(); i++) {
            JSONObject r = all.getJSONObject(i);
            JSONObject by = server.state.user(r.getString("userid"));
            JSONObject to = server.state.user(r.getString("to"));
            JSONObject msg = new JSONObject(true);
            msg.put("commentId", post.getIntValue("commentId"));
            msg.put("replyId", r.getIntValue("replyId"));
            msg.put("commentType", r.getIntValue("commentType"));
            msg.put("replyUserId", Long.parseLong(r.getString("userid")));
            msg.put("nickname", by == null ? "" : by.getString("nickname"));
            msg.put("headImgUrl", by == null ? "" : by.getString("headimgurl"));
            msg.put("originNickname", to == null ? "" : to.getString("nickname"));
            msg.put("comment", r.getString("comment"));
            msg.put("voiceUrl", r.getString("voiceUrl"));
            msg.put("voiceSeconds", r.getIntValue("voiceSeconds"));
            msg.put("createTime", r.getLongValue("createTime"));
            msg.put("isReply", r.getIntValue("commentType") != 1);
            msg.put("isDelete", viewer != null && viewer.getString("userid").equals(r.getString("userid")));
            if (r.getIntValue("commentType") == 1) {
                reviews.add(msg);
            } else {
                msg.put("index", replies.size());
                replies.add(msg);
            }
        }
        item.put("commentList", reviews);
        item.put("replyList", replies);
        item.put("commentCount", reviews.size());
        item.put("showReplayList", !replies.isEmpty());
        return item;
    }

    private JSONObject post(int commentId) {
        for (JSONObject post : posts) {
            if (post.getIntValue("commentId") == commentId) {
                return post;
            }
        }
        return null;
    }

    // ---- clock-in

    /** 0 before the day's hours, 1 may clock in, 2 clocked in today, 3 after the hours or the stage ended. */
    private int signStatus(JSONObject user, JSONObject stage) {
        if (days(user, stage.getLongValue("stageId")).contains(today())) {
            return 2;
        }
        if (stage.getBooleanValue("ended")) {
            return 3;
        }
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        if (now.compareTo(stage.getString("signOpenTime")) < 0) {
            return 0;
        }
        return now.compareTo(stage.getString("signCloseTime")) < 0 ? 1 : 3;
    }

    private Set<String> days(JSONObject user, long stageId) {
        String key = user.getString("userid") + ":" + stageId;
        Set<String> days = signDays.get(key);
        if (days == null) {
            days = ConcurrentHashMap.newKeySet();
            signDays.put(key, days);
        }
        return days;
    }

    private int signCount(long stageId, String day) {
        int n = 0;
        for (Map.Entry<String, Set<String>> e : signDays.entrySet()) {
            n += e.getKey().endsWith(":" + stageId) && e.getValue().contains(day) ? 1 : 0;
        }
        return n;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    // ---- accompany courses

    private JSONObject accomDetail(BackendServer server, BackendServer.Req req) {
        JSONObject course = accomCourse(server, req.param("storyid"));
        JSONObject user = req.user();
        String userId = user == null ? "" : user.getString("userid");
        JSONArray sections = course.getJSONArray("sections");
        JSONObject info = new JSONObject(true);
        info.put("storyid", course.getIntValue("storyid"));
        info.put("storyname", course.getString("storyname"));
        info.put("coverurl", url(server, course.getString("coverurl")));
        info.put("duration", course.getIntValue("duration") * 1000);
        info.put("saletime", course.getLongValue("saletime"));
        info.put("voicetype", 7);
        info.put("feetype", accomStory(server, course.getIntValue("storyid")).getString("feetype"));
        info.put("alreadybuy", bought(server, user, course.getIntValue("productid")) ? 1 : 0);
        info.put("hasselection", sections.isEmpty() ? 0 : 1);
        Integer watched = progress.get(userId + ":" + course.getIntValue("storyid"));
        info.put("progress", watched == null ? 0 : watched);
        // the section watched last, else the first
        long last = sections.isEmpty() ? 0 : sections.getJSONObject(0).getLongValue("selectionId");
        JSONArray names = new JSONArray();
        for (Object o : sections) {
            JSONObject s = (JSONObject) ((JSONObject) o).clone();
            Integer p = progress.get(userId + ":" + s.getLongValue("selectionId"));
            if (p != null) {
                last = s.getLongValue("selectionId");
            }
            s.put("duration", s.getIntValue("duration") * 1000);
            s.put("progress", p == null ? 0 : p);
            s.put("finished", p != null && p >= 100);
            names.add(s);
        }
        info.put("selectionId", last);
        Integer lastProgress = progress.get(userId + ":" + last);
        if (!sections.isEmpty()) {
            info.put("progress", lastProgress == null ? 0 : lastProgress);
        }
        JSONArray layouts = new JSONArray();
        layouts.addAll(course.getJSONArray("layoutList"));
        if (!sections.isEmpty()) {
            JSONObject list = new JSONObject(true);
            list.put("layout", 2);
            list.put("title", "课程目录");
            list.put("videoNames", names.toJSONString());
            layouts.add(list);
        }
        JSONObject result = new JSONObject(true);
        result.put("storyinfo", info);
        result.put("layoutList", layouts);
        return result;
    }

    private JSONObject accomCourse(BackendServer server, String storyId) {
        JSONObject course = server.find("accom-courses.json", "storyid", storyId);
        if (course == null) {
            throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "课程不存在");
        }
        return course;
    }

    /** An accompany course as a story (free without a product, else paid); null: no such course. */
    static JSONObject accomStory(BackendServer server, int storyId) {
        JSONObject course = server.find("accom-courses.json", "storyid", storyId);
        if (course == null) {
            return null;
        }
        JSONObject story = (JSONObject) course.clone();
        story.put("feetype", course.getIntValue("productid") > 0 ? "01" : "00");
        return story;
    }

    private JSONObject accomCourseOfSection(BackendServer server, long selectionId) {
        for (Object o : server.data("accom-courses.json")) {
            JSONObject course = (JSONObject) o;
            if (find(course.getJSONArray("sections"), "selectionId", selectionId) != null) {
                return course;
            }
        }
        throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "课程不存在");
    }

    // ---- lookups

    private JSONObject enrolledCamp(BackendServer server, BackendServer.Req req, String campId) {
        JSONObject camp = server.find("camps.json", "campId", campId);
        if (camp == null) {
            throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "训练营不存在");
        }
        if (!bought(server, req.requireUser(), camp.getIntValue("productId"))) {
            throw new BackendServer.ApiError(ERR_NOT_ENROLLED, "请先报名");
        }
        return camp;
    }

    private JSONObject enrolledCampOfCourse(BackendServer server, BackendServer.Req req, String courseId) {
        JSONObject camp = campOfCourse(server, Long.parseLong(courseId == null ? "0" : courseId));
        if (camp == null) {
            throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "课程不存在");
        }
        return enrolledCamp(server, req, camp.getString("campId"));
    }

    private JSONObject campOf(BackendServer server, JSONObject post) {
        long contentId = post.getLongValue("contentId");
        return post.getIntValue("contentType") == 2 ? campOfStage(server, contentId) : campOfCourse(server, contentId);
    }

    private JSONObject campOfStage(BackendServer server, long stageId) {
        for (Object o : server.data("camps.json")) {
            if (((JSONObject) o).getJSONObject("stage").getLongValue("stageId") == stageId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject campOfCourse(BackendServer server, long courseId) {
        for (Object o : server.data("camps.json")) {
            if (find(((JSONObject) o).getJSONArray("courses"), "courseId", courseId) != null) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject courseOf(BackendServer server, long courseId) {
        JSONObject camp = campOfCourse(server, courseId);
        return camp == null ? null : find(camp.getJSONArray("courses"), "courseId", courseId);
    }

    private int keepProgress(String key, int value) {
        Integer old = progress.get(key);
        int kept = Math.max(old == null ? 0 : old, Math.min(100, Math.max(0, value)));
        progress.put(key, kept);
        return kept;
    }

    /** Whether the user bought (or was given) the product, as ProductEndpoints counts it. */
    static boolean bought(BackendServer server, JSONObject user, int productId) {
        return ProductEndpoints.bought(server, user, productId);
    }

    private static JSONObject find(JSONArray items, String key, Object value) {
        for (Object o : items) {
            if (String.valueOf(((JSONObject) o).get(key)).equals(String.valueOf(value))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static String url(BackendServer server, String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : server.url() + path;
    }
}
