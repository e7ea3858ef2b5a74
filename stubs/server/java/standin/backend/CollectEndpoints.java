/*
 * Stand-in for the app's backend server: the endpoints of "我喜欢的" (the counts of the user's liked
 * stories, lessons, albums and specials, their pages, and taking one out). Likes are the user
 * state's collections favorite_story (shared with the start's favourite ids), collected_ablum
 * (shared with the album page's like) and favorite_special. Stories, albums and products are shown
 * as the album pages show them. Content: the shared story/album files, browse-products.json and
 * collect.json (specials, first liked specials).
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CollectEndpoints {

    static final String STORIES = "favorite_story";
    static final String ABLUMS = "collected_ablum";
    static final String SPECIALS = "favorite_special";

    public static void register(final BackendServer server) {
        seedLikes(server);

        server.on("GET", "/userservice/favorite/count", req -> {
            JSONObject user = req.requireUser();
            JSONObject count = new JSONObject(true);
            count.put("story_count", likedStories(server, user, false).size());
            count.put("theme_count", likes(server, user, SPECIALS).size());
            count.put("ablum_count", likes(server, user, ABLUMS).size());
            count.put("mmwk_count", likedStories(server, user, true).size());
            return count;
        });
        server.on("GET", "/userservice/favorite/story/list", req ->
                page(req, likedStories(server, req.requireUser(), false)));
        server.on("GET", "/userservice/favorite/mmwk/list", req ->
                page(req, likedStories(server, req.requireUser(), true)));
        server.on("GET", "/userservice/favorite/ablum/list", req -> {
            JSONObject user = req.requireUser();
            List<JSONObject> list = new ArrayList<>();
            for (Object id : likes(server, user, ABLUMS)) {
                JSONObject ablum = find(server, "ablumid", id, "albums.json", "browse-albums.json");
                if (ablum != null) {
                    list.add(ablumView(server, user, ablum));
                }
            }
            return page(req, list);
        });
        server.on("GET", "/userservice/favorite/special/list", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (Object id : likes(server, req.requireUser(), SPECIALS)) {
                JSONObject special = server.find("collect.json", "specialid", id);
                if (special != null) {
                    JSONObject view = (JSONObject) special.clone();
                    view.remove("type");
                    view.put("coverurl", server.media(special.getString("coverurl")));
                    view.put("linkurl", server.media(special.getString("linkurl")));
                    list.add(view);
                }
            }
            return page(req, list);
        });

        server.on("POST", "/userservice/favorite/story/cancel", req -> unlike(server, req, STORIES, "storyid"));
        server.on("POST", "/userservice/favorite/ablum/cancel", req -> unlike(server, req, ABLUMS, "ablumid"));
        server.on("POST", "/userservice/favorite/special/cancel", req -> unlike(server, req, SPECIALS, "specialid"));
    }

    /** The first liked specials, from collect.json. */
    private static void seedLikes(BackendServer server) {
        for (Object o : server.data("collect.json")) {
            JSONObject row = (JSONObject) o;
            if ("favorites".equals(row.getString("type"))) {
                String userId = row.getString("userid");
                server.state.collection(userId, SPECIALS).addAll(row.getJSONArray("specials"));
            }
        }
    }

    /** The liked ids, the latest liked first. */
    private static List<Object> likes(BackendServer server, JSONObject user, String name) {
        Set<Object> set = server.state.collection(user.getString("userid"), name);
        List<Object> list;
        synchronized (set) {
            list = new ArrayList<>(set);
        }
        Collections.reverse(list);
        return list;
    }

    /** Lessons are the mimi lessons and the videos (voice types 4, 6, 7, 100); the rest stories. */
    private static List<JSONObject> likedStories(BackendServer server, JSONObject user, boolean lessons) {
        List<JSONObject> list = new ArrayList<>();
        for (Object id : likes(server, user, STORIES)) {
            JSONObject story = find(server, "storyid", id, "stories.json", "browse-stories.json");
            if (story == null) {
                continue;
            }
            int type = story.getIntValue("voicetype");
            boolean lesson = type == 4 || type == 6 || type == 7 || type == 100;
            if (lesson == lessons) {
                list.add(storyView(server, user, story));
            }
        }
        return list;
    }

    private static JSONObject find(BackendServer server, String key, Object id, String... files) {
        for (String file : files) {
            JSONObject item = server.find(file, key, id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /** As the album pages show it: the story's product is its own or its album's. */
    private static JSONObject storyView(BackendServer server, JSONObject user, JSONObject story) {
        JSONObject view = (JSONObject) story.clone();
        view.remove("tagids");
        view.remove("productid");
        for (String key : new String[]{"iconurl", "coverurl", "pic", "full_imgurl"}) {
            if (view.containsKey(key)) {
                view.put(key, server.media(view.getString(key)));
            }
        }
        JSONObject ablum = find(server, "ablumid", story.get("ablumId"), "albums.json", "browse-albums.json");
        int productId = story.getIntValue("productid");
        if (ablum != null) {
            view.put("ablumname", ablum.getString("ablumname"));
            if (productId == 0) {
                productId = ablum.getIntValue("productid");
            }
        }
        view.put("product", product(server, user, productId));
        view.put("alreadybuy", ProductEndpoints.bought(server, user, productId) ? 1 : 0);
        view.put("voiceurl", server.voiceUrl(story, view.getIntValue("alreadybuy") == 1));
        return view;
    }

    private static JSONObject ablumView(BackendServer server, JSONObject user, JSONObject ablum) {
        JSONObject view = (JSONObject) ablum.clone();
        view.remove("tagids");
        view.remove("productid");
        view.put("iconurl", server.media(ablum.getString("iconurl")));
        view.put("coverurl", server.media(ablum.getString("coverurl")));
        int productId = ablum.getIntValue("productid");
        view.put("product", product(server, user, productId));
        view.put("alreadybuy", ProductEndpoints.bought(server, user, productId) ? 1 : 0);
        return view;
    }

    private static JSONObject product(BackendServer server, JSONObject user, int productId) {
        JSONObject p = productId > 0 ? server.find("browse-products.json", "productid", productId) : null;
        if (p == null) {
            return null;
        }
        JSONObject view = (JSONObject) p.clone();
        view.remove("tagids");
        view.put("iconurl", server.media(p.getString("iconurl")));
        view.put("coverurl", server.media(p.getString("coverurl")));
        view.put("alreadybuy", ProductEndpoints.bought(server, user, productId) ? 1 : 0);
        return view;
    }



    private static Object page(BackendServer.Req req, List<JSONObject> list) {
        return BackendServer.page(list, req.intParam("page_no", 1), req.intParam("page_size", 20));
    }

    private static Object unlike(BackendServer server, BackendServer.Req req, String name, String key) {
        JSONObject user = req.requireUser();
        int id = req.intParam(key, -1);
        Set<Object> set = server.state.collection(user.getString("userid"), name);
        boolean removed;
        synchronized (set) {
            removed = set.remove(id) || set.remove(String.valueOf(id));
        }
        if (!removed) {
            throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "不在喜欢的列表里");
        }
        JSONObject state = new JSONObject(true);
        state.put("state", 0);
        return state;
    }
}
