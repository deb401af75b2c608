// Stand-in for the Dorlerio app's backend, written for this project: the market (goods published,
// searched, shown and deleted; shops; carts bought; purchases paid, sent, received and rated).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;
import stubserver.StubServer.User;

import java.util.*;

import static stubserver.StubServer.*;

final class MarketRoutes {
    private MarketRoutes() { }
    static final List<String> MARKETS = Arrays.asList("design", "fabric", "accessory", "machine");
    static final String UNPAID = "wait_buyer_pay", PAID = "wait_seller_send", SENT = "wait_buyer_receive", RECEIVED = "wait_comment", FINISH = "finish";
    static final int SELLER_RATED = 1, BUYER_RATED = 2;  // bits of a purchase's 'comment'
    static final int MAX_AMOUNT = 10000;                  // the system's limit per item and purchase

    static void install(StubServer s) {
        s.on("POST", api("MARKET_ADD_GOODS"), r -> {
            User u = r.me();
            String market = r.need("market");
            if (!MARKETS.contains(market)) throw new Fail(400, -1, "unknown market " + market);
            JsonObject g = obj("$uid", u.uid, "market", market, "name", r.need("name"), "price", WalletRoutes.money(WalletRoutes.amount(r.need("price"))),
                    "marketPrice", r.p("marketPrice", r.p("price")), "category", tree(r.all("category")), "amount", String.valueOf(count(r.need("amount"))),
                    "description", r.p("description", ""), "type", r.p("type", ""), "part", r.p("part", ""), "country", r.p("country", "cn"),
                    "unit", r.p("unit", ""), "photo", new JsonArray(), "sales", "0", "createdAt", now());
            s.goods.add(g);
            return obj("code", 0, "id", g.get("id"), "data", FileRoutes.grant(s, u, g.getAsJsonArray("photo"), "/market/" + str(g, "id") + "/{n}.png"));
        });
        s.on("PATCH,PUT,POST", api("MARKET_CHANGE_GOODS_PROFILE"), r -> {
            JsonObject g = own(s, r, r.need("id"));
            for (String k : new String[]{"name", "marketPrice", "description", "type", "part", "unit", "country"}) if (r.p(k) != null) g.addProperty(k, r.p(k));
            if (r.p("price") != null) g.addProperty("price", WalletRoutes.money(WalletRoutes.amount(r.p("price"))));
            if (r.p("amount") != null) g.addProperty("amount", String.valueOf(count(r.p("amount"))));
            if (!r.all("category").isEmpty()) g.add("category", tree(r.all("category")));
            return ok();
        });
        s.on("DELETE", api("MARKET_DELETE_GOODS") + "/", r -> { s.goods.rows.remove((int) num(own(s, r, r.id), "id")); return ok(); });
        s.on("GET", api("MARKET_GET_GOODS_PROFILE") + "/", r -> { r.me(); return item(s, s.goods.get(r.id)); });
        s.on("GET", api("MARKET_GET_SHOP") + "/", r -> {
            r.me();
            User seller = s.user(r.id);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject g : s.goods.all()) if (num(g, "$uid") == seller.uid) list.add(0, item(s, g));
            return page(r, list);
        });
        s.on("GET", api("MARKET_SEARCH_MARKET"), r -> {
            r.me();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject g : s.goods.all()) if (matches(s, r, g)) list.add(0, item(s, g));
            String order = r.p("priceOrder", "");
            if (!order.isEmpty()) list.sort(Comparator.comparingDouble((JsonObject g) -> num(g, "price")));
            if (order.equals("desc")) Collections.reverse(list);
            return page(r, list);
        });
        s.on("POST", api("MARKET_BUY"), r -> buy(s, r));
        s.on("GET", api("MARKET_GET_BUY_RECORDS"), r -> page(r, records(s, r, "buyer")));
        s.on("GET", api("MARKET_GET_SELL_RECORDS"), r -> page(r, records(s, r, "seller")));
        s.on("GET", api("MARKET_GET_ALL_RECORDS"), r -> page(r, records(s, r, null)));
        s.on("GET", "/market/purchase/", r -> purchase(s, r, r.id, null));
        s.on("PATCH", "/market/purchase/send/", r -> {
            JsonObject p = step(s, r, "seller", PAID, SENT, "sendTime");
            LegacyRoutes.message(s, (int) num(p, "buyer"), "卖家已发货，集市订单 " + str(p, "_id"));
            return ok();
        });
        s.on("PATCH", "/market/purchase/receive/", r -> {
            JsonObject p = step(s, r, "buyer", SENT, RECEIVED, "receiveTime");  // the seller gets the money held since payment
            if ("wallet".equals(str(p, "payment"))) WalletRoutes.move(s, s.user(str(p, "seller")), num(p, "fee"), "market", WalletRoutes.DONE, "wallet");
            return ok();
        });
        s.on("PUT", "/market/purchase/comment/", r -> {
            User u = r.me();
            JsonObject p = purchase(s, r, r.id, null);
            boolean buyer = str(p, "buyer").equals(String.valueOf(u.uid));
            int bit = buyer ? BUYER_RATED : SELLER_RATED, comment = (int) num(p, "comment");
            if (!RECEIVED.equals(str(p, "status"))) throw new Fail(409, -1, "not received yet");
            if ((comment & bit) != 0) throw new Fail(409, -1, "already rated");
            int score = (int) Math.round(r.number("score"));
            if (score < 1 || score > 5) throw new Fail(400, -1, "score 1..5");
            p.addProperty("comment", comment | bit);
            if ((comment | bit) == (BUYER_RATED | SELLER_RATED)) p.addProperty("status", FINISH);
            AccountRoutes.rate(s, u, s.user(str(p, buyer ? "seller" : "buyer")), score, r.p("comment", ""));
            return ok();
        });
        s.on("PATCH,POST", "/wallet/pay/", r -> {
            User u = r.me();
            JsonObject p = purchase(s, r, r.id, "buyer");
            if (!UNPAID.equals(str(p, "status"))) throw new Fail(409, -1, "already paid");
            for (JsonElement e : p.getAsJsonArray("$items")) {  // the goods must still be on sale, in that category
                JsonObject it = e.getAsJsonObject(), g = s.goods.rows.get((int) num(it, "id"));
                if (g == null) throw new Fail(404, -1, "goods off the shelf");
                if (!str(it, "category").isEmpty() && !g.getAsJsonArray("category").contains(it.get("category"))) throw new Fail(404, -4, "category gone");
            }
            String payment = r.p("payment", "wallet");
            p.addProperty("payment", payment);
            if (payment.equals("alipay")) return trade(p);  // the Alipay stand-in never pays: stays unpaid
            if (payment.equals("enterprise")) { WalletRoutes.move(s, u, -num(p, "fee"), "market", WalletRoutes.AUDIT, payment); return ok(); }
            if (!payment.equals("wallet")) throw new Fail(400, -1, "unknown payment " + payment);
            WalletRoutes.pay(s, u, num(p, "fee"), "market");
            paid(s, p);
            return ok();
        });
    }

    static JsonObject buy(StubServer s, Req r) {
        User u = r.me();
        JsonObject pay = r.json;
        if (pay == null || !pay.has("records") || pay.getAsJsonArray("records").size() == 0) throw new Fail(400, -1, "no records");
        JsonArray products = new JsonArray(), items = new JsonArray();
        double fee = 0;
        String seller = null;
        for (JsonElement e : pay.getAsJsonArray("records")) {
            JsonObject rec = e.getAsJsonObject(), gi = rec.has("goodsItem") ? rec.getAsJsonObject("goodsItem") : new JsonObject();
            JsonObject g = s.goods.rows.get((int) num(gi, "id"));
            if (g == null) throw new Fail(404, -1, "goods off the shelf");
            String category = str(rec, "category");
            int amount = (int) num(rec, "amount");
            if (g.getAsJsonArray("category").size() > 0 && !g.getAsJsonArray("category").contains(tree(category))) throw new Fail(405, -4, "no such category");
            if (num(g, "$uid") == u.uid) throw new Fail(403, -1, "your own goods");
            if (seller != null && !seller.equals(str(g, "$uid"))) throw new Fail(400, -1, "one seller per purchase");
            seller = str(g, "$uid");
            if (amount < 1 || amount > MAX_AMOUNT) throw new Fail(421, -1, "quantity limit");
            if (amount > num(g, "amount")) throw new Fail(412, -1, "out of stock");
            fee += amount * num(g, "price");
            products.add(obj("photo", g.get("photo"), "name", g.get("name"), "price", g.get("price"), "category", category, "amount", String.valueOf(amount)));
            items.add(obj("id", g.get("id"), "category", category, "amount", amount));
        }
        String payment = str(pay, "payment");
        if (payment.equals("wallet") && fee > WalletRoutes.available(u)) throw new Fail(402, -1, "insufficient balance");
        for (JsonElement e : items) {  // stock is held for the purchase
            JsonObject g = s.goods.get((int) num(e.getAsJsonObject(), "id"));
            g.addProperty("amount", String.valueOf((int) (num(g, "amount") - num(e.getAsJsonObject(), "amount"))));
        }
        JsonObject address = new JsonObject();
        for (String k : new String[]{"name", "phone", "address", "province", "city", "district", "post"}) address.addProperty(k, str(pay, k));
        JsonObject p = s.purchases.add(obj("$items", items, "status", UNPAID, "payment", payment, "fee", WalletRoutes.money(fee), "products", products,
                "address", address, "comment", 0, "seller", seller, "buyer", String.valueOf(u.uid), "createdTime", now(), "payTime", "", "sendTime", "", "receiveTime", ""));
        p.addProperty("_id", str(p, "id"));
        if (payment.equals("wallet")) { WalletRoutes.pay(s, u, fee, "market"); paid(s, p); }
        JsonObject reply = trade(p);
        reply.addProperty("purchaseId", str(p, "_id"));
        return reply;
    }

    static void paid(StubServer s, JsonObject p) {
        LegacyRoutes.message(s, (int) num(p, "seller"), "买家已付款，集市订单 " + str(p, "_id") + " 请发货");
        p.addProperty("status", PAID);
        p.addProperty("payTime", now());
        for (JsonElement e : p.getAsJsonArray("$items")) {
            JsonObject g = s.goods.rows.get((int) num(e.getAsJsonObject(), "id"));
            if (g != null) g.addProperty("sales", String.valueOf((int) num(g, "sales") + 1));
        }
    }

    /** What a payment provider needs for a purchase. */
    static JsonObject trade(JsonObject p) {
        return obj("code", 0, "out_trade_no", str(p, "_id"), "subject", "集市订单 " + str(p, "_id"), "body", str(p.getAsJsonArray("products").get(0).getAsJsonObject(), "name"), "fee", p.get("fee"));
    }

    /** A purchase the caller is part of (as 'side' when given), else 403. */
    static JsonObject purchase(StubServer s, Req r, String id, String side) {
        String me = String.valueOf(r.me().uid);
        JsonObject p = s.purchases.get(id);
        boolean ok = side == null ? me.equals(str(p, "buyer")) || me.equals(str(p, "seller")) : me.equals(str(p, side));
        if (!ok) throw new Fail(403, -1, "not your purchase");
        return p;
    }

    /** Moves a purchase from one status to the next, done by one side, stamping the time. */
    static JsonObject step(StubServer s, Req r, String side, String from, String to, String timeKey) {
        JsonObject p = purchase(s, r, r.id, side);
        if (!from.equals(str(p, "status"))) throw new Fail(409, -1, "purchase is " + str(p, "status"));
        p.addProperty("status", to);
        p.addProperty(timeKey, now());
        return p;
    }

    static List<JsonObject> records(StubServer s, Req r, String side) {
        String me = String.valueOf(r.me().uid), status = r.p("status", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : s.purchases.all()) {
            boolean mine = side == null ? me.equals(str(p, "buyer")) || me.equals(str(p, "seller")) : me.equals(str(p, side));
            if (mine && (status.isEmpty() || status.equals(str(p, "status")))) list.add(0, p);
        }
        return list;
    }

    static boolean matches(StubServer s, Req r, JsonObject g) {
        User seller = s.users.get((int) num(g, "$uid"));
        String time = r.p("createdAt", "");
        if (time.matches("\\d{10,}")) time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(time)));
        for (String k : new String[]{"market", "type", "part", "country"}) if (!r.p(k, "").isEmpty() && !r.p(k).equals(str(g, k))) return false;
        return (str(g, "name") + " " + str(g, "description")).contains(r.p("keyword", "")) && str(g, "createdAt").compareTo(time) >= 0
                && (r.p("province", "").isEmpty() || r.p("province").equals(seller.s("province"))) && (r.p("city", "").isEmpty() || r.p("city").equals(seller.s("city")));
    }

    /** A goods list item: the goods with its seller's profile and the design part. */
    static JsonObject item(StubServer s, JsonObject g) {
        JsonObject i = (JsonObject) out(g);
        i.add("user", AccountRoutes.profile(s.user((int) num(g, "$uid"))));
        i.add("productDesign", obj("part", str(g, "part")));
        return i;
    }

    static JsonObject own(StubServer s, Req r, String id) {
        JsonObject g = s.goods.get(id);
        if (num(g, "$uid") != r.me().uid) throw new Fail(403, -1, "not your goods");
        return g;
    }

    static int count(String v) {
        try { int n = Integer.parseInt(v.trim()); if (n >= 0) return n; } catch (NumberFormatException ignored) { }
        throw new Fail(400, -1, "bad amount " + v);
    }
}
