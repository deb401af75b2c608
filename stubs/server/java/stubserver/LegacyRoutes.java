// Stand-in for the Dorlerio app's backend, written for this project: the older app version's
// literal paths (factory profiles and albums, factory search, materials bought and sold,
// partners, push settings, lucky draw, messages, verification), over the same users and orders.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;
import stubserver.StubServer.User;

import java.util.*;

import static stubserver.StubServer.*;

final class LegacyRoutes {
    private LegacyRoutes() { }
    /** Older profile fields set through POST /factory/profile: param → profile key. */
    static final String[][] FACTORY_FIELDS = {{"factoryName", "factoryName"}, {"factoryServiceRange", "factoryServiceRange"}, {"factoryTag", "tag"},
            {"factoryAddress", "factoryAddress"}, {"factoryDescription", "factoryDescription"}, {"hasTruck", "hasTruck"}};
    static final String[] PRIZES = {"谢谢参与", "服务积分 10", "服务积分 50", "免费推广一周"};

    static void install(StubServer s) {
        s.on("GET", "/factory/profile", r -> factory(r.me()));
        s.on("GET", "/factory/profile/", r -> { r.me(); return factory(s.user(r.id)); });
        s.on("POST", "/factory/profile", r -> {
            User u = r.me();
            int changed = 0;
            for (String[] f : FACTORY_FIELDS) if (r.p(f[0]) != null) { u.profile.addProperty(f[1], r.p(f[0])); changed++; }
            if (r.all("factorySize").size() == 2) { u.profile.add("factorySize", tree(r.all("factorySize"))); changed++; }
            String free = r.p("factoryFree");
            if (free != null) {  // a date (free from then), 忙碌 or 空闲
                boolean state = free.equals("忙碌") || free.equals("空闲");
                u.profile.addProperty("factoryFreeStatus", state ? free : "忙碌");
                u.profile.addProperty("factoryFreeTime", state ? "" : free);
                changed++;
            }
            if (changed == 0) throw new Fail(400, -1, "nothing to change");
            return ok();
        });
        s.on("GET", "/factory/photo", r -> {
            User me = r.me(), u = r.p("uid", "").isEmpty() ? me : s.user(r.p("uid"));
            String type = r.need("type");
            if (!AccountRoutes.ALBUMS.contains(type)) throw new Fail(400, -1, "unknown type " + type);
            return obj("factory", obj(type, AccountRoutes.album(u, type)));
        });
        s.on("GET", "/search", r -> {
            User me = tokenOrNull(s, r);
            List<JsonObject> list = new ArrayList<>();
            for (User u : s.users.values()) {
                JsonObject f = factory(u);
                double distance = distance(me, u);
                f.addProperty("distance", String.format(Locale.ROOT, "%.1f", distance));
                if (u != me && contains(r, "factoryName", u) && contains(r, "factoryServiceRange", u) && (r.p("factoryType", "").isEmpty() || r.p("factoryType").equals(str(f, "factoryType")))
                        && (r.p("hasTruck", "").isEmpty() || r.p("hasTruck").equals(String.valueOf(u.s("hasTruck").equals("true")))) && freeBy(r.p("factoryFree", ""), u)
                        && overlaps(r.all("factorySize"), f.getAsJsonArray("factorySize")) && OrderRoutes.within(r.all("factoryDistance"), distance)) list.add(f);
            }
            return page(r, list);
        });
        s.on("GET", "/search/materialbuy", r -> { r.me(); return page(r, materials(s, r, "buy")); });
        s.on("GET", "/search/material", r -> { r.me(); return page(r, materials(s, r, "sell")); });
        s.on("POST", "/material/buy", r -> publishMaterial(s, r, "buy", "amount", "unit"));
        s.on("POST", "/material", r -> {
            if (!r.me().s("role").equals("supplier")) throw new Fail(403, -1, "only suppliers sell materials");
            return publishMaterial(s, r, "sell", "usage?", "width?", "price");  // usage and width: fabrics (面料) only
        });
        s.on("GET", "/upload/material", r -> {  // photos of my material order: type buy or sell
            User u = r.me();
            String kind = r.need("type");
            if (!kind.equals("buy") && !kind.equals("sell")) throw new Fail(400, -1, "unknown type " + kind);
            JsonObject m = material(s, r.need("id"), kind);
            if (num(m, "factoryUid") != u.uid) throw new Fail(403, -1, "not your order");
            return FileRoutes.grant(s, u, m.getAsJsonArray("photo"), "/material/" + kind + "/" + str(m, "id") + "/{n}.png");
        });
        s.on("GET", "/material/", r -> { r.me(); return withOwner(s, material(s, r.id, "sell")); });
        s.on("GET", "/material/buy/", r -> { r.me(); return withOwner(s, material(s, r.id, "buy")); });
        s.on("GET", "/material/history", r -> {
            User u = r.me();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : s.materials.all()) if (num(m, "factoryUid") == u.uid) list.add(0, m);
            return page(r, list);
        });
        s.on("POST", "/material/buy/bid", r -> {
            User u = r.me();
            JsonObject m = material(s, r.need("id"), "buy");
            if (num(m, "factoryUid") == u.uid) throw new Fail(400, -1, "your own order");
            if (!"0".equals(str(m, "status"))) throw new Fail(423, -1, "order closed");
            m.getAsJsonArray("$bids").add(obj("uid", String.valueOf(u.uid), "name", u.s("name"), "phone", u.phone(), "price", r.need("price"),
                    "status", r.p("status", ""), "comment", r.p("comment", ""), "createdAt", now()));
            message(s, (int) num(m, "factoryUid"), u.s("name") + " 对您的求购 " + str(m, "name") + " 报价 " + r.p("price"));
            return ok();
        });
        s.on("GET", "/material/buy/bid/", r -> {
            JsonObject m = material(s, r.id, "buy");
            if (num(m, "factoryUid") != r.me().uid) throw new Fail(403, -1, "not your order");
            JsonArray a = new JsonArray();  // each quote with its bidder, as the bid manage screen reads it
            for (JsonElement e : m.getAsJsonArray("$bids")) {
                JsonObject b = e.getAsJsonObject(), f = factory(s.user(str(b, "uid")));
                a.add(obj("uid", b.get("uid"), "factoruName", f.get("factoryName"), "factoryType", f.get("factoryType"), "photo", "/factory/" + str(b, "uid") + ".png",
                        "price", b.get("price"), "status", b.get("status"), "commit", b.get("comment")));
            }
            return a;
        });
        s.on("POST", "/material/close/", r -> {
            JsonObject m = material(s, r.id, "buy");
            if (num(m, "factoryUid") != r.me().uid) throw new Fail(403, -1, "not your order");
            if (!"0".equals(str(m, "status"))) throw new Fail(409, -1, "already closed");
            String winner = r.need("winner");
            boolean bid = false;
            for (JsonElement b : m.getAsJsonArray("$bids")) bid |= winner.equals(str(b.getAsJsonObject(), "uid"));
            if (!bid) throw new Fail(400, -1, "the winner did not bid");
            m.addProperty("status", "1");
            m.addProperty("winner", winner);
            message(s, Integer.parseInt(winner), "您的报价已被采纳：" + str(m, "name"));
            return ok();
        });
        s.on("GET", "/partner/list", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement uid : partners(r.me())) {
                JsonObject f = factory(s.user(uid.getAsInt()));
                a.add(obj("uid", str(f, "uid"), "name", f.get("name"), "phone", f.get("phone"), "factoryType", f.get("factoryType"), "factoryName", f.get("factoryName")));
            }
            return a;
        });
        s.on("POST", "/partner/add", r -> {
            User u = r.me(), p = s.user(r.need("partner"));
            if (p == u) throw new Fail(400, -1, "cannot add yourself");
            if (!partners(u).contains(tree(p.uid))) partners(u).add(p.uid);
            return json(201, ok());
        });
        s.on("POST", "/favorite/add", r -> {
            User u = r.me(), f = s.user(r.need("uid"));
            if (!favorites(u).contains(tree(f.uid))) favorites(u).add(f.uid);
            return ok();
        });
        s.on("POST", "/push/register", r -> {
            r.me().profile.add("$pushDevice", obj("deviceId", r.need("deviceId"), "deviceType", r.p("deviceType", "android")));
            return ok();
        });
        s.on("DELETE", "/push/register", r -> {
            User u = r.me();
            if (!u.profile.has("$pushDevice") || !r.need("deviceId").equals(str(u.profile.getAsJsonObject("$pushDevice"), "deviceId"))) throw new Fail(404, -1, "no such device");
            u.profile.remove("$pushDevice");
            return ok();
        });
        s.on("POST", "/push/setting", r -> {
            pushSettings(r.me()).add(obj("factoryType", r.p("factoryType", ""), "type", r.p("type", ""), "distance", tree(r.all("distance")),
                    "size", tree(r.all("size")), "serviceRange", r.p("serviceRange", "")));
            return ok();
        });
        s.on("GET", "/push/setting", r -> pushSettings(r.me()));
        s.on("DELETE", "/push/setting", r -> {
            JsonArray a = pushSettings(r.me());
            int i = (int) r.number("index");
            if (i < 0 || i >= a.size()) throw new Fail(404, -1, "no such setting");
            a.remove(i);
            return ok();
        });
        s.on("GET", "/draw/access", r -> obj("code", 0, "access", canDraw(s, r.me()), "chances", canDraw(s, r.me()) ? 1 : 0));
        s.on("GET", "/draw", r -> {
            User u = r.me();
            if (!canDraw(s, u)) throw new Fail(403, -1, "no draw left today");
            return s.draws.add(obj("uid", u.uid, "prize", PRIZES[s.random.nextInt(PRIZES.length)], "createdAt", now()));
        });
        s.on("GET", "/draw/list", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject d : s.draws.all()) if (num(d, "uid") == r.me().uid) list.add(0, d);
            return page(r, list);
        });
        s.on("GET", "/message", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : s.messages.all()) if (num(m, "$to") == r.me().uid) list.add(0, m);
            return page(r, list);
        });
        s.on("POST", "/verify/modify", r -> {
            User u = r.me();
            u.profile.add("verify", obj("status", 1, "enterpriseName", "", "enterpriseAddress", "", "personName", r.need("legalPerson"),
                    "idCard", r.need("idCard"), "createdAt", now(), "photo", new JsonArray()));
            return ok();
        });
    }

    /** The older version's factory profile: the profile with its factory fields filled in. */
    static JsonObject factory(User u) {
        JsonObject f = AccountRoutes.profile(u);
        f.addProperty("uid", String.valueOf(u.uid));
        if (u.s("factoryType").isEmpty()) f.addProperty("factoryType", u.s("role").equals("clothing") ? "0" : !u.s("role").equals("processing") ? ""
                : u.s("subRole").equals("代裁") ? "2" : u.s("subRole").equals("锁眼钉扣") ? "3" : "1");  // as the app's AppConfig.getFactoryType
        if (u.s("factoryName").isEmpty()) f.addProperty("factoryName", u.s("name"));
        if (u.s("factoryAddress").isEmpty()) f.addProperty("factoryAddress", (u.s("province") + u.s("city") + u.s("district") + u.s("address")));
        for (String k : new String[]{"tag", "hasTruck", "factoryFreeTime"}) if (!f.has(k)) f.addProperty(k, "");
        if (!f.has("factoryFreeStatus")) f.addProperty("factoryFreeStatus", "空闲");
        return f;
    }

    static User tokenOrNull(StubServer s, Req r) { return r.p("access_token", "").isEmpty() ? null : r.me(); }

    static boolean contains(Req r, String k, User u) { return r.p(k, "").isEmpty() || u.s(k).contains(r.p(k)); }

    /** Whether [min, max] asked for overlaps the factory's size range (no ask: yes). */
    static boolean overlaps(List<String> asked, JsonArray size) {
        if (asked.size() < 2 || size.size() < 2) return true;
        try {
            return Double.parseDouble(asked.get(0)) <= size.get(1).getAsDouble() && size.get(0).getAsDouble() <= Double.parseDouble(asked.get(1));
        } catch (NumberFormatException e) { throw new Fail(400, -1, "bad factorySize"); }
    }

    /** Free by the asked day ("yyyy-M-d": free now, or free from a day not after it), or in the asked state (忙碌, 空闲); no ask: yes. */
    static boolean freeBy(String asked, User u) {
        if (asked.isEmpty() || asked.equals(u.s("factoryFreeStatus"))) return true;
        if (!asked.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return false;
        if (u.s("factoryFreeStatus").equals("空闲")) return true;
        java.time.format.DateTimeFormatter day = java.time.format.DateTimeFormatter.ofPattern("y-M-d");
        try {
            return !u.s("factoryFreeTime").isEmpty() && !java.time.LocalDate.parse(u.s("factoryFreeTime"), day).isAfter(java.time.LocalDate.parse(asked, day));
        } catch (java.time.format.DateTimeParseException e) { return false; }
    }

    /** Metres between two users' registered coordinates (0 when either has none), as the app reads "distance". */
    static double distance(User a, User b) {
        if (a == null || a.s("latitude").isEmpty() || b.s("latitude").isEmpty()) return 0;
        double la1 = Math.toRadians(num(a.profile, "latitude")), la2 = Math.toRadians(num(b.profile, "latitude"));
        double dLo = Math.toRadians(num(b.profile, "longitude") - num(a.profile, "longitude"));
        return 6371000 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLo)));
    }

    static JsonObject publishMaterial(StubServer s, Req r, String kind, String... fields) {
        User u = r.me();
        JsonObject m = obj("$kind", kind, "$bids", new JsonArray(), "factoryUid", String.valueOf(u.uid), "name", r.need("name"), "type", r.need("type"),
                "description", r.p("description", ""), "photo", new JsonArray(), "status", "0", "createdAt", now().replace(' ', 'T'));  // the lists read yyyy-MM-ddT...
        for (String f : fields) m.addProperty(f.replace("?", ""), f.endsWith("?") ? r.p(f.replace("?", ""), "") : r.need(f));  // "k?": optional
        s.materials.add(m);
        return obj("code", 0, "id", str(m, "id"), "data", FileRoutes.grant(s, u, m.getAsJsonArray("photo"), "/material/" + kind + "/" + str(m, "id") + "/{n}.png"));
    }

    static JsonObject material(StubServer s, String id, String kind) {
        JsonObject m = s.materials.get(id);
        if (!str(m, "$kind").equals(kind)) throw new Fail(404, -1, "not found");
        return m;
    }

    /** A material order with its publisher's factory fields (name, phone, type) as the profile screens read them. */
    static JsonObject withOwner(StubServer s, JsonObject m) {
        JsonObject o = (JsonObject) out(m), f = factory(s.user(str(m, "factoryUid")));
        for (String k : new String[]{"factoryName", "phone", "factoryType"}) o.add(k, f.get(k));
        return o;
    }

    static List<JsonObject> materials(StubServer s, Req r, String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : s.materials.all())
            if (str(m, "$kind").equals(kind) && (str(m, "name") + str(m, "description")).contains(r.p("keyword", "")) && (r.p("type", "").isEmpty() || r.p("type").equals(str(m, "type"))))
                list.add(0, m);
        return list;
    }

    static JsonArray partners(User u) { if (!u.profile.has("$partners")) u.profile.add("$partners", new JsonArray()); return u.profile.getAsJsonArray("$partners"); }
    static JsonArray favorites(User u) { if (!u.profile.has("$favorites")) u.profile.add("$favorites", new JsonArray()); return u.profile.getAsJsonArray("$favorites"); }
    static JsonArray pushSettings(User u) { if (!u.profile.has("$push")) u.profile.add("$push", new JsonArray()); return u.profile.getAsJsonArray("$push"); }

    /** One draw a day per user. */
    static boolean canDraw(StubServer s, User u) {
        String today = now().substring(0, 10);
        for (JsonObject d : s.draws.all()) if (num(d, "uid") == u.uid && str(d, "createdAt").startsWith(today)) return false;
        return true;
    }

    /** A message for a user's message list. */
    static void message(StubServer s, int to, String text) { s.messages.add(obj("$to", to, "content", text, "createdAt", now(), "read", false)); }
}
