/*
 * Stand-in for the app's backend server: the endpoints of products and purchase (a product's
 * detail, its stories and its description page, liked products, coupons, gifts, the K-coin balance
 * and recharge plans, member cards and auto renewal, orders, shipping addresses). Content:
 * products.json (what a product adds to the catalogue in browse-products.json, coupons, recharge
 * plans, member cards, ads); orders, likes and addresses are user state.
 * Payment stays unpaid: an order is made unpaid and only a test's own call marks it paid
 * (BackendServer.markOrderPaid). The K-coin balance is what the user's paid recharge orders gave,
 * less what was paid from it; paying from the balance needs enough of it.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

public class ProductEndpoints {

    public static final String DATA = "products.json";
    public static final int ERR_BOUGHT = 4101;
    public static final int ERR_NOT_SOLD_ALONE = 4102;
    public static final int ERR_BAD_COUPON = 4103;
    public static final int ERR_BALANCE = 4104;
    public static final int ERR_BAD_AMOUNT = 4105;
    public static final int ERR_NO_ADDRESS = 4106;

    /** Order types. */
    public static final String TYPE_PRODUCT = "product";
    public static final String TYPE_GIFT = "gift";
    public static final String TYPE_RECHARGE = "recharge";
    public static final String TYPE_VIP = "vip";
    /** The pay channel of the balance (ConstantFiled.WX_CHARGE_PAY_KB). */
    public static final String CHANNEL_KB = "4";

    private static final String LIKES = "like_product";
    private static final String ADDRESSES = "address";

    public static void register(final BackendServer server) {
        // ---- a product
        server.on("GET", "/productservice/product/detail", req -> {
            int productid = req.intParam("productid", 0);
            JSONObject info = productView(server, req.user(), productid);
            if (info == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "商品不存在");
            }
            JSONObject result = new JSONObject(true);
            result.put("info", info);
            JSONArray children = record(server, productid).getJSONArray("children");
            if (children != null) {
                JSONObject child = new JSONObject(true);
                List<JSONObject> list = new ArrayList<>();
                int stories = 0;
                for (Object id : children) {
                    list.add(productView(server, req.user(), (Integer) id));
                    stories += storiesOf(server, (Integer) id).size();
                }
                child.put("list", list);
                child.put("totalstorycount", stories);
                result.put("childproductinfo", child);
            }
            List<JSONObject> ads = new ArrayList<>();
            for (JSONObject ad : all(server, "ad")) {
                if (ad.getIntValue("productid") == productid) {
                    JSONObject view = new JSONObject(true);
                    view.put("title", ad.getString("title"));
                    view.put("imgurl", server.media(ad.getString("imgurl")));
                    view.put("link", server.media(ad.getString("link")));
                    ads.add(view);
                }
            }
            result.put("adlist", ads);
            return withCode(result);
        });
        // the stories (or lessons) of a product; a story's media is given only where the user may play it
        server.on("GET", "/productservice/product/detaillist", req -> {
            int productid = req.intParam("productid", 0);
            JSONObject product = productRecord(server, productid);
            if (product == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "商品不存在");
            }
            JSONObject user = req.user();
            boolean bought = bought(server, user, productid);
            boolean vipFree = vipActive(user) && (product.getIntValue("vipLabelType") == 1 || product.getIntValue("vipLabelType") == 3);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject story : storiesOf(server, productid)) {
                JSONObject view = (JSONObject) story.clone();
                view.remove("tagids");
                view.remove("audition");
                for (String key : new String[]{"iconurl", "coverurl", "pic", "full_imgurl"}) {
                    if (view.containsKey(key)) {
                        view.put(key, server.media(view.getString(key)));
                    }
                }
                boolean owned = bought || bought(server, user, story.getIntValue("productid"));
                boolean audition = story.getBooleanValue("audition");
                view.put("alreadybuy", owned ? 1 : 0);
                view.put("auditiduration", audition && !owned ? 60 : 0);
                view.put("voiceurl", server.voiceUrl(story, owned || vipFree));
                list.add(view);
            }
            JSONObject result = new JSONObject(true);
            result.put("list", list);
            return result;
        });
        // the description page the detail shows
        server.on("GET", "/h5/product/info", req -> {
            JSONObject product = productRecord(server, req.intParam("productid", 0));
            if (product == null) {
                return new BackendServer.Raw(new MockResponse().setResponseCode(404).setBody("no product"));
            }
            String html = "<html><body><h3>" + product.getString("productname") + "</h3><p>"
                    + product.getString("subhead") + "</p></body></html>";
            return new BackendServer.Raw(new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html));
        });

        // ---- liked products
        server.on("GET", "/userservice/product/collections", req -> {
            JSONObject user = req.requireUser();
            List<JSONObject> list = new ArrayList<>();
            for (Object id : likes(server, user)) {
                JSONObject view = productView(server, user, (Integer) id);
                if (view != null) {
                    list.add(view);
                }
            }
            JSONObject result = new JSONObject(true);
            result.put("list", list);
            return withCode(result);
        });
        server.on("GET", "/userservice/product/likeids", req -> {
            List<String> ids = new ArrayList<>();
            for (Object id : likes(server, req.requireUser())) {
                ids.add(String.valueOf(id));
            }
            JSONObject result = new JSONObject(true);
            result.put("productids", ids);
            return result;
        });
        server.on("POST", "/userservice/product/like", req -> {
            likes(server, req.requireUser()).add(knownProduct(server, req));
            return new JSONObject();
        });
        server.on("POST", "/userservice/product/unlike", req -> {
            likes(server, req.requireUser()).remove(knownProduct(server, req));
            return new JSONObject();
        });

        // ---- gift, coupons
        server.on("GET", "/productservice/gift/info", req -> {
            int productid = knownProduct(server, req);
            JSONObject product = productRecord(server, productid);
            if (product.getIntValue("isgive") != 1) {
                throw new BackendServer.ApiError(BackendServer.ERR_BAD_REQUEST, "该商品不能赠送");
            }
            JSONObject gift = new JSONObject(true);
            gift.put("productname", product.getString("productname"));
            gift.put("contenttype", product.getIntValue("contenttype"));
            gift.put("storycount", storiesOf(server, productid).size());
            gift.put("realityprice", product.getDoubleValue("realityprice"));
            gift.put("message", product.getString("gift"));
            return gift;
        });
        // the user's unused coupons that the product may take
        server.on("GET", "/productservice/coupon/list", req -> {
            JSONObject user = req.requireUser();
            int productid = knownProduct(server, req);
            double price = basePrice(server, user, productRecord(server, productid));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject coupon : all(server, "coupon")) {
                if (usable(server, user, coupon, productid, price)) {
                    JSONObject view = new JSONObject(true);
                    view.put("couponid", coupon.getIntValue("couponid"));
                    view.put("couponprice", coupon.getString("couponprice"));
                    list.add(view);
                }
            }
            return list;
        });

        // ---- K coins
        server.on("GET", "/accountservice/kb/balance", req -> {
            BigDecimal balance = balance(server, req.requireUser());
            JSONObject result = new JSONObject(true);
            result.put("balance", balance.doubleValue());
            result.put("kbcount", balance.stripTrailingZeros().toPlainString());
            return result;
        });
        server.on("GET", "/accountservice/recharge/plans", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject plan : all(server, "recharge")) {
                JSONObject view = (JSONObject) plan.clone();
                view.remove("kind");
                list.add(view);
            }
            JSONObject result = new JSONObject(true);
            result.put("list", list);
            return result;
        });
        // the user's paid recharges, newest first
        server.on("GET", "/accountservice/charge/records", req -> {
            JSONObject user = req.requireUser();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject order : orders(server, user)) {
                if (TYPE_RECHARGE.equals(order.getString("type")) && order.getBooleanValue("paid")) {
                    JSONObject view = new JSONObject(true);
                    view.put("orderid", order.getString("orderid"));
                    view.put("rechargemoney", order.getString("price"));
                    view.put("exchangekb", order.getString("price"));
                    view.put("createtime", order.getLongValue("createtime"));
                    list.add(0, view);
                }
            }
            return list;
        });

        // ---- member cards
        server.on("GET", "/vip/vipCenter/cards", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject card : all(server, "vipcard")) {
                JSONObject view = (JSONObject) card.clone();
                view.remove("kind");
                list.add(view);
            }
            return list;
        });
        server.on("POST", "/vip/vipCenter/autorenew/cancel", req -> {
            JSONObject user = req.requireUser();
            if (user.getIntValue("cardType") != 2 || user.getIntValue("isMonthly") != 0) {
                throw new BackendServer.ApiError(BackendServer.ERR_BAD_REQUEST, "未开通自动续费");
            }
            user.put("isMonthly", 1);
            return new JSONObject();
        });

        // ---- orders
        server.on("POST", "/orderservice/order/create", req -> createOrder(server, req));
        server.on("GET", "/orderservice/order/status", req -> {
            JSONObject order = ownOrder(server, req);
            JSONObject result = new JSONObject(true);
            result.put("orderid", order.getString("orderid"));
            result.put("paid", order.getBooleanValue("paid"));
            return result;
        });
        server.on("POST", "/orderservice/order/paybalance", req -> {
            JSONObject user = req.requireUser();
            JSONObject order = ownOrder(server, req);
            synchronized (server.state.orders) {
                if (order.getBooleanValue("paid")) {
                    throw new BackendServer.ApiError(ERR_BOUGHT, "订单已支付");
                }
                if (TYPE_RECHARGE.equals(order.getString("type"))) {
                    throw new BackendServer.ApiError(BackendServer.ERR_BAD_REQUEST, "充值不能用余额支付");
                }
                BigDecimal price = new BigDecimal(order.getString("price"));
                if (balance(server, user).compareTo(price) < 0) {
                    throw new BackendServer.ApiError(ERR_BALANCE, "K币余额不足");
                }
                order.put("channel", CHANNEL_KB);
                order.put("paid", true);
            }
            JSONObject result = new JSONObject(true);
            result.put("orderid", order.getString("orderid"));
            result.put("paid", true);
            result.put("balance", balance(server, user).doubleValue());
            return result;
        });

        // ---- shipping addresses
        server.on("GET", "/userservice/address/list", req -> {
            JSONObject result = new JSONObject(true);
            result.put("items", new ArrayList<>(addresses(server, req.requireUser())));
            return result;
        });
        server.on("POST", "/userservice/address/save", req -> {
            JSONObject user = req.requireUser();
            JSONObject body = req.json();
            if (body == null || empty(body, "receiver") || empty(body, "recvMobile") || empty(body, "recvAddr")) {
                throw new BackendServer.ApiError(BackendServer.ERR_BAD_REQUEST, "请填写完整的收货地址");
            }
            JSONObject address = new JSONObject(true);
            for (String key : new String[]{"province", "city", "county", "recvAddr", "receiver", "recvMobile"}) {
                address.put(key, body.getString(key));
            }
            String addrId = body.getString("addrId");
            address.put("addrId", addrId == null || addrId.isEmpty() ? "a-" + UUID.randomUUID() : addrId);
            Set<Object> all = addresses(server, user);
            synchronized (all) {
                // the stored addresses are replaced, not changed, as the set hashes them by content
                List<Object> kept = new ArrayList<>();
                for (Object o : all) {
                    if (!((JSONObject) o).getString("addrId").equals(address.getString("addrId"))) {
                        kept.add(o);
                    }
                }
                boolean makeDefault = body.getBooleanValue("default") || kept.isEmpty();
                address.put("default", makeDefault);
                all.clear();
                for (Object o : kept) {
                    JSONObject copy = (JSONObject) ((JSONObject) o).clone();
                    if (makeDefault) {
                        copy.put("default", false);
                    }
                    all.add(copy);
                }
                all.add(address);
            }
            JSONObject result = new JSONObject(true);
            result.put("addrId", address.getString("addrId"));
            return result;
        });
    }

    /**
     * A new unpaid order: a product (at the member price while the user's membership lasts, less a
     * coupon of the user's), a gift of count copies, a recharge of an amount, or a member card.
     */
    private static JSONObject createOrder(BackendServer server, BackendServer.Req req) {
        JSONObject user = req.requireUser();
        String type = req.param("type", TYPE_PRODUCT);
        JSONObject order = new JSONObject(true);
        BigDecimal price;
        if (TYPE_RECHARGE.equals(type)) {
            price = amount(req.param("money"));
            if (price == null || price.compareTo(new BigDecimal("0.01")) < 0 || price.compareTo(new BigDecimal("9999")) > 0) {
                throw new BackendServer.ApiError(ERR_BAD_AMOUNT, "充值金额有误");
            }
        } else if (TYPE_VIP.equals(type)) {
            JSONObject card = null;
            for (JSONObject c : all(server, "vipcard")) {
                if (c.getIntValue("cardid") == req.intParam("cardid", 0)) {
                    card = c;
                }
            }
            if (card == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "会员卡不存在");
            }
            order.put("cardid", card.getIntValue("cardid"));
            price = card.getBigDecimal("price");
        } else {
            int productid = knownProduct(server, req);
            JSONObject product = productRecord(server, productid);
            if (product.getIntValue("sellway") != 1 && product.getIntValue("parentId") != 0) {
                throw new BackendServer.ApiError(ERR_NOT_SOLD_ALONE, "该商品不单独售卖");
            }
            boolean gift = TYPE_GIFT.equals(type);
            int count = 1;
            if (gift) {
                count = req.intParam("count", 0);
                if (product.getIntValue("isgive") != 1 || count < 1 || count > 999) {
                    throw new BackendServer.ApiError(BackendServer.ERR_BAD_REQUEST, "赠送数量有误");
                }
                order.put("giftproductid", productid);
                order.put("count", count);
                order.put("message", req.param("message", ""));
            } else {
                if (bought(server, user, productid)) {
                    throw new BackendServer.ApiError(ERR_BOUGHT, "已购买过该商品");
                }
                order.put("productid", productid);
                List<Integer> ids = new ArrayList<>();
                ids.add(productid);
                JSONArray children = record(server, productid).getJSONArray("children");
                if (children != null) {
                    for (Object id : children) {
                        ids.add((Integer) id);
                    }
                }
                order.put("productids", ids);
                if (product.getIntValue("contenttype") == 11 && !empty(product, "aidsName")) {
                    order.put("address", address(server, user, req.param("addrid", "")));
                }
            }
            BigDecimal unit = gift ? product.getBigDecimal("realityprice") : BigDecimal.valueOf(basePrice(server, user, product));
            int couponid = req.intParam("couponid", 0);
            if (couponid > 0) {
                JSONObject coupon = null;
                for (JSONObject c : all(server, "coupon")) {
                    if (c.getIntValue("couponid") == couponid) {
                        coupon = c;
                    }
                }
                if (coupon == null || !usable(server, user, coupon, productid, unit.doubleValue())) {
                    throw new BackendServer.ApiError(ERR_BAD_COUPON, "优惠券不可用");
                }
                unit = unit.subtract(new BigDecimal(coupon.getString("couponprice")));
                order.put("couponid", couponid);
            }
            price = unit.multiply(BigDecimal.valueOf(count));
            if (price.signum() <= 0) {
                throw new BackendServer.ApiError(ERR_BAD_AMOUNT, "订单金额有误");
            }
        }
        String orderid = "o-" + UUID.randomUUID();
        order.put("orderid", orderid);
        order.put("userid", user.getString("userid"));
        order.put("type", type);
        order.put("channel", req.param("paychannel", ""));
        order.put("price", price.stripTrailingZeros().toPlainString());
        order.put("createtime", System.currentTimeMillis());
        order.put("paid", false);
        server.state.orders.put(orderid, order);
        JSONObject result = new JSONObject(true);
        result.put("orderid", orderid);
        result.put("price", price.doubleValue());
        result.put("paychannel", order.getString("channel"));
        return result;
    }

    /** The shipping address the order goes to: the one named, or else the user's default one. */
    private static JSONObject address(BackendServer server, JSONObject user, String addrId) {
        JSONObject found = null;
        for (Object o : addresses(server, user)) {
            JSONObject a = (JSONObject) o;
            if (addrId.isEmpty() ? a.getBooleanValue("default") : addrId.equals(a.getString("addrId"))) {
                found = a;
            }
        }
        if (found == null) {
            throw new BackendServer.ApiError(ERR_NO_ADDRESS, "请先填写收货地址");
        }
        return found;
    }

    /** The product's record of the catalogue with what products.json adds; null when unknown. */
    static JSONObject productRecord(BackendServer server, int productid) {
        JSONObject own = record(server, productid);
        JSONObject base = productid > 0 ? server.find("browse-products.json", "productid", productid) : null;
        if (base == null && own.isEmpty()) {
            return null;
        }
        JSONObject product = base == null ? new JSONObject(true) : (JSONObject) base.clone();
        for (String key : own.keySet()) {
            if (!"kind".equals(key) && !"children".equals(key) && !"auditions".equals(key)
                    && !"videos".equals(key) && !"gift".equals(key)) {
                product.put(key, own.get(key));
            }
        }
        if (!product.containsKey("gift") && own.containsKey("gift")) {
            product.put("gift", own.getString("gift"));
        }
        product.remove("tagids");
        return product;
    }

    /** The product as the user sees it: images as urls, bought or not, how many stories. */
    static JSONObject productView(BackendServer server, JSONObject user, int productid) {
        JSONObject product = productRecord(server, productid);
        if (product == null) {
            return null;
        }
        product.remove("gift");
        product.put("iconurl", server.media(product.getString("iconurl")));
        product.put("coverurl", server.media(product.getString("coverurl")));
        product.put("alreadybuy", bought(server, user, productid) ? 1 : 0);
        int stories = storiesOf(server, productid).size();
        product.put("titlestorycount", String.valueOf(stories));
        product.put("auditicount", auditions(server, productid));
        return product;
    }

    /** The product's own entry in products.json (empty when it has none). */
    private static JSONObject record(BackendServer server, int productid) {
        for (JSONObject item : all(server, "product")) {
            if (item.getIntValue("productid") == productid) {
                return item;
            }
        }
        return new JSONObject();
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

    /**
     * A bundle's stories are those of its products; a course's are its lessons (videos); else the
     * stories of the catalogue (browse-stories.json, stories.json) and the accompany courses
     * (accom-courses.json) that belong to the product.
     * "audition" marks those that may be tried before buying.
     */
    static List<JSONObject> storiesOf(BackendServer server, int productid) {
        JSONObject own = record(server, productid);
        List<JSONObject> list = new ArrayList<>();
        JSONArray children = own.getJSONArray("children");
        if (children != null) {
            for (Object id : children) {
                list.addAll(storiesOf(server, (Integer) id));
            }
            return list;
        }
        JSONArray auditions = own.getJSONArray("auditions");
        JSONArray videos = own.getJSONArray("videos");
        if (videos != null) {
            for (Object o : videos) {
                JSONObject video = (JSONObject) ((JSONObject) o).clone();
                video.put("voicetype", 6);
                video.put("feetype", "01");
                video.put("productid", productid);
                list.add(video);
            }
            return list;
        }
        for (String file : new String[]{"browse-stories.json", "stories.json", "accom-courses.json"}) {
            for (Object o : server.data(file)) {
                JSONObject story = (JSONObject) o;
                if (story.getIntValue("productid") == productid) {
                    JSONObject copy = (JSONObject) story.clone();
                    copy.put("audition", auditions != null && auditions.contains(story.getIntValue("storyid")));
                    list.add(copy);
                }
            }
        }
        return list;
    }

    private static int auditions(BackendServer server, int productid) {
        int n = 0;
        for (JSONObject story : storiesOf(server, productid)) {
            if (story.getBooleanValue("audition")) {
                n++;
            }
        }
        return n;
    }

    /** The price the user pays before coupons: the member price while the membership lasts. */
    private static double basePrice(BackendServer server, JSONObject user, JSONObject product) {
        double vipPrice = product.getDoubleValue("vipPrice");
        return vipActive(user) && vipPrice > 0 ? vipPrice : product.getDoubleValue("realityprice");
    }

    static boolean vipActive(JSONObject user) {
        return user != null && user.getLongValue("vipEnd") > System.currentTimeMillis();
    }

    /**
     * Bought: the user has a paid order of the product (or of a bundle that holds it), or was given
     * it (or such a bundle) by an exchange code or a gift card.
     */
    static boolean bought(BackendServer server, JSONObject user, int productid) {
        if (user == null || productid <= 0) {
            return false;
        }
        for (JSONObject order : orders(server, user)) {
            JSONArray ids = order.getJSONArray("productids");
            if (order.getBooleanValue("paid") && (order.getIntValue("productid") == productid || (ids != null && ids.contains(productid)))) {
                return true;
            }
        }
        for (Object given : server.state.collection(user.getString("userid"), CouponOrderEndpoints.GIVEN)) {
            JSONArray children = record(server, (Integer) given).getJSONArray("children");
            if (given.equals(productid) || (children != null && children.contains(productid))) {
                return true;
            }
        }
        return false;
    }

    /** A coupon of the user, not used by a paid order, for the product, and the price reaches its minimum. */
    private static boolean usable(BackendServer server, JSONObject user, JSONObject coupon, int productid, double price) {
        if (!user.getString("userid").equals(coupon.getString("userid")) || price < coupon.getDoubleValue("minprice")) {
            return false;
        }
        JSONArray ids = coupon.getJSONArray("productids");
        if (ids != null && !ids.isEmpty() && !ids.contains(productid)) {
            return false;
        }
        for (JSONObject order : orders(server, user)) {
            if (order.getBooleanValue("paid") && order.getIntValue("couponid") == coupon.getIntValue("couponid")) {
                return false;
            }
        }
        return true;
    }

    /** What the user's paid recharges gave, less the orders paid from the balance. */
    static BigDecimal balance(BackendServer server, JSONObject user) {
        BigDecimal balance = BigDecimal.ZERO;
        for (JSONObject order : orders(server, user)) {
            if (order.getBooleanValue("paid")) {
                BigDecimal price = new BigDecimal(order.getString("price"));
                if (TYPE_RECHARGE.equals(order.getString("type"))) {
                    balance = balance.add(price);
                } else if (CHANNEL_KB.equals(order.getString("channel"))) {
                    balance = balance.subtract(price);
                }
            }
        }
        return balance;
    }

    private static List<JSONObject> orders(BackendServer server, JSONObject user) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject order : server.state.orders.values()) {
            if (user != null && user.getString("userid").equals(order.getString("userid"))) {
                list.add(order);
            }
        }
        list.sort((a, b) -> Long.compare(a.getLongValue("createtime"), b.getLongValue("createtime")));
        return list;
    }

    private static JSONObject ownOrder(BackendServer server, BackendServer.Req req) {
        JSONObject user = req.requireUser();
        JSONObject order = server.state.orders.get(req.param("orderid", ""));
        if (order == null || !user.getString("userid").equals(order.getString("userid"))) {
            throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "订单不存在");
        }
        return order;
    }

    private static int knownProduct(BackendServer server, BackendServer.Req req) {
        int productid = req.intParam("productid", 0);
        if (productRecord(server, productid) == null) {
            throw new BackendServer.ApiError(BackendServer.ERR_NOT_FOUND, "商品不存在");
        }
        return productid;
    }

    private static Set<Object> likes(BackendServer server, JSONObject user) {
        return server.state.collection(user.getString("userid"), LIKES);
    }

    private static Set<Object> addresses(BackendServer server, JSONObject user) {
        return server.state.collection(user.getString("userid"), ADDRESSES);
    }

    private static BigDecimal amount(String text) {
        try {
            return text == null ? null : new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean empty(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null || v.trim().isEmpty();
    }

    /** The answers whose beans read a "code" of their own beside the result. */
    private static BackendServer.Raw withCode(Object result) {
        JSONObject env = BackendServer.envelope(0, "", result);
        env.put("code", "0");
        return new BackendServer.Raw(BackendServer.json(env));
    }

}
