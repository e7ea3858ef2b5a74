/*
 * Stand-in for the app's backend server: the endpoints of the home screen (the bottom bar's icon
 * and colour settings, its red dots, the device's push registration, the new-user albums for the
 * play bar, liking a story). Content: main-tab-themes.json; the new-user albums are those of the
 * story tab's new-user layout (home-layouts.json, albums.json, stories.json).
 */
package standin.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MainTabEndpoints {

    public static void register(final BackendServer server) {
        server.on("GET", "/homeservice/themes", req -> {
            JSONObject result = new JSONObject(true);
            result.put("icons", server.data("main-tab-themes.json"));
            return result;
        });

        // a visitor has no dots; a user has the message dot while a message tab has news
        server.on("GET", "/messageservice/reddot/home", req -> {
            JSONObject user = req.user();
            int news = 0;
            if (user != null) {
                news = (MineEndpoints.unread(server, user, 1) ? 1 : 0) + (MineEndpoints.unread(server, user, 2) ? 1 : 0);
            }
            JSONObject state = new JSONObject(true);
            state.put("homepage_red_dot", false);
            state.put("koalainfoCount", 0);
            state.put("messageCount", news);
            state.put("msgRedDot", news > 0);
            return state;
        });

        server.on("POST", "/pushservice/device/register", req -> {
            String deviceId = req.header("deviceid");
            if (deviceId == null || deviceId.isEmpty()) {
                throw new BackendServer.ApiError(BackendServer.ERR_BAD_REQUEST, "no device id");
            }
            server.state.collection("*", "push_devices").add(deviceId);
            return new JSONObject();
        });

        server.on("GET", "/homeservice/newuser/ablumlist", req -> {
            List<JSONObject> result = new ArrayList<>();
            for (Object o : server.data("home-layouts.json")) {
                JSONObject layout = (JSONObject) o;
                if (!layout.getBooleanValue("newuser")) {
                    continue;
                }
                for (Object e : layout.getJSONArray("entries")) {
                    JSONObject album = server.find("albums.json", "ablumid", ((JSONObject) e).get("ablum"));
                    if (album == null) {
                        continue;
                    }
                    List<Object> stories = new ArrayList<>();
                    for (Object s : server.data("stories.json")) {
                        if (String.valueOf(((JSONObject) s).get("ablumId")).equals(album.getString("ablumid"))) {
                            JSONObject story = (JSONObject) ((JSONObject) s).clone();
                            story.put("voiceurl", server.voiceUrl(story, false));
                            stories.add(story);
                        }
                    }
                    JSONObject record = new JSONObject(true);
                    record.put("album", album);
                    record.put("storylist", stories);
                    result.add(record);
                }
            }
            return result;
        });

        server.on("POST", "/userservice/favorite/story", req -> {
            JSONObject user = req.requireUser();
            int storyid = req.intParam("storyid", -1);
            if (server.find("stories.json", "storyid", storyid) == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "故事不存在");
            }
            Set<Object> liked = server.state.collection(user.getString("userid"), CollectEndpoints.STORIES);
            synchronized (liked) {
                liked.add(storyid);
            }
            JSONObject state = new JSONObject(true);
            state.put("state", 1);
            return state;
        });
    }
}
