// Stand-in for the Dorlerio app's backend, written for this project: the older app version's
// processing orders (publish, my open and past orders, profile, delete, interest, bids, photo
// upload grants) and the order search of the factories that take them. They live in the orders
// table under the kind "legacy"; an order is open until it is closed or its working time is over.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.Fail;
import stubserver.StubServer.User;

import java.text.SimpleDateFormat;
import java.util.*;

import static stubserver.StubServer.*;

final class LegacyOrderRoutes {
    private LegacyOrderRoutes() { }
    static final String KIND = "legacy";
    /** Order types: 1 process, 2 cutting, 3 nail (the factory types that take them). */
    static final List<String> TYPES = Arrays.asList("1", "2", "3");

    static void install(StubServer s) {
        s.on("POST", "/order", r -> {
            User u = r.me();
            String type = r.need("type");
            if (!TYPES.contains(type)) throw new Fail(400, -1, "unknown type " + type);
            r.number("amount");
            r.number("workingTime");
            JsonObject o = obj("$kind", KIND, "$bids", new JsonArray(), "$interest", new JsonArray(), "$created", System.currentTimeMillis() / 1000,
                    "userUid", String.valueOf(u.uid), "type", type, "amount", r.need("amount"), "serviceRange", r.p("serviceRange"),
                    "workingTime", r.need("workingTime"), "remark", r.p("remark", ""), "status", "0", "photo", new JsonArray());
            s.orders.add(o);
            return obj("code", 0, "data", obj("oid", str(o, "id")));
        });
        s.on("GET", "/order/progress", r -> page(r, mine(s, r.me(), true)));
        s.on("GET", "/order/history", r -> page(r, mine(s, r.me(), false)));
        s.on("GET", "/order/", r -> {
            r.me();
            JsonObject o = order(s, r.id), p = item(o), f = LegacyRoutes.factory(s.user(OrderRoutes.owner(o)));
            p.addProperty("createdAt", String.valueOf((long) num(o, "$created")));  // the profile screens read seconds
            for (String k : new String[]{"factoryName", "name", "phone"}) p.add(k, f.get(k));
            p.addProperty("bidderCount", String.valueOf(o.getAsJsonArray("$bids").size()));
            p.add("remark", o.get("remark"));
            p.add("photo", o.get("photo"));
            return p;
        });
        s.on("DELETE", "/order/", r -> {
            JsonObject o = order(s, r.id);
            if (OrderRoutes.owner(o) != r.me().uid) throw new Fail(403, -1, "not your order");
            s.orders.rows.remove(Integer.parseInt(r.id));
            return ok();
        });
        s.on("POST", "/order/interest/", r -> {
            User u = r.me();
            JsonObject o = order(s, r.id);
            if (OrderRoutes.owner(o) == u.uid) throw new Fail(403, -1, "your own order");
            if (!o.getAsJsonArray("$interest").contains(tree(u.uid))) o.getAsJsonArray("$interest").add(u.uid);
            return ok();
        });
        s.on("GET", "/order/bid/", r -> {
            r.me();
            JsonArray a = new JsonArray();
            for (JsonElement b : order(s, r.id).getAsJsonArray("$bids")) {
                JsonObject f = LegacyRoutes.factory(s.user((int) num(b.getAsJsonObject(), "$uid")));
                a.add(obj("uid", f.get("uid"), "factoryType", f.get("factoryType"), "factoryName", f.get("factoryName"),
                        "photo", "/factory/" + str(f, "uid") + ".png", "commit", b.getAsJsonObject().get("comment")));
            }
            return a;
        });
        s.on("POST", "/order/bid/", r -> {
            User u = r.me();
            JsonObject o = order(s, r.id);
            if (OrderRoutes.owner(o) == u.uid) throw new Fail(403, -1, "cannot bid on your own order");
            if (!open(o)) throw new Fail(406, -1, "order closed");
            if (OrderRoutes.bidOf(o, u.uid) != null) throw new Fail(409, -1, "already bid");
            o.getAsJsonArray("$bids").add(obj("$uid", u.uid, "comment", r.p("comment", ""), "photo", new JsonArray(), "createdAt", now()));
            return ok();
        });
        s.on("GET", "/upload/order", r -> {  // head: the order's picture in the lists; content: its photos
            User u = r.me();
            JsonObject o = order(s, r.need("id"));
            if (OrderRoutes.owner(o) != u.uid) throw new Fail(403, -1, "not your order");
            if (r.need("type").equals("head")) return FileRoutes.grant(s, u, null, "/order/" + str(o, "id") + ".png");
            if (!r.p("type").equals("content")) throw new Fail(400, -1, "unknown type " + r.p("type"));
            return FileRoutes.grant(s, u, o.getAsJsonArray("photo"), "/order/" + str(o, "id") + "/{n}.png");
        });
        s.on("GET", "/upload/bid", r -> {
            User u = r.me();
            JsonObject o = order(s, r.need("id")), b = OrderRoutes.bidOf(o, u.uid);
            if (b == null) throw new Fail(403, -1, "no bid of yours on this order");
            return FileRoutes.grant(s, u, b.getAsJsonArray("photo"), "/order/" + str(o, "id") + "/bid/" + u.uid + "/{n}.png");
        });
        s.on("GET", "/search/order", r -> {  // role: the taker's factory type = the order type; type=-1: published by a processing factory
            r.me();
            String role = r.p("role", ""), range = r.p("factoryServiceRange", ""), time = r.p("time", "");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : orders(s)) {
                boolean byProcess = "1".equals(str(LegacyRoutes.factory(s.user(OrderRoutes.owner(o))), "factoryType"));
                if ((role.isEmpty() || role.equals(str(o, "type"))) && (!"-1".equals(r.p("type")) || byProcess) && (range.isEmpty() || range.equals(str(o, "serviceRange")))
                        && fits(time, num(o, "workingTime")) && OrderRoutes.within(r.all("amount"), num(o, "amount"))) list.add(item(o));
            }
            return page(r, list);
        });
    }

    /** The older orders, newest first. */
    static List<JsonObject> orders(StubServer s) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : s.orders.all()) if (str(o, "$kind").equals(KIND)) list.add(0, o);
        return list;
    }

    static JsonObject order(StubServer s, String id) {
        JsonObject o = s.orders.get(id);
        if (!str(o, "$kind").equals(KIND)) throw new Fail(404, -1, "not found");
        return o;
    }

    static boolean open(JsonObject o) {
        return "0".equals(str(o, "status")) && System.currentTimeMillis() / 1000 < num(o, "$created") + num(o, "workingTime") * 86400;
    }

    static List<JsonObject> mine(StubServer s, User u, boolean open) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders(s)) if (OrderRoutes.owner(o) == u.uid && open(o) == open) list.add(item(o));
        return list;
    }

    /** An order as the lists read it (createdAt as a date). */
    static JsonObject item(JsonObject o) {
        return obj("oid", str(o, "id"), "uid", o.get("userUid"), "type", o.get("type"), "amount", o.get("amount"), "status", open(o) ? "0" : "1",
                "serviceRange", o.get("serviceRange"), "workingTime", o.get("workingTime"), "interest", String.valueOf(o.getAsJsonArray("$interest").size()),
                "createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((long) num(o, "$created") * 1000)));
    }

    /** Whether a working time in days fits the filter the screens send: "3天", "1-3天", "5天以上"; empty: any. */
    static boolean fits(String filter, double days) {
        if (filter.isEmpty()) return true;
        String[] n = filter.replaceAll("[^0-9-]", "").split("-");
        try {
            double low = Double.parseDouble(n[0]);
            return filter.endsWith("以上") ? days > low : low <= days && days <= Double.parseDouble(n[n.length - 1]);
        } catch (NumberFormatException e) { throw new Fail(400, -1, "bad time " + filter); }
    }
}
