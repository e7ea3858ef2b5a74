/*
 * Stand-in for the app's backend server: the endpoints of the story tab (banners, nav buttons, the
 * paged home layouts, the UFO entry, the daily popup ad, the new user's first gift and story list)
 * and of the baby achievements. Content: home-banners.json, home-navs.json, home-layouts.json
 * (entries name albums and stories of albums.json / stories.json and products of
 * browse-products.json), home-popups.json, home-listens.json (listening records and the ability
 * tags of albums).
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HomeStoryEndpoints {

    private static final long DAY = 24L * 3600 * 1000;

    public static void register(final BackendServer server) {
        server.on("GET", "/homeservice/ad/list", req -> list(withUrls(server, kind(server, "home-banners.json", null), "imgurl")));
        server.on("GET", "/homeservice/nav/list", req -> list(withUrls(server, kind(server, "home-navs.json", null), "iconurl", "tagurl", "link")));

        // page 0 (no page_no): the fixed layouts, with the new-user one for a visitor or a new user;
        // then the other layouts, page_no from 1, page_size each (after layoutid when given)
        server.on("GET", "/homeservice/layout/list", req -> {
            List<JSONObject> result = new ArrayList<>();
            int pageNo = req.intParam("page_no", 0);
            if (pageNo <= 0) {
                JSONObject user = req.user();
                boolean newUser = user == null || user.getBooleanValue("isfirst");
                for (JSONObject layout : kind(server, "home-layouts.json", null)) {
                    if (layout.getBooleanValue("fixed") || layout.getBooleanValue("newuser") && newUser) {
                        result.add(layout(server, user, layout));
                    }
                }
                return list(result);
            }
            List<JSONObject> feed = new ArrayList<>();
            int after = req.intParam("layoutid", -1);
            for (JSONObject layout : kind(server, "home-layouts.json", null)) {
                if (layout.getBooleanValue("fixed") || layout.getBooleanValue("newuser")) {
                    continue;
                }
                if (after > 0) {
                    if (layout.getIntValue("layoutid") == after) {
                        feed.clear();
                        after = -1;
                    }
                    continue;
                }
                feed.add(layout);
            }
            JSONObject page = BackendServer.page(feed, pageNo, req.intParam("page_size", 20));
            for (Object o : page.getJSONArray("list")) {
                result.add(layout(server, req.user(), (JSONObject) o));
            }
            return list(result);
        });

        // shown while activities are online
        server.on("GET", "/homeservice/ufo/info", req -> {
            List<JSONObject> online = new ArrayList<>();
            for (JSONObject ufo : kind(server, "home-popups.json", "ufo")) {
                if (ufo.getBooleanValue("online")) {
                    online.add(ufo);
                }
            }
            JSONObject result = new JSONObject(true);
            result.put("totopcount", online.size());
            if (!online.isEmpty()) {
                result.put("logo", server.url() + online.get(0).getString("logo"));
                result.put("h5url", server.url() + online.get(0).getString("h5url"));
            }
            return result;
        });

        // the popup of the day, the popups taking turns by day
        server.on("GET", "/homeservice/adver/popup", req -> {
            List<JSONObject> popups = withUrls(server, kind(server, "home-popups.json", "popup"), "imgurl");
            if (popups.isEmpty()) {
                return null;
            }
            return popups.get((int) ((System.currentTimeMillis() / DAY) % popups.size()));
        });

        // a new user gets the gift popups once
        server.on("POST", "/userservice/give/obtain", req -> {
            JSONObject user = req.requireUser();
            List<JSONObject> windows = new ArrayList<>();
            if (user.getBooleanValue("isfirst") && !user.getBooleanValue("firstGiftObtained")) {
                user.put("firstGiftObtained", true);
                windows = withUrls(server, kind(server, "home-popups.json", "gift"), "imgurl");
            }
            JSONObject result = new JSONObject(true);
            result.put("sendPopWindows", windows);
            return result;
        });

        // the stories of the new-user albums, to play when nothing was played yet
        server.on("GET", "/homeservice/newuser/storylist", req -> {
            List<JSONObject> stories = new ArrayList<>();
            for (JSONObject layout : kind(server, "home-layouts.json", null)) {
                if (!layout.getBooleanValue("newuser")) {
                    continue;
                }
                for (Object e : layout.getJSONArray("entries")) {
                    Object ablumid = ((JSONObject) e).get("ablum");
                    for (Object s : server.data("stories.json")) {
                        if (String.valueOf(((JSONObject) s).get("ablumId")).equals(String.valueOf(ablumid))) {
                            JSONObject story = (JSONObject) ((JSONObject) s).clone();
                            story.put("voiceurl", server.voiceUrl(story, false));
                            stories.add(story);
                        }
                    }
                }
            }
            return BackendServer.page(stories, 1, stories.size());
        });

        server.on("GET", "/userservice/achieve/page", req -> achievements(server, req.param("userId")));
    }

    private static JSONObject list(List<JSONObject> items) {
        JSONObject result = new JSONObject(true);
        result.put("list", items);
        return result;
    }

    /** The items of a data file (of one kind when kind is given), as copies. */
    private static List<JSONObject> kind(BackendServer server, String file, String kind) {
        List<JSONObject> items = new ArrayList<>();
        for (Object o : server.data(file)) {
            JSONObject item = (JSONObject) o;
            if (kind == null || kind.equals(item.getString("kind"))) {
                items.add((JSONObject) item.clone());
            }
        }
        return items;
    }

    /** Media paths of the data made into addresses on this server. */
    private static List<JSONObject> withUrls(BackendServer server, List<JSONObject> items, String... keys) {
        for (JSONObject item : items) {
            for (String key : keys) {
                if (item.getString(key) != null) {
                    item.put(key, server.url() + item.getString(key));
                }
            }
        }
        return items;
    }

    /**
     * A layout as StoryLayoutItem reads it: its entries with their album, story or product; a
     * story with the product it is sold as and whether the user bought that.
     */
    private static JSONObject layout(BackendServer server, JSONObject user, JSONObject data) {
        JSONObject layout = new JSONObject(true);
        layout.put("layoutid", data.getIntValue("layoutid"));
        layout.put("layout", data.getIntValue("layout"));
        layout.put("title", data.getString("title"));
        layout.put("cainilike", data.getBooleanValue("cainilike"));
        layout.put("more", data.containsKey("more"));
        if (data.getBooleanValue("newuser")) {
            layout.put("contenttype", "newuser");
        }
        JSONArray entries = new JSONArray();
        for (Object o : data.getJSONArray("entries")) {
            JSONObject ref = (JSONObject) o;
            JSONObject entry = new JSONObject(true);
            if (ref.containsKey("ablum")) {
                entry.put("contenttype", "ablum");
                entry.put("ablum", media(server, server.find("albums.json", "ablumid", ref.get("ablum")), "coverurl", "iconurl"));
            } else if (ref.containsKey("story")) {
                entry.put("contenttype", "story");
                JSONObject story = media(server, server.find("stories.json", "storyid", ref.get("story")), "coverurl", "iconurl");
                int productid = story.getIntValue("productid");
                boolean bought = ProductEndpoints.bought(server, user, productid);
                story.remove("productid");
                story.put("product", ProductEndpoints.productView(server, user, productid));
                story.put("alreadybuy", bought ? 1 : 0);
                story.put("voiceurl", server.voiceUrl(story, bought));
                entry.put("story", story);
            } else {
                boolean camp = ref.containsKey("camp");
                entry.put("contenttype", camp ? "camp" : "product");
                entry.put("product", media(server, server.find("browse-products.json", "productid", camp ? ref.get("camp") : ref.get("product")), "coverurl", "iconurl"));
            }
            entries.add(entry);
        }
        layout.put("list", entries);
        return layout;
    }

    private static JSONObject media(BackendServer server, JSONObject item, String... keys) {
        if (item == null) {
            return null;
        }
        return withUrls(server, Collections.singletonList((JSONObject) item.clone()), keys).get(0);
    }

    // ---- baby achievements

    /**
     * The user's listening over yesterday, the last 7 days and the last 30 days, from the
     * listening records. The popup period ("day") is the last 7 days when the user listened then,
     * else the last 30 days; ratio is the share of the other users who listened less.
     */
    static JSONObject achievements(BackendServer server, String userId) {
        if (server.state.user(userId) == null) {
            throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "用户不存在");
        }
        JSONObject achieve = new JSONObject(true);
        JSONObject yesterday = period(server, userId, 1, 1);
        JSONObject last7 = period(server, userId, 0, 7);
        JSONObject last30 = period(server, userId, 0, 30);
        achieve.put("yesterday", yesterday);
        achieve.put("last_7_day", last7);
        achieve.put("last_30_day", last30);
        if (last7.getIntValue("listenStoryCount") > 0) {
            achieve.put("day", last7);
            achieve.put("dateType", "date_type_recently_seven_days");
        } else if (last30.getIntValue("listenStoryCount") > 0) {
            achieve.put("day", last30);
            achieve.put("dateType", "date_last_month");
        }
        achieve.put("is_record", minutes(server, userId, 0, 0) > 0 ? 1 : 0);
        JSONObject result = new JSONObject(true);
        result.put("error", 0);
        result.put("achieve", achieve);
        return result;
    }

    /** The records of the user from fromDaysAgo back over days days. */
    private static List<JSONObject> records(BackendServer server, String userId, int fromDaysAgo, int days) {
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject r : kind(server, "home-listens.json", "listen")) {
            int ago = r.getIntValue("daysAgo");
            if (userId.equals(r.getString("userid")) && ago >= fromDaysAgo && ago < fromDaysAgo + days) {
                records.add(r);
            }
        }
        return records;
    }

    private static int minutes(BackendServer server, String userId, int fromDaysAgo, int days) {
        int total = 0;
        for (JSONObject r : records(server, userId, fromDaysAgo, Math.max(days, 1))) {
            total += r.getIntValue("minutes");
        }
        return total;
    }

    static JSONObject period(BackendServer server, String userId, int fromDaysAgo, int days) {
        List<JSONObject> records = records(server, userId, fromDaysAgo, days);
        Set<Integer> loginDays = new HashSet<>();
        Map<Integer, Integer> listens = new LinkedHashMap<>();
        int total = 0;
        for (JSONObject r : records) {
            loginDays.add(r.getIntValue("daysAgo"));
            total += r.getIntValue("minutes");
            listens.merge(r.getIntValue("storyid"), 1, Integer::sum);
        }
        JSONObject day = new JSONObject(true);
        SimpleDateFormat format = new SimpleDateFormat("MM.dd", Locale.US);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -fromDaysAgo);
        String end = format.format(c.getTime());
        c.add(Calendar.DAY_OF_YEAR, -(days - 1));
        String start = format.format(c.getTime());
        day.put("timeInterval", days == 1 ? end : start + "-" + end);
        day.put("loginDays", loginDays.size());
        day.put("listenMinutes", total);
        day.put("listenStoryCount", listens.size());

        // the other users who listened less, in percent
        int others = 0;
        int less = 0;
        for (String other : server.state.users.keySet()) {
            if (!other.equals(userId)) {
                others++;
                if (minutes(server, other, fromDaysAgo, days) < total) {
                    less++;
                }
            }
        }
        day.put("ratio", (others == 0 ? 100 : less * 100 / others) + "%");

        Integer favorite = null;
        for (Map.Entry<Integer, Integer> e : listens.entrySet()) {
            if (favorite == null || e.getValue() > listens.get(favorite)) {
                favorite = e.getKey();
            }
        }
        Map<String, Integer> tagCounts = new LinkedHashMap<>();
        for (Integer storyId : listens.keySet()) {
            JSONObject story = server.find("stories.json", "storyid", storyId);
            for (JSONObject ability : kind(server, "home-listens.json", "ability")) {
                if (story != null && ability.getIntValue("ablumid") == story.getIntValue("ablumId")) {
                    for (Object tag : ability.getJSONArray("tags")) {
                        tagCounts.merge((String) tag, 1, Integer::sum);
                    }
                }
            }
        }
        JSONArray tags = new JSONArray();
        for (Map.Entry<String, Integer> e : tagCounts.entrySet()) {
            JSONObject tag = new JSONObject(true);
            tag.put("tagName", e.getKey());
            tag.put("count", e.getValue());
            tags.add(tag);
        }
        day.put("tags", tags);
        if (favorite != null) {
            JSONObject story = server.find("stories.json", "storyid", favorite);
            JSONObject album = server.find("albums.json", "ablumid", story.get("ablumId"));
            JSONObject fav = new JSONObject(true);
            fav.put("storyId", favorite);
            fav.put("storyName", story.getString("storyname"));
            fav.put("coverUrl", album == null ? null : server.url() + album.getString("coverurl"));
            fav.put("contentId", story.getIntValue("ablumId"));
            fav.put("feeType", story.getString("feetype"));
            fav.put("listenCount", listens.get(favorite));
            day.put("favoriteStory", fav);
        }
        return day;
    }
}
