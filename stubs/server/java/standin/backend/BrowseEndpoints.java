/*
 * Stand-in for the app's backend server: the endpoints of browsing (an album's stories, likes and
 * collected albums, the latest stories, a home layout's "more", a tag's stories / albums / camps,
 * search, the paid product list, ranking, the radio, the one-touch page, the albums a user made).
 * Content: browse-*.json beside the shared stories.json and albums.json; likes, collections and the
 * users' albums are user state. Bought means a paid order (payment stays unpaid) or a gift of the
 * product.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Registers one handler per browse path on the given server, and each handler reads its request
 * parameters, pulls content from the server's JSON files and answers with a JSON value or throws
 * BackendServer.ApiError. Stories and albums are found by scanning the shared file and then its
 * browse-* counterpart in order, so the first entry with a matching id wins. Anything returned
 * passes through storyView, albumView or productView, which clone the record, drop its tagids
 * (and, for stories and albums, its productid), resolve image fields through server.media, and
 * attach the product and an alreadybuy flag from ProductEndpoints.bought for the requesting user.
 * Paged answers go through BackendServer.page with page_no defaulting to 1 and page_size to 20.
 * Collected albums live in the server's per-user state set, while a user's own albums are copied
 * from browse-myalbums.json onto the user object on first use, under a lock on that object, and
 * later edits change that copy rather than the file.
 */
public class BrowseEndpoints {

    /** The browse layout whose albums a search without a matching album recommends. */
    static final int RECOMMENDED_LAYOUT = 11;

    public static void register(final BackendServer server) {
        server.on("GET", "/storyservice/ablum/storys", req -> {
            JSONObject album = album(server, req.intParam("ablumid", 0));
            if (album == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "专辑不存在");
            }
            List<JSONObject> stories = storiesOf(server, req, album);
            JSONObject result = new JSONObject(true);
            result.put("total", stories.size());
            result.put("content", stories);
            return result;
        });

        // liking an album collects it, unliking takes it out of the collection
        server.on("POST", "/userservice/ablum/like", req -> {
            collected(server, req).add(knownAlbum(server, req));
            return new JSONObject();
        });
        server.on("POST", "/userservice/ablum/unlike", req -> {
            collected(server, req).remove(knownAlbum(server, req));
            return new JSONObject();
        });
        server.on("POST", "/userservice/collection/ablum", req -> {
            Set<Object> set = collected(server, req);
            Integer id = knownAlbum(server, req);
            if (Boolean.parseBoolean(req.param("cancel", "false"))) {
                set.remove(id);
            } else {
                set.add(id);
            }
            return set.size();
        });
        server.on("GET", "/userservice/collection/ids", req -> {
            List<JSONObject> ids = new ArrayList<>();
            for (Object id : collected(server, req)) {
                JSONObject item = new JSONObject(true);
                item.put("id", id);
                item.put("type", 0);
                ids.add(item);
            }
            return ids;
        });
        server.on("GET", "/userservice/collection/ablum/state", req -> {
            JSONObject result = new JSONObject();
            result.put("iscollected", collected(server, req).contains(req.intParam("ablumid", 0)));
            return result;
        });

        server.on("GET", "/storyservice/story/latest", req -> {
            List<JSONObject> stories = allStories(server, req);
            stories.sort(Comparator.comparing((JSONObject s) -> s.getString("createtime") == null ? "" : s.getString("createtime")).reversed());
            return pageList(stories, req);
        });
        server.on("GET", "/storyservice/rank", req -> {
            List<JSONObject> stories = new ArrayList<>();
            for (JSONObject s : allStories(server, req)) {
                if (req.intParam("type", 0) == 0 || "01".equals(s.getString("feetype"))) {
                    stories.add(s);
                }
            }
            stories.sort(Comparator.comparingInt((JSONObject s) -> s.getIntValue("playcount")).reversed());
            return BackendServer.page(stories, req.intParam("page_no", 1), req.intParam("page_size", 20));
        });

        server.on("GET", "/homeservice/layout/relation", req -> {
            JSONObject layout = layout(server, req);
            JSONObject result = new JSONObject(true);
            result.put("layout_relation_list", pageList(albums(server, req, layout.getJSONArray("ablumids")), req));
            return result;
        });
        server.on("GET", "/homeservice/layout/more", req -> {
            JSONObject layout = layout(server, req);
            List<JSONObject> models = new ArrayList<>();
            for (JSONObject story : stories(server, req, layout.getJSONArray("storyids"))) {
                JSONObject model = new JSONObject(true);
                model.put("entityName", story.getString("storyname"));
                model.put("storyBean", story);
                models.add(model);
            }
            for (JSONObject album : albums(server, req, layout.getJSONArray("ablumids"))) {
                JSONObject model = new JSONObject(true);
                model.put("entityName", album.getString("ablumname"));
                model.put("ablumBean", album);
                models.add(model);
            }
            return BackendServer.page(models, req.intParam("page_no", 1), req.intParam("page_size", 20));
        });
        // the course tab's block (course-layouts.json, else browse-layouts.json): rows of its
        // albums and courses, three a row for a block of small entries, else two
        server.on("GET", "/homeservice/qinzi/layout/more", req -> {
            int layoutid = req.intParam("layoutid", 0);
            JSONObject course = null;
            try {
                course = server.find("course-layouts.json", "layoutid", layoutid);
            } catch (IllegalStateException e) {
                // no course layouts in this build
            }
            List<JSONObject> models = new ArrayList<>();
            int perRow = 2;
            if (course != null) {
                perRow = course.getIntValue("layout") == 3 ? 3 : 2;
                for (Object o : course.getJSONArray("list")) {
                    JSONObject entry = (JSONObject) o;
                    JSONObject model = new JSONObject(true);
                    model.put("entityName", entry.getString("title"));
                    if ("ablum".equals(entry.getString("contenttype"))) {
                        JSONObject album = album(server, entry.getIntValue("contentid"));
                        model.put("ablumBean", album == null ? null : albumView(server, req, album));
                    } else if ("course".equals(entry.getString("contenttype"))) {
                        JSONObject story = new JSONObject(true);
                        story.put("storyid", entry.getIntValue("contentid"));
                        story.put("storyname", entry.getString("title"));
                        story.put("iconurl", server.media(entry.getString("playvoicethumbnailurl")));
                        model.put("storyBean", story);
                    } else {
                        continue;
                    }
                    models.add(model);
                }
            } else {
                for (JSONObject album : albums(server, req, layout(server, req).getJSONArray("ablumids"))) {
                    JSONObject model = new JSONObject(true);
                    model.put("entityName", album.getString("ablumname"));
                    model.put("ablumBean", album);
                    models.add(model);
                }
            }
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < models.size(); i += perRow) {
                JSONObject row = new JSONObject(true);
                row.put("storyAlbumModelList", new ArrayList<>(models.subList(i, Math.min(i + perRow, models.size()))));
                rows.add(row);
            }
            return BackendServer.page(rows, req.intParam("page_no", 1), req.intParam("page_size", 20));
        });

        server.on("GET", "/storyservice/tag/storys", req -> {
            String tagid = req.param("tagid", "");
            List<JSONObject> stories = new ArrayList<>();
            for (JSONObject s : raw(server, "stories.json", "browse-stories.json")) {
                if (hasTag(s, tagid)) {
                    stories.add(storyView(server, req, s));
                }
            }
            JSONObject result = new JSONObject(true);
            result.put("list", pageList(stories, req));
            result.put("albumhPage", tagAlbums(server, req, tagid));
            result.put("sumStoryCount", stories.size());
            return result;
        });
        server.on("GET", "/storyservice/tag/ablumlist", req -> pageList(tagAlbums(server, req, req.param("tagid", "")), req));
        server.on("GET", "/storyservice/tag/ablums", req -> {
            JSONObject page = BackendServer.page(tagAlbums(server, req, req.param("tagid", "")),
                    req.intParam("page_no", 1), req.intParam("page_size", 20));
            JSONObject result = new JSONObject(true);
            result.put("ablumlist", page.get("list"));
            result.put("cancontinued", page.get("more"));
            result.put("page", page.get("page_no"));
            return result;
        });
        server.on("GET", "/storyservice/tag/camps", req -> {
            List<JSONObject> camps = new ArrayList<>();
            for (JSONObject product : raw(server, "browse-products.json")) {
                if (product.getIntValue("contenttype") == 11 && hasTag(product, req.param("tagid", ""))) {
                    JSONObject camp = new JSONObject(true);
                    camp.put("product", productView(server, req, product));
                    camps.add(camp);
                }
            }
            JSONObject page = BackendServer.page(camps, req.intParam("page_no", 1), req.intParam("page_size", 20));
            JSONObject result = new JSONObject(true);
            result.put("camplist", page.get("list"));
            result.put("cancontinued", page.get("more"));
            result.put("page", page.get("page_no"));
            return result;
        });

        server.on("GET", "/searchservice/storys", req -> {
            String key = req.param("keyword", "").trim();
            List<JSONObject> stories = new ArrayList<>();
            for (JSONObject s : allStories(server, req)) {
                if (!key.isEmpty() && s.getString("storyname").contains(key)) {
                    stories.add(s);
                }
            }
            JSONObject result = new JSONObject(true);
            result.put("list", pageList(stories, req));
            result.put("total", stories.size());
            result.put("albumhPage", searchAlbums(server, req, key));
            return result;
        });
        server.on("GET", "/searchservice/ablums", req -> pageList(searchAlbums(server, req, req.param("keyword", "").trim()), req));
        server.on("GET", "/searchservice/defaultkey", req -> server.data("browse-hotwords.json").getString(0));
        server.on("GET", "/searchservice/hotwords", req -> server.data("browse-hotwords.json"));

        server.on("GET", "/productservice/vip/list", req -> {
            List<JSONObject> paid = new ArrayList<>();
            for (JSONObject product : products(server, req)) {
                paid.add(product);
            }
            JSONObject page = BackendServer.page(paid, req.intParam("page_no", 1), req.intParam("page_size", 20));
            List<JSONObject> banners = new ArrayList<>();
            for (Object o : server.data("browse-banners.json")) {
                JSONObject banner = (JSONObject) ((JSONObject) o).clone();
                banner.put("imgurl", server.media(banner.getString("imgurl")));
                banners.add(banner);
            }
            JSONObject result = new JSONObject(true);
            result.put("list", page.get("list"));
            result.put("banners", banners);
            result.put("page", page.get("page_no"));
            result.put("canLoadMore", page.get("more"));
            return result;
        });

        server.on("GET", "/userservice/myablum/detail", req -> {
            JSONObject mine = userAlbum(server, req);
            JSONObject album = new JSONObject(true);
            album.put("ablumid", mine.getIntValue("ablumid"));
            album.put("ablumname", mine.getString("ablumname"));
            List<JSONObject> stories = stories(server, req, mine.getJSONArray("storyids"));
            album.put("storycount", stories.size());
            album.put("storys", stories);
            return album;
        });
        server.on("POST", "/userservice/myablum/addstory", req -> {
            JSONObject mine = userAlbum(server, req);
            int storyid = req.intParam("storyid", 0);
            if (story(server, storyid) == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "故事不存在");
            }
            JSONArray ids = mine.getJSONArray("storyids");
            if (ids.contains(storyid)) {
                throw new BackendServer.ApiError(BackendServer.ERR_BAD_REQUEST, "专辑里已经有这个故事了");
            }
            ids.add(storyid);
            return new JSONObject();
        });
        // keeps only stories the album had, in the order given
        server.on("POST", "/userservice/myablum/update", req -> {
            JSONObject mine = userAlbum(server, req);
            JSONArray old = mine.getJSONArray("storyids");
            JSONArray ids = new JSONArray();
            for (String id : req.param("storyids", "").split(",")) {
                if (!id.trim().isEmpty() && old.contains(Integer.parseInt(id.trim())) && !ids.contains(Integer.parseInt(id.trim()))) {
                    ids.add(Integer.parseInt(id.trim()));
                }
            }
            mine.put("storyids", ids);
            return new JSONObject();
        });

        server.on("GET", "/radioservice/timeregion", req -> {
            JSONObject result = new JSONObject();
            result.put("flag", region(server, Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
            return result;
        });
        server.on("GET", "/radioservice/channel", req -> {
            JSONObject channel = server.find("browse-radio.json", "channel", req.param("channel"));
            if (channel == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "没有这个栏目");
            }
            JSONObject result = new JSONObject(true);
            result.put("gifurl", server.media(channel.getString("gifurl")));
            result.put("bgcolor", channel.getString("bgcolor"));
            result.put("nogifurl", server.media(channel.getString("nogifurl")));
            result.put("nobgcolor", channel.getString("nobgcolor"));
            result.put("inregion", channel.getString("channel").equals(region(server, Calendar.getInstance().get(Calendar.HOUR_OF_DAY))));
            result.put("list", stories(server, req, channel.getJSONArray("storyids")));
            return result;
        });

        final Random random = new Random();
        server.on("GET", "/storyservice/onetouch/random", req -> {
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject album : albums(server, req, null)) {
                JSONObject item = new JSONObject(true);
                item.put("type", 1);
                item.put("ablumvalue", album);
                items.add(item);
            }
            // a slot plays its story as it comes: only stories the user can play are offered
            for (JSONObject story : allStories(server, req)) {
                if (story.getString("voiceurl") == null) {
                    continue;
                }
                JSONObject item = new JSONObject(true);
                item.put("type", 2);
                item.put("storyvalue", story);
                items.add(item);
            }
            Collections.shuffle(items, random);
            JSONObject result = new JSONObject(true);
            result.put("random", new ArrayList<>(items.subList(0, Math.min(6, items.size()))));
            return result;
        });
        server.on("GET", "/storyservice/onetouch/tips", req -> {
            List<String> tips = new ArrayList<>();
            for (Object tip : server.data("browse-onetouch-tips.json")) {
                tips.add(server.media((String) tip));
            }
            return tips;
        });
    }

    // ---- content

    private static List<JSONObject> raw(BackendServer server, String... files) {
        List<JSONObject> all = new ArrayList<>();
        for (String file : files) {
            for (Object o : server.data(file)) {
                all.add((JSONObject) o);
            }
        }
        return all;
    }

    private static JSONObject story(BackendServer server, int storyid) {
        for (JSONObject s : raw(server, "stories.json", "browse-stories.json")) {
            if (s.getIntValue("storyid") == storyid) {
                return s;
            }
        }
        return null;
    }

    private static JSONObject album(BackendServer server, int ablumid) {
        for (JSONObject a : raw(server, "albums.json", "browse-albums.json")) {
            if (a.getIntValue("ablumid") == ablumid) {
                return a;
            }
        }
        return null;
    }

    /** Every story as the user sees it. */
    private static List<JSONObject> allStories(BackendServer server, BackendServer.Req req) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : raw(server, "stories.json", "browse-stories.json")) {
            list.add(storyView(server, req, s));
        }
        return list;
    }

    private static List<JSONObject> stories(BackendServer server, BackendServer.Req req, JSONArray ids) {
        List<JSONObject> list = new ArrayList<>();
        if (ids != null) {
            for (Object id : ids) {
                JSONObject s = story(server, ((Number) id).intValue());
                if (s != null) {
                    list.add(storyView(server, req, s));
                }
            }
        }
        return list;
    }

    /**
     * The album's stories; a course's album (a product of content type 4): the course's lessons,
     * with the album's fee where a lesson has none of its own.
     */
    private static List<JSONObject> storiesOf(BackendServer server, BackendServer.Req req, JSONObject album) {
        List<JSONObject> list = new ArrayList<>();
        JSONObject product = server.find("browse-products.json", "productid", album.getIntValue("productid"));
        boolean course = product != null && product.getIntValue("contenttype") == 4;
        for (JSONObject s : course ? ProductEndpoints.storiesOf(server, album.getIntValue("productid"))
                : raw(server, "stories.json", "browse-stories.json")) {
            if (course) {
                s.putIfAbsent("feetype", album.getString("feetype"));
            }
            if (course || s.getIntValue("ablumId") == album.getIntValue("ablumid")) {
                list.add(storyView(server, req, s));
            }
        }
        return list;
    }

    /** The albums of the ids, or every album for null. */
    private static List<JSONObject> albums(BackendServer server, BackendServer.Req req, JSONArray ids) {
        List<JSONObject> list = new ArrayList<>();
        if (ids == null) {
            for (JSONObject a : raw(server, "albums.json", "browse-albums.json")) {
                list.add(albumView(server, req, a));
            }
            return list;
        }
        for (Object id : ids) {
            JSONObject a = album(server, ((Number) id).intValue());
            if (a != null) {
                list.add(albumView(server, req, a));
            }
        }
        return list;
    }

    private static List<JSONObject> tagAlbums(BackendServer server, BackendServer.Req req, String tagid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : raw(server, "albums.json", "browse-albums.json")) {
            if (hasTag(a, tagid)) {
                list.add(albumView(server, req, a));
            }
        }
        return list;
    }

    /** The albums whose name has the key; none: the recommended albums (the 精选专辑 layout's). */
    private static List<JSONObject> searchAlbums(BackendServer server, BackendServer.Req req, String key) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : albums(server, req, null)) {
            if (!key.isEmpty() && a.getString("ablumname").contains(key)) {
                list.add(a);
            }
        }
        if (list.isEmpty() && !key.isEmpty()) {
            list.addAll(albums(server, req, server.find("browse-layouts.json", "layoutid", RECOMMENDED_LAYOUT).getJSONArray("ablumids")));
        }
        return list;
    }

    private static List<JSONObject> products(BackendServer server, BackendServer.Req req) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : raw(server, "browse-products.json")) {
            list.add(productView(server, req, p));
        }
        return list;
    }

    private static JSONObject product(BackendServer server, BackendServer.Req req, int productid) {
        JSONObject p = productid > 0 ? server.find("browse-products.json", "productid", productid) : null;
        return p == null ? null : productView(server, req, p);
    }

    private static JSONObject storyView(BackendServer server, BackendServer.Req req, JSONObject s) {
        JSONObject view = (JSONObject) s.clone();
        view.remove("tagids");
        view.remove("productid");
        for (String key : new String[]{"iconurl", "coverurl", "pic", "full_imgurl"}) {
            if (view.containsKey(key)) {
                view.put(key, server.media(view.getString(key)));
            }
        }
        JSONObject album = album(server, s.getIntValue("ablumId"));
        if (album != null) {
            view.put("ablumname", album.getString("ablumname"));
        }
        int productid = s.getIntValue("productid");
        if (productid == 0 && album != null) {
            productid = album.getIntValue("productid");
        }
        view.put("product", product(server, req, productid));
        view.put("alreadybuy", ProductEndpoints.bought(server, req.user(), productid) ? 1 : 0);
        view.put("voiceurl", server.voiceUrl(s, view.getIntValue("alreadybuy") == 1));
        return view;
    }

    private static JSONObject albumView(BackendServer server, BackendServer.Req req, JSONObject a) {
        JSONObject view = (JSONObject) a.clone();
        view.remove("tagids");
        view.remove("productid");
        view.put("iconurl", server.media(a.getString("iconurl")));
        view.put("coverurl", server.media(a.getString("coverurl")));
        int productid = a.getIntValue("productid");
        view.put("product", product(server, req, productid));
        view.put("alreadybuy", ProductEndpoints.bought(server, req.user(), productid) ? 1 : 0);
        return view;
    }

    private static JSONObject productView(BackendServer server, BackendServer.Req req, JSONObject p) {
        JSONObject view = (JSONObject) p.clone();
        view.remove("tagids");
        view.put("iconurl", server.media(p.getString("iconurl")));
        view.put("coverurl", server.media(p.getString("coverurl")));
        view.put("alreadybuy", ProductEndpoints.bought(server, req.user(), p.getIntValue("productid")) ? 1 : 0);
        return view;
    }

    private static boolean hasTag(JSONObject item, String tagid) {
        JSONArray tags = item.getJSONArray("tagids");
        return tags != null && tags.contains(tagid);
    }



    /**
     * A home layout block by the layoutid parameter: one of browse-layouts.json, or one of the
     * story tab's home-layouts.json (its entries' stories and albums, then those of its "more").
     */
    private static JSONObject layout(BackendServer server, BackendServer.Req req) {
        int layoutid = req.intParam("layoutid", 0);
        JSONObject layout = server.find("browse-layouts.json", "layoutid", layoutid);
        if (layout == null) {
            JSONObject home = null;
            try {
                home = server.find("home-layouts.json", "layoutid", layoutid);
            } catch (IllegalStateException e) {
                // no home layouts in this build
            }
            if (home != null) {
                layout = new JSONObject(true);
                JSONArray storyids = new JSONArray();
                JSONArray ablumids = new JSONArray();
                JSONArray entries = new JSONArray();
                entries.addAll(home.getJSONArray("entries"));
                if (home.containsKey("more")) {
                    entries.addAll(home.getJSONArray("more"));
                }
                for (Object o : entries) {
                    JSONObject entry = (JSONObject) o;
                    if (entry.containsKey("story")) {
                        storyids.add(entry.getIntValue("story"));
                    } else if (entry.containsKey("ablum")) {
                        ablumids.add(entry.getIntValue("ablum"));
                    }
                }
                layout.put("storyids", storyids);
                layout.put("ablumids", ablumids);
            }
        }
        if (layout == null) {
            throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "没有这个栏目");
        }
        return layout;
    }

    private static List<JSONObject> pageList(List<JSONObject> all, BackendServer.Req req) {
        @SuppressWarnings("unchecked")
        List<JSONObject> list = (List<JSONObject>) BackendServer.page(all, req.intParam("page_no", 1), req.intParam("page_size", 20)).get("list");
        return list;
    }

    /** The radio channel whose hours hold the hour (from..to-1), else FREE. */
    private static String region(BackendServer server, int hour) {
        for (Object o : server.data("browse-radio.json")) {
            JSONObject channel = (JSONObject) o;
            if (channel.containsKey("from") && hour >= channel.getIntValue("from") && hour < channel.getIntValue("to")) {
                return channel.getString("channel");
            }
        }
        return "FREE";
    }

    // ---- user state

    private static Set<Object> collected(BackendServer server, BackendServer.Req req) {
        return server.state.collection(req.requireUser().getString("userid"), "collected_ablum");
    }

    private static Integer knownAlbum(BackendServer server, BackendServer.Req req) {
        int id = req.intParam("ablumid", 0);
        if (album(server, id) == null) {
            throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "专辑不存在");
        }
        return id;
    }

    /**
     * The user's album of the ablumid parameter; an error for another user's or an unknown one. A
     * user's albums (first from browse-myalbums.json) are kept on the user.
     */
    private static JSONObject userAlbum(BackendServer server, BackendServer.Req req) {
        JSONObject user = req.requireUser();
        JSONObject mine;
        synchronized (user) {
            mine = user.getJSONObject("myablums");
            if (mine == null) {
                mine = new JSONObject(true);
                for (JSONObject a : raw(server, "browse-myalbums.json")) {
                    if (user.getString("userid").equals(a.getString("userid"))) {
                        JSONObject copy = (JSONObject) a.clone();
                        copy.put("storyids", new JSONArray(new ArrayList<>(a.getJSONArray("storyids"))));
                        mine.put(a.getString("ablumid"), copy);
                    }
                }
                user.put("myablums", mine);
            }
        }
        JSONObject album = mine.getJSONObject(req.param("ablumid", ""));
        if (album == null) {
            throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "专辑不存在");
        }
        return album;
    }
}
