// Stand-in for the Dorlerio app's backend, written for this project: wallets, charges, withdrawals
// and the history of every movement of money.
package stubserver;

import com.google.gson.JsonObject;
import stubserver.StubServer.Fail;
import stubserver.StubServer.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static stubserver.StubServer.*;

final class WalletRoutes {
    private WalletRoutes() { }
    static final String DONE = "TRADE_SUCCESS", UNPAID = "WAIT_BUYER_PAY", AUDIT = "WAIT_AUDIT";

    static void install(StubServer s) {
        s.on("GET", api("GET_WALLET"), r -> wallet(r.me()));
        s.on("POST", api("WALLET_CHARGE"), r -> {
            User u = r.me();
            double fee = amount(r.need("fee"));
            if (fee > 5000) throw new Fail(400, -1, "at most 5000 per charge");
            String payment = r.p("payment", "alipay");
            if (!payment.equals("alipay") && !payment.equals("enterprise")) throw new Fail(400, -1, "unknown payment " + payment);
            JsonObject row = move(s, u, fee, "charge", payment.equals("alipay") ? UNPAID : AUDIT, payment);
            return obj("code", 0, "data", obj("_id", str(row, "_id"), "subject", "钱包充值", "description", "充值 " + money(fee) + " 元",
                    "fee", money(fee), "payment", payment));
        });
        s.on("POST", api("WALLET_WITHDRAW"), r -> {
            User u = r.me();
            double fee = amount(r.need("fee"));
            if (fee > available(u)) throw new Fail(402, -1, "insufficient balance");
            JsonObject row = move(s, u, -fee, "withDraw", AUDIT, r.need("method"));
            row.addProperty("account", r.need("account"));
            u.money = round(u.money - fee);  // held until the back office pays it out
            return obj("code", 0, "data", row);
        });
        s.on("GET", api("WALLET_HISTORY"), r -> page(r, history(s, r.me(), false)));
        s.on("GET", api("WALLET_TRANSATION"), r -> page(r, history(s, r.me(), true)));
        s.on("POST", api("WALLET_SIGN"), r -> {
            User u = r.me();
            String method = r.need("method");
            return obj("code", 0, "data", obj("method", method, "sign", FileRoutes.sign(s, u.uid + ":" + method)));
        });
    }

    static JsonObject wallet(User u) { return obj("money", u.money, "cash", u.money, "freeze", u.freeze, "credit", u.credit); }

    /** What the user may spend or withdraw: the balance less the frozen part beyond the credit limit. */
    static double available(User u) { return round(u.money - Math.max(0, u.freeze - u.credit)); }

    /** Records a movement of money; a finished one (TRADE_SUCCESS) changes the balance at once. */
    static JsonObject move(StubServer s, User u, double delta, String usage, String status, String type) {
        String t = now();
        JsonObject row = s.history.add(obj("$uid", u.uid, "createdTime", t, "createAt", t, "amount", (delta >= 0 ? "+" : "-") + money(Math.abs(delta)),
                "usage", usage, "status", status, "type", type, "fee", money(Math.abs(delta))));
        row.addProperty("_id", str(row, "id"));
        if (DONE.equals(status)) u.money = round(u.money + delta);
        return row;
    }

    /** Pays from the wallet: 402 when the available balance is short. */
    static void pay(StubServer s, User u, double fee, String usage) {
        if (fee > available(u)) throw new Fail(402, -1, "insufficient balance");
        move(s, u, -fee, usage, DONE, "wallet");
    }

    static double confirmCharges(StubServer s, User u) {
        double sum = 0;
        for (JsonObject row : s.history.all())
            if (num(row, "$uid") == u.uid && "charge".equals(str(row, "usage")) && AUDIT.equals(str(row, "status"))) {
                row.addProperty("status", DONE);
                u.money = round(u.money + num(row, "fee"));
                sum += num(row, "fee");
            }
        return round(sum);
    }

    static List<JsonObject> history(StubServer s, User u, boolean doneOnly) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : s.history.all())
            if (num(row, "$uid") == u.uid && (!doneOnly || DONE.equals(str(row, "status")))) list.add(0, row);
        return list;
    }

    /** A positive amount of money with at most two decimals, else 400. */
    static double amount(String v) {
        try {
            BigDecimal d = new BigDecimal(v.trim());
            if (d.signum() > 0 && d.scale() <= 2) return d.doubleValue();
        } catch (NumberFormatException ignored) { }
        throw new Fail(400, -1, "bad amount " + v);
    }
    static double round(double d) { return Math.round(d * 100) / 100.0; }
    static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }
}
