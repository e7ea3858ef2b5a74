/*
 * Stand-in for the robot's part of the backend (its home, channels, what it plays, binding it to
 * the account). Part of the backend stand-in; its content is stubs/server/data/robot.json, the
 * user's state (bound robot, place in each channel, what the robot plays, sleep mode) is kept here.
 * As the server, it has the bound robot's device stand-in play a channel's story (with the channel
 * as its list), serves the album links the app sends the robot (the album as the list) and reads
 * from the robot what it plays.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.robot.RobotDeviceStandIn;

final class RobotEndpoints {

    static final String DATA = "robot.json";
    /** The robot bound to the user (the collection MineEndpoints' isbind reads). */
    static final String ROBOTS = "robots";
    /** errmsg (and errcode) when the user has no robot bound. */
    static final int ERR_NOT_BOUND = 20029;

    private RobotEndpoints() {
    }

    static void register(BackendServer server) {
        // user id -> what the robot plays {"storyId","albumId","channelId","index","tab"}
        Map<String, JSONObject> playing = new ConcurrentHashMap<>();
        // user id + ":" + channel id -> where the user is in the channel
        Map<String, Integer> places = new ConcurrentHashMap<>();
        // user id -> sleep mode {"status","channelId","storyName"}
        Map<String, JSONObject> sleepy = new ConcurrentHashMap<>();

        server.on("GET", "/robotservice/home/nav", req -> {
            JSONArray list = new JSONArray();
            for (JSONObject nav : items(server, "nav")) {
                JSONObject item = new JSONObject(true);
                item.put("id", nav.get("id"));
                item.put("icon", server.url() + nav.getString("icon"));
                list.add(item);
            }
            JSONObject result = new JSONObject(true);
            result.put("list", list);
            return result;
        });

        server.on("POST", "/robotservice/robot/bind", req -> {
            String userId = req.requireUser().getString("userid");
            String deviceId = req.param("deviceid", "");
            Set<Object> robots = server.state.collection(userId, ROBOTS);
            synchronized (robots) {
                if (req.intParam("bind", 1) == 1) {
                    if (deviceId.isEmpty()) {
                        throw new BackendServer.ApiError(BackendServer.ERR_BAD_REQUEST, "没有机器人");
                    }
                    robots.clear();
                    robots.add(deviceId);
                    return deviceId;
                }
                if (!robots.remove(deviceId)) {
                    throw new BackendServer.ApiError(BackendServer.ERR_BAD_REQUEST, "没有绑定这台机器人");
                }
                playing.remove(userId);
                sleepy.remove(userId);
                return "";
            }
        });

        server.on("GET", "/robotservice/channel/detail", req -> {
            JSONObject channel = channel(server, req.intParam("channelid", 0));
            JSONObject result = new JSONObject(true);
            result.put("id", channel.get("id"));
            result.put("name", channel.get("name"));
            result.put("imgUrl", server.url() + channel.getString("imgUrl"));
            result.put("classifyId", channel.getIntValue("classifyId"));
            return result;
        });

        // the radio: the two stories from where the user is
        server.on("GET", "/robotservice/channel/stories", req -> {
            JSONObject channel = channel(server, req.intParam("channelid", 0));
            return fromPlace(server, channel, places.getOrDefault(place(req, channel), 0), 2);
        });

        server.on("GET", "/robotservice/channel/list", req -> {
            JSONObject channel = channel(server, req.intParam("channelid", 0));
            List<JSONObject> stories;
            if ("mine".equals(req.param("tab"))) {
                stories = liked(server, req);
            } else if ("1".equals(req.param("change"))) {
                List<JSONObject> all = stories(server, channel);
                int next = (places.getOrDefault(place(req, channel), 0) + 1) % Math.max(all.size(), 1);
                places.put(place(req, channel), next);
                stories = fromPlace(server, channel, next, 2);
            } else {
                stories = stories(server, channel);
            }
            JSONObject item = new JSONObject(true);
            item.put("channelId", channel.get("id"));
            item.put("storyList", stories);
            JSONArray result = new JSONArray();
            result.add(item);
            return result;
        });

        server.on("POST", "/robotservice/dibbling/album", req -> {
            String userId = boundUser(server, req);
            int storyId = req.intParam("storyid", 0);
            int albumId = req.intParam("albumid", 0);
            JSONObject story = storyId > 0 ? story(server, storyId) : null;
            if (story == null) {
                List<JSONObject> album = albumStories(server, albumId);
                story = album.isEmpty() ? null : album.get(0);
            }
            if (story == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "没有可播放的故事");
            }
            JSONObject now = new JSONObject(true);
            now.put("storyId", story.getIntValue("storyid"));
            now.put("albumId", story.getIntValue("ablumId"));
            now.put("channelId", 0);
            playing.put(userId, now);
            return dibbled("story_id", story.getIntValue("storyid"));
        });

        server.on("POST", "/robotservice/dibbling/channel", req -> {
            String userId = boundUser(server, req);
            JSONObject channel = channel(server, req.intParam("channelid", 0));
            String tab = req.param("tab", "");
            List<JSONObject> stories = "mine".equals(tab) ? liked(server, req) : stories(server, channel);
            int index = req.intParam("index", -1);
            if (index < 0) {
                index = places.getOrDefault(place(req, channel), 0);
            }
            if (index >= stories.size()) {
                throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "没有可播放的故事");
            }
            JSONObject story = stories.get(index);
            places.put(place(req, channel), index);
            JSONObject now = new JSONObject(true);
            now.put("storyId", story.getIntValue("storyid"));
            now.put("albumId", story.getIntValue("ablumId"));
            now.put("channelId", channel.getIntValue("id"));
            now.put("index", index);
            now.put("tab", tab);
            playing.put(userId, now);
            RobotDeviceStandIn robot = robot(server, userId);
            if (robot != null) {
                robot.play(playList(server, stories, story.getIntValue("storyid"), "robotservice/play/story/%d").toJSONString());
            }
            if ("sleepy".equals(channel.getString("type"))) {
                JSONObject mode = new JSONObject(true);
                mode.put("status", 1);
                mode.put("channelId", channel.getIntValue("id"));
                mode.put("storyName", story.getString("storyname"));
                sleepy.put(userId, mode);
            }
            return dibbled("url", server.url() + "robotservice/play/story/" + story.getIntValue("storyid"));
        });

        server.on("GET", "/robotservice/player/info", req -> {
            String userId = req.requireUser().getString("userid");
            JSONObject now = playing.get(userId);
            if (now == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "机器人没有在播放");
            }
            // what the robot plays now (it moves in its list), else what it was told to play
            RobotDeviceStandIn robot = robot(server, userId);
            int storyId = robot != null && robot.getPlaying() != null ? Integer.parseInt(robot.getPlaying()) : now.getIntValue("storyId");
            JSONObject story = story(server, storyId);
            JSONObject album = album(server, story.getIntValue("ablumId"));
            int channelId = now.getIntValue("channelId");
            JSONObject info = new JSONObject(true);
            info.put("coverUrl", album == null ? "" : server.url() + album.getString("coverurl"));
            info.put("articleId", article(server, storyId) == null ? 0 : storyId);
            info.put("storyId", storyId);
            info.put("storyName", story.getString("storyname"));
            info.put("tab", "mine".equals(now.getString("tab")) ? 2 : 0);
            info.put("channelId", channelId);
            info.put("channelName", channelId > 0 ? channel(server, channelId).getString("name") : "");
            info.put("albumName", album == null ? "" : album.getString("ablumname"));
            info.put("favorite", server.state.collection(userId, CollectEndpoints.STORIES).contains(storyId) ? 1 : 0);
            return info;
        });

        server.on("GET", "/robotservice/player/channellist", req -> {
            JSONObject now = playing.get(req.requireUser().getString("userid"));
            if (now == null || now.getIntValue("channelId") == 0) {
                throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "机器人没有在播放频道");
            }
            JSONObject channel = channel(server, now.getIntValue("channelId"));
            List<JSONObject> stories = "mine".equals(now.getString("tab")) ? liked(server, req) : stories(server, channel);
            JSONArray list = new JSONArray();
            for (int i = 0; i < stories.size(); i++) {
                JSONObject item = new JSONObject(true);
                item.put("storyId", stories.get(i).getIntValue("storyid"));
                item.put("storyName", stories.get(i).getString("storyname"));
                item.put("channelId", channel.getIntValue("id"));
                item.put("index", i);
                list.add(item);
            }
            return list;
        });

        // an album link the app sends the robot (/v1/release/album/<story>?album_id=...), as the robot opens it
        server.onPrefix("GET", "/v1/release/album/", req -> {
            return playList(server, albumStories(server, req.intParam("album_id", 0)), Integer.parseInt(req.path.substring("/v1/release/album/".length())),
                    "v1/release/album/%d?album_id=" + req.intParam("album_id", 0));
        });

        server.on("GET", "/robotservice/article", req -> {
            JSONObject article = article(server, req.intParam("articleid", 0));
            return article == null ? "" : article.getString("text");
        });

        server.on("GET", "/robotservice/sleepy/control", req -> {
            String userId = req.requireUser().getString("userid");
            if ("1".equals(req.param("command"))) {
                // the robot left sleep mode
                sleepy.remove(userId);
            }
            JSONObject mode = sleepy.get(userId);
            if (mode == null) {
                mode = new JSONObject(true);
                mode.put("status", 0);
            }
            return mode;
        });

        server.on("GET", "/robotservice/recommend/ablums", req -> {
            List<JSONObject> albums = new ArrayList<>();
            for (JSONObject item : items(server, "recommend")) {
                JSONObject album = album(server, item.getIntValue("ablumid"));
                if (album != null) {
                    albums.add(album);
                }
            }
            return albums;
        });

        server.on("GET", "/robotservice/clocks", req -> {
            req.requireUser();
            return items(server, "clock");
        });

        server.on("GET", "/robotservice/skills", req -> items(server, "skill"));

        server.on("GET", "/robotservice/search/ablums", req -> {
            String key = req.param("keyword", "").trim();
            List<JSONObject> albums = new ArrayList<>();
            for (String file : new String[]{"albums.json", "browse-albums.json"}) {
                for (Object o : server.data(file)) {
                    JSONObject album = (JSONObject) o;
                    if (!key.isEmpty() && album.getString("ablumname").contains(key)) {
                        albums.add(album);
                    }
                }
            }
            return BackendServer.page(albums, req.intParam("page_no", 1), req.intParam("page_size", 15));
        });
    }

    /** The user, who must have a robot bound. */
    private static String boundUser(BackendServer server, BackendServer.Req req) {
        String userId = req.requireUser().getString("userid");
        if (server.state.collection(userId, ROBOTS).isEmpty()) {
            throw new BackendServer.ApiError(ERR_NOT_BOUND, String.valueOf(ERR_NOT_BOUND));
        }
        return userId;
    }

    /** The device stand-in of the user's robot, if it runs here. */
    private static RobotDeviceStandIn robot(BackendServer server, String userId) {
        for (Object id : server.state.collection(userId, ROBOTS).toArray()) {
            RobotDeviceStandIn robot = RobotDeviceStandIn.find(String.valueOf(id));
            if (robot != null) {
                return robot;
            }
        }
        return null;
    }

    /** The stories as the robot's list (id, title, link, length in ms) and the story's place in it. */
    private static JSONObject playList(BackendServer server, List<JSONObject> stories, int storyId, String link) {
        JSONArray list = new JSONArray();
        int index = 0;
        for (JSONObject story : stories) {
            if (story.getIntValue("storyid") == storyId) {
                index = list.size();
            }
            JSONObject item = new JSONObject(true);
            item.put("audioItemId", story.getString("storyid"));
            item.put("title", story.getString("storyname"));
            item.put("url", server.url() + String.format(link, story.getIntValue("storyid")));
            item.put("length", story.getIntValue("duration") * 1000L);
            list.add(item);
        }
        JSONObject playList = new JSONObject(true);
        playList.put("list", list);
        playList.put("index", index);
        return playList;
    }

    private static JSONObject dibbled(String key, Object value) {
        JSONObject data = new JSONObject(true);
        data.put(key, value);
        JSONObject result = new JSONObject(true);
        result.put("data", data);
        return result;
    }

    private static String place(BackendServer.Req req, JSONObject channel) {
        JSONObject user = req.user();
        return (user == null ? "guest" : user.getString("userid")) + ":" + channel.getIntValue("id");
    }

    private static List<JSONObject> items(BackendServer server, String kind) {
        List<JSONObject> items = new ArrayList<>();
        for (Object o : server.data(DATA)) {
            if (kind.equals(((JSONObject) o).getString("kind"))) {
                items.add((JSONObject) o);
            }
        }
        return items;
    }

    private static JSONObject channel(BackendServer server, int id) {
        for (JSONObject channel : items(server, "channel")) {
            if (channel.getIntValue("id") == id) {
                return channel;
            }
        }
        throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "没有这个频道");
    }

    private static JSONObject article(BackendServer server, int storyId) {
        for (JSONObject article : items(server, "article")) {
            if (article.getIntValue("storyid") == storyId) {
                return article;
            }
        }
        return null;
    }

    private static List<JSONObject> stories(BackendServer server, JSONObject channel) {
        List<JSONObject> stories = new ArrayList<>();
        for (Object id : channel.getJSONArray("storyIds")) {
            stories.add(story(server, ((Number) id).intValue()));
        }
        return stories;
    }

    /** count stories of the channel from the place on, going round. */
    private static List<JSONObject> fromPlace(BackendServer server, JSONObject channel, int place, int count) {
        List<JSONObject> all = stories(server, channel);
        List<JSONObject> stories = new ArrayList<>();
        for (int i = 0; i < Math.min(count, all.size()); i++) {
            stories.add(all.get((place + i) % all.size()));
        }
        return stories;
    }

    private static List<JSONObject> liked(BackendServer server, BackendServer.Req req) {
        List<JSONObject> stories = new ArrayList<>();
        for (Object id : server.state.collection(req.requireUser().getString("userid"), CollectEndpoints.STORIES).toArray()) {
            JSONObject story = story(server, Integer.parseInt(String.valueOf(id)));
            if (story != null) {
                stories.add(story);
            }
        }
        return stories;
    }

    /** The album's stories, in the catalogue's order. */
    private static List<JSONObject> albumStories(BackendServer server, int albumId) {
        List<JSONObject> stories = new ArrayList<>();
        for (String file : new String[]{"stories.json", "browse-stories.json"}) {
            for (Object o : server.data(file)) {
                if (((JSONObject) o).getIntValue("ablumId") == albumId) {
                    stories.add((JSONObject) o);
                }
            }
        }
        return stories;
    }

    private static JSONObject story(BackendServer server, int id) {
        JSONObject story = server.find("stories.json", "storyid", id);
        return story != null ? story : server.find("browse-stories.json", "storyid", id);
    }

    private static JSONObject album(BackendServer server, int id) {
        JSONObject album = server.find("albums.json", "ablumid", id);
        return album != null ? album : server.find("browse-albums.json", "ablumid", id);
    }
}
