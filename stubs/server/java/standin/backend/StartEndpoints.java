/*
 * Stand-in for the app's backend server: the endpoints of the app's start (device id and platform
 * token, the saved login's refresh, its rights, member info, favourites and gift hat, interest tags,
 * logout) and of the downloads (where a story's media is, the media itself). Content: users.json,
 * stories.json, albums.json.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class StartEndpoints {

    private static final long DAY = 24L * 3600 * 1000;

    public static void register(final BackendServer server) {
        server.on("POST", "/appinitservice/generate/deviceid", req -> {
            String deviceId = "dv-" + UUID.randomUUID();
            server.state.deviceIds.add(deviceId);
            JSONObject result = new JSONObject(true);
            result.put("deviceid", deviceId);
            result.put("sessioncode", "sc-" + UUID.randomUUID());
            return result;
        });
        // a token of the device alone, before anyone logs in
        server.on("POST", "/appinitservice/generate/platformtoken", req -> "pt-" + UUID.randomUUID());

        server.on("GET", "/userservice/user/info", req -> userView(req.requireUser(), req.header("token")));
        server.on("GET", "/userservice/user/interesttag/isset", req -> req.requireUser().getBooleanValue("interestFlag"));
        server.on("POST", "/loginservice/loginout", req -> {
            server.state.tokens.remove(String.valueOf(req.header("token")));
            return null;
        });
        server.on("GET", "/vip/vipCenter/vipInfo", req -> vipInfo(req.requireUser()));
        server.on("GET", "/userservice/user/rights", req -> rights(req.requireUser()));
        server.on("GET", "/userservice/favorite/storyids", req ->
                new ArrayList<>(server.state.collection(req.requireUser().getString("userid"), "favorite_story")));
        server.on("GET", "/userservice/gift/hat", req -> {
            JSONObject user = req.requireUser();
            JSONObject hat = new JSONObject(true);
            hat.put("giftId", user.getLongValue("giftId"));
            String img = user.getString("giftImgUrl");
            hat.put("giftImgUrl", img == null || img.isEmpty() ? "" : server.url() + img);
            return hat;
        });

        // "guess you like": the next three albums each time, round the list
        final int[] next = {0};
        server.on("GET", "/homeservice/layout/cainilike", req -> {
            List<Object> albums = server.data("albums.json");
            List<JSONObject> rows = new ArrayList<>();
            synchronized (next) {
                for (int i = 0; i < 3 && !albums.isEmpty(); i++) {
                    JSONObject row = new JSONObject(true);
                    row.put("layout", 10);
                    row.put("contenttype", "ablum");
                    row.put("cainilike", true);
                    row.put("ablum", albums.get(next[0] % albums.size()));
                    next[0]++;
                    rows.add(row);
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("list", rows);
            return data;
        });

        server.on("GET", "/storyservice/download/stsinfo", req -> {
            JSONObject story = server.find("stories.json", "storyid", req.param("storyid"));
            if (story == null) {
                story = server.find("browse-stories.json", "storyid", req.param("storyid"));
            }
            if (story == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "故事不存在");
            }
            JSONObject sts = new JSONObject(true);
            sts.put("audiourl", server.url() + "media/audio/" + story.getIntValue("storyid") + ".mp3");
            sts.put("videourl", server.url() + "media/video/" + story.getIntValue("storyid") + ".mp4");
            JSONObject result = new JSONObject();
            result.put("stsInfo", sts);
            return result;
        });
        // the media of a story, a lesson, a camp's voice or a work: audiosize bytes of its own
        // content (without one: 200 bytes a second of its duration; its audio and video a playable
        // WAV), with Range for resumed downloads
        server.onPrefix("GET", "/media/", req -> {
            String name = req.path.substring(req.path.lastIndexOf('/') + 1);
            String id = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
            JSONObject story = voice(server, req.path.substring(1));
            for (String file : new String[]{"stories.json", "browse-stories.json", "accom-courses.json"}) {
                if (story == null) {
                    story = server.find(file, "storyid", id);
                }
            }
            if (story == null) {
                story = lesson(server, id);
            }
            int size = story == null ? 4096
                    : story.containsKey("audiosize") ? story.getIntValue("audiosize") : story.getIntValue("duration") * 200;
            byte[] bytes;
            if (req.path.startsWith("/media/audio/") || req.path.startsWith("/media/video/")) {
                bytes = wav(size);
            } else {
                bytes = new byte[size];
                for (int i = 0; i < size; i++) {
                    bytes[i] = (byte) ((i * 31 + id.hashCode()) & 0xff);
                }
            }
            int from = 0;
            String range = req.header("Range");
            if (range != null && range.startsWith("bytes=")) {
                from = Math.min(Integer.parseInt(range.substring(6, range.indexOf('-'))), size);
            }
            Buffer body = new Buffer().write(bytes, from, size - from);
            MockResponse response = new MockResponse().setResponseCode(from > 0 ? 206 : 200).setBody(body);
            if (from > 0) {
                response.setHeader("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
            }
            return new BackendServer.Raw(response);
        });
    }

    /** The camp voice (course tab's layouts) or user work whose voiceurl is this path; null: none. */
    private static JSONObject voice(BackendServer server, String path) {
        List<Object> items = new ArrayList<>(server.data("works.json"));
        for (Object group : server.data("course-layouts.json")) {
            for (Object item : ((JSONObject) group).getJSONArray("list")) {
                items.add(((JSONObject) item).getJSONObject("playvoice"));
            }
        }
        for (Object item : items) {
            if (item != null && path.equals(((JSONObject) item).getString("voiceurl"))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    /** A course's video lesson (products.json), a camp's lesson or an accompany course's section; null: none. */
    private static JSONObject lesson(BackendServer server, String id) {
        String[][] places = {{"products.json", "videos", "storyid"}, {"camps.json", "courses", "storyId"},
                {"accom-courses.json", "sections", "selectionId"}};
        for (String[] place : places) {
            for (Object o : server.data(place[0])) {
                JSONArray list = ((JSONObject) o).getJSONArray(place[1]);
                for (int i = 0; list != null && i < list.size(); i++) {
                    if (id.equals(list.getJSONObject(i).getString(place[2]))) {
                        return list.getJSONObject(i);
                    }
                }
            }
        }
        return null;
    }

    /** A WAV of this many bytes: a soft 440 Hz tone, 8 kHz 8-bit mono (a second for each 8000 bytes). */
    static byte[] wav(int size) {
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        int n = size - 44;
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) (128 + 24 * Math.sin(i * 2 * Math.PI * 440 / 8000)));
        }
        return b.array();
    }

    /** The user as the app's MasterUser reads it. */
    static JSONObject userView(JSONObject user, String token) {
        JSONObject view = new JSONObject(true);
        for (String key : new String[]{"userid", "nickname", "headimgurl", "sex", "birthday", "interestFlag", "giftId", "giftImgUrl"}) {
            view.put(key, user.get(key));
        }
        view.put("token", token);
        return view;
    }

    /** Member info as UserVip reads it: 0 not opened, 1 opened, 2 expired. */
    static JSONObject vipInfo(JSONObject user) {
        long now = System.currentTimeMillis();
        long end = user.getLongValue("vipEnd");
        JSONObject vip = new JSONObject(true);
        vip.put("userId", user.getIntValue("userid"));
        vip.put("vipStatus", end == 0 ? 0 : end > now ? 1 : 2);
        vip.put("startTime", user.getLongValue("vipStart"));
        vip.put("endTime", end);
        vip.put("serviceTime", now);
        // a year card unless the user's own card says otherwise (monthly cards: isMonthly 0 renews)
        vip.put("cardType", user.containsKey("cardType") ? user.getIntValue("cardType") : 1);
        vip.put("isMonthly", user.containsKey("isMonthly") ? user.getIntValue("isMonthly") : 1);
        vip.put("remainTime", end > now ? (int) ((end - now + DAY - 1) / DAY) : 0);
        vip.put("nickName", user.getString("nickname"));
        return vip;
    }

    /** Rights as UserRightsData reads them: 1 none, 3 the story right while VIP lasts. */
    static JSONObject rights(JSONObject user) {
        long now = System.currentTimeMillis();
        long end = user.getLongValue("vipEnd");
        JSONObject rights = new JSONObject(true);
        boolean active = end > now;
        rights.put("righttype", active ? 3 : 1);
        rights.put("remaindays", active ? (int) ((end - now + DAY - 1) / DAY) : 0);
        rights.put("outtime", active ? end : 0);
        return rights;
    }
}
