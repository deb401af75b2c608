// Stand-in for the Dorlerio app's backend, written for this project: factory, design and supply
// orders (publish, search, profile, bid, close with a winner, rate), the manage lists, and the
// guaranteed factory order's contract, first payment, messages and finish.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

import static stubserver.StubServer.*;

final class OrderRoutes {
    private OrderRoutes() { }
    /** kind → the word the DorlerioAPI field names use for it (publish/search/profile, then rate/bid/close/bid list). */
    static final String[][] KINDS = {{"factory", "FACTORY", "FACTORY"}, {"design", "DESIGN", "DESIGN"}, {"supply", "SUPPLIER", "SUPPLY"}};
    static final String OPEN = "0", CLOSED = "1", FINISHED = "2";
    static final int OWNER_RATED = 2, WINNER_RATED = 4;  // bits of the manage list's status; bit 0 = closed
    static final String[] CONTRACT = {"name", "fee", "amount", "delivery", "deadline", "address", "carriage", "payStartDate", "payStartFee", "payEndDate", "payEndDay"};

    static void install(StubServer s) {
        for (String[] k : KINDS) {
            String kind = k[0], cap = Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
            s.on("POST", api("PUBLISH_" + k[1] + "_ORDER"), r -> publish(s, r, kind));
            s.on("GET", api("SEARCH_" + k[1] + "_ORDER"), r -> { r.me(); return page(r, search(s, r, kind)); });
            s.on("GET", api("GET_" + k[1] + "_ORDER_PROFILE") + "/", r -> {
                r.me();
                JsonObject o = order(s, r, kind), p = profile(s, o);
                p.addProperty("status", manageStatus(o));  // as the manage list gives it, with the rating bits
                return p;
            });
            s.on("POST", api("BID_" + k[2] + "_ORDER") + "/", r -> bid(s, r, order(s, r, kind)));
            s.on("GET", api("GET_" + k[2] + "_BID_ORDER") + "/", r -> {
                JsonObject o = order(s, r, kind);
                if (owner(o) != r.me().uid) throw new Fail(403, -1, "not your order");
                JsonArray a = new JsonArray();
                for (JsonElement b : o.getAsJsonArray("$bids")) {
                    User bidder = s.user((int) num(b.getAsJsonObject(), "$uid"));
                    a.add(obj("name", bidder.s("name"), "phone", bidder.phone(), "uid", String.valueOf(bidder.uid), "order" + cap + "Bid", b));
                }
                return a;
            });
            s.on("POST", api("CLOSE_" + k[2] + "_ORDER") + "/", r -> close(s, r, order(s, r, kind)));
            s.on("PATCH,PUT,POST", api("RATE_" + k[2] + "_ORDER") + "/", r -> rate(s, r, order(s, r, kind)));
        }
        s.on("GET", api("GET_USER_OBJECTIVE_ORDER"), r -> {
            User u = r.me();
            boolean history = "1".equals(r.p("status", "0"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : s.orders.all()) {
                boolean mine = owner(o) == u.uid, bidder = bidOf(o, u.uid) != null;
                if (!mine && !bidder || done(o, u.uid) != history || str(o, "$kind").equals(LegacyOrderRoutes.KIND)) continue;
                String kind = str(o, "$kind");
                list.add(0, obj("id", o.get("id"), "photo", o.get("photo"), "createdAt", o.get("createdAt"), "userUid", o.get("userUid"),
                        "orderWinnerId", o.get("orderWinnerId"), "credit", str(o, "credit").isEmpty() ? "-1" : str(o, "credit"),
                        "contract", str(o, "contract").isEmpty() ? "0" : str(o, "contract"),
                        "orderType", mine ? kind : "bid" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1),
                        "status", manageStatus(o)));
            }
            return page(r, list);
        });
        s.on("GET", "/order/factory/latest", r -> {
            r.me();
            JsonArray a = new JsonArray();
            for (JsonObject x : search(s, null, "factory")) {
                if (a.size() == 10) break;
                User u = s.user(owner(x));
                x.addProperty("name", u.s("name"));
                x.addProperty("city", u.s("city"));
                x.addProperty("content", u.s("name") + " 发布了 " + str(x, "amount") + " 件" + ("knit".equals(str(x, "type")) ? "针织" : "woven".equals(str(x, "type")) ? "梭织" : "") + "订单");
                a.add(x);
            }
            return a;
        });
        s.on("PUT", "/order/factory/contract/", r -> {  // <oid>/<preview>/
            String[] parts = r.id.split("/");
            JsonObject o = factory(s, parts[0]);
            User u = r.me();
            if (owner(o) != u.uid) throw new Fail(403, -1, "only the publisher writes the contract");
            if (str(o, "orderWinnerUid").isEmpty()) throw new Fail(409, -1, "no winner yet");
            if ("2".equals(str(o, "contract"))) throw new Fail(409, -1, "contract already signed");
            JsonObject c = new JsonObject();
            for (String f : CONTRACT) c.addProperty(f, r.need(f));
            if ("true".equals(r.p("preview", parts.length > 1 ? parts[1] : "false"))) return contractImage(s, o, c, false);
            o.add("$contract", c);
            o.addProperty("contract", "1");
            o.addProperty("firstPay", c.get("payStartFee").getAsString());
            return ok();
        });
        s.on("GET", "/order/factory/contract/", r -> {
            JsonObject o = factory(s, r.id);
            party(o, r.me());
            if (!o.has("$contract")) throw new Fail(404, -1, "no contract yet");
            return contractImage(s, o, o.getAsJsonObject("$contract"), "2".equals(str(o, "contract")));
        });
        s.on("PATCH", "/order/factory/contract/", r -> {
            JsonObject o = factory(s, r.id);
            if (!String.valueOf(r.me().uid).equals(str(o, "orderWinnerUid"))) throw new Fail(403, -1, "only the winner signs");
            if (!"1".equals(str(o, "contract"))) throw new Fail(409, -1, "no contract to sign");
            o.addProperty("contract", "2");
            return ok();
        });
        s.on("GET,POST,PATCH", "/order/factory/firstPay/", r -> {
            JsonObject o = factory(s, r.id);
            User u = r.me();
            if (owner(o) != u.uid) throw new Fail(403, -1, "only the publisher pays");
            if (!"2".equals(str(o, "contract"))) throw new Fail(409, -1, "contract not signed");
            if (o.has("$firstPaid")) throw new Fail(409, -1, "already paid");
            double fee = WalletRoutes.amount(str(o, "firstPay"));
            String payment = r.p("payment", "wallet");
            if (payment.equals("wallet")) {
                WalletRoutes.pay(s, u, fee, "order");
                WalletRoutes.move(s, s.user(str(o, "orderWinnerUid")), fee, "order", WalletRoutes.DONE, "wallet");
            } else WalletRoutes.move(s, u, -fee, "order", WalletRoutes.AUDIT, payment);
            o.addProperty("$firstPaid", payment);
            return ok();
        });
        s.on("GET", "/order/factory/message/", r -> {
            JsonObject o = factory(s, r.id);
            party(o, r.me());
            return o.getAsJsonArray("$messages");
        });
        s.on("POST", "/order/factory/message/", r -> {
            JsonObject o = factory(s, r.id);
            User u = party(o, r.me());
            o.getAsJsonArray("$messages").add(obj("uid", u.uid, "name", u.s("name"), "message", r.need("message"), "createdAt", now()));
            return ok();
        });
        s.on("PATCH,POST", "/order/factory/finish/", r -> {
            JsonObject o = factory(s, r.id);
            if (owner(o) != r.me().uid) throw new Fail(403, -1, "only the publisher finishes the order");
            if (!CLOSED.equals(str(o, "status"))) throw new Fail(409, -1, "order not in production");
            o.addProperty("status", FINISHED);
            unfreeze(s, o, s.user(owner(o)));
            unfreeze(s, o, s.user(str(o, "orderWinnerUid")));
            return ok();
        });
    }

    static JsonObject publish(StubServer s, Req r, String kind) {
        User u = r.me();
        JsonObject o = obj("$kind", kind, "$bids", new JsonArray(), "$rated", 0, "$messages", new JsonArray(), "photo", new JsonArray(),
                "description", r.p("description", ""), "createdAt", now(), "userUid", String.valueOf(u.uid), "status", OPEN,
                "orderWinnerId", null, "orderWinnerUid", null);
        if (kind.equals("factory")) {
            String subRole = r.p("subRole", "加工厂"), credit = r.p("credit", "-1");
            o.addProperty("subRole", subRole);
            o.addProperty("type", r.p("type", ""));
            o.addProperty("amount", r.need("amount"));
            o.addProperty("deadline", r.need("deadline"));
            o.addProperty("credit", credit);
            o.addProperty("contract", "0");
            o.addProperty("firstPay", "");
            o.addProperty("winnerPhone", "");
            o.addProperty("winnerName", "");
            if (!credit.equals("-1")) {
                if (!u.s("role").equals("clothing")) throw new Fail(403, -1, "only clothing companies publish guaranteed orders");
                double deposit = WalletRoutes.amount(credit);
                if (deposit > WalletRoutes.available(u)) throw new Fail(402, -1, "insufficient balance for the deposit");
                u.freeze = WalletRoutes.round(u.freeze + deposit);
            }
        } else {
            o.addProperty("name", r.need("name"));
            if (kind.equals("supply")) {
                o.addProperty("type", r.need("type"));
                o.addProperty("amount", r.need("amount"));
                o.addProperty("unit", r.p("unit", ""));
            }
        }
        s.orders.add(o);
        return obj("code", 0, "id", o.get("id"), "data", FileRoutes.grant(s, u, o.getAsJsonArray("photo"), "/order/" + kind + "/" + str(o, "id") + "/{n}.png"));
    }

    /** The orders of a kind matching the request's filters (all when r is null), newest first. */
    static List<JsonObject> search(StubServer s, Req r, String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : s.orders.all()) {
            if (!str(o, "$kind").equals(kind) || r != null && !matches(r, o)) continue;
            list.add(0, profile(s, o));
        }
        return list;
    }

    static boolean matches(Req r, JsonObject o) {
        String keyword = r.p("keyword", ""), subRole = r.p("subRole", ""), type = r.p("type", "");
        if (!(str(o, "name") + " " + str(o, "description")).contains(keyword)) return false;
        if (!subRole.isEmpty() && !subRole.equals(str(o, "subRole")) || !type.isEmpty() && !type.equals(str(o, "type"))) return false;
        return within(r.all("amount"), num(o, "amount")) && within(r.all("deadline"), days(str(o, "deadline")));
    }

    /** Whether v lies in the [min, max] the request sent as k=min&k=max (no values: no bound). */
    static boolean within(List<String> range, double v) {
        try {
            return range.size() < 2 || Double.parseDouble(range.get(0)) <= v && v <= Double.parseDouble(range.get(1));
        } catch (NumberFormatException e) { throw new Fail(400, -1, "bad range " + range); }
    }

    /** A deadline in days from now: given as a number of days, or as a date "Y-M-D". */
    static double days(String deadline) {
        try { return Double.parseDouble(deadline); } catch (NumberFormatException ignored) { }
        try {
            return Math.ceil((new SimpleDateFormat("yyyy-M-d").parse(deadline).getTime() - System.currentTimeMillis()) / 86400000.0);
        } catch (ParseException e) { return 0; }
    }

    /** The status the manage list and the profile give: bit 0 closed, then the rating bits. */
    static String manageStatus(JsonObject o) {
        return String.valueOf((OPEN.equals(str(o, "status")) ? 0 : 1) | (int) num(o, "$rated"));
    }

    /** The order as its profile reply: stored fields plus bidCount. */
    static JsonObject profile(StubServer s, JsonObject o) {
        JsonObject p = (JsonObject) out(o);
        p.addProperty("bidCount", String.valueOf(o.getAsJsonArray("$bids").size()));
        return p;
    }

    static JsonObject bid(StubServer s, Req r, JsonObject o) {
        User u = r.me();
        if (owner(o) == u.uid) throw new Fail(403, -1, "cannot bid on your own order");
        if (!OPEN.equals(str(o, "status"))) throw new Fail(409, -1, "order closed");
        if (bidOf(o, u.uid) != null) throw new Fail(409, -1, "already bid");
        String kind = str(o, "$kind");
        JsonObject b = obj("$uid", u.uid, "photo", new JsonArray(), "description", r.p("description", ""), "createdAt", now());
        if (kind.equals("supply")) {
            b.addProperty("price", r.need("price"));
            b.addProperty("source", r.p("source", ""));
        }
        if (!str(o, "credit").isEmpty() && !str(o, "credit").equals("-1")) {
            if (!"true".equals(u.s("verified"))) throw new Fail(403, -1, "verify first");
            double deposit = WalletRoutes.amount(str(o, "credit"));
            if (deposit >= WalletRoutes.available(u)) throw new Fail(402, -1, "insufficient balance for the deposit");
            u.freeze = WalletRoutes.round(u.freeze + deposit);
        }
        o.getAsJsonArray("$bids").add(b);
        LegacyRoutes.message(s, owner(o), u.s("name") + " 投标了您的订单 " + str(o, "id"));
        return obj("code", 0, "data", FileRoutes.grant(s, u, b.getAsJsonArray("photo"), "/order/" + kind + "/" + str(o, "id") + "/bid/" + u.uid + "/{n}.png"));
    }

    static JsonObject close(StubServer s, Req r, JsonObject o) {
        if (owner(o) != r.me().uid) throw new Fail(403, -1, "not your order");
        if (!OPEN.equals(str(o, "status"))) throw new Fail(409, -1, "order already closed");
        User winner = s.user(r.need("winner"));
        if (bidOf(o, winner.uid) == null) throw new Fail(400, -1, "the winner did not bid");
        o.addProperty("status", CLOSED);
        o.addProperty("orderWinnerId", String.valueOf(winner.uid));
        o.addProperty("orderWinnerUid", String.valueOf(winner.uid));
        if (str(o, "$kind").equals("factory")) {
            o.addProperty("winnerPhone", winner.phone());
            o.addProperty("winnerName", winner.s("name"));
        }
        LegacyRoutes.message(s, winner.uid, "您已中标订单 " + str(o, "id"));
        for (JsonElement b : o.getAsJsonArray("$bids")) {  // the losers get their deposits back
            int uid = (int) num(b.getAsJsonObject(), "$uid");
            if (uid != winner.uid) unfreeze(s, o, s.user(uid));
        }
        return ok();
    }

    static JsonObject rate(StubServer s, Req r, JsonObject o) {
        User u = r.me();
        if (OPEN.equals(str(o, "status"))) throw new Fail(409, -1, "order not closed yet");
        boolean isOwner = owner(o) == u.uid;
        if (!isOwner && !String.valueOf(u.uid).equals(str(o, "orderWinnerUid"))) throw new Fail(403, -1, "not a party of this order");
        int bit = isOwner ? OWNER_RATED : WINNER_RATED, rated = (int) num(o, "$rated");
        if ((rated & bit) != 0) throw new Fail(409, -1, "already rated");
        int score = (int) Math.round(r.number("score"));
        if (score < 1 || score > 5) throw new Fail(400, -1, "score 1..5");
        o.addProperty("$rated", rated | bit);
        AccountRoutes.rate(s, u, s.user(isOwner ? str(o, "orderWinnerUid") : str(o, "userUid")), score, r.p("comment", ""));
        return ok();
    }

    /** Whether the order is history for this user: lost bid on a closed order, or closed and rated by both. */
    static boolean done(JsonObject o, int uid) {
        if (OPEN.equals(str(o, "status"))) return false;
        boolean party = owner(o) == uid || String.valueOf(uid).equals(str(o, "orderWinnerUid"));
        return !party || (int) num(o, "$rated") == (OWNER_RATED | WINNER_RATED);
    }

    static void unfreeze(StubServer s, JsonObject o, User u) {
        if (str(o, "credit").isEmpty() || str(o, "credit").equals("-1")) return;
        u.freeze = Math.max(0, WalletRoutes.round(u.freeze - num(o, "credit")));
    }

    static int owner(JsonObject o) { return (int) num(o, "userUid"); }
    static JsonObject bidOf(JsonObject o, int uid) {
        for (JsonElement b : o.getAsJsonArray("$bids")) if (num(b.getAsJsonObject(), "$uid") == uid) return b.getAsJsonObject();
        return null;
    }
    static JsonObject order(StubServer s, Req r, String kind) {
        JsonObject o = s.orders.get(r.id);
        if (!str(o, "$kind").equals(kind)) throw new Fail(404, -1, "not found");
        return o;
    }
    static JsonObject factory(StubServer s, String id) {
        JsonObject o = s.orders.get(id);
        if (!str(o, "$kind").equals("factory")) throw new Fail(404, -1, "not found");
        return o;
    }
    /** The user if he is the publisher or the winner of the order, else 403. */
    static User party(JsonObject o, User u) {
        if (owner(o) != u.uid && !String.valueOf(u.uid).equals(str(o, "orderWinnerUid"))) throw new Fail(403, -1, "not a party of this order");
        return u;
    }

    static Reply contractImage(StubServer s, JsonObject o, JsonObject c, boolean signed) throws java.io.IOException {
        StringBuilder b = new StringBuilder("加工合同 / contract, order " + str(o, "id") + "\n");
        b.append("甲方 ").append(s.user(owner(o)).s("name")).append("  乙方 ").append(str(o, "winnerName")).append('\n');
        for (String f : CONTRACT) b.append(f).append(": ").append(str(c, f)).append('\n');
        b.append(signed ? "已签署 signed" : "未签署 not signed");
        return new Reply(200, "image/png", FileRoutes.png(b.toString(), 480, 40 + 20 * (CONTRACT.length + 3)));
    }
}
