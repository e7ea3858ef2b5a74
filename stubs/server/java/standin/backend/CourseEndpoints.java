/*
 * Stand-in for the app's backend server: the endpoints of the course tab (its banners, its nav
 * buttons, the pages of its layout groups). Content: course-banners.json, course-navs.json,
 * course-layouts.json; the products the entries are sold as come from browse-products.json, bought
 * for the user as ProductEndpoints.bought counts it; a group's "more" list is the
 * browse layout of its id (browse-layouts.json).
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CourseEndpoints {

    public static void register(final BackendServer server) {
        server.on("GET", "/homeservice/mmwk/banners", req -> list(server, "course-banners.json", "imgurl"));
        server.on("GET", "/homeservice/mmwk/navs", req -> list(server, "course-navs.json", "iconurl"));
        server.on("GET", "/homeservice/mmwk/layouts", req -> layoutPage(server, req));
    }

    /** {"list": the file's items}, with the image field made a url of this server. */
    private static JSONObject list(BackendServer server, String file, String imageKey) {
        List<Object> items = new ArrayList<>();
        for (Object o : server.data(file)) {
            JSONObject item = (JSONObject) ((JSONObject) o).clone();
            item.put(imageKey, url(server, item.getString(imageKey)));
            items.add(item);
        }
        JSONObject result = new JSONObject(true);
        result.put("list", items);
        return result;
    }

    /**
     * A page of whole layout groups holding at most page_size entries (at least one group): the
     * groups after the group named by layoutid when it is given, else page page_no counted from
     * the first group. layoutid/layout of the result are those of the page's last group (the
     * cursor of the next page); an empty list after the last group.
     */
    static JSONObject layoutPage(BackendServer server, BackendServer.Req req) {
        JSONArray groups = server.data("course-layouts.json");
        int pageSize = Math.max(1, req.intParam("page_size", 15));
        int cursor = req.intParam("layoutid", -1);
        int from;
        if (cursor > 0) {
            from = groups.size();
            for (int i = 0; i < groups.size(); i++) {
                if (groups.getJSONObject(i).getIntValue("layoutid") == cursor) {
                    from = i + 1;
                }
            }
        } else {
            from = 0;
            for (int page = 1; page < req.intParam("page_no", 1) && from < groups.size(); page++) {
                from = pageEnd(groups, from, pageSize);
            }
        }
        int to = from < groups.size() ? pageEnd(groups, from, pageSize) : from;
        JSONObject user = req.user();
        List<Object> list = new ArrayList<>();
        for (int i = from; i < to; i++) {
            list.add(group(server, groups.getJSONObject(i), user));
        }
        JSONObject result = new JSONObject(true);
        JSONObject last = to > from ? groups.getJSONObject(to - 1) : null;
        result.put("layoutid", last != null ? last.getIntValue("layoutid") : cursor);
        result.put("layout", last != null ? last.getIntValue("layout") : 0);
        result.put("list", list);
        return result;
    }

    /** The end (exclusive) of the page starting at group from. */
    private static int pageEnd(JSONArray groups, int from, int pageSize) {
        int to = from;
        int entries = 0;
        while (to < groups.size()) {
            int n = groups.getJSONObject(to).getJSONArray("list").size();
            if (to > from && entries + n > pageSize) {
                break;
            }
            entries += n;
            to++;
        }
        return to;
    }

    /**
     * A group with its entries' images and media as urls and their products as the user sees them;
     * its layoutid is 0 unless the browse content has a "more" list of that layout.
     */
    private static JSONObject group(BackendServer server, JSONObject data, JSONObject user) {
        JSONObject group = (JSONObject) data.clone();
        if (server.find("browse-layouts.json", "layoutid", data.getIntValue("layoutid")) == null) {
            group.put("layoutid", 0);
        }
        JSONArray entries = new JSONArray();
        for (Object o : data.getJSONArray("list")) {
            JSONObject entry = (JSONObject) ((JSONObject) o).clone();
            entry.put("playvoicethumbnailurl", url(server, entry.getString("playvoicethumbnailurl")));
            JSONObject voice = entry.getJSONObject("playvoice");
            if (voice != null) {
                voice = (JSONObject) voice.clone();
                voice.put("voiceurl", url(server, voice.getString("voiceurl")));
                entry.put("playvoice", voice);
            }
            Object productid = entry.remove("productid");
            if (productid != null) {
                entry.put("product", product(server, productid, user));
            }
            entries.add(entry);
        }
        group.put("list", entries);
        return group;
    }

    /** The product with its images as urls; alreadybuy 1 when the user bought (or was given) it. */
    static JSONObject product(BackendServer server, Object productid, JSONObject user) {
        JSONObject data = server.find("browse-products.json", "productid", productid);
        if (data == null) {
            return null;
        }
        JSONObject product = (JSONObject) data.clone();
        product.put("iconurl", url(server, product.getString("iconurl")));
        product.put("coverurl", url(server, product.getString("coverurl")));
        product.put("alreadybuy", ProductEndpoints.bought(server, user, product.getIntValue("productid")) ? 1 : 0);
        return product;
    }

    private static String url(BackendServer server, String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : server.url() + path;
    }
}
