/*
 * Stand-in for the app's backend server: the endpoints of the user's coupons, gift cards (the
 * gift-card shop, the cards bought, who received them), orders and bought content. It is not the
 * real service. Content: coupons-orders.json (the shop's categories and which products are sold
 * as gift cards); the products come from the catalogue (browse-products.json), the coupons from
 * products.json. Orders are user state (made by the purchase endpoints, paid only by a test's own
 * call); who received a gift card is user state too.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CouponOrderEndpoints {

    public static final String DATA = "coupons-orders.json";
    public static final int ERR_NO_CARD = 4201;
    public static final int ERR_OWN_CARD = 4202;
    public static final int ERR_ALL_RECEIVED = 4203;
    public static final int ERR_RECEIVED = 4204;

    /** The products given without an order of the user's own (exchange codes, gift cards). */
    static final String GIVEN = "exchanged_product";
    private static final String RECEIVERS = "gift_receivers";

    public static void register(final BackendServer server) {
        // ---- coupons
        server.on("GET", "/userservice/coupon/count", req -> {
            int usable = 0;
            int used = 0;
            for (JSONObject coupon : coupons(server, req.requireUser())) {
                if (coupon.getBooleanValue("used")) {
                    used++;
                } else {
                    usable++;
                }
            }
            JSONObject result = new JSONObject(true);
            result.put("availableCount", String.valueOf(usable));
            result.put("notavailableCount", String.valueOf(used));
            return result;
        });
        server.on("GET", "/userservice/coupon/mine", req -> {
            boolean usable = Boolean.parseBoolean(req.param("usable", "true"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject coupon : coupons(server, req.requireUser())) {
                if (coupon.getBooleanValue("used") != usable) {
                    list.add(coupon);
                }
            }
            return pageList(list, req);
        });

        // ---- gift cards
        server.on("GET", "/giftservice/shop/categories", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject category : all(server, "category")) {
                JSONObject view = new JSONObject(true);
                view.put("categoryid", category.getIntValue("categoryid"));
                view.put("title", category.getString("title"));
                view.put("coverurl", server.media(category.getString("coverurl")));
                list.add(view);
            }
            return orNone("lpCategorys", pageList(list, req));
        });
        server.on("GET", "/giftservice/shop/cards", req -> {
            JSONObject user = req.user();
            int categoryid = req.intParam("categoryid", 0);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject card : all(server, "card")) {
                JSONObject product = card.getIntValue("categoryid") == categoryid ? product(server, card.getIntValue("productid")) : null;
                if (product != null) {
                    JSONObject view = new JSONObject(true);
                    view.put("categoryid", categoryid);
                    view.put("productid", product.getIntValue("productid"));
                    view.put("title", product.getString("productname"));
                    view.put("subhead", product.getString("subhead"));
                    view.put("contenttype", product.getIntValue("contenttype"));
                    view.put("coverurl", product.getString("coverurl"));
                    view.put("realityprice", product.getDoubleValue("realityprice"));
                    view.put("alreadybuy", owned(server, user).contains(product.getIntValue("productid")) ? 1 : 0);
                    list.add(view);
                }
            }
            return orNone("lpRows", pageList(list, req));
        });
        // the paid gift orders of the user, newest first
        server.on("GET", "/giftservice/card/mine", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject order : orders(server, req.requireUser())) {
                JSONObject product = product(server, order.getIntValue("giftproductid"));
                if (order.getBooleanValue("paid") && product != null) {
                    JSONObject card = new JSONObject(true);
                    card.put("orderid", order.getString("orderid"));
                    card.put("productid", product.getIntValue("productid"));
                    card.put("productname", product.getString("productname"));
                    card.put("iconurl", product.getString("iconurl"));
                    card.put("count", order.getIntValue("count"));
                    card.put("receivecount", receivers(server, order).size());
                    card.put("createtime", time(order.getLongValue("createtime")));
                    list.add(card);
                }
            }
            return orNone("lpCards", pageList(list, req));
        });
        server.on("GET", "/giftservice/card/records", req -> {
            JSONObject order = giftOrder(server, req.param("orderid", ""));
            if (order == null || !req.requireUser().getString("userid").equals(order.getString("userid"))) {
                throw new BackendServer.ApiError(ERR_NO_CARD, "礼品卡不存在");
            }
            List<JSONObject> list = new ArrayList<>();
            for (Object o : receivers(server, order)) {
                list.add((JSONObject) o);
            }
            JSONObject result = new JSONObject(true);
            result.put("totalEffectSize", list.size());
            result.put("list", pageList(list, req));
            return result;
        });
        // a receiver (another user, from the card's page) takes one card of a paid gift order
        server.on("POST", "/giftservice/card/receive", req -> {
            JSONObject user = req.requireUser();
            JSONObject order = giftOrder(server, req.param("orderid", ""));
            if (order == null || !order.getBooleanValue("paid")) {
                throw new BackendServer.ApiError(ERR_NO_CARD, "礼品卡不存在");
            }
            String userid = user.getString("userid");
            if (userid.equals(order.getString("userid"))) {
                throw new BackendServer.ApiError(ERR_OWN_CARD, "不能领取自己送出的礼品卡");
            }
            Set<Object> receivers = receivers(server, order);
            synchronized (receivers) {
                for (Object o : receivers) {
                    if (userid.equals(((JSONObject) o).getString("userid"))) {
                        throw new BackendServer.ApiError(ERR_RECEIVED, "已经领取过了");
                    }
                }
                if (receivers.size() >= order.getIntValue("count")) {
                    throw new BackendServer.ApiError(ERR_ALL_RECEIVED, "礼品卡已被领完");
                }
                JSONObject record = new JSONObject(true);
                record.put("userid", userid);
                record.put("nickname", user.getString("nickname"));
                record.put("headimgurl", user.getString("headimgurl"));
                record.put("receivetime", time(System.currentTimeMillis()));
                receivers.add(record);
            }
            server.state.collection(userid, GIVEN).add(order.getIntValue("giftproductid"));
            return null;
        });

        // ---- orders: those of a product (bought or given), newest first
        server.on("GET", "/orderservice/order/mine", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject order : orders(server, req.requireUser())) {
                JSONObject product = product(server, order.containsKey("giftproductid")
                        ? order.getIntValue("giftproductid") : order.getIntValue("productid"));
                if (product == null) {
                    continue;
                }
                product.put("alreadybuy", order.getBooleanValue("paid") && !order.containsKey("giftproductid") ? 1 : 0);
                List<JSONObject> products = new ArrayList<>();
                products.add(product);
                JSONObject view = new JSONObject(true);
                view.put("orderid", order.getString("orderid"));
                view.put("products", products);
                view.put("count", Math.max(order.getIntValue("count"), 1));
                BigDecimal actual = new BigDecimal(order.getString("price"));
                BigDecimal off = BigDecimal.ZERO;
                JSONObject coupon = coupon(server, order.getIntValue("couponid"));
                if (coupon != null) {
                    JSONObject c = new JSONObject(true);
                    c.put("couponid", coupon.getIntValue("couponid"));
                    c.put("couponprice", coupon.getString("couponprice"));
                    view.put("coupon", c);
                    off = new BigDecimal(coupon.getString("couponprice")).multiply(BigDecimal.valueOf(Math.max(order.getIntValue("count"), 1)));
                }
                view.put("totalprice", actual.add(off).doubleValue());
                view.put("actualprice", actual.doubleValue());
                view.put("paystatus", order.getBooleanValue("paid") ? 1 : 0);
                view.put("createtime", time(order.getLongValue("createtime")));
                list.add(view);
            }
            int size = Math.max(req.intParam("page_size", 10), 1);
            JSONObject paging = new JSONObject(true);
            paging.put("page", Math.max(req.intParam("page_no", 1), 1));
            paging.put("total_page", (list.size() + size - 1) / size);
            JSONObject result = new JSONObject(true);
            result.put("paging", paging);
            result.put("data", pageList(list, req));
            return result;
        });

        // ---- bought content
        server.on("GET", "/userservice/mybuy/count", req -> {
            int stories = 0;
            int courses = 0;
            for (Object id : owned(server, req.requireUser())) {
                JSONObject product = product(server, (Integer) id);
                if (product != null) {
                    if (isStory(product)) {
                        stories++;
                    } else {
                        courses++;
                    }
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("story_count", stories);
            data.put("weike_count", courses);
            JSONObject result = new JSONObject(true);
            result.put("data", data);
            return result;
        });
        server.on("GET", "/userservice/mybuy/list", req -> {
            boolean stories = req.intParam("type", 1) == 1;
            List<JSONObject> list = new ArrayList<>();
            for (Object id : owned(server, req.requireUser())) {
                JSONObject product = product(server, (Integer) id);
                if (product != null && isStory(product) == stories) {
                    product.put("alreadybuy", 1);
                    list.add(product);
                }
            }
            return pageList(list, req);
        });
        server.on("POST", "/userservice/mybuy/update/read", req -> {
            req.requireUser().put("mybuyReadTime", System.currentTimeMillis());
            return null;
        });
    }

    /** 1, 2, 3 are stories; courses (4, 7, 13) and camps (11) are not. */
    private static boolean isStory(JSONObject product) {
        int type = product.getIntValue("contenttype");
        return type >= 1 && type <= 3;
    }

    /**
     * The products the user owns, newest first: those of the paid product orders, then those given
     * (exchange codes, gift cards received).
     */
    static Set<Object> owned(BackendServer server, JSONObject user) {
        Set<Object> ids = new LinkedHashSet<>();
        if (user == null) {
            return ids;
        }
        for (JSONObject order : orders(server, user)) {
            if (order.getBooleanValue("paid") && order.getIntValue("productid") > 0) {
                ids.add(order.getIntValue("productid"));
            }
        }
        List<Object> given = new ArrayList<>(server.state.collection(user.getString("userid"), GIVEN));
        for (int i = given.size() - 1; i >= 0; i--) {
            ids.add(given.get(i));
        }
        return ids;
    }

    /** The user's coupons that no paid order used (as 优惠券 lists them). */
    static int usableCoupons(BackendServer server, JSONObject user) {
        int n = 0;
        for (JSONObject coupon : coupons(server, user)) {
            n += coupon.getBooleanValue("used") ? 0 : 1;
        }
        return n;
    }

    /** The user's orders, newest first. */
    private static List<JSONObject> orders(BackendServer server, JSONObject user) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject order : server.state.orders.values()) {
            if (user.getString("userid").equals(order.getString("userid"))) {
                list.add(order);
            }
        }
        list.sort((a, b) -> Long.compare(b.getLongValue("createtime"), a.getLongValue("createtime")));
        return list;
    }

    private static JSONObject giftOrder(BackendServer server, String orderid) {
        JSONObject order = server.state.orders.get(orderid);
        return order != null && order.containsKey("giftproductid") ? order : null;
    }

    private static Set<Object> receivers(BackendServer server, JSONObject order) {
        return server.state.collection("order:" + order.getString("orderid"), RECEIVERS);
    }

    /**
     * The user's coupons (products.json), each with its rule as text and whether a paid order used
     * it.
     */
    private static List<JSONObject> coupons(BackendServer server, JSONObject user) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : server.data("products.json")) {
            JSONObject coupon = (JSONObject) o;
            if (!"coupon".equals(coupon.getString("kind")) || !user.getString("userid").equals(coupon.getString("userid"))) {
                continue;
            }
            boolean used = false;
            for (JSONObject order : orders(server, user)) {
                used |= order.getBooleanValue("paid") && order.getIntValue("couponid") == coupon.getIntValue("couponid");
            }
            JSONArray products = coupon.getJSONArray("productids");
            JSONObject view = new JSONObject(true);
            view.put("couponid", coupon.getIntValue("couponid"));
            view.put("couponprice", coupon.getString("couponprice"));
            view.put("minprice", coupon.getDoubleValue("minprice"));
            view.put("allproducts", products == null || products.isEmpty());
            view.put("used", used);
            list.add(view);
        }
        return list;
    }

    private static JSONObject coupon(BackendServer server, int couponid) {
        if (couponid <= 0) {
            return null;
        }
        for (Object o : server.data("products.json")) {
            JSONObject item = (JSONObject) o;
            if ("coupon".equals(item.getString("kind")) && item.getIntValue("couponid") == couponid) {
                return item;
            }
        }
        return null;
    }

    /** The catalogue's product with its images as urls (a copy), or null. */
    private static JSONObject product(BackendServer server, int productid) {
        JSONObject data = productid > 0 ? server.find("browse-products.json", "productid", productid) : null;
        if (data == null) {
            return null;
        }
        JSONObject product = (JSONObject) data.clone();
        product.remove("tagids");
        product.put("iconurl", server.media(product.getString("iconurl")));
        product.put("coverurl", server.media(product.getString("coverurl")));
        return product;
    }

    private static List<JSONObject> all(BackendServer server, String kind) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : server.data(DATA)) {
            if (kind.equals(((JSONObject) o).getString("kind"))) {
                list.add((JSONObject) o);
            }
        }
        return list;
    }

    /** The page (page_no from 1, page_size) of the list. */
    @SuppressWarnings("unchecked")
    private static List<Object> pageList(List<JSONObject> list, BackendServer.Req req) {
        return (List<Object>) BackendServer.page(list, req.intParam("page_no", 1), req.intParam("page_size", 20)).get("list");
    }

    /** {name: page}, or no result at all when the page is empty. */
    private static JSONObject orNone(String name, List<Object> page) {
        if (page.isEmpty()) {
            return null;
        }
        JSONObject result = new JSONObject(true);
        result.put(name, page);
        return result;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

}
