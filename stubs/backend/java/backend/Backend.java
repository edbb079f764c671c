/*
 * Backend: the replacement of the app's web service, the JSON API that service/ServicesViva calls
 * under Constants.URL_SERVICE. A com.sun.net.httpserver server on 127.0.0.1 (a free port) that
 * answers every path ServicesViva asks for, computed from the plain data file backend-data.json
 * (on the class path) and the request's parameters, plus the pictures the data names (one
 * placeholder PNG). What requests change (accounts, redeemed codes, coupon views, mails sent) is
 * kept in memory while it runs. Dates go out as "yyyy-MM-dd HH:mm:ss" (GsonHelper's form); the
 * JSON keys are the @SerializedName keys of the app's json/vo classes.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class Backend {

    /** A coupon code mailed to an account (coupon/send-pdf.php). */
    public static final class Mail {
        public final String to;
        public final int coupId;
        public final String code;

        Mail(String to, int coupId, String code) {
            this.to = to;
            this.coupId = coupId;
            this.code = code;
        }

        @Override
        public String toString() {
            return to + " " + coupId + " " + code;
        }
    }

    private static final String DATE = "yyyy-MM-dd HH:mm:ss";
    private static HttpServer server;
    private static String base;
    private static JsonObject data;
    private static byte[] png;
    private static List<JsonObject> accounts;
    private static Map<Integer, Integer> views;
    private static List<Mail> mails;
    private static int codeSeq;

    private Backend() {
    }

    /** Starts the server once per JVM (class loader); returns its base URL with the trailing slash. */
    public static synchronized String start() {
        if (server != null) return base;
        try {
            data = JsonParser.parseString(new String(read("backend-data.json"), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            png = read("placeholder.png");
            reset();
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext("/", Backend::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes the daemon flag of the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            base = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
            return base;
        } catch (Exception e) {
            throw new IllegalStateException("backend did not start", e);
        }
    }

    /** Forgets what requests changed: accounts and codes back to the data file's, no views, no mails. */
    public static synchronized void reset() {
        accounts = new ArrayList<>();
        codeSeq = 0;
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            accounts.add(a.getAsJsonObject().deepCopy());
            codeSeq += a.getAsJsonObject().getAsJsonArray("codes").size();
        }
        views = new HashMap<>();
        mails = new ArrayList<>();
    }

    /** How many times coupon/get.php was asked for this coupon. */
    public static synchronized int views(int coupId) {
        return views.getOrDefault(coupId, 0);
    }

    /** The mails sent so far, oldest first. */
    public static synchronized List<Mail> mails() {
        return new ArrayList<>(mails);
    }

    private static byte[] read(String name) throws Exception {
        try (InputStream in = Backend.class.getResourceAsStream("/" + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) {
        try (HttpExchange e = ex) {
            String path = e.getRequestURI().getRawPath().substring(1);
            Map<String, String> q = query(e.getRequestURI().getRawQuery());
            // a POST (the login) sends its form in the body
            if ("POST".equals(e.getRequestMethod())) {
                q.putAll(query(new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            int code = 200;
            byte[] body;
            String type = "application/json; charset=utf-8";
            synchronized (Backend.class) {
                if (pictures().contains(path)) {
                    body = png;
                    type = "image/png";
                } else {
                    JsonElement answer;
                    try {
                        answer = answer(path, q);
                    } catch (RuntimeException bad) {
                        JsonObject err = new JsonObject();
                        err.addProperty("error", String.valueOf(bad.getMessage()));
                        answer = err;
                        code = bad instanceof IllegalArgumentException ? 400 : 500;
                    }
                    if (answer == null) {
                        code = 404;
                        answer = new JsonObject();
                    }
                    body = answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            e.getResponseHeaders().set("Content-Type", type);
            e.sendResponseHeaders(code, body.length);
            try (OutputStream out = e.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonElement answer(String path, Map<String, String> q) {
        switch (path) {
            case "city/get":
                if (q.containsKey("city_id")) return cities(c -> c.get("city_id").getAsInt() == num(q, "city_id"));
                String name = plain(need(q, "city_name"));
                return cities(c -> plain(c.get("city_name").getAsString()).equals(name));
            case "city/get-list.php":
                return cities(c -> true);
            case "category/get":
                return list(rows("categories").stream()
                        .filter(c -> c.get("cate_id").getAsInt() == num(q, "cate_id")), c -> c);
            case "category/get-list.php":
                return categories(q);
            case "coupon/get-list.php":
                return couponList(q);
            case "coupon/search-list.php":
                return page(coupons(q, true), q);
            case "coupon/get.php": {
                int id = num(q, "coup_id");
                JsonObject c = find("coupons", "coup_id", id);
                if (c == null) return new JsonArray();
                views.merge(id, 1, Integer::sum);
                return list(Arrays.asList(c).stream(), x -> coupon(x, q));
            }
            case "coupon/reedem.php":
                return redeem(q);
            case "coupon/send-pdf.php":
                return sendPdf(q);
            case "account/login.php":
                return login(q);
            case "account/get-coupon-type.php":
                return couponTypes(q);
            case "account/get-coupon-list.php": {
                int type = num(q, "type_id");
                return myCoupons(account(q), type);
            }
            case "account/del-coupon.php":
                return delCoupon(q);
            case "store/get":
                return list(rows("stores").stream()
                        .filter(s -> s.get("stor_id").getAsInt() == num(q, "stor_id")), Backend::store);
            case "store/get-coupon-list":
                return list(rows("coupons").stream().filter(c -> active(c)
                        && c.get("stor_id").getAsInt() == num(q, "stor_id")), c -> coupon(c, q));
            case "store/get-address-list.php":
                return list(rows("addresses").stream()
                        .filter(a -> a.get("stor_id").getAsInt() == num(q, "stor_id"))
                        .sorted(Comparator.comparingInt(a -> a.get("stad_order").getAsInt())), Backend::address);
            case "store/search-list.php":
                return storeSearch(q);
            case "notification/get-nearby-coupon.php":
                return nearby(q);
            default:
                return null;
        }
    }

    // ---- data helpers ----

    private static List<JsonObject> rows(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject find(String table, String key, int id) {
        for (JsonObject o : rows(table)) {
            if (o.get(key).getAsInt() == id) return o;
        }
        return null;
    }

    private static JsonArray list(java.util.stream.Stream<JsonObject> rows, java.util.function.Function<JsonObject, JsonObject> out) {
        JsonArray a = new JsonArray();
        rows.forEach(r -> a.add(out.apply(r)));
        return a;
    }

    private static String need(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.trim().isEmpty()) throw new IllegalArgumentException("missing " + key);
        return v.trim();
    }

    /** A bad number answers 400 too: NumberFormatException is an IllegalArgumentException. */
    private static int num(Map<String, String> q, String key) {
        return Integer.parseInt(need(q, key));
    }

    private static double dbl(Map<String, String> q, String key) {
        return Double.parseDouble(need(q, key));
    }

    /** Lower case without accents, for matching names and words. */
    private static String plain(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).trim();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Date date(String s) {
        try {
            return new SimpleDateFormat(DATE).parse(s);
        } catch (Exception e) {
            throw new IllegalStateException("bad date " + s);
        }
    }

    private static boolean active(JsonObject coupon) {
        return date(coupon.get("coup_end").getAsString()).after(new Date());
    }

    private static List<String> pictures() {
        List<String> p = new ArrayList<>();
        for (JsonObject c : rows("coupons")) p.add(str(c, "coup_picture"));
        for (JsonObject s : rows("stores")) p.add(str(s, "stor_picture"));
        return p;
    }

    /** The coupon's address coordinates, or null when it has none (or they are 0/0). */
    private static double[] where(JsonObject coupon) {
        if (!coupon.has("stad_id")) return null;
        JsonObject a = find("addresses", "stad_id", coupon.get("stad_id").getAsInt());
        double lat = a.get("stad_lat").getAsDouble(), lon = a.get("stad_lon").getAsDouble();
        return lat == 0 && lon == 0 ? null : new double[] {lat, lon};
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static String slug(String s) {
        return plain(s).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    // ---- answers as the app's json/vo classes read them ----

    private static JsonObject coupon(JsonObject c, Map<String, String> q) {
        JsonObject o = c.deepCopy();
        JsonObject store = find("stores", "stor_id", c.get("stor_id").getAsInt());
        o.addProperty("stor_id", c.get("stor_id").getAsString());
        o.addProperty("stor_name", str(store, "stor_name"));
        o.addProperty("stor_picture", base + str(store, "stor_picture"));
        o.addProperty("cate_name", str(find("categories", "cate_id", c.get("cate_id").getAsInt()), "cate_name"));
        o.addProperty("coup_picture", base + str(c, "coup_picture"));
        o.addProperty("coup_url_viva", base + "cupons/" + slug(str(c, "coup_name")) + "-" + c.get("coup_id").getAsInt());
        double[] at = where(c);
        if (at != null) {
            o.addProperty("stad_lat", at[0]);
            o.addProperty("stad_lon", at[1]);
        }
        if (q.containsKey("seed")) o.addProperty("seed", q.get("seed"));
        return o;
    }

    private static JsonObject store(JsonObject s) {
        JsonObject o = s.deepCopy();
        o.addProperty("stor_picture", base + str(s, "stor_picture"));
        int id = s.get("stor_id").getAsInt();
        o.addProperty("address_count", rows("addresses").stream().filter(a -> a.get("stor_id").getAsInt() == id).count());
        return o;
    }

    private static JsonObject address(JsonObject a) {
        JsonObject o = a.deepCopy();
        JsonObject city = find("cities", "city_id", a.get("city_id").getAsInt());
        o.addProperty("city_name", str(city, "city_name"));
        o.addProperty("city_uf", str(city, "city_uf"));
        return o;
    }

    private static JsonArray cities(Predicate<JsonObject> which) {
        return list(rows("cities").stream().filter(which)
                .sorted(Comparator.comparing(c -> plain(str(c, "city_name")))), c -> {
                    JsonObject o = c.deepCopy();
                    int id = c.get("city_id").getAsInt();
                    List<JsonObject> all = rows("coupons").stream()
                            .filter(x -> x.get("city_id").getAsInt() == id).collect(Collectors.toList());
                    o.addProperty("seci_count", all.stream().filter(Backend::active).count());
                    o.addProperty("seci_count_all", all.size());
                    o.addProperty("city_is_group", false);
                    return o;
                });
    }

    private static JsonArray categories(Map<String, String> q) {
        List<JsonObject> live = coupons(q, false);
        return list(rows("categories").stream()
                .filter(cat -> live.stream().anyMatch(c -> c.get("cate_id").equals(cat.get("cate_id"))))
                .sorted(Comparator.comparing(c -> plain(str(c, "cate_name")))), JsonObject::deepCopy);
    }

    /** The active coupons of city_id (if given), of cate_id (if given), of keyword (if asked). */
    private static List<JsonObject> coupons(Map<String, String> q, boolean keyword) {
        String word = keyword ? plain(need(q, "keyword")) : null;
        return rows("coupons").stream().filter(c -> active(c)
                && (!q.containsKey("city_id") || c.get("city_id").getAsInt() == num(q, "city_id"))
                && (!q.containsKey("cate_id") || c.get("cate_id").getAsInt() == num(q, "cate_id"))
                && (word == null || plain(str(c, "coup_name") + " " + str(c, "coup_short_name") + " "
                        + str(c, "coup_description") + " "
                        + str(find("stores", "stor_id", c.get("stor_id").getAsInt()), "stor_name")).contains(word)))
                .collect(Collectors.toList());
    }

    private static JsonArray page(List<JsonObject> rows, Map<String, String> q) {
        int from = q.containsKey("from") ? Math.max(0, num(q, "from")) : 0;
        int size = q.containsKey("size") ? Math.max(0, num(q, "size")) : rows.size();
        List<JsonObject> part = rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + Math.min(size, rows.size())));
        return list(part.stream(), c -> c.has("coup_id") ? coupon(c, q) : store(c));
    }

    private static JsonArray couponList(Map<String, String> q) {
        List<JsonObject> rows = coupons(q, false);
        if (q.containsKey("lat") && q.containsKey("lon")) {
            return byDistance(rows, q, Double.MAX_VALUE);
        }
        if ("2".equals(q.get("order"))) {
            rows.sort(Comparator.comparing((JsonObject c) -> date(str(c, "coup_start"))).reversed());
        } else {
            String seed = q.getOrDefault("seed", "0");
            long s;
            try {
                s = Long.parseLong(seed.trim());
            } catch (NumberFormatException e) {
                s = seed.hashCode();
            }
            Collections.shuffle(rows, new Random(s));
        }
        return page(rows, q);
    }

    /** Coupons with coordinates within maxKm first, nearest first, with stad_distance (km); then those without. */
    private static JsonArray byDistance(List<JsonObject> rows, Map<String, String> q, double maxKm) {
        double lat = dbl(q, "lat"), lon = dbl(q, "lon");
        Map<JsonObject, Double> d = new HashMap<>();
        for (JsonObject c : rows) {
            double[] at = where(c);
            d.put(c, at == null ? Double.MAX_VALUE : km(lat, lon, at[0], at[1]));
        }
        List<JsonObject> sorted = rows.stream().filter(c -> maxKm == Double.MAX_VALUE || d.get(c) <= maxKm)
                .sorted(Comparator.comparingDouble(d::get)).collect(Collectors.toList());
        JsonArray all = page(sorted, q);
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            double km = d.get(find("coupons", "coup_id", o.get("coup_id").getAsInt()));
            if (km != Double.MAX_VALUE) o.addProperty("stad_distance", String.format(Locale.US, "%.2f", km));
        }
        return all;
    }

    private static JsonArray nearby(Map<String, String> q) {
        List<String> cats = q.containsKey("cate_ids") && !q.get("cate_ids").trim().isEmpty()
                ? Arrays.asList(q.get("cate_ids").replace(" ", "").split(",")) : null;
        List<JsonObject> rows = rows("coupons").stream().filter(c -> active(c) && where(c) != null
                && (cats == null || cats.contains(c.get("cate_id").getAsString()))).collect(Collectors.toList());
        Map<String, String> noPaging = new HashMap<>(q);
        noPaging.remove("from");
        noPaging.remove("size");
        return byDistance(rows, noPaging, data.get("nearby_km").getAsDouble());
    }

    private static JsonArray storeSearch(Map<String, String> q) {
        String word = q.containsKey("keyword") ? plain(q.get("keyword")) : "";
        List<JsonObject> stores = rows("stores").stream().filter(s -> {
            int id = s.get("stor_id").getAsInt();
            boolean inCity = !q.containsKey("city_id")
                    || rows("addresses").stream().anyMatch(a -> a.get("stor_id").getAsInt() == id
                            && a.get("city_id").getAsInt() == num(q, "city_id"))
                    || coupons(q, false).stream().anyMatch(c -> c.get("stor_id").getAsInt() == id);
            return inCity && plain(str(s, "stor_name") + " " + str(s, "stor_description")).contains(word);
        }).sorted(Comparator.comparing(s -> plain(str(s, "stor_name")))).collect(Collectors.toList());
        return page(stores, q);
    }

    // ---- accounts ----

    private static JsonObject account(Map<String, String> q) {
        int id = num(q, "acco_id");
        for (JsonObject a : accounts) {
            if (a.get("acco_id").getAsInt() == id) return a;
        }
        throw new IllegalArgumentException("no account " + id);
    }

    private static JsonObject user(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.remove("codes");
        return o;
    }

    private static JsonArray login(Map<String, String> q) {
        String auth = need(q, "acco_auth_id");
        String email = q.getOrDefault("acco_email", "").trim();
        JsonObject found = null;
        for (JsonObject a : accounts) {
            if (str(a, "acco_auth_id").equals(auth)) {
                found = a;
            }
        }
        if (found == null) {
            found = new JsonObject();
            found.addProperty("acco_id", accounts.stream().mapToInt(a -> a.get("acco_id").getAsInt()).max().orElse(0) + 1);
            found.addProperty("acco_auth_id", Long.parseLong(auth));
            found.addProperty("acco_count", 0);
            found.add("codes", new JsonArray());
            accounts.add(found);
        }
        if (q.containsKey("acco_name") && !q.get("acco_name").isEmpty()) found.addProperty("acco_name", q.get("acco_name"));
        if (!email.isEmpty()) found.addProperty("acco_email", email);
        found.addProperty("acco_count", found.get("acco_count").getAsInt() + 1);
        found.addProperty("acco_last_access", new SimpleDateFormat(DATE).format(new Date()));
        JsonArray out = new JsonArray();
        out.add(user(found));
        return out;
    }

    private static JsonArray redeem(Map<String, String> q) {
        JsonObject account = account(q);
        JsonObject c = find("coupons", "coup_id", num(q, "coup_id"));
        if (c == null || !active(c)) return new JsonArray();
        JsonObject code = new JsonObject();
        code.addProperty("coup_id", c.get("coup_id").getAsInt());
        code.addProperty("colo_code", String.format("VC-%d-%04d", c.get("coup_id").getAsInt(), ++codeSeq));
        code.addProperty("used", false);
        account.getAsJsonArray("codes").add(code);
        JsonObject answer = new JsonObject();
        answer.add("coup_id", code.get("coup_id"));
        answer.add("colo_code", code.get("colo_code"));
        JsonArray out = new JsonArray();
        out.add(answer);
        return out;
    }

    private static JsonArray sendPdf(Map<String, String> q) {
        JsonObject account = account(q);
        int coupId = num(q, "coup_id");
        String code = need(q, "colo_code");
        for (JsonElement e : account.getAsJsonArray("codes")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("coup_id").getAsInt() == coupId && str(c, "colo_code").equals(code)) {
                mails.add(new Mail(str(account, "acco_email"), coupId, code));
                JsonObject ok = new JsonObject();
                ok.addProperty("status", "OK");
                ok.addProperty("acco_email", str(account, "acco_email"));
                JsonArray out = new JsonArray();
                out.add(ok);
                return out;
            }
        }
        throw new IllegalArgumentException("no code " + code + " of coupon " + coupId + " in this account");
    }

    /** 1 available, 2 used, 3 expired (not used, coupon past its end). */
    private static int type(JsonObject code) {
        if (code.get("used").getAsBoolean()) return 2;
        return active(find("coupons", "coup_id", code.get("coup_id").getAsInt())) ? 1 : 3;
    }

    private static JsonArray couponTypes(Map<String, String> q) {
        JsonObject account = account(q);
        JsonArray out = new JsonArray();
        for (int t = 1; t <= 3; t++) {
            int n = 0;
            for (JsonElement e : account.getAsJsonArray("codes")) {
                if (type(e.getAsJsonObject()) == t) n++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("type_id", t);
            o.addProperty("type_count", n);
            out.add(o);
        }
        return out;
    }

    private static JsonArray myCoupons(JsonObject account, int type) {
        JsonArray out = new JsonArray();
        for (JsonElement e : account.getAsJsonArray("codes")) {
            JsonObject code = e.getAsJsonObject();
            if (type != 0 && type(code) != type) continue;
            JsonObject o = coupon(find("coupons", "coup_id", code.get("coup_id").getAsInt()), new HashMap<>());
            o.addProperty("colo_code", str(code, "colo_code"));
            out.add(o);
        }
        return out;
    }

    /** Removes the code colo_code and answers the account's remaining coupons. */
    private static JsonArray delCoupon(Map<String, String> q) {
        JsonObject account = account(q);
        JsonArray codes = account.getAsJsonArray("codes");
        for (int i = 0; i < codes.size(); i++) {
            JsonObject c = codes.get(i).getAsJsonObject();
            if (str(c, "colo_code").equals(need(q, "colo_code"))) {
                codes.remove(i);
                break;
            }
        }
        return myCoupons(account, 0);
    }
}
