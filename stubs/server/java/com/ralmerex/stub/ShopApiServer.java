/*
 * Stand-in for the shop's HTTP API server (api.shop / api.store / api.mall .example, one backend),
 * which can't be had here. It serves on 127.0.0.1 the endpoints the app calls and computes every
 * answer from the request and the data file shop-data.json (test class path); it also serves the
 * images that file names (GET /img/<name>.png). Orders placed through /api/NOrders/Add are kept in
 * memory for the life of the instance. Every /api call needs "Authorization: Bearer <token>" of a
 * user in the data file, else HTTP 401 (errors carry a short text body).
 */
package com.ralmerex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopApiServer {
    private static final Gson GSON = new Gson();

    private final JsonObject data = loadData();
    /** Look-ups into the data: by product id, coupon id, child category id. */
    private final Map<Integer, JsonObject> products = new LinkedHashMap<>(), couponTypes = new HashMap<>();
    private final Map<Integer, Integer> parentOf = new HashMap<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final HttpServer server;

    private ShopApiServer(int port) throws IOException {
        for (JsonElement e : data.getAsJsonArray("products")) {
            products.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("couponTypes")) {
            couponTypes.put(e.getAsJsonObject().get("couponId").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement parent : data.getAsJsonArray("categories")) {
            for (JsonElement child : parent.getAsJsonObject().getAsJsonArray("children")) {
                parentOf.put(child.getAsJsonObject().get("categoryId").getAsInt(), parent.getAsJsonObject().get("categoryId").getAsInt());
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port (see {@link #port()}). */
    public static ShopApiServer start(int port) throws IOException {
        return new ShopApiServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves on the port given as the first argument (default 8080) until killed. */
    public static void main(String[] args) throws IOException {
        ShopApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop API stand-in on http://127.0.0.1:" + s.port());
    }

    /** The data file, parsed. */
    static JsonObject loadData() {
        InputStream in = ShopApiServer.class.getResourceAsStream("/shop-data.json");
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        try {
            if (path.startsWith("/img/")) {
                InputStream in = ShopApiServer.class.getResourceAsStream(path);
                send(ex, in == null ? 404 : 200, in == null ? null : read(in), "image/png");
            } else if (!path.startsWith("/api/")) {
                send(ex, 404, null, null);
            } else if (!auth.startsWith("Bearer ") || user("token", auth.substring(7)) == null) {
                send(ex, 401, null, null);
            } else {
                Object answer = answer(ex.getRequestMethod() + " " + path, params(ex));
                send(ex, answer == null ? 404 : 200, answer == null ? null
                        : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        } catch (RuntimeException e) {
            // An unreadable request (e.g. a body that is not JSON) gets 400.
            send(ex, 400, null, null);
        }
    }

    private Object answer(String route, JsonObject p) {
        switch (route) {
            case "POST /api/product/GetList":
                return ok(productPage(p));
            case "GET /api/product/getattribute":
                JsonElement attributes = data.getAsJsonObject("attributes").get(str(p, "pdttypeid"));
                return ok(attributes == null ? new JsonArray() : attributes);
            case "GET /api/product/getnewcatelist":
                return ok(data.get("categories"));
            case "GET /api/member/getshippingaddresslist":
                return ok(addressesOf(str(p, "user_id")));
            case "POST /api/NOrders/GetFreightRule":
                JsonElement rule = data.getAsJsonObject("freight").get(str(p, "regionId"));
                return rule == null ? fail("该地区暂无运费规则") : ok(rule);
            case "POST /api/NOrders/AvailableCouponList":
                return couponInfo(p);
            case "GET /api/NOrders/GetActivityfullcut":
                return ok(fullCut(num(p, "orderAmount")));
            case "POST /api/NOrders/Add":
                return addOrder(p);
            case "GET /api/index/getIndexInfo":
                return ok(index());
            default:
                return null;
        }
    }

    /** GetList: filter, sort and one page of the products, as {total, rows}. */
    private Map<String, Object> productPage(JsonObject p) {
        double category = num(p, "categoryId"), min = num(p, "PriceMin"), max = num(p, "PriceMax");
        String keyword = str(p, "searchContent").toLowerCase();
        JsonArray attrs = array(p, "attrs");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : products.values()) {
            int cat = g.get("cat").getAsInt();
            double price = num(g, "price");
            // A missing or unreadable bound is NaN, and a comparison with NaN is false: no bound.
            if ((!(category > 0) || cat == category || parentOf.containsKey(cat) && parentOf.get(cat) == category)
                    && !(price < min) && !(price > max) && str(g, "name").toLowerCase().contains(keyword)
                    && hasAttributes(g, attrs)) {
                found.add(g);
            }
        }
        String field = str(p, "sortField");
        String key = "cprice".equals(field) ? "price" : "createtime".equals(field) ? "added" : null;
        if (key != null) {
            Comparator<JsonObject> order = Comparator.comparingDouble(g -> num(g, key));
            found.sort("desc".equals(str(p, "orderMethod")) ? order.reversed() : order);
        }
        int size = num(p, "pageSize") > 0 ? (int) num(p, "pageSize") : 20;
        int from = Math.min(found.size(), (num(p, "pageIndex") > 1 ? (int) num(p, "pageIndex") - 1 : 0) * size);
        List<Object> rows = new ArrayList<>();
        for (JsonObject g : found.subList(from, Math.min(found.size(), from + size))) {
            rows.add(row(g, 1));
        }
        return map("total", found.size(), "rows", rows);
    }

    /** Each attrs entry must hold: the product has one of its ticked values (attributevalueEntitys). */
    private boolean hasAttributes(JsonObject g, JsonArray attrs) {
        List<Integer> values = new ArrayList<>();
        for (JsonElement v : g.getAsJsonArray("vals")) {
            values.add(v.getAsInt());
        }
        for (JsonElement e : attrs) {
            boolean match = false;
            for (JsonElement v : array(e.getAsJsonObject(), "attributevalueEntitys")) {
                match |= values.contains(v.getAsJsonObject().get("attrvalueId").getAsInt());
            }
            if (!match) return false;
        }
        return true;
    }

    /** A product row {productId, productName, price, image}, its price times rate (activity prices). */
    private Map<String, Object> row(JsonObject g, double rate) {
        return map("productId", g.get("id").getAsInt(), "productName", str(g, "name"),
                "price", Math.round(num(g, "price") * rate * 100) / 100.0, "image", image(g));
    }

    private String image(JsonObject o) {
        return str(data, "imageBase") + str(o, "img");
    }

    private JsonArray addressesOf(String userId) {
        JsonArray list = data.getAsJsonObject("addresses").getAsJsonArray(userId);
        return list == null ? new JsonArray() : list;
    }

    /** The user's coupons whose minimum amount the given amount reaches, as {couponSn, couponId, recordId, price}. */
    private List<Map<String, Object>> usableCoupons(String userId, double amount) {
        List<Map<String, Object>> list = new ArrayList<>();
        JsonArray own = data.getAsJsonObject("coupons").getAsJsonArray(userId);
        for (JsonElement e : own == null ? new JsonArray() : own) {
            JsonObject c = e.getAsJsonObject(), type = couponTypes.get(c.get("couponId").getAsInt());
            if (amount >= num(type, "min")) {
                list.add(map("couponSn", str(c, "couponSn"), "couponId", c.get("couponId").getAsInt(),
                        "recordId", c.get("recordId").getAsInt(), "price", num(type, "price")));
            }
        }
        return list;
    }

    /** The full-cut rule that cuts most for the amount, as {cutMoney, activityName}; null when none applies. */
    private Map<String, Object> fullCut(double amount) {
        JsonObject best = null;
        for (JsonElement e : data.getAsJsonArray("fullCuts")) {
            JsonObject r = e.getAsJsonObject();
            if (amount >= num(r, "over") && (best == null || num(r, "cutMoney") > num(best, "cutMoney"))) best = r;
        }
        return best == null ? null : map("cutMoney", num(best, "cutMoney"), "activityName", str(best, "activityName"));
    }

    /** AvailableCouponList: coupons and full cut for item_amount, the user's prepay amount and rebate text. */
    private Map<String, Object> couponInfo(JsonObject p) {
        JsonObject user = user("userId", str(p, "user_id"));
        if (user == null) return fail("用户不存在");
        double amount = num(p, "item_amount");
        return map("success", true, "data", map("acouponRecordList", usableCoupons(str(p, "user_id"), amount),
                "rebateInfo", str(user, "rebateInfo"), "activityFullCutModel", fullCut(amount),
                "prepayAmount", num(user, "prepayAmount")));
    }

    /**
     * Add: refuses an address that is not the user's and a coupon the user can't use; else stores an
     * order paying the user's cart amount less the coupons and the full cut for what is left.
     */
    private Map<String, Object> addOrder(JsonObject p) {
        String userId = str(p, "user_id");
        JsonObject user = user("userId", userId);
        if (user == null) return message("Error", "用户不存在", null);
        boolean ownAddress = false;
        for (JsonElement a : addressesOf(userId)) {
            ownAddress |= str(a.getAsJsonObject(), "shipaddressId").equals(str(p, "shipaddressId"));
        }
        if (!ownAddress) return message("Error", "收货地址无效", null);
        double cart = num(user, "cartAmount"), coupons = 0;
        List<Map<String, Object>> usable = usableCoupons(userId, cart);
        for (JsonElement e : array(p, "mcpn_code_list")) {
            Map<String, Object> coupon = null;
            for (Map<String, Object> c : usable) {
                if (c.get("recordId").toString().equals(str(e.getAsJsonObject(), "recordid"))) coupon = c;
            }
            if (coupon == null) return message("Error", "优惠券不可用", null);
            usable.remove(coupon);
            coupons += (Double) coupon.get("price");
        }
        Map<String, Object> cut = fullCut(cart - coupons);
        double pay = cart - coupons - (cut == null ? 0 : (Double) cut.get("cutMoney"));
        synchronized (orders) {
            Map<String, Object> order = map("order_id", "SO" + (10001 + orders.size()),
                    "currentpayamount", Math.max(0, Math.round(pay * 100) / 100.0),
                    "activity_type", num(p, "activity_type") > 0 ? (int) num(p, "activity_type") : 0);
            orders.add(order);
            return message("Success", "下单成功", order);
        }
    }

    /** getIndexInfo: the home page sections, built from the data file's "index" and the clock. */
    private Map<String, Object> index() {
        JsonObject x = data.getAsJsonObject("index");
        // Seckill sessions start every "hours" hours from midnight: the running one ends at the
        // next start, which is the upcoming one's begin time.
        JsonObject seckill = x.getAsJsonObject("seckill");
        int session = (int) num(seckill, "hours") * 3600, now = LocalTime.now().toSecondOfDay();
        int left = session - now % session, next = (now + left) / 3600 % 24;
        Map<String, Object> running = section(seckill, "product", "running"), upcoming = section(seckill, "product", "upcoming");
        running.put("endTime", String.format("%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
        upcoming.put("beginTime", String.format("%02d:00", next));
        List<Object> coupons = new ArrayList<>();
        for (JsonElement id : x.getAsJsonObject("couponSeckill").getAsJsonArray("coupons")) {
            JsonObject c = couponTypes.get(id.getAsInt());
            coupons.add(map("couponId", id.getAsInt(), "couponName", str(c, "couponName"), "price", num(c, "price")));
        }
        Map<String, Object> couponSeckill = section(x.getAsJsonObject("couponSeckill"));
        couponSeckill.put("product", coupons);
        Map<String, Object> shop = section(x.getAsJsonObject("shops"));
        shop.put("shopList", withImages(x.getAsJsonObject("shops").getAsJsonArray("list"), "image"));
        return map("bannerList", withImages(x.getAsJsonArray("banners"), "imageFile"), "articleList", x.get("articles"),
                "aseckill", map("productList", map("processProduct", running, "trailProduct", upcoming)),
                "asuperBuy", section(x.getAsJsonObject("superBuy"), "product", "products"),
                "apresale", section(x.getAsJsonObject("presale"), "product", "products"),
                "acouponSeckill", couponSeckill,
                "agroupBuy", section(x.getAsJsonObject("groupBuy"), "processProduct", "running", "trailProduct", "upcoming"),
                "self", section(x.getAsJsonObject("self"), "product", "products"),
                "shop", shop,
                "recommendProductList", rows(x.getAsJsonArray("recommend"), 1),
                "aclear", section(x.getAsJsonObject("clearance"), "product", "products"));
    }

    /**
     * A home section: adList (its ad image, opening its url) and url, plus for each pair of names
     * the product rows listed under the data key, at the section's rate (1 when unset).
     */
    private Map<String, Object> section(JsonObject s, String... lists) {
        Map<String, Object> out = map("url", str(s, "url"));
        if (s.has("ad")) {
            out.put("adList", Collections.singletonList(map("imageFile", str(data, "imageBase") + str(s, "ad"), "targetUrl", str(s, "url"))));
        }
        for (int i = 0; i < lists.length; i += 2) {
            out.put(lists[i], rows(s.getAsJsonArray(lists[i + 1]), s.has("rate") ? num(s, "rate") : 1));
        }
        return out;
    }

    /** Copies of the objects, each with its "img" file as a URL under the given key. */
    private List<JsonObject> withImages(JsonArray list, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty(key, image(o));
            o.remove("img");
            out.add(o);
        }
        return out;
    }

    /** The rows of the products with the given ids, at the given rate. */
    private List<Object> rows(JsonArray ids, double rate) {
        List<Object> rows = new ArrayList<>();
        for (JsonElement id : ids) {
            rows.add(row(products.get(id.getAsInt()), rate));
        }
        return rows;
    }

    /** The user whose key (token, userId) has the value; null when none. */
    private JsonObject user(String key, String value) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (str(u.getAsJsonObject(), key).equals(value)) return u.getAsJsonObject();
        }
        return null;
    }

    private static Map<String, Object> ok(Object data) {
        return map("success", true, "data", data);
    }

    private static Map<String, Object> fail(String message) {
        return map("success", false, "message", message);
    }

    /** A ResultMessage {type, content, data}. */
    private static Map<String, Object> message(String type, String content, Object data) {
        return map("type", type, "content", content, "data", data);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** A number, also one sent as text (e.g. "90.0"); NaN when missing or unreadable. */
    private static double num(JsonObject o, String key) {
        try {
            return o.get(key).getAsDouble();
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** A value as text ("" when missing or not a single value). */
    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    /** An array sent as JSON or as a string holding JSON (itemlist, mcpn_code_list); empty when missing. */
    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The query parameters (as text) together with the members of a JSON body. */
    private static JsonObject params(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.addProperty(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                p.add(e.getKey(), e.getValue());
            }
        }
        return p;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** A null body is an error: it gets a short text body, without which Volley can't read the status. */
    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        if (body == null) {
            body = ("HTTP " + code).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
