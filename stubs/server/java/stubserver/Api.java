// Web methods of the server stand-in: one small handler per <Service>.asmx/<Method>, reading and changing the JSON store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

class Api {
    interface H {
        JsonElement run() throws Exception;
    }

    static final Map<String, H> methods = new HashMap<>();
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, Integer> ids = new HashMap<>();
    static JsonObject db;
    static Map<String, String> P;
    static int seq;
    static final String U = "User", HP = "HomePage", C = "Class", R = "RegisterLogin", S = "SendSMS";
    static final String[] GOODS_FIELDS = {"sellType", "goodsName", "goodsImg", "goodsTypeId", "goodsTypeDetailsId", "brandId",
            "chengse", "forPeople", "color", "material", "size", "buyTime", "description", "originalPrice", "sellingPrice", "stockNum"};

    static synchronized JsonElement call(String key, Map<String, String> p) throws Exception {
        P = p;
        return methods.get(key).run();
    }

    static void on(String svc, String name, H h) {
        methods.put(svc + "WebService.asmx/" + name, h);
    }

    // ---- helpers

    static String p(String k) {
        String v = P.get(k);
        return v == null ? "" : v.trim();
    }

    static int pi(String k, int def) {
        try {
            return Integer.parseInt(p(k));
        } catch (Exception e) {
            return def;
        }
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        return num(s(o, k));
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v);
        } catch (Exception e) {
            return 0;
        }
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            r.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return r;
    }

    static JsonObject copy(JsonObject src, JsonObject dst, String... keys) {
        for (String k : keys) {
            if (src != null && src.has(k)) {
                dst.add(k, src.get(k));
            }
        }
        return dst;
    }

    static JsonObject pick(JsonObject src, String... keys) {
        return copy(src, new JsonObject(), keys);
    }

    static JsonArray tab(String t) {
        JsonArray a = db.getAsJsonArray(t);
        if (a == null) {
            db.add(t, a = new JsonArray());
        }
        return a;
    }

    static JsonObject texts() {
        return db.getAsJsonObject("texts");
    }

    static List<JsonObject> rows(String t, Predicate<JsonObject> f) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : tab(t)) {
            if (f.test(e.getAsJsonObject())) {
                r.add(e.getAsJsonObject());
            }
        }
        return r;
    }

    static List<JsonObject> newest(String t, Predicate<JsonObject> f) {
        List<JsonObject> r = rows(t, f);
        Collections.reverse(r);
        return r;
    }

    static int count(String t, Predicate<JsonObject> f) {
        return rows(t, f).size();
    }

    static JsonObject one(String t, String k, String v) {
        List<JsonObject> r = v.isEmpty() ? Collections.emptyList() : rows(t, x -> s(x, k).equals(v));
        return r.isEmpty() ? null : r.get(0);
    }

    static boolean remove(String t, Predicate<JsonObject> f) {
        boolean any = false;
        for (Iterator<JsonElement> it = tab(t).iterator(); it.hasNext(); ) {
            if (f.test(it.next().getAsJsonObject())) {
                it.remove();
                any = true;
            }
        }
        return any;
    }

    static <T> List<JsonObject> map(List<T> l, Function<T, JsonObject> f) {
        List<JsonObject> r = new ArrayList<>();
        for (T t : l) {
            r.add(f.apply(t));
        }
        return r;
    }

    static JsonArray arr(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static JsonObject ok(String msg, Object data) {
        return o("status", "0", "msg", msg, "data", data);
    }

    static JsonObject ok(Object data) {
        return ok("", data);
    }

    static JsonObject fail(String msg) {
        return o("status", "1", "msg", msg);
    }

    static JsonObject page(List<JsonObject> all) {
        int size = Math.max(1, pi("pageSize", 10));
        int from = Math.min(all.size(), Math.max(0, (pi("pageIndex", 1) - 1) * size));
        JsonObject r = ok(arr(all.subList(from, Math.min(all.size(), from + size))));
        r.addProperty("count", all.size());
        return r;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    static String no() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%02d", ++seq % 100);
    }

    static int newId(String t) {
        int m = ids.getOrDefault(t, 0) + 1;
        ids.put(t, m);
        return m;
    }

    static JsonObject user(String id) {
        return one("users", "Id", id);
    }

    static String uid() {
        return p("loginUserId").isEmpty() ? p("userId") : p("loginUserId");
    }

    static boolean onSale(JsonObject g) {
        return s(g, "goodsStatus").equals(s(g, "sellType").equals("1") ? "4" : "1");
    }

    static boolean paid(JsonObject x) {
        return d(x, "status") >= 2;
    }

    static boolean follows(String a, String b) {
        return count("follows", f -> s(f, "userId").equals(a) && s(f, "focusOnUserId").equals(b)) > 0;
    }

    static int collected(String type, String id, String uid) {
        return count("collects", c -> s(c, "type").equals(type) && s(c, "goodsId").equals(id) && (uid == null || s(c, "userId").equals(uid)));
    }

    static List<JsonObject> market(Predicate<JsonObject> f) {
        return newest("goods", g -> onSale(g) && f.test(g));
    }

    static JsonObject card(JsonObject u) {
        String id = s(u, "Id");
        JsonObject r = pick(u, "Id", "mobile", "avatar", "user_name");
        r.addProperty("fansCount", count("follows", f -> s(f, "focusOnUserId").equals(id)));
        r.addProperty("goodsCount", count("goods", g -> s(g, "userId").equals(id) && onSale(g)));
        r.addProperty("sellCount", count("orders", x -> s(x, "sellerId").equals(id) && paid(x)));
        List<JsonObject> gs = market(g -> s(g, "userId").equals(id));
        r.add("userGoodsList", arr(map(gs.subList(0, Math.min(3, gs.size())), g -> pick(g, "Id", "goodsImg"))));
        return r;
    }

    static JsonObject goods(JsonObject g) {
        JsonObject r = pick(g, "Id", "goodsImg", "goodsName", "description", "chengse", "originalPrice", "sellingPrice",
                "goodsStatus", "sellType", "stockNum", "focusStarCount", "userId");
        r.addProperty("collectCount", collected("0", s(g, "Id"), null));
        if (!r.has("focusStarCount")) {
            r.addProperty("focusStarCount", "4");
        }
        return r;
    }

    static JsonObject service(JsonObject v) {
        JsonObject r = pick(v, "Id", "serviceName", "serviceDescription", "serviceNum", "servicePrice", "serviceImg", "userId");
        r.addProperty("collectCount", collected("1", s(v, "Id"), null));
        return r;
    }

    static JsonObject detail(String id) {
        for (JsonObject t : rows("types", x -> true)) {
            for (JsonElement e : t.getAsJsonArray("goodsTypeDetails")) {
                if (s(e.getAsJsonObject(), "Id").equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    static boolean match(JsonObject g, String kw) {
        JsonObject b = one("brands", "Id", s(g, "brandId"));
        String hay = s(g, "goodsName") + s(g, "description") + s(b, "brandEnglishName") + s(b, "brandChineseName")
                + s(one("types", "Id", s(g, "goodsTypeId")), "goodsTypeName") + s(detail(s(g, "goodsTypeDetailsId")), "goodsTypeDetailsName");
        return hay.toLowerCase().contains(kw.toLowerCase());
    }

    static boolean eq(JsonObject g, String k, String v) {
        return v.isEmpty() || s(g, k).equals(v);
    }

    static void remember(String kw, String type) {
        if (kw.isEmpty() || pi("pageIndex", 1) > 1) {
            return;
        }
        List<JsonObject> hs = rows("hot", x -> s(x, "title").equalsIgnoreCase(kw) && s(x, "type").equals(type));
        JsonObject h = hs.isEmpty() ? o("title", kw, "type", type, "n", 0) : hs.get(0);
        if (hs.isEmpty()) {
            tab("hot").add(h);
        }
        h.addProperty("n", (int) d(h, "n") + 1);
        String u = p("loginUserId");
        if (user(u) != null) {
            remove("history", x -> s(x, "userId").equals(u) && s(x, "title").equals(kw));
            tab("history").add(o("Id", newId("history"), "userId", u, "title", kw, "type", type, "addTime", now()));
        }
    }

    static JsonObject post(JsonObject x) {
        JsonObject r = pick(x, "Id", "userId", "content", "type", "Img", "addTime");
        copy(user(s(x, "userId")), r, "avatar", "user_name");
        r.addProperty("showGoodsPraiseCount", x.getAsJsonArray("praises").size());
        r.addProperty("showGoodsCommentCount", x.getAsJsonArray("comments").size());
        return r;
    }

    static JsonObject address(JsonObject a) {
        JsonObject r = pick(a, "Id", "receiverName", "receiverMobile", "receiverAddress", "provinceId", "cityId", "districtId", "IsDefault");
        r.addProperty("provinceName", s(one("regions", "RegionId", s(a, "provinceId")), "RegionName"));
        r.addProperty("cityName", s(one("regions", "RegionId", s(a, "cityId")), "RegionName"));
        r.addProperty("DisName", s(one("regions", "RegionId", s(a, "districtId")), "RegionName"));
        return r;
    }

    static void pay(JsonObject u, double m, String title, String type) {
        u.addProperty("money", money(d(u, "money") + m));
        tab("money").add(o("Id", newId("money"), "userId", s(u, "Id"), "title", title, "money", money(m), "type", type, "addTime", now()));
    }

    static void note(String uid, String title, String content, String orderId, String st, String pushType) {
        tab("messages").add(o("Id", newId("messages"), "userId", uid, "title", title, "type", "3", "content", content,
                "add_time", now(), "linkUrl", "", "IsRead", "0", "orderId", orderId, "orderstatus", st, "PushType", pushType));
    }

    static void stock(JsonObject line, int sign) {
        JsonObject g = one("goods", "Id", s(line, "goodsId"));
        if (g == null || !s(line, "goodsType").equals("0")) {
            return;
        }
        int n = (int) d(g, "stockNum") - sign * (int) d(line, "goodsCount");
        boolean c = s(g, "sellType").equals("1");
        g.addProperty("stockNum", n);
        if (n <= 0 && onSale(g)) {
            g.addProperty("goodsStatus", c ? 5 : 2);
        } else if (n > 0 && s(g, "goodsStatus").equals(c ? "5" : "2")) {
            g.addProperty("goodsStatus", c ? 4 : 1);
        }
    }

    static List<JsonObject> group(String uid, String id) {
        return id.isEmpty() ? Collections.emptyList()
                : rows("orders", x -> s(x, "buyerId").equals(uid) && (s(x, "groupId").equals(id) || s(x, "orderId").equals(id)));
    }

    static JsonObject view(List<JsonObject> os, String leg) {
        JsonObject f = os.get(0);
        JsonObject r = pick(f, "orderId", "groupId", "status", "receiverName", "receiverMobile", "receiverAddress", "addTime", "svc");
        r.addProperty("couponId", "");
        double orig = 0, disc = 0, tot = 0, mount = 0;
        JsonArray gl = new JsonArray(), sl = new JsonArray();
        for (JsonObject x : os) {
            orig += d(x, "originalOrderTotalPrice");
            disc += d(x, "otherDiscount");
            tot += d(x, "orderTotalPrice");
            mount += d(x, "mount");
            if (!s(x, "couponId").isEmpty()) {
                copy(x, r, "couponId", "condition");
            }
            for (JsonElement e : x.getAsJsonArray("lines")) {
                JsonObject l = e.getAsJsonObject().deepCopy();
                boolean sv = s(l, "goodsType").equals("1");
                l.addProperty("orderId", s(x, "orderId"));
                l.addProperty("addTime", s(x, "addTime"));
                if (sv) {
                    copy(one("services", "Id", s(l, "goodsId")), l, "serviceName", "serviceImg");
                    sl.add(l);
                } else {
                    copy(one("goods", "Id", s(l, "goodsId")), l, "goodsName", "goodsImg", "chengse");
                    if (!s(l, "resultStatus").isEmpty()) {
                        l.addProperty("resultUrl", StubServer.base + "/result/" + s(x, "orderId") + "-" + s(l, "goodsId"));
                    }
                    gl.add(l);
                }
            }
        }
        r.addProperty("originalOrderTotalPrice", money(orig));
        r.addProperty("otherDiscount", money(disc));
        r.addProperty("orderTotalPrice", money(tot));
        r.addProperty("mount", money(mount));
        JsonObject exp = f.has(leg) ? f.getAsJsonObject(leg) : f.getAsJsonObject("exp1");
        r.addProperty("expressCompanyName", s(exp, "expressCompanyName"));
        r.addProperty("expressNo", s(exp, "expressNo"));
        r.add("CommonOrderGoodsList", gl);
        r.add("ServiceOrderGoodsList", sl);
        return r;
    }

    static List<JsonObject> buyerViews(String uid) {
        List<JsonObject> r = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JsonObject x : newest("orders", x -> s(x, "buyerId").equals(uid))) {
            if (!paid(x) && seen.add(s(x, "groupId"))) {
                r.add(view(group(uid, s(x, "groupId")), "exp2"));
            } else if (paid(x) && s(x, "svc").equals("0")) {
                r.add(view(Collections.singletonList(x), "exp2"));
            }
        }
        return r;
    }

    static List<JsonObject> byStatus(List<JsonObject> l, String type) {
        String st = type.equals("1") ? "0" : type;
        l.removeIf(x -> !type.equals("0") && !type.isEmpty() && !s(x, "status").equals(st));
        return l;
    }

    static JsonObject leg(JsonObject exp) {
        if (exp == null) {
            return o("result", "未添加物流信息，请添加", "expressCompanyName", "", "expressNo", "", "ExpressInfoList", new JsonArray());
        }
        JsonObject r = exp.deepCopy();
        r.addProperty("result", "已发货：" + s(exp, "expressCompanyName") + " " + s(exp, "expressNo"));
        return r;
    }

    static JsonObject exp(String company, String no, String text) {
        String t = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        JsonArray ev = new JsonArray();
        ev.add(o("dtime", t, "dcontent", text));
        // ExpressInfoList only ever holds this single event, because no courier tracking service
        // is queried and no handler appends to the list later.
        return o("expressCompanyName", company, "expressCompanyCode", p("expressCompanyCode"), "expressNo", no, "ExpressInfoList", ev);
    }

    static JsonObject fillGoods(JsonObject g) {
        for (String k : GOODS_FIELDS) {
            if (P.containsKey(k)) {
                String v = p(k);
                if (k.endsWith("Price")) {
                    g.addProperty(k, money(num(v)));
                } else if (k.equals("stockNum")) {
                    g.addProperty(k, Math.max(1, (int) num(v)));
                } else {
                    g.addProperty(k, v);
                }
            }
        }
        return g;
    }

    /** id: a goods id (the goods' own check), or orderId-goodsId (the check of that order line). */
    static String resultPage(String id) {
        synchronized (Api.class) {
            String[] k = id.split("-");
            JsonObject g = one("goods", "Id", k[k.length - 1]), r = g, x = k.length > 1 ? one("orders", "orderId", k[0]) : null;
            for (JsonElement l : x == null ? new JsonArray() : x.getAsJsonArray("lines")) {
                r = s(l.getAsJsonObject(), "goodsId").equals(s(g, "Id")) ? l.getAsJsonObject() : r;
            }
            return "<html><body><h3>鉴定结果</h3><p>" + s(g, "goodsName") + "："
                    + (s(r, "resultStatus").equals("1") ? "鉴定成功，正品" : "鉴定失败") + "</p></body></html>";
        }
    }

    // ---- web methods

    static void init() {
        for (String t : db.keySet()) {
            if (db.get(t).isJsonArray()) {
                for (JsonElement e : tab(t)) {
                    ids.put(t, Math.max(ids.getOrDefault(t, 0), (int) d(e.getAsJsonObject(), "Id")));
                }
            }
        }
        account();
        addresses();
        orders();
        goodsAndSearch();
        social();
    }

    static void account() {
        on(R, "AppLogin", () -> {
            JsonObject u = one("users", "mobile", p("mobile"));
            if (u == null) {
                return fail("该手机号未注册");
            }
            return s(u, "password").equals(p("password")) ? ok(pick(u, "Id", "mobile", "user_name", "avatar")) : fail("密码错误");
        });
        on(R, "AppRegister", () -> {
            String m = p("mobile");
            if (!m.matches("1\\d{10}")) {
                return fail("手机号格式不正确");
            }
            if (p("password").length() < 6) {
                return fail("密码不能小于6位数");
            }
            if (one("users", "mobile", m) != null) {
                return fail("该手机号已注册");
            }
            int id = newId("users");
            tab("users").add(o("Id", id, "mobile", m, "password", p("password"), "payPwd", "", "user_name", "用户" + m.substring(7),
                    "avatar", s(texts(), "avatar"), "money", 0.0, "requestCode", p("requestCode")));
            return ok("注册成功", o("Id", id));
        });
        on(R, "ResetPassword", () -> {
            JsonObject u = one("users", "mobile", p("mobile"));
            if (u == null || p("newPwd").length() < 6) {
                return fail(u == null ? "该手机号未注册" : "密码不能小于6位数");
            }
            u.addProperty("password", p("newPwd"));
            return ok("密码重置成功", null);
        });
        on(R, "GetRegisterAgreement", () -> ok(texts().get("agreement")));
        on(S, "PostRequest", () -> {
            String m = p("mobile"), t = p("type");
            if (!m.matches("1\\d{10}")) {
                return fail("手机号格式不正确");
            }
            boolean known = one("users", "mobile", m) != null;
            if (t.equals("1") && known || t.equals("2") && !known) {
                return fail(known ? "该手机号已注册" : "该手机号未注册");
            }
            // The code is drawn here with java.util.Random as a six-digit number from 100000 to
            // 999999, kept in codes for UpdateUserMobile, printed to standard output and returned
            // as the reply's data. An SMS gateway would deliver such a code to the phone as a text
            // message, and this handler sends no message.
            String code = String.valueOf(100000 + new Random().nextInt(900000));
            codes.put(m, code);
            System.out.println("SMS code for " + m + ": " + code);
            return ok("验证码已发送", code);
        });
        on(U, "UpdatePassword", () -> {
            JsonObject u = user(p("userId"));
            String k = p("type").equals("2") ? "payPwd" : "password";
            if (u == null || p("newPwd").length() < 6) {
                return fail("修改失败");
            }
            if (!s(u, k).isEmpty() && !s(u, k).equals(p("oldPwd"))) {
                return fail("原密码错误");
            }
            u.addProperty(k, p("newPwd"));
            return ok("修改成功", null);
        });
        on(U, "ResetPayPwd", () -> {
            JsonObject u = user(p("userId"));
            if (u == null || p("payPwd").length() < 6) {
                return fail(u == null ? "用户不存在" : "请输入6~12位支付密码");
            }
            u.addProperty("payPwd", p("payPwd"));
            return ok("支付密码重置成功", null);
        });
        on(U, "CheckPayPwd", () -> {
            JsonObject u = user(p("loginUserId"));
            if (u == null || s(u, "payPwd").isEmpty()) {
                return fail("您还未设置支付密码");
            }
            return s(u, "payPwd").equals(p("PayPwd")) ? ok(null) : fail("支付密码错误");
        });
        on(U, "UpdateUserMobile", () -> {
            JsonObject u = user(p("userId"));
            String m = p("newMobile");
            if (u == null || !s(u, "password").equals(p("loginPwd"))) {
                return fail("登录密码错误");
            }
            if (!p("verifiedCode").equals(codes.get(m))) {
                return fail("验证码错误");
            }
            if (one("users", "mobile", m) != null) {
                return fail("该手机号已注册");
            }
            u.addProperty("mobile", m);
            return ok("手机号修改成功", null);
        });
        on(U, "CheckVersion", () -> {
            JsonObject v = texts().getAsJsonObject("version");
            return ok(d(v, "version_no") > num(p("versionNumber")) ? v : null);
        });
        // The apk that version_url names, served under /uploads/ like the images (an empty zip stands for it).
        StubServer.files.put(s(texts().getAsJsonObject("version"), "version_url").replaceAll(".*/", ""),
                new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        on(U, "GetUserIdByPhone", () -> {
            JsonObject u = one("users", "mobile", p("Phone"));
            return u == null ? fail("用户不存在") : o("status", "0", "msg", "", "UserId", s(u, "Id"));
        });
        on(U, "PushCouponMessage", () -> {
            String id = p("UserId");
            JsonObject c = one("coupons", "Id", "1");
            if (user(id) == null || c == null || count("myCoupons", x -> s(x, "userId").equals(id)) > 0) {
                return fail("");
            }
            tab("myCoupons").add(o("Id", newId("myCoupons"), "userId", id, "couponId", s(c, "Id"), "myCouponStatus", "0"));
            note(id, "新人优惠券已到账", "新人专享" + s(c, "condition") + "优惠券已放入您的账户。", "", "0", "1");
            return ok("新人优惠券已发放", null);
        });
        on(U, "GetHelpAndAbout", () -> {
            JsonArray a = new JsonArray();
            a.add(texts().get("about"));
            return ok(a);
        });
        on(U, "GetGonggao", () -> ok(arr(map(rows("help", x -> true), h -> pick(h, "Id", "title")))));
        on(U, "GetGonggaoContent", () -> {
            JsonObject h = one("help", "Id", p("Id"));
            return h == null ? fail("文章不存在") : ok(arr(Collections.singletonList(pick(h, "title", "content"))));
        });
        on(U, "AddAppImg", () -> {
            JsonArray urls = new JsonArray();
            for (String b : p("fileStream").split(",")) {
                byte[] img = Base64.getMimeDecoder().decode(b.trim().replace(' ', '+'));
                if (img.length > 0) {
                    String name = "up" + no() + (img[0] == (byte) 0xFF ? ".jpg" : ".png");
                    StubServer.files.put(name, img);
                    urls.add(StubServer.base + "/uploads/" + name);
                }
            }
            return urls.size() == 0 ? fail("请上传图片") : ok(urls);
        });
    }

    static void addresses() {
        on(U, "GetAllProvinceList", () -> ok(arr(map(rows("regions", r -> s(r, "p").equals("0")), r -> pick(r, "RegionId", "RegionName")))));
        on(U, "GetAllCityByProvinceId", () -> {
            List<JsonObject> l = rows("regions", r -> s(r, "p").equals(p("provinceId")));
            return l.isEmpty() ? fail("") : ok(arr(map(l, r -> pick(r, "RegionId", "RegionName"))));
        });
        on(U, "GetAllDistrictByCityId", () -> {
            List<JsonObject> l = rows("regions", r -> s(r, "p").equals(p("cityId")));
            return l.isEmpty() ? fail("") : ok(arr(map(l, r -> pick(r, "RegionId", "RegionName"))));
        });
        on(U, "GetMyReceiverAddress", () -> {
            List<JsonObject> l = map(rows("addresses", a -> s(a, "userId").equals(p("userId"))), Api::address);
            l.sort(Comparator.comparing(a -> s(a, "IsDefault").equals("1") ? 0 : 1));
            return page(l);
        });
        on(U, "GetMyDefaultReceiverAddress", () -> {
            List<JsonObject> l = rows("addresses", a -> s(a, "userId").equals(p("userId")) && s(a, "IsDefault").equals("1"));
            return ok(l.isEmpty() ? o("Id", "0") : address(l.get(0)));
        });
        on(U, "GetReceiverAddressModelById", () -> {
            JsonObject a = one("addresses", "Id", p("receiverAddressId"));
            return a == null ? fail("地址不存在") : ok(address(a));
        });
        H save = () -> {
            String u = p("userId");
            JsonObject a = p("raId").isEmpty() ? new JsonObject() : one("addresses", "Id", p("raId"));
            if (user(u) == null || a == null || a.has("userId") && !s(a, "userId").equals(u) || p("receiverName").isEmpty() || p("receiverMobile").isEmpty()
                    || p("receiverAddress").isEmpty() || one("regions", "RegionId", p("cityId")) == null) {
                return fail("请将您的信息填写完整");
            }
            if (!a.has("Id")) {
                a = o("Id", newId("addresses"), "userId", u, "IsDefault", count("addresses", x -> s(x, "userId").equals(u)) == 0 ? "1" : "0");
                tab("addresses").add(a);
            }
            for (String k : new String[]{"receiverName", "receiverMobile", "receiverAddress", "provinceId", "cityId", "districtId"}) {
                a.addProperty(k, p(k));
            }
            return ok(s(a, "Id"));
        };
        on(U, "AddReceiverAddress", save);
        on(U, "UpdateReceiverAddress", save);
        on(U, "SetDafaultAddress", () -> {
            JsonObject a = one("addresses", "Id", p("receiverAddressId"));
            if (a == null || !s(a, "userId").equals(p("userId"))) {
                return fail("地址不存在");
            }
            rows("addresses", x -> s(x, "userId").equals(p("userId"))).forEach(x -> x.addProperty("IsDefault", "0"));
            a.addProperty("IsDefault", "1");
            return ok(null);
        });
        on(U, "DeleteReceiverAddress", () -> {
            String u = p("userId");
            if (!remove("addresses", a -> s(a, "Id").equals(p("raId")) && s(a, "userId").equals(u))) {
                return fail("地址不存在");
            }
            List<JsonObject> l = rows("addresses", x -> s(x, "userId").equals(u));
            if (!l.isEmpty() && l.stream().noneMatch(x -> s(x, "IsDefault").equals("1"))) {
                l.get(0).addProperty("IsDefault", "1");
            }
            return ok(null);
        });
    }

    static void orders() {
        on(U, "GetShoppingCarList", () -> page(map(newest("cart", c -> s(c, "userId").equals(p("loginUserId"))), c -> {
            JsonObject r = pick(c, "Id", "goodsId", "type", "goodsCount");
            if (s(c, "type").equals("1")) {
                JsonObject v = one("services", "Id", s(c, "goodsId"));
                copy(v, r, "userId");
                r.addProperty("sellType", "0");
                r.addProperty("goodsName", s(v, "serviceName"));
                r.addProperty("goodsImg", s(v, "serviceImg"));
                r.addProperty("chengse", "");
                r.add("sellingPrice", v == null ? new JsonPrimitive(0.0) : v.get("servicePrice"));
            } else {
                copy(one("goods", "Id", s(c, "goodsId")), r, "sellType", "goodsName", "goodsImg", "chengse", "sellingPrice", "userId");
            }
            return r;
        })));
        on(U, "ChangeShoppingCarGoodsCount", () -> {
            JsonObject c = one("cart", "Id", p("shoppingCarId"));
            if (c == null || !s(c, "userId").equals(p("loginUserId"))) {
                return fail("购物车记录不存在");
            }
            JsonObject g = s(c, "type").equals("0") ? one("goods", "Id", s(c, "goodsId")) : null;
            int n = Math.max(1, pi("goodsCount", 1));
            if (g != null) {
                n = s(g, "sellType").equals("1") ? 1 : Math.max(1, Math.min(n, (int) d(g, "stockNum")));
            }
            c.addProperty("goodsCount", n);
            return ok(n);
        });
        on(U, "DeleteShoppingCarById", () -> {
            List<String> ids = java.util.Arrays.asList(p("shoppingCarIds").split(","));
            return remove("cart", c -> ids.contains(s(c, "Id"))) ? ok("删除成功", null) : fail("购物车记录不存在");
        });
        on(U, "AddToOrders", () -> {
            String u = p("loginUserId");
            JsonObject a = one("addresses", "Id", p("receiverAddressId"));
            List<String> ids = java.util.Arrays.asList(p("shoppingCarIds").split(","));
            List<JsonObject> cart = rows("cart", c -> s(c, "userId").equals(u) && ids.contains(s(c, "Id")));
            if (a == null || !s(a, "userId").equals(u)) {
                return fail("请您先选择地址");
            }
            if (cart.isEmpty()) {
                return fail("购物车记录不存在");
            }
            Map<String, JsonObject> byShop = new java.util.LinkedHashMap<>();
            String gid = no(), t = now();
            JsonObject ad = address(a);
            for (JsonObject c : cart) {
                boolean sv = s(c, "type").equals("1");
                JsonObject item = one(sv ? "services" : "goods", "Id", s(c, "goodsId"));
                if (item == null || !sv && (!onSale(item) || d(item, "stockNum") < d(c, "goodsCount"))) {
                    return fail(s(item, "goodsName") + "已下架或库存不足");
                }
                String key = s(item, "userId") + (sv ? "s" : "g");
                JsonObject x = byShop.get(key);
                if (x == null) {
                    byShop.put(key, x = o("orderId", no(), "groupId", gid, "buyerId", u, "sellerId", s(item, "userId"), "svc", sv ? 1 : 0,
                            "status", 0, "couponId", "", "originalOrderTotalPrice", 0.0, "otherDiscount", 0.0, "orderTotalPrice", 0.0,
                            "receiverName", s(a, "receiverName"), "receiverMobile", s(a, "receiverMobile"),
                            "receiverAddress", s(ad, "provinceName") + s(ad, "cityName") + s(ad, "DisName") + s(a, "receiverAddress"),
                            "addTime", t, "lines", new JsonArray()));
                }
                double price = d(item, sv ? "servicePrice" : "sellingPrice");
                x.getAsJsonArray("lines").add(o("goodsId", s(c, "goodsId"), "goodsType", sv ? "1" : "0", "goodsCount", (int) d(c, "goodsCount"),
                        "sellingPrice", price, "resultStatus", "", "Status", "0", "useStatus", "0"));
                x.addProperty("originalOrderTotalPrice", money(d(x, "originalOrderTotalPrice") + price * d(c, "goodsCount")));
                x.addProperty("orderTotalPrice", d(x, "originalOrderTotalPrice"));
            }
            JsonObject mc = one("myCoupons", "Id", p("couponId"));
            JsonObject cp = mc == null ? null : one("coupons", "Id", s(mc, "couponId"));
            if (cp != null && s(mc, "userId").equals(u) && s(mc, "myCouponStatus").equals("0")) {
                String cond = s(cp, "condition");
                double min = num(cond.substring(cond.indexOf('满') + 1, cond.indexOf('减')));
                for (JsonObject x : byShop.values()) {
                    if (d(x, "originalOrderTotalPrice") >= min) {
                        x.addProperty("couponId", s(mc, "Id"));
                        x.add("mount", cp.get("mount"));
                        x.addProperty("condition", cond);
                        x.addProperty("orderTotalPrice", money(Math.max(0, d(x, "originalOrderTotalPrice") - d(cp, "mount"))));
                        break;
                    }
                }
            }
            for (JsonObject x : byShop.values()) {
                tab("orders").add(x);
                x.getAsJsonArray("lines").forEach(l -> stock(l.getAsJsonObject(), 1));
            }
            remove("cart", c -> s(c, "userId").equals(u) && ids.contains(s(c, "Id")));
            return ok(gid);
        });
        on(U, "UpdateMyCoupon", () -> {
            JsonObject mc = one("myCoupons", "Id", p("couponId"));
            if (mc == null || !s(mc, "userId").equals(p("loginUserId"))) {
                return fail("优惠券不存在");
            }
            mc.addProperty("myCouponStatus", "1");
            return ok(null);
        });
        on(U, "GetMyAccountMoney", () -> {
            JsonObject u = user(p("loginUserId"));
            return u == null ? fail("用户不存在") : ok(money(d(u, "money")));
        });
        on(U, "GetMyAccountMoneyTransactionList", () -> page(map(newest("money", m -> s(m, "userId").equals(p("loginUserId"))),
                m -> pick(m, "Id", "title", "money", "type", "addTime"))));
        on(U, "PayRecord", () -> {
            JsonObject u = user(p("loginUserId"));
            List<JsonObject> os = group(p("loginUserId"), p("orderGroupId"));
            os.removeIf(Api::paid);
            if (u == null || os.isEmpty()) {
                return fail("订单不存在或已支付");
            }
            // Only balance payment, otherPayMethod "3", changes anything. Any other method returns
            // success while the orders stay unpaid, because no handler here moves an order to
            // status 2 except the balance branch below.
            if (!p("otherPayMethod").equals("3")) {
                return ok(null);
            }
            double total = 0;
            for (JsonObject x : os) {
                total += d(x, "orderTotalPrice");
            }
            if (d(u, "money") < total - 0.001) {
                return fail("您的余额不足，请选择其他支付方式");
            }
            pay(u, -total, "订单支付", "3");
            for (JsonObject x : os) {
                x.addProperty("status", 2);
                note(s(x, "sellerId"), "您有新订单", "买家已付款，请尽快发货。", s(x, "orderId"), "2", "8");
            }
            return ok("支付成功", null);
        });
        // The prepay id is built locally as "wx" plus no(), and nothing is stored or sent. With
        // WeChat Pay, a prepay id is issued by WeChat Pay's unified order API for an order
        // registered there.
        on(U, "WeixinBeforePay", () -> o("status", "0", "msg", "", "weixinPayId", "wx" + no()));
        on(U, "InsertAccountMoneyByAlipay", () -> {
            if (user(p("userId")) == null || num(p("money")) <= 0) {
                return fail("请输入充值金额");
            }
            String id = "R" + no();
            // The recharge is only stored as a row with status "0", and no handler here updates
            // that row or credits the balance. With Alipay, the merchant learns of a completed
            // payment from Alipay's asynchronous notification.
            tab("recharges").add(o("Id", id, "userId", p("userId"), "money", money(num(p("money"))), "type", p("type"), "status", "0"));
            return o("status", "0", "msg", "", "rechargeId", id);
        });
        on(U, "WithdrawDeposit", () -> {
            JsonObject u = user(p("loginUserId"));
            double m = num(p("money"));
            if (u == null || s(u, "payPwd").isEmpty() || !s(u, "payPwd").equals(p("payPwd"))) {
                return fail("支付密码错误");
            }
            if (m <= 0 || m > d(u, "money") || p("otherAccount").isEmpty()) {
                return fail(m <= 0 || p("otherAccount").isEmpty() ? "请将信息填写完整" : "余额不足");
            }
            pay(u, -m, "提现", "2");
            tab("withdrawals").add(o("userId", s(u, "Id"), "money", money(m), "type", p("type"), "otherAccount", p("otherAccount"),
                    "otherAccountName", p("otherAccountName"), "addTime", now()));
            return ok("提现申请已提交", null);
        });
        on(U, "GetBuyUserOrderList", () -> page(byStatus(buyerViews(p("loginUserId")), p("type"))));
        on(U, "GetBuyUserOrderInfoNew", () -> {
            String u = p("loginUserId");
            List<JsonObject> os = group(u, p("orderId").isEmpty() ? p("orderGroupId") : p("orderId"));
            if (os.isEmpty()) {
                return fail("订单信息获取失败");
            }
            return ok(view(paid(os.get(0)) ? os : group(u, s(os.get(0), "groupId")), "exp2"));
        });
        on(U, "CancelBuyOrder", () -> {
            List<JsonObject> os = group(p("loginUserId"), p("orderGroupId"));
            os.removeIf(x -> !s(x, "status").equals("0"));
            if (os.isEmpty()) {
                return fail("订单不可取消");
            }
            for (JsonObject x : os) {
                x.addProperty("status", 1);
                x.getAsJsonArray("lines").forEach(l -> stock(l.getAsJsonObject(), -1));
                JsonObject mc = one("myCoupons", "Id", s(x, "couponId"));
                if (mc != null) {
                    mc.addProperty("myCouponStatus", "0");
                }
            }
            return ok("订单已取消", null);
        });
        on(U, "DeleteBuyOrder", () -> {
            Set<JsonObject> os = new HashSet<>(group(p("loginUserId"), p("orderGroupId")));
            return remove("orders", x -> os.contains(x) && s(x, "status").equals("1")) ? ok("订单已删除", null) : fail("订单不可删除");
        });
        on(U, "ConfirmBuyOrder", () -> {
            JsonObject x = one("orders", "orderId", p("orderId"));
            if (x == null || !s(x, "buyerId").equals(p("loginUserId")) || !s(x, "status").equals("4")) {
                return fail("订单不可确认收货");
            }
            x.addProperty("status", 5);
            pay(user(s(x, "sellerId")), d(x, "orderTotalPrice"), "货款收入", "4");
            note(s(x, "sellerId"), "买家已确认收货", "货款已转入您的钱包。", s(x, "orderId"), "5", "8");
            return ok("确认收货成功", null);
        });
        on(U, "ReturnOrder", () -> {
            for (JsonObject x : group(p("loginUserId"), p("orderGroupId"))) {
                for (JsonElement e : x.getAsJsonArray("lines")) {
                    JsonObject l = e.getAsJsonObject();
                    if (s(x, "status").equals("4") && s(l, "goodsId").equals(p("goodsId")) && s(l, "Status").equals("0")) {
                        l.addProperty("Status", "1");
                        note(s(x, "sellerId"), "买家申请退货", "订单" + s(x, "orderId") + "有退货申请。", s(x, "orderId"), "4", "8");
                        return ok("退货申请已提交", null);
                    }
                }
            }
            return fail("该商品不可退货");
        });
        on(U, "GetSellUserOrderList", () -> page(byStatus(map(newest("orders", x -> s(x, "sellerId").equals(p("loginUserId"))),
                x -> view(Collections.singletonList(x), "exp1")), p("type"))));
        on(U, "GetSellUserOrderInfo", () -> {
            JsonObject x = one("orders", "orderId", p("sellUserOrderId"));
            if (x == null || !s(x, "sellerId").equals(p("loginUserId"))) {
                return fail("订单信息获取失败");
            }
            return ok(copy(one("users", "isCenter", "1"), view(Collections.singletonList(x), "exp1"), "centerName", "centerMobile", "centreAddress"));
        });
        on(U, "UpdateOrderOtherDiscount", () -> {
            JsonObject x = one("orders", "orderId", p("sellUserOrderId"));
            if (x == null || !s(x, "status").equals("0")) {
                return fail("订单不可调价");
            }
            double disc = Math.max(0, num(p("otherDiscount")));
            x.addProperty("otherDiscount", money(disc));
            x.addProperty("orderTotalPrice", money(Math.max(0, d(x, "originalOrderTotalPrice") - d(x, "mount") - disc)));
            return ok(null);
        });
        on(U, "GetServiceOrderList", () -> {
            String t = p("type");
            return page(map(newest("orders", x -> s(x, "buyerId").equals(p("loginUserId")) && s(x, "svc").equals("1")
                    && (t.equals("0") ? paid(x) && d(x, "status") <= 3 : d(x, "status") == num(t) - 1)), x -> view(Collections.singletonList(x), "exp1")));
        });
        on(U, "GetServiceOrderModelInfo", () -> {
            JsonObject x = one("orders", "orderId", p("orderId"));
            return x == null ? fail("获取订单信息失败") : ok(view(Collections.singletonList(x), "exp1"));
        });
        on(U, "GetExpressInfo", () -> {
            JsonArray a = new JsonArray();
            if (p("type").equals("0")) {
                JsonObject g = one("goods", "Id", p("objectId"));
                if (g == null) {
                    return fail("商品不存在");
                }
                a.add(leg(g.getAsJsonObject("exp")));
            } else {
                JsonObject x = one("orders", "orderId", p("objectId"));
                if (x == null) {
                    return fail("订单不存在");
                }
                a.add(leg(x.getAsJsonObject("exp1")));
                a.add(leg(x.getAsJsonObject("exp2")));
            }
            return ok(a);
        });
        on(U, "UpdateExpressInfo", () -> {
            if (p("expressCompanyName").isEmpty() || p("expressNo").isEmpty()) {
                return fail("请将物流信息填写完整");
            }
            JsonObject e = exp(p("expressCompanyName"), p("expressNo"), "卖家已发货，快递已揽件");
            if (p("type").equals("0")) {
                JsonObject g = one("goods", "Id", p("goodsId"));
                if (g == null || !s(g, "sellType").equals("1") || d(g, "goodsStatus") > 2 || d(g, "goodsStatus") < 1) {
                    return fail("当前状态不可发货");
                }
                g.addProperty("goodsStatus", 2);
                g.add("exp", e);
            } else {
                JsonObject x = one("orders", "orderId", p("orderId"));
                if (x == null || !s(x, "status").equals("2")) {
                    return fail("当前状态不可发货");
                }
                x.addProperty("status", 3);
                x.add("exp1", e);
                note(s(x, "buyerId"), "卖家已发货", "商品已发往鉴定中心，鉴定通过后寄给您。", s(x, "orderId"), "3", "1");
            }
            return ok("物流信息已提交", null);
        });
        on(U, "GetKuaiDiCompanyList", () -> ok(tab("express")));
        on(U, "CenterCheck", () -> {
            boolean pass = !p("resultStatus").equals("0");
            if (p("type").equals("1")) {
                JsonObject x = one("orders", "orderId", p("id"));
                if (x == null || !s(x, "status").equals("3")) {
                    return fail("当前状态无需处理");
                }
                x.getAsJsonArray("lines").forEach(l -> l.getAsJsonObject().addProperty("resultStatus", pass ? "1" : "0"));
                x.addProperty("status", 4);
                // No courier is contacted: the carrier name and a tracking number of "SF" plus
                // no() are made here, and exp() gives the leg one event stamped now. With a real
                // courier, tracking would come from the carrier.
                x.add("exp2", exp("顺丰速运", "SF" + no(), "鉴定中心已发货"));
                note(s(x, "buyerId"), "订单已发货", "鉴定完成，商品已由鉴定中心发出。", s(x, "orderId"), "4", "1");
                return ok("处理成功", null);
            }
            JsonObject g = one("goods", "Id", p("id"));
            String st = s(g, "goodsStatus");
            if (g == null || !(st.equals("0") || s(g, "sellType").equals("1") && (st.equals("2") || st.equals("3")))) {
                return fail("当前状态无需处理");
            }
            if (st.equals("3")) {
                g.addProperty("resultStatus", pass ? "1" : "0");
            }
            g.addProperty("goodsStatus", st.equals("3") ? (pass ? 4 : 6) : (int) d(g, "goodsStatus") + 1);
            return ok("处理成功", null);
        });
    }

    static void goodsAndSearch() {
        on(HP, "GetGoodsModelByGoodsId", () -> {
            JsonObject g = one("goods", "Id", p("goodsId"));
            if (g == null) {
                return fail("商品不存在");
            }
            String u = p("loginUserId"), seller = s(g, "userId");
            JsonObject r = g.deepCopy();
            r.remove("exp");
            copy(card(user(seller)), r, "avatar", "user_name", "fansCount", "goodsCount", "sellCount", "mobile");
            copy(one("brands", "Id", s(g, "brandId")), r, "brandEnglishName", "brandChineseName");
            r.addProperty("goodsTypeName", s(one("types", "Id", s(g, "goodsTypeId")), "goodsTypeName"));
            r.addProperty("goodsTypeDetailsName", s(detail(s(g, "goodsTypeDetailsId")), "goodsTypeDetailsName"));
            r.addProperty("collectCount", collected("0", s(g, "Id"), null));
            r.addProperty("loginUserIsCollect", collected("0", s(g, "Id"), u) > 0 ? "1" : "0");
            r.addProperty("loginUserIsFocusOnSellUser", follows(u, seller) ? "1" : "0");
            r.addProperty("IsSeckillGoods", g.has("slot") ? "1" : "0");
            if (!s(g, "resultStatus").isEmpty()) {
                r.addProperty("resultUrl", StubServer.base + "/result/" + s(g, "Id"));
            }
            return ok(r);
        });
        on(HP, "GetGoodsCommentList", () -> page(map(newest("comments", c -> s(c, "goodsId").equals(p("goodsId")) && s(c, "type").equals(p("type"))), c -> {
            JsonObject r = pick(c, "Id", "content", "star", "color", "size", "userIsVisible", "addTime");
            copy(user(s(c, "userId")), r, "avatar", "user_name");
            r.addProperty("userLevel", "LV" + Math.min(5, 1 + count("orders", x -> s(x, "buyerId").equals(s(c, "userId")) && paid(x))));
            return r;
        })));
        on(HP, "AddGoodsComment", () -> {
            String u = p("userId");
            JsonObject g = one("goods", "Id", p("goodsId"));
            if (user(u) == null || p("content").isEmpty()) {
                return fail("请输入评价内容");
            }
            tab("comments").add(o("Id", newId("comments"), "goodsId", p("goodsId"), "type", p("type").isEmpty() ? "0" : p("type"), "userId", u,
                    "content", p("content"), "star", p("star").isEmpty() ? "5" : p("star"), "orderNum", p("orderNum"),
                    "color", p("type").equals("1") ? "" : s(g, "color"), "size", p("type").equals("1") ? "" : s(g, "size"), "userIsVisible", "1", "addTime", now()));
            return ok("评价成功", null);
        });
        on(HP, "GetCenterServiceModel", () -> {
            JsonObject v = one("services", "Id", p("Id"));
            if (v == null) {
                return fail("服务不存在");
            }
            String u = p("loginUserId");
            JsonObject r = service(v);
            r.addProperty("loginUserIsCollect", collected("1", s(v, "Id"), u) > 0 ? "1" : "0");
            r.addProperty("loginUserIsFocusOnSellUser", follows(u, s(v, "userId")) ? "1" : "0");
            r.add("userInfo", card(user(s(v, "userId"))));
            return ok(r);
        });
        on(HP, "AddToShoppingCar", () -> {
            String u = p("loginUserId"), t = p("type").equals("1") ? "1" : "0";
            JsonObject item = one(t.equals("1") ? "services" : "goods", "Id", p("goodsId"));
            if (user(u) == null || item == null) {
                return fail("商品不存在");
            }
            if (s(item, "userId").equals(u)) {
                return fail("不能购买自己的商品");
            }
            if (t.equals("0") && !onSale(item)) {
                return fail("该商品已下架");
            }
            List<JsonObject> l = rows("cart", c -> s(c, "userId").equals(u) && s(c, "goodsId").equals(p("goodsId")) && s(c, "type").equals(t));
            if (l.isEmpty()) {
                tab("cart").add(o("Id", newId("cart"), "userId", u, "goodsId", p("goodsId"), "type", t, "goodsCount", 1));
            } else if (t.equals("1") || s(item, "sellType").equals("0") && d(l.get(0), "goodsCount") < d(item, "stockNum")) {
                l.get(0).addProperty("goodsCount", (int) d(l.get(0), "goodsCount") + 1);
            }
            return ok("加入购物车成功", null);
        });
        on(HP, "GetGoodsListByCondition", () -> {
            JsonObject pr = one("prices", "Id", p("sellingPriceRange"));
            String kw = p("keywords");
            remember(kw, "1");
            List<JsonObject> l = map(market(g -> match(g, kw) && eq(g, "brandId", p("brandId")) && eq(g, "goodsTypeId", p("goodsTypeId"))
                    && eq(g, "goodsTypeDetailsId", p("goodsTypeDetailsId")) && eq(g, "forPeople", p("forPeople")) && eq(g, "chengse", p("chengse"))
                    && (pr == null || d(g, "sellingPrice") >= d(pr, "startPrice") && (d(pr, "endPrice") == 0 || d(g, "sellingPrice") <= d(pr, "endPrice")))), Api::goods);
            String ob = p("orderby");
            if (ob.equals("2")) {
                l.sort(Comparator.comparing(g -> -d(g, "collectCount")));
            } else if (ob.equals("3") || ob.equals("4")) {
                l.sort(Comparator.comparing(g -> (ob.equals("3") ? 1 : -1) * d(g, "sellingPrice")));
            }
            return page(l);
        });
        on(HP, "GetSearchResultList", () -> {
            String kw = p("keywords");
            remember(kw, p("type").equals("2") ? "2" : "1");
            if (p("type").equals("2")) {
                return page(map(rows("users", u -> s(u, "user_name").toLowerCase().contains(kw.toLowerCase())), Api::card));
            }
            return page(map(market(g -> match(g, kw)), Api::goods));
        });
        on(C, "GetGoodsListByBrandId", () -> page(map(market(g -> s(g, "brandId").equals(p("brandId"))), Api::goods)));
        on(C, "GetGoodsListBygoodsTypeDetailsId", () -> page(map(market(g -> s(g, "goodsTypeDetailsId").equals(p("goodsTypeDetailsId"))), Api::goods)));
        on(HP, "GetNewGoodsList", () -> {
            String opt = p("optionId");
            if (opt.equals("3")) {
                JsonArray slots = new JsonArray();
                JsonObject r = ok(slots);
                String hm = new SimpleDateFormat("HH:mm").format(new Date());
                int i = 0;
                for (JsonObject sl : rows("slots", x -> true)) {
                    List<JsonObject> gs = map(market(g -> s(g, "slot").equals(s(sl, "Id"))), Api::goods);
                    boolean on = hm.compareTo(s(sl, "startTime")) >= 0 && hm.compareTo(s(sl, "endTime")) < 0;
                    JsonObject x = pick(sl, "Id", "startTime", "endTime");
                    x.addProperty("IsSeckill", on ? "1" : "0");
                    x.add("seckillingGoods", on ? page(gs).get("data") : new JsonArray());
                    x.add("ToSeckillGoods", on ? new JsonArray() : page(gs).get("data"));
                    slots.add(x);
                    r.addProperty("count" + ++i, gs.size());
                }
                return r;
            }
            if (opt.equals("4")) {
                return page(map(rows("services", v -> s(v, "keepType").equals("0")), Api::service));
            }
            if (opt.equals("5")) {
                return ok(texts().get("jishouSteps"));
            }
            List<JsonObject> l = map(market(g -> true), Api::goods);
            if (opt.equals("2")) {
                l.sort(Comparator.comparing(g -> -d(g, "collectCount")));
            }
            return page(l);
        });
        on(HP, "GetCenterKeepServiceByKeepType", () -> page(map(rows("services", v -> s(v, "keepType").equals(p("type"))), Api::service)));
        on(HP, "GetUpkeepAuthenticateExplain", () -> ok(texts().get(p("type").equals("2") ? "explain2" : "explain1")));
        on(HP, "GetPublishExplain", () -> ok(texts().get("publishSteps")));
        on(HP, "GetDiscountGoodsListById", () -> {
            JsonObject a = one("activities", "Id", p("Id"));
            if (a == null) {
                return fail("活动不存在");
            }
            JsonObject r = page(map(market(g -> s(g, "act").equals(p("Id"))), Api::goods));
            r.add("goodsActivity", a);
            return r;
        });
        H types = () -> ok(tab("types"));
        on(HP, "GetGoodsTypeList", types);
        on(C, "GetGoodsTypeList", types);
        on(HP, "GoodTypeBrandList", () -> ok(arr(map(rows("brands", b -> b.getAsJsonArray("t").contains(new JsonPrimitive(pi("ID", -1)))),
                b -> pick(b, "Id", "brandEnglishName", "brandChineseName", "brandImg")))));
        on(HP, "GetBrandList", () -> ok(arr(map(rows("brands", b -> true), b -> pick(b, "Id", "brandEnglishName", "brandChineseName", "brandImg")))));
        on(C, "GetBrandList", () -> page(map(rows("brands", b -> true), b -> pick(b, "Id", "brandEnglishName", "brandChineseName", "brandImg"))));
        on(HP, "GetGoodsAttributeDetailsPriceRange", () -> ok(tab("prices")));
        on(HP, "GetGoodsForPeopleList", () -> ok(tab("people")));
        on(HP, "GetGoodsChengseList", () -> ok(tab("chengse")));
        on(HP, "GetHotSearchList", () -> {
            List<JsonObject> l = rows("hot", x -> true);
            l.sort(Comparator.comparing(x -> -d(x, "n")));
            return ok(arr(map(l.subList(0, Math.min(10, l.size())), x -> pick(x, "title", "type"))));
        });
        on(HP, "GetlatestSearchList", () -> {
            List<JsonObject> l = newest("history", x -> s(x, "userId").equals(p("loginUserId")));
            return ok(arr(l.subList(0, Math.min(10, l.size()))));
        });
        on(HP, "ClearSearchList", () -> remove("history", x -> s(x, "userId").equals(p("loginUserId"))
                && (p("type").equals("1") || s(x, "Id").equals(p("messageId")))) ? ok("清除成功", null) : fail("没有可清理的搜索历史"));
        on(HP, "AddGoods", () -> {
            JsonObject u = user(p("userId"));
            if (u == null || p("goodsName").isEmpty() || num(p("sellingPrice")) <= 0) {
                return fail("请将商品信息填写完整");
            }
            JsonObject g = fillGoods(o("Id", newId("goods"), "userId", s(u, "Id"), "sellType", "0", "stockNum", 1));
            g.addProperty("goodsStatus", 0);
            g.addProperty("addTime", now());
            tab("goods").add(g);
            return ok("发布成功，等待审核", s(g, "Id"));
        });
        on(HP, "UpdateGoods", () -> {
            JsonObject g = one("goods", "Id", p("goodsId"));
            if (g == null || !s(g, "userId").equals(p("userId"))) {
                return fail("商品不存在");
            }
            fillGoods(g);
            if (s(g, "goodsStatus").equals("6")) {
                g.addProperty("goodsStatus", 0);
            }
            return ok("保存成功", s(g, "Id"));
        });
        on(HP, "CancelCenterSellGoods", () -> {
            JsonObject g = one("goods", "Id", p("goodsId"));
            if (g == null || !s(g, "sellType").equals("1") || d(g, "goodsStatus") > 1) {
                return fail("当前状态不可取消寄卖");
            }
            g.addProperty("goodsStatus", 6);
            remove("cart", c -> s(c, "type").equals("0") && s(c, "goodsId").equals(p("goodsId")));
            return ok("已取消寄卖", null);
        });
        on(HP, "UpdateGoodsStatus", () -> {
            JsonObject g = one("goods", "Id", p("goodsId"));
            String t = p("type"), id = p("goodsId");
            if (g == null) {
                return fail("商品不存在");
            }
            if (t.equals("2")) {
                remove("goods", x -> x == g);
                remove("cart", c -> s(c, "type").equals("0") && s(c, "goodsId").equals(id));
                remove("collects", c -> s(c, "type").equals("0") && s(c, "goodsId").equals(id));
                return ok("删除成功", null);
            }
            if (!s(g, "sellType").equals("0") || !(t.equals("1") && s(g, "goodsStatus").equals("3") || t.equals("3") && onSale(g))) {
                return fail("当前状态不可修改");
            }
            g.addProperty("goodsStatus", t.equals("1") ? 1 : 3);
            return ok(t.equals("1") ? "上架成功" : "下架成功", null);
        });
    }

    static void social() {
        on(HP, "CollectGoods", () -> {
            String u = p("loginUserId"), t = p("type").equals("1") ? "1" : "0", id = p("goodsId");
            if (user(u) == null || one(t.equals("1") ? "services" : "goods", "Id", id) == null) {
                return fail("商品不存在");
            }
            if (remove("collects", c -> s(c, "userId").equals(u) && s(c, "type").equals(t) && s(c, "goodsId").equals(id))) {
                return ok("取消收藏成功", null);
            }
            tab("collects").add(o("userId", u, "goodsId", id, "type", t));
            return ok("收藏成功", null);
        });
        on(HP, "focusOnUser", () -> {
            String u = p("loginUserId"), f = p("focusOnUserId");
            if (user(u) == null || user(f) == null || u.equals(f)) {
                return fail(u.equals(f) ? "不能关注自己" : "用户不存在");
            }
            if (remove("follows", x -> s(x, "userId").equals(u) && s(x, "focusOnUserId").equals(f))) {
                return ok("取消关注成功", null);
            }
            tab("follows").add(o("userId", u, "focusOnUserId", f));
            return ok("关注成功", null);
        });
        on(HP, "GetUserGoodsListNew", () -> {
            JsonObject u = user(p("userId"));
            if (u == null) {
                return fail("用户不存在");
            }
            JsonObject r = page(map(market(g -> s(g, "userId").equals(p("userId"))), Api::goods));
            JsonObject c = card(u);
            c.add("userGoodsList", r.get("data"));
            r.add("data", c);
            r.addProperty("IsfocusOnUser", follows(p("loginUserId"), p("userId")) ? "1" : "0");
            return r;
        });
        on(U, "GetFansUserList", () -> page(map(newest("follows", f -> s(f, "focusOnUserId").equals(p("userId"))), f -> card(user(s(f, "userId"))))));
        on(U, "GetFocusOnUserList", () -> page(map(newest("follows", f -> s(f, "userId").equals(p("userId"))), f -> card(user(s(f, "focusOnUserId"))))));
        on(U, "GetMyCollection", () -> page(map(newest("collects", c -> s(c, "userId").equals(p("userId"))
                && one(s(c, "type").equals("1") ? "services" : "goods", "Id", s(c, "goodsId")) != null), c -> {
            boolean sv = s(c, "type").equals("1");
            JsonObject x = one(sv ? "services" : "goods", "Id", s(c, "goodsId"));
            return o("type", sv ? "1" : "0", sv ? "centerServiceList" : "goodsList", arr(Collections.singletonList(sv ? service(x) : goods(x))));
        })));
        on(U, "GetMyBuyGoodsListNew", () -> page(boughtOrSold("buyerId")));
        on(U, "GetSellGoodsList", () -> page(boughtOrSold("sellerId")));
        on(U, "GetMySellGoodsList", () -> page(myGoods("0")));
        on(U, "GetCenterSellGoodsList", () -> page(myGoods("1")));
        on(U, "GetCenterCouponList", () -> page(map(rows("coupons", x -> true), c -> {
            JsonObject r = pick(c, "Id", "mount", "condition", "endTime", "count");
            r.addProperty("couponStatus", count("myCoupons", m -> s(m, "userId").equals(p("loginUserId")) && s(m, "couponId").equals(s(c, "Id"))) > 0 ? "1" : "0");
            return r;
        })));
        on(U, "AddToMyCoupon", () -> {
            String u = p("loginUserId");
            JsonObject c = one("coupons", "Id", p("couponId"));
            if (user(u) == null || c == null) {
                return fail("优惠券不存在");
            }
            if (count("myCoupons", m -> s(m, "userId").equals(u) && s(m, "couponId").equals(p("couponId"))) > 0 || d(c, "count") < 1) {
                return fail(d(c, "count") < 1 ? "优惠券已领完" : "您已领取过该优惠券");
            }
            c.addProperty("count", (int) d(c, "count") - 1);
            tab("myCoupons").add(o("Id", newId("myCoupons"), "userId", u, "couponId", s(c, "Id"), "myCouponStatus", "0"));
            return ok("领取成功", null);
        });
        H mine = () -> {
            boolean eff = P.containsKey("effective");
            return page(map(newest("myCoupons", m -> s(m, "userId").equals(p("loginUserId")) && (!eff || s(m, "myCouponStatus").equals("0")
                    && s(one("coupons", "Id", s(m, "couponId")), "endTime").compareTo(now()) > 0)), m -> {
                JsonObject r = pick(one("coupons", "Id", s(m, "couponId")), "mount", "condition", "endTime");
                return copy(m, r, "Id", "couponId", "myCouponStatus");
            }));
        };
        on(U, "GetMyCouponList", mine);
        on(U, "GetMyEffectiveCouponList", () -> {
            P.put("effective", "1");
            return mine.run();
        });
        on(U, "AddShowGoods", () -> {
            String u = p("userId");
            if (user(u) == null || p("content").isEmpty() || p("Img").isEmpty()) {
                return fail("晒货失败");
            }
            tab("posts").add(o("Id", newId("posts"), "userId", u, "type", p("type").equals("1") ? 1 : 0, "content", p("content"), "Img", p("Img"),
                    "addTime", now(), "praises", new JsonArray(), "comments", new JsonArray()));
            return ok("晒货成功", null);
        });
        on(HP, "GetRecommendShowGoodsList", () -> page(map(newest("posts", x -> true), Api::post)));
        on(HP, "GetMyfocusOnUserShowGoodsList", () -> page(map(newest("posts", x -> follows(p("loginUserId"), s(x, "userId"))), Api::post)));
        on(HP, "GetShowGoodsListByTypeId", () -> page(map(newest("posts", x -> d(x, "type") == num(p("typeId")) - 1), Api::post)));
        on(HP, "GetUserShowGoodsList", () -> page(map(newest("posts", x -> s(x, "userId").equals(p("userId"))), Api::post)));
        on(HP, "GetUserShowGoodsModel", () -> {
            JsonObject x = one("posts", "Id", p("showGoodsId"));
            if (x == null) {
                return fail("晒单不存在");
            }
            JsonObject r = post(x);
            JsonArray praise = new JsonArray(), comments = new JsonArray();
            x.getAsJsonArray("praises").forEach(e -> praise.add(o("userId", e.getAsString(), "avatar", s(user(e.getAsString()), "avatar"))));
            for (JsonElement e : x.getAsJsonArray("comments")) {
                JsonObject c = e.getAsJsonObject();
                comments.add(copy(user(s(c, "userId")), pick(c, "Id", "userId", "comment", "addTime"), "user_name", "avatar"));
            }
            r.add("praiseUserList", praise);
            r.add("commentList", comments);
            return ok(r);
        });
        on(HP, "PraiseShowGoods", () -> {
            JsonObject x = one("posts", "Id", p("showGoodsId"));
            String u = p("loginUserId");
            if (x == null || user(u) == null) {
                return fail("晒单不存在");
            }
            JsonPrimitive me = new JsonPrimitive(u);
            for (JsonElement e : x.getAsJsonArray("praises")) {
                if (e.getAsString().equals(u)) {
                    x.getAsJsonArray("praises").remove(e);
                    return ok("取消点赞", null);
                }
            }
            x.getAsJsonArray("praises").add(me);
            return ok("点赞成功", null);
        });
        on(HP, "CommentShowGoods", () -> {
            JsonObject x = one("posts", "Id", p("showGoodsId"));
            if (x == null || user(p("loginUserId")) == null || p("comment").isEmpty()) {
                return fail(x == null ? "晒单不存在" : "请输入您想说的话");
            }
            JsonArray cs = x.getAsJsonArray("comments");
            cs.add(o("Id", cs.size() + 1, "userId", p("loginUserId"), "comment", p("comment"), "addTime", now()));
            return ok("评论成功", null);
        });
        on(HP, "DeleteShowGoodsModel", () -> remove("posts", x -> s(x, "Id").equals(p("showGoodsId")) && s(x, "userId").equals(p("loginUserId")))
                ? ok("删除成功", null) : fail("删除失败"));
        on(HP, "GetMessagePushList", () -> page(newest("messages", m -> s(m, "userId").equals(p("loginUserId")))));
        on(HP, "GetMessagePushModel", () -> {
            JsonObject m = one("messages", "Id", p("Id"));
            if (m == null) {
                return fail("消息不存在");
            }
            m.addProperty("IsRead", "1");
            return ok(m);
        });
        on(HP, "GetUserNameImgList", () -> {
            List<String> ms = java.util.Arrays.asList(p("mobiles").split(","));
            List<JsonObject> l = map(rows("users", u -> ms.contains(s(u, "mobile"))), u -> pick(u, "avatar", "user_name", "mobile"));
            return l.isEmpty() ? fail("用户不存在") : ok(arr(l));
        });
    }

    static List<JsonObject> boughtOrSold(String who) {
        Set<String> ids = new java.util.LinkedHashSet<>();
        for (JsonObject x : newest("orders", x -> s(x, who).equals(p("userId")) && paid(x) && s(x, "svc").equals("0"))) {
            x.getAsJsonArray("lines").forEach(l -> ids.add(s(l.getAsJsonObject(), "goodsId")));
        }
        List<JsonObject> r = new ArrayList<>();
        for (String id : ids) {
            JsonObject g = one("goods", "Id", id);
            if (g != null) {
                r.add(goods(g));
            }
        }
        return r;
    }

    static List<JsonObject> myGoods(String sellType) {
        String t = p("type");
        return map(newest("goods", g -> s(g, "userId").equals(p("userId")) && s(g, "sellType").equals(sellType)
                && (t.equals("1") || t.isEmpty() || d(g, "goodsStatus") == num(t) - 2)), Api::goods);
    }
}
